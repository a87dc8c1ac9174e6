/*
 * Extends User with two primitive counts, dish places and followers, both reading 0 until set; it
 * has no logic.
 */
package com.lanrera.app.model;

public class FollowerUser extends User 
{
	private  long dishPlacesesCount;
	private  long userFollowersCount;
	
	public  long getDishPlacesesCount() {
		return dishPlacesesCount;
	}
	public  void setDishPlacesesCount( long dishPlacesesCount) {
		this.dishPlacesesCount = dishPlacesesCount;
	}
	public  long getUserFollowersCount() {
		return userFollowersCount;
	}
	public  void setUserFollowersCount(long userFollowersCount) {
		this.userFollowersCount = userFollowersCount;
	}
	
	
}
