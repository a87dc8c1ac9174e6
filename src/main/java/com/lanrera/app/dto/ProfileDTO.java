/*
 * Holds a profile response. It keeps the User in object, counts for followers, following, loves,
 * posts and drafts, and whether the viewer follows. Location, bio, link, names and an account-type
 * token id are kept as strings. With ignoreUnknown = true, Jackson skips JSON properties that have
 * no matching field or setter instead of failing.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.User;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * ProfileDTO
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileDTO extends ResponseDTO {

    /**
     * The profile's User; the counts and strings below sit beside it at the top level of the
     * response, not inside it.
     */
    private User object;
    /**
     * The int counts stay 0 when the JSON omits them, so a missing count and a real zero look the
     * same.
     */
    private int followersCount;
    private int followingCount;
    private int lovesCount;
    private int postsCount;
    private int draftCount;
    /**
     * Boxed Boolean, so it stays null when absent, and unboxing it into a boolean then throws
     * NullPointerException. Bean naming maps getIsFollowing and setIsFollowing to the property
     * isFollowing.
     */
    private Boolean isFollowing;
    private String userLocation;
    private String bio;
    private String link;
    private String firstName;
    private String lastName;
    private String accountTypeTokenId;

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public User getObject() {
        return object;
    }

    public void setObject(User object) {
        this.object = object;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public int getLovesCount() {
        return lovesCount;
    }

    public void setLovesCount(int lovesCount) {
        this.lovesCount = lovesCount;
    }

    public int getPostsCount() {
        return postsCount;
    }

    public void setPostsCount(int postsCount) {
        this.postsCount = postsCount;
    }

    public Boolean getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(Boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    /**
     * @return The accountTypeTokenId
     */
    public String getAccountTypeTokenId() {
        return accountTypeTokenId;
    }

    /**
     * @param accountTypeTokenId The accountTypeTokenId
     */
    public void setAccountTypeTokenId(String accountTypeTokenId) {
        this.accountTypeTokenId = accountTypeTokenId;
    }

    /**
     * @return The draftCount
     */
    public int getDraftCount() {
        return draftCount;
    }

    /**
     * @param draftCount The draftCount
     */
    public void setDraftCount(int draftCount) {
        this.draftCount = draftCount;
    }
}
