/*
 * Holds a single dish name behind a plain getter and setter.
 */
package com.lanrera.app.model;

/**
 * A dish by name.
 */
public class Dish {

    private String dishName;

    public String getDishName() {
        return dishName;
    }

    public void setDishName(String dishName) {
        this.dishName = dishName;
    }
}
