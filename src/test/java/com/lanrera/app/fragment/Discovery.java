package com.lanrera.app.fragment;

import static com.lanrera.app.AppTestSupport.until;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.app.R;
import com.lanrera.app.activity.BaseActivity;
import com.lanrera.app.activity.HomeActivity;
import com.lanrera.app.preferences.AppPreferences;

import org.robolectric.Robolectric;

/** The located user, home screen and Explore tabs of the discovery jobs' tests. */
final class Discovery {

    private Discovery() {
    }

    /** The explore centre and the device's fix, as a located user has them (no fix held from earlier runs). */
    static void at(double lat, double lng, String text) {
        new BaseActivity().clearLocation();
        AppPreferences.setPreference("search_location_lat", String.valueOf(lat));
        AppPreferences.setPreference("search_location_lng", String.valueOf(lng));
        AppPreferences.setPreference("cLat", String.valueOf(lat));
        AppPreferences.setPreference("cLon", String.valueOf(lng));
        AppPreferences.setPreference("search_location_text", text);
        AppPreferences.setPreference("current_address_text", text);
        AppPreferences.setBoolPreference("coachMarksShown", true);
    }

    /** Opens the home screen and waits for the Dishes tab's first load. */
    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until(() -> home.findViewById(R.id.progress_wheel).getVisibility() != View.VISIBLE);
        return home;
    }

    /** Taps tab "index" of the home screen's Explore strip; returns that tab's page. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(HomeActivity home, int index) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(index).performClick();
        until(() -> true);
        HomeTabFragment tabs = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof HomeTabFragment ? (HomeTabFragment) f : tabs;
        }
        return (T) tabs.adapter.getFragment(index);
    }
}
