package com.lanrera.app.model;

import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Utils;

/**
 * A restaurant: id, name, address, phone, position and its distance from the asked position.
 */
public class Place {

    private Long uid;
    private String name;
    private String address1;
    private String phone;
    private Double latitude;
    private Double longitude;
    private String distance;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Like DishPlaces.getDistance(): "NA" when unset or empty, else the km value plus " Km", or
     * in miles plus " Mile(s)" when pref_setting_km_mile is true.
     */
    public String getDistance() {
        if (distance == null || distance.equals("")) {
            return "NA";
        }
        return Utils.toDistanceUnit(distance) + (AppPreferences.getBoolPreference("pref_setting_km_mile") ? " Mile(s)" : " Km");
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
