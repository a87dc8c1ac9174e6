/*
 * Carries a ResponseDTO whose object payload is a list of DishPlaces entries; the getter returns
 * the stored list itself, which is null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.DishPlaces;

import java.util.ArrayList;

/**
 * DishPostsDTO
 */
public class DishPostsDTO extends ResponseDTO {

    private ArrayList<DishPlaces> object;

    /**
     * @return The object
     */
    public ArrayList<DishPlaces> getObject() {
        return object;
    }

    /**
     * @param object The object
     */
    public void setObject(ArrayList<DishPlaces> object) {
        this.object = object;
    }
}
