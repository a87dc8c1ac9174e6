package com.lanrera.app.dto;

import com.lanrera.app.model.ExplorePlacesDishListItem;
import com.lanrera.app.model.Place;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Utils;

import java.util.ArrayList;

/**
 * ExplorePlaceModel
 */
public class ExplorePlaceModel {

    /**
     * The boxed counts and isFollowing stay null until set, so unboxing them can throw
     * NullPointerException.
     */
    private Place place;
    private Integer dishCount;
    private Integer followersCount;
    private Boolean isFollowing;
    private String distance;

    private ArrayList<ExplorePlacesDishListItem> top5Dish;

    /**
     * Returns "NA" for a null or empty distance. Otherwise the server's km value plus a unit:
     * "2.5" becomes "2.5 Km", or "1.6 Mile(s)" when pref_setting_km_mile is true.
     */
    public String getDistance() {
        String tempDist = "NA";
        if (distance != null && !distance.equals("")) {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(Utils.toDistanceUnit(distance));
            if (AppPreferences.getBoolPreference("pref_setting_km_mile")) {
                sBuffer.append(" Mile(s)");
            } else {
                sBuffer.append(" Km");
            }
            tempDist = sBuffer.toString();
        }
        return tempDist;
    }

    public void setTop5Dish(ArrayList<ExplorePlacesDishListItem> _top5Dish) {
        this.top5Dish = _top5Dish;
    }

    public ArrayList<ExplorePlacesDishListItem> getTop5Dish() {
        return this.top5Dish;
    }

    public void setDistance(String dist) {
        this.distance = dist;
    }

    /**
     * @return The place
     */
    public Place getPlace() {
        return place;
    }

    /**
     * @param place The place
     */
    public void setPlace(Place place) {
        this.place = place;
    }

    /**
     * @return The dishCount
     */
    public Integer getDishCount() {
        return dishCount;
    }

    /**
     * @param dishCount The dishCount
     */
    public void setDishCount(Integer dishCount) {
        this.dishCount = dishCount;
    }

    /**
     * @return The followersCount
     */
    public Integer getFollowersCount() {
        return followersCount;
    }

    /**
     * @param followersCount The followersCount
     */
    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }

    /**
     * @return The isFollowing
     */
    public Boolean getIsFollowing() {
        return isFollowing;
    }

    /**
     * @param isFollowing The isFollowing
     */
    public void setIsFollowing(Boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

}
