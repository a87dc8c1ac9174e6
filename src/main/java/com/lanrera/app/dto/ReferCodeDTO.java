/*
 * Carries a ResponseDTO whose object payload is a single ReferCode, null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.ReferCode;

public class ReferCodeDTO extends ResponseDTO {
    private ReferCode object;

    public ReferCode getObject() {
        return object;
    }

    public void setObject(ReferCode object) {
        this.object = object;
    }
}
