/*
 * Carries a ResponseDTO whose object payload is a single DishImage, null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.DishImage;

public class PhotoUploadDTO extends ResponseDTO {
    private DishImage object;

    /**
     * @return
     * The object
     */
    public DishImage getObject() {
        return object;
    }

    /**
     * @param object
     * The object
     */
    public void setObject(DishImage object) {
        this.object = object;
    }
}
