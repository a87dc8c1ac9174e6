package com.lanrera.app.model;

/**
 * One follower of a user, and whether the viewer follows that follower back.
 */
public class Follower {

    private FollowerUser user;
    private boolean followingStatus;

    public FollowerUser getUser() {
        return user;
    }

    public void setUser(FollowerUser user) {
        this.user = user;
    }

    public boolean isFollowingStatus() {
        return followingStatus;
    }

    public void setFollowingStatus(boolean followingStatus) {
        this.followingStatus = followingStatus;
    }
}
