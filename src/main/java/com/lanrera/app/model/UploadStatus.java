package com.lanrera.app.model;

/**
 * The state of one image in a multiple-image upload: selected, and uploaded successfully.
 */
public class UploadStatus {

    private boolean selected;
    private boolean success;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
