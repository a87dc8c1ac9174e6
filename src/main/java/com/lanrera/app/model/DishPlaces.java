/*
 * Data model for a dish posted at a place, linking a User, Place, Dish and DishImage with counts,
 * a rating and display strings. Most members are plain accessors. getRating and getDishLovesCount
 * substitute defaults of 3 and 0 when the field is unset. getDistance turns the raw distance into
 * a display string whose unit depends on the "pref_setting_km_mile" preference.
 */
package com.lanrera.app.model;

import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Utils;

import java.util.Date;

public class DishPlaces {

    /**
     * Primitive flag, so an instance is unfeatured until setFeatured(true) is called.
     */
    private boolean featured;
    private Date dateCreated;
    private Date lastUpdated;
    private String dishPlaceDescription;
    private User user;
    private Place place;
    private Dish dish;
    private DishImage dishImage;
    private Long viewCount;
    private Long rating;
    private Long uid;
    private Long dishLovesCount;
    private String distance;
    private Long dishCommentsCount;
    private String max;
    private String min;
    private String postedDate;

    public String getDishPlaceDescription() {
        return dishPlaceDescription;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setDishPlaceDescription(String dishPlaceDescription) {
        this.dishPlaceDescription = dishPlaceDescription;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public Dish getDish() {
        return dish;
    }

    public void setDish(Dish dish) {
        this.dish = dish;
    }

    /**
     * Unlike the loves count, this has no default and returns null when unset.
     */
    public Long getViewCount() {
        return viewCount;
    }

    public void setViewCount(Long viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * Never returns null: an unset rating reads as 3, and setRating(null) brings that default
     * back.
     */
    public Long getRating() {
        return (rating != null ? rating : new Long(3));
    }

    public void setRating(Long rating) {
        this.rating = rating;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * Returns 0 when unset, so callers can unbox the result without a null check.
     */
    public Long getDishLovesCount() {
        return (dishLovesCount != null ? dishLovesCount : new Long(0));
    }

    public void setDishLovesCount(Long dishLovesCount) {
        this.dishLovesCount = dishLovesCount;
    }

    public String getDistance() {
        // Returns "NA" when no distance is set or it is empty. Otherwise a unit is appended, e.g.
        // "2.5" (km) becomes "1.6 Mile(s)" when the preference is true and "2.5 Km" when it is false.
        String tempDistance = "NA";
        // An empty string is treated like a missing distance and yields "NA".
        if (distance != null && !distance.equals("")) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(Utils.toDistanceUnit(distance));
            if (AppPreferences.getBoolPreference("pref_setting_km_mile")) {
                stringBuffer.append(" Mile(s)");
            } else {
                stringBuffer.append(" Km");
            }
            tempDistance = stringBuffer.toString();
        }
        return tempDistance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * No default here: null is returned as stored, unlike getDishLovesCount.
     */
    public Long getDishCommentsCount() {
        return dishCommentsCount;
    }

    public void setDishCommentsCount(Long dishCommentsCount) {
        this.dishCommentsCount = dishCommentsCount;
    }

    public DishImage getDishImage() {
        return dishImage;
    }

    public void setDishImage(DishImage dishImage) {
        this.dishImage = dishImage;
    }

    public String getPostedDate() {
        return postedDate;
    }

    /**
     * The posted date is kept as a plain string and returned exactly as set, unlike the Date
     * fields above.
     */
    public void setPostedDate(String postedDate) {
        this.postedDate = postedDate;
    }

}
