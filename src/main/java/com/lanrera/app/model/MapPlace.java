/*
 * Carries one map marker: a place id, its coordinates and the DishImage shown on it, each behind a
 * plain getter and setter.
 */
package com.lanrera.app.model;

/**
 * A restaurant marker on the map: place id, position and the dish image shown on it.
 */
public class MapPlace {

    private Long placeId;
    /**
     * These are primitive doubles, unlike the Double fields in Place, so an unset position reads
     * 0.0 rather than null.
     */
    private double latitude;
    private double longitude;
    private DishImage dishImage;

    public Long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public DishImage getDishImage() {
        return dishImage;
    }

    public void setDishImage(DishImage dishImage) {
        this.dishImage = dishImage;
    }
}
