/*
 * Carries a ResponseDTO whose object payload is a list of DishLove entries, returned as stored and
 * null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.DishLove;

import java.util.ArrayList;

public class LoveListDTO extends ResponseDTO {

    private ArrayList<DishLove> object;

    /**
     * @return The object
     */
    public ArrayList<DishLove> getObject() {
        return object;
    }

    /**
     * @param object The object
     */
    public void setObject(ArrayList<DishLove> object) {
        this.object = object;
    }
}
