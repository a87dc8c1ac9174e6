package com.lanrera.app.model;

/**
 * A gallery image picked by the user: its position in the gallery and its path.
 */
public class SelectedImage {

    private int index;
    private String url;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
