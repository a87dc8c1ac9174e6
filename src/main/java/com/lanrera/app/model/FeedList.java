/*
 * A plain holder for one activity-feed row: four strings, a boolean flag, two User references, one
 * DishPlaces post and two Place references. Each field stays null, or false, until its setter
 * runs, and no getter computes or checks anything.
 */
package com.lanrera.app.model;

/**
 * One row of the activity feed, built from a feed event: its type, title, description, image and
 * the user, other user, post and restaurant it is about.
 */
public class FeedList {

    private String type;
    private String title;
    private String description;
    private String imageURL;
    /**
     * This is a primitive, so it reads false when never set, while the object fields stay null
     * instead.
     */
    private boolean imageType;
    private User user;
    /**
     * A second User of the row, kept apart from user; it is null unless set.
     */
    private User followingUser;
    private DishPlaces post;
    /**
     * Despite its name, this holds a whole Place, so the restaurant's name is read through
     * getName().
     */
    private Place restaurantName;
    private Place followingPlace;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public boolean isImageType() {
        return imageType;
    }

    public void setImageType(boolean imageType) {
        this.imageType = imageType;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getFollowingUser() {
        return followingUser;
    }

    public void setFollowingUser(User followingUser) {
        this.followingUser = followingUser;
    }

    public DishPlaces getPost() {
        return post;
    }

    public void setPost(DishPlaces post) {
        this.post = post;
    }

    public Place getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(Place restaurantName) {
        this.restaurantName = restaurantName;
    }

    public void setFollowingPlace(Place followingPlace) {
        this.followingPlace = followingPlace;
    }
}
