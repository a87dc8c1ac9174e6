/*
 * Carries a ResponseDTO whose object payload is a list of ExplorePlaceModel entries, each with a
 * place, counts, top dishes and a formatted distance.
 */
package com.lanrera.app.dto;

import java.util.ArrayList;

public class ExplorePlaceDTO extends ResponseDTO {
    private ArrayList<ExplorePlaceModel> object;

    /**
     * @return
     * The object
     */
    public ArrayList<ExplorePlaceModel> getObject() {
        return object;
    }

    /**
     * @param object
     * The object
     */
    public void setObject(ArrayList<ExplorePlaceModel> object) {
        this.object = object;
    }
}
