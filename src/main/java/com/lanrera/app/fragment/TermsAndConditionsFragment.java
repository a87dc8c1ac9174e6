/*
 * Shows the terms and conditions screen: a toolbar whose back button pops the back stack, and two
 * headings. Tapping a heading swaps the privacy policy or terms of use fragment into the tAndCRoot
 * container with slide animations. Each swap goes on the back stack, so back returns here.
 * Creating the fragment sends one page-load event to the analytics tracker.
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
 * Fragment to see terms and conditions
 */
public class TermsAndConditionsFragment extends Fragment {

    public static TermsAndConditionsFragment newInstance() {
        return new TermsAndConditionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracker is obtained from the hosting application, so getActivity() must be attached when
        // onCreate runs.
        AnalyticsApplication analyticsApplication = new AnalyticsApplication();
        Tracker mTracker = analyticsApplication.getDefaultTracker(getActivity().getApplication());
        mTracker.setScreenName("TermsAndConditionsFragment");
        long startTime = System.currentTimeMillis();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Pages")
                .setValue(System.currentTimeMillis() - startTime)
                .setAction("Terms and Conditions Page Loading")
                .setLabel("TermsAndConditionsFragment").build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        ImageButton backButton=(ImageButton)v.findViewById(R.id.backButton);
        ImageView icon=(ImageView)v.findViewById(R.id.toolbarIcon);
        CustomTextView pHeading=(CustomTextView)v.findViewById(R.id.privacyPolicyList);
        CustomTextView tHeading=(CustomTextView)v.findViewById(R.id.termsofUseList);
        CustomTextView headerText = (CustomTextView) v.findViewById(R.id.backToolbarText);

        // Clears the shared toolbar icon, since this screen shows only a title and back button.
        icon.setImageDrawable(null);
        headerText.setText("Terms and Conditions");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        pHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four animations cover enter, exit, pop-enter and pop-exit;
                // addToBackStack(null) lets the back button or popBackStack return to this list.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_down_back,
                                R.anim.slide_down_back, R.anim.slide_up_back)
                        .replace(R.id.tAndCRoot,PrivacyPolicyFragment.newInstance())
                        .addToBackStack(null)
                        .commit();
            }
        });
        tHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_down_back,
                                R.anim.slide_down_back, R.anim.slide_up_back)
                        .replace(R.id.tAndCRoot,TermsOfUseFragment.newInstance())
                        .addToBackStack(null)
                        .commit();
            }
        });
        return v;
    }


}
