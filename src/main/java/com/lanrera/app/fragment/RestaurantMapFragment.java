/*
 * Shows one restaurant on an embedded map with its name and address, along with buttons to go back
 * or to open directions to it. newInstance stores the coordinates, address and name as fragment
 * arguments, and onCreate copies them into fields. onCreateView places the map view made by the
 * SupportMapFragment superclass inside this fragment's own layout. onActivityCreated then slides
 * the map layout up, and as that animation starts it centres the camera on the stored coordinates
 * and adds a marker there. The coordinate fields are shared by the animation listener and the
 * directions handler, so they must be set before either runs.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.widget.CustomTextView;

public class RestaurantMapFragment extends SupportMapFragment {
    /**
     * Argument keys for latitude and longitude; the address and name use literal keys instead.
     */
    private static final String LATITUDE = "param1";
    private static final String LONGITUDE = "param2";



    /**
     * These boxed fields stay null when there are no arguments. Both are unboxed when the LatLng
     * for the camera is built.
     */
    private Double lat;
    private Double lng;

    ImageButton directions;
    RelativeLayout mapPlaceHolderRestaurant;
    RelativeLayout mapLayoutRestaurant;
    private String address;
    private String restaurantName;

    public RestaurantMapFragment() {
        // Required empty public constructor
    }

    /**
     * param1 is the latitude and param2 the longitude. Both must be non-null, because putDouble
     * takes a primitive, so they are unboxed here.
     */
    public static RestaurantMapFragment newInstance(Double param1, Double param2, String address, String restaurantName) {
        RestaurantMapFragment fragment = new RestaurantMapFragment();
        Bundle args = new Bundle();
        args.putDouble(LATITUDE, param1);
        args.putDouble(LONGITUDE, param2);
        args.putString("address", address);
        args.putString("restaurantName", restaurantName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = new AnalyticsApplication();
        Tracker mTracker = application.getDefaultTracker(getActivity().
                getApplication());
        mTracker.setScreenName("RestaurantMapFragment");
        //GA - start time
        long startTime = System.currentTimeMillis();
        mTracker.send(new HitBuilders.EventBuilder().
                setCategory("Pages").
                setValue(System.currentTimeMillis() - startTime).
                setAction("Restaurant map Page Loading").
                setLabel("RestaurantMapFragment").build());

        // Without arguments all four fields stay null.
        if (getArguments() != null) {
            lat = getArguments().getDouble(LATITUDE);
            lng = getArguments().getDouble(LONGITUDE);
            address = getArguments().getString("address");
            restaurantName = getArguments().getString("restaurantName");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_restaurant_map, container, false);
        // The superclass creates the actual map view. It is added to the placeholder so that it
        // fills it in both directions, which means this fragment's layout frames the map instead
        // of being replaced by it.
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        mapPlaceHolderRestaurant = (RelativeLayout) v.findViewById(R.id.mapPlaceHolderRestaurant);
        mapLayoutRestaurant = (RelativeLayout) v.findViewById(R.id.mapLayoutRestaurant);

        mapPlaceHolderRestaurant.addView(mapView,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        directions = (ImageButton) v.findViewById(R.id.button2);
        CustomTextView addressText = (CustomTextView) v.findViewById(R.id.addresTextMap);
        addressText.setText(address);
        CustomTextView restaurantNameText = (CustomTextView) v.findViewById(R.id.placeName);
        restaurantNameText.setText(restaurantName);
        ImageView icon = (ImageView) v.findViewById(R.id.toolbarIcon);
        icon.setImageDrawable(null);
        ImageButton backButton = (ImageButton) v.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before popping, HomeTabFragment.isInPopular is set to 1 whenever
                // HomeTabFragment.isInHome is not 1. Both are static fields shared with that
                // class.
                if(HomeTabFragment.isInHome != 1)
                    HomeTabFragment.isInPopular = 1 ;
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // The built-in zoom buttons are turned off on the map created by the super call.
        getMap().getUiSettings().setZoomControlsEnabled(false);
        directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination is the stored coordinates joined by a comma; for example, lat
                // 12.5 and lng 77.25 give daddr=12.5,77.25. The URL is opened by whichever app
                // handles a VIEW intent for it.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng));
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The slide-in animation is loaded from resources and eased in and out. setDuration below
        // sets it to 400 ms, replacing any duration given in the resource.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Positioning runs when the animation starts, so the camera is at zoom 15 on the
                // restaurant and the marker is placed while the layout is still sliding in. Each
                // start of this animation adds one marker.
                LatLng ll =  null;
                ll = new LatLng(lat,lng);
                CameraUpdate moveTocurrentLocation = CameraUpdateFactory
                        .newLatLngZoom(ll, 15);
                getMap().moveCamera(moveTocurrentLocation);
                getMap().addMarker(new MarkerOptions()
                        .position(ll)
                        .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.small_map_marker))
                        );

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(400);
        mapLayoutRestaurant.startAnimation(animation);
        // The superclass callback is called only after the animation has been started.
        super.onActivityCreated(savedInstanceState);
    }

}
