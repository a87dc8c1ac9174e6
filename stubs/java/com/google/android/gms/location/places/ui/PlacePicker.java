// Stand-in for Google Play services (not served here): the place picker screen and its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

public class PlacePicker {
    private static final String EXTRA_PLACE_ID = "com.google.android.gms.location.places.ui.PLACE_ID";

    /** The picked place, looked up among the places registered with Places.addPlace; null if none. */
    public static Place getPlace(Intent intent, Context context) {
        String id = intent == null ? null : intent.getStringExtra(EXTRA_PLACE_ID);
        if (id == null) {
            return null;
        }
        PlaceBuffer buffer = Places.GeoDataApi.getPlaceById(null, id).await();
        return buffer.getCount() > 0 ? buffer.get(0) : null;
    }

    /** Test hook: the result Intent the picker screen returns (RESULT_OK) once the user picked this place. */
    public static Intent resultIntent(Place place) {
        return new Intent().putExtra(EXTRA_PLACE_ID, place.getId());
    }

    public static class IntentBuilder {
        /** The Intent to start for a result; the picker screen itself is not served here. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE").setPackage("com.google.android.gms");
        }
    }
}
