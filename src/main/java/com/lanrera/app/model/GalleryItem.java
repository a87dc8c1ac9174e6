/*
 * Pairs an image URL with a selection flag; the URL is null and the flag false until they are set.
 */
package com.lanrera.app.model;

/**
 * Created to hold information of gallery item.
 */
public class GalleryItem {
    private String imageUrl;
    private boolean selected;

    public String getImageUrl () {
        return imageUrl;
    }

    public boolean isSelected () {
        return selected;
    }

    public void setImageUrl (String url) {
        this.imageUrl = url;
    }

    public void setSelected (boolean isSelected) {
        this.selected = isSelected;
    }
}
