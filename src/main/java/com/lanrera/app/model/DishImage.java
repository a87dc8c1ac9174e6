/*
 * Holds one dish image record, with its creation and update dates, token, owning DishPlaces, uid,
 * type and image URL, and builds size-specific image URLs from it. getDishURL(String) rebuilds the
 * stored URL as the preference base URL plus "dish/<size>/" plus the last path segment, adding
 * ".webp" if missing. getDishURL(int) maps a screen density to a size letter and delegates to it.
 * Both overwrite the dishURL field, so later plain getDishURL calls return the rewritten value.
 */
package com.lanrera.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.lanrera.app.preferences.AppPreferences;

import java.util.Date;

public class DishImage implements Parcelable {

    private Date dateCreated;
    private Date lastUpdated;
    private String imeiToken;
    private DishPlaces dishPlaces;
    private Long uid;
    private DishImageType dishImageType;
    private String dishURL;

    public String getImeiToken() {
        return imeiToken;
    }

    public void setImeiToken(String imeiToken) {
        this.imeiToken = imeiToken;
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

    public DishPlaces getDishPlaces() {
        return dishPlaces;
    }

    public void setDishPlaces(DishPlaces dishPlaces) {
        this.dishPlaces = dishPlaces;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }


    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public DishImageType getDishImageType() {
        return dishImageType;
    }

    public void setDishImageType(DishImageType dishImageType) {
        this.dishImageType = dishImageType;
    }

    public String getDishURL() {
        return dishURL;
    }

    public String getDishURL(String imageType) {
        if (dishURL != null) {
            String[] values = dishURL.split("/");
            int size = values.length;

            if (imageType.toLowerCase().contentEquals("s")) {// small
                // The base URL is read from the "IMAGE_BASE_URL" preference on every call; if that
                // preference is absent, string concatenation puts "null" at the front.
                dishURL = AppPreferences.getPreference("IMAGE_BASE_URL") + "dish/s/" + values[size - 1];
            } else if (imageType.toLowerCase().contentEquals("m")) {// medium
                dishURL = AppPreferences.getPreference("IMAGE_BASE_URL") + "dish/m/" + values[size - 1];
            } else if (imageType.toLowerCase().contentEquals("l")) {// large
                dishURL = AppPreferences.getPreference("IMAGE_BASE_URL") + "dish/l/" + values[size - 1];
            } else if (imageType.toLowerCase().contentEquals("t")) {// thumbnail
                dishURL = AppPreferences.getPreference("IMAGE_BASE_URL") + "dish/t/" + values[size - 1];
            } else {
                dishURL = AppPreferences.getPreference("IMAGE_BASE_URL") + "dish/l/" + values[size - 1];
            }
            if (!dishURL.contains(".webp")) {
                dishURL += ".webp";
            }
        }
        return dishURL;
    }

    /**
     * Low and medium densities get the small image; high, xhigh and every other value, e.g.
     * DENSITY_XXHIGH through default, get the large one.
     */
    public String getDishURL(int density) {
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                dishURL = getDishURL("s");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                dishURL = getDishURL("s");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                dishURL = getDishURL("l");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dishURL = getDishURL("l");
                break;
            default:
                dishURL = getDishURL("l");
                break;
        }
        if (dishURL != null && !dishURL.contains(".webp")) {
            dishURL += ".webp";
        }
        return dishURL;
    }

    public void setDishURL(String dishURL) {
        this.dishURL = dishURL;
    }
}
