package com.lanrera.app.dto;

import com.lanrera.app.model.RewardsPoint;

/**
 * RewardsDTO
 *
 */
public class RewardsDTO extends ResponseDTO {

    /**
     * The payload is a single RewardsPoint, which is null until set.
     */
    private RewardsPoint object;

    /**
     * @return
     * The object
     */
    public RewardsPoint getObject() {
        return object;
    }

    /**
     * @param object
     * The object
     */
    public void setObject(RewardsPoint object) {
        this.object = object;
    }

}
