/*
 * Shows one post in a pager page: a header with the image, author, place, description and counts,
 * above its comment list. The page can love the post, list its lovers, add or delete comments, and
 * open the author, place or map. onCreate settles which DishPlaces the page shows, and
 * onCreateView wires the header and starts the details fetch. Every server call goes through
 * ServerTask, whose callbacks run only while the fragment is attached. showPost copies the details
 * into the shared DishPlaces, builds the comment adapter and only then fetches comments; love and
 * comment taps are ignored until post is set.
 */
package com.lanrera.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanrera.app.R;
import com.lanrera.app.activity.ProfileActivity;
import com.lanrera.app.activity.RestaurantDishActivity;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.adapter.CommentListAdapter;
import com.lanrera.app.adapter.ShowLovesListAdapter;
import com.lanrera.app.dto.CommentListDTO;
import com.lanrera.app.dto.CommetUserDTO;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.dto.LoveListDTO;
import com.lanrera.app.dto.ResponseDTO;
import com.lanrera.app.dto.ViewPostDTO;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.model.User;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.SharedDishPlacesList;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;
import com.lanrera.app.widget.CustomTextView;
import com.lanrera.app.widget.SignupDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * One post page of ViewPostActivity. The DishPlaces it is given may hold only an id and an image;
 * the page fetches the post, fills that object in, and lets the user love it and comment on it.
 */
public class ViewPostFragment extends ParentFragment {

    private static final String ARG_ID = "dishPlaceId";

    private DishPlaces dishPlaces;
    /**
     * Set by showPost from the details reply. While it is null, love and saveComment ignore taps
     * and showCounts shows the blank heart.
     */
    private ViewPostDTO post;
    /**
     * Backing list handed to the comment adapter. CommentsTask clears and refills it in place, so
     * the adapter keeps seeing the same list.
     */
    private final ArrayList<CommetUserDTO> comments = new ArrayList<>();
    /**
     * Indexes into comments that are hidden while a delete is pending. The list is shared with the
     * adapter, kept sorted, and emptied on every comment reply.
     */
    private final ArrayList<Integer> hiddenList = new ArrayList<>();
    private CommentListAdapter commentAdapter;
    /**
     * True only for the opened post with the scroll extra. The first comment reply jumps to the
     * comments, focuses the input and then clears the flag.
     */
    private boolean scrollDown;

    private ListView commentList;
    private ImageView dishImage, loveButton, userImage;
    private CustomTextView userName, date, dishName, placeName, description, lovesCount, commentsCount;
    private EditText commentInput;

    /**
     * The post is kept as a field (DishPlaces is not Parcelable); its id also goes into the
     * arguments so a recreated page can find it again.
     */
    public static ViewPostFragment newInstance(DishPlaces dishPlaces) {
        ViewPostFragment fragment = new ViewPostFragment();
        fragment.dishPlaces = dishPlaces;
        Bundle args = new Bundle();
        args.putLong(ARG_ID, dishPlaces.getUid());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page recreated by the system has lost the field and has only the id in its arguments.
        if (dishPlaces == null) {
            long id = getArguments().getLong(ARG_ID);
            // The shared list is searched by id, and the last match wins. If there is no match, a
            // DishPlaces holding only the id is made, so params() and showPost still work.
            if (SharedDishPlacesList.getDishplaces() != null) {
                for (DishPlaces d : SharedDishPlacesList.getDishplaces()) {
                    // getUid is checked for null before the == comparison unboxes it against the
                    // long id.
                    if (d.getUid() != null && d.getUid() == id) {
                        dishPlaces = d;
                    }
                }
            }
            if (dishPlaces == null) {
                dishPlaces = new DishPlaces();
                dishPlaces.setUid(id);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view_post, container, false);
        commentList = (ListView) v.findViewById(R.id.viewPostCommentList);
        // The header is added before any adapter and is not selectable. List position 0 is
        // therefore the header and the first comment sits at position 1, which the scrolling in
        // CommentsTask and saveComment relies on.
        View header = inflater.inflate(R.layout.view_post_header, commentList, false);
        commentList.addHeaderView(header, null, false);
        // the header shows through ListView's header wrapper until the comments adapter is set
        commentList.setAdapter(null);
        commentInput = (EditText) v.findViewById(R.id.viewPostCommentInput);
        dishImage = (ImageView) header.findViewById(R.id.viewPostDishImage);
        loveButton = (ImageView) header.findViewById(R.id.viewPostLove);
        userImage = (ImageView) header.findViewById(R.id.viewPostUserImage);
        userName = (CustomTextView) header.findViewById(R.id.viewPostUserName);
        date = (CustomTextView) header.findViewById(R.id.viewPostDate);
        dishName = (CustomTextView) header.findViewById(R.id.viewPostDishName);
        placeName = (CustomTextView) header.findViewById(R.id.viewPostPlaceName);
        description = (CustomTextView) header.findViewById(R.id.viewPostDescription);
        lovesCount = (CustomTextView) header.findViewById(R.id.viewPostLovesCount);
        commentsCount = (CustomTextView) header.findViewById(R.id.viewPostCommentsCount);

        // the activity's "scroll to comments" extra applies to the post it was opened for
        scrollDown = isOpenedPost() && getActivity().getIntent()
                .getBooleanExtra(getString(R.string.args_scroll_down), false);

        // A page given an image shows it at once; otherwise showPost loads the image after the
        // details arrive.
        if (dishPlaces.getDishImage() != null && dishPlaces.getDishImage().getDishURL() != null) {
            loadDishImage();
        }
        header.findViewById(R.id.viewPostUserLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile(dishPlaces.getUser());
            }
        });
        placeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlace();
            }
        });
        header.findViewById(R.id.viewPostMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMap();
            }
        });
        loveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                love();
            }
        });
        lovesCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoves();
            }
        });
        v.findViewById(R.id.viewPostCommentSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveComment();
            }
        });

        // A reply without an object leaves the header empty and no adapter is built, so the
        // comments are never fetched.
        new ServerTask<ViewPostDTO>("dishPlaces/getPostDetails", ViewPostDTO.class) {
            @Override
            void onSuccess(ViewPostDTO result) {
                if (result.getObject() != null) {
                    showPost(result);
                }
            }
        }.run(params());
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // the activity's delete, edit and report actions work on the page in view
        if (isVisibleToUser && getArguments() != null) {
            ViewPostActivity.uID = getArguments().getLong(ARG_ID);
            // The pager can call this before the page is attached, so the id is stored first and
            // the menu is refreshed only when an activity exists.
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Copies the fetched post into the DishPlaces this page was given (which the activity's list
     * holds), shows it and loads the comments.
     */
    private void showPost(ViewPostDTO result) {
        post = result;
        DishPlaces p = result.getObject();
        // hadImage is read before any copying. An image already shown from the list is then not
        // reloaded, and only a page that came without one takes the reply's image.
        boolean hadImage = dishPlaces.getDishImage() != null && dishPlaces.getDishImage().getDishURL() != null;
        dishPlaces.setUser(p.getUser());
        // A place already on the shared object is kept; only a missing place is filled from the
        // reply.
        if (dishPlaces.getPlace() == null) {
            dishPlaces.setPlace(p.getPlace());
        }
        dishPlaces.setDish(p.getDish());
        dishPlaces.setDishPlaceDescription(p.getDishPlaceDescription());
        dishPlaces.setDateCreated(p.getDateCreated());
        dishPlaces.setLastUpdated(p.getLastUpdated());
        dishPlaces.setViewCount(p.getViewCount());
        dishPlaces.setDishLovesCount(p.getDishLovesCount());
        dishPlaces.setDishCommentsCount(p.getDishCommentsCount());
        dishPlaces.setFeatured(p.isFeatured());
        dishPlaces.setMax(p.getMax());
        dishPlaces.setMin(p.getMin());
        if (!hadImage && p.getDishImage() != null) {
            dishPlaces.setDishImage(p.getDishImage());
            loadDishImage();
        }

        User user = p.getUser();
        if (user != null) {
            userName.setText(user.getUsername());
            Glide.with(this).load(user.getUserImages("s")).placeholder(R.drawable.profile_placeholder)
                    .dontAnimate().into(userImage);
        }
        date.setText(Utils.daysBetween(p.getDateCreated(), new Date()));
        dishName.setText(p.getDish() != null ? p.getDish().getDishName() : "");
        placeName.setText(p.getPlace() != null ? p.getPlace().getName() : "");
        description.setText(p.getDishPlaceDescription());
        showCounts();
        getActivity().supportInvalidateOptionsMenu();

        // The author's uid goes to the adapter, with -1 when the reply has no user.
        long owner = user != null ? user.getUid() : -1L;
        // The adapter gets the same comments and hiddenList objects that the tasks below change,
        // plus the two click listeners.
        commentAdapter = new CommentListAdapter(getActivity(), R.layout.view_post_comment_item, comments,
                commentUserClick, deleteClick, hiddenList, owner);
        commentList.setAdapter(commentAdapter);
        // The comment fetch starts only now, because CommentsTask.onSuccess calls
        // notifyDataSetChanged on the adapter built just above.
        new CommentsTask("dishComment/getComments", false).run(params());
    }

    /** Shows an edited description (ViewPostActivity's edit). */
    public void showDescription(String text) {
        dishPlaces.setDishPlaceDescription(text);
        description.setText(text);
    }

    private void loadDishImage() {
        // Callers check that an image with a URL exists. The "l" URL is loaded with disk caching
        // for both the source and the resized result.
        Glide.with(this).load(dishPlaces.getDishImage().getDishURL("l")).placeholder(R.drawable.home_dish_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(dishImage);
    }

    private void showCounts() {
        long loves = dishPlaces.getDishLovesCount();
        // A null comments count shows as 0. For example, 1 love and a null count give "1 love" and
        // "0 comments".
        long count = dishPlaces.getDishCommentsCount() != null ? dishPlaces.getDishCommentsCount() : 0;
        lovesCount.setText(loves + (loves == 1 ? " love" : " loves"));
        commentsCount.setText(count + (count == 1 ? " comment" : " comments"));
        // The full heart needs a loaded post whose reply says it is loved.
        loveButton.setImageResource(post != null && post.getIsLoved() ? R.drawable.like_heart_full : R.drawable.like_heart_blank);
    }

    private void love() {
        if (guest() || post == null) {
            return;
        }
        HashMap<String, String> params = params();
        // The request asks for the opposite of the current state; for example, a loved post sends
        // loveStatus=false.
        params.put("loveStatus", String.valueOf(!post.getIsLoved()));
        new ServerTask<LoginDTO>("dishLove/loveDish", LoginDTO.class) {
            @Override
            void onSuccess(LoginDTO result) {
                // Local state flips only on a SUCCESS reply. The count moves by one and is held at
                // 0 or above, so unloving at 0 loves stays 0.
                post.setIsLoved(!post.getIsLoved());
                dishPlaces.setDishLovesCount(Math.max(0, dishPlaces.getDishLovesCount() + (post.getIsLoved() ? 1 : -1)));
                showCounts();
                // Only the opened post's explore card reads these prefs, so other pages in the
                // pager leave them untouched.
                if (isOpenedPost()) {
                    AppPreferences.setBoolPreference("isLiked", true);
                    AppPreferences.setLongPreference("numLikes", dishPlaces.getDishLovesCount());
                }
            }
        }.run(params);
    }

    private void showLoves() {
        new ServerTask<LoveListDTO>("dishLove/getLoveList", LoveListDTO.class) {
            @Override
            void onSuccess(final LoveListDTO result) {
                // A missing or empty lovers list opens no dialog.
                if (result.getObject() == null || result.getObject().isEmpty()) {
                    return;
                }
                final Dialog dialog = new Dialog(getActivity(), R.style.DialogCustomTheme);
                dialog.setContentView(R.layout.view_post_loves_dialog);
                ListView list = (ListView) dialog.findViewById(R.id.viewPostLovesList);
                list.setAdapter(new ShowLovesListAdapter(getActivity(), R.layout.view_post_love_item, result.getObject(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The clicked row's tag is read as its index in the reply's list,
                                // and that user's profile is opened after the dialog closes.
                                openProfile(result.getObject().get((Integer) v.getTag()).getUser());
                            }
                        }));
                dialog.show();
                // The window is sized after show, to full width and to the height of its content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }.run(params());
    }

    private void saveComment() {
        final String text = commentInput.getText().toString().trim();
        // Blank input, guests and a post that has not loaded yet send nothing.
        if (guest() || post == null || text.isEmpty()) {
            return;
        }
        HashMap<String, String> params = params();
        params.put("comment", text);
        new CommentsTask("dishComment/saveComment", true) {
            @Override
            void onSuccess(CommentListDTO result) {
                commentInput.setText("");
                super.onSuccess(result);
                // With the header at position 0, the adapter's count is the position of the last
                // comment, so the list lands on the new one.
                commentList.setSelection(commentAdapter.getCount());
            }
        }.run(params);
    }

    private final View.OnClickListener commentUserClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag of the clicked view is read as the row's position in the adapter.
            openProfile(commentAdapter.getItem((Integer) v.getTag()).getUser());
        }
    };

    /**
     * Hides the comment at once and asks the server to delete it; the reply's list replaces the
     * shown one, and a refusal shows the comment again.
     */
    private final View.OnClickListener deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommetUserDTO comment = commentAdapter.getItem((Integer) v.getTag());
            // hiddenList holds the comment's index in comments, found by lookup, rather than the
            // tag's value.
            final Integer index = comments.indexOf(comment);
            hiddenList.add(index);
            Collections.sort(hiddenList);
            commentAdapter.notifyDataSetChanged();
            HashMap<String, String> params = params();
            // The server is told which comment to delete by its creation time in epoch
            // milliseconds, along with the post id from params().
            params.put("dateCreated", String.valueOf(comment.getDateCreated().getTime()));
            new CommentsTask("dishComment/deleteComment", true) {
                @Override
                void onFailure() {
                    // index is a boxed Integer, so remove drops that value, not the entry at that
                    // position. A success reply clears the whole hidden list instead.
                    hiddenList.remove(index);
                    commentAdapter.notifyDataSetChanged();
                }
            }.run(params);
        }
    };

    /**
     * Fetches, adds to or deletes from the comments; the reply is the post's whole list. A change
     * made by the user is also written to the prefs the explore card reads.
     */
    private class CommentsTask extends ServerTask<CommentListDTO> {
        /**
         * True for save and delete, whose success is written to the prefs; false for the plain
         * fetch.
         */
        private final boolean changed;

        CommentsTask(String path, boolean changed) {
            super(path, CommentListDTO.class);
            this.changed = changed;
        }

        @Override
        void onSuccess(CommentListDTO result) {
            // The reply holds the whole list, so the comments, the hidden indexes and the count
            // are all rebuilt from it.
            comments.clear();
            hiddenList.clear();
            if (result.getObject() != null) {
                comments.addAll(result.getObject());
            }
            commentAdapter.notifyDataSetChanged();
            // The shown count comes from the list size, not from a server count field.
            dishPlaces.setDishCommentsCount((long) comments.size());
            showCounts();
            if (changed && isOpenedPost()) {
                AppPreferences.setBoolPreference("commentMade", true);
                AppPreferences.setLongPreference("numCommentMade", comments.size());
            }
            if (scrollDown) {
                scrollDown = false;
                // Position 1 is the first comment, just below the header.
                commentList.setSelection(1);
                commentInput.requestFocus();
            }
        }
    }

    private void openProfile(User user) {
        if (user == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra(getString(R.string.args_user_uid), user.getUid());
        // Besides the uid, the author's small image URL goes to the profile screen under "image".
        intent.putExtra("image", user.getUserImages("s"));
        startActivity(intent);
    }

    private void openPlace() {
        if (dishPlaces.getPlace() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), RestaurantDishActivity.class);
        // The place's id, name, address, coordinates and phone go to the place screen as separate
        // extras.
        intent.putExtra(getString(R.string.args_place_uid), dishPlaces.getPlace().getUid());
        intent.putExtra("name", dishPlaces.getPlace().getName());
        intent.putExtra("address", dishPlaces.getPlace().getAddress1());
        intent.putExtra("lat", dishPlaces.getPlace().getLatitude());
        intent.putExtra("lng", dishPlaces.getPlace().getLongitude());
        intent.putExtra("phoneNo", dishPlaces.getPlace().getPhone());
        startActivity(intent);
    }

    /**
     * The map of this post's place, over the whole screen; its back button pops it.
     */
    private void openMap() {
        if (dishPlaces.getPlace() == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("dishPlaceId", dishPlaces.getUid());
        args.putLong("placeId", dishPlaces.getPlace().getUid());
        MapFragment map = new MapFragment();
        map.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, map).addToBackStack(null).commit();
    }

    /**
     * Guests are asked to sign up before loving or commenting.
     */
    private boolean guest() {
        // A skipped login or a missing token counts as a guest. The signup popup is shown and true
        // is returned so the caller stops.
        if (AppPreferences.getBoolPreference("skippedLogin") || AppPreferences.getPreference("pref_token") == null) {
            new SignupDialog("Please login to continue", getActivity());
            SignupDialog.showPopUp();
            return true;
        }
        return false;
    }

    /**
     * Whether this is the post the activity was opened for: the explore card that the prefs
     * isLiked/commentMade update (through its "index" pref) is that one.
     */
    private boolean isOpenedPost() {
        // With no extra, the default -1 is compared with this page's id.
        return getActivity().getIntent().getLongExtra(getString(R.string.args_dish_place_uid), -1)
                == dishPlaces.getUid();
    }

    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        // Each call builds a fresh map holding the stored token and this post's id, to which
        // callers add their own fields.
        params.put("token", AppPreferences.getPreference("pref_token"));
        params.put("dishPlaceId", String.valueOf(dishPlaces.getUid()));
        return params;
    }

    /**
     * Posts the body to a server path and hands a SUCCESS reply to onSuccess. Other replies are
     * toasted (an expired token also logs out) and then go to onFailure.
     */
    private abstract class ServerTask<T extends ResponseDTO> extends AsyncTask<HashMap<String, String>, Void, T> {
        private final String path;
        private final Class<T> type;

        ServerTask(String path, Class<T> type) {
            this.path = path;
            this.type = type;
        }

        @SuppressWarnings("unchecked")
        void run(HashMap<String, String> params) {
            // The thread pool lets the details, comments and love calls run at the same time
            // instead of queueing on AsyncTask's serial executor.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }

        @Override
        protected T doInBackground(HashMap<String, String>... params) {
            try {
                String url = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, path);
                String reply = JsonPostFactory.getJsonPost().postData(url, Utils.getJsonBodyParams(params[0]));
                return POJOToJSON.fromJson(reply, type);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(T result) {
            // A reply that arrives after the page is detached is dropped, because getActivity and
            // getString need an attached fragment.
            if (!isAdded()) {
                return;
            }
            if (result != null && "SUCCESS".equalsIgnoreCase(result.getStatus())) {
                onSuccess(result);
                return;
            }
            if (result == null) {
                Utils.showShortLengthToast(getActivity(), getString(R.string.network_error));
            } else if ("TOKEN DOES NOT EXIST".equalsIgnoreCase(result.getMessage())) {
                Utils.showShortLengthToast(getActivity(), "Your session expired!");
                logout();
                return;
            } else {
                Utils.showShortLengthToast(getActivity(), result.getMessage());
            }
            // onFailure runs after the toast, for a null reply or any other non-SUCCESS message.
            onFailure();
        }

        abstract void onSuccess(T result);

        /**
         * Does nothing by default; the delete task overrides it to show the comment again.
         */
        void onFailure() {
        }
    }
}
