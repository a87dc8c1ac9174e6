/*
 * Carries a ResponseDTO whose object payload is a single MyProfileInfoDTO, null until set.
 */
package com.lanrera.app.dto;

public class ProfileInfoDTO extends ResponseDTO {
    private MyProfileInfoDTO object;

    public MyProfileInfoDTO getObject() {
        return object;
    }

    public void setObject(MyProfileInfoDTO object) {
        this.object = object;
    }
}
