/*
 * Shows a people-discovery screen: a header with a horizontal strip of the users the logged-in
 * user follows, a search box and a filter button, above a paged ListView of suggested users
 * fetched from the server for the saved search location. onCreate picks the query type and builds
 * both adapters, and onCreateView inflates the layout, wires the views through initialize, then
 * starts the following-list request and the first suggestions page. GetSuggestedUsersAsyncTask and
 * SearchUsers read the shared fields bodyparams, jsonPost and jsonPostBool when they run, so every
 * path assigns those before executing a task. Scrolling to the end loads the next page from offset
 * = rows loaded, and a follow tap toggles the row, posts the change, and on success removes the
 * row and refreshes the following strip. The following strip lives in static fields, so the static
 * FollowingUsersAsyncTask and createParameters update whichever instance last built its views.
 */
package com.lanrera.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.AnalyticsApplication;
import com.lanrera.app.activity.ProfileActivity;
import com.lanrera.app.adapter.FollowingUsersRecyclerAdapter;
import com.lanrera.app.adapter.SuggestedUsersListAdapter;
import com.lanrera.app.dto.FollowUserDTO;
import com.lanrera.app.dto.FollowingUserDTO;
import com.lanrera.app.dto.ResponseDTO;
import com.lanrera.app.dto.SuggestedUsersDTO;
import com.lanrera.app.model.FollowUserRequest;
import com.lanrera.app.model.FollowingUser;
import com.lanrera.app.model.SuggestedUser;
import com.lanrera.app.model.UserImage;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomEditText;
import com.lanrera.app.widget.CustomTextView;
import com.lanrera.app.widget.SignupDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Extends ParentLocationFragment, which supplies pageSize, logout(), the scroll listener
 * registered with setOnScrollListener(this) and the onLastListItemDisplayed/nextOffset hooks
 * overridden below.
 */
public class ExplorePeopleFragment extends ParentLocationFragment {
	/**
	 * True while a follow request is running; userFollowed ignores taps while it is set, and
	 * SetFollowUserAsyncTask clears it in onPostExecute.
	 */
	private boolean isFolAsynRunning;
	private SuggestedUsersListAdapter adapter;
	private ArrayList<SuggestedUser> suggestedUsers;
	private ListView suggestedUsersListView;
	private CustomEditText search;
	private ImageView featuredAndroid;
	/**
	 * Kept so a new follow request replaces the reference; the task itself holds the row it
	 * changed.
	 */
	private SetFollowUserAsyncTask setFollowUserAsyncTask;
	/**
	 * The current suggestions task; most reload paths cancel it first so a stale page can't be
	 * appended to a fresh list.
	 */
	private GetSuggestedUsersAsyncTask getSuggestedUsersAsyncTask;
	private String query = null;
	String queryType;
	public Dialog filterDialog;
	/**
	 * Both GetSuggestedUsersAsyncTask and SearchUsers skip the request and return null unless this
	 * is true, which happens only once jsonPost has been obtained and bodyparams built without an
	 * exception.
	 */
	private boolean jsonPostBool = false;
	private JsonPost jsonPost;
	/**
	 * Marks a suggestions or search request as in flight; reload paths force it false after
	 * cancelling so their request block always runs.
	 */
	private boolean queryAsyncOnprogress = false;
	/**
	 * JSON body posted by the next GetSuggestedUsersAsyncTask; it is read in the background step,
	 * so it must be assigned before the task is executed.
	 */
	private String bodyparams;
	/**
	 * True while the list shows search results; it blocks end-of-list paging and the top-up after
	 * a follow.
	 */
	private boolean isInsearch = false;
	private boolean wsAsyncProgress;
	/**
	 * Static, so it is shared by every instance: the index of the first suggested user the next
	 * request asks for.
	 */
	public static int offset = 0;

	/**
	 * Header views and the following list are static so the static FollowingUsersAsyncTask and
	 * createParameters can reach them without a fragment reference; each new instance overwrites
	 * them.
	 */
	public static CustomTextView  errorText;
	public static boolean getFollowerAsyncCalled = false;
	public static ProgressWheel progressWheel;
	public static ProgressWheel exploreFollowingProgress;
	private LinearLayout followingPeopleLayout;
	private LinearLayout suggestedHeaderLayout;
	public static CustomTextView suggestedErrorText;
	public static CustomTextView suggested_explore_header;
	public static CustomTextView invitePeople;
	private ImageView searchHomeImg;
	private ImageView cancelSearch;

	private RecyclerView suggestedUsersRecyclerView;
	public static ArrayList<FollowingUser> followingUserList;
	public static FollowingUsersRecyclerAdapter recyclerAdapter;

	/**
	 * Creates the fragment with the given arguments bundle attached.
	 */
	public static ExplorePeopleFragment newInstance(Bundle args) {
		ExplorePeopleFragment fragment = new ExplorePeopleFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * get the tracker object and send the hit, here we send the screen name
		 */
		AnalyticsApplication analyticsApplication = new AnalyticsApplication();
		// Sends the screen name and a page-load event to Analytics through the application's
		// default tracker.
		Tracker mTracker = analyticsApplication
				.getDefaultTracker(getActivity().getApplication());
		mTracker.setScreenName("ExplorePeopleFragment");

		long startTime = System.currentTimeMillis();
		// Send an event hit for the suggested users page loading
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Pages")
				.setValue(System.currentTimeMillis() - startTime)
				.setAction("Suggested Users Page Loading")
				.setLabel("ExplorePeopleFragment").build());

		// get the query parameter for suggested user webservice, based on its
		// value the suggested user webservice responds with its response
		if (AppPreferences.getBoolPreference("featuredPeople")) {

			queryType = "featured";
		} else {

			queryType = "ALL";
		}

		// suggestedusers arraylist

		suggestedUsers = new ArrayList<SuggestedUser>();
		// FOLLOWING users arraylist

		followingUserList = new ArrayList<FollowingUser>();

		// Bind the suggested users list viewadapter to the suggested userlist.
		adapter = new SuggestedUsersListAdapter(getActivity(),
				R.layout.suggested_users_row, suggestedUsers, userFollowed,
				userInfoClickListener);

		// #FOLLOWER recycler view adapter connecting with fragment
		recyclerAdapter = new FollowingUsersRecyclerAdapter(followingUserList,
				getActivity(), followerClickListener);

	}

	/**
	 * Static: clears the following strip and fetches up to 200 followed users for uId from offset
	 * 0; onCreate must have run first, because followingUserList and recyclerAdapter are null
	 * until then.
	 */
	public static void createParameters(String uId) {
		// GET followers list params
		// empty the following user list in the beginning
		followingUserList.clear();
		recyclerAdapter.notifyDataSetChanged();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", AppPreferences.getPreference("pref_token"));
		params.put("offset", "0");
		// fetch up to 200 following users in one request
		params.put("max", "200");
		// String.valueOf on a String passes it through, and a null uId becomes the text "null".
		params.put("uid", String.valueOf(uId));

		FollowingUsersAsyncTask followingUsersAsyncTask = new FollowingUsersAsyncTask();
		followingUsersAsyncTask.execute(params);
	}

	// based on the user operation the value of checked of follower/following is
	// toggled
	// then call the handleOperation method for the selected suggesteduser's
	// follower status
	private View.OnClickListener userFollowed = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Users who skipped login get the signup prompt instead of a follow request.
			if (AppPreferences
					.getBoolPreference("skippedLogin")) {
				new SignupDialog("Please login to continue", getActivity());
				SignupDialog.showPopUp();
			} else {
				if (!isFolAsynRunning) {
					// The row is toggled before the request so it shows the new state at once;
					// SetFollowUserAsyncTask toggles it back if the request fails. An index
					// outside the list (for example after a reload cleared it) lands in the empty
					// catch and nothing is sent.
					int index = (Integer) view.getTag();
					try {
						SuggestedUser user = suggestedUsers.get(index);
						user.toggleFollower();
						handleOperation(user);

						// Set as soon as the request is started, before the server answers.
						AppPreferences.setBoolPreference(
								"hasAddedFollowers", true);

					} catch (Exception ex) {

					}
				}
			}
		}
	};

	// navigates to the profile activity of the suggested user
	private View.OnClickListener userInfoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The id carries the row's index in suggestedUsers as given by the adapter, so the
			// ListView header does not shift it.
			int position = view.getId();
			SuggestedUser item = suggestedUsers.get(position);

			Intent intent = new Intent(getActivity(), ProfileActivity.class);
			intent.putExtra(getString(R.string.args_user_uid), item.getUid());
			// Passes the image value returned by getUserImages("s") to the profile screen along
			// with the uid.
			intent.putExtra("image", item.getUserImages("s"));
			startActivity(intent);
		}

	};

	/**************************
	 * FOLLOWER click listener --> following users recyclerview
	 **************************/
	private View.OnClickListener followerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Same id-as-index convention as the suggested rows, here indexing followingUserList.
			int position = view.getId();
			FollowingUser item = followingUserList.get(position);
			Intent intent = new Intent(getActivity(), ProfileActivity.class);
			intent.putExtra(getString(R.string.args_user_uid), item.getUid());

			// pass the first profile image of the user
			String imageUrl = null;
			// Picks the first image that has a URL and whose type name equals PROFILE, ignoring
			// case; if there is none, a null "image" extra is sent.
			if (item.getUserImages() != null) {
				for (UserImage uI : item.getUserImages()) {
					if ((uI.getImageURL() != null)
							&& (uI.getUserImageType().getName()
									.equalsIgnoreCase("PROFILE"))) {
						imageUrl = uI.getImageURL();
						break;
					}
				}// for

			}
			intent.putExtra("image", imageUrl);
			startActivity(intent);
		}
	};

	/**
	 * Builds a body holding the token and a one-element list of {userId, followingValue}, where
	 * followingValue is the row's state after the toggle, so the same call both follows and
	 * unfollows.
	 */
	private void handleOperation(SuggestedUser suggestedUser) {

		// Define object
		FollowUserRequest follUserR = new FollowUserRequest();
		follUserR.setUserId(suggestedUser.getUid());
		follUserR.setFollowingValue(suggestedUser.isChecked());

		// Define map object for parameters
		HashMap<String, Object> request = new HashMap<String, Object>();
		
		request.put("token", AppPreferences.getPreference("pref_token"));

		List<FollowUserRequest> list = new ArrayList<FollowUserRequest>();
		list.add(follUserR);

		// The list key comes from the param_user_list string resource, and getJsonBodyParams1
		// serialises this mixed Object map.
		request.put(getString(R.string.param_user_list), list);

		try {
			setFollowUserAsyncTask = new SetFollowUserAsyncTask(suggestedUser);
			// On Honeycomb and later the follow request goes to the thread pool, so it runs in
			// parallel with tasks started by plain execute(), which share one serial queue on
			// those versions.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				setFollowUserAsyncTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						Utils.getJsonBodyParams1(request));
			else
				setFollowUserAsyncTask.execute(Utils
						.getJsonBodyParams1(request));

		} catch (Exception e) {
			// If building the body throws, the task is never executed and no request is sent.
			Log.i("Request", "Parameter exception");
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.explore_suggested_users, container,
				false);

		// Views must exist before any task starts, because the tasks' pre- and post-steps touch
		// the progress wheels and text views.
		initialize(v);

		// The following strip is loaded only when a login uid is stored and is non-null.
		if (AppPreferences.prefContains("login_uid")) {
			if (AppPreferences.getPreference("login_uid") != null) {
				createParameters(AppPreferences
						.getPreference("login_uid"));
			}
		}
		// Featured queries ask for 50 users per request and ALL queries for 30; the same sizes are
		// reapplied whenever the filter changes.
		if (queryType.matches("featured")) {
			pageSize = 50;
		} else {
			pageSize = 30;
		}
		try {
			// Cancelling the old task and clearing the busy flag guarantees the block below runs
			// on every view creation.
			if (getSuggestedUsersAsyncTask != null) {
				getSuggestedUsersAsyncTask.cancel(true);
				queryAsyncOnprogress = false;
			}
			if (!queryAsyncOnprogress) {
				queryAsyncOnprogress = true;
				// Create request parameters
				bodyparams = createRequestParameters(AppPreferences
						.getPreference("pref_token"), pageSize, offset,
						queryType);

				// jsonPost and jsonPostBool are what the background steps of both list tasks
				// check, so they have to be ready before any of those tasks executes.
				jsonPost = JsonPostFactory.getJsonPost();
				jsonPostBool = true;

			}

		} catch (Exception e) {

			e.printStackTrace();
			// With the flag false the suggestions task returns null and the list stays empty.
			jsonPostBool = false;
		}

		// Fetch the first page of list items from network
		if (AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED) {

			if (suggestedUsers.isEmpty()) {
				resetOffsets();
				if (getSuggestedUsersAsyncTask != null) {
					getSuggestedUsersAsyncTask.cancel(true);
				}
				getSuggestedUsersAsyncTask = new GetSuggestedUsersAsyncTask();
				// Plain execute(), so this request waits in the shared serial queue behind the
				// following-list task started above.
				getSuggestedUsersAsyncTask.execute();
			}
		} else {

		}

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (isInsearch) {

		}
		// When the exploreFollowingChanged preference is set, the search is abandoned, the flag is
		// cleared, the following strip is reloaded, and suggestions restart from offset 0.
		if (AppPreferences.getBoolPreference("exploreFollowingChanged")) {
			search.setText("");
			cancelSearch.setVisibility(View.GONE);
			AppPreferences.setBoolPreference("exploreFollowingChanged", false);

			update();
			isInsearch = false;
			try {

				if (getSuggestedUsersAsyncTask != null) {
					getSuggestedUsersAsyncTask.cancel(true);
					queryAsyncOnprogress = false;
				}
				if (!queryAsyncOnprogress) {
					queryAsyncOnprogress = true;
					// Cleared before the request is built so the adapter shows an empty list while
					// the first page loads.
					suggestedUsers.clear();
					adapter.notifyDataSetChanged();
					resetOffsets();

					bodyparams = createRequestParameters(AppPreferences
							.getPreference("pref_token"), pageSize,
							offset, queryType);

					getSuggestedUsersAsyncTask = new GetSuggestedUsersAsyncTask();
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						getSuggestedUsersAsyncTask
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						getSuggestedUsersAsyncTask.execute();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// A changed location means a new latitude and longitude in the body, so the list is
		// emptied and refetched from offset 0.
		if (AppPreferences.getBoolPreference("locationChanged")) {
			isInsearch = false;
			if (suggestedUsers != null) {
				resetOffsets();
				suggestedUsers.clear();
				adapter.notifyDataSetChanged();
				if (getSuggestedUsersAsyncTask != null) {
					getSuggestedUsersAsyncTask.cancel(true);
				}
				try {
					bodyparams = createRequestParameters(AppPreferences
							.getPreference("pref_token"), pageSize,
							offset, queryType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				getSuggestedUsersAsyncTask = new GetSuggestedUsersAsyncTask();
				getSuggestedUsersAsyncTask.execute();

			}
		}

	}

	@Override
	protected void onLastListItemDisplayed(int aFirstVisibleItem,
			int aVisibleItemCount) {

		// Paging applies only in show-all mode; featured results arrive in a single request of 50.
		if (!AppPreferences.getBoolPreference("featuredPeople")) {
			// offset becomes the number of rows already loaded; for example, with 30 rows shown
			// the next request asks for up to 30 more starting at 30.
			nextOffset();

			// Search results are never paged: offset still moves, but no request is made.
			if (!isInsearch) {
				try {
					// An unfinished page request is cancelled so only the newest offset is
					// fetched.
					if (getSuggestedUsersAsyncTask != null) {
						getSuggestedUsersAsyncTask.cancel(true);
						queryAsyncOnprogress = false;
					}

					if (!queryAsyncOnprogress) {
						queryAsyncOnprogress = true;
						bodyparams = createRequestParameters(AppPreferences
								.getPreference("pref_token"), pageSize,
								offset, queryType);

						getSuggestedUsersAsyncTask = new GetSuggestedUsersAsyncTask();
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							getSuggestedUsersAsyncTask
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							getSuggestedUsersAsyncTask.execute();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The parent's handler runs only when a page request was attempted, not while
				// searching.
				super.onLastListItemDisplayed(aFirstVisibleItem,
						aVisibleItemCount);
			}
		}
	}

	@Override
	protected void nextOffset() {
		// The offset is an item index rather than a page number, so it stays correct after rows
		// have been removed by follows.
		offset = suggestedUsers.size();
	}

	/**
	 * This method finds and initializes various views, sets fragment state,
	 * adapter etc
	 * 
	 * @param v
	 */
	private void initialize(View v) {
		// Finds every view, attaches the header, wires the listeners and binds both adapters;
		// onCreateView calls it before any request starts.
		suggestedUsersListView = (ListView) v
				.findViewById(R.id.suggestedUsersListView);
		progressWheel = (ProgressWheel) v.findViewById(R.id.progressSuggested);
		suggestedErrorText = (CustomTextView) v
				.findViewById(R.id.suggestedErrorText);
		invitePeople = (CustomTextView) v.findViewById(R.id.invitePeople);

		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.people_header, null);
		// The header is added before setAdapter below, which older Android versions require for
		// ListView headers.
		suggestedUsersListView.addHeaderView(headerView);
		/*
		 * following people linear layout
		 */
		suggestedUsersRecyclerView = (RecyclerView) headerView
				.findViewById(R.id.suggested_users);
		followingPeopleLayout = (LinearLayout) headerView
				.findViewById(R.id.followingPeopleLayout);
		// get view for suggested header layout
		suggestedHeaderLayout = (LinearLayout) headerView
				.findViewById(R.id.suggestedHeaderLayout);

		exploreFollowingProgress = (ProgressWheel) headerView
				.findViewById(R.id.exploreFollowingProgress);
		errorText = (CustomTextView) headerView.findViewById(R.id.errorTextFoll);
		suggested_explore_header = (CustomTextView) headerView
				.findViewById(R.id.suggested_explore_header);
		featuredAndroid = (ImageView) headerView.findViewById(R.id.filterPeople);
		search = (CustomEditText) headerView.findViewById(R.id.search);
		searchHomeImg = (ImageView) headerView.findViewById(R.id.searchHomeImg);
		cancelSearch = (ImageView) headerView.findViewById(R.id.cancelSearch);
		// The clear-search button appears only while search results are shown.
		cancelSearch.setVisibility(View.GONE);

		// Opens the invite screen on top of R.id.container and adds it to the back stack, so Back
		// returns here.
		invitePeople.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.add(R.id.container, NewInviteFragment.newInstance())
						.addToBackStack(null).commit();
			}
		});

		// Leaves search mode and reloads suggestions from offset 0 with the page size of the
		// current filter.
		cancelSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search.setText("");
				isInsearch = false;

				suggested_explore_header.setText("Suggested foodies to follow");
				cancelSearch.setVisibility(View.GONE);
				resetOffsets();
				suggestedUsers.clear();
				adapter.notifyDataSetChanged();
				if (AppPreferences.getBoolPreference("featuredPeople")) {
					pageSize = 50;
				} else {
					pageSize = 30;
				}
				try {

					if (getSuggestedUsersAsyncTask != null) {
						getSuggestedUsersAsyncTask.cancel(true);
						queryAsyncOnprogress = false;
					}

					if (!queryAsyncOnprogress) {
						queryAsyncOnprogress = true;
						// Offset was reset above, so this call again empties the list before the
						// new request.
						bodyparams = createRequestParameters(AppPreferences
								.getPreference("pref_token"), pageSize,
								offset, queryType);

						jsonPost = JsonPostFactory.getJsonPost();
						jsonPostBool = true;

					}

				} catch (Exception e) {
					e.printStackTrace();
					jsonPostBool = false;
				}
				// Cancels again right before starting so only the new task can append rows.
				if (getSuggestedUsersAsyncTask != null) {
					getSuggestedUsersAsyncTask.cancel(true);
				}
				getSuggestedUsersAsyncTask = new GetSuggestedUsersAsyncTask();
				getSuggestedUsersAsyncTask.execute();
			}
		});

		searchHomeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check if no view has focus:
				View view = getActivity().getCurrentFocus();
				// Hides the soft keyboard only when a view currently holds focus.
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

				// An empty or whitespace-only query is ignored; only trimmed non-empty text starts
				// a search.
				if (search.getText() == null) {

				} else if (search.getText().toString().trim().matches("")) {
					// Nothing

				} else {
					searchPeople(search.getText().toString().trim());
				}
			}
		});

		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action triggers a search, and returning false lets
				// the default editor handling continue.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Check if no view has focus:
					View view = getActivity().getCurrentFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					if (search.getText() == null) {

					} else if (search.getText().toString().trim()
							.matches("")) {
						// Nothing

					} else {
						searchPeople(search.getText().toString().trim());
					}
				}
				return false;
			}
		});

		// horizontal list of following users
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity(), LinearLayoutManager.HORIZONTAL, false);

		// The following strip scrolls horizontally inside the list header.
		suggestedUsersRecyclerView.setLayoutManager(layoutManager);
		// set the filter icon and header text for the current filter
		if (AppPreferences.getBoolPreference("featuredPeople")) {
			featuredAndroid.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.funnel_orange));
			suggested_explore_header.setText("Popular foodies near you");

		} else {
			featuredAndroid.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.funnel));

			suggested_explore_header.setText("Suggested foodies to follow");

		}
		featuredAndroid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterDialog();
			}

		});

		// Without a login there is no following list, so both header sections are hidden.
		if (AppPreferences.getBoolPreference("skippedLogin")) {
			followingPeopleLayout.setVisibility(View.GONE);
			suggestedHeaderLayout.setVisibility(View.GONE);
		}

		/*
		 * SET ADAPTER
		 */

		// binding the followers list recycler view to the adapter
		suggestedUsersRecyclerView.setAdapter(recyclerAdapter);

		// Bind the ListView with adapter and handle scroll
		suggestedUsersListView.setAdapter(adapter);

		// The fragment is the scroll listener; reaching the end of the list calls
		// onLastListItemDisplayed.
		suggestedUsersListView.setOnScrollListener(this);
	}

	/**
	 * Shows the dialog for filtering the suggested people
	 */
	public void showFilterDialog() {

		// A new dialog is built on every call and kept in filterDialog so the radio listener can
		// dismiss it.
		filterDialog = new Dialog(getActivity(), R.style.DialogCustomTheme);
		filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		filterDialog.setContentView(R.layout.filter_and_sort_dialog);
		WindowManager.LayoutParams wmlp = filterDialog.getWindow()
				.getAttributes();
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		CustomTextView filterText = (CustomTextView) filterDialog
				.findViewById(R.id.filterText);
		CustomTextView sortText = (CustomTextView) filterDialog
				.findViewById(R.id.sortText);
		LinearLayout filterLayout = (LinearLayout) filterDialog
				.findViewById(R.id.filterLayout);
		LinearLayout sortbyLayout = (LinearLayout) filterDialog
				.findViewById(R.id.sortbyLayout);
		final View filterSelect = filterDialog.findViewById(R.id.filterSelect);
		final View sortSelect = filterDialog.findViewById(R.id.sortSelect);
		final ImageView filterIcon = (ImageView) filterDialog
				.findViewById(R.id.filterIcon);
		final ImageView sortIcon = (ImageView) filterDialog
				.findViewById(R.id.sortIcon);
		ImageView cancelImage = (ImageView) filterDialog
				.findViewById(R.id.cancelImage);

		final RelativeLayout filterOptionsLayout = (RelativeLayout) filterDialog
				.findViewById(R.id.filterOptionsLayout);
		final RelativeLayout sortByOptionsLayout = (RelativeLayout) filterDialog
				.findViewById(R.id.sortByOptionsLayout);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"futuralt_light.ttf");

		RadioGroup filterRadioGroup = (RadioGroup) filterDialog
				.findViewById(R.id.filterRadioGroup);
		RadioGroup sortbyRadioGroup = (RadioGroup) filterDialog
				.findViewById(R.id.sortbyRadioGroup);

		final RadioButton featuredButton = (RadioButton) filterDialog
				.findViewById(R.id.featuredButton);
		final RadioButton showAllButton = (RadioButton) filterDialog
				.findViewById(R.id.showAllButton);
		final RadioButton recentSort = (RadioButton) filterDialog
				.findViewById(R.id.recentSort);
		final RadioButton distanceSort = (RadioButton) filterDialog
				.findViewById(R.id.distanceSort);
		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterDialog.dismiss();
			}
		});
		// Tapping the filter tab shows the filter options and restyles the tab as selected; the
		// sort tab itself is hidden below, so only the filter options can be reached.
		filterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				filterOptionsLayout.setVisibility(View.VISIBLE);
				sortByOptionsLayout.setVisibility(View.GONE);
				filterSelect.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.theme_color));
				sortSelect.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.ap_light_gray));
				filterLayout.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.white));
				sortbyLayout.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.ap_light_gray));
				filterText.setTextColor(getActivity().getResources().getColor(
						R.color.theme_color));
				sortText.setTextColor(getActivity().getResources().getColor(
						R.color.text_color));
				filterIcon.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.funnel_orange));
				sortIcon.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.sort));
			}
		});
		sortbyLayout.setVisibility(View.GONE);

		featuredButton.setTypeface(tf);
		showAllButton.setTypeface(tf);
		recentSort.setTypeface(tf);
		distanceSort.setTypeface(tf);

		// Checks the button matching the current preference before the change listener is
		// attached, so opening the dialog does not trigger a reload.
		if (AppPreferences.getBoolPreference("featuredPeople")) {
			featuredButton.setChecked(true);
		} else {
			showAllButton.setChecked(true);
		}
		// A selection saves featuredPeople, updates the funnel icon and header text, reloads
		// suggestions from offset 0 with the matching page size, then closes the dialog.
		filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (featuredButton.isChecked()) {
					AppPreferences.setBoolPreference(
							"featuredPeople", true);

				} else if (showAllButton.isChecked()) {
					AppPreferences.setBoolPreference(
							"featuredPeople", false);

				}
				if (AppPreferences.getBoolPreference("featuredPeople")) {
					featuredAndroid
							.setImageDrawable(getActivity().getResources()
									.getDrawable(R.drawable.funnel_orange));
					suggested_explore_header
							.setText("Popular foodies near you");

				} else {
					featuredAndroid.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.funnel));

					suggested_explore_header
							.setText("Suggested people to follow");

				}

				// Resetting first makes createRequestParameters see offset 0 and empty the list.
				resetOffsets();
				// Create request parameters
				if (AppPreferences.getBoolPreference("featuredPeople")) {
					pageSize = 50;
				} else {
					pageSize = 30;
				}
				try {

					if (getSuggestedUsersAsyncTask != null) {
						getSuggestedUsersAsyncTask.cancel(true);
						queryAsyncOnprogress = false;
					}

					if (!queryAsyncOnprogress) {
						queryAsyncOnprogress = true;
						// The queryType sent in the body is read from the featuredPeople
						// preference just saved, not from the queryType field set in onCreate.
						bodyparams = createRequestParameters(AppPreferences
								.getPreference("pref_token"), pageSize,
								offset, queryType);

						jsonPost = JsonPostFactory.getJsonPost();
						jsonPostBool = true;

					}

				} catch (Exception e) {
					e.printStackTrace();
					jsonPostBool = false;
				}
				if (getSuggestedUsersAsyncTask != null) {
					getSuggestedUsersAsyncTask.cancel(true);
				}
				getSuggestedUsersAsyncTask = new GetSuggestedUsersAsyncTask();
				getSuggestedUsersAsyncTask.execute();

				filterDialog.dismiss();
			}
		});

		filterDialog.setCanceledOnTouchOutside(true);

		filterDialog.show();

	}

	// ***************************
	// search
	// ***************************

	public void searchPeople(String name) {
		// Analytics tracking search-people
		Pair<String, String> search = new Pair<String, String>("query", name);
		Pair<String, String> userid;
		// Analytics identify the user by login uid, or mark the session as skipped login.
		if (AppPreferences
				.prefContains("login_uid")) {
			userid = new Pair<String, String>("User id",
					AppPreferences
							.getPreference("login_uid"));
		} else {
			userid = new Pair<String, String>("Skipped Login", "true");
		}
		ArrayList<Pair<String, String>> properties = new ArrayList<Pair<String, String>>();
		properties.add(search);
		properties.add(userid);

		Utils.sendAnalyticsMarker("Search - people", properties, getActivity());

		// The filter button is hidden while search results are shown.
		featuredAndroid.setVisibility(View.GONE);
		isInsearch = true;
		// A suggestions request still running would append its rows to the search results.
		if (getSuggestedUsersAsyncTask != null) {
			getSuggestedUsersAsyncTask.cancel(true);
		}

		cancelSearch.setVisibility(View.VISIBLE);

		suggestedUsers.clear();
		adapter.notifyDataSetChanged();
		suggested_explore_header.setText("Your search results");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("token", AppPreferences.getPreference("pref_token"));

		// SearchUsers relies on jsonPost and jsonPostBool prepared earlier by onCreateView or a
		// reload; without them it returns null.
		SearchUsers searchUsers = new SearchUsers();
		searchUsers.execute(map);
	}

	// ***************************
	// Get following users webservice
	// ***************************

	static class FollowingUsersAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, FollowingUserDTO> {

		@Override
		protected FollowingUserDTO doInBackground(
				HashMap<String, String>... params) {
			FollowingUserDTO followingUserDTO = null;
			try {
				// Posts the token, offset, max and uid map as JSON to user/getFollowings and
				// parses the reply into a FollowingUserDTO.
				String bodyParams = Utils.getJsonBodyParams(params[0]);
				String homeGetListURL = HTTPJsonPost.getExactURL(
						Constants.SERVER_BASE_URL,
						"user/getFollowings");

				// Create object of jsonpost to access postData() method
				JsonPost postObj = JsonPostFactory.getJsonPost();
				// Send request to server and get response
				String serverResponse = postObj.postData(homeGetListURL,
						bodyParams);
				// Parse the json response
				followingUserDTO = POJOToJSON.fromJson(
						serverResponse, FollowingUserDTO.class);

			} catch (JsonMappingException e) {
				// Any failure leaves the result null, which onPostExecute treats as no response.
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return followingUserDTO;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// getFollowerAsyncCalled is true from here until onPostExecute finishes.
			getFollowerAsyncCalled = true;

			// The progress wheel is shown only when the strip is empty, so a refresh of a filled
			// strip shows no spinner.
			if (followingUserList.size() < 1) {
				exploreFollowingProgress.setVisibility(View.VISIBLE);
			}
			errorText.setVisibility(View.GONE);

		}

		@Override
		protected void onPostExecute(FollowingUserDTO outputResponse) {
			if (outputResponse != null) {
				exploreFollowingProgress.setVisibility(View.GONE);
				// Check the status in the response, if success then read the
				// object and transfer the follower list into the fragment
				if (outputResponse.getStatus().equalsIgnoreCase(
						"SUCCESS")) {

					// if follower is added or removed after the latest web
					// service call, following list needs to clear for
					// updation.

					followingUserList.clear();

					recyclerAdapter.notifyDataSetChanged();
					followingUserList.addAll(outputResponse.getObject());
					if (followingUserList.size() != 0) {

						recyclerAdapter.notifyDataSetChanged();

					} else {
						// An empty successful reply shows the header error text instead of the
						// strip.
						errorText.setVisibility(View.VISIBLE);
					}

				} else {
					if (outputResponse.getStatus().equalsIgnoreCase(
							"Failure")
							&& outputResponse.getMessage()
									.equalsIgnoreCase(
											"TOKEN DOES NOT EXIST")) {
					} else {

					}
				}// else
			}// if
			try {
				if (AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED) {

					if (followingUserList.isEmpty()) {
					}
				} else {
					if (followingUserList.isEmpty()) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			getFollowerAsyncCalled = false;

			super.onPostExecute(outputResponse);
		}// postExecute

	}// followingUsersAsyncTask

	// ***************************
	// Fetches the suggested users from the server
	// ***************************
	private class GetSuggestedUsersAsyncTask extends
			AsyncTask<String, Void, SuggestedUsersDTO> {

		/**
		 * Inner task that reads bodyparams and jsonPost at run time, not when it is executed, so
		 * any later assignment before the background step changes what it sends.
		 */
		@Override
		protected void onPreExecute() {

			wsAsyncProgress = true;
			invitePeople.setVisibility(View.GONE);
			queryAsyncOnprogress = true;
			// The full-screen wheel appears only for the first page; later pages load with rows
			// still visible.
			if (suggestedUsers.size() == 0) {
				progressWheel.setVisibility(View.VISIBLE);
			}

			super.onPreExecute();
		}

		@Override
		protected SuggestedUsersDTO doInBackground(String... param) {

			SuggestedUsersDTO suggestedUsersResponse = null;
			if (jsonPostBool) {
				try {
					// A task cancelled before its background step starts makes no request and
					// returns null.
					if (!isCancelled()) {

						String suggestedUsersURL = HTTPJsonPost
								.getExactURL(Constants.SERVER_BASE_URL,
										getString(R.string.get_suggested_user_url));
						String serverResponse = jsonPost.postData(
								suggestedUsersURL, bodyparams);
						suggestedUsersResponse = POJOToJSON
								.fromJson(serverResponse,
										SuggestedUsersDTO.class);
					}

				} catch (Exception exp) {
					// Any failure yields a null result; appending "" keeps the log call from
					// receiving a null message.
					Log.d("Exception Caught", exp.getMessage() + "");
				}
			}

			return suggestedUsersResponse;
		}

		@Override
		protected void onPostExecute(SuggestedUsersDTO response) {

			// The busy flag is cleared whatever the outcome, so the next reload or page can start.
			queryAsyncOnprogress = false;
			if (response != null) {
				// OutputResponse of get, has status, statuscode and a object,
				// which is used to populate the list
				try {

					progressWheel.setVisibility(View.GONE);
					suggestedErrorText.setVisibility(View.GONE);

					invitePeople.setVisibility(View.GONE);

					if (response.getStatus()
							.equalsIgnoreCase("SUCCESS")) {
						if ((response.getObject() != null)
								&& (response.getObject().size() > 0)) {
							// Rows are appended, since this task serves both the first page and
							// later pages.
							suggestedUsers.addAll(response.getObject());
							adapter.notifyDataSetChanged();

						} else {

							// The invite prompt appears only when nothing at all is loaded; an
							// empty later page just ends paging silently.
							if (suggestedUsers.size() == 0) {
								suggestedErrorText.setVisibility(View.VISIBLE);
								suggestedErrorText
										.setText("Can't find anyone? You should invite a few friends over!");
								invitePeople.setVisibility(View.VISIBLE);

							}

						}
					} else if (response.getStatus().equalsIgnoreCase(
							"FAILURE")) {

						if (suggestedUsers.size() == 0) {
							suggestedErrorText.setVisibility(View.VISIBLE);
							suggestedErrorText
									.setText("Can't find anyone? You should invite a few friends over!");
							invitePeople.setVisibility(View.VISIBLE);
						}
						// An expired token on the server is reported to the user as an expired
						// session.
						if (response.getMessage().equalsIgnoreCase(
								"TOKEN DOES NOT EXIST")) {
							Utils.showShortLengthToast(getActivity(),
									"Your session expired!");
						}

					} else {

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			wsAsyncProgress = false;
			super.onPostExecute(response);
		}
	}

	// ***************************
	// Search Users By Name/AlphaNumeric service calling
	// ***************************

	/**
	 * This class defines AsyncTask to fetch search users data from remote
	 * server
	 * 
	 */

	private class SearchUsers extends
			AsyncTask<HashMap<String, String>, Void, SuggestedUsersDTO> {

		@Override
		protected void onPreExecute() {

			wsAsyncProgress = true;

			queryAsyncOnprogress = true;
			// Because searchPeople cleared the list, this branch shows the "Finding foodies
			// nearby" message on every search.
			if (suggestedUsers.size() < 1) {
				progressWheel.setVisibility(View.VISIBLE);
				suggestedErrorText.setVisibility(View.VISIBLE);
				invitePeople.setVisibility(View.GONE);
				suggestedErrorText.setText("Finding foodies nearby");
			}

			super.onPreExecute();
		}

		@Override
		protected SuggestedUsersDTO doInBackground(
				HashMap<String, String>... param) {

			SuggestedUsersDTO suggestedUsersResponse = null;
			if (jsonPostBool) {
				try {

					// The body is the name and token map serialised as JSON, posted to
					// user/searchUsers.
					String jsonParams = Utils.getJsonBodyParams(param[0]);
					if (!isCancelled()) {
						String searchUsersURL = HTTPJsonPost
								.getExactURL(Constants.SERVER_BASE_URL,
										"user/searchUsers");
						String serverResponse = jsonPost.postData(
								searchUsersURL, jsonParams);
						suggestedUsersResponse = POJOToJSON
								.fromJson(serverResponse,
										SuggestedUsersDTO.class);
					}

				} catch (Exception exp) {
					Log.d("Exception Caught", exp.getMessage() + "");
				}
			}
			return suggestedUsersResponse;
		}

		@Override
		protected void onPostExecute(SuggestedUsersDTO response) {

			queryAsyncOnprogress = false;
			if (response != null) {
				try {

					progressWheel.setVisibility(View.GONE);
					suggestedErrorText.setVisibility(View.GONE);

					invitePeople.setVisibility(View.GONE);

					if (response.getStatus().equalsIgnoreCase(
							"SUCCESS")) {
						if ((response.getObject() != null)
								&& (response.getObject().size() > 0)) {
							suggestedErrorText.setVisibility(View.GONE);
							invitePeople.setVisibility(View.GONE);
							suggestedUsers.addAll(response.getObject());
							adapter.notifyDataSetChanged();

						} else {
							// A successful but empty search shows the invite prompt with a "Can't
							// find your friends?" message.
							suggestedErrorText.setVisibility(View.VISIBLE);
							invitePeople.setVisibility(View.VISIBLE);
							suggestedErrorText
									.setText("Can't find your friends? Invite them over!");

						}
					} else if (response.getStatus().equalsIgnoreCase(
							"FAILURE")) {
						// A FAILURE status shows a generic error text without the invite button.
						suggestedErrorText.setVisibility(View.VISIBLE);
						invitePeople.setVisibility(View.GONE);
						suggestedErrorText
								.setText("Oops.. Something went wrong!");
						if (response.getMessage().equalsIgnoreCase(
								"TOKEN DOES NOT EXIST")) {
							Utils.showShortLengthToast(getActivity(),
									"Your session expired!");
						}

					} else {

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			wsAsyncProgress = false;
			super.onPostExecute(response);
		}
	}

	// ***************************
	// Set follow/unfollow service calling
	// ***************************

	private class SetFollowUserAsyncTask extends
			AsyncTask<String, Void, ResponseDTO> {
		/**
		 * The row that was toggled; it is removed on success and toggled back on failure.
		 */
		SuggestedUser userToRemove;

		public SetFollowUserAsyncTask(SuggestedUser userToRemove) {
			this.userToRemove = userToRemove;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResponseDTO doInBackground(String... params) {
			ResponseDTO outputResponse = null;
			// Set on the background thread, so taps made before this step starts are not blocked
			// by it.
			isFolAsynRunning = true;
			try {
				// Create object of jsonpost to access postData() method
				JsonPost postObj = JsonPostFactory.getJsonPost();
				// Send request to server and get response
				String regUrl = HTTPJsonPost.getExactURL(
						Constants.SERVER_BASE_URL,
						getString(R.string.follow_user));
				// params[0] is the JSON body built by handleOperation.
				String serverResponse = postObj.postData(regUrl, params[0]);

				// Parse the json response
				outputResponse = POJOToJSON.fromJson(
						serverResponse, FollowUserDTO.class);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return outputResponse;
		}

		@Override
		protected void onPostExecute(ResponseDTO outputRes) {
			try {
				// On SUCCESS: analytics marker, toast, followingUsersUpdated preference, a reload
				// of the following strip, and removal of the row by object equality.
				if ((outputRes != null) && outputRes.getStatus().equals("SUCCESS")) {

					Pair<String, String> userid = new Pair<String, String>(
							"User id",
							AppPreferences
									.getPreference("login_uid"));
					ArrayList<Pair<String, String>> properties = new ArrayList<Pair<String, String>>();
					properties.add(userid);
					Utils.sendAnalyticsMarker("Follow user", properties,
							getActivity());

					Utils.showShortLengthToast(getActivity(), "Followed Succesfully");

					AppPreferences.setBoolPreference(
							"followingUsersUpdated", true);

					// update logged in user followers list
					update();
					// remove the user from the suggestedusers list
					suggestedUsers.remove(userToRemove);
					adapter.notifyDataSetChanged();
					
					// After a follow, the row is gone, so in show-all mode the list is topped up
					// from offset = remaining size. For example, with pageSize 30 and 30 loaded,
					// one follow leaves 29, which is at most 30, so a request at offset 29 runs.
					// Featured mode and search results are never topped up.
					if (suggestedUsers.size() <= pageSize) {
						if (!AppPreferences
								.getBoolPreference("featuredPeople") && !isInsearch) {

							// Get next set of list items
							nextOffset();
							try {
								bodyparams = createRequestParameters(AppPreferences
										.getPreference("pref_token"),
										pageSize, offset, queryType);
								// The task is held in a local variable, so the field keeps its
								// previous task and the cancel calls elsewhere reach only that
								// one.
								GetSuggestedUsersAsyncTask getSuggestedUsersAsyncTask = new GetSuggestedUsersAsyncTask();
								getSuggestedUsersAsyncTask.execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				} else if (outputRes == null) {
					// The request failed: the row goes back to the follow state it showed.
					userToRemove.toggleFollower();
					Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
				} else if(outputRes.getStatus().equals("FAILURE")){
					// The server refused: the row goes back to the follow state it showed.
					userToRemove.toggleFollower();
		            Pair<String, String> userid = new Pair<String, String>(
		    				"User id",
		    				AppPreferences
		    						.getPreference("login_uid"));
		    		ArrayList<Pair<String, String>> properties = new ArrayList<Pair<String, String>>();
		    		properties.add(userid);
		    		Utils.sendAnalyticsMarker("Follow user - failure", properties,
		    				getActivity());
		            // An expired token also logs the user out through the parent's logout().
		            if((outputRes != null) && outputRes.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST"))
		            {
		                Utils.showShortLengthToast(getActivity(), "Your session expired!");
		                logout();
		            }
		        }
			} catch(Exception e) {
				
			}

			// Always cleared after the outcome is handled, so follow taps are accepted again.
			isFolAsynRunning = false;
			super.onPostExecute(outputRes);
		}// onPostExecute()

	}// setFollowUserAsy

	/**
	 * This method creates Json bodyparams to the GetSuggestedUsers webservice
	 * 
	 * @param token
	 * @param size
	 * @param pageNumber
	 * @param queryType
	 * @return String
	 */
	private String createRequestParameters(String token, int size,
			int pageNumber, String queryType) throws Exception {
		// Side effect: a pageNumber of 0 empties suggestedUsers first, which is how every reload
		// path starts from a blank list.
		if (pageNumber == 0) {
			suggestedUsers.clear();
			adapter.notifyDataSetChanged();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);

		// Latitude and longitude come from the saved search location, so a location change needs a
		// rebuilt body.
		map.put("latitude", AppPreferences
				.getPreference("search_location_lat"));
		map.put("longitude", AppPreferences
				.getPreference("search_location_lng"));

		map.put("max", Integer.toString(size));
		// For example, token T, size 30 and pageNumber 0 in show-all mode give a JSON object with
		// token T, the saved latitude and longitude, max "30", queryType "ALL" and offset "0".
		map.put("queryType",
				AppPreferences.getBoolPreference("featuredPeople") ? "featured"
						: "ALL");

		map.put("offset", Integer.toString(pageNumber));

		return Utils.getJsonBodyParams(map);
	}

	public void resetOffsets() {
		// Resets the static offset shared by all instances, so the next body built asks for the
		// first rows.
		offset = 0;
	}

	public void update() {
		// Reloads the following strip for the stored login uid through the static
		// createParameters.
		createParameters(AppPreferences
				.getPreference("login_uid"));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Records pager position 2 in preferences each time this page becomes visible to the
			// user.
			AppPreferences.setIntPreference("pagerPosition", 2);
		}
	}

}
