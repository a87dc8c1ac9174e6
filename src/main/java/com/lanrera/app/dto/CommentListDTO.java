/*
 * Carries a ResponseDTO whose object payload is a list of CommetUserDTO entries; the getter
 * returns the stored list, which is null until set.
 */
package com.lanrera.app.dto;

import java.util.ArrayList;

/**
 * CommentListDTO
 */
public class CommentListDTO extends ResponseDTO {

    private ArrayList<CommetUserDTO> object;

    /**
     * @return
     * The object
     */
    public ArrayList<CommetUserDTO> getObject() {
        return object;
    }

    /**
     * @param object
     * The object
     */
    public void setObject(ArrayList<CommetUserDTO> object) {
        this.object = object;
    }


}
