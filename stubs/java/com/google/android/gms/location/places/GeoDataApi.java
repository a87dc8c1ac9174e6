// Stand-in for Google Play services (not served here): place lookups and autocomplete over Places' registered places.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {
    GeoDataApi() {
    }

    /** The places with these ids, in order; the status is an error unless every id is known. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            for (Place p : Places.REGISTERED) {
                if (p.getId().equals(id)) {
                    found.add(p);
                    break;
                }
            }
        }
        int code = found.size() == placeIds.length ? CommonStatusCodes.SUCCESS : CommonStatusCodes.ERROR;
        return new PendingResult<>(new PlaceBuffer(found, new Status(code)));
    }

    /** Registered places whose "name, address" contains the query (ignoring case); bounds only bias, filter is not applied. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                  LatLngBounds bounds,
                                                                                  AutocompleteFilter filter) {
        String q = query.toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> hits = new ArrayList<>();
        for (Place p : Places.REGISTERED) {
            AutocompletePrediction prediction = new AutocompletePrediction(p, q);
            if (prediction.getFullText(null).toString().toLowerCase(Locale.ROOT).contains(q)) {
                hits.add(prediction);
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(hits));
    }
}
