/*
 * Shows a paged activity feed. Each page is requested from the server in a background task, turned
 * into display rows and added to a list that the adapter reads directly. onResume starts a load
 * only when no rows are held, and reaching the end of the list asks for the next page through the
 * inherited paging hooks; createParams builds each request from currentOffset and pageSize. Every
 * server event becomes a FeedList whose event type picks its text, image and click targets. The
 * click handlers find rows by the position stored in the clicked view's tag.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.lanrera.app.R;
import com.lanrera.app.activity.ProfileActivity;
import com.lanrera.app.activity.RestaurantDishActivity;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.adapter.FeedFollowingListAdapter;
import com.lanrera.app.dto.FeedFollowingDTO;
import com.lanrera.app.model.Accordian;
import com.lanrera.app.model.FeedList;
import com.lanrera.app.model.GeneralObject;
import com.lanrera.app.model.RecommendDish;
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
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class ActivityFragment extends ParentFragment
{
	// ////////////////////////////////////////////////////////////////////
	// Declaring the constants and objects
	// ////////////////////////////////////////////////////////////////////
	private CustomTextView errorText;
	/**
	 * Kept invisible until the first non-null response arrives.
	 */
	private ImageButton back;
	private DisplayMetrics metrics;
	/**
	 * Scratch copy of the latest server page, cleared and refilled on each call to setFeedList.
	 */
	private List<Accordian> accordianList;
	/**
	 * Rows the adapter shows. This is the same list instance given to FeedFollowingListAdapter, so
	 * adding here and then calling notifyDataSetChanged is how the list view updates.
	 */
	private List<FeedList> feedArrayLists;
	private ListView followingListView;
	private View errorView;
	private ProgressWheel progressWheel;

	private FeedFollowingListAdapter mAdapter;

	/**
	 * Holds the request in flight so that a newer request can cancel it first.
	 */
	private FeedFollowinAsyncTask feedFollowinAsyncTask;

	/**
	 * Gates next-page loads in onLastListItemDisplayed; starts false.
	 */
	private boolean getFeedAsyncCalled = false;

	public static ActivityFragment newInstance()
	{
		return new ActivityFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		accordianList = new ArrayList<Accordian>();
		feedArrayLists = new ArrayList<FeedList>();
		// The click handlers passed here are field initializers. Those run during construction, so
		// they are already set when onCreate runs.
		mAdapter = new FeedFollowingListAdapter(getActivity(), clickListener, feedArrayLists, restaurantClick, followerClick);
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	// //////////////////////////////////////////////////////////////////
	// Getting the all the controls and staring methods which are needed
	// //////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_activity, container, false);
		initialize(v);
		return v;

	}

	private void initialize(View v)
	{
		CustomTextView headerText = (CustomTextView) v.findViewById(R.id.backToolbarText);
		ImageView icon = (ImageView) v.findViewById(R.id.toolbarIcon);
		RelativeLayout activityRoot = (RelativeLayout) v.findViewById(R.id.activityRoot);
		followingListView = (ListView) v.findViewById(R.id.activityListView);
		progressWheel = (ProgressWheel) v.findViewById(R.id.progressBarActivity);

		back = (ImageButton) v.findViewById(R.id.backButton);
		back.setVisibility(View.INVISIBLE);

		// Inflated against activityRoot only to get layout parameters; attachToRoot is false, so
		// the view is added to the list's parent by hand next.
		errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_screen, activityRoot, false);
		errorText = (CustomTextView) errorView.findViewById(R.id.userMessage);

		((ViewGroup) followingListView.getParent()).addView(errorView);

		followingListView.setAdapter(mAdapter);
		// The error view sits in the ListView's parent, which it must do to appear in the list's
		// place while the adapter is empty.
		followingListView.setEmptyView(errorView);
		// Passing this means ParentFragment implements the list's scroll listener interface and
		// receives this list's scroll callbacks.
		followingListView.setOnScrollListener(this);

		// Leaves the toolbar with no icon beside the "Activity" title.
		icon.setImageDrawable(null);
		headerText.setText("Activity");

		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

	}

	@Override
	public void onResume()
	{
		// A page is 8 rows per request, set on every resume before any request is built.
		pageSize = 8;
		// Undoes any GONE set when an earlier load found nothing.
		followingListView.setVisibility(View.VISIBLE);
		// Loads only when no rows are held, so returning to a filled screen sends no new request.
		if (feedArrayLists.isEmpty())
		{
			// Runs before createParams because createParams reads currentOffset to build the
			// request.
			resetOffset();
			createParams();
		}
		super.onResume();
	}

	private void createParams()
	{
		// The connection state is read from a stored preference, not queried here; offline, no
		// request is sent.
		if (AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED)
		{
			HashMap<String, String> params = new HashMap<String, String>();
			// Body fields are the stored session token, the row offset and the page size (max is 8
			// after onResume).
			params.put("token", AppPreferences.getPreference("pref_token"));
			params.put("offset", String.valueOf(currentOffset));
			params.put("max", String.valueOf(pageSize));

			if (feedFollowinAsyncTask != null)
			{
				// A cancelled AsyncTask reports to onCancelled instead of onPostExecute, so a
				// superseded page is never merged into the rows.
				feedFollowinAsyncTask.cancel(true);
			}
			feedFollowinAsyncTask = new FeedFollowinAsyncTask();
			feedFollowinAsyncTask.execute(params);
		}
		else if (getActivity() != null && !getActivity().isFinishing())
		{
			// Offline with nothing loaded, the list is hidden so the empty view shows.
			if (feedArrayLists != null && feedArrayLists.isEmpty())
			{
				followingListView.setVisibility(View.GONE);
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Class for getting the feed list from server
	// /////////////////////////////////////////////////////////////////////////

	private class FeedFollowinAsyncTask extends AsyncTask<HashMap<String, String>, Void, FeedFollowingDTO>
	{

		@Override
		protected FeedFollowingDTO doInBackground(HashMap<String, String>... params)
		{
			try
			{
				// The map becomes a JSON request body, and the URL is the server base joined with
				// the feed path resource.
				String bodyParams = Utils.getJsonBodyParams(params[0]);

				String homeGetListURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.feedFollowing_url));
				JsonPost jsonPost = JsonPostFactory.getJsonPost();
				String str = jsonPost.postData(homeGetListURL, bodyParams);
				// The response string is mapped onto FeedFollowingDTO; a parse or network failure
				// lands in one of the catches below.
				return POJOToJSON.fromJson(str, FeedFollowingDTO.class);
			}
			catch (JsonMappingException e)
			{
				e.printStackTrace();
			}
			catch (JsonParseException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Any failure yields null. onPostExecute then hides the spinner and leaves the list as
			// it is but still applies the empty-state text and visibility.
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The spinner shows only while at most one row is held, so loads of later pages run
			// without it.
			if (feedArrayLists.size() <= 1)
			{
				progressWheel.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onPostExecute(FeedFollowingDTO result)
		{
			// The user left the screen while the request ran; the fragment has no activity now.
			if (getActivity() == null)
			{
				return;
			}
			progressWheel.setVisibility(View.GONE);
			if (result != null)
			{
				back.setVisibility(View.VISIBLE);
				// Rows change only on a SUCCESS status with a non-empty object list; an empty page
				// leaves them as they are.
				if (result.getStatus().equalsIgnoreCase("SUCCESS"))
				{
					if (result.getObject() != null)
					{
						if (!result.getObject().isEmpty())
						{
							// At offset 0 the page replaces all rows as a fresh load; at any other
							// offset it is appended after them.
							if (currentOffset == 0)
							{
								feedArrayLists.clear();
							}
							setFeedList(result);
							mAdapter.notifyDataSetChanged();
						}
					}

				}
				else if (result.getStatus().equalsIgnoreCase(getActivity().getString(R.string.response_failure)) && result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST"))
				{
					// A failure status with the message TOKEN DOES NOT EXIST, compared without
					// case, means the session token was rejected. The inherited logout runs after
					// the toast.
					Utils.showShortLengthToast(getActivity(), "Your session expired!");
					logout();
				}
			}
			// With no rows, the error view's text becomes "No Activity yet"; otherwise it keeps
			// the text from its layout.
			if (feedArrayLists.size() < 1)
			{
				errorText.setText("No Activity yet");
			}
			// Online or offline, an empty row list hides the ListView and leaves the empty view in
			// its place.
			if (AppPreferences.getIntPreference("network_status") != NetworkUtil.TYPE_NOT_CONNECTED)
			{
				if (feedArrayLists != null && feedArrayLists.isEmpty())
				{
					followingListView.setVisibility(View.GONE);
				}
			}
			else if (getActivity() != null && !getActivity().isFinishing())
			{
				if (feedArrayLists != null && feedArrayLists.isEmpty())
				{
					followingListView.setVisibility(View.GONE);
				}
			}
			super.onPostExecute(result);
		}

	}

	// ////////////////////////////////////////////////////////////////////////////
	// Preparing the feed list from the object received from the server.
	// /////////////////////////////////////////////////////////////////////////
	private void setFeedList(FeedFollowingDTO feedScreenDTO)
	{
		try
		{
			// Each call rebuilds accordianList from this page alone; rows already in
			// feedArrayLists stay and new ones are appended.
			accordianList.clear();
			if (feedScreenDTO.getObject() != null)
			{
				accordianList.addAll(feedScreenDTO.getObject());

				// Produces one row per event; an event whose object1 is null produces no row.
				for (Accordian accordian : accordianList)
				{
					FeedList newObject = new FeedList();
					// An event type that matches none of the branches below still yields a row
					// with this text, no image, and no type or title.
					String description = "no Description";
					String imageURL = null;
					GeneralObject general = accordian.getObject1();
					if (general != null)
					{
						// Because of the inner try, a missing nested field such as a null place
						// drops only that event, and the loop goes on with the next one.
						try
						{
							// Dish events use the dish's "t" image with imageType false, so
							// tapping the image opens the post. Follow events use the user's "s"
							// image with imageType true, so tapping opens a profile.
							if (accordian.getEventType().equals("LOVE_DISH"))
							{
								newObject.setType(accordian.getEventType());
								newObject.setTitle(accordian.getUser().getUsername());
								newObject.setUser(accordian.getUser());
								newObject.setImageType(false);
								description = "Loved " + general.getDishPlaces().getDish().getDishName() + " @ " + general.getDishPlaces().getPlace().getName();

								if (general.getDishPlaces().getDishImage() != null && general.getDishPlaces().getDishImage().getDishURL("t") != null)
								{
									imageURL = general.getDishPlaces().getDishImage().getDishURL("t");
								}
								else
								{
									newObject.setImageURL(null);
								}
								newObject.setPost(general.getDishPlaces());
								newObject.setRestaurantName(general.getDishPlaces().getPlace());
							}
							else if (accordian.getEventType().equals("COMMENT_DISH"))
							{
								newObject.setType(accordian.getEventType());
								newObject.setTitle(accordian.getUser().getUsername());
								newObject.setUser(accordian.getUser());
								newObject.setImageType(false);
								description = "Commented on " + general.getDishPlaces().getDish().getDishName() + " @ " + general.getDishPlaces().getPlace().getName();
								if (general.getDishPlaces().getDishImage() != null && general.getDishPlaces().getDishImage().getDishURL("t") != null)
								{
									imageURL = general.getDishPlaces().getDishImage().getDishURL("t");
								}
								else
								{
									newObject.setImageURL(null);
								}
								newObject.setRestaurantName(general.getDishPlaces().getPlace());
								newObject.setPost(general.getDishPlaces());
							}
							else if (accordian.getEventType().equals("FOLLOW_PLACE"))
							{
								newObject.setType(accordian.getEventType());
								newObject.setTitle(accordian.getUser().getUsername());
								newObject.setUser(accordian.getUser());
								newObject.setImageType(true);
								if (accordian.getUser().getUserImages("s") != null)
								{
									imageURL = accordian.getUser().getUserImages("s");
								}
								else
								{
									newObject.setImageURL(null);
								}
								description = "Started following " + general.getPlace().getName();
								newObject.setRestaurantName(general.getPlace());
								newObject.setFollowingPlace(general.getPlace());
							}
							else if (accordian.getEventType().equals("FOLLOW_USER"))
							{
								// Here the acting user comes from the event object rather than
								// from the event itself. The followed user is kept so
								// followerClick can open that profile.
								newObject.setType(accordian.getEventType());
								newObject.setTitle(general.getUser().getUsername());
								newObject.setUser(general.getUser());
								newObject.setImageType(true);
								if (general.getUser().getUserImages("s") != null)
								{
									imageURL = general.getUser().getUserImages("s");
								}
								else
								{
									newObject.setImageURL(null);
								}
								newObject.setTitle(general.getUser().getUsername());
								description = "Started following " + general.getFollowingUser().getUsername();
								newObject.setFollowingUser(general.getFollowingUser());
								newObject.setFollowingUser(general.getFollowingUser());
							}
							else if (accordian.getEventType().equals("POST_DISH"))
							{
								newObject.setType(accordian.getEventType());
								newObject.setTitle(accordian.getUser().getUsername());
								newObject.setUser(accordian.getUser());
								newObject.setImageType(false);
								description = "Spotted " + general.getDishPlaces().getDish().getDishName() + " @ " + general.getDishPlaces().getPlace().getName();

								if (general.getDishPlaces().getDishImage() != null && general.getDishPlaces().getDishImage().getDishURL("t") != null)
								{
									imageURL = general.getDishPlaces().getDishImage().getDishURL("t");
								}
								else
								{
									newObject.setImageURL(null);
								}
								newObject.setRestaurantName(general.getDishPlaces().getPlace());
								newObject.setPost(general.getDishPlaces());
							}
							else if (accordian.getEventType().equals("RECOMMEND_DISH"))
							{
								newObject.setType(accordian.getEventType());
								newObject.setTitle(accordian.getUser().getUsername());
								newObject.setUser(accordian.getUser());
								newObject.setImageType(false);
								// The recommendation object carries the dish, the place and the
								// recipient. The recipient is stored as the following user, so the
								// name link opens their profile.
								RecommendDish obj = general.getRecommendDish();

								if (obj.getDishPlaces().getDishImage() != null && obj.getDishPlaces().getDishImage().getDishURL("t") != null)
								{
									imageURL = obj.getDishPlaces().getDishImage().getDishURL("t");
								}
								else
								{
									newObject.setImageURL(null);
								}
								description = "Recommended " + obj.getDishPlaces().getDish().getDishName() + " @ " + obj.getDishPlaces().getPlace().getName();
								// Gives for example "Recommended X @ Y to Z", with "\n Message :
								// …" added only when a message is present.
								description += " to " + obj.getRecommendedToUser().getUsername();
								if (obj.getMessage() != null)
									description += "\n Message : " + obj.getMessage();
								newObject.setFollowingUser(obj.getRecommendedToUser());
								newObject.setRestaurantName(obj.getDishPlaces().getPlace());
								newObject.setPost(obj.getDishPlaces());
							}

							// Set after the branches, so this value replaces the earlier
							// setImageURL(null) calls; it stays null when no image was found.
							newObject.setImageURL(imageURL);
							newObject.setDescription(description);
							feedArrayLists.add(newObject);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// ///////////////////////////////////////////////////////////////////
	// clicking on places
	// /////////////////////////////////////////////////////////////////
	ClickableSpan restaurantClick = new ClickableSpan()
	{
		@Override
		public void onClick(View widget)
		{
			// The row position comes from the clicked view's tag, which must hold an Integer index
			// into feedArrayLists.
			int position = (Integer) widget.getTag();
			Intent intent = new Intent(getActivity(), RestaurantDishActivity.class);
			// Uses the row's place, which is set for every dish event and every place-follow
			// event.
			Long id = feedArrayLists.get(position).getRestaurantName().getUid();
			intent.putExtra("place_uid", id);
			intent.putExtra("name", feedArrayLists.get(position).getRestaurantName().getName());
			intent.putExtra("address", feedArrayLists.get(position).getRestaurantName().getAddress1());
			intent.putExtra("lat", feedArrayLists.get(position).getRestaurantName().getLatitude());
			intent.putExtra("lng", feedArrayLists.get(position).getRestaurantName().getLongitude());
			// The phone number and the follow state are sent as fixed strings, not taken from the
			// row.
			intent.putExtra("phoneNo", "90");
			intent.putExtra("followFlag", "false");
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			// Drawing without an underline keeps the link looking like the rest of the description
			// text.
			ds.setUnderlineText(false);
		}

	};

	// ///////////////////////////////////////////////////////////////////
	// clicking on following/Follower
	// /////////////////////////////////////////////////////////////////
	ClickableSpan followerClick = new ClickableSpan()
	{
		@Override
		public void onClick(View widget)
		{
			int position = (Integer) widget.getTag();
			Intent intent = new Intent(getActivity(), ProfileActivity.class);
			// Only FOLLOW_USER and RECOMMEND_DISH rows set a following user.
			intent.putExtra("user_uid", feedArrayLists.get(position).getFollowingUser().getUid());
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			ds.setUnderlineText(false);
		}

	};

	// ///////////////////////////////////////////////////////////////////
	// clicking on images and user names
	// /////////////////////////////////////////////////////////////////

	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();

			// Both the image view and the name view carry the row position as an Integer tag.
			int position = (Integer) v.getTag();
			switch (id)
			{
				case R.id.activityUserImage:

					// imageType true (follow events) opens the acting user's profile. imageType
					// false (dish events) opens the post by its dish-place uid, with scroll-down
					// set to false.
					if (feedArrayLists.get(position).isImageType())
					{
						if (feedArrayLists.get(position).getUser() != null)
						{
							Intent intent = new Intent(getActivity(), ProfileActivity.class);
							intent.putExtra("user_uid", feedArrayLists.get(position).getUser().getUid());
							startActivity(intent);

						}
						break;
					}
					else
					{
						if (feedArrayLists.get(position).getPost() != null)
						{
							Intent intent = new Intent(getActivity(), ViewPostActivity.class);
							intent.putExtra(getActivity().getString(R.string.args_dish_place_uid), feedArrayLists.get(position).getPost().getUid());
							intent.putExtra(getActivity().getString(R.string.args_scroll_down), false);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);

						}
						break;
					}
				// Each branch of the image case ends in break, so a name click never runs the
				// image code.
				case R.id.activityUserName:
					if (feedArrayLists.get(position).getUser() != null)
					{
						Intent intent = new Intent(getActivity(), ProfileActivity.class);
						intent.putExtra("user_uid", feedArrayLists.get(position).getUser().getUid());
						startActivity(intent);
					}
					break;
			}
		}
	};

	@Override
	protected void onLastListItemDisplayed(int total, int visible)
	{
		// Overrides the ParentFragment hook. The current row count goes to nextOffset before the
		// request is built, for example 8 after one full page.
		if (!getFeedAsyncCalled)
		{
			nextOffset(feedArrayLists.size());
			createParams();
		}
	}

}
