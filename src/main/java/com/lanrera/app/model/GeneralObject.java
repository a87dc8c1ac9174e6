/*
 * Holds several optional references: a RecommendDish, two separate User slots (user and
 * followingUser), a DishPlaces and a Place, plus a long uid and a comment string. It has no logic,
 * so each reference stays null until set and uid reads 0.
 */
package com.lanrera.app.model;

public class GeneralObject {
    private RecommendDish recommendDish;
    private User user;
    private DishPlaces dishPlaces;
    private Place place;
    /**
     * Same User type as user but a separate slot; setting one leaves the other unchanged.
     */
    private User followingUser;
    private long uid;
    private String comment;

    public RecommendDish getRecommendDish() {
        return recommendDish;
    }

    public void setRecommendDish(RecommendDish recommendDish) {
        this.recommendDish = recommendDish;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public DishPlaces getDishPlaces() {
        return dishPlaces;
    }

    public void setDishPlaces(DishPlaces dishPlaces) {
        this.dishPlaces = dishPlaces;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public User getFollowingUser() {
        return followingUser;
    }

    public void setFollowingUser(User followingUser) {
        this.followingUser = followingUser;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

}
