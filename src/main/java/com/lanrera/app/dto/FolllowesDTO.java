/*
 * Carries a ResponseDTO whose object payload is a list of Follower entries; the getter returns the
 * stored list itself, which is null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.Follower;

import java.util.ArrayList;

/**
 * FolllowesDTO
 *
 */
public class FolllowesDTO extends ResponseDTO {

    private ArrayList<Follower> object;

    /**
     * @return
     * The object
     */
    public ArrayList<Follower> getObject() {
        return object;
    }

    /**
     * @param object
     * The object
     */
    public void setObject(ArrayList<Follower> object) {
        this.object = object;
    }
}
