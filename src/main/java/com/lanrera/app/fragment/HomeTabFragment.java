/*
 * Builds the home screen: a four-tab pager with three explore lists and a popular list, a floating
 * menu that starts an upload from gallery, camera or Instagram, and a location search box in the
 * host activity. The Bundle built in onCreateView is handed by the adapter to the three explore
 * tabs, so it must exist before onViewCreated sets the adapter. Tabs share state with the rest of
 * the app through AppPreferences flags such as locationChanged, featured, currentLocationSet and
 * minAccuracyReached. A refresh is done by finding a live tab through its recorded tag and calling
 * its onResume directly.
 */
package com.lanrera.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.lanrera.app.R;
import com.lanrera.app.activity.BaseActivity;
import com.lanrera.app.activity.HomeActivity;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomTextView;
import com.lanrera.app.widget.SetLocationDialog;
import com.lanrera.app.widget.SignupDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for its own clicks on the search box and for SetLocationDialog reporting a new explore
 * location, which then refreshes the explore tabs.
 */
public class HomeTabFragment extends ParentLocationFragment implements
		View.OnClickListener, SetLocationDialog.ExploreLocationListener {
	/**
	 * Static so getViewPager can hand out the pager from the last view built, without a fragment
	 * instance.
	 */
	static ViewPager pager;
	MyPagerAdapter adapter;
	PagerSlidingTabStrip tabs;
	Bundle args;
	Typeface tf;
	String keyWord = null;
	/**
	 * Static so the static onBackPressed can reach the menu; it is assigned in onViewCreated.
	 */
	static FloatingActionsMenu menu;
	private ImageView dummyFabButton;
	public static int isInPopular = 0;
	public static int isInHome = 0;
	ProgressDialog progressDialog;
	private CustomTextView searchView;
	/**
	 * Time of the last accepted search-box click, in elapsedRealtime milliseconds, used to drop
	 * repeat clicks within 2000 ms.
	 */
	private long mLastClickTime = 0;
	/** Runs the checks for a location fix; onDestroyView drops the pending ones. */
	private final Handler handler = new Handler();
	private static final int PICK_IMAGE_MULTIPLE = 1;

	/**
	 * The Bundle becomes the fragment arguments, which onCreateView and onResume read for
	 * searchKeyword.
	 */
	public static HomeTabFragment newInstance(Bundle args) {
		HomeTabFragment fragment = new HomeTabFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static ViewPager getViewPager() {
		return pager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the flag at the start so a location change left over from before does not trigger
		// a refresh on the first tab switch.
		AppPreferences.setBoolPreference("locationChanged", false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The search box lives in the activity layout, not in this fragment's view, so it is
		// looked up through getActivity.
		searchView = (CustomTextView) getActivity().findViewById(
				R.id.searchLocationView);
		searchView.setOnClickListener(this);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	public void onResume() {
		// Rewrites the shared args before super.onResume, so queryType always reflects the current
		// featured preference; args is non-null here because onCreateView runs first.
		if (getArguments() != null) {
			keyWord = getArguments().getString("searchKeyword");
			args.putString("searchKeyword", keyWord);

			if (AppPreferences.getBoolPreference("featured")) {
				args.putString("queryType", "featured");
			} else {
				args.putString("queryType", "ALL");
			}
		}

		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"futuralt_light.ttf");

		// Shared Bundle that getItem passes to the explore tabs; if there are no arguments it
		// stays empty.
		args = new Bundle();

		if (getArguments() != null) {
			keyWord = getArguments().getString("searchKeyword");
			args.putString("searchKeyword", keyWord);

			String type = getArguments().getString("queryType");

			// The queryType given in the arguments is not used; only the featured preference picks
			// between featured and ALL.
			if (AppPreferences.getBoolPreference("featured")) {
				args.putString("queryType", "featured");
			} else {
				args.putString("queryType", "ALL");
			}
		}

		return inflater.inflate(R.layout.pager, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Initialize PagerSlidingTabStrip
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		menu = (FloatingActionsMenu) view.findViewById(R.id.multiple_actions);
		dummyFabButton = (ImageView) view.findViewById(R.id.dummyFabButton);

		progressDialog = new ProgressDialog(getActivity());

		// Hide fab for skipped login
		if (AppPreferences.getBoolPreference("skippedLogin")) {
			// A user who skipped login gets an image in place of the real menu, and tapping it
			// asks them to sign up.
			menu.setVisibility(View.GONE);
			dummyFabButton.setVisibility(View.VISIBLE);
		}

		// Add text dynamically
		FloatingActionButton action_b = (FloatingActionButton) view
				.findViewById(R.id.action_b);
		// FloatingActionButton keeps its label view as a tag under fab_label, which is how the
		// label text and typeface are set here.
		TextView textView = (TextView) action_b.getTag(R.id.fab_label);
		textView.setTypeface(tf);
		String title = new String("Pick from Gallery");
		textView.setText(title);

		FloatingActionButton action_c = (FloatingActionButton) view
				.findViewById(R.id.action_c);
		FloatingActionButton action_a = (FloatingActionButton) view
				.findViewById(R.id.action_a);
		CustomTextView text = (CustomTextView) view.findViewById(R.id.lines);
		TextView textView1 = (TextView) action_c.getTag(R.id.fab_label);
		textView1.setTypeface(tf);

		TextView textView2 = (TextView) action_a.getTag(R.id.fab_label);
		textView2.setTypeface(tf);
		String title1 = new String("Click! Click!");
		textView1.setText(title1);
		String title2 = new String("Import from Instagram");
		textView2.setText(title2);
		textView1.setGravity(Gravity.RIGHT);
		textView.setGravity(Gravity.RIGHT);
		textView2.setGravity(Gravity.RIGHT);
		SpannableString s1 = new SpannableString(
				"Looks like you found something yummy\nShare and make your followers drool");
		text.setText(s1);

		// Attach the view pager to the tab strip
		tabs.setIndicatorColor(getResources().getColor(R.color.theme_color));
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		tabs.setIndicatorHeight(8);
		tabs.setTypeface(tf, Typeface.BOLD);
		// Converts 15 to pixels and adds 0.4 before truncating; at density 1.5 that is 22.5 + 0.4
		// = 22.9, giving 22, and at density 2.0 it gives 30.
		tabs.setTextSize((int) ((15 * dm.density) + .4));
		pager = (ViewPager) view.findViewById(R.id.pager);
		// With a limit of 3 and four tabs, all pages are kept once created, so getFragment can
		// usually find each of them.
		pager.setOffscreenPageLimit(3);
		adapter = new MyPagerAdapter(getChildFragmentManager(), getActivity());

		pager.setAdapter(adapter);
		tabs.setViewPager(pager);

		// Reopens the tab stored under pagerPosition.
		int pos = AppPreferences.getIntPreference("pagerPosition");

		pager.setCurrentItem(pos);

		dummyFabButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Utils.sendAnalyticsMarker("Upload - skipped login", getActivity());
				new SignupDialog("Please login to upload", getActivity());
				SignupDialog.showPopUp();
			}
		});
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				int currentPageIndex = pager.getCurrentItem();

				adapter = (MyPagerAdapter) pager.getAdapter();
				// Tabs are fetched by tag, so any that were never created come back null and are
				// skipped below.
				Fragment expPlaceFragment = adapter.getFragment(1);
				Fragment expPeopleFragment = adapter.getFragment(2);
				Fragment expDishFragment = adapter.getFragment(0);

				// A follow change reloads only the People tab, and this flag is not cleared here.
				if (AppPreferences
						.getBoolPreference("exploreFollowingChanged")
						&& expPeopleFragment != null)
					expPeopleFragment.onResume();

				// After a location change every explore tab is reloaded once, on the next page
				// switch, and the flag is then cleared so later switches do not reload again;
				// People may reload twice if both flags are set.
				if (AppPreferences
						.getBoolPreference("locationChanged")) {
					if (expPeopleFragment != null) {
						expPeopleFragment.onResume();
					}

					if (expPlaceFragment != null) {
						expPlaceFragment.onResume();
					}

					if (expDishFragment != null) {
						expDishFragment.onResume();
					}
					AppPreferences.setBoolPreference(
							"locationChanged", false);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		action_b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.collapse();
				Utils.openGallery(getActivity());
			}
		});

		action_c.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.collapse();
				menu.collapse();
				Utils.openCamera(getActivity());
			}
		});

		action_a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.collapse();
				Utils.openInstaGram(getActivity());
			}
		});

		menu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
			@Override
			public void onMenuExpanded() {

				// Label click listeners are attached only while the menu is open and removed in
				// onMenuCollapsed, so closed labels take no taps.
				textView1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						menu.collapse();
						menu.collapse();
						Utils.openCamera(getActivity());
					}
				});

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						menu.collapse();
						Utils.openGallery(getActivity());
					}
				});

				textView2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						menu.collapse();
						Utils.openInstaGram(getActivity());
					}
				});

				// Fades the menu overlay from transparent to 0.95 over 120 ms with a white
				// background and the hint text shown.
				final AlphaAnimation animation = new AlphaAnimation(0f, 0.95f);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						menu.setBackgroundColor(getResources().getColor(
								R.color.white));
						text.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Clearing the animation and then setting the alpha keeps the overlay at
						// 0.95 after the fade ends.
						menu.clearAnimation();
						menu.setAlpha(0.95f);
					}
				});
				animation.setDuration(120);
				menu.startAnimation(animation);
				// A tap on the white overlay outside the buttons closes the menu; setting this
				// listener also makes the menu clickable.
				menu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menu.collapse();
					}
				});
			}

			@Override
			public void onMenuCollapsed() {
				textView1.setOnClickListener(null);
				textView.setOnClickListener(null);
				textView2.setOnClickListener(null);
				// Fades from 0.95 to full opacity over 300 ms while the background turns
				// transparent and the hint text hides.
				AlphaAnimation animation = new AlphaAnimation(0.95f, 1f);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						text.setVisibility(View.INVISIBLE);
						menu.setBackgroundColor(0x0);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						menu.setAlpha(1.0f);
						// Undoes the clickable state left by the listener set on expand, so a
						// closed menu does not swallow touches meant for the pager.
						menu.setClickable(false);
					}
				});
				animation.setDuration(300);
				menu.startAnimation(animation);
			}
		});

		// Marks the home screen's first view build as done on the activity.
		if (HomeActivity.isFirst) {
			HomeActivity.isFirst = false;
		}
	}

	/**
	 * FragmentPagerAdapter that also remembers the tag of each created page by position so the
	 * host can find and refresh live tabs.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Four titles fix the page count at four, positions 0 to 3, matching the cases in getItem.
		 */
		private final String[] TITLES = { "     Dishes     ",
				"     Places     ", "     People     ", "     Popular     " };
		FragmentManager mFragmentManager;

		Map<Integer, String> fragmentTags;
		Context context;

		public MyPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			mFragmentManager = fm;

			fragmentTags = new HashMap<Integer, String>();
			this.context = context;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class creates or reattaches the fragment and gives it its own tag; that tag
			// is stored here because the adapter exposes no lookup by position.
			Object obj = super.instantiateItem(container, position);

			if (obj instanceof Fragment) {
				// record the fragment tag here.
				Fragment f = (Fragment) obj;
				String tag = f.getTag();
				fragmentTags.put(position, tag);
			}

			return obj;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);

			// A destroyed page loses its tag, so getFragment returns null for it until it is
			// created again.
			fragmentTags.remove(position);
		}

		/**
		 * Returns null for a position never created or since destroyed; otherwise asks the child
		 * FragmentManager for the tagged fragment, which may itself be null.
		 */
		public Fragment getFragment(int position) {
			String tag = fragmentTags.get(position);
			if (tag == null)
				return null;

			return mFragmentManager.findFragmentByTag(tag);
		}

		@Override
		public Fragment getItem(int position) {
			ParentLocationFragment fragment;

			switch (position) {
			case 0:
				// The three explore tabs all receive the same shared args Bundle.
				fragment = ExploreDishFragment.newInstance(args);

				break;
			case 1:
				fragment = ExplorePlaceFragment.newInstance(args);
				break;
			case 2:

				fragment = ExplorePeopleFragment.newInstance(args);
				break;
			case 3:
				// Shake for a popular dish; it drives HomeTabFragment.menu and isInPopular.
				fragment = PopularDishesFragment.newInstance();
				break;
			// Not reached with four titles; a null here would be returned to the base class.
			default:
				fragment = null;
			}
			return fragment;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result to every child tab so the one that started the request can handle
		// it.
		FragmentManager fragmentManager1 = getChildFragmentManager();
		if (fragmentManager1 != null) {

			List<Fragment> fragments = fragmentManager1.getFragments();

			// No child fragments yet means nothing to deliver.
			if (fragments == null || fragments.size() == 0) {
				return;
			}

			for (Fragment fragment : fragments) {
				// The fragment list can hold null entries, and detached or removing fragments
				// should not get the result.
				if (fragment != null && !fragment.isDetached()
						&& !fragment.isRemoving()) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public void exploreLocationChanged() {
		// Shows the chosen location's text at once and flags the change so the next tab switch
		// also reloads.
		searchView.setText(AppPreferences.getPreference("search_location_text"));
		AppPreferences.setBoolPreference("locationChanged", true);

		AppPreferences.setBoolPreference("featured", false);

		// Only a pending current-location choice needs a fresh fix; a missing or false
		// currentLocationSet refreshes the tabs at once.
		if (AppPreferences.prefContains("currentLocationSet")) {
			if (AppPreferences
					.getBoolPreference("currentLocationSet")) {

				// Clears the request first so a second change event does not start another fix.
				AppPreferences.setBoolPreference(
						"currentLocationSet", false);

				progressDialog.setMessage("Fetching Location...");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// Resets the flag before the activity's startUpdates call, which the activity
				// shares with this flag.
				BaseActivity.mUpdatesRequested = false;
				((HomeActivity) getActivity()).startUpdates();

				// Checks after 1000 ms whether the fix is accurate enough; if so it sets the
				// explore location from cLat and cLon, shows the address, closes the dialog and
				// reloads, otherwise polling goes on in refreshTabsWithDelay.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						if (AppPreferences
								.getBoolPreference("minAccuracyReached")) {
							Utils.setExploreLocation(
									AppPreferences.getPreference("cLat"),
									AppPreferences.getPreference("cLon"));
							searchView
									.setText(AppPreferences
											.getPreference("current_address_text"));
							progressDialog.dismiss();

							refreshTabs();
						} else {
							refreshTabsWithDelay();
						}
					}

				}, 1000);
			} else {
				refreshTabs();
			}
		} else {
			refreshTabs();
		}
	}

	/**
	 * Reloads People, Places and Dishes in that order by calling onResume on each live tab;
	 * Popular is not touched.
	 */
	public void refreshTabs() {

		Fragment expPeopleFragment = adapter.getFragment(2);
		Fragment expPlaceFragment = adapter.getFragment(1);
		Fragment expDishFragment = adapter.getFragment(0);

		if (expPeopleFragment != null) {
			expPeopleFragment.onResume();
		}

		if (expPlaceFragment != null) {
			expPlaceFragment.onResume();
		}

		if (expDishFragment != null) {
			expDishFragment.onResume();
		}
	}

	/**
	 * Polls every 1000 ms, rescheduling itself with no retry limit until minAccuracyReached is
	 * true, then applies the fix like exploreLocationChanged and reloads the explore tabs; the
	 * dialog stays open while it waits.
	 */
	public void refreshTabsWithDelay() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (AppPreferences
						.getBoolPreference("minAccuracyReached")) {
					Utils.setExploreLocation(
							AppPreferences.getPreference("cLat"),
							AppPreferences.getPreference("cLon"));
					searchView.setText(AppPreferences
							.getPreference("current_address_text"));
					progressDialog.dismiss();

					Fragment expPeopleFragment = adapter.getFragment(2);
					Fragment expPlaceFragment = adapter.getFragment(1);
					Fragment expDishFragment = adapter.getFragment(0);

					if (expPeopleFragment != null) {
						expPeopleFragment.onResume();
					}

					if (expPlaceFragment != null) {
						expPlaceFragment.onResume();
					}

					if (expDishFragment != null) {
						expDishFragment.onResume();
					}
				} else {
					refreshTabsWithDelay();
				}
			}

		}, 1000);
	}

	@Override
	public void onDestroyView() {
		// The wait for a location fix ends with the screen, and its dialog goes with it.
		handler.removeCallbacksAndMessages(null);
		progressDialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchLocationView:
			// Drops clicks within 2000 ms of the last accepted one; for example, after a click at
			// 10000, one at 11500 is ignored and one at 12001 opens the dialog.
			if (SystemClock.elapsedRealtime() - mLastClickTime > 2000) {
				mLastClickTime = SystemClock.elapsedRealtime();
				SetLocationDialog exploreNewLocation = new SetLocationDialog(
						getActivity(), searchView, getCurrentLocation(),
						"appLocation");
				// Registers this fragment so the dialog's choice comes back through
				// exploreLocationChanged.
				exploreNewLocation
						.setExploreLocationChangedListener(HomeTabFragment.this);
				exploreNewLocation.showPopUp();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when back only closed an open upload menu, so the caller should not go back
	 * further.
	 */
	public static boolean onBackPressed() {
		// return true if handled
		if (menu.isExpanded()) {
			menu.collapse();
			return true;
		}
		return false;
	}
}
