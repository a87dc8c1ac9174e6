// Stand-in for Google Play services (not served here): the fused location provider, fed by Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * A listener gets the newest last-known fix at once (on the main looper), then every fix any non-passive
 * provider of the device reports (under Robolectric: ShadowLocationManager.simulateLocation).
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * The request's interval, fastest interval and priority are ignored, so every provider reports
     * with no minimum time or distance, where the real API paces updates by them; the client is
     * not checked for a connection either, which the real API requires.
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = manager(client);
        final android.location.LocationListener relay = listener::onLocationChanged;
        relays.put(listener, relay);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, 0L, 0f, relay, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
        }
        if (newest != null) {
            final Location fix = newest;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (relays.get(listener) == relay) {
                        listener.onLocationChanged(fix);
                    }
                }
            });
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = relays.remove(listener);
        if (relay != null) {
            manager(client).removeUpdates(relay);
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
