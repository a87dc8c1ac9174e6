package com.lanrera.app.model;

import com.lanrera.app.preferences.AppPreferences;

import java.util.ArrayList;

/**
 * A user as the server sends it: id, name, email and images.
 */
public class User {

    private Long uid;
    private String username;
    private String email;
    private ArrayList<UserImage> userImages;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<UserImage> getUserImages() {
        return userImages;
    }

    public void setUserImages(ArrayList<UserImage> userImages) {
        this.userImages = userImages;
    }

    /**
     * URL of the first PROFILE image in the given size folder ("s", "m", "l", "t"), rebuilt like
     * DishImage.getDishURL(String): IMAGE_BASE_URL + "user/" + size + "/" + last path segment, plus
     * ".webp" when absent. Null when the user has no PROFILE image with a URL.
     */
    public String getUserImages(String size) {
        if (userImages != null) {
            for (UserImage image : userImages) {
                if (image.getImageURL() != null && image.getUserImageType() != null
                        && "PROFILE".equalsIgnoreCase(image.getUserImageType().getName())) {
                    String[] values = image.getImageURL().split("/");
                    String url = AppPreferences.getPreference("IMAGE_BASE_URL") + "user/"
                            + size.toLowerCase() + "/" + values[values.length - 1];
                    return url.contains(".webp") ? url : url + ".webp";
                }
            }
        }
        return null;
    }
}
