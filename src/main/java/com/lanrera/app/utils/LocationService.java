package com.lanrera.app.utils;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * An activity that owns the location updates and passes them to the listener of its fragment.
 */
public interface LocationService {

    Location getCurrentLocation();

    void registerLocationListener(LocationListener l);

    void unRegisterLocationListener(LocationListener l);
}
