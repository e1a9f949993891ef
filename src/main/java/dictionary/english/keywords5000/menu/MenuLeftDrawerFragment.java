/*
 * Builds the app's left navigation menu and the drawer that holds it. onCreate reads from shared
 * preferences whether the user has opened the drawer before. onCreateView inflates the menu, hides
 * several rows, routes row clicks to onClick and builds a sign-in client. The hosting activity
 * calls setupDrawer with its DrawerLayout and toolbar. onClick maps the tapped row's id to an
 * activity, an external view intent, the settings screen started for a result, or login and
 * logout. onResume recolors the two header rows from the stored theme color.
 */
package dictionary.english.keywords5000.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.auth.api.a_2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.translate.TranslateActivity;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.view.DictionaryUsActivity;
import dictionary.english.keywords5000.view.FavouriteWordTabActivity;
import dictionary.english.keywords5000.view.HistorySearchWordActivity;
import dictionary.english.keywords5000.view.LongmanStoreActivity;
import dictionary.english.keywords5000.view.MyVocabularyActivity;
import dictionary.english.keywords5000.view.PremiumActivity;
import dictionary.english.keywords5000.view.PronunciationActivity;
import dictionary.english.keywords5000.view.QuizzesEnglishActivity;
import dictionary.english.keywords5000.view.RecordActivity;
import dictionary.english.keywords5000.view.SettingActivity;
import dictionary.english.keywords5000.view.TopWordsActivity;
import dictionary.english.keywords5000.view.TopicActivity;
import dictionary.english.keywords5000.view.UsAppActivity;

public class MenuLeftDrawerFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        com.google.android.gms.common.api.f.OnConnectionFailedListener{


    private View fragmentContainerView;
    /**
     * Loaded in onCreate from the KEY_USER_LEARNED_DRAWER preference, defaulting to "false". It
     * becomes true, and is saved, the first time the drawer opens.
     */
    private boolean userLearnedDrawer;
    /**
     * True only when onCreate received a saved-instance bundle, meaning the fragment is being
     * recreated rather than created fresh.
     */
    private boolean fromSavedState;
    View rootView;
    /**
     * Stays null until setupDrawer runs, so onClick checks it before closing the drawer from the
     * Home row.
     */
    private DrawerLayout drawerLayout = null;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    RelativeLayout w1Layout,w2Layout,favouriteLayout,wrapperLayout,historyLayout,homeLayout,
            dictionaryUsLayout;
    RelativeLayout settingLayout;
    RelativeLayout recordLayout;
    RelativeLayout usAppLayout;
    RelativeLayout ratingLayout;
    RelativeLayout aboutWebsiteLayout;
    RelativeLayout translateLayout;
    RelativeLayout topicLayout;
    RelativeLayout pronunciationLayout,myVocabularyLayout;

    ImageView helpImageView;
    RelativeLayout premiumLayout;
    RelativeLayout loginLayout,logoutLayout;
    RelativeLayout testLayout;
    RelativeLayout topWordsSLayout;
    RelativeLayout topWordsWLayout;
    RelativeLayout longmanStoreLayout;
    DrawerState drawerState  = null;

    private static final String KEY_USER_LEARNED_DRAWER = "KEY_USER_LEARNED_DRAWER";
    public abstract static class DrawerState{
    }
    /**
     * Just public method to save a value in shared preference
     *
     * @param value     string you need to store
     */
    public static void savePreference(Context context, String key, String value){
        // Drawer preferences live in the private-mode (0) file "TEST_PREF". apply() writes in the
        // background, so the call returns before the value reaches disk.
        SharedPreferences preferences = context.getSharedPreferences("TEST_PREF", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    com.google.android.gms.common.api.f apiClient;
    /**
     * onActivityResult matches this request code to send a returned result to handleSignInResult.
     * The settings screen uses 4567, which is passed only to the superclass.
     */
    private static final int RC_SIGN_IN = 7;
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    /**
     * isLoggedIn starts false and flips only on a successful result, so any other outcome shows
     * the login row again.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("PROFILE", "handleSignInResult:" + result.isSuccess());
        boolean isLoggedIn = false;
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount account = result.getSignInAccount();
            account.e();
            Log.d("T1", account.c());
            isLoggedIn = true;
        }
        setLoggedIn(isLoggedIn);
    }
    /**
     * Keeps one of the two rows visible and the other GONE, so the menu offers login or logout but
     * never both at once.
     */
    private void setLoggedIn(boolean isLoggedIn) {
        if (isLoggedIn){
            loginLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * rootView must already be inflated. No findViewById result is checked for null, so every id
     * must exist in activity_left_menu.
     */
    private void initViews(){
        w1Layout  = rootView.findViewById(R.id.rlW1);
        w2Layout  = rootView.findViewById(R.id.rlW2);
        favouriteLayout  = rootView.findViewById(R.id.rlFavourite);
        wrapperLayout  = rootView.findViewById(R.id.rlWrapper);
        historyLayout  = rootView.findViewById(R.id.rlHistory);
        homeLayout  = rootView.findViewById(R.id.rlHome);
        settingLayout  = rootView.findViewById(R.id.rlSetting);
        recordLayout= rootView.findViewById(R.id.rlRecord);
        usAppLayout= rootView.findViewById(R.id.rlUsApp);
        ratingLayout= rootView.findViewById(R.id.rlRating);
        aboutWebsiteLayout= rootView.findViewById(R.id.rlAboutWebsite);
        translateLayout= rootView.findViewById(R.id.rlTranslate);
        topicLayout= rootView.findViewById(R.id.rlTopic);
        pronunciationLayout= rootView.findViewById(R.id.rlPronunciation);
        helpImageView= rootView.findViewById(R.id.ivHelp);
        premiumLayout= rootView.findViewById(R.id.rlPremium);
        testLayout= rootView.findViewById(R.id.rlTest);
        dictionaryUsLayout= rootView.findViewById(R.id.rlDictionaryUs);
        topWordsSLayout= rootView.findViewById(R.id.rlTopwordS);
        topWordsWLayout= rootView.findViewById(R.id.rlTopwordW);
        longmanStoreLayout= rootView.findViewById(R.id.rlLongmanStore);
        myVocabularyLayout = rootView.findViewById(R.id.rlMyVocabulary);
        loginLayout = rootView.findViewById(R.id.rlLogin);
        logoutLayout = rootView.findViewById(R.id.rlLogout);

        // These rows are hidden but still get click listeners below, so their onClick branches run
        // only if a row is made visible again.
        usAppLayout.setVisibility(View.GONE);
        aboutWebsiteLayout.setVisibility(View.GONE);
        premiumLayout.setVisibility(View.GONE);
        longmanStoreLayout.setVisibility(View.GONE);
        topicLayout.setVisibility(View.GONE);
        topWordsSLayout.setVisibility(View.GONE);
        topWordsWLayout.setVisibility(View.GONE);

        testLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
        pronunciationLayout.setVisibility(View.GONE);

        // The fragment handles all these clicks itself. w1Layout and w2Layout get no listener;
        // they are only recolored by applyColorTheme.
        favouriteLayout.setOnClickListener(this);
        wrapperLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        usAppLayout.setOnClickListener(this);
        ratingLayout.setOnClickListener(this);
        aboutWebsiteLayout.setOnClickListener(this);
        translateLayout.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        pronunciationLayout.setOnClickListener(this);
        helpImageView.setOnClickListener(this);
        premiumLayout.setOnClickListener(this);
        testLayout.setOnClickListener(this);
        dictionaryUsLayout.setOnClickListener(this);
        topWordsSLayout.setOnClickListener(this);
        topWordsWLayout.setOnClickListener(this);
        longmanStoreLayout.setOnClickListener(this);
        myVocabularyLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

    }
    /**
     * Relies on apiClient, which is built in onCreateView, so it must run after that. The outcome
     * comes back through onActivityResult with request code 7.
     */
    private void signIn() {
        Intent signInIntent = a_2.h.a(apiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    /**
     * The menu switches to the login row only when the asynchronous callback fires, not at the
     * moment of the tap.
     */
    private void signOut() {
        a_2.h.b(
                apiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        setLoggedIn(false);
                    }
                });
    }
    /**
     * Just public method to read a value from shared preference
     */
    public static String getPreference(Context context, String key, String defaultValue){
        // Reads from the same "TEST_PREF" file that savePreference writes. A missing key returns
        // defaultValue.
        SharedPreferences preferences = context.getSharedPreferences("TEST_PREF",0);
        return preferences.getString(key, defaultValue);
    }

    /**
     * The top row always takes the stored theme color. The second row gets a paired shade for
     * three known colors: for example, "#03AE9E" gives w2Layout "#449e95", while any other value
     * reuses the theme color. Color.parseColor throws IllegalArgumentException if the stored
     * string is not a valid color.
     */
    private void applyColorTheme(){
        String themeColor = PrefsStore.getThemeColor(getContext());
        w1Layout.setBackgroundColor(Color.parseColor(themeColor));

        if (themeColor.equals("#025197"))
            w2Layout.setBackgroundColor(Color.parseColor("#1e6db1"));
        else if (themeColor.equals("#03AE9E"))
            w2Layout.setBackgroundColor(Color.parseColor("#449e95"));
        else if (themeColor.equals("#B80E1D"))
            w2Layout.setBackgroundColor(Color.parseColor("#ce313e"));
        else w2Layout.setBackgroundColor(Color.parseColor(themeColor));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_left_menu, container,false);
        // Must follow inflation, because initViews looks up every row inside rootView.
        initViews();
        // Builds sign-in options that request the user's email address; the client builder below
        // receives them.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.f).requestEmail().build();
        apiClient = new com.google.android.gms.common.api.f.a(getActivity())
                .a(getActivity(), this)
                .a(a_2.e_3, gso)
                .b();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in request code is handled here. Results from the settings screen reach
        // only the superclass.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = a_2.h.a(data);
            handleSignInResult(result);
        }
    }

    /**
     * The hosting activity calls this with the container id, its DrawerLayout and its toolbar.
     * Until it runs, drawerLayout is null, and the Home row cannot close the drawer.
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
                // The preference is written only on the first opening; later openings skip the
                // write because the flag is already true.
                if (!userLearnedDrawer){
                    userLearnedDrawer = true;
                    savePreference(getActivity(),
                            KEY_USER_LEARNED_DRAWER,
                            ""+userLearnedDrawer);
                }
                // Makes the activity rebuild its options menu for the drawer's new state.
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
        // Posting delays syncState until the DrawerLayout processes its message queue, after this
        // setup has returned, so the toggle reads the drawer's settled open or closed state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // With the indicator turned off, the toggle shows no drawer icon on the toolbar.
        drawerToggle.setDrawerIndicatorEnabled(false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean.valueOf returns true only for "true" (case ignored). A missing key falls back to
        // "false", so a first launch starts as not learned.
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
    public void onClick(View v) {
        // Rows that open a plain activity set i and fall through to the single startActivity at
        // the end. Rows with their own action return early. Home only closes the drawer and leaves
        // i null.
        int id = v.getId();
        Intent i = null;
        // The help icon opens the same activity as the pronunciation row.
        if (id == R.id.ivHelp) {
            i = new Intent(getActivity(), PronunciationActivity.class);
        } else
        {
            if (id == R.id.rlHome){
                if (drawerLayout != null){
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
            else if (id == R.id.rlFavourite)
                i = new Intent(getActivity(), FavouriteWordTabActivity.class);
            else if (id == R.id.rlHistory)
                i = new Intent(getActivity(), HistorySearchWordActivity.class);
            else if (id == R.id.rlSetting)
            {
                // Started for a result with request code 4567, so onActivityResult is called when
                // settings finishes.
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(settingIntent, 4567);
                return;
            }
            else if (id == R.id.rlRating)
            {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=dictionary.english.keywords5000");
                // Opens the URI with ACTION_VIEW in whatever app handles it. startActivity throws
                // ActivityNotFoundException if none can.
                i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                return;
            }
            else if (id == R.id.rlRecord)
            {
                i = new Intent(getActivity(), RecordActivity.class);
            }
            else if (id == R.id.rlUsApp) {
                i = new Intent(getActivity(), UsAppActivity.class);
            }
            else if (id == R.id.rlAboutWebsite)
            {
                Uri uri = Uri.parse("https://publisher.example");
                i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                return;

            } else if(id == R.id.rlTranslate)
                i = new Intent(getActivity(), TranslateActivity.class);
            else if (id == R.id.rlTopic)
                i = new Intent(getActivity(), TopicActivity.class);
            else if (id == R.id.rlPronunciation)
                i = new Intent(getActivity(), PronunciationActivity.class);
            else if (id == R.id.rlPremium)
                i = new Intent(getActivity(), PremiumActivity.class);
            else if (id == R.id.rlTest)
                i = new Intent(getActivity(), QuizzesEnglishActivity.class);
            else if (id == R.id.rlDictionaryUs)
                i = new Intent(getActivity(), DictionaryUsActivity.class);
            else if (id == R.id.rlTopwordS)
            {
                // Both top-words rows open the same activity and differ only in the "TYPE" extra:
                // "S" here, "W" below.
                i  = new Intent(getContext(), TopWordsActivity.class);
                i.putExtra("TYPE","S");
            }

            else if (id == R.id.rlTopwordW)
            {
                i  = new Intent(getContext(), TopWordsActivity.class);
                i.putExtra("TYPE","W");
            }

            else if (id == R.id.rlLongmanStore)
                i = new Intent(getActivity(), LongmanStoreActivity.class);
            else if (id == R.id.rlMyVocabulary)
                i = new Intent(getActivity(), MyVocabularyActivity.class);
            else if (id == R.id.rlLogin)
            {
                // Returns at once because the outcome arrives later through onActivityResult, not
                // through i.
                signIn();
                return;
            } else if (id == R.id.rlLogout)
            {
                signOut();
                return;
            }

        }
        // i is still null for Home and for any id not matched above, so nothing is started.
        if (i != null)
            startActivity(i);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves the touch event unconsumed, so normal event handling continues.
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Recolors on every resume, so a theme color that changed while the fragment was paused
        // shows when it returns.
        applyColorTheme();
    }

}
