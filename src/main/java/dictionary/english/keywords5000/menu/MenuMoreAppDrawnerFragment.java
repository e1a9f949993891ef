/*
 * Builds a drawer that lists apps fetched from a remote source. onCreateView inflates a vertical
 * RecyclerView and asks ApiClient.fetchMoreApps for the "dict" list, and the success callback
 * attaches a MoreAppAdapter. The hosting activity calls setupDrawer to wire a toggle to its
 * DrawerLayout, which records the first opening in a preference that onCreate reads back. The
 * preference helpers use the same file and key as the left-menu fragment, so opening either drawer
 * sets the flag both read in their next onCreate.
 */
package dictionary.english.keywords5000.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.MoreAppAdapter;
import dictionary.english.keywords5000.data.ApiClient;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.MoreApp;

import java.util.ArrayList;

public class MenuMoreAppDrawnerFragment extends Fragment {

    View rootView;
    private DrawerLayout drawerLayout;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    private static final String KEY_USER_LEARNED_DRAWER = "KEY_USER_LEARNED_DRAWER";
    private boolean userLearnedDrawer;
    private boolean fromSavedState;
    private View fragmentContainerView;
    MoreAppAdapter adapter;
    /**
     * Just public method to save a value in shared preference
     *
     * @param value     string you need to store
     */
    public static void savePreference(Context context, String key, String value){
        // Stores the value as a string in the private "TEST_PREF" file. apply() commits in the
        // background.
        SharedPreferences preferences = context.getSharedPreferences("TEST_PREF", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
    /**
     * Just public method to read a value from shared preference
     */
    public static String getPreference(Context context, String key, String defaultValue){
        // A missing key returns defaultValue.
        SharedPreferences preferences = context.getSharedPreferences("TEST_PREF",0);
        return preferences.getString(key, defaultValue);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The list stays empty until the fetch succeeds, because the RecyclerView has no adapter
        // before then.
        rootView = inflater.inflate(R.layout.activity_moreapp, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // Results arrive through this callback. Both handlers cast the data object unchecked to an
        // ArrayList of MoreApp, so the callback must deliver that type or a ClassCastException
        // follows.
        ApiClient.fetchMoreApps(getActivity(), "dict", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<MoreApp> list = (ArrayList<MoreApp>)data;
                showApps(list);
            }

            @Override
            public void onError(Object errorMessage) {
                ArrayList<MoreApp> list = (ArrayList<MoreApp>)errorMessage;
                handleError(list);
            }

            public void showApps(ArrayList<MoreApp> list)
            {
                // Each successful fetch builds a fresh adapter around the returned list and
                // installs it, replacing any earlier one.
                adapter = new MoreAppAdapter(getActivity(), list);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
            }

            public void handleError(ArrayList<MoreApp> list)
            {

            }
        });

        return rootView;

    }
    /**
     * Wired the same way as in the left-menu fragment: it records the first opening, refreshes the
     * options menu on open and close, posts syncState so it runs after setup, and hides the drawer
     * indicator.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar){
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(),
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!userLearnedDrawer){
                    userLearnedDrawer = true;
                    savePreference(getActivity(),
                            KEY_USER_LEARNED_DRAWER,
                            ""+userLearnedDrawer);
                }
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        if (!userLearnedDrawer && !fromSavedState){
        }

        this.drawerLayout.setDrawerListener(drawerToggle);
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        drawerToggle.setDrawerIndicatorEnabled(false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key defaults to "false". fromSavedState is set only when the fragment is
        // recreated from a saved bundle.
        userLearnedDrawer = Boolean.valueOf(getPreference(getActivity(),KEY_USER_LEARNED_DRAWER,"false"));
        if (savedInstanceState != null){
            fromSavedState = true;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
