package com.lanrera.app.model;

/**
 * A restaurant found by a search or added from Google; same shape as Place.
 */
public class PlaceSearch extends Place {
}
