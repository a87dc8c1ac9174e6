package com.lanrera.app.model;

/**
 * A badge on a user's profile: a Badge plus the badge's id.
 */
public class BadgeDetails extends Badge {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
