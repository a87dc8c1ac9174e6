/*
 * Holds the session values a login returns: the token key, user id, user name and image, each a
 * plain property with no checks.
 */
package com.lanrera.app.model;

/**
 * The session a login or registration returns: token key, user id, name and image URL.
 */
public class Token {

    private String tokenKey;
    /**
     * This is a boxed Long, so an absent id stays null rather than 0.
     */
    private Long uid;
    private String username;
    private String userImage;

    public String getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
