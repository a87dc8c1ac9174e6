package com.lanrera.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrera.app.R;
import com.lanrera.app.adapter.NavigationListAdapter;

/**
 * The drawer menu of HomeActivity, declared in its layout as R.id.navigation_drawer. Its rows
 * (R.array.drawer_titles, in NavigationListAdapter's icon order) are handed to the host.
 */
public class NavigationDrawerFragment extends Fragment {

    /** Implemented by the host activity: opens what the tapped row stands for. */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        String[] titles = getResources().getStringArray(R.array.drawer_titles);
        // The rows share the height below the list's top padding.
        float top = list.getPaddingTop();
        float cellHeight = (getResources().getDisplayMetrics().heightPixels - top) / titles.length;
        list.setAdapter(new NavigationListAdapter(getActivity(), titles, cellHeight, top));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeDrawer();
                callbacks.onNavigationDrawerItemSelected(position);
            }
        });
        return list;
    }

    /** Called by the host after its layout is set: the toolbar's toggle opens and closes the drawer. */
    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}
