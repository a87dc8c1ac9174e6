/*
 * Holds a rotation, a contrast, a brightness and a selection flag. A fresh instance reads 0
 * rotation, 0 contrast, 0 brightness and unselected.
 */
package com.lanrera.app.model;

/**
 * DTO to store the changes made to an image.
 */
public class ImageEdits {
    /**
     * Float, so fractional angles are kept, while contrast and brightness are whole numbers.
     */
    private float rotation;
    private int contrast;
    private int brightness;
    private boolean selected;

    public float getRotation() {
        return rotation;
    }

    public int getContrast() {
        return contrast;
    }

    public int getBrightness() {
        return brightness;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
