package com.lanrera.app.model;

/**
 * A named collection of posts shown in the collections list.
 */
public class CollectionModel {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
