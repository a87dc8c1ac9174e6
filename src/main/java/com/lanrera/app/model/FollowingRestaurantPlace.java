package com.lanrera.app.model;

/**
 * The restaurant of a FollowingRestaurant entry; same shape as Place.
 */
public class FollowingRestaurantPlace extends Place {
}
