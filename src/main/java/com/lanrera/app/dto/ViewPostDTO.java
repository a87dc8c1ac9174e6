/*
 * Carries one post response: the DishPlaces in object, the logged-in User, whether the post is
 * loved, and max and min as strings.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.model.User;

/**
 * ViewPostDTO
 */
public class ViewPostDTO extends ResponseDTO {

    /**
     * Primitive boolean, false when unset. Its getter is getIsLoved rather than isIsLoved, so the
     * getter and setter both name the property isLoved.
     */
    private boolean isLoved;
    private User loggedInUser;
    private DishPlaces object;
    private String max;
    private String min;

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public User getLoggedInUser() {
        return loggedInUser;
    }

    public void setLoggedInUser(User loggedInUser) {
        this.loggedInUser = loggedInUser;
    }

    /**
     * @return The object
     */
    public DishPlaces getObject() {
        return object;
    }

    /**
     * @param object The object
     */
    public void setObject(DishPlaces object) {
        this.object = object;
    }

    /**
     * @return The isLoved
     */
    public boolean getIsLoved() {
        return isLoved;
    }

    /**
     * @param isLoved The isLoved
     */
    public void setIsLoved(boolean isLoved) {
        this.isLoved = isLoved;
    }

}
