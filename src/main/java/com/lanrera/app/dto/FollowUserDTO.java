/*
 * Carries a ResponseDTO whose object payload is a list of FollowUser entries, plus an int
 * pageCount that stays 0 when never set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.FollowUser;

import java.util.List;

public class FollowUserDTO extends ResponseDTO {
    private List<FollowUser> object;
    private int pageCount;

    public List<FollowUser> getObject() {
        return object;
    }

    public void setObject(List<FollowUser> object) {
        this.object = object;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
