/*
 * Location-aware base fragment: if the hosting activity implements LocationService, it registers
 * itself for location updates while resumed and reads the current location from that service,
 * otherwise returning a fixed position.
 */
package com.lanrera.app.fragment;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.location.LocationListener;
import com.lanrera.app.utils.LocationService;

public abstract class ParentLocationFragment extends ParentFragment implements
		LocationListener {
	LocationService locationService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Other host activities leave locationService null.
		if (getActivity() instanceof LocationService) {
			locationService = (LocationService) getActivity();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so updates stop while the fragment is in
		// the background.
		if (locationService != null) {
			locationService.registerLocationListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (locationService != null) {
			locationService.unRegisterLocationListener(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	/** Reloads the fragment's data; subclasses that list location-based content override it. */
	public void update() {
	}

	public Location getCurrentLocation() {
		Location location;
		if (locationService != null) {

			location = locationService.getCurrentLocation();
		} else {
			// fixed fallback position when no location service is available
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(12.970486);
			location.setLongitude(77.641356);
		}
		return location;
	}
}
