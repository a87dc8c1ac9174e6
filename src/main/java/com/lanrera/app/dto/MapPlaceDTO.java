/*
 * Carries a ResponseDTO whose object payload is a list of MapPlace entries, returned as stored and
 * null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.MapPlace;

import java.util.ArrayList;

public class MapPlaceDTO extends ResponseDTO {

    private ArrayList<MapPlace> object;

    /**
     * @return The object
     */
    public ArrayList<MapPlace> getObject() {
        return object;
    }

    /**
     * @param object The object
     */
    public void setObject(ArrayList<MapPlace> object) {
        this.object = object;
    }
}
