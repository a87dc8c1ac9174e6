/*
 * Shows the terms of use screen inside the shared back-toolbar layout, with a title, no icon and a
 * back button that pops the fragment back stack. Creating it sends one page-load event to the
 * analytics tracker, which needs the hosting activity to be attached.
 */
package com.lanrera.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.widget.CustomTextView;

/**
 * Fragment to display Terms of Use
 */
public class TermsOfUseFragment extends Fragment {

    public static TermsOfUseFragment newInstance() {
        return new TermsOfUseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication analyticsApplication = new AnalyticsApplication();
        Tracker mTracker = analyticsApplication.getDefaultTracker(getActivity().getApplication());
        mTracker.setScreenName("TermsOfUseFragment");
        long startTime = System.currentTimeMillis();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Pages")
                .setValue(System.currentTimeMillis() - startTime)
                .setAction("Terms of Use Page Loading")
                .setLabel("TermsOfUseFragment").build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_terms_of_use, container, false);
        ImageButton backButton=(ImageButton)v.findViewById(R.id.backButton);
        CustomTextView headerText=(CustomTextView)v.findViewById(R.id.backToolbarText);
        // The title is set in code because the layout's toolbar text view is shared across
        // screens.
        headerText.setText("Terms Of Use");
        ImageView icon=(ImageView)v.findViewById(R.id.toolbarIcon);
        icon.setImageDrawable(null);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the screen that added this fragment to the back stack, such as the
                // terms and conditions list.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return v;
    }
}
