/*
 * Runs the main search screen: it binds the layout's views, lists top words at start, runs a new
 * search on every edit of the search box and fills a result list, next to a panel of recent words
 * loaded from a repository. Searches go through a SentencePresenter whose success callbacks pass
 * lists on to showSentences, while showWords builds the result adapter. Tapping a result records
 * it as recent and opens WordDetailActivity, or RedirectStoreActivity when a package value is
 * stored. onQueryChanged parses a JSON status reply into PrefsStore flags and can prompt an
 * update. onCreate must inflate the popup view and create the repositories before initViews and
 * setupRecentList use them.
 */
package dictionary.english.keywords5000.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.RecentAdapter;
import dictionary.english.keywords5000.adapter.SearchWordAdapter;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.menu.MenuLeftDrawerFragment;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.presenter.SentencePresenter;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.CommonUtils;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own text watcher for the search box and as the click listener for most views bound
 * in initViews, so a single onClick dispatches by view id.
 */
public class MainActivity extends BaseAppCompatActivity implements TextWatcher, View.OnClickListener, WordSearchListener {
    RelativeLayout wrapperLayout, contentLayout, wrapSearchLayout, boxSearchLayout, switchLangLayout, changeLangLayout, resultLayout, homeLayout,
            boxType1Layout, boxType2Layout, boxType3Layout, boxType4Layout, guideLayout, boxRecentLayout;
    EditText searchEditText;
    ProgressBar progressBar, homeProgressBar;
    ImageView closeSearchIcon, prevHomeIcon, nextHomeIcon, menuIcon, filterIcon, voiceIcon, settingIcon, boxType1Icon, boxType2Icon,
            boxType3Icon, boxType4Icon;
    public TextView notificationText;
    TextView englishSpanishText, spanishEnglishText, titleSText, switchLangText;
    TextView boxType1Text, boxType2Text, boxType3Text, titleWordText, typeSearchText, dateHomeText;
    public RecyclerView recentRecycler, searchRecycler, guideRecycler;
    WebView homeWebView;

    //apdater
    RecentAdapter recentAdapter = null;
    /**
     * Replaced with a new adapter on each non-empty showWords call; the close icon reuses the
     * latest one to reset its filter.
     */
    SearchWordAdapter searchAdapter;


    //menu
    DrawerLayout drawerLayout = null;
    /**
     * Inflated in onCreate with no parent before initViews runs, because initViews looks up the
     * four search-type boxes and icons inside it.
     */
    View typePopupView;
    RelativeLayout voiceLayout, boxTypeDictionaryLayout, boxTypeCollocationsLayout, boxTypeCultureLayout, boxTypeThesaurusLayout;
    ImageView boxTypeDictionaryIcon, boxTypeCollocationsIcon, boxTypeCultureIcon, boxTypeThesaurusIcon;
    WebView voiceWebView;

    /**
     * After loading succeeds, this is the same list object handed to RecentAdapter, so inserting
     * here and then calling notifyDataSetChanged is enough to update the recent panel.
     */
    ArrayList<Word> recentWords = new ArrayList<>();
    /**
     * Last non-empty list passed to showWords, which is also the list the new search adapter is
     * built on.
     */
    ArrayList<Word> searchResults = new ArrayList<>();

    private SentencePresenter searchPresenter;
    private WordRepository historyStore;
    private TopicRepository wordStore;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * closes the screen.
     */
    boolean exitPending = false;
    /**
     * Saved language read in onCreate; it picks the search hint and is the key under which tapped
     * words are stored as recent.
     */
    String languageCode = "";
    Toolbar toolbar;
    /**
     * Null while the search box is empty, otherwise its raw text; the search box click handler
     * shows the recent panel only while this is null.
     */
    String currentQuery = null;

    /**
     * Looks up every view and registers listeners, so it must run after setContentView and after
     * typePopupView is inflated, or the popup lookups would fail on a null view.
     */
    private void initViews(){
        wrapperLayout = (RelativeLayout)findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout)findViewById(R.id.rlContent);

        searchEditText = (EditText)findViewById(R.id.etValueSearch);
        boxSearchLayout = (RelativeLayout)findViewById(R.id.rlBoxSearch);
        // Keeps the keyboard closed when the screen first opens; the search box still gets focus
        // only when the user taps it.
        CommonUtils.hideKeyboard(MainActivity.this, searchEditText);

        notificationText = (TextView)findViewById(R.id.tvNotification);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        searchRecycler = (RecyclerView)findViewById(R.id.recyclerList);
        closeSearchIcon = (ImageView)findViewById(R.id.ivCloseEditSearch);

        switchLangLayout = (RelativeLayout)findViewById(R.id.rlSwitchLang);
        changeLangLayout = (RelativeLayout)findViewById(R.id.rlThayDoiNN);
        englishSpanishText = (TextView)findViewById(R.id.tvEnglishSpanish);
        spanishEnglishText = (TextView)findViewById(R.id.tvSpanishEnglish);
        titleSText = (TextView)findViewById(R.id.tvTitleS);
        switchLangText = (TextView) findViewById(R.id.tvSwitchLang);

        resultLayout = (RelativeLayout) findViewById(R.id.rlResult);
        settingIcon = (ImageView)findViewById(R.id.ivSetting);

        boxType1Layout = (RelativeLayout)findViewById(R.id.rlBoxTypeType1);
        boxType2Layout = (RelativeLayout)findViewById(R.id.rlBoxTypeType2);
        boxType1Text = (TextView)findViewById(R.id.tvBoxType1);
        boxType2Text = (TextView)findViewById(R.id.tvBoxType2);

        titleWordText = (TextView)findViewById(R.id.tvTitleWord);

        wrapSearchLayout = (RelativeLayout)findViewById(R.id.rlWrapSearch);
        homeLayout = (RelativeLayout)findViewById(R.id.rlHome);
        homeWebView = (WebView)findViewById(R.id.webviewHome);
        homeProgressBar = (ProgressBar)findViewById(R.id.progressBarHome);

        boxType3Layout = (RelativeLayout)findViewById(R.id.rlBoxTypeType3);
        boxType1Icon = (ImageView)findViewById(R.id.ivBoxType1);
        boxType2Icon = (ImageView)findViewById(R.id.ivBoxType2);
        boxType3Icon = (ImageView)findViewById(R.id.ivBoxType3);
        boxType3Text = (TextView)findViewById(R.id.tvBoxType3);

        typeSearchText = (TextView)findViewById(R.id.tvTypeSearch);

        boxType4Layout = (RelativeLayout)findViewById(R.id.rlBoxTypeType4);
        boxType4Icon = (ImageView)findViewById(R.id.ivBoxType4);

        guideLayout = (RelativeLayout)findViewById(R.id.rlGuide);
        guideRecycler = (RecyclerView)findViewById(R.id.recyclerGuide);

        dateHomeText = (TextView) findViewById(R.id.tvDateHome);
        prevHomeIcon = (ImageView)findViewById(R.id.ivPrevHome);
        nextHomeIcon = (ImageView)findViewById(R.id.ivNextHome);
        menuIcon = (ImageView) findViewById(R.id.ivMenu);
        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);

        boxRecentLayout = (RelativeLayout)findViewById(R.id.rlBoxRecent);
        recentRecycler = (RecyclerView)findViewById(R.id.recyclerListRecent);

        filterIcon = (ImageView) findViewById(R.id.ivFilter);
        voiceIcon = (ImageView) findViewById(R.id.ivVoice);

        // These four views live in the separate popup layout, not the activity layout, so they are
        // found through typePopupView rather than findViewById.
        boxTypeDictionaryLayout = typePopupView.findViewById(R.id.rlBoxTypeDictionary);
        boxTypeCollocationsLayout = typePopupView.findViewById(R.id.rlBoxTypeCollocations);
        boxTypeCultureLayout = typePopupView.findViewById(R.id.rlBoxTypeCulture);
        boxTypeThesaurusLayout = typePopupView.findViewById(R.id.rlBoxTypeThesaurus);

        boxTypeDictionaryIcon = typePopupView.findViewById(R.id.ivBoxTypeDictionary);
        boxTypeCollocationsIcon = typePopupView.findViewById(R.id.ivBoxTypeCollocations);
        boxTypeCultureIcon = typePopupView.findViewById(R.id.ivBoxTypeCulture);
        boxTypeThesaurusIcon = typePopupView.findViewById(R.id.ivBoxTypeThesaurus);

        boxTypeDictionaryLayout.setOnClickListener(this);
        boxTypeCollocationsLayout.setOnClickListener(this);
        boxTypeCultureLayout.setOnClickListener(this);
        boxTypeThesaurusLayout.setOnClickListener(this);

        voiceLayout = (RelativeLayout)findViewById(R.id.rlVoice);
        voiceWebView = (WebView)findViewById(R.id.webviewVoice);

        voiceLayout.setOnClickListener(this);

        searchEditText.addTextChangedListener(this);
        menuIcon.setOnClickListener(this);
        closeSearchIcon.setOnClickListener(this);

        switchLangLayout.setOnClickListener(this);

        changeLangLayout.setOnClickListener(this);
        englishSpanishText.setOnClickListener(this);
        spanishEnglishText.setOnClickListener(this);
        titleSText.setOnClickListener(this);


        settingIcon.setOnClickListener(this);
        boxType1Layout.setOnClickListener(this);
        boxType2Layout.setOnClickListener(this);
        boxType3Layout.setOnClickListener(this);
        typeSearchText.setOnClickListener(this);
        boxType4Layout.setOnClickListener(this);

        prevHomeIcon.setOnClickListener(this);
        nextHomeIcon.setOnClickListener(this);

        filterIcon.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);

        boxRecentLayout.setOnClickListener(this);
        closeSearchIcon.setOnClickListener(this);

    }

    /**
     * Sets up the recent-words panel and the touch handlers that show or hide it; needs
     * historyStore to be created first.
     */
    private void setupRecentList(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this);
        recentRecycler.setLayoutManager(layoutManager);

        // Loads at most 20 recent words for the saved language; the error callback does nothing,
        // so on failure no adapter is set and the panel stays empty.
        historyStore.loadRecentWords(PrefsStore.getLanguage(this), 20, new ResultCallback<ArrayList<Word>>() {
            @Override
            public void onError(ArrayList<Word> list) {

            }

            @Override
            public void onSuccess(final ArrayList<Word> list) {
                // Keeping this reference lets later result taps add words to the front of the same
                // list the adapter shows.
                recentWords = list;
                recentAdapter = new RecentAdapter(MainActivity.this, list, new RecentAdapter.RecentListener() {
                    @Override
                    public void onWordClicked(Word word, int position) {
                        Intent intent =new Intent(MainActivity.this, WordDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole recent list plus the tapped position are sent, so the detail
                        // screen receives every recent word along with the index of the one
                        // chosen.
                        bundle.putSerializable("objects", recentWords);
                        bundle.putInt("index", position);
                        bundle.putString("type", "");
                        intent.putExtra("WORD", bundle);
                        startActivity(intent);
                    }
                });
                recentRecycler.setItemAnimator(new DefaultItemAnimator());
                recentRecycler.setAdapter(recentAdapter);
            }
        });

        // This listener is attached to the recent list, so touching it keeps the recent box
        // visible; returning false leaves scrolling and item clicks to the recycler.
        recentRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(view.getId() == R.id.recyclerListRecent){
                    boxRecentLayout.setVisibility(View.VISIBLE);
                }
                else {
                    boxRecentLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Touching the result list hides the recent box; returning false lets the touch still
        // scroll or click results.
        searchRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                boxRecentLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * A non-empty list replaces the result adapter and shows the results; an empty one hides the
     * result area and shows a plain "No results" message instead.
     */
    @Override
    public void showWords(final ArrayList<Word> list) {
        if (list.size() > 0) {
            searchResults = list;
            resultLayout.setVisibility(View.VISIBLE);
            searchRecycler.setVisibility(View.VISIBLE);

            notificationText.setVisibility(View.GONE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this);
            searchRecycler.setLayoutManager(layoutManager);

            // A new layout manager and adapter are made on each call, so the previous list's
            // scroll position is not kept.
            searchAdapter = new SearchWordAdapter(this, searchResults , new SearchWordAdapter.WordAdapterListener() {
                @Override
                public void onResultCount(int count) {
                    // The adapter reports how many rows remain after its own filtering; zero hides
                    // the list and shows the no-result text centred, any other count shows the
                    // list again.
                    if(count == 0){
                        searchRecycler.setVisibility(View.GONE);
                        notificationText.setGravity(Gravity.CENTER_HORIZONTAL);
                        notificationText.setText(getResources().getString(R.string.no_result));
                        notificationText.setVisibility(View.VISIBLE);
                    }
                    else {
                        searchRecycler.setVisibility(View.VISIBLE);
                        notificationText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onItemClick(Word word, int defaultIndex) {
                    Intent intent;
                    // With no stored package value the tap opens the word details; once
                    // onQueryChanged has saved a non-empty package, every tap opens the redirect
                    // screen instead.
                    if(PrefsStore.getFirstLoadPackage(MainActivity.this).equals("")) {
                        boolean isNew = true;
                        // Matches on word id, so a word already in the recent list is not added a
                        // second time; a new word goes to index 0 and shows first.
                        for (int ii = 0; ii < recentWords.size(); ii++) {
                            if (recentWords.get(ii).getId() == word.getId()) {
                                isNew = false;
                                break;
                            }
                        }

                        if (isNew) {
                            recentWords.add(0, word);
                            recentAdapter.notifyDataSetChanged();
                        }
                        // The word is recorded under the current language on every tap, whether or
                        // not it was already in the in-memory recent list.
                        historyStore.addRecentWord(languageCode, word.getId());
                        intent = new Intent(MainActivity.this, WordDetailActivity.class);

                        Bundle bundle = new Bundle();
                        // Sends the full result list this adapter was built from, with the tapped
                        // index, so the detail screen can move through the other results.
                        bundle.putSerializable("objects", list);
                        bundle.putInt("index", defaultIndex);
                        bundle.putString("type", "");
                        intent.putExtra("WORD", bundle);
                    }
                    else{
                            intent = new Intent(MainActivity.this, RedirectStoreActivity.class);
                    }
                    startActivity(intent);
                }

                @Override
                public void onLikeClick(Word word, int defaultIndex) {

                }
            });

            searchRecycler.setItemAnimator(new DefaultItemAnimator());
            searchRecycler.setAdapter(searchAdapter);
        } else {
            // Both the result area and the list are hidden, leaving only the message visible.
            resultLayout.setVisibility(View.GONE);
            searchRecycler.setVisibility(View.GONE);
            notificationText.setVisibility(View.VISIBLE);
            notificationText.setText("No results");
        }
    }


    /**
     * Order matters here: layout, popup inflation, view binding, presenter and repositories, then
     * the searches and panels that depend on them, and finally the banner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must come before initViews, which reads the popup's child views through this reference.
        typePopupView = getLayoutInflater().inflate(R.layout.popup_type_search, null);
        PrefsStore.saveDbStatus(this, true);

        initViews();
        // Stored before any search, since every searchSentences call reads the type back through
        // PrefsStore.getType.
        PrefsStore.saveType(this, "start");
        languageCode = PrefsStore.getLanguage(this);
        // Only the "english-longman" language code gets the literal English hint; any other code,
        // including an empty one, gets the string resource hint.
        if(languageCode.equals("english-longman")){
            searchEditText.setHint("Search...");
        }
        else{
            searchEditText.setHint(getResources().getString(R.string.search_tint_2));
        }

        // The presenter, historyStore and wordStore are created here, before setupRecentList,
        // which calls historyStore right away.
        searchPresenter = new SentencePresenter(MainActivity.this, this);
        historyStore = new WordRepository(this);

        wordStore = new TopicRepository(this);

        //---- drawer + toolbar -----------------------
        MenuLeftDrawerFragment drawerFragment = (MenuLeftDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setupDrawer(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        titleWordText.setText("Top words");
        // An empty query with the "top" mode fills the list with top words until the user types.
        searchPresenter.searchSentences("", "top", PrefsStore.getType(this), new ResultCallback<ArrayList<Word>>() {
            @Override
            public void onError(ArrayList<Word> list) {

            }

            @Override
            public void onSuccess(ArrayList<Word> list) {
               searchPresenter.showSentences(list);
            }
        });

        // Runs after the repositories exist; the recent list loads while the top-words search is
        // already under way.
        setupRecentList();

        try {
            // The app's own version name is passed to checkVersion. A NameNotFoundException
            // only logs and skips the call.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // The success result goes straight to the presenter's showMessage; errors are ignored.
            searchPresenter.checkVersion(version, new ResultCallback<String>() {
                @Override
                public void onError(String errorString) {

                }

                @Override
                public void onSuccess(String result) {
                    searchPresenter.showMessage(result);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recent panel opens only when there are saved words and the search box is
                // empty; otherwise it stays hidden.
                if(recentWords.size() > 0){
                    if(recentWords.size() > 3){
                        // With more than three recent words the panel gets a fixed height; the dp
                        // values are scaled by screen density, so at density 2.0 this gives 320 px
                        // height, 20 px side margins and 208 px top margin.
                        int height = (int)(160 * getResources().getDisplayMetrics().density);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                        int sideMargin = (int)(10 * getResources().getDisplayMetrics().density);
                        int margin = (int)(104 * getResources().getDisplayMetrics().density);

                        layoutParams.setMargins(sideMargin, margin, sideMargin, 0);

                        boxRecentLayout.setLayoutParams(layoutParams);
                    }

                    if(currentQuery == null){
                        boxRecentLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        boxRecentLayout.setVisibility(View.GONE);
                    }
                }
                else{
                    boxRecentLayout.setVisibility(View.GONE);
                }
            }
        });

        // The banner is added last, once wrapperLayout and contentLayout are bound.
        AdManager adManager = new AdManager(MainActivity.this);
        adManager.showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);
    }


    /**
     * Expects a JSON object with a "success" flag and a "data" object whose fields arrive as
     * strings; a JSONException is only printed, leaving saved preferences unchanged.
     */
    @Override
    public void onQueryChanged(String results) {
        try {
            JSONObject jsonObject = new JSONObject(results);
            String success = jsonObject.getString("success");
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other value
            // skips the whole update.
            if (Boolean.parseBoolean(success)) {
                JSONObject jData = jsonObject.getJSONObject("data");
                // The "update", "payment" and "po" fields are read as text and converted, so a
                // value such as "1" becomes the int 1 and "true" becomes true.
                final int update = Integer.parseInt(jData.getString("update"));

                int payment = Integer.parseInt(jData.getString("payment"));
                String packageLoad = jData.getString("package");
                boolean showAlert = Boolean.parseBoolean(jData.getString("po"));

                PrefsStore.saveLimitPage(this, showAlert);
                // A non-empty package string is saved as-is and anything else clears it; this
                // value decides where result taps go in showWords.
                if (!packageLoad.equals("") && packageLoad.length() > 0) {
                    PrefsStore.saveFirstLoadPackage(this, packageLoad);
                } else {
                    PrefsStore.saveFirstLoadPackage(this, "");
                }
                // Only an update value of exactly 1 opens the confirm screen, launched with
                // request code 456 so onActivityResult can recognise its reply.
                if (update == 1) {
                    Intent confirmIntent = new Intent(MainActivity.this, ConfirmNotification2Activity.class);
                    confirmIntent.putExtra("TITLE", getResources().getString(R.string.notification));
                    confirmIntent.putExtra("DESCRIPTION", getResources().getString(R.string.update_version));
                    confirmIntent.putExtra("BTN_OK", getResources().getString(R.string.confirm));
                    confirmIntent.putExtra("TYPE", "");

                    startActivityForResult(confirmIntent, 456);
                }
                // Online status is saved as true only when payment equals 1.
                PrefsStore.saveOnlineStatus(this, payment == 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the reply to request 456 with result code 1456 is handled; a "STATUS" of "OK" opens
        // the app's store page in a viewer.
        if (requestCode == 456 && resultCode == 1456) {
            String status = data.getStringExtra("STATUS");
            if (status.equals("OK")) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=dictionary.english.keywords5000");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    //Tra tu
    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit, so each typed character starts a new search; a non-empty box
        // hides the recent, home and guide panels and shows the close icon.
        if (editable.length() > 0) {
            boxRecentLayout.setVisibility(View.GONE);
            homeLayout.setVisibility(View.GONE);
            guideLayout.setVisibility(View.GONE);

            closeSearchIcon.setVisibility(View.VISIBLE);

            currentQuery = editable.toString();
            // currentQuery keeps the raw text, while apostrophes are removed from the search
            // string, so typing don't searches for dont.
            String query = editable.toString().replace("'", "");
            titleWordText.setText("Results");
            searchPresenter.searchSentences(query, "search", PrefsStore.getType(this), new ResultCallback<ArrayList<Word>>() {
                @Override
                public void onError(ArrayList<Word> list) {

                }

                @Override
                public void onSuccess(ArrayList<Word> list) {
                    searchPresenter.showSentences(list);
                }
            });

        } else {
            // Clearing the box resets currentQuery, hides the close icon and reloads the top-words
            // list, the same search made in onCreate.
            currentQuery = null;
            closeSearchIcon.setVisibility(View.GONE);
            titleWordText.setText("Top words");
            searchPresenter.searchSentences("", "top", PrefsStore.getType(this), new ResultCallback<ArrayList<Word>>() {
                @Override
                public void onError(ArrayList<Word> list) {

                }

                @Override
                public void onSuccess(ArrayList<Word> list) {
                   searchPresenter.showSentences(list);
                }
            });

        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * A back press first closes an open drawer; otherwise it needs two presses within 2000 ms to
     * leave the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if(drawer.isDrawerOpen(Gravity.START)){
            drawer.closeDrawer(Gravity.START);
        }
        else{
            if (exitPending) {
                super.onBackPressed();
            } else {
                exitPending = true;
                Toast.makeText(MainActivity.this, getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
                // Resets the flag after 2000 ms, so a later single press shows the toast again
                // instead of exiting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        }

    }

    /**
     * Each branch matches one view id; the menu button opens the drawer and also hides the
     * keyboard so it does not cover the menu.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(R.id.ivMenu == id){
            drawerLayout.openDrawer(Gravity.LEFT);
            CommonUtils.hideKeyboard(this, searchEditText);
        }
        else if(R.id.ivCloseEditSearch == id){
            // Clearing the text triggers afterTextChanged, which reloads top words, and the filter
            // call resets the adapter's filtering to an empty query.
            searchEditText.setText("");
            searchAdapter.getFilter().filter("");
        }

        else if(R.id.ivSetting == id){
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            startActivityForResult(intent, 4567);
        }

        else if(R.id.rlBoxTypeType3 == id){
            startActivity(new Intent(MainActivity.this, HistorySearchWordActivity.class));
        }
    }

    /**
     * The theme color is reapplied on every resume, so a color saved while another screen was in
     * front takes effect on return.
     */
    @Override
    public void onResume(){
        super.onResume();

        @SuppressLint("ResourceType") String colorStr = PrefsStore.getThemeColor(this);
        // Setting the status bar color needs API 21 or higher, and the bar must draw its own
        // background without the translucent flag; older versions only get the search bar color
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(colorStr));
        }

        // The search area background is set on every API level with the same saved color string.
        wrapSearchLayout.setBackgroundColor(Color.parseColor(colorStr));
    }
}
