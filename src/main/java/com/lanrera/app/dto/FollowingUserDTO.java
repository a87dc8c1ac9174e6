package com.lanrera.app.dto;

import com.lanrera.app.model.FollowingUser;

import java.util.ArrayList;

/**
 * The type Following user dto.
 */
public class FollowingUserDTO extends ResponseDTO {
    /**
     * Both counts are primitives and read 0 until set. Nothing ties them to the size of object.
     */
    private int followingResturantCount;
    private int followingUserCount;
    /**
     * Followed users from the response; this is null, not empty, until set.
     */
    private ArrayList<FollowingUser> object;

    /**
     * Gets following resturant count.
     *
     * @return The followingResturantCount
     */
    public int getFollowingResturantCount() {
        return followingResturantCount;
    }

    /**
     * Sets following resturant count.
     *
     * @param followingResturantCount The followingResturantCount
     */
    public void setFollowingResturantCount(int followingResturantCount) {
        this.followingResturantCount = followingResturantCount;
    }

    /**
     * Gets following user count.
     *
     * @return The followingUserCount
     */
    public int getFollowingUserCount() {
        return followingUserCount;
    }

    /**
     * Sets following user count.
     *
     * @param followingUserCount The followingUserCount
     */
    public void setFollowingUserCount(int followingUserCount) {
        this.followingUserCount = followingUserCount;
    }

    /**
     * Gets object.
     *
     * @return The object
     */
    public ArrayList<FollowingUser> getObject() {
        return object;
    }

    /**
     * Sets object.
     *
     * @param object The object
     */
    public void setObject(ArrayList<FollowingUser> object) {
        this.object = object;
    }

}
