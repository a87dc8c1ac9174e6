package com.lanrera.app.model;

/**
 * One follow (true) or unfollow (false) of the user with userId, sent in a follow request.
 */
public class FollowUserRequest {

    private Long userId;
    private boolean followingValue;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean isFollowingValue() {
        return followingValue;
    }

    public void setFollowingValue(boolean followingValue) {
        this.followingValue = followingValue;
    }
}
