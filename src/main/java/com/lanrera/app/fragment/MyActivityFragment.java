/*
 * Shows the user's activity notifications in a list that fills page by page from the server, and
 * opens a profile or a post when an entry is tapped. onCreateView asks for the first page. After
 * that, each scroll-state change asks for another page once fifteen or fewer loaded entries lie
 * below the last visible row. getAllNotification posts the token and the current offset on a
 * background task, then moves the offset on by fifty. The task's onPostExecute appends the
 * filtered reply to activityList, which the adapter was given in onCreate, and calls
 * notifyDataSetChanged. A reply saying the token does not exist clears the stored login and
 * returns to the splash screen.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.lanrera.app.R;
import com.lanrera.app.activity.ProfileActivity;
import com.lanrera.app.activity.SplashActivity;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.adapter.NotificationsAdapter;
import com.lanrera.app.dto.MessagesDTO;
import com.lanrera.app.model.Message;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class MyActivityFragment extends ScrollTabHolderFragment {
    private ListView activityListView;
    private NotificationsAdapter mAdapter;
    private NotificationAsyncTask notificationAsyncTask;
    /**
     * The list handed to the adapter in onCreate; it is only cleared or appended to and never
     * replaced, so the adapter keeps reading the same instance.
     */
    private ArrayList<Message> activityList;

    public MyActivityFragment() {
    }
    /**
     * Stores the id in the arguments under "userId"; a null id would throw when putLong unboxes
     * it.
     */
    public static MyActivityFragment newInstance(Long uId) {
        MyActivityFragment fragment = new MyActivityFragment();
        Bundle args = new Bundle();
        args.putLong("userId", uId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are built once per fragment instance, before any view exists, so a
        // rebuilt view gets the same data back.
        activityList=new ArrayList<Message>();
        mAdapter=new NotificationsAdapter(getActivity(), R.layout.notification_item_layout, activityList, userInfoClickListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { View v = inflater.inflate(R.layout.fragment_following_users, container, false);
        activityListView = (ListView) v.findViewById(R.id.followingUsersListView);
        // The first page is requested before onActivityCreated attaches the adapter; the reply is
        // added to activityList on the main thread either way.
        getAllNotification();
        // The white placeholder header takes list position 0, which is why adjustScroll positions
        // row 1.
        View placeHolderView = inflater.inflate(R.layout.header_placeholder, activityListView, false);
        placeHolderView.setBackgroundColor(Color.WHITE);
        activityListView.addHeaderView(placeHolderView);
        return v;
    }
    private void getAllNotification(){

        // Only one request runs at a time. A call while one is still in flight does nothing, so
        // the page it asks for is not skipped.
        if(notificationAsyncTask!=null && notificationAsyncTask.getStatus()!=AsyncTask.Status.FINISHED)
            return;
        HashMap<String, String> params=new HashMap<String,String>();
        params.put("token", AppPreferences.getPreference("pref_token"));
        // The offset sent is the value before the increment. Example: the first call sends 0 and
        // leaves currentOffset at 50, and the next call sends 50. The offset advances when the
        // request is sent, whatever the reply turns out to be.
        params.put("offset", String.valueOf(currentOffset));
        currentOffset=currentOffset+50;
        notificationAsyncTask=new NotificationAsyncTask();
        // From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor.
        // The thread pool is used so this request does not wait behind other tasks.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            notificationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            notificationAsyncTask.execute(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityListView.setAdapter(mAdapter);
        activityListView.setOnScrollListener(new OnScroll());

        // With NEEDS_PROXY set, every touch also reports a zero scroll to the tab holder.
        // Returning false lets the list still handle the touch itself.
        if (ProfileActivity.NEEDS_PROXY) {
            activityListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mScrollTabHolder != null)
                        mScrollTabHolder.onScroll(activityListView, 0, 0, 0, 0);
                    return false;
                }
            });
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // A zero height while the list is already scrolled past the placeholder leaves the list
        // where it is. Otherwise row 1 is placed scrollHeight pixels from the top; for example,
        // 120 puts the first notification 120 px down.
        if (scrollHeight == 0 && activityListView.getFirstVisiblePosition() >= 1) {
            return;
        }

        activityListView.setSelectionFromTop(1, scrollHeight);

    }
    /**
     * Each tapped item carries its position in activityList as an Integer tag. Entries of type
     * "following" open the profile for target_id, and every other type opens the post with that
     * id. An entry with a null target_id does nothing.
     */
    View.OnClickListener userInfoClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.notificationClickItem:
                    int position=(Integer) v.getTag();
                    if(activityList.get(position).getTarget_id()!=null){
                        long usr_id=Long.valueOf(activityList.get(position).getTarget_id());
                        // Lowercasing and then using contentEquals makes the match
                        // case-insensitive; a null activity type would throw here.
                        if(activityList.get(position).getActivity_type().toLowerCase().contentEquals("following")){
                            Intent intent = new Intent( getActivity(), ProfileActivity.class);
                            intent.putExtra(getString(R.string.args_user_uid),usr_id);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                        }else{
                            Intent intent=new Intent(getActivity(), ViewPostActivity.class);
                            intent.putExtra(getActivity().getString(R.string.args_dish_place_uid),usr_id);
                            // The post screen opens with scrolling down turned off and no
                            // transition animation, unlike the profile path, which slides up.
                            intent.putExtra(getActivity().getString(R.string.args_scroll_down), false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }
    public class OnScroll implements AbsListView.OnScrollListener{
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Example: with 50 entries and a last visible position of 36, the difference is 14, so
            // the next page is requested. The guard in getAllNotification keeps repeated state
            // changes from starting a second request.
            if(activityList.size()-activityListView.getLastVisiblePosition()<=15)
                getAllNotification();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Every scroll of the list is passed on to the tab holder with page position 0.
            if (mScrollTabHolder!= null)
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);


        }
    }
    private class NotificationAsyncTask extends AsyncTask<HashMap<String, String>, Void, MessagesDTO>  {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected	MessagesDTO doInBackground(HashMap<String, String>... params) {
            MessagesDTO abstractDTO =null;

            try {
                String bodyParams=Utils.getJsonBodyParams(params[0]);
                String homeGetListURL= HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, getString(R.string.get_notifications));
                JsonPost jsonPost= JsonPostFactory.getJsonPost();
                String response=jsonPost.postData(homeGetListURL, bodyParams);
                abstractDTO= POJOToJSON.fromJson(response, MessagesDTO.class);
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return abstractDTO;
        }
        @Override
        protected void onPostExecute(MessagesDTO result) {
            // A null result, from a network or parse failure, leaves the list untouched.
            if(result!=null){
                try {
                    if(result.getStatus().equalsIgnoreCase("SUCCESS")){
                        // A zero offset is treated as a fresh load, so the list is emptied before
                        // the page is added.
                        if(currentOffset==0){
                            activityList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        // Skip entries without a target and repeated message texts
                        List<Message> dtoList=null;String messages="";
                        if(result.getObject()!=null){
                            dtoList=result.getObject();
                            for(Message obj:dtoList){
                                if(obj.getTarget_id()!=null){
                                    // Duplicates are found by searching a running concatenation of
                                    // every message text accepted so far. So after "liked your
                                    // post" is kept, a later "liked your post", or any text
                                    // contained in it, is skipped.
                                    if(!messages.contains(obj.getMessage().toString())){
                                        messages=messages+obj.getMessage().toString();
                                        activityList.add(obj);
                                    }
                                }
                            }
                            if(activityList.size()==0){
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }else
                    if(result.getStatus().equalsIgnoreCase("FAILURE")){
                        // Only this failure message, in any case, triggers the sign-out path;
                        // other failures change nothing.
                        if(result.getMessage().equalsIgnoreCase("TOKEN DOES NOT EXIST") ){
                            Utils.showShortLengthToast(getActivity(),"Oops something went wrong\n Please SignIn again.");
                            AccessToken accessToken = AccessToken.getCurrentAccessToken();
                            // The stored Facebook token is cleared only when the SDK's current
                            // token exists and has expired.
                            if (accessToken != null && accessToken.isExpired()) {
                                AppPreferences.setPreference("fb_access_token",null);
                            }
                            // The splash screen is started, preferences are reset, and this
                            // activity is finished, so back does not return to it.
                            Intent intent=new Intent(getActivity(),SplashActivity.class);
                            startActivity(intent);
                            AppPreferences.setPreference(getString(R.string.pref_already_login),"logout");
                            AppPreferences.removePreference("pref_token");
                            AppPreferences.removeAllPreferences();
                            getActivity().finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            super.onPostExecute(result);
        }
    }
}
