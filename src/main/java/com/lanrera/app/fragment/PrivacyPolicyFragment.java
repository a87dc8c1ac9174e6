/*
 * Privacy policy screen: onCreate sends one analytics event for the page, and onCreateView
 * inflates the static layout, titles the toolbar and wires the back button to pop the activity's
 * fragment back stack.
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

public class PrivacyPolicyFragment extends Fragment {
	public static PrivacyPolicyFragment newInstance() {
		return new PrivacyPolicyFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsApplication application = new AnalyticsApplication();
		// The tracker comes from a new AnalyticsApplication object that is given the real
		// Application.
		Tracker mTracker = application.getDefaultTracker(getActivity()
				.getApplication());
		mTracker.setScreenName("PrivacyPolicyFragment");
		long startTime = System.currentTimeMillis();
		// The event value is the milliseconds between startTime and building the event, both read
		// within this same method.
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Pages")
				.setValue(System.currentTimeMillis() - startTime)
				.setAction("Privacy Policy Page Loading")
				.setLabel("PrivacyPolicyFragment").build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_privacy_policy, container,
				false);
		ImageButton backButton = (ImageButton) v.findViewById(R.id.backButton);
		((CustomTextView) v.findViewById(R.id.backToolbarText))
				.setText("Privacy Policy");
		((ImageView) v.findViewById(R.id.toolbarIcon)).setImageDrawable(null);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty back stack, popBackStack does nothing, so the button only works
				// when this fragment was added to the back stack.
				getActivity().getSupportFragmentManager().popBackStack();

			}
		});
		return v;
	}

}
