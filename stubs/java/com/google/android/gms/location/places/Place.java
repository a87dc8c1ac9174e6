// Stand-in for Google Play services (not served here): a place, as registered by a run with Places.addPlace.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Here a final value class; in the Places API, Place is an interface that also has getters such as
 * getRating.
 */
public final class Place {
    private final String id;
    private final String name;
    private final String address;
    private final String phoneNumber;
    private final LatLng latLng;
    private final List<Integer> placeTypes;

    Place(String id, String name, String address, String phoneNumber, LatLng latLng, List<Integer> placeTypes) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phoneNumber = phoneNumber;
        this.latLng = latLng;
        this.placeTypes = placeTypes;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public CharSequence getPhoneNumber() {
        return phoneNumber;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public List<Integer> getPlaceTypes() {
        return placeTypes;
    }
}
