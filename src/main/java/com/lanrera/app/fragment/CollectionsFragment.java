/*
 * Lists a user's collections in a ListView that scrolls under the shared header of
 * ProfileActivity. The four collections come from getCollections rather than from a server, and
 * onCreate wraps them in CollectionsAdapter. onActivityCreated attaches the adapter and forwards
 * each scroll to mScrollTabHolder with page index 2 so the header can follow. Tapping "Favourites"
 * or "WishList" opens a likes or posts fragment in containerProfile, and the plus button opens
 * CreateCollectionFragment. adjustScroll lets the holder line this list up with the header when
 * pages switch.
 */
package com.lanrera.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrera.app.R;
import com.lanrera.app.activity.ProfileActivity;
import com.lanrera.app.adapter.CollectionsAdapter;
import com.lanrera.app.model.CollectionModel;
import com.lanrera.app.utils.Utils;

import java.util.ArrayList;

public class CollectionsFragment extends ScrollTabHolderFragment {

    private ArrayList<CollectionModel> collectionsList;
    private ListView collectionsListView;
    private ImageView plus_fab;
    private CollectionsAdapter mAdapter;
    long uId;

    public static CollectionsFragment newInstance(Long uId) {
        CollectionsFragment myFragment = new CollectionsFragment();

        Bundle args = new Bundle();
        args.putLong("uId", uId);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Builds a fresh list of four fixed names on each call, in display order.
     */
    public ArrayList<CollectionModel> getCollections() {
        CollectionModel collectionModel = new CollectionModel();
        collectionModel.setName("Favourites");
        CollectionModel collectionModel1 = new CollectionModel();
        collectionModel1.setName("WishList");
        CollectionModel collectionModel2 = new CollectionModel();
        collectionModel2.setName("To die for: Desserts");
        CollectionModel collectionModel3 = new CollectionModel();
        collectionModel3.setName("Top 10 beers");
        ArrayList<CollectionModel> collectionModels = new ArrayList<CollectionModel>();
        collectionModels.add(collectionModel);
        collectionModels.add(collectionModel1);
        collectionModels.add(collectionModel2);
        collectionModels.add(collectionModel3);
        return collectionModels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        collectionsList = new ArrayList<CollectionModel>();

        // Replaces the empty list made just above; the adapter below receives this one.
        collectionsList = getCollections();

        mAdapter = new CollectionsAdapter(getActivity(), R.layout.collections_tile, collectionsList, userInfoClickListener);

        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        uId = getArguments().getLong("uId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.collections_fragment, container, false);
        collectionsListView = (ListView) v.findViewById(R.id.collectionsListView);
        plus_fab = (ImageView) v.findViewById(R.id.plus_fab);
        plus_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.containerProfile, CreateCollectionFragment.newInstance(uId))
                        .addToBackStack(null)
                        .commit();
            }
        });

        // The placeholder row takes the space covered by the profile header, so the header sits at
        // list position 0 and the first collection at position 1.
        View placeHolderView = inflater.inflate(R.layout.header_placeholder, collectionsListView, false);
        placeHolderView.setBackgroundColor(Color.WHITE);
        collectionsListView.addHeaderView(placeHolderView);
        return v;
    }

    View.OnClickListener userInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view id is used as the index into collectionsList, so the adapter must set each
            // row's id to its position.
            int index = v.getId();
            String text = collectionsList.get(index).getName();
            // matches compares the whole trimmed, lowercased name, so "Favourites" opens likes,
            // "WishList" opens posts, and a name such as "Top 10 beers" falls through to the
            // toast.
            if (text.trim().toLowerCase().matches("favourites")) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.containerProfile, ViewAllLikesFragment.newInstance(uId))
                        .addToBackStack(null)
                        .commit();

            } else if (text.trim().toLowerCase().matches("wishlist")) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.containerProfile, ViewAllPostsFragment.newInstance(uId))
                        .addToBackStack(null)
                        .commit();
            } else
                Utils.showShortLengthToast(getActivity(), "others");
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        collectionsListView.setAdapter(mAdapter);
        collectionsListView.setOnScrollListener(new OnScroll());

        // When NEEDS_PROXY is set, each touch also reports a scroll with zero counts for page 2;
        // returning false lets the list handle the touch normally.
        if (ProfileActivity.NEEDS_PROXY) {
            collectionsListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mScrollTabHolder != null)
                        mScrollTabHolder.onScroll(collectionsListView, 0, 0, 0, 2);
                    return false;
                }
            });
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Example: with scrollHeight 0 and the first visible position at 1 or more, the list is
        // already past the placeholder and is left alone; otherwise the first collection row, at
        // position 1, is placed scrollHeight pixels from the top.
        if (scrollHeight == 0 && collectionsListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        collectionsListView.setSelectionFromTop(1, scrollHeight);
    }

    public class OnScroll implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The 2 passed here identifies this page to the scroll holder.
            if (mScrollTabHolder != null)
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 2);
        }
    }

    /**
     * Left empty: this page only sends scroll events, through OnScroll and the touch listener, and
     * does not act on incoming ones.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

}
