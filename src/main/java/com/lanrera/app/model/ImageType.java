package com.lanrera.app.model;

/**
 * The type of a stored image, by name (e.g. "PROFILE").
 */
public class ImageType {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
