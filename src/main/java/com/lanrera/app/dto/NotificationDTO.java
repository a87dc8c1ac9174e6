package com.lanrera.app.dto;

/**
 * A reply whose object is a single boolean, e.g. whether a notification setting is on.
 */
public class NotificationDTO extends ResponseDTO {

    private boolean object;

    public boolean isObject() {
        return object;
    }

    public void setObject(boolean object) {
        this.object = object;
    }
}
