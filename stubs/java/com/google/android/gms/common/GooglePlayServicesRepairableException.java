// Stand-in for Google Play services (not served here): the services need a repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
