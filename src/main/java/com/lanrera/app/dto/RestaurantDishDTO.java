/*
 * Carries a restaurant page response: the Place, its list of DishPlaces, dish, follower and list
 * counts as longs, and whether the viewer follows it.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.model.Place;

import java.util.ArrayList;

public class RestaurantDishDTO extends ResponseDTO {

    /**
     * Unlike the sibling DTOs, the list is not held in object but in a property named
     * dishPlaceses, matching its getter and setter.
     */
    private ArrayList<DishPlaces> dishPlaceses;
    private Place place;
    private long dishCount;
    private long followers;
    private long listCount;
    private boolean isFollowing;

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public ArrayList<DishPlaces> getDishPlaceses() {
        return dishPlaceses;
    }

    public void setDishPlaceses(ArrayList<DishPlaces> dishPlaceses) {
        this.dishPlaceses = dishPlaceses;
    }

    public long getDishCount() {
        return dishCount;
    }

    public void setDishCount(long dishCount) {
        this.dishCount = dishCount;
    }

    public long getFollowers() {
        return followers;
    }

    public void setFollowers(long followers) {
        this.followers = followers;
    }

    public long getListCount() {
        return listCount;
    }

    public void setListCount(long listCount) {
        this.listCount = listCount;
    }

    /**
     * Under bean naming, isIsFollowing and setIsFollowing both name the property isFollowing; the
     * primitive is false when unset.
     */
    public boolean isIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }


}
