// Stand-in for Google Play services (not served here): a filter on autocomplete place types (the app passes none).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
