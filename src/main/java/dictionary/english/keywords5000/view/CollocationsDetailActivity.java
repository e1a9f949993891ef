/*
 * Shows one collocation at a time from a list passed in the launching intent, with previous and
 * next navigation, and writes the entry's HTML into a WebView. onCreate reads the list and
 * position, binds views and builds the presenter and repositories; showEntry then refreshes
 * buttons and flags and asks the presenter to load the entry, and onItemSelected writes the page.
 * Around this sit pronunciation playback, audio download and deletion, a voice recorder with timed
 * replay and save, group adding, a text size popup and interstitial ads. Fields carry the shared
 * state: index and currentItem, the recorder, player and pending take, and the download ring's
 * handler and value.
 */
package dictionary.english.keywords5000.view;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.GroupAddAdapter;
import dictionary.english.keywords5000.ads.AdMobInterstitial;
import dictionary.english.keywords5000.ads.FacebookInterstitial;
import dictionary.english.keywords5000.audio.AudioPlayTask;
import dictionary.english.keywords5000.data.AdsStore;
import dictionary.english.keywords5000.data.CollocationRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.VocabularyDao;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.data.model.Lesson2;
import dictionary.english.keywords5000.data.model.Progress;
import dictionary.english.keywords5000.data.model.Session;
import dictionary.english.keywords5000.data.model.Stats;
import dictionary.english.keywords5000.data.model.VoiceRecord;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.presenter.QuizPresenter;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.NetworkUtils;
import dictionary.english.keywords5000.utils.DownloadListener;
import dictionary.english.keywords5000.utils.DownloadTask;
import dictionary.english.keywords5000.utils.InputDialog;
import dictionary.english.keywords5000.utils.PermissionChecker;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.utils.RecordFileUtils;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered as the click listener for every bound control, including those in the add-vocabulary
 * overlay and the create-group popup, as the DownloadListener of each DownloadTask started in
 * downloadAudio, and as the ItemSelectionListener whose onItemSelected renders an entry.
 */
public class CollocationsDetailActivity extends BaseAppCompatActivity implements View.OnClickListener, DownloadListener, ItemSelectionListener {
    RelativeLayout layoutPrev, layoutNext, layoutSpeaker, layoutLike, layoutSa, layoutVoice
            , layoutPopupDownMp3, layoutRecord, layoutSpeaker2, layoutCopy, layoutSize, layoutAddVocabulary;
    ImageView closeIcon, moreIcon,prevIcon, nextIcon, voiceIcon, saIcon, likeIcon, speakerIcon, recordPlayIcon, recordReplayIcon, speaker2Icon;
    ProgressBar progressBar, progressBarPhatAm, progressBarPhatAm2;
    TextView wordText, destinationText, prevText, nextText, recordTimeText, recordSaveText, recordReplayText,notificationText;
    WebView webView;
    WebSettings webSettings;
    /**
     * dataList is the whole list from the intent and index the position shown; showEntry with an
     * empty type re-reads currentItem from dataList at index. The prev and next buttons become
     * non-clickable at the two ends, which is what keeps index inside 0 to size minus one when
     * onClick moves it.
     */
    ArrayList<Collocation> dataList;
    int index;
    Collocation currentItem;
    LinearLayout layoutRecordBar;
    RelativeLayout layoutWrapper, layoutContent;
    private RingProgressBar downloadProgress;

    /**
     * Created with the activity on the main thread, so both the record and the replay ticks run
     * there; each tick posts the next one a second later, and a chain stops once its icon is no
     * longer selected.
     */
    private final Handler timerHandler = new Handler();
    /* voice record */
    private static String recordPath;
    /**
     * Both are null while idle. The recorder is created by startRecording and released by
     * stopRecording, by closing the record panel or by onStop; the player is created per replay by
     * startPlayback and released by stopPlayback, the panel close or onStop.
     */
    private MediaRecorder mediaRecorder = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Kept in a field so onOk can dismiss the dialog after a successful save.
     */
    InputDialog saveRecordDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collocations_detail);
        mAdManager = new AdManager(this);
        dataStore = new AdsStore(this);
        adsSettings = dataStore.getAds();
        // The launching intent must carry a bundle under COLLOCATIONS holding a serializable list
        // of Collocation under objects and a position under index; getBundleExtra returns null
        // without it, and dataList.get throws for a position outside the list.
        Bundle b = getIntent().getBundleExtra("COLLOCATIONS");
        dataList = (ArrayList<Collocation>) b.getSerializable("objects");
        index = b.getInt("index");
        currentItem = dataList.get(index);
        // bindViews has to come first: applyStatusBarColor paints layoutTopBar, and showEntry and
        // setupAppBar use the views it looks up.
        bindViews();
        applyStatusBarColor();

        // The repositories must exist before showEntry, which uses the presenter, and before
        // requestAd, which uses dataStore and adsSettings.
        cacheManager = new CollocationRepository(this);
        presenter = new QuizPresenter(this, this);
        recordManager = new TopicRepository(this);
        vocabularyManager = new VocabularyDao(this);

        // An empty type makes showEntry take currentItem from dataList at index and set the prev
        // and next buttons; the second argument is not read.
        showEntry("", "");

        // The two interstitial singletons are set up with this activity; when requestAd decides to
        // show an ad it tries the AdMob one and, when that reports false, the Facebook one.
        FacebookInterstitial.getInstance().init(this);
        AdMobInterstitial.getInstance().init(this);

        setupAppBar();
        AdManager adManager = new AdManager(this);
        // The banner call receives the ads_1 string and two layouts found by bindViews, so it has
        // to stay after bindViews.
        adManager.showBanner(getResources().getString(R.string.ads_1), layoutTong, layoutRecord);
    }

    AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar detailToolbar;

    /**
     * Fixes the app bar at 100 dp, cast to whole pixels: with a density of 2.75 that is 275
     * pixels, and with 1.5 it is 150. The offset listener then tracks whether the bar is fully
     * collapsed.
     */
    private void setupAppBar() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();

        float density = getResources().getDisplayMetrics().density;
        int appbarHeight = (int) (100 * density);

        ViewGroup.LayoutParams appbarParams = appBar.getLayoutParams();
        appbarParams.height = appbarHeight;

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The scroll range is read once, on the first offset callback, and kept in the
                // listener's own field; -1 marks it as not read yet.
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // AppBarLayout reports 0 when fully expanded and minus the scroll range when fully
                // collapsed, so with a range of 180 an offset of -180 sums to 0 and counts as
                // collapsed, while -90 does not.
                boolean collapsed = totalScrollRange + offset == 0;
                if (collapsed == true) {
                    if (this.collapsed == true) {
                        return;
                    }
                }
                // this here is the anonymous listener, so collapsed is the listener's own field
                // declared below, not a field of the activity.
                this.collapsed = collapsed;
            }

            int totalScrollRange = -1;
            boolean collapsed = false;
        });
    }

    /**
     * Drawable name of the icon chosen for a new group: showCreateGroupPopup resets it to its
     * default, the icon picker result in onActivityResult replaces it, and createVocabularyGroup
     * stores it as the group's description.
     */
    String iconName;
    /**
     * The colour comes from PrefsStore as a string for Color.parseColor, which throws
     * IllegalArgumentException on a value it cannot parse. The status bar is coloured only on API
     * 21 and later; the top bar is coloured on every version.
     */
    private void applyStatusBarColor() {
        String color = PrefsStore.getThemeColor(this);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // and the status bar is not translucent, hence the two flag changes first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }

        layoutTopBar.setBackgroundColor(Color.parseColor(color));
    }

    RelativeLayout layoutTong, layoutTopBar;
    /**
     * Looks up every view this activity uses and routes their clicks to onClick. It must run
     * before anything that touches these fields, including applyStatusBarColor, setupAppBar and
     * showEntry.
     */
    private void bindViews() {
        layoutWrapper = (RelativeLayout) findViewById(R.id.rlWrapper);
        layoutContent = (RelativeLayout) findViewById(R.id.rlContent);
        notificationText = (TextView) findViewById(R.id.tvNotification);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        closeIcon =(ImageView) findViewById(R.id.ivClose);
        webView =(WebView) findViewById(R.id.webview);
        destinationText =(TextView) findViewById(R.id.tvDestination);
        layoutPrev = (RelativeLayout) findViewById(R.id.rlPrev);
        layoutNext = (RelativeLayout) findViewById(R.id.rlNext);
        prevIcon = (ImageView) findViewById(R.id.ivPrev);
        prevText =(TextView) findViewById(R.id.tvPrev);
        nextIcon =(ImageView) findViewById(R.id.ivNext);
        nextText =(TextView) findViewById(R.id.tvNext);
        wordText =(TextView)findViewById(R.id.tvWord);
        voiceIcon =(ImageView) findViewById(R.id.ivVoice);
        saIcon =(ImageView) findViewById(R.id.ivSa);
        likeIcon =(ImageView) findViewById(R.id.ivLike);
        speakerIcon =(ImageView) findViewById(R.id.ivSpeaker);
        progressBarPhatAm = (ProgressBar) findViewById(R.id.progressBarPhatAm);
        layoutSpeaker =(RelativeLayout) findViewById(R.id.rlSpeaker);
        layoutLike =(RelativeLayout) findViewById(R.id.rlLike);
        layoutSa =(RelativeLayout) findViewById(R.id.rlSa);
        layoutVoice =(RelativeLayout) findViewById(R.id.rlVoice);
        downloadProgress = findViewById(R.id.progress_bar_download);
        layoutPopupDownMp3 = (RelativeLayout) findViewById(R.id.rlPopupDownMp3);
        recordPlayIcon = (ImageView) findViewById(R.id.ivRecordPlay);
        layoutRecord = (RelativeLayout) findViewById(R.id.rlRecord);
        recordReplayIcon = (ImageView) findViewById(R.id.ivRecordReplay);
        recordTimeText = (TextView) findViewById(R.id.tvRecordTime);
        recordSaveText =(TextView) findViewById(R.id.tvRecordSave);
        recordReplayText = findViewById(R.id.tvRecordReplay);
        layoutRecordBar = (LinearLayout) findViewById(R.id.lnRecord);
        moreIcon = (ImageView) findViewById(R.id.ivMore);
        layoutSpeaker2 = findViewById(R.id.rlSpeaker2);
        speaker2Icon = findViewById(R.id.ivSpeaker2);
        progressBarPhatAm2 = (ProgressBar) findViewById(R.id.progressBarPhatAm2);
        appBar = findViewById(R.id.appbar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        detailToolbar = findViewById(R.id.detail_toolbar);
        layoutCopy = findViewById(R.id.rlCopy);
        layoutTopBar = findViewById(R.id.rlTopBar);
        layoutTong = findViewById(R.id.rlTong);
        layoutSize = findViewById(R.id.rlSize);
        layoutAddVocabulary = findViewById(R.id.rlAddVocabulary);

        closeIcon.setOnClickListener(this);
        layoutPrev.setOnClickListener(this);
        layoutNext.setOnClickListener(this);
        layoutSpeaker.setOnClickListener(this);
        layoutLike.setOnClickListener(this);
        layoutSa.setOnClickListener(this);
        layoutVoice.setOnClickListener(this);
        recordPlayIcon.setOnClickListener(this);
        recordReplayIcon.setOnClickListener(this);
        recordSaveText.setOnClickListener(this);
        layoutRecordBar.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        layoutSpeaker2.setOnClickListener(this);
        layoutCopy.setOnClickListener(this);
        layoutSize.setOnClickListener(this);
        layoutAddVocabulary.setOnClickListener(this);

        // The add-vocabulary overlay is an included layout, so its controls are looked up inside
        // addVocabularyView rather than on the activity root.
        addVocabularyView = findViewById(R.id.InAddVocabulary);
        inAddWrap = addVocabularyView.findViewById(R.id.rlInWrap);
        addCircleWrap = addVocabularyView.findViewById(R.id.rlWrapAddCircle);
        closeAddIcon = addVocabularyView.findViewById(R.id.ivIClose);
        groupRecycler = addVocabularyView.findViewById(R.id.recyclerListGroup);
        addIcon = addVocabularyView.findViewById(R.id.ivIAdd);

        inAddWrap.setOnClickListener(this);
        closeAddIcon.setOnClickListener(this);
        addCircleWrap.setOnClickListener(this);
        addIcon.setOnClickListener(this);
    }

    /**
     * Builds a themed drop-down under anchorView with a seek bar for the WebView text zoom. The
     * bar covers 0 to 200 and starts at the stored size; each move applies the value as a
     * percentage and stores it at once, so a later showEntry reuses it.
     */
    private void showSizePopup(View anchorView){
        LayoutInflater layoutInflater = getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.popup_change_size_content, null);
        RelativeLayout rlWrapSize = popupView.findViewById(R.id.rlWrapSize);
        TextView tvArrow = popupView.findViewById(R.id.tvArrow);

        final String color = PrefsStore.getThemeColor(CollocationsDetailActivity.this);

        // Position the arrow
        LinearLayout.LayoutParams lp = null;
        // The cast truncates after scaling, so with a density of 3.0 the arrow margins are 45
        // pixels left and -42 pixels bottom on API 17 and lower, and 45 and -24 pixels on newer
        // versions.
        if(Build.VERSION.SDK_INT<=17) {
            lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int add15dp = (int) (15 * getResources().getDisplayMetrics().density);
            int subtract14dp = -(int) (14 * getResources().getDisplayMetrics().density);
            lp.setMargins(add15dp, 0, 0, subtract14dp);
        } else {
            lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int add15dp = (int) (15 * getResources().getDisplayMetrics().density);
            int subtract8dp = -(int) (8 * getResources().getDisplayMetrics().density);
            lp.setMargins(add15dp, 0, 0, subtract8dp);
        }
        tvArrow.setLayoutParams(lp);

        // Fill and one-pixel stroke share the theme colour, so the border does not stand out; the
        // corner radius of 10 is in pixels, not dp.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(1, Color.parseColor(color));
        gd.setCornerRadius(10);
        gd.setColor(Color.parseColor(color));

        // Apply background colour to rlWrapSize
        rlWrapSize.setBackgroundDrawable(gd);
        tvArrow.setTextColor(Color.parseColor(color));

        if (color.equals("#025197") || color.equals("#03AE9E") ||
                color.equals("#B80E1D")) {
        }

        SeekBar sbSize = popupView.findViewById(R.id.sbSize);
        // A maximum of 200 lets text grow to twice its normal size, since setTextZoom treats 100
        // as the default.
        sbSize.setMax(200);
        int progress = PrefsStore.getContentSize(this);
        sbSize.setProgress(progress);
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Runs for each step while dragging, so the page zoom and the stored size follow
                // the thumb; the setProgress call above runs before this listener is attached.
                webSettings.setTextZoom(i);
                PrefsStore.saveContentSize(CollocationsDetailActivity.this, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Outside-touchable plus focusable lets a tap outside or the back key close the popup; a
        // background drawable is set because older platform versions dismiss on an outside touch
        // only when the popup has one.
        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Controls of the included add-vocabulary overlay: the group list, the close and add icons,
     * and the wrapper that loadGroups shows when no group exists yet.
     */
    RecyclerView groupRecycler;
    View addVocabularyView;
    RelativeLayout inAddWrap, addCircleWrap;
    ImageView closeAddIcon, addIcon;
    /**
     * Refreshes the screen for currentItem and starts loading its page. Each call adds one to the
     * stored collocation counter, sets the navigation buttons when type is empty, re-evaluates the
     * speaker and save controls, asks the presenter for the favourite flag, reconfigures the
     * WebView, requests the entry through the presenter and counts an ad hit. The id parameter is
     * not read.
     */
    private void showEntry(String type, String id) {

        PrefsStore.saveCollocationLimit(this, PrefsStore.getCollocationLimit(this) + 1);

        // Only an empty type re-reads currentItem and updates the arrows; any other type keeps the
        // current item and leaves the buttons as they are. With five entries, index 4 disables
        // next and enables prev, and with one entry both are disabled.
        if (type.equals("")) {
            currentItem = dataList.get(index);
            // disabled button
            if (index == dataList.size() - 1) {
                // Multiplying by the colour tints the arrow icon to match its label; multiplying
                // by white leaves the icon's own colours.
                nextText.setTextColor(Color.parseColor("#c9c7c7"));
                nextIcon.setColorFilter(Color.parseColor("#c9c7c7"), android.graphics.PorterDuff.Mode.MULTIPLY);
                layoutNext.setClickable(false);
            } else if (index < dataList.size() - 1) {
                nextText.setTextColor(Color.parseColor("#ffffff"));
                nextIcon.setColorFilter(Color.parseColor("#ffffff"), android.graphics.PorterDuff.Mode.MULTIPLY);
                layoutNext.setClickable(true);
            }

            // disabled button
            if (index == 0) {
                prevText.setTextColor(Color.parseColor("#c9c7c7"));
                prevIcon.setColorFilter(Color.parseColor("#c9c7c7"), android.graphics.PorterDuff.Mode.MULTIPLY);
                layoutPrev.setClickable(false);
            } else if (index > 0) {
                prevText.setTextColor(Color.parseColor("#ffffff"));
                prevIcon.setColorFilter(Color.parseColor("#ffffff"), android.graphics.PorterDuff.Mode.MULTIPLY);
                layoutPrev.setClickable(true);
            }
        }

        /* show layout speaker bre */
        if (currentItem.getBreAudio().length() != 0 && !currentItem.getBreAudio().equals("") && currentItem.getBreAudio() != null) {
            layoutSpeaker.setVisibility(View.VISIBLE);
        } else {
            layoutSpeaker.setVisibility(View.GONE);
        }

        /* show layout speaker ame */
        if (currentItem.getAmeAudio().length() != 0 && !currentItem.getAmeAudio().equals("") && currentItem.getAmeAudio() != null) {
            layoutSpeaker2.setVisibility(View.VISIBLE);
        } else {
            layoutSpeaker2.setVisibility(View.GONE);
        }

        /* Show/Hide the button save audio */
        if (currentItem.getBreAudio().length() != 0 || currentItem.getAmeAudio().length() != 0) {
            layoutSa.setVisibility(View.VISIBLE);
        } else {
            layoutSa.setVisibility(View.GONE);
        }

        // The favourite state arrives asynchronously and goes to presenter.showFlag; failures are
        // ignored, leaving the like icon as it was.
        presenter.checkStatus(currentItem.getId(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean o) {
                presenter.showFlag(o);
            }

            @Override
            public void onError(Boolean o) {

            }
        });

        /* Update the downloaded-audio state */
        updateDownloadedState();

        //set default value
        progressBar.setVisibility(View.VISIBLE);
        // The spinner stays up and the page stays hidden until onItemSelected loads new HTML and
        // swaps them back.
        webView.setVisibility(View.GONE);

        // Settings are reapplied for each entry. The stored size becomes the text zoom in percent,
        // so 120 shows text at 120 percent. JavaScript is needed for jQuery, the bundled page
        // scripts and the OK interface added in onItemSelected.
        webSettings = webView.getSettings();

        int contentSize = PrefsStore.getContentSize(this);
        webSettings.setTextZoom(contentSize);

        webView.getSettings().setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The entry is loaded asynchronously; on success it goes to presenter.showQuiz, while
        // errors are ignored here.
        presenter.loadCollocation(currentItem, new ResultCallback<Collocation>() {
            @Override
            public void onSuccess(Collocation o) {
                presenter.showQuiz(o);
            }

            @Override
            public void onError(Collocation o) {

            }
        });

        // Counts one ad hit per entry shown, including each prev and next step.
        requestAd();
    }

    /**
     * Increments the post hit counter through AdsStore and, with the returned Progress, decides
     * whether to show an interstitial. Nothing shows unless the stored settings have a streak of
     * exactly 1; store errors are ignored.
     */
    private void requestAd() {
        dataStore.incrementHit("post", new ResultCallback<Progress>() {
            @Override
            public void onSuccess(Progress o) {
                /* Show an interstitial on every second hit, falling back to Facebook */
                if (adsSettings.getStreak() == 1 && o.getSkipped() > 1 && o.getSkipped() % 2 == 0) {
                    // With a streak of 1, skipped values 2, 4 and 6 show an ad, while 0, 1, 3 and
                    // 5 do not: 0 and 1 fail the greater-than-one test and odd values fail the
                    // even test.
                    AdMobInterstitial.getInstance().show(CollocationsDetailActivity.this, new AdMobInterstitial.ResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            // A false result from AdMob, and only that, leads to the Facebook
                            // interstitial; the Facebook result is ignored.
                            if (!result) {
                                FacebookInterstitial.getInstance().show(CollocationsDetailActivity.this, new FacebookInterstitial.FbResultCallback() {
                                    @Override
                                    public void onResult(boolean result) {

                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Progress o) {

            }
        });
    }

    /**
     * Renders a collocation by building a complete HTML page around its context markup and loading
     * it with the assets html folder as base. The local audio paths go into script variables, the
     * OK JavaScript interface opens pictures, and a WebViewClient stops the WebView from following
     * links itself.
     */
    @Override
    public void onItemSelected(final Collocation word) {
        // The old page is blanked first: clearView on API 17 and lower, loading about:blank on
        // newer versions.
        if (Build.VERSION.SDK_INT < 18) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }

        String content = "";
        // An empty context leaves content empty. Otherwise each data-src-mp3 attribute value gets
        // the server's collocations folder prepended, so a value such as bre/a.mp3 becomes an
        // absolute address inside that folder.
        if (word.getContext().length() > 0) {
            content = word.getContext().replace("data-src-mp3=\"",
                    "data-src-mp3=\"http://audio.example/resources/longman/english/collocations/");
        }

        // Local audio paths handed to the page scripts
        String audioScript;
        // Paths are filled only with storage permission and only for files that exist, and only
        // external storage is checked. With BrE audio a.mp3 present, phat_am_1 becomes the
        // absolute path of lm.dict/bre-a.mp3; a missing file leaves its variable as an empty
        // string.
        if (PermissionChecker.hasStoragePermission(this)) {
            File breFile = new File(Environment.getExternalStorageDirectory() + "/lm.dict/bre-" + word.getBreAudio());
            File ameFile = new File(Environment.getExternalStorageDirectory() + "/lm.dict/ame-" + word.getAmeAudio());
            audioScript = " <script type=\"text/javascript\">\n\tvar phat_am_1 = '"
                    + (breFile.exists() ? breFile.getAbsolutePath() : "") + "';\n\tvar phat_am_2 = '"
                    + (ameFile.exists() ? ameFile.getAbsolutePath() : "") + "';\n </script>";
        } else {
            audioScript = " <script type=\"text/javascript\">\n\tvar phat_am_1 = '';\n\tvar phat_am_2 = '';\n </script>";
        }

        // The stylesheet links are relative to the base given below, whose last segment html is
        // replaced during resolution, so html/css/css.css ends up as html/css/css.css under the
        // assets root. audioScript is written twice, so the variables are defined before
        // udo.dblclk.js and again before init_2.js.
        String head = "<!DOCTYPE html>\n<html>\n<head>\n\t<title></title>\n\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n    \n    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n   \n    <link href=\"html/css/css.css\" rel=\"stylesheet\" type=\"text/css\" />\n    <link href=\"html/css/collocations.css\" rel=\"stylesheet\" type=\"text/css\" />\n    <link href=\"html/css/lcdt.css\" rel=\"stylesheet\" type=\"text/css\" />\n\n    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n"
                + audioScript
                + "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/udo.dblclk.js\"></script>\n"
                + audioScript
                + "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/html/js/init_2.js\"></script>\n</head>\n<body>\n\t<div  class=\"entry_content\"><div id=\"activity_area\" >";

        // File access lets the page use the file paths handed over in phat_am_1 and phat_am_2; the
        // content is closed with an empty ready handler and the two wrapper divs opened in head.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadDataWithBaseURL("file:///android_asset/html",
                head + content
                + " <script type=\"text/javascript\">\n\t  $(document).ready(function(){ }); \n </script></div></div>\n    \n</body>\n</html>",
                "text/html", "utf-8", null);
        // Visibility is swapped right after the load call, not in onPageFinished, which is left
        // empty.
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Page scripts call OK.CallImage(image) to open WordDetailPictureActivity with this word
        // and the image value. The annotation is needed for the method to be visible to JavaScript
        // on API 17 and later, and the call arrives on a WebView background thread rather than the
        // main thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void CallImage(String image) {
                Intent intent = new Intent(CollocationsDetailActivity.this, WordDetailPictureActivity.class);
                intent.putExtra("WORD", word);
                intent.putExtra("IMG", image);
                CollocationsDetailActivity.this.startActivity(intent);
            }
        }, "OK");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Returning true keeps the WebView from loading any link. A link whose path starts
            // with /info/, for example one ending in /info/help, opens a fixed store page through
            // ACTION_VIEW; any other link does nothing. A URL that java.net.URL cannot parse, such
            // as one with an unknown scheme, is only logged.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (new URL(url).getPath().startsWith("/info/")) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=dictionary.english.longman");
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        CollocationsDetailActivity.this.startActivity(intent);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    public void setLiked(boolean liked) {
        likeIcon.setSelected(liked);
    }

    /**
     * Show popup add vocabulary
     */
    ArrayList<Lesson2> groupList = new ArrayList<>();
    /**
     * Filled by loadGroups; the adapter is rebuilt on each successful load with a non-empty list.
     */
    GroupAddAdapter groupAdapter = null;
    /**
     * Opens the overlay only when it is hidden and reloads the groups each time it opens, so a tap
     * while it is already open does nothing.
     */
    private void showAddVocabulary() {
        if (addVocabularyView.getVisibility() == View.GONE) {
            addVocabularyView.setVisibility(View.VISIBLE);
            loadGroups();
        }
    }

    /**
     * Loads the vocabulary groups asynchronously. A non-empty list hides the create-first-group
     * wrapper and installs a new layout manager and adapter; an empty list shows that wrapper
     * instead. Load errors are ignored.
     */
    private void loadGroups() {
        vocabularyManager.loadGroups(new ResultCallback<ArrayList<Lesson2>>() {
            @Override
            public void onSuccess(final ArrayList<Lesson2> lessons) {
                groupList = lessons;

                if (lessons.size() > 0) {
                    addCircleWrap.setVisibility(View.GONE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CollocationsDetailActivity.this);
                    groupRecycler.setLayoutManager(linearLayoutManager);
                    groupAdapter = new GroupAddAdapter(CollocationsDetailActivity.this, lessons, new GroupAddAdapter.GroupAddClickListener() {
                        @Override
                        public void onItemClick(final Lesson2 lesson, int index) {
                            // currentItem is read when the group is tapped, not when the list
                            // loaded, so the entry on screen at tap time is added. The session is
                            // tagged collocation and built with zeros and nulls in its other
                            // positions.
                            final Session session = new Session(0, lesson, null, null, currentItem, null, "collocation", 0);
                            vocabularyManager.insertCollocationIfMissing(session, new ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result) {
                                    // Success hides the overlay and confirms with a toast without
                                    // looking at the Boolean; errors are ignored and leave the
                                    // overlay open.
                                    addVocabularyView.setVisibility(View.GONE);
                                    Toast.makeText(CollocationsDetailActivity.this, "Add vocabulary success", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Boolean result) {

                                }
                            });
                        }
                    });
                    groupRecycler.setItemAnimator(new DefaultItemAnimator());
                    groupRecycler.setAdapter(groupAdapter);
                } else {
                    addCircleWrap.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ArrayList<Lesson2> lessons) {

            }
        });
    }

    /**
     * Create a new group vocabulary
     */
    TextView createTitle, createCancel, createOk;
    EditText groupNameEdit;
    RelativeLayout createIconLayout;
    ImageView createIconView;
    /**
     * Holds only the create-group popup, since showSizePopup uses a local variable of the same
     * name; tvCreateCancel and createVocabularyGroup dismiss it through this field.
     */
    PopupWindow popupWindow = null;
    /**
     * Inflates the create-group form, resets the icon name and the labels, routes Create, Cancel
     * and the icon picker to onClick, and shows the form centred. The form's views are kept in
     * fields so onClick, createVocabularyGroup and onActivityResult can reach them after this
     * returns.
     */
    private void showCreateGroupPopup() {
        LayoutInflater layoutInflater = getLayoutInflater();
        final View popupView = layoutInflater.inflate(R.layout.activity_my_vocabulary_add_group, null);
        createTitle = popupView.findViewById(R.id.tvTitle);
        createIconLayout = popupView.findViewById(R.id.rlCreateIcon);
        createIconView = popupView.findViewById(R.id.ivCreateIcon);
        createCancel = popupView.findViewById(R.id.tvCreateCancel);
        createOk = popupView.findViewById(R.id.tvCreateOk);
        groupNameEdit = popupView.findViewById(R.id.edAddGroupVocabulary);

        iconName = "voca_29";
        createOk.setText("Create");
        createTitle.setText("Create group vocabulary");

        createOk.setOnClickListener(this);
        createCancel.setOnClickListener(this);
        createIconLayout.setOnClickListener(this);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Validates the typed name, then inserts a group with that name as title and iconName as
     * description. On success the popup closes and loadGroups runs again so the new group shows in
     * the overlay; insert errors are ignored.
     */
    private void createVocabularyGroup() {
        String name = groupNameEdit.getText().toString();
        // Only an empty name is refused, with the popup kept open; a name made of spaces has a
        // length above zero and is accepted.
        if (name.equals("") || name.length() <= 0) {
            Toast.makeText(this, "Please fill out name field", Toast.LENGTH_SHORT).show();
        } else {
            Lesson2 lesson2 = new Lesson2();
            lesson2.setTitle(name);
            lesson2.setDescription(iconName);
            vocabularyManager.insertGroup(lesson2, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    popupWindow.dismiss();
                    loadGroups();
                }

                @Override
                public void onError(Boolean result) {
                }
            });

        }
    }

    /**
     * Play the UK ("bre") or US ("ame") pronunciation, from the local file
     * when it exists, otherwise from the server.
     *
     * @param type
     */
    private void playPronunciation(final String type) {
        // For the requested accent, tries the local copy under lm.dict named type-audio, for
        // example bre-a.mp3, then streaming from the server when no local copy exists and a
        // network is available. Each playing branch returns right after execute; the other
        // branches only choose a toast, shown at the end. A type other than bre or ame returns
        // silently, and any exception is logged.
        try {
            AudioPlayTask playTask;
            Toast toast;
            if (type.equals("bre")) {
                if (currentItem.getBreAudio().length() > 0) {
                    String filename = type + "-" + currentItem.getBreAudio();
                    String spelling = currentItem.getAmeAudio();
                    File dicName = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + filename);

                    // A local copy that exists is played only with storage permission; without it
                    // a toast is chosen, nothing plays and the server is not tried.
                    if (dicName.exists()) {
                        if (!PermissionChecker.hasStoragePermission(CollocationsDetailActivity.this)) {
                            toast = Toast.makeText(CollocationsDetailActivity.this, "No file permissions", Toast.LENGTH_SHORT);
                        } else {
                            String audioPath = dicName.getAbsolutePath();

                            // The speaker icon turns into the wave animation at 22 by 22 dp, 66
                            // pixels square at density 3.0, until onComplete puts back the BrE
                            // icon at 22 by 20 dp. onStart hides it behind the spinner while
                            // loading, and onPlaybackStarted shows it again and starts the
                            // animation.
                            speakerIcon.setImageBitmap(null);
                            speakerIcon.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable frameAnimation = (AnimationDrawable) speakerIcon.getBackground();
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    (int) (22 * getResources().getDisplayMetrics().density),
                                    (int) (22 * getResources().getDisplayMetrics().density)
                            );
                            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                            speakerIcon.setLayoutParams(lp);

                            playTask = new AudioPlayTask(CollocationsDetailActivity.this, audioPath, "", new AudioPlayTask.PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    speakerIcon.setVisibility(View.GONE);
                                    progressBarPhatAm.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onPlaybackStarted() {
                                    speakerIcon.setVisibility(View.VISIBLE);
                                    progressBarPhatAm.setVisibility(View.GONE);
                                    frameAnimation.start();
                                }

                                @Override
                                public void onComplete() {
                                    frameAnimation.stop();
                                    speakerIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));
                                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                                            (int) (22 * getResources().getDisplayMetrics().density),
                                            (int) (20 * getResources().getDisplayMetrics().density)
                                    );
                                    lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    speakerIcon.setLayoutParams(lp1);
                                }
                            });

                            playTask.execute();
                            return;
                        }
                    } else {
                        // With no local copy, the file is streamed from the server's bre folder
                        // when the device reports a network; otherwise the no-network toast is
                        // chosen.
                        if (NetworkUtils.isNetworkAvailable(CollocationsDetailActivity.this)) {
                            speakerIcon.setImageBitmap(null);
                            speakerIcon.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable frameAnimation = (AnimationDrawable) speakerIcon.getBackground();
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    (int) (22 * getResources().getDisplayMetrics().density),
                                    (int) (22 * getResources().getDisplayMetrics().density)
                            );
                            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                            speakerIcon.setLayoutParams(lp);

                            String audioPath = "http://audio.example/resources/longman/english/collocations//bre/" + currentItem.getBreAudio();
                            playTask = new AudioPlayTask(CollocationsDetailActivity.this, audioPath, "",new AudioPlayTask.PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    speakerIcon.setVisibility(View.GONE);
                                    progressBarPhatAm.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onPlaybackStarted() {
                                    speakerIcon.setVisibility(View.VISIBLE);
                                    progressBarPhatAm.setVisibility(View.GONE);
                                    frameAnimation.start();
                                }

                                @Override
                                public void onComplete() {
                                    frameAnimation.stop();
                                    speakerIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));
                                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                                            (int) (22 * getResources().getDisplayMetrics().density),
                                            (int) (20 * getResources().getDisplayMetrics().density)
                                    );
                                    lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    speakerIcon.setLayoutParams(lp1);
                                }
                            });
                            playTask.execute();
                            return;

                        } else {
                            toast = Toast.makeText(CollocationsDetailActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    toast = Toast.makeText(CollocationsDetailActivity.this, "Empty", Toast.LENGTH_SHORT);
                }
            } else {
                // Mirrors the BrE branch with the second speaker icon, its own spinner, the ame
                // file prefix and server folder, and the AmE icon restored on completion.
                if (type.equals("ame")) {
                    if (currentItem.getAmeAudio().length() > 0) {
                        String filename = type + "-" + currentItem.getAmeAudio();
                        File dicName = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + filename);

                        if (dicName.exists()) {
                            if (!PermissionChecker.hasStoragePermission(CollocationsDetailActivity.this)) {
                                toast = Toast.makeText(CollocationsDetailActivity.this, "No file permissions", Toast.LENGTH_SHORT);
                            } else {
                                String audioPath = dicName.getAbsolutePath();

                                speaker2Icon.setImageBitmap(null);
                                speaker2Icon.setBackgroundResource(R.drawable.wave_animation);
                                final AnimationDrawable frameAnimation = (AnimationDrawable) speaker2Icon.getBackground();
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                        (int) (22 * getResources().getDisplayMetrics().density),
                                        (int) (22 * getResources().getDisplayMetrics().density)
                                );
                                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                speaker2Icon.setLayoutParams(lp);

                                playTask = new AudioPlayTask(CollocationsDetailActivity.this, audioPath, "",new AudioPlayTask.PlaybackCallback() {
                                    @Override
                                    public void onStart() {
                                        speaker2Icon.setVisibility(View.GONE);
                                        progressBarPhatAm2.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onPlaybackStarted() {
                                        speaker2Icon.setVisibility(View.VISIBLE);
                                        progressBarPhatAm2.setVisibility(View.GONE);
                                        frameAnimation.start();
                                    }

                                    @Override
                                    public void onComplete() {
                                        frameAnimation.stop();
                                        speaker2Icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));
                                        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                                                (int) (22 * getResources().getDisplayMetrics().density),
                                                (int) (20 * getResources().getDisplayMetrics().density)
                                        );
                                        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        speaker2Icon.setLayoutParams(lp1);
                                    }
                                });
                                playTask.execute();
                                return;
                            }
                        } else {
                            if (NetworkUtils.isNetworkAvailable(CollocationsDetailActivity.this)) {
                                speaker2Icon.setImageBitmap(null);
                                speaker2Icon.setBackgroundResource(R.drawable.wave_animation);
                                final AnimationDrawable frameAnimation = (AnimationDrawable) speaker2Icon.getBackground();
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                        (int) (22 * getResources().getDisplayMetrics().density),
                                        (int) (22 * getResources().getDisplayMetrics().density)
                                );
                                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                speaker2Icon.setLayoutParams(lp);

                                String audioPath = "http://audio.example/resources/longman/english/collocations//ame/" + currentItem.getAmeAudio();
                                playTask = new AudioPlayTask(CollocationsDetailActivity.this, audioPath, "",new AudioPlayTask.PlaybackCallback() {
                                    @Override
                                    public void onStart() {
                                        speaker2Icon.setVisibility(View.GONE);
                                        progressBarPhatAm2.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onPlaybackStarted() {
                                        speaker2Icon.setVisibility(View.VISIBLE);
                                        progressBarPhatAm2.setVisibility(View.GONE);
                                        frameAnimation.start();
                                    }

                                    @Override
                                    public void onComplete() {
                                        frameAnimation.stop();
                                        speaker2Icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));
                                        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                                                (int) (22 * getResources().getDisplayMetrics().density),
                                                (int) (20 * getResources().getDisplayMetrics().density)
                                        );
                                        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        speaker2Icon.setLayoutParams(lp1);
                                    }
                                });
                                playTask.execute();
                                return;

                            } else {
                                toast = Toast.makeText(CollocationsDetailActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        toast = Toast.makeText(CollocationsDetailActivity.this, "Empty", Toast.LENGTH_SHORT);
                    }
                } else {
                    return;
                }
            }
            // Only branches that did not start playback reach here, and each of them has set
            // toast.
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start or stop recording, asking for the needed permissions first
     *
     * @param status
     */
    private void toggleRecording(boolean status) {
        // On API 23 and later recording waits for runtime permissions: when a check below fails, a
        // request goes out with code 100 and the method returns, and onRequestPermissionsResult
        // starts recording once the microphone is granted. Below API 23 permissions are granted at
        // install, so recording starts at once. A false status stops the current take.
        if (status) {
            if (Build.VERSION.SDK_INT > 22) {
                if (PermissionChecker.hasStoragePermission(this)) {
                    if (ContextCompat.checkSelfPermission(CollocationsDetailActivity.this, Manifest.permission.RECORD_AUDIO) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.RECORD_AUDIO
                        }, 100);

                        return;
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(CollocationsDetailActivity.this, Manifest.permission.RECORD_AUDIO) !=
                            PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[] {
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 100);
                        return;
                    }
                }
            }
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * show record layout
     */
    private void toggleRecordLayout() {
        // The voice icon's selected state mirrors the panel's visibility; opening the panel starts
        // nothing by itself.
        if (voiceIcon.isSelected() == false) {
            voiceIcon.setSelected(true);
            layoutRecord.setVisibility(View.VISIBLE);
        } else {
            voiceIcon.setSelected(false);
            layoutRecord.setVisibility(View.GONE);
        }
    }

    /**
     * toggle start recording
     */
    private void toggleRecordPlay() {
        // Flips the record icon and starts or stops the take to match. While recording the time
        // text is highlighted and replay and save are disabled; stopping enables them again. The
        // record timer reads the same icon, so clearing it also ends the counting at the next
        // tick.
        boolean status = !recordPlayIcon.isSelected();
        recordPlayIcon.setSelected(status);
        toggleRecording(status);
        recordTimeText.setSelected(status);
        recordReplayIcon.setEnabled(!status);
        recordSaveText.setEnabled(!status);
    }

    /**
     * The take being recorded or waiting to be saved, null when there is none. startRecording
     * creates it, stopRecording swaps in the stored instance, and cancel, a successful save or
     * closing the panel clear it.
     */
    VoiceRecord pendingRecord = null;
    /**
     * Starts a new take in a fresh file from RecordFileUtils, whose map supplies the path and the
     * file name. The timer restarts from 0 and the replay countdown is hidden. MediaRecorder needs
     * the source before the output format, and the format before the encoder and prepare; calling
     * these out of that order throws IllegalStateException.
     */
    public void startRecording() {
        recordReplayText.setVisibility(View.GONE);

        //reset timer
        recordSeconds = 0;
        recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
        recordReplayIcon.setSelected(false);

        HashMap<String, String> map = RecordFileUtils.createRecordFile(this);
        recordPath = map.get("path");
        pendingRecord = new VoiceRecord(0, map.get("filename"), map.get("path"), "", 0, formatTimestamp());
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(recordPath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // The timer starts only after start succeeds; an IOException from prepare is logged and no
        // timer is started.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();

            startRecordTimer();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("TAGA", e.getMessage());
        }
    }

    /**
     * Download started: show the progress ring
     *
     * @param id
     * @param percent
     */
    private Handler progressHandler;
    /**
     * Last percentage written by the onProgress thread, read by progressHandler when it updates
     * the ring.
     */
    private int progressValue = 0;
    /**
     * True from onDownloadStart until onComplete or onDownloadError; while false, queued ring
     * updates are dropped.
     */
    boolean downloading = false;
    /**
     * Prepares the progress overlay for a download. With both accents, downloadAudio starts two
     * tasks, and each start clears the saved flag, sets downloading again and replaces
     * progressHandler with a new one.
     */
    @Override
    public void onDownloadStart(int id, int percent) {
        saIcon.setSelected(false);
        layoutPopupDownMp3.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.VISIBLE);
        downloading = true;
        // Built on the thread that calls onDownloadStart, so ring updates posted as message 0 run there.
        // Messages are ignored once onComplete clears downloading.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (downloading) {
                        downloadProgress.setProgress(progressValue);
                        downloadProgress.setOnProgressListener(new RingProgressBar.OnProgressListener() {
                            @Override
                            public void progressToComplete() {

                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Download progress update
     *
     * @param id
     * @param percent
     */
    @Override
    public void onProgress(int id, int percent, final int progress) {
        // Progress arrives through a background thread, which stores the value and posts message
        // 0. progressHandler must already exist, so onDownloadStart has to run before any onProgress
        // call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The value is set on the ring from this thread and again on the handler's thread
                // through progressValue; with two downloads running, progressValue holds whichever
                // task wrote last.
                downloadProgress.setProgress(progress);
                progressValue = progress;
                progressHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Download finished
     *
     * @param id
     * @param percent
     * @param output
     */
    @Override
    public void onComplete(int id, int percent, File output) {
        // Each finished file clears downloading, hides the overlay, marks the audio as saved,
        // shows a toast and counts an ad hit, so a two-accent download runs this twice.
        downloading = false;
        layoutPopupDownMp3.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        saIcon.setSelected(true);
        Toast.makeText(CollocationsDetailActivity.this, getResources().getString(R.string.cache_file_success), Toast.LENGTH_SHORT).show();

        requestAd();
    }

    @Override
    public void onDownloadError(int id, int percent, String error) {
        downloading = false;
        layoutPopupDownMp3.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
    }

    /**
     * Pause mp3
     */
    private void pausePlayback() {
        // Runs when replay is toggled off. The player is gone once onStop released it, and it is
        // not playing when its load failed.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Elapsed recording time and remaining replay time, in seconds
     */
    private Integer recordSeconds = 0;
    /**
     * recordSeconds counts up once per second while recording and seeds the replay countdown;
     * replaySeconds counts down during replay. Both are shown through
     * RecordFileUtils.formatSeconds.
     */
    private Integer replaySeconds = 0;
    /**
     * Posts one tick a second later; the tick adds a second, shows it and schedules the next only
     * while the record icon is selected. The first tick comes after a full second, so a take
     * stopped at 2.5 seconds shows 2.
     */
    private void startRecordTimer() {
        Runnable recordTick = new Runnable() {
            @Override
            public void run() {
                if (recordPlayIcon.isSelected()) {
                    recordSeconds++;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    startRecordTimer();
                }
            }
        };
        timerHandler.postDelayed(recordTick, 1000);
    }

    /**
     * Start timer to play voice and update progress
     */
    private void startReplayTimer() {
        // Counts replaySeconds down once per second while the replay icon is selected. Starting
        // from 3, the display reads 2, 1 and 0 after one, two and three seconds; the fourth tick
        // finds 0, hides the countdown and releases the player through stopPlayback.
        Runnable replayTick = new Runnable() {
            @Override
            public void run() {
                if (recordReplayIcon.isSelected()) {
                    if (replaySeconds > 0) {
                        recordReplayText.setVisibility(View.VISIBLE);
                        replaySeconds--;
                        recordReplayText.setText(RecordFileUtils.formatSeconds(replaySeconds));
                        startReplayTimer();
                    } else {
                        recordReplayText.setVisibility(View.GONE);
                        recordReplayIcon.setSelected(false);
                        stopPlayback();
                    }
                }
            }
        };
        timerHandler.postDelayed(replayTick, 1000);
    }

    /**
     * Release the player
     */
    private void stopPlayback() {
        // Releasing frees the player's native resources; the field is nulled either way so the
        // null checks elsewhere see it as gone. Clearing the replay icon also makes the next
        // replay tick do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = null;
        recordReplayIcon.setSelected(false);
    }

    /**
     * The replay icon's new state chooses between a fresh start and a pause.
     */
    private void togglePlayback(boolean status) {
        if (status) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * Audio playing
     */
    private void startPlayback() {
        // Creates a new player for every start and plays the last take from recordPath, with
        // prepare running synchronously on the main thread. The countdown starts at the recorded
        // length; on an IOException nothing plays and no countdown starts.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(recordPath);
            mediaPlayer.prepare();
            mediaPlayer.start();

            replaySeconds = recordSeconds;
            startReplayTimer();
        } catch (IOException e) {
        }
    }

    /**
     * Stop recording voice
     */
    private void stopRecording() {
        try {
            // The pending record is inserted and replaced by the returned instance before the
            // recorder stops, so onOk can later update that stored row. stop() throws when no
            // audio arrived yet (stopped right after start); the recorder is then released here.
            if (mediaRecorder != null && pendingRecord != null) {
                pendingRecord = recordManager.insertRecord(pendingRecord);
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 456) {
            if (resultCode == 1456) {
                String status = data.getStringExtra("STATUS");
                if (status.equals("OK")) {
                    deleteAudioFiles();
                    Toast.makeText(CollocationsDetailActivity.this, getResources().getString(R.string.success_delete_file), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 100 && resultCode == 101) {
            // iconName is updated so that a later Create stores the picked name; getIdentifier
            // turns the name into a resource id and returns 0 when no drawable of that name
            // exists.
            iconName = (String) data.getSerializableExtra("ICON");
            int drawableResourceId = this.getResources().getIdentifier(iconName, "drawable", this.getPackageName());
            createIconView.setImageResource(drawableResourceId);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        String type;
        int newPosition;
        if (view.getId() == R.id.ivClose) {
            finish();
        } else if (view.getId() == R.id.rlVoice) {
            toggleRecordLayout();
        } else if (view.getId() == R.id.rlSa) {
            downloadAudio();
        } else if (view.getId() == R.id.rlLike) {
            toggleLike();
        } else if (view.getId() == R.id.rlSpeaker) {
            type = "bre";
            playPronunciation(type);
        } else if (view.getId() == R.id.rlSpeaker2) {
            type = "ame";
            playPronunciation(type);
        } else if (view.getId() == R.id.rlPrev) {
            // Moves one step and redraws; the end buttons are made non-clickable by showEntry, so
            // from index 0 of three entries next gives 1 and both arrows become active.
            newPosition = index - 1;
            index = newPosition;
            showEntry("", "");
        } else if (view.getId() == R.id.rlNext) {
            newPosition = index + 1;
            index = newPosition;
            showEntry("", "");
        } else if (view.getId() == R.id.ivRecordPlay) {
            toggleRecordPlay();
        } else if (view.getId() == R.id.ivRecordReplay && pendingRecord != null) {
            // Replay and save act on this panel's take, so both wait for a recording.
            boolean status = !recordReplayIcon.isSelected();
            recordReplayIcon.setSelected(status);
            togglePlayback(status);
        } else if (view.getId() == R.id.tvRecordSave && pendingRecord != null) {
            // The dialog offers cancel and ok with a typed name. Cancel closes the panel, resets
            // the timer and replay icon and drops pendingRecord; any row stored by stopRecording
            // and its file stay as they are.
            saveRecordDialog = new InputDialog(this, "Save Record?", "", true, true, new InputDialog.DialogListener() {
                @Override
                public void onCancel() {
                    layoutRecord.setVisibility(View.GONE);
                    voiceIcon.setSelected(false);

                    // reset voice time and button replay
                    recordSeconds = 0;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    recordReplayIcon.setSelected(false);

                    pendingRecord = null;
                }

                @Override
                public void onOk(String filename) {
                    // A non-empty name moves the file under that name and marks the stored row as
                    // saved, with status 1; the panel then closes and the timer resets. An empty
                    // name only asks for one, keeping the panel and the pending record to save.
                    if (filename.length() > 0) {
                        // moveToRecordFile returns the new filename and path in its map, and these
                        // overwrite the ones on the stored row before updateRecord.
                        HashMap<String, String> map = RecordFileUtils.moveToRecordFile(CollocationsDetailActivity.this, new File(recordPath), filename);
                        Toast.makeText(CollocationsDetailActivity.this, "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();
                        stopPlayback();
                        recordSeconds = 0;
                        recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));

                        saveRecordDialog.dismiss();

                        if (pendingRecord != null) {
                            pendingRecord.setFileName(map.get("filename"));
                            pendingRecord.setStatus(1);
                            pendingRecord.setPath(map.get("path"));
                            recordManager.updateRecord(pendingRecord);
                        }
                    } else {
                        Toast.makeText(CollocationsDetailActivity.this, "Please enter your voice name", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    layoutRecord.setVisibility(View.GONE);
                    recordReplayIcon.setSelected(false);
                    voiceIcon.setSelected(false);

                    recordSeconds = 0;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    pendingRecord = null;
                }
            });
            saveRecordDialog.show();
        } else if (view.getId() == R.id.rlRecord) {
            // Tapping the panel itself closes it and discards the session: icons cleared, player
            // and recorder released without stopping, and, when a take was pending, recordManager
            // deletes the files whose status is 0.
            layoutRecord.setVisibility(View.GONE);
            voiceIcon.setSelected(false);
            recordPlayIcon.setSelected(false);
            stopPlayback();
            recordSeconds = 0;
            recordTimeText.setText(RecordFileUtils.formatMillis(recordSeconds));

            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }

            if (pendingRecord != null) {
                recordManager.deleteFilesByStatus(0);
                pendingRecord = null;
            }

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else if (view.getId() == R.id.ivMore) {
        } else if (view.getId() == R.id.rlCopy) {
            // Copies currentItem's word as plain text; the clip's label is the literal string
            // label.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", currentItem.getWord());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(CollocationsDetailActivity.this, "You have copied", Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.rlSize) {
            showSizePopup(view);
        } else if (view.getId() == R.id.rlAddVocabulary) {
            showAddVocabulary();
        } else if (view.getId() == R.id.ivIClose) {
            if (addVocabularyView.getVisibility() == View.VISIBLE) {
                addVocabularyView.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.ivIAdd) {
            showCreateGroupPopup();
        } else if (view.getId() == R.id.tvCreateOk) {
            createVocabularyGroup();
        } else if (view.getId() == R.id.tvCreateCancel) {
            popupWindow.dismiss();
        } else if (view.getId() == R.id.rlCreateIcon) {
            // The picker receives the current icon name and answers through onActivityResult with
            // request 100 and result 101.
            Intent intent = new Intent(CollocationsDetailActivity.this, MyVocabularyIconActivity.class);
            intent.putExtra("ICON", iconName);
            startActivityForResult(intent, 100);
        } else if (view.getId() == R.id.rlWrapAddCircle) {
            showCreateGroupPopup();
        }
    }

    /**
     * Add word to favorite
     */
    private void toggleLike() {
        // Sends the current state, 1 when the like icon is selected and 0 when not, to
        // presenter.setFavourite; the icon then takes whatever Boolean the callback returns, and
        // errors leave it unchanged.
        int status = likeIcon.isSelected() ? 1 : 0;
        presenter.setFavourite(currentItem.getId(), status, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean o) {
                likeIcon.setSelected(o);
            }

            @Override
            public void onError(Boolean o) {
            }
        });
    }

    /**
     * Request downloader audio
     */
    private DownloadTask downloader = null;
    /**
     * For an entry with audio, either asks to delete the downloaded files, when the save icon
     * shows them as present, or downloads them. Relative paths are built per accent, for example
     * bre/a.mp3 and ame/b.mp3, and stored locally as bre-a.mp3 and ame-b.mp3, the names
     * updateDownloadedState, playPronunciation and deleteAudioFiles look for. An entry with no
     * audio gets the no-spelling toast.
     */
    private void downloadAudio() {
        if ((currentItem.getBreAudio() != null && !currentItem.getBreAudio().equals("")) || (currentItem.getAmeAudio() != null && !currentItem.getAmeAudio().equals(""))) {
            /* create file name */
            String file0 = "";
            String file1 = "";
            String[] audioFiles = new String[2];
            if (!currentItem.getBreAudio().equals("") && !currentItem.getAmeAudio().equals("")) {
                file0 = "bre/" + currentItem.getBreAudio();
                file1 = "ame/" + currentItem.getAmeAudio();
                audioFiles = new String[]{file0, file1};
            } else if (!currentItem.getBreAudio().equals("")) {
                file0 = "bre/" + currentItem.getBreAudio();
                audioFiles = new String[]{file0};
            } else if (!currentItem.getAmeAudio().equals("")) {
                file1 = "ame/" + currentItem.getAmeAudio();
                audioFiles = new String[]{file1};
            }

            PrefsStore.getType(this).equals("english-longman");

            // The confirmation answers through onActivityResult with request 456.
            if (saIcon.isSelected() == true) {
                /* show dialog comfirmation to remove audio */
                Intent i = new Intent(this, ConfirmNotification2Activity.class);
                i.putExtra("TITLE", getResources().getString(R.string.notification));
                i.putExtra("DESCRIPTION", getResources().getString(R.string.want_delete_file));
                i.putExtra("BTN_OK", getResources().getString(R.string.confirm));
                i.putExtra("TYPE", "");
                startActivityForResult(i, 456);
            } else {
                // On API 23 and later storage permission is checked first. When the system
                // suggests a rationale, a dialog explains it before asking; either way the request
                // uses code 99, whose handler creates the lm.dict folder and calls this method
                // again.
                if (Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                            alertBuilder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.")
                                    .setTitle("Permission required");

                            alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(CollocationsDetailActivity.this,
                                            new String[]{
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            }, 99);
                                }
                            });
                            AlertDialog alert = alertBuilder.create();
                            alert.show();

                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, 99);
                        }
                    } else {
                        /* download audio*/
                        if (audioFiles.length > 0) {
                            for (int i = 0; i < audioFiles.length; i++) {
                                String originFile = audioFiles[i];
                                // Splitting on the slash separates the accent folder from the file
                                // name; only the first two parts are joined, so bre/a.mp3 becomes
                                // bre-a.mp3.
                                String[] spliteFile = originFile.split("/");

                                String filename = spliteFile[0] + "-" + spliteFile[1];
                                String fUrl = "http://audio.example/resources/longman/english/collocations/" + originFile;
                                String[] link = new String[]{fUrl};

                                // Each file gets its own DownloadTask with this activity as
                                // listener, and each passes 1 as its id argument.
                                downloader = new DownloadTask(CollocationsDetailActivity.this, 1, filename, CollocationsDetailActivity.this);
                                downloader.execute(link);
                            }
                        }
                    }
                } else {
                    if (audioFiles.length > 0) {
                        for (int i = 0; i < audioFiles.length; i++) {
                            String originFile = audioFiles[i];
                            String[] spliteFile = originFile.split("/");

                            String filename = spliteFile[0] + "-" + spliteFile[1];
                            String fUrl = "http://audio.example/resources/longman/english/mp3/" + originFile;
                            String[] link = new String[]{fUrl};

                            downloader = new DownloadTask(CollocationsDetailActivity.this, 1, filename, CollocationsDetailActivity.this);
                            downloader.execute(link);
                        }
                    }
                }
            }
        } else {
            Toast.makeText(CollocationsDetailActivity.this, getResources().getString(R.string.no_spelling), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mark the save icon when the audio files have been downloaded
     */
    private void updateDownloadedState() {
        // Marks the save icon when the audio is present locally, checking external storage first
        // and then the app's files directory, both under lm.dict. With both accents both files
        // must exist in the same place; with one accent either place counts. Any other outcome
        // clears the icon.
        if (!currentItem.getBreAudio().equals("") && !currentItem.getAmeAudio().equals("")) {
            /* Check file has download */
            String file0 = "bre-" + currentItem.getBreAudio();
            String file1 = "ame-" + currentItem.getAmeAudio();

            File dbreName = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + file0);
            File dameName = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + file1);

            // For example, bre-a.mp3 on external storage but ame-b.mp3 only in internal storage
            // matches neither pair, so the icon ends unselected.
            if (dbreName.exists() && dameName.exists()) {
                saIcon.setSelected(true);
                return;
            } else {
                File bre1 = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + file0);
                File ame1 = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + file1);

                if (bre1.exists() && ame1.exists()) {
                    saIcon.setSelected(true);
                    return;
                }
            }
        } else if (!currentItem.getBreAudio().equals("")) {
            String file0 = "bre-" + currentItem.getBreAudio();
            /* Check file on sdcard has download */
            File dbreName = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + file0);
            /* Check file on internal has download */
            File bre = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + file0);

            if (dbreName.exists() || bre.exists()) {
                saIcon.setSelected(true);
                return;
            }
        } else if (!currentItem.getAmeAudio().equals("")) {
            String file0 = "ame-" + currentItem.getAmeAudio();

            /* Check file on sdcard has download */
            File dbreName = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + file0);
            /* Check file on internal has download */
            File bre = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + file0);

            if (dbreName.exists() || bre.exists()) {
                saIcon.setSelected(true);
                return;
            }
        }

        saIcon.setSelected(false);
    }

    /**
     * Delete audio file
     */
    private void deleteAudioFiles() {
        // Deletes the entry's downloaded files and clears the save icon when deletion succeeds.
        // Storage permission is required; without it only a toast appears.
        if (PermissionChecker.hasStoragePermission(CollocationsDetailActivity.this)) {
            if (!currentItem.getBreAudio().equals("") && !currentItem.getAmeAudio().equals("")) {
                String file0 = "bre-" + currentItem.getBreAudio();
                String file1 = "ame-" + currentItem.getAmeAudio();

                File dbreName = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + file0);
                File dameName = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + file1);

                // External copies are deleted when both exist; otherwise the internal pair is
                // tried. Because && stops at the first false, the second file is deleted only when
                // the first delete succeeded.
                if (dbreName.exists() && dameName.exists()) {
                    if (dbreName.delete() && dameName.delete()) {
                        saIcon.setSelected(false);
                    }
                } else {
                    File bre = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + file0);
                    File ame = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + file1);

                    if (bre.delete() && ame.delete()) {
                        saIcon.setSelected(false);
                    }
                }
            } else if (!currentItem.getBreAudio().equals("")) {
                String file0 = "bre-" + currentItem.getBreAudio();

                File dbreName = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + file0);

                // File.delete returns false for a missing file, so a failed external delete falls
                // back to the internal copy.
                if (dbreName.delete()) {
                    saIcon.setSelected(false);
                } else {
                    File bre = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + file0);

                    if (bre.delete()) {
                        saIcon.setSelected(false);
                    }
                }
            } else if (!currentItem.getAmeAudio().equals("")) {
                String file1 = "ame-" + currentItem.getAmeAudio();

                File dameName = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + file1);

                if (dameName.delete()) {
                    saIcon.setSelected(false);
                } else {
                    File ame = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + file1);

                    if (ame.delete()) {
                        saIcon.setSelected(false);
                    }
                }
            }
        } else {
            Toast.makeText(CollocationsDetailActivity.this, "No file permissions", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Create the audio or record folder once permission is granted, then continue
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runtime permission results exist only from API 23, matching the request sites: code 99
        // comes from downloadAudio and code 100 from toggleRecording.
        if (Build.VERSION.SDK_INT > 22) {
            switch (requestCode) {
                case 99:
                    // When granted, the audio folder lm.dict is created on external storage if
                    // that directory exists, otherwise in the app's files directory, and
                    // downloadAudio runs again, now passing its permission check. mkdir creates a
                    // single level only.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        /* create file download mp3 */
                        File dic_folder;
                        if (Environment.getExternalStorageDirectory().exists()) {
                            dic_folder = new File(Environment.getExternalStorageDirectory() + "/lm.dict");
                            if (!dic_folder.exists()) {
                                dic_folder.mkdir();
                            }
                        } else {
                            dic_folder = new File(this.getFilesDir().getAbsolutePath() + "/lm.dict");
                            if (!dic_folder.exists()) {
                                dic_folder.mkdir();
                            }
                        }

                        /* download audio*/
                        downloadAudio();
                    } else {
                        Toast.makeText(this, "App does not download this file because you have denied permission access SD-CARD.", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Permission request code 100 shares its value with the icon picker's request
                // code. The two do not clash, because permission results and activity results
                // arrive through different callbacks. Recording starts only if the microphone,
                // asked for first, was granted.
                case 100:
                    File dic_folder;
                    // The record folder lm.dict.record is created whatever the grant result, using
                    // the same external-or-internal choice as code 99.
                    if (Environment.getExternalStorageDirectory().exists()) {
                        dic_folder = new File(Environment.getExternalStorageDirectory() + "/lm.dict.record");
                        if (!dic_folder.exists()) {
                            dic_folder.mkdir();
                        }
                    } else {
                        dic_folder = new File(this.getFilesDir().getAbsolutePath() + "/lm.dict.record");
                        if (!dic_folder.exists()) {
                            dic_folder.mkdir();
                        }
                    }

                    /* start record */
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startRecording();
                    }
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * dataStore and adsSettings are set in onCreate and read by requestAd; adsSettings holds the
     * streak tested there.
     */
    AdsStore dataStore = null;
    AdManager mAdManager = null;
    Stats adsSettings = null;
    /**
     * The presenter answers favourite checks and updates and loads entries; it is constructed with
     * this activity in both of its arguments.
     */
    QuizPresenter presenter;
    CollocationRepository cacheManager;
    /**
     * recordManager stores voice records: insertRecord in stopRecording, updateRecord after a save
     * and deleteFilesByStatus when the panel is closed.
     */
    TopicRepository recordManager;
    /**
     * vocabularyManager loads and creates vocabulary groups and adds the current collocation to
     * one of them.
     */
    VocabularyDao vocabularyManager = null;
}
