/*
 * Holds a followed place with its dish count, follower count and a following flag; the flag is
 * exposed as getIsFollowing/setIsFollowing, and the primitives default to 0 and false.
 */
package com.lanrera.app.model;

public class FollowingRestaurant {
	
	private  FollowingRestaurantPlace  place;
	private  int dishCount;
	private  int placeFollowCount;
	private  boolean isFollowing;
	
	public  FollowingRestaurantPlace getPlace() {
		return place;
	}
	public  void setPlace( FollowingRestaurantPlace place) {
		this.place = place;
	}
	public  int getDishCount() {
		return dishCount;
	}
	public  void setDishCount(int dishCount) {
		this.dishCount = dishCount;
	}
	public  int getPlaceFollowCount() {
		return placeFollowCount;
	}
	public  void setPlaceFollowCount(int placeFollowCount) {
		this.placeFollowCount = placeFollowCount;
	}
	public  boolean getIsFollowing() {
		return isFollowing;
	}
	public  void setIsFollowing(boolean isFollowing) {
		this.isFollowing = isFollowing;
	}

}
