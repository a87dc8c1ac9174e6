/*
 * Carries a ResponseDTO whose object payload is a list of SuggestedUser, the item type the
 * suggested-users adapter renders.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.SuggestedUser;

import java.util.List;

public class SuggestedUsersDTO extends ResponseDTO {
    private List<SuggestedUser> object;

    public List<SuggestedUser> getObject() {
        return object;
    }

    public void setObject(List<SuggestedUser> object) {
        this.object = object;
    }
}
