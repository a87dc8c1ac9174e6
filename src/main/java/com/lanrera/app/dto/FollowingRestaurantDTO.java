/*
 * Carries a ResponseDTO whose object payload is a list of FollowingRestaurant entries, returned as
 * stored and null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.FollowingRestaurant;

import java.util.ArrayList;

public class FollowingRestaurantDTO extends ResponseDTO {
    private ArrayList<FollowingRestaurant> object;

    public ArrayList<FollowingRestaurant> getObject() {
        return object;
    }

    public void setObject(ArrayList<FollowingRestaurant> object) {
        this.object = object;
    }
}
