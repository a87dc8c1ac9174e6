// Stand-in for Google Play services (not served here): the Places API, over the places a run registers.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Places {
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>();
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    /** The places Google would know of: only those a test or the start registered. */
    static final List<Place> REGISTERED = new CopyOnWriteArrayList<>();

    private Places() {
    }

    /** Test hook: registers a place (placeTypes: Place type numbers, e.g. 79 restaurant) and returns it. */
    public static Place addPlace(String id, String name, String address, String phoneNumber, LatLng latLng,
                                 Integer... placeTypes) {
        Place place = new Place(id, name, address, phoneNumber, latLng,
                Collections.unmodifiableList(Arrays.asList(placeTypes)));
        REGISTERED.add(place);
        return place;
    }

    /** Test hook: forgets every registered place. */
    public static void clearPlaces() {
        REGISTERED.clear();
    }
}
