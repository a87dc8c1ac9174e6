/*
 * Carries a ResponseDTO whose object payload is a single PlaceSearch, read and replaced through
 * the getter and setter.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.PlaceSearch;

public class AddGooglePlacesDTO extends ResponseDTO {
    private PlaceSearch object;

    public PlaceSearch getObject() {
        return object;
    }

    public void setObject(PlaceSearch object) {
        this.object = object;
    }
}
