package com.lanrera.app.model;

import java.io.Serializable;

/**
 * A badge a user earned: its name, the reason and its image URL. Serializable, as lists of badges
 * travel in Bundles.
 */
public class Badge implements Serializable {

    private String badgeName;
    private String reason;
    private String url;

    public String getBadgeName() {
        return badgeName;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
