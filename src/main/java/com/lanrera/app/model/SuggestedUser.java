package com.lanrera.app.model;

/**
 * A user suggested for following: a User plus the post and follower counts (as strings) and
 * whether the viewer already follows them. checked is the follow state the viewer asks for.
 */
public class SuggestedUser extends User {

    private String posts;
    private String followers;
    private boolean isFollowingFlag;
    private boolean checked;

    public String getPosts() {
        return posts;
    }

    public void setPosts(String posts) {
        this.posts = posts;
    }

    public String getFollowers() {
        return followers;
    }

    public void setFollowers(String followers) {
        this.followers = followers;
    }

    public boolean isIsFollowingFlag() {
        return isFollowingFlag;
    }

    public void setIsFollowingFlag(boolean isFollowingFlag) {
        this.isFollowingFlag = isFollowingFlag;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Flips the asked follow state (follow when it was off, unfollow when it was on).
     */
    public void toggleFollower() {
        checked = !checked;
    }
}
