/*
 * Carries a ResponseDTO whose object payload is a list of City entries; the getter returns the
 * stored list itself, which is null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.City;

import java.util.ArrayList;

/**
 * AutoCompleteCity
 */
public class AutoCompleteCityDTO extends ResponseDTO {

    private ArrayList<City> object;

    /**
     * @return
     * The object
     */
    public ArrayList<City> getObject() {
        return object;
    }

    /**
     * @param object
     * The object
     */
    public void setObject(ArrayList<City> object) {
        this.object = object;
    }
}
