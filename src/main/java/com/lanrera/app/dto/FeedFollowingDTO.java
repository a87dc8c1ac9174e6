/*
 * Carries a ResponseDTO whose object payload is a list of Accordian entries; the getter returns
 * the stored list itself, which is null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.Accordian;

import java.util.ArrayList;

public class FeedFollowingDTO extends ResponseDTO {

    private ArrayList<Accordian> object;

    /**
     * @return The object
     */
    public ArrayList<Accordian> getObject() {
        return object;
    }

    /**
     * @param object The object
     */
    public void setObject(ArrayList<Accordian> object) {
        this.object = object;
    }
}
