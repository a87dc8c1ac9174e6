// Stand-in for Google Play services (not served here): a marker image (never drawn here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
