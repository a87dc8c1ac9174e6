package com.lanrera.app.dto;

import com.lanrera.app.model.Token;

/**
 * LoginDTO
 */
public class LoginDTO extends ResponseDTO {

    /**
     * The login response carries a single Token in object, which is null until set.
     */
    private Token object;

    /**
     * @return
     * The object
     */
    public Token getObject() {
        return object;
    }

    /**
     * @param object
     * The object
     */
    public void setObject(Token object) {
        this.object = object;
    }

}
