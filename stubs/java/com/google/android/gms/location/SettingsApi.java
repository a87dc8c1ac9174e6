// Stand-in for Google Play services (not served here): checks the device's location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    SettingsApi() {
    }

    /**
     * SUCCESS when GPS is on, or when the network provider is on and no request needs high accuracy; otherwise
     * RESOLUTION_REQUIRED, resolved by the system's location settings screen.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                      LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean satisfied = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || (!request.needsHighAccuracy() && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        Status status = satisfied ? new Status(CommonStatusCodes.SUCCESS)
                : new Status(CommonStatusCodes.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
