/*
 * Holds a followed user's name, uid, image list, dish place and follower counts, and a following
 * flag; it has no logic.
 */
package com.lanrera.app.model;

import java.util.ArrayList;

public class FollowingUser {
	
	private  String username;
	private  int dishPlacesesCount;
	/**
	 * The list is stored and returned as given and is null until set.
	 */
	private  ArrayList<UserImage>  userImages;
	/**
	 * Boxed Long, so it can be null, whereas the int counts read 0 when never set.
	 */
	private  Long uid;
	private  int userFollowersCount;
	/**
	 * Read and written through getIsFollowing/setIsFollowing; defaults to false.
	 */
	private  boolean isFollowing;
	
	public  String getUsername() {
		return username;
	}
	public  void setUsername( String username) {
		this.username = username;
	}
	public  int getDishPlacesesCount() {
		return dishPlacesesCount;
	}
	public  void setDishPlacesesCount(int dishPlacesesCount) {
		this.dishPlacesesCount = dishPlacesesCount;
	}
	public  ArrayList<UserImage> getUserImages() {
		return userImages;
	}
	public  void setUserImages( ArrayList<UserImage>  userImages) {
		this.userImages = userImages;
	}
	public  Long getUid() {
		return uid;
	}
	public  void setUid( Long uid) {
		this.uid = uid;
	}
	public  int getUserFollowersCount() {
		return userFollowersCount;
	}
	public  void setUserFollowersCount(int userFollowersCount) {
		this.userFollowersCount = userFollowersCount;
	}
	public  boolean getIsFollowing() {
		return isFollowing;
	}
	public  void setIsFollowing(boolean isFollowing) {
		this.isFollowing = isFollowing;
	}

}
