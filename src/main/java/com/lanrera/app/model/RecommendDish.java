/*
 * Ties one recommended post to the User it names and the message sent with it; each field is null
 * until its setter runs.
 */
package com.lanrera.app.model;

/**
 * A post recommended to a user, with the recommender's message.
 */
public class RecommendDish {

    /**
     * The whole post, as a DishPlaces object.
     */
    private DishPlaces dishPlaces;
    private User recommendedToUser;
    private String message;

    public DishPlaces getDishPlaces() {
        return dishPlaces;
    }

    public void setDishPlaces(DishPlaces dishPlaces) {
        this.dishPlaces = dishPlaces;
    }

    public User getRecommendedToUser() {
        return recommendedToUser;
    }

    public void setRecommendedToUser(User recommendedToUser) {
        this.recommendedToUser = recommendedToUser;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
