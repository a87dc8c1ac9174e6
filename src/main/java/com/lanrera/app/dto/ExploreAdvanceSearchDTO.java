package com.lanrera.app.dto;

/**
 * The dish-search reply: the matching dish posts plus the position the search was made from,
 * which distances are measured from.
 */
public class ExploreAdvanceSearchDTO extends ExploreDishDTO {

    private double latitude;
    private double longitude;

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
}
