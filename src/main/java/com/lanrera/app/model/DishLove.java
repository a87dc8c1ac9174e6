package com.lanrera.app.model;

/**
 * A love given to a post, by its user.
 */
public class DishLove {

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
