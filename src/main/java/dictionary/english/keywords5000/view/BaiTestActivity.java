/*
 * Shows the entries of one test item in a WebView and lets the user record, replay and save their
 * own voice. The TestCategory passed in the intent is the parent: currentIndex picks one of its
 * children, that child's units become Cards, and wordPosition picks the card shown. reloadContent
 * loads the children and then the units through TestStore and hands the cards to ResultPresenter;
 * onItemsLoaded renders the chosen card and rebuilds the left menu. Recording and replay share one
 * Handler whose one-second ticks drive recordSeconds and playSeconds. A VoiceRecord in
 * currentRecord holds the pending recording until it is saved or discarded through
 * TopicRepository.
 */
package dictionary.english.keywords5000.view;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.AdsStore;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TestStore;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.model.Card;
import dictionary.english.keywords5000.data.model.Lesson;
import dictionary.english.keywords5000.data.model.Stats;
import dictionary.english.keywords5000.data.model.TestCategory;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.data.model.VoiceRecord;
import dictionary.english.keywords5000.presenter.ResultPresenter;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.AnimationHelper;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.InputDialog;
import dictionary.english.keywords5000.utils.PermissionChecker;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.utils.RecordFileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for every view wired in bindViews and as the ItemsLoadListener given
 * to ResultPresenter in onCreate, so all taps go through onClick and all loaded cards arrive in
 * onItemsLoaded.
 */
public class BaiTestActivity extends BaseAppCompatActivity implements View.OnClickListener, ItemsLoadListener {
    RelativeLayout layoutNext, layoutLike, layoutVoice, layoutPopupDownMp3, layoutRecord, layoutCopy, layoutSize, layoutMenuLeft, layoutWrapLeft, layoutWrapLeft2;
    LinearLayout layoutRecordLinear;
    ImageView closeButton, moreButton;
    ImageView prevIcon, nextIcon, voiceIcon, likeIcon, recordPlayIcon, recordReplayIcon;

    TextView notificationText, prevText, nextText, wordText, recordTimeText, recordSaveText, recordReplayText, destinationText;

    ProgressBar progressBar;
    WebView webView, menuWebView;
    WebSettings webSettings;
    /**
     * Index into the children of testCategory; Prev and Next change it by one with no bound, and
     * reloadContent shows an empty list when it falls outside, for example -1 after Prev on the
     * first child.
     */
    int currentIndex;
    AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar detailToolbar;

    AdManager adManager = null;
    Stats adsSettings = null;
    AdsStore adsStore = null;
    /**
     * Like and Copy do nothing while this is null.
     */
    Thesaurus currentWord = null;
    ArrayList<Card> wordList = new ArrayList<Card>();
    /**
     * Index of the shown card within the loaded list; Prev and Next reset it to 0, and a menu link
     * sets it from the link path.
     */
    int wordPosition = 0;
    TestCategory testCategory = null;

    /**
     * Path of the latest recording file, set by startRecording and read by playback and save;
     * being static, it is shared by every instance of this activity.
     */
    private static String audioPath;
    /**
     * Counts up once a second while recording; startPlayback copies it into playSeconds, which
     * then counts down during replay.
     */
    private Integer recordSeconds = 0;
    private Integer playSeconds = 0;
    /**
     * Kept in a field so the dialog's own onOk can dismiss it.
     */
    InputDialog saveDialog = null;
    /**
     * The recording not yet saved or discarded; replay and save react only while it is non-null.
     */
    VoiceRecord currentRecord = null;

    TopicRepository recordRepository;
    ResultPresenter wordPresenter;
    TestStore testLoader;
    RelativeLayout layoutTong, layoutContent, layoutTopBar, layoutWrapper, layoutPrev;

    /**
     * Created with no Looper argument while the activity is built on the main thread, so both
     * timers' ticks run on the UI thread and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Each tick is a new Runnable posted one second later, and a tick re-posts only while the
     * replay icon stays selected, so deselecting it ends the chain. With recordSeconds 3, ticks
     * show 2, 1 and 0, and the fourth tick finds 0, hides the text and releases the player.
     */
    private void startPlaybackCountdown() {
        Runnable timerPlay = new Runnable() {
            @Override
            public void run() {
                if(recordReplayIcon.isSelected()) {
                    if(playSeconds > 0) {
                        recordReplayText.setVisibility(View.VISIBLE);
                        playSeconds = playSeconds - 1;
                        recordReplayText.setText(RecordFileUtils.formatSeconds(playSeconds));
                        startPlaybackCountdown();

                    } else {
                        recordReplayText.setVisibility(View.GONE);
                        recordReplayIcon.setSelected(false);
                        releasePlayer();
                    }
                }
            }
        };
        this.handler.postDelayed(timerPlay, 1000);
    }

    /**
     * Builds the accordion menu page as a bullet list of the names of the categories loaded for
     * testCategory. The names land inside the list only when loadCategories calls back before
     * returning, because the closing tag and the page are built right after the call.
     */
    private void loadMenu() {

        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but still has to append to the text.
        String[] body = {""};
        body[0] += "<ul>";
        testLoader.loadCategories(testCategory, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<TestCategory> list = (ArrayList<TestCategory>)data;
                for (int i = 0; i < list.size(); i++) {
                    TestCategory obj = list.get(i);
                    body[0] += "<li><h3>" + obj.getName() + "</h3></li>";
                }
            }

            @Override
            public void onError(Object data) {
                ArrayList<TestCategory> list = (ArrayList<TestCategory>)data;

            }
        });
        body[0] += "</ul>";

        menuWebView.getSettings().setAllowFileAccess(true);
        String basePath = "file:///android_asset/study";
        String html = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                "    \n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                "   \n" +
                "    <link href=\"study/css/menu.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/study/js/menu.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  id=\"accordian\">"+body[0]+"</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";
        menuWebView.loadDataWithBaseURL(basePath, html, "text/html", "utf-8", null);
        menuWebView.setVisibility(View.VISIBLE);
        menuWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String  url) {
                try {
                    URL uri = new URL(url);
                    // A link such as /item/3 shows entry 3 and rebuilds the menu. Only
                    // MalformedURLException is caught, so a non-numeric tail makes parseInt throw.
                    if(uri.getPath().startsWith("/item/")){
                        String position = uri.getPath().replace("/item/", "");
                        wordPosition = Integer.parseInt(position);
                        reloadContent();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Returning true stops the WebView from following any link itself; only the code
                // above reacts to the tap.
                return true;    //false : want webview to handle it
            }
            @Override
            public void onPageFinished(WebView webview, String url) {
            }
        });
    }
    /**
     * Shows a popup below the tapped view with a slider that sets the entry's text zoom and stores
     * it through PrefsStore on every change. The popup background follows the three known theme
     * colours; any other colour keeps the layout's own background.
     */
    private void showSizePopup(View view) {
        LayoutInflater inflater = getLayoutInflater();
        View popUpView = inflater.inflate(R.layout.popup_change_size_content, null);

        RelativeLayout rlWrapSize = (RelativeLayout) popUpView.findViewById(R.id.rlWrapSize);
        String selectedColor = PrefsStore.getThemeColor(this);
        if(selectedColor.equals("#025197")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_pop));
        } else if (selectedColor.equals("#03AE9E")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_pop));
        } else if (selectedColor.equals("#B80E1D")) {
            rlWrapSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_pop));
        }
        SeekBar sbSize = (SeekBar) popUpView.findViewById(R.id.sbSize);
        // With max 200, the zoom runs from 0 to 200 percent, and 100 is normal text size.
        sbSize.setMax(200);
        sbSize.setProgress(PrefsStore.getContentSize(this));
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                webSettings.setTextZoom(progress);
                PrefsStore.saveContentSize(BaiTestActivity.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popUpView);

        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss the popup, and focus lets it take the back key.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // PopupWindow handles outside touches through its background, so a non-null drawable is
        // set even though it draws nothing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view);
    }
    /**
     * Starting checks permissions first. Where a runtime request is needed, it asks with request
     * code 100 and returns, and onRequestPermissionsResult starts recording once the microphone is
     * granted. Stopping goes straight to stopRecording.
     */
    private void setRecording(boolean isRecording) {
        if (isRecording) {
            // check permission
            if (PermissionChecker.hasStoragePermission(this)) {
                // Above LOLLIPOP_MR1 means API 23 or later, where the microphone must be granted
                // at run time; older devices grant it at install and skip the request.
                if(Build.VERSION.SDK_INT  > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.RECORD_AUDIO};
                    ActivityCompat.requestPermissions(this, permissions, 100);
                    return;
                }
            } else {
                if(Build.VERSION.SDK_INT  > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Without storage access, both permissions are requested.
                    String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, permissions, 100);
                    return;
                }
            }

            startRecording();
        } else {
            stopRecording();
        }
    }
    private void setPlaybackEnabled(boolean isPlaybackEnabled) {
        if (isPlaybackEnabled) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * Colours the status bar and the top bar with the saved theme colour; Color.parseColor throws
     * IllegalArgumentException if the stored string is not a colour.
     */
    private void applyStatusBarColor() {
        String selectedColor = PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // the translucent-status flag cleared, so both are applied before it.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(selectedColor));
        }

        layoutTopBar.setBackgroundColor(Color.parseColor(selectedColor));
    }
    /**
     * Fixes the app bar height at 100dp in pixels and tracks whether the bar is fully collapsed.
     */
    private void setupAppBar() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        // density scales dp to pixels: with density 2.0 the bar is 200 px tall.
        appBar.getLayoutParams().height =  (int) (100 * getResources().getDisplayMetrics().density);
        // tracks whether the app bar is fully collapsed
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read once, at the first offset change, when the bar has been
                // laid out.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Fully collapsed when the offset equals minus the range, for example -150 with a
                // range of 150.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                } else if (isShow) {
                    isShow = false;
                }
            }
        });
    }
    /**
     * Item currentIndex is the category's child at that index, its units are the entries, and
     * wordPosition picks the one shown; onItemsLoaded shows it and rebuilds the menu.
     */
    private void reloadContent() {
        testLoader.loadCategories(testCategory, new ResultCallback<ArrayList<TestCategory>>() {
            @Override
            public void onSuccess(ArrayList<TestCategory> children) {
                // With 5 children, index 5 or -1 shows an empty list rather than calling get.
                if (currentIndex < 0 || currentIndex >= children.size()) {
                    wordPresenter.showCards(new ArrayList<Card>());
                    return;
                }
                testLoader.loadUnits(children.get(currentIndex), new ResultCallback<ArrayList<Lesson>>() {
                    @Override
                    public void onSuccess(ArrayList<Lesson> units) {
                        // Each unit becomes one card of its name and content, in the order the
                        // units were loaded.
                        ArrayList<Card> cards = new ArrayList<Card>();
                        for (Lesson unit : units) {
                            cards.add(new Card(unit.getName(), unit.getContent()));
                        }
                        wordPresenter.showCards(cards);
                    }

                    @Override
                    public void onError(ArrayList<Lesson> units) {
                    }
                });
            }

            @Override
            public void onError(ArrayList<TestCategory> children) {
            }
        });
    }

    /**
     * Looks up every view of activity_bai_test and routes their clicks to onClick. It must run
     * after setContentView and before any method that touches these fields.
     */
    private void bindViews() {
        // test layout
        layoutWrapper = (RelativeLayout) findViewById(R.id.rlWrapper);
        layoutContent = (RelativeLayout) findViewById(R.id.rlContent);

        notificationText = (TextView) findViewById(R.id.tvNotification);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        this.closeButton = (ImageView) findViewById(R.id.ivClose);
        webView = (WebView) findViewById(R.id.webview);
        // Kept so the size popup can change the text zoom of this WebView.
        webSettings = webView.getSettings();
        destinationText = (TextView) findViewById(R.id.tvDestination);

        layoutPrev = (RelativeLayout) findViewById(R.id.rlPrev);
        layoutNext = (RelativeLayout) findViewById(R.id.rlNext);
        prevIcon = (ImageView) findViewById(R.id.ivPrev);
        prevText = (TextView) findViewById(R.id.tvPrev);
        nextIcon = (ImageView) findViewById(R.id.ivNext);
        nextText = (TextView) findViewById(R.id.tvNext);

        wordText = (TextView) findViewById(R.id.tvWord);
        voiceIcon = (ImageView) findViewById(R.id.ivVoice);
        likeIcon = (ImageView) findViewById(R.id.ivLike);

        // popup voice
        layoutLike = (RelativeLayout) findViewById(R.id.rlLike);
        layoutVoice = (RelativeLayout) findViewById(R.id.rlVoice);

        layoutPopupDownMp3 = (RelativeLayout) findViewById(R.id.rlPopupDownMp3);
        recordPlayIcon = (ImageView) findViewById(R.id.ivRecordPlay);
        layoutRecord = (RelativeLayout) findViewById(R.id.rlRecord);
        recordReplayIcon = (ImageView) findViewById(R.id.ivRecordReplay);
        recordTimeText = (TextView) findViewById(R.id.tvRecordTime);
        recordSaveText = (TextView) findViewById(R.id.tvRecordSave);
        recordReplayText = (TextView) findViewById(R.id.tvRecordReplay);
        layoutRecordLinear = (LinearLayout) findViewById(R.id.lnRecord);

        moreButton = (ImageView) findViewById(R.id.ivMore);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        detailToolbar = (Toolbar) findViewById(R.id.detail_toolbar);

        layoutCopy = (RelativeLayout) findViewById(R.id.rlCopy);

        layoutTopBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        layoutTong = (RelativeLayout) findViewById(R.id.rlTong);
        layoutSize = (RelativeLayout) findViewById(R.id.rlSize);
        layoutMenuLeft = (RelativeLayout) findViewById(R.id.rlMenuLeft);
        layoutWrapLeft = (RelativeLayout) findViewById(R.id.rlWrapLeft);
        layoutWrapLeft2 = (RelativeLayout) findViewById(R.id.rlWrapLeft2);
        menuWebView = (WebView) findViewById(R.id.webviewMenu);

        this.closeButton.setOnClickListener(this);
        layoutPrev.setOnClickListener(this);
        layoutNext.setOnClickListener(this);
        layoutLike.setOnClickListener(this);
        layoutVoice.setOnClickListener(this);
        recordPlayIcon.setOnClickListener(this);
        recordReplayIcon.setOnClickListener(this);
        recordSaveText.setOnClickListener(this);
        layoutRecordLinear.setOnClickListener(this);
        layoutRecord.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        layoutCopy.setOnClickListener(this);
        layoutSize.setOnClickListener(this);
        layoutMenuLeft.setOnClickListener(this);
        layoutWrapLeft.setOnClickListener(this);
        layoutWrapLeft2.setOnClickListener(this);
    }
    /**
     * Sends the icon's current state to the presenter, 1 when selected and 0 when not, and sets
     * the icon from the Boolean it returns. On error the icon stays as it is.
     */
    private void toggleLike() {
        // A test item is no thesaurus entry: with none, there is nothing to like.
        if (currentWord == null)
            return;
        boolean isLiked = likeIcon.isSelected();
        int selectedCheck = isLiked ? 1 : 0;
        wordPresenter.setFavourite(currentWord.getId(), selectedCheck, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                setLikeState((Boolean) data);
            }

            @Override
            public void onError(Object data) {
                skipLikeState((Boolean) data);
            }

            public void setLikeState(Boolean isLiked) {
                likeIcon.setSelected(isLiked);
            }

            private void skipLikeState(Boolean isLiked) {
                // do nothing
            }
        });



    }
    /**
     * Flips the record icon and starts or stops recording to match. Replay and save stay disabled
     * while recording. When a permission request is needed, the icon stays selected and recording
     * begins later from onRequestPermissionsResult.
     */
    private void togglePlayRecord() {
        boolean isSelected = !recordPlayIcon.isSelected();
        recordPlayIcon.setSelected(isSelected);
        setRecording(isSelected);
        recordTimeText.setSelected(isSelected);
        recordReplayIcon.setEnabled(!isSelected);
        recordSaveText.setEnabled(!isSelected);
    }
    /**
     * Shows the left menu with a slide-in animation when it is hidden and hides it otherwise.
     */
    private void toggleLeftMenu() {
        AnimationHelper aHelper = new AnimationHelper();
        if(layoutWrapLeft.getVisibility() == View.GONE) {
            layoutWrapLeft.setVisibility(View.VISIBLE);
            aHelper.startAnimation(this, layoutWrapLeft, R.anim.slide_show_right);
        } else {
            layoutWrapLeft.setVisibility(View.GONE);
            aHelper.startAnimation(this, layoutWrapLeft, R.anim.slide_show_left);
        }
    }

    /**
     * The recorder is stopped and released only while a record is pending. The record is inserted
     * before stop(), and the returned object replaces currentRecord so later updates use it.
     * stop() throws IllegalStateException if the recorder never started, and RuntimeException if
     * it stopped right after starting, with no data; both are caught here and the recorder is
     * released.
     */
    private void stopRecording() {
        try {
            if (recorder != null) {
                if (currentRecord != null) {
                    currentRecord = recordRepository.insertRecord(currentRecord);

                    recorder.stop();
                    recorder.release();
                    recorder = null;
                }

            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }
    /**
     * Builds a new MediaPlayer on audioPath, prepares it synchronously, and starts a countdown as
     * long as the recording. On IOException nothing plays and no countdown starts.
     */
    private void startPlayback() {
        player = new MediaPlayer();
        try {
            player.setDataSource(audioPath);
            player.prepare();
            player.start();
            playSeconds = recordSeconds;
            startPlaybackCountdown();
        } catch (IOException e) {
        }
    }
    private void pausePlayback()
    {
        player.pause();
    }
    /**
     * Null-safe, and it also clears the replay icon, so callers need not do either.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
        player = null;
        recordReplayIcon.setSelected(false);
    }

    private MediaRecorder recorder = null;
    private MediaPlayer player = null;


    /**
     * Chained one-second ticks that keep going only while the record icon is selected; after 65
     * ticks recordSeconds is 65, which RecordFileUtils formats for display.
     */
    private void startRecordTimer() {
        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                if(recordPlayIcon.isSelected()) {
                    recordSeconds = recordSeconds + 1;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));

                    startRecordTimer();
                }
            }

        };
        this.handler.postDelayed(timerRunnable, 1000);
    }
    /**
     * Renders the card at wordPosition, or a placeholder when the list is empty, then rebuilds the
     * menu. wordPosition must be below items.size(), or get throws IndexOutOfBoundsException.
     */
    @Override
    public void onItemsLoaded(ArrayList<Card> items) {
        wordList = items;
        String currentHtml = "<p>Empty</p>";
        if (items.size() > 0) {
            currentHtml = items.get(wordPosition).getContent();
        }

        // Clears the previous entry before the new one loads; clearView serves API levels below
        // 18, and about:blank serves the rest.
        if(Build.VERSION.SDK_INT  < 18) {
            webView.clearView();
        }
        else {
            webView.loadUrl("about:blank");
        }

        webView.getSettings().setAllowFileAccess(true);
        String basePath = "file:///android_asset/html";
        String html = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                "    \n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                "   \n" +
                "    <link href=\"html/css/common.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/css.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/thesaurus.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  id=\"activator_section\">"+ currentHtml+"</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";
        webView.loadDataWithBaseURL(basePath, html, "text/html", "utf-8", null);

        this.webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // add webview link
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String  url) {
                try {
                    URL uri = new URL(url);
                    if(uri.getPath().startsWith("/dictionary/")){

                    } else if(uri.getPath().startsWith("/topic/")){

                    }
                    else if(uri.getPath().startsWith("/full-topic/")){

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Every tapped link is consumed here, so the rendered entry stays in place.
                return true;    //false : want webview to handle it
            }
            @Override
            public void onPageFinished(WebView webview, String url) {
            }
        });
        // The menu is rebuilt with each load, so it follows the current category.
        loadMenu();
    }

    @Override
    public void setLiked(boolean liked) {
        likeIcon.setSelected(liked);
    }

    /**
     * Resets the counter and replay state, creates a new file, and records the microphone to it as
     * AAC in MPEG-4. The new VoiceRecord has status 0 until saved, when onOk sets 1, and closing
     * the voice panel deletes status-0 files.
     */
    public void startRecording() {
        recordReplayText.setVisibility(View.GONE);
        recordSeconds = 0;
        recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
        recordReplayIcon.setSelected(false);

        // create record file
        HashMap<String, String> fileData = RecordFileUtils.createRecordFile(this);
        audioPath = fileData.get("path");
        currentRecord = new VoiceRecord(0, fileData.get("filename"), fileData.get("path"),"", 0, formatTimestamp());

        // MediaRecorder needs this order: audio source, output format, output file and encoder,
        // then prepare and start.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        recorder.setOutputFile(audioPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // The timer starts only after start succeeds; if prepare throws, nothing is recorded and
        // the count stays at zero.
        try {
            recorder.prepare();
            recorder.start();
            startRecordTimer();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("TAGA", e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; the replay, save and copy branches also need a
        // pending record or a current word, or the tap does nothing.
        int id = v.getId();

        if(id == R.id.ivClose) {
            finish();
        } else if(id == R.id.rlVoice) {
            toggleVoicePanel();
        } else if(id == R.id.rlLike) {
            toggleLike();
        } else if(id == R.id.rlPrev) {
            currentIndex = currentIndex - 1;
            // Each change of child starts at its first card.
            wordPosition = 0;
            reloadContent();
        } else if(id == R.id.rlNext) {
            currentIndex = currentIndex + 1;
            wordPosition = 0;
            reloadContent();
        } else if(id == R.id.ivRecordPlay) {
            togglePlayRecord();
        } else if(id == R.id.ivRecordReplay && currentRecord != null) {
            boolean isSelected = !recordReplayIcon.isSelected();
            recordReplayIcon.setSelected(isSelected);
            setPlaybackEnabled(isSelected);
        }
        else if(id == R.id.tvRecordSave && currentRecord != null) {
            // Asks for a name; cancel discards the pending record, leaving its file and row as
            // they are, and OK renames the file and marks the record saved.
            saveDialog =  new InputDialog(this, "Save Record?", "", true,true, new InputDialog.DialogListener() {
                @Override
                public void onCancel() {
                    layoutRecord.setVisibility(View.GONE);
                    voiceIcon.setSelected(false);

                    recordSeconds = 0;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    recordReplayIcon.setSelected(false);

                    currentRecord = null;
                }

                @Override
                public void onOk(String name) {
                    // Both branches reach the reset below, so an empty name shows a hint but still
                    // closes the panel and drops currentRecord without renaming.
                    if(name.length() > 0) {
                        // The returned map gives the moved file's new name and path, which the
                        // database row then takes.
                        HashMap<String, String> fileData = RecordFileUtils.moveToRecordFile(BaiTestActivity.this, new File(audioPath), name);
                        Toast.makeText(BaiTestActivity.this, "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();
                        releasePlayer();
                        recordSeconds = 0;
                        recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                        saveDialog.dismiss();

                        // update on db
                        if(currentRecord != null) {
                            currentRecord.setFileName(fileData.get("filename"));
                            currentRecord.setStatus(1);
                            currentRecord.setPath(fileData.get("path"));
                            recordRepository.updateRecord(currentRecord);
                        }
                    } else {
                        Toast.makeText(BaiTestActivity.this, "Please enter your voice name", Toast.LENGTH_SHORT).show();
                    }
                    layoutRecord.setVisibility(View.GONE);
                    recordReplayIcon.setSelected(false);
                    voiceIcon.setSelected(false);
                    recordSeconds = 0;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    currentRecord = null;
                }
            });
            saveDialog.show();
        }
        else if(id == R.id.rlRecord) {
            layoutRecord.setVisibility(View.GONE);
            voiceIcon.setSelected(false);
            recordPlayIcon.setSelected(false);
            releasePlayer();

            recordSeconds = 0;
            recordTimeText.setText(RecordFileUtils.formatMillis(recordSeconds));
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            if(currentRecord != null) {
                recordRepository.deleteFilesByStatus(0);
            }

            if (player != null) {
                player.release();
                player = null;
            }
        } else if(id == R.id.ivMore) {
        } else if(id == R.id.rlCopy && currentWord != null) {
            // Copies the current word as plain text to the clipboard.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("label", currentWord.getWord()));

            Toast.makeText(this, "You have copied", Toast.LENGTH_SHORT).show();
        } else if(id == R.id.rlSize) {
            showSizePopup(v);
        } else if(id == R.id.rlMenuLeft) {
            toggleLeftMenu();
        } else if(id == R.id.rlWrapLeft) {
            if(layoutWrapLeft.getVisibility() == View.VISIBLE) {
                layoutWrapLeft.setVisibility(View.GONE);
            }
        } else if(id == R.id.rlWrapLeft2) {
            Log.d("T1", "W");
        }
    }
    /**
     * Shows or hides the record panel and keeps the voice icon's selected state in step with it.
     */
    private void toggleVoicePanel() {
        boolean isSelected = voiceIcon.isSelected();
        if(!isSelected) {

            voiceIcon.setSelected(true);
            layoutRecord.setVisibility(View.VISIBLE);
        } else {
            voiceIcon.setSelected(false);
            layoutRecord.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters: the views are bound before the status bar is coloured and before content
     * loads, and the presenter exists before reloadContent hands it cards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bai_test);

        adManager = new AdManager(this);
        adsStore = new AdsStore(this);
        adsSettings = adsStore.getAds();

        // The intent must carry a "TEST_CATEGORY" bundle; getBundleExtra returns null without it,
        // and the next line would then throw NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("TEST_CATEGORY");
        testCategory = (TestCategory)bundle.getSerializable("CATEGORY");
        bindViews();
        applyStatusBarColor();
        testLoader = new TestStore(this);
        recordRepository = new TopicRepository(this);
        wordPresenter = new ResultPresenter(this, this);
        reloadContent();
        setupAppBar();

        AdManager adManager = new AdManager(this);
        String adUnitId = getResources().getString(R.string.ads_1);
        // The banner goes into layoutTong, and layoutRecord is passed along with it.
        adManager.showBanner(adUnitId, layoutTong, layoutRecord);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if(Build.VERSION.SDK_INT  > Build.VERSION_CODES.LOLLIPOP_MR1) {
            switch (requestCode) {
                // Creates the lm.dict.record folder on external storage if that root exists,
                // otherwise under the app's internal files dir, then starts recording; a denied
                // microphone starts nothing.
                case 100: {
                    // the microphone is asked for first; recording needs it granted
                    if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                        return;
                    File sdCard;
                    if (Environment.getExternalStorageDirectory().exists()) {
                        sdCard = new File(Environment.getExternalStorageDirectory() + "/lm.dict.record");
                        if (!sdCard.exists()) {
                            sdCard.mkdir();
                        }
                    } else {
                        sdCard = new File(this.getFilesDir().getAbsolutePath() + "/lm.dict.record");
                        if (!sdCard.exists()) {
                            sdCard.mkdir();
                        }
                    }

                    // Called directly rather than through togglePlayRecord, because the record
                    // icon was already selected before the request.
                    startRecording();
                }
            }
        }
    }
    /**
     * Releases the recorder and player whenever the activity leaves the screen, without calling
     * stop(), so no record is inserted here.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }
    }
    /**
     * Timer ticks still posted are dropped, so none runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
