/*
 * Shows one user's posts in a staggered grid and opens a post's detail screen on tap. onCreate
 * reads the user id and name from the arguments and binds an adapter to two lists that every later
 * step changes in place; onCreateView builds the grid and the empty-state view and starts the
 * load. PostProfileAsyncTask posts the token, uid, a 2000-item max and currentOffset as JSON,
 * parses the reply into a PostDTO on a background thread, and fills the lists on the main thread.
 * onResume reloads from offset zero when the dishDeleted preference is set.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.adapter.ProfileAdapter;
import com.lanrera.app.dto.PostDTO;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.NetworkUtil;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class PostsFragment extends ParentLocationFragment {
	private StaggeredGridView gridView;
	private ProfileAdapter dishFragmentAdapter;
	private ArrayList<DishPlaces> postList;
	private ArrayList<DishPlaces> beginningList;
	private CustomTextView errorText;
	private PostProfileAsyncTask postProfileAsyncTask;
	private String userName;
	private Long uId;
	private ProgressWheel progressBar;
	private View errorView;

	/**
	 * Each grid item's tag carries its position. A tap opens the post only when a mobile or Wi-Fi
	 * network is connected; otherwise a toast is shown.
	 */
	View.OnClickListener viewPostClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isInternetOn()) {
				callViewPostFragment(v, false);
			} else {
				Utils.showShortLengthToast(PostsFragment.this.getActivity(),
						getString(R.string.network_error));
			}
		}
	};

	public static PostsFragment newInstance(Long uId, String userName) {
		PostsFragment fragment = new PostsFragment();
		Bundle args = new Bundle();
		// uId must be non-null, because putLong takes a primitive and unboxing a null Long throws
		// NullPointerException.
		args.putLong("uid", uId);
		args.putString("userName", userName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		postList = new ArrayList<DishPlaces>();
		beginningList = new ArrayList<DishPlaces>();
		// The adapter keeps these list instances, so later code clears and refills them instead of
		// replacing them.
		dishFragmentAdapter =
				new ProfileAdapter(getActivity(), R.layout.profile_grid_item,
						postList, viewPostClickListener, beginningList);
		if (getArguments() != null) {
			// getLong yields 0 when the key is missing.
			uId = getArguments().getLong("uid");
			userName = getArguments().getString("userName");
			Log.e("test", "test");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_posts, container, false);
		initViews(v);
		setListeners();
		// Every view creation reloads using the current offset.
		callPostProfileAsyncTask();
		return v;
	}

	private void setListeners() {
		// Scroll events reach ParentFragment.onScroll, whose end-of-list hook this class leaves as
		// inherited.
		gridView.setOnScrollListener(PostsFragment.this);

	}

	private void initViews(View v) {
		gridView = (StaggeredGridView) v.findViewById(R.id.postGridView);
		progressBar = (ProgressWheel) v.findViewById(R.id.progressPosts);
		RelativeLayout root =
				(RelativeLayout) v.findViewById(R.id.postMainLayout);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter =
				new SwingBottomInAnimationAdapter(dishFragmentAdapter);
		// The animation adapter needs the grid view before it is set as the grid's adapter.
		swingBottomInAnimationAdapter.setAbsListView(gridView);

		assert swingBottomInAnimationAdapter.getViewAnimator() != null;

		gridView.setAdapter(swingBottomInAnimationAdapter);

		// Inflated against root only to get layout params, so the RelativeLayout params exist for
		// addRule; it is then added beside the grid and shown whenever the adapter is empty.
		errorView =
				LayoutInflater.from(getActivity()).inflate(
						R.layout.error_screen, root, false);
		((RelativeLayout.LayoutParams) errorView.getLayoutParams())
				.addRule(RelativeLayout.CENTER_IN_PARENT);
		errorText = (CustomTextView) errorView.findViewById(R.id.userMessage);
		((ViewGroup) gridView.getParent()).addView(errorView);
		gridView.setAdapter(swingBottomInAnimationAdapter);
		gridView.setEmptyView(errorView);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset first so the full reload happens once per set flag; lists, adapter and
		// offset are all reset before refetching.
		if (AppPreferences.getBoolPreference("dishDeleted")) {
			AppPreferences.setBoolPreference("dishDeleted", false);
			gridView.setVisibility(View.VISIBLE);
			postList.clear();
			beginningList.clear();
			dishFragmentAdapter.notifyDataSetChanged();
			resetOffset();
			callPostProfileAsyncTask();
		}
	}

	private void callPostProfileAsyncTask() {

		// Uses the stored network status rather than asking the system; when it says not
		// connected, no request is made.
		int status = AppPreferences.getIntPreference("network_status");
		if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", AppPreferences.getPreference("pref_token"));
			params.put("uid", String.valueOf(uId));
			params.put("max", String.valueOf(2000));
			params.put("offset", String.valueOf(currentOffset));
			// cancel(true) stops a running load so its onPostExecute never runs, and only the
			// newest result reaches the lists.
			if (null != postProfileAsyncTask) {
				postProfileAsyncTask.cancel(true);
			}
			postProfileAsyncTask = new PostProfileAsyncTask();
			// On API 11 and later, the thread pool lets this load run in parallel instead of
			// queuing behind other AsyncTasks on the serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				postProfileAsyncTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				postProfileAsyncTask.execute(params);
			}
		}

	}

	private class PostProfileAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, PostDTO> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected PostDTO doInBackground(HashMap<String, String>... params) {
			try {
				// SERVER REQUEST
				String res = null;
				PostDTO hpDTO = null;
				JsonPost jpost = null;
				String jsonParams = Utils.getJsonBodyParams(params[0]);
				String url =
						HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL,
								getString(R.string.profile_post));
				jpost = JsonPostFactory.getJsonPost();
				// Any failure in posting or parsing is printed and null is returned, which
				// onPostExecute treats as no update.
				res = jpost.postData(url, jsonParams);

				// poJoToJson
				hpDTO = POJOToJSON.fromJson(res, PostDTO.class);

				return hpDTO;
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(PostDTO result) {
			try {
				// Only a SUCCESS status, compared case-insensitively, changes the lists; a null
				// object still triggers notifyDataSetChanged.
				if (result != null
						&& result.getStatus().equalsIgnoreCase("SUCCESS")) {
					if (result.getObject() != null) {
						// Offset 0 means a fresh first page, so old entries are dropped; any other
						// offset appends.
						if (currentOffset == 0) {
							postList.clear();
						}
						postList.addAll(result.getObject());
						if (postList.size() == 0) {
							// This text appears through the grid's empty view.
							errorText.setText("No posts yet!");
						}
						for (int counter = 0; counter < postList.size(); counter++) {
							beginningList.add(postList.get(counter));
						}
					}
					dishFragmentAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after success, failure or a caught exception, so the spinner never stays up
			// after a finished load.
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

	private void callViewPostFragment(View v, boolean scrollDown) {
		// The tag must hold the item's position as a decimal string, since it indexes postList
		// directly.
		int position = Integer.valueOf(v.getTag().toString());
		DishPlaces dishPlaces = postList.get(position);
		Intent intent =
				new Intent(getActivity(), ViewPostActivity.class);
		intent.putExtra(getActivity().getString(R.string.args_dish_place_uid),
				dishPlaces.getUid());
		intent.putExtra(getActivity().getString(R.string.args_scroll_down),
				scrollDown);
		// Suppresses the activity transition animation.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);

	}

	/**
	 * Returns true when the mobile or the Wi-Fi network reports CONNECTED.
	 */
	public final boolean isInternetOn() {

		// get Connectivity Manager object to check connection
		boolean isConnected = false;
		ConnectivityManager connec =
				(ConnectivityManager) getActivity().getSystemService(
						getActivity().CONNECTIVITY_SERVICE);

		// Check for network connections
		if (connec != null) {
			if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED)
					|| (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED)
					|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED) {
				// if connected with internet

				isConnected = true;

			} else if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.DISCONNECTED)
					|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.DISCONNECTED) {

				return isConnected;
			}
		}
		// False when no ConnectivityManager is available or when neither network reports
		// CONNECTED.
		return isConnected;
	}
}
