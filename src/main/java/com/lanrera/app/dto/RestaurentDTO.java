/*
 * Carries a ResponseDTO whose object payload is a list of Place entries, returned as stored and
 * null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.Place;

import java.util.ArrayList;

public class RestaurentDTO extends ResponseDTO {

    private ArrayList<Place> object;

    /**
     * @return
     * The object
     */
    public ArrayList<Place> getObject() {
        return object;
    }

    /**
     * @param object
     * The object
     */
    public void setObject(ArrayList<Place> object) {
        this.object = object;
    }
}
