/*
 * Shows the about screen. On creation it reports a page-load event to the analytics tracker. Its
 * view connects each label to an outside action: the version label is filled from the installed
 * package, the rate label opens the store listing, the two social labels prefer the installed app
 * and fall back to the web page, and the terms label pushes another fragment onto the back stack.
 * The back button and visibility changes write static flags held by HomeTabFragment and
 * HomeActivity.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.activity.HomeActivity;
import com.lanrera.app.widget.CustomTextView;

public class AboutLanreraFragment extends ParentFragment
{
	// //////////////////////////////////////////////////////////////////
	// Declaring the views and constants.
	// //////////////////////////////////////////////////////////////////
	private ImageView appName;
	private static  CustomTextView versionNo;

	public static AboutLanreraFragment newInstance()
	{
		return new AboutLanreraFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Get tracker.
		AnalyticsApplication analyticsApplication = new AnalyticsApplication();
		// The tracker comes from a helper instance built here and is given the host's Application,
		// so getActivity() must be non-null when onCreate runs.
		Tracker t = analyticsApplication.getDefaultTracker(getActivity().getApplication());

		// Set screen name.
		t.setScreenName("AboutLanreraFragment");

		long startTime;
		startTime = System.currentTimeMillis();

		t.send(new HitBuilders.EventBuilder().setCategory("Pages").setValue(System.currentTimeMillis() - startTime)
				.setAction("About Lanrera Page Loading").setLabel("AboutLanreraFragment").build());
	}

	// //////////////////////////////////////////////////////////////////
	// Getting the all the controls and staring methods which are needed
	// //////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_about_lanrera, container, false);

		CustomTextView rateUs = (CustomTextView) v.findViewById(R.id.rateUs);
		CustomTextView facebookLike = (CustomTextView) v.findViewById(R.id.facebookLike);
		CustomTextView twitter = (CustomTextView) v.findViewById(R.id.twitterFollow);
		CustomTextView termsAndConditions = (CustomTextView) v.findViewById(R.id.termsAndC);
		versionNo = (CustomTextView) v.findViewById(R.id.versionNo);
		try
		{
			// The label reads "Version " followed by the versionName of this app's own installed
			// package; flags 0 asks for no extra package details.
			versionNo.setText("Version " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// On NameNotFoundException the label keeps whatever text the layout gave it.
			e.printStackTrace();
		}
		appName = (ImageView) v.findViewById(R.id.appName);
		ImageButton backButton = (ImageButton) v.findViewById(R.id.backButtonabout);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unless the home tab is flagged as active, the popular flag is raised before
				// leaving so the tab screen can read it after the pop.
				if (HomeTabFragment.isInHome != 1)
				{
					HomeTabFragment.isInPopular = 1;
				}
				// Pops the top back-stack entry of the host activity's fragment manager, which
				// returns to the screen below.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		appName.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// IF ANY CODE TO BE ADDED FOR LANRERA CLICK ...
			}
		});

		rateUs.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intents = new Intent(Intent.ACTION_VIEW);
				// The market: scheme is handled by the store app on the device.
				intents.setData(Uri.parse("market://details?id=com.lanrera.app"));
				startActivity(intents);
			}
		});

		facebookLike.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Throws when the Facebook app is not installed.
					getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
					Intent facebookIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
					startActivity(facebookIntent);
				}
				catch (Exception e)
				{
					// Reached when the package lookup throws or when no activity handles the fb:
					// URI, because the catch takes any Exception; the page then opens in a
					// browser.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExampleFoodApp")));
				}
			}
		});

		twitter.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					// Throws when the Twitter app is not installed.
					getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Targets a named activity inside the app directly, so the screen_name extra
					// selects the profile that opens.
					intent.setClassName("com.twitter.android", "com.twitter.android.OldProfileActivity");
					intent.putExtra("screen_name", "ExampleFoodApp");
					startActivity(intent);

				}
				catch (Exception e)
				{
					// Any failure in the try, including a missing package or a missing target
					// activity, falls back to the web profile.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleFoodApp"));
					startActivity(intent);
				}
			}
		});

		termsAndConditions.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Replaces whatever fills aboutRoot with the terms screen. The four animations are
				// enter, exit, pop-enter and pop-exit, and addToBackStack lets back or
				// popBackStack undo the swap.
				getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_down_back, R.anim.slide_down_back, R.anim.slide_up_back).replace(R.id.aboutRoot,
						TermsAndConditionsFragment.newInstance()).addToBackStack(null).commit();
			}
		});
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Holds HomeActivity.isInAbout at 1 while this page is visible to the user and at 0
		// otherwise.
		if (isVisibleToUser)
		{
			HomeActivity.isInAbout = 1;
		}
		else
		{
			HomeActivity.isInAbout = 0;
		}
	}

	/**
	 * Returns true whatever the state of the screen.
	 */
	public static boolean onBackPressed()
	{
		return true;
	}

}
