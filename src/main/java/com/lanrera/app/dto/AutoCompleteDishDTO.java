/*
 * Carries a ResponseDTO whose object payload is a list of Dish entries; the getter returns the
 * stored list itself, which is null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.Dish;

import java.util.ArrayList;

/**
 * AutoCompleteDish
 */
public class AutoCompleteDishDTO extends ResponseDTO {
    private ArrayList<Dish> object;

    /**
     * @return
     * The object
     */
    public ArrayList<Dish> getObject() {
        return object;
    }

    /**
     * @param object
     * The object
     */
    public void setObject(ArrayList<Dish> object) {
        this.object = object;
    }
}
