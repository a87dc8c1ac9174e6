package com.lanrera.app.model;

/**
 * One image of a user: its full URL and its type (e.g. "PROFILE").
 */
public class UserImage {

    private String imageURL;
    private ImageType userImageType;

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public ImageType getUserImageType() {
        return userImageType;
    }

    public void setUserImageType(ImageType userImageType) {
        this.userImageType = userImageType;
    }
}
