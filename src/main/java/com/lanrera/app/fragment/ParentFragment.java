/*
 * Base fragment for subclasses such as the location and posts fragments. It nests child fragments
 * inside the outermost ancestor fragment's child fragment manager, turns list scroll events into
 * an end-of-list hook for offset-based paging, and signs the user out of Google+ before clearing
 * stored preferences. Paging state (currentOffset, pageSize, priorFirst) is read and written by
 * onScroll and by subclasses through the offset helpers. Sign-out is split across
 * logoutFromGooglePlus and onConnected, linked by mGooglePlusLogoutClicked, because the client
 * must finish connecting before the account can be cleared.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.plus.Plus;
import com.lanrera.app.R;
import com.lanrera.app.activity.SplashActivity;
import com.lanrera.app.preferences.AppPreferences;

public class ParentFragment extends Fragment implements AbsListView.OnScrollListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	protected int mNum;
	private static final int DOWN = 1;
	private static final int UP = 2;
	protected FrameLayout fragmentHolder;
	public int getmNum() {
		return mNum;
	}

	public void setmNum(int mNum) {
		this.mNum = mNum;
	}

	protected boolean isScrollUp = false;
	protected static final int GALLERY_PHOTO = 1;
	protected static final int CAMERA_PHOTO = 2;
	protected int currentOffset = 0;
	/**
	 * Item count treated as one page; onScroll only triggers early, within the last 10 items, once
	 * the list holds more items than this.
	 */
	protected int pageSize = 20;
	/**
	 * The last firstVisibleItem for which the end-of-list hook fired; it starts at -1 so the first
	 * qualifying scroll always fires.
	 */
	private int priorFirst = -1;
	protected boolean isGPSRequired = true;
	private int topItem = -1;
	private int lastItem = -1;
	private boolean scrollStatus = false;
	private boolean isKeyPadOpen;
	private boolean bottomTabToggle;
	private View listBottomView;
	/**
	 * Set while a Google+ sign-out waits for the client to connect; onConnected checks it.
	 */
	private boolean mGooglePlusLogoutClicked;
	GoogleApiClient mPlusClient;
	boolean mIsBound;

	@Override
	public void onConnected(Bundle connectionHint) {
		// When connect() was started by logoutFromGooglePlus, this finishes the sign-out now that
		// the client is connected, then clears the flag so later connections do nothing.
		if (mGooglePlusLogoutClicked) {
			logoutFromGooglePlus();
			mGooglePlusLogoutClicked = false;
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// google+
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so each newly created fragment starts with the toggle
		// on, whatever earlier setter calls did.
		bottomTabToggle = true;
		super.onCreate(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
	}

	protected double getAvailableMemory() {
		double used = 0;
		double dalvik_free = 0;
		double native_free = 0;
		double memoryLeft = 0;

		used = Runtime.getRuntime().totalMemory();
		dalvik_free = Runtime.getRuntime().freeMemory();
		native_free = Debug.getNativeHeapAllocatedSize();

		// Headroom left in the process is max heap minus the used Java heap (total minus free)
		// minus native allocations, all in bytes. For example, max 256 MB, total 64 MB, free 16 MB
		// and native 20 MB give 256 - 48 - 20 = 188 MB.
		memoryLeft =
				Runtime.getRuntime().maxMemory() - (used - dalvik_free)
						- native_free;
		return memoryLeft;
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void finishMe() {

		try {
			// Back-stack entries live in the topmost ancestor's child manager, so the pop happens
			// there; with no parent, findParentFragment returns this fragment itself.
			ParentFragment fragment =
					(ParentFragment) findParentFragment(this);
			if (fragment != null
					&& fragment.getChildFragmentManager()
							.getBackStackEntryCount() > 0) {
				Log.e("FinishMe = ", fragment
						.getChildFragmentManager().getBackStackEntryCount()
						+ "-----");
				// Pops one entry and also removes this fragment explicitly; the state-loss commit
				// lets it run after the activity saved its state. Any exception is printed and
				// swallowed, leaving the screen unchanged.
				fragment.getChildFragmentManager().popBackStack();
				fragment.getChildFragmentManager().beginTransaction()
						.remove(this).commitAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void addChildFragment(ParentFragment newFragment,
			ParentFragment currentFragment) {
		FragmentTransaction ft = null;
		ParentFragment parentFragment =
				(ParentFragment) findParentFragment(currentFragment);

		ft =
				parentFragment.getChildFragmentManager().beginTransaction();
		// The container id is the root fragment's own getId(), the id of the view it was placed
		// in; the entry is added to the back stack so finishMe can pop it.
		ft.replace(parentFragment.getId(), newFragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();

	}

	protected void addChildFragment(SupportMapFragment fragment,
			ParentFragment pareFragment) {
		FragmentTransaction ft = null;

		ParentFragment parentFragment =
				(ParentFragment) findParentFragment(pareFragment);
		ft =
				parentFragment.getChildFragmentManager().beginTransaction();
		// Map fragments go into the root's fragmentHolder, which subclasses must have assigned;
		// plain commit() throws if called after the activity saved its state.
		ft.replace(parentFragment.getFragmentHolder().getId(), fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	protected void addChildFragment(ParentFragment newFragment,
			ParentFragment currentFragment, boolean finishme) {
		FragmentTransaction ft = null;

		ParentFragment parentFragment =
				(ParentFragment) findParentFragment(currentFragment);

		ft =
				parentFragment.getChildFragmentManager().beginTransaction();

		// popBackStack runs asynchronously. The replace is committed without addToBackStack, so
		// the new fragment takes the current one's place instead of stacking on top of it.
		parentFragment.getChildFragmentManager().popBackStack();
		// remove the current fragment and put the new one in its place
		ft.remove(currentFragment);
		ft.replace(parentFragment.getFragmentHolder().getId(), newFragment);
		ft.commit();

	}

	/**
	 * Walks getParentFragment up to the outermost fragment. For example, C inside B inside A
	 * returns A, and a top-level fragment returns itself.
	 */
	private Fragment findParentFragment(Fragment childFragment) {
		if (childFragment.getParentFragment() != null) {
			return findParentFragment(childFragment.getParentFragment());
		}
		return childFragment;
	}

	public final class FRAGMENT_HOLDER_ID {
		static final int HOME = 12345;
		static final int EXPLORE = 12346;
		static final int POST = 12347;
		static final int FEED = 12348;
		static final int PROFILE = 12349;
		static final int NO_PARENT = 9999;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored before the guard so checkScrollingDirection sees the latest top position even on
		// ignored events.
		topItem = firstVisibleItem;

		// Skips calls made before the list has laid out its items: none visible, or more visible
		// than exist.
		if (visibleItemCount <= 0 || visibleItemCount > totalItemCount) {
			return;
		}

		// Fires when the last visible position falls within the final 10 items of a list longer
		// than pageSize, or when the very last item is visible. For example, with total 50, first
		// 38 and visible 5, 43 > 40 and 50 > 20, so it fires; with total 15, only first + visible
		// == 15 fires.
		if ((firstVisibleItem + visibleItemCount > (totalItemCount - 10) && firstVisibleItem
				+ visibleItemCount <= totalItemCount && totalItemCount > pageSize)
				|| (firstVisibleItem + visibleItemCount == totalItemCount)) {
			// Ignores repeated events at the same top position, so one scroll stop yields one load
			// request.
			if (firstVisibleItem != priorFirst) {
				priorFirst = firstVisibleItem;
				onLastListItemDisplayed(view, totalItemCount,
						visibleItemCount);
			}
		}

	}

	protected void nextOffset() {
		// Advances the offset by one, treating it as a page index; the overload below sets it to
		// an absolute value instead.
		currentOffset = currentOffset + 1;
	}

	protected void nextOffset(int size) {
		currentOffset = size;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * No-op hook for subclasses; the three-argument version forwards here and drops the view.
	 */
	protected void onLastListItemDisplayed(int totalItemCount,
			int visibleItemCount) {

	}

	protected void onLastListItemDisplayed(AbsListView view,
			int totalItemCount, int visibleItemCount) {
		onLastListItemDisplayed(totalItemCount, visibleItemCount);
	}

	protected void resetOffset() {
		currentOffset = 0;
	}

	public FrameLayout getFragmentHolder() {
		return fragmentHolder;
	}

	public boolean isBottomTabToggle() {
		return bottomTabToggle;
	}

	public void setBottomTabToggle(boolean bottomTabToggle) {
		this.bottomTabToggle = bottomTabToggle;
	}

	private int checkScrollingDirection(int visibleItemCount) {
		int downScrollingFlag = -1;
		// Compares the previous bottom position with the current one: larger means DOWN, smaller
		// means UP, equal gives -1. For example, lastItem 10, topItem 8 and visible 4 give 12 >
		// 10, so the result is DOWN and lastItem becomes 12.
		if (lastItem < topItem + visibleItemCount) {
			downScrollingFlag = DOWN;
			lastItem = topItem + visibleItemCount;
		} else if (lastItem > topItem + visibleItemCount) {
			downScrollingFlag = UP;
			lastItem = topItem + visibleItemCount;
		} else {
			downScrollingFlag = -1;
		}

		return downScrollingFlag;
	}

	protected void logout() {
		// A new client is built on each call and is not connected yet, so logoutFromGooglePlus
		// starts connect() and the account is cleared later in onConnected.
		mPlusClient =
				new GoogleApiClient.Builder(getActivity(), this, this)
						.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addScope(Plus.SCOPE_PLUS_PROFILE).build();
		// Without an attached, running activity, nothing happens beyond building the client.
		if (getActivity() != null && !getActivity().isFinishing()) {
			logoutFromGooglePlus();
			Intent intent = new Intent(getActivity(), SplashActivity.class);
			startActivity(intent);
			// Clears the login flag and the token, then every remaining preference; SplashActivity
			// is started before the current activity finishes.
			AppPreferences.setPreference(
					getString(R.string.pref_already_login), null);
			AppPreferences.removePreference("pref_token");
			AppPreferences.removeAllPreferences();
			getActivity().finish();
		}
	}

	public void logoutFromGooglePlus() {
		// Set on every call, including the one made from onConnected, which clears it afterwards.
		mGooglePlusLogoutClicked = true;

		if (mPlusClient.isConnected()) {
			// Clearing the default account needs a connected client; revokeAccess then disconnects
			// it.
			Plus.AccountApi.clearDefaultAccount(mPlusClient);
			revokeAccess();

		}

		else {

			mPlusClient.connect();

		}

	}

	protected void revokeAccess() {
		if (mPlusClient.isConnected()) {
			mPlusClient.disconnect();
		}
	}

}
