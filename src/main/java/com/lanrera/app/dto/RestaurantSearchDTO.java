/*
 * Carries a ResponseDTO whose object payload is a list of PlaceSearch entries; the getter returns
 * the stored list itself, which is null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.PlaceSearch;

import java.util.ArrayList;

/**
 * RestaurantSearchDTO
 *
 */
public class RestaurantSearchDTO extends ResponseDTO {

    private ArrayList<PlaceSearch> object;

    /**
     * @return
     * The object
     */
    public ArrayList<PlaceSearch> getObject() {
        return object;
    }

    /**
     * @param object
     * The object
     */
    public void setObject(ArrayList<PlaceSearch> object) {
        this.object = object;
    }
}
