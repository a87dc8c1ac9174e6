package com.lanrera.app.model;

/**
 * A city offered by the city autocomplete.
 */
public class City {

    private String cityName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
