/*
 * List item holding a dish uid and an image URL. The URL can only be read through
 * getDishURL(String), which rewrites it to the requested size as the preference base URL plus
 * "dish/<size>/" plus the last path segment, adding ".webp" if missing.
 */
package com.lanrera.app.model;

import com.lanrera.app.preferences.AppPreferences;

public class ExplorePlacesDishListItem {

    /**
     * Primitive, so it reads 0 until setUid is called.
     */
    private long uid;
    private String dishURL;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setDishURL(String dishURL) {
        this.dishURL = dishURL;
    }

    public long getUid() {
        return uid;
    }

    /**
     * Overwrites the field each time; because only the last path segment is kept, calling with "s"
     * and then "t" gives base + "dish/t/abc.webp". Unknown letters fall back to large, and a null
     * URL is returned as null.
     */
    public String getDishURL(String imageType) {
        if (dishURL != null) {
            String[] values = dishURL.split("/");
            int size = values.length;

            if (imageType.toLowerCase().contentEquals("s")) {// small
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
}
