/*
 * Shows one dictionary entry at a time, taken from a word list passed in the launch intent, and
 * wraps it with study tools: previous and next navigation, favourites, cached pronunciation audio,
 * a speech-recognition pronunciation test, voice recording and replay, personal notes, vocabulary
 * groups, ads and a paid ad-removal purchase. onStart reads the list once and calls updateWord,
 * which sets currentWord, refreshes the toolbar state and asks ReviewPresenter for the entry
 * content. onItemSelected then builds the entry HTML, appends the stored note and loads it into
 * the WebView, whose link taps lead back into updateWord. Every tap goes through the single
 * onClick switch on view id. Most state is shared through fields such as currentWord, wordIndex,
 * topic, recorder, player and the second counters driven by one Handler.
 */
package dictionary.english.keywords5000.view;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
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

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.GroupAddAdapter;
import dictionary.english.keywords5000.ads.AdMobInterstitial;
import dictionary.english.keywords5000.ads.CustomBannerAd;
import dictionary.english.keywords5000.ads.FacebookInterstitial;
import dictionary.english.keywords5000.data.AdsStore;
import dictionary.english.keywords5000.data.NoteDao;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.VocabularyDao;
import dictionary.english.keywords5000.data.model.Lesson2;
import dictionary.english.keywords5000.data.model.Note;
import dictionary.english.keywords5000.data.model.Progress;
import dictionary.english.keywords5000.data.model.Session;
import dictionary.english.keywords5000.data.model.Stats;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.VoiceRecord;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.presenter.ReviewPresenter;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.CommonUtils;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.DownloadListener;
import dictionary.english.keywords5000.utils.DownloadTask;
import dictionary.english.keywords5000.utils.InputDialog;
import dictionary.english.keywords5000.utils.PermissionChecker;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.utils.RecordFileUtils;
import dictionary.english.keywords5000.utils.StoragePaths;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for five roles. RecognitionListener receives speech results,
 * OnClickListener handles every button in the screen and its popups, and PurchasesUpdatedListener
 * gets billing results. DownloadListener reports audio download progress, and ItemLoadListener
 * receives the setLiked and onItemSelected callbacks.
 */
public class WordDetailActivity extends BaseAppCompatActivity implements RecognitionListener, View.OnClickListener, PurchasesUpdatedListener, DownloadListener, ItemLoadListener {

    /**
     * Path of the most recent recording file. startRecording sets it, and startPlayback and the
     * save-record dialog read it. It is static, so it is shared by every instance of this
     * activity.
     */
    private static String recordPath;
    /**
     * Assigned in onCreate and assigned again in onStart; nothing in this class reads it after
     * that.
     */
    AdManager cacheHelper = null;
    /**
     * Ad and purchase settings loaded from AdsStore. getTotal() == 1 shows the premium button, and
     * getStreak() == 1 is one of the conditions for interstitials. onRemoveAdsPurchased sets both
     * to 0.
     */
    Stats userConfig = null;
    AdsStore dbHelper = null;
    CustomBannerAd adManager = null;
    RelativeLayout contentLayout, wrapperLayout, topBarLayout, prevLayout, nextLayout;
    RelativeLayout speakerLayout, likeLayout, saLayout, voiceLayout, downloadMp3Layout;
    RelativeLayout recordLayout, speaker2Layout, copyLayout, sizeLayout, moreHorizLayout, addVocabularyLayout, goPremiumLayout;
    LinearLayout recordLinearLayout;
    ImageView closeImage, moreImage, moreDictionaryImage;
    ImageView prevImage, nextImage, voiceImage, saImage;
    View menuView;
    PopupWindow menuPopup;
    RelativeLayout addVocabulary2Layout, boxWriteLayout, boxSearchOxfordLayout;
    View writeNoteView;
    PopupWindow writeNotePopup;
    EditText noteEditText;
    RelativeLayout writeCloseLayout, wrapperWriteLayout, noteSaveLayout;
    View pronunciationView;
    PopupWindow pronunciationPopup;
    RelativeLayout wrapperPronLayout, contentPronLayout, closePronLayout;
    RelativeLayout voiceErrorLayout, speakerUkLayout, speakerUsLayout;
    WebView pronWebView;
    TextView alertText, pronAlertText;
    TextView pronWordText, pronSpellingText;
    ImageView likeImage, speakerImage;
    ImageView recordPlayImage, recordReplayImage, speaker2Image;
    TextView notificationText, prevText, nextText, wordText, recordTimeText;
    TextView recordSaveText, recordReplayText;
    TextView destinationText;
    ProgressBar progressBar, progressBarPhatAm, progressBarPhatAm2;
    WebView webView;
    WebSettings webSettings;
    /**
     * The words that prev and next move through. It is read from the intent bundle in onStart and
     * stays non-null after that, which is what stops onStart from reloading it on later starts.
     */
    ArrayList<Word> wordList;
    /**
     * Position in wordList. updateWord disables the prev and next buttons at the two ends, so
     * onClick can change it by one without a bounds check.
     */
    int wordIndex;
    Word currentWord;
    /**
     * Mode read from the intent bundle. "" means a plain word list and "topic" means the list
     * belongs to a topic passed in the same bundle.
     */
    String type;
    TextView createTitleText, createCancelText, createOkText;
    EditText groupNameEdit;
    String iconName;
    private RingProgressBar downloadProgressBar;
    /**
     * Created in each onDownloadStart. It applies progressValue to the ring when onProgress's
     * background thread sends message 0.
     */
    private Handler progressHandler;
    /**
     * Last download percentage written by onProgress's thread and read by progressHandler.
     */
    private int progressValue = 0;

    ImageView speakerUkImage, speakerUsImage;
    ImageView scoreImage1, scoreImage2, scoreImage3, scoreImage4, scoreImage5;
    ProgressBar speakerUkProgress, speakerUsProgress;

    View premiumView;
    PopupWindow premiumPopup;

    View addVocabularyPanel;
    RelativeLayout inAddWrapLayout, addCircleLayout;
    ImageView inCloseImage, inAddImage;
    RecyclerView groupRecycler;
    int screenWidth, screenHeight;
    RelativeLayout createIconLayout;
    ImageView createIconImage;

    AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbar;
    NestedScrollView scrollView;
    Toolbar toolbar;

    BillingClient billingClient;
    ReviewPresenter presenter;
    TopicRepository wordRepository;
    /**
     * True between onDownloadStart and onComplete. progressHandler ignores messages while it is
     * false.
     */
    boolean downloading = false;
    /**
     * Mode of the entry on screen: "" for a plain word, "topic" or "full-topic" after a topic
     * link. saveNote reloads the entry only for "" and "topic".
     */
    String topicType = "";
    Topic topic = null;
    /**
     * Whole seconds recorded so far. startRecordTimer adds one per second, and startPlayback
     * copies it into replaySeconds as the replay length.
     */
    private Integer recordSeconds = 0;
    /**
     * Countdown of seconds left during replay. startReplayTimer decrements it each second and
     * stops playback when it reaches 0.
     */
    private Integer replaySeconds = 0;
    InputDialog saveRecordDialog = null;
    /**
     * Record entry for the recording in progress. It is created with status 0 in startRecording,
     * replaced by the stored copy in stopRecording, and set to status 1 when the user saves it
     * under a name.
     */
    VoiceRecord recordInfo = null;
    SpeechRecognizer speechRecognizer = null;
    MediaPlayer mediaPlayer = null;
    GroupAddAdapter groupAdapter = null;
    VocabularyDao groupRepository = null;
    NoteDao noteRepository = null;
    Note note = null;
    private DownloadTask downloadTask = null;
    ArrayList<Lesson2> groupList = new ArrayList<Lesson2>();
    boolean enabled = true;
    /**
     * Main-thread handler that runs the one-second record and replay ticks. onDestroy removes all
     * its pending runnables.
     */
    private final Handler handler = new Handler();
    /**
     * Active MediaRecorder while recording, and null otherwise. It is released on stop, on panel
     * close and in onStop.
     */
    private MediaRecorder recorder = null;
    /**
     * MediaPlayer for replaying the recording. stopPlayback, the panel close and onStop release it
     * and set it back to null.
     */
    private MediaPlayer player = null;
    PopupWindow createPopup = null;
    RelativeLayout tongLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The popup layouts are inflated here, before bindViews, because bindViews looks up and
        // wires child views inside them. userConfig must also be loaded first, since bindViews
        // reads getTotal() to decide if the premium button is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail);

        menuView = getLayoutInflater().inflate(R.layout.popup_menu_small, null);
        writeNoteView = getLayoutInflater().inflate(R.layout.popup_write_note, null);
        pronunciationView = getLayoutInflater().inflate(R.layout.popup_pronunciation, null);
        premiumView = getLayoutInflater().inflate(R.layout.popup_premium, null);

        this.cacheHelper = new AdManager(this);
        this.dbHelper = new AdsStore(this);
        this.userConfig = dbHelper.getAds();

        Log.d("T11", this.userConfig.getLevel() + "-" + this.userConfig.getTotal());

        bindViews();
        setStatusBarColor();

        wordRepository = new TopicRepository(this);
        presenter = new ReviewPresenter(this, this);
        groupRepository = new VocabularyDao(this);
        noteRepository = new NoteDao(this);

        adManager = new CustomBannerAd(this);

        setupAppBar();

        // Each setSoftInputMode call replaces the earlier mode, so after these two lines the
        // window uses ADJUST_PAN.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Screen size in pixels. showPronunciationPopup reads screenHeight to add margins on
        // displays 854 pixels tall or shorter.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * Applies the theme color from PrefsStore to the top bar on every API level, and to the status
     * bar only on Lollipop and above. Color.parseColor throws IllegalArgumentException if the
     * stored value is not a color string it can parse.
     */
    private void setStatusBarColor() {
        String color = PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
        topBarLayout.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Fixes the app bar at 100 dp, converted to pixels with the display density; a density of 2.0
     * gives 200 pixels.
     */
    private void setupAppBar() {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int barHeight = (int) (100 * getResources().getDisplayMetrics().density);
        appBar.getLayoutParams().height = barHeight;

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean show = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read once, on the first offset callback, and kept for
                // all later calls.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded to minus the scroll range when
                // collapsed. With a range of 150, an offset of -150 gives 0 here, which marks the
                // collapsed state.
                int currentScroll = scrollRange + verticalOffset;
                if (currentScroll == 0) {
                    // Collapsed
                    show = true;
                } else {
                    if (show) {
                        // Expanded
                        show = false;
                    }
                }
            }
        });
    }

    /**
     * Adds one to the "post" hit counter in AdsStore and decides in the callback whether to show
     * an interstitial. updateWord and onComplete call it, so it runs once per shown word and once
     * per finished download.
     */
    private void checkInterstitialAds() {
        this.dbHelper.incrementHit("post", new ResultCallback<Progress>() {
            @Override
            public void onSuccess(Progress obj) {
                // An ad is shown only when userConfig's streak is 1 and the skipped count is above
                // 1 and divisible by 4. Counts 4, 8 and 12 qualify; 2 and 6 do not.
                if ((userConfig.getStreak() == 1) && (obj.getSkipped() > 1) && (obj.getSkipped() % 4 == 0)) {
                    // Tries the ad sources in order: AdMobInterstitial first, then
                    // FacebookInterstitial if that reports false, and finally
                    // CustomBannerAd.openInterstitial if both report false.
                    AdMobInterstitial.getInstance().show(WordDetailActivity.this, new AdMobInterstitial.ResultCallback() {
                        @Override
                        public void onResult(boolean done) {
                            if (done == false) {
                                FacebookInterstitial.getInstance().show(WordDetailActivity.this, new FacebookInterstitial.FbResultCallback() {
                                    @Override
                                    public void onResult(boolean done) {
                                        if (done == false) {
                                            adManager.openInterstitial();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Progress obj) {

            }
        });
    }

    /**
     * Looks up every view and registers this activity as the click listener. It must run after
     * setContentView and after the four popup views are inflated, because it also wires the
     * children of menuView, writeNoteView and pronunciationView.
     */
    private void bindViews() {
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        wrapperLayout = (RelativeLayout) findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        notificationText = (TextView) findViewById(R.id.tvNotification);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        closeImage = (ImageView) findViewById(R.id.ivClose);
        webView = (WebView) findViewById(R.id.webview);
        destinationText = (TextView) findViewById(R.id.tvDestination);
        prevLayout = (RelativeLayout) findViewById(R.id.rlPrev);
        nextLayout = (RelativeLayout) findViewById(R.id.rlNext);
        prevImage = (ImageView) findViewById(R.id.ivPrev);
        prevText = (TextView) findViewById(R.id.tvPrev);
        nextImage = (ImageView) findViewById(R.id.ivNext);
        nextText = (TextView) findViewById(R.id.tvNext);
        wordText = (TextView) findViewById(R.id.tvWord);
        voiceImage = (ImageView) findViewById(R.id.ivVoice);
        saImage = (ImageView) findViewById(R.id.ivSa);
        likeImage = (ImageView) findViewById(R.id.ivLike);
        speakerImage = (ImageView) findViewById(R.id.ivSpeaker);
        progressBarPhatAm = (ProgressBar) findViewById(R.id.progressBarPhatAm);
        speakerLayout = (RelativeLayout) findViewById(R.id.rlSpeaker);
        likeLayout = (RelativeLayout) findViewById(R.id.rlLike);
        saLayout = (RelativeLayout) findViewById(R.id.rlSa);
        voiceLayout = (RelativeLayout) findViewById(R.id.rlVoice);
        downloadProgressBar = (RingProgressBar) findViewById(R.id.progress_bar_download);
        downloadMp3Layout = (RelativeLayout) findViewById(R.id.rlPopupDownMp3);
        recordPlayImage = (ImageView) findViewById(R.id.ivRecordPlay);
        recordLayout = (RelativeLayout) findViewById(R.id.rlRecord);
        recordReplayImage = (ImageView) findViewById(R.id.ivRecordReplay);
        recordTimeText = (TextView) findViewById(R.id.tvRecordTime);
        recordSaveText = (TextView) findViewById(R.id.tvRecordSave);
        recordReplayText = (TextView) findViewById(R.id.tvRecordReplay);
        recordLinearLayout = (LinearLayout) findViewById(R.id.lnRecord);
        moreImage = (ImageView) findViewById(R.id.ivMore);
        speaker2Layout = (RelativeLayout) findViewById(R.id.rlSpeaker2);
        speaker2Image = (ImageView) findViewById(R.id.ivSpeaker2);
        progressBarPhatAm2 = (ProgressBar) findViewById(R.id.progressBarPhatAm2);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        copyLayout = (RelativeLayout) findViewById(R.id.rlCopy);
        topBarLayout = (RelativeLayout) findViewById(R.id.rlTopBar);
        tongLayout = (RelativeLayout) findViewById(R.id.rlTong);
        sizeLayout = (RelativeLayout) findViewById(R.id.rlSize);
        moreDictionaryImage = (ImageView) findViewById(R.id.ivMoreDictionary);
        addVocabularyLayout = (RelativeLayout) findViewById(R.id.rlAddVocabulary);
        goPremiumLayout = (RelativeLayout) findViewById(R.id.rlGoPremium);
        moreHorizLayout = (RelativeLayout) findViewById(R.id.rlMoreHoriz);

        // The premium button is visible only while userConfig's total is exactly 1.
        goPremiumLayout.setVisibility(userConfig.getTotal() == 1 ? View.VISIBLE : View.GONE);

        closeImage.setOnClickListener(this);
        prevLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        speakerLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        saLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        recordPlayImage.setOnClickListener(this);
        recordReplayImage.setOnClickListener(this);
        recordSaveText.setOnClickListener(this);
        recordLinearLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        speaker2Layout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);
        moreDictionaryImage.setOnClickListener(this);
        goPremiumLayout.setOnClickListener(this);

        addVocabularyLayout.setOnClickListener(this);
        moreHorizLayout.setOnClickListener(this);

        // Included add-to-group panel. Its close, add and create-circle views all route through
        // onClick.
        addVocabularyPanel = findViewById(R.id.InAddVocabulary);
        inAddWrapLayout = (RelativeLayout) addVocabularyPanel.findViewById(R.id.rlInWrap);
        addCircleLayout = (RelativeLayout) addVocabularyPanel.findViewById(R.id.rlWrapAddCircle);
        inCloseImage = (ImageView) addVocabularyPanel.findViewById(R.id.ivIClose);
        groupRecycler = (RecyclerView) addVocabularyPanel.findViewById(R.id.recyclerListGroup);
        inAddImage = (ImageView) addVocabularyPanel.findViewById(R.id.ivIAdd);

        inAddWrapLayout.setOnClickListener(this);
        inCloseImage.setOnClickListener(this);
        addCircleLayout.setOnClickListener(this);
        inAddImage.setOnClickListener(this);

        // Entries of the small overflow menu popup. Their ids are handled in onClick, and each one
        // also dismisses menuPopup.
        addVocabulary2Layout = (RelativeLayout) menuView.findViewById(R.id.rlAddVocabulary2);
        boxWriteLayout = (RelativeLayout) menuView.findViewById(R.id.rlBoxWrite);
        boxSearchOxfordLayout = (RelativeLayout) menuView.findViewById(R.id.rlBoxSearchOxford);

        addVocabulary2Layout.setOnClickListener(this);
        boxWriteLayout.setOnClickListener(this);
        boxSearchOxfordLayout.setOnClickListener(this);

        noteEditText = (EditText) writeNoteView.findViewById(R.id.etWriteNote);
        writeCloseLayout = (RelativeLayout) writeNoteView.findViewById(R.id.rlClose);
        noteSaveLayout = (RelativeLayout) writeNoteView.findViewById(R.id.rlBtnSave);
        wrapperWriteLayout = (RelativeLayout) writeNoteView.findViewById(R.id.rlWrapperWrite);

        writeCloseLayout.setOnClickListener(this);
        wrapperWriteLayout.setOnClickListener(this);
        noteSaveLayout.setOnClickListener(this);

        // Pronunciation test popup. voiceErrorLayout is the tap-to-retry area shown after a result
        // or error, and the UK and US speakers play the cached audio.
        wrapperPronLayout = (RelativeLayout) pronunciationView.findViewById(R.id.rlWrapperPron);
        contentPronLayout = (RelativeLayout) pronunciationView.findViewById(R.id.rlContentPron);
        closePronLayout = (RelativeLayout) pronunciationView.findViewById(R.id.rlClosePron);
        pronWebView = (WebView) pronunciationView.findViewById(R.id.webviewPron);
        voiceErrorLayout = (RelativeLayout) pronunciationView.findViewById(R.id.rlVoiceError);
        speakerUkLayout = (RelativeLayout) pronunciationView.findViewById(R.id.rlSpeakerUk);
        speakerUsLayout = (RelativeLayout) pronunciationView.findViewById(R.id.rlSpeakerUs);
        alertText = (TextView) pronunciationView.findViewById(R.id.tvAlertText);
        speakerUkImage = (ImageView) pronunciationView.findViewById(R.id.ivSpeakerUk);
        speakerUsImage = (ImageView) pronunciationView.findViewById(R.id.ivSpeakerUs);
        speakerUkProgress = (ProgressBar) pronunciationView.findViewById(R.id.progressBarSpeakerUk);
        speakerUsProgress = (ProgressBar) pronunciationView.findViewById(R.id.progressBarSpeakerUs);
        pronWordText = (TextView) pronunciationView.findViewById(R.id.tvPronuciationWord);
        pronSpellingText = (TextView) pronunciationView.findViewById(R.id.tvPronuciationSpelling);
        pronAlertText = (TextView) pronunciationView.findViewById(R.id.tvPronuAlert2);
        // Five score stars, filled by setScore from a 0 to 5 score.
        scoreImage1 = (ImageView) pronunciationView.findViewById(R.id.ivLikeTo);
        scoreImage2 = (ImageView) pronunciationView.findViewById(R.id.ivLikeTo2);
        scoreImage3 = (ImageView) pronunciationView.findViewById(R.id.ivLikeTo3);
        scoreImage4 = (ImageView) pronunciationView.findViewById(R.id.ivLikeTo4);
        scoreImage5 = (ImageView) pronunciationView.findViewById(R.id.ivLikeTo5);

        closePronLayout.setOnClickListener(this);
        voiceErrorLayout.setOnClickListener(this);
        speakerUkLayout.setOnClickListener(this);
        speakerUsLayout.setOnClickListener(this);
    }

    /**
     * Sends the current selection state of the like image, 1 when selected and 0 otherwise, to
     * ReviewPresenter.setFavourite. The image is changed only to the Boolean the presenter returns
     * in onSuccess; onError leaves it unchanged.
     */
    private void likeWord() {
        boolean done = likeImage.isSelected();
        presenter.setFavourite(
                PrefsStore.getLanguage(this),
                currentWord.getId(),
                done ? 1 : 0,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        likeImage.setSelected(success);
                    }

                    @Override
                    public void onError(Boolean data) {

                    }
                }
        );
    }

    /**
     * Two uses behind one button. If saImage is selected, meaning the audio is already cached, it
     * asks for delete confirmation through ConfirmNotification2Activity with request code 456, and
     * onActivityResult deletes the files. Otherwise it downloads the British name into files[0]
     * and the American name into files[1], or whichever one exists into files[0].
     */
    private void downloadAudio() {
        if ((currentWord.getBreAudio() != null && !currentWord.getBreAudio().equals("")) || (currentWord.getAmeAudio() != null && !currentWord.getAmeAudio().equals(""))) {
            String[] files = new String[2];
            if (!currentWord.getBreAudio().equals("") && !currentWord.getAmeAudio().equals("")) {
                files[0] = currentWord.getBreAudio();
                files[1] = currentWord.getAmeAudio();
            } else if (!currentWord.getBreAudio().equals("")) {
                files[0] = currentWord.getBreAudio();
            } else if (!currentWord.getAmeAudio().equals("")) {
                files[0] = currentWord.getAmeAudio();
            }
            // the result of this comparison is not used
            String dictCode = PrefsStore.getLanguage(this);
            dictCode.equals("english-longman");
            if (saImage.isSelected()) {
                Intent intent = new Intent(this, ConfirmNotification2Activity.class);
                intent.putExtra("TITLE", getResources().getString(R.string.notification));
                intent.putExtra("DESCRIPTION", getResources().getString(R.string.want_delete_file));
                intent.putExtra("BTN_OK", getResources().getString(R.string.confirm));
                intent.putExtra("TYPE", "");
                startActivityForResult(intent, 456);
            } else {
                // On API 23 and above, storage permission is checked first. A missing permission
                // is requested with code 99, optionally after a rationale dialog, and
                // onRequestPermissionsResult calls this method again once it is granted.
                if (Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                            builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.");
                            builder.setTitle("Permission required");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(WordDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                        }
                    } else {
                        if (files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                String filename = files[i];
                                String url = "http://res.dictionary-app.example/resources/longman/english/mp3/" + files[i];
                                // Each file gets its own DownloadTask with id 1 and this activity
                                // as listener, and downloadTask keeps only the last one. Progress
                                // and completion come back through onDownloadStart, onProgress and
                                // onComplete.
                                downloadTask = new DownloadTask(this, 1, filename, this);
                                downloadTask.execute(url);
                            }
                        }
                    }
                } else {
                    if (files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            String filename = files[i];
                            String url = "http://res.dictionary-app.example/resources/longman/english/mp3/" + files[i];
                            downloadTask = new DownloadTask(this, 1, filename, this);
                            downloadTask.execute(url);
                        }
                    }
                }
            }
        } else {
            // Shown when the word has neither a British nor an American audio name, so there is
            // nothing to download.
            Toast.makeText(this, getResources().getString(R.string.no_spelling), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets saImage to selected only when every audio file the word names exists in one of the two
     * cache directories: lm.dict under external storage, or lm.dict under the app's files
     * directory.
     */
    private void refreshAudioState() {
        if (!currentWord.getBreAudio().equals("") && !currentWord.getAmeAudio().equals("")) {
            String cachedFileName1 = currentWord.getBreAudio();
            String cachedFileName2 = currentWord.getAmeAudio();
            File audioFile1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + cachedFileName1);
            File audioFile2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + cachedFileName2);
            // With two names, both files must sit in the same directory. If the British file is
            // only on external storage and the American file is only internal, neither check
            // passes and the method falls through to deselect.
            if (audioFile1.exists() && audioFile2.exists()) {
                saImage.setSelected(true);
                return;
            }
            File audioFile1Int = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + cachedFileName1);
            File audioFile2Int = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + cachedFileName2);
            if (audioFile1Int.exists() && audioFile2Int.exists()) {
                saImage.setSelected(true);
                return;
            }
        } else if (!currentWord.getBreAudio().equals("")) {
            String cachedFileName1 = currentWord.getBreAudio();
            if (new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + cachedFileName1).exists()
                    || new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + cachedFileName1).exists()) {
                saImage.setSelected(true);
                return;
            }
        } else if (!currentWord.getAmeAudio().equals("")) {
            String cachedFileName1 = currentWord.getAmeAudio();
            if (new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + cachedFileName1).exists()
                    || new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + cachedFileName1).exists()) {
                saImage.setSelected(true);
                return;
            }
        }
        saImage.setSelected(false);
    }

    /**
     * Deletes the cached audio of the current word, and only when storage permission is held. Each
     * early return after a failed delete leaves saImage selected; reaching the end deselects it.
     */
    private void deleteAudioFiles() {
        if (PermissionChecker.hasStoragePermission(this)) {
            if (!currentWord.getBreAudio().equals("") && !currentWord.getAmeAudio().equals("")) {
                String cachedFileName1 = currentWord.getBreAudio();
                String cachedFileName2 = currentWord.getAmeAudio();
                File audioFile1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + cachedFileName1);
                File audioFile2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + cachedFileName2);
                // If both files exist on external storage they are deleted there; otherwise the
                // internal copies are deleted. A false result from either delete stops the method.
                if (audioFile1.exists() && audioFile2.exists()) {
                    if (!audioFile1.delete() || !audioFile2.delete()) {
                        return;
                    }
                } else {
                    File audioFile1Int = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + cachedFileName1);
                    File audioFile2Int = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + cachedFileName2);
                    if (!audioFile1Int.delete() || !audioFile2Int.delete()) {
                        return;
                    }
                }
            } else if (!currentWord.getBreAudio().equals("")) {
                String cachedFileName1 = currentWord.getBreAudio();
                // With a single name, the internal copy is tried only when the external delete
                // returns false, because && short-circuits. The method returns only when both
                // deletes fail.
                if (!new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + cachedFileName1).delete()
                        && !new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + cachedFileName1).delete()) {
                    return;
                }
            } else if (!currentWord.getAmeAudio().equals("")) {
                String cachedFileName1 = currentWord.getAmeAudio();
                if (!new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + cachedFileName1).delete()
                        && !new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + cachedFileName1).delete()) {
                    return;
                }
            }
            saImage.setSelected(false);
        } else {
            Toast.makeText(this, "No file permissions", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ItemLoadListener callback that sets the like icon from the stored favourite state.
     */
    @Override
    public void setLiked(boolean liked) {
        likeImage.setSelected(liked);
    }

    /**
     * Fills the first score stars of the five. Cases 0 to 4 set stars one to four and then leave
     * the switch so that star five is cleared. Case 5 selects all five and returns. Any other
     * value returns without touching a star.
     */
    public void setScore(int score) {
        switch (score) {
            case 0:
                scoreImage1.setSelected(false);
                scoreImage2.setSelected(false);
                scoreImage3.setSelected(false);
                scoreImage4.setSelected(false);
                break;
            case 1:
                scoreImage1.setSelected(true);
                scoreImage2.setSelected(false);
                scoreImage3.setSelected(false);
                scoreImage4.setSelected(false);
                break;
            case 2:
                scoreImage1.setSelected(true);
                scoreImage2.setSelected(true);
                scoreImage3.setSelected(false);
                scoreImage4.setSelected(false);
                break;
            // Score 3 selects stars one to three, clears star four, and clears star five after the
            // switch.
            case 3:
                scoreImage1.setSelected(true);
                scoreImage2.setSelected(true);
                scoreImage3.setSelected(true);
                scoreImage4.setSelected(false);
                break;
            case 4:
                scoreImage1.setSelected(true);
                scoreImage2.setSelected(true);
                scoreImage3.setSelected(true);
                scoreImage4.setSelected(true);
                break;
            case 5:
                scoreImage1.setSelected(true);
                scoreImage2.setSelected(true);
                scoreImage3.setSelected(true);
                scoreImage4.setSelected(true);
                scoreImage5.setSelected(true);
                return;
            default:
                return;
        }
        scoreImage5.setSelected(false);
    }

    /**
     * speechRecognizer must already exist with this activity as its listener;
     * showPronunciationPopup and the retry tap create it just before calling here. Up to five
     * free-form hypotheses are requested, and they arrive in onResults or onError.
     */
    private void startSpeechRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "dictionary.english.keywords5000");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        speechRecognizer.startListening(intent);
    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {
    }

    /**
     * Any recognition error code switches the popup to the tap-to-retry state and hides the
     * previous verdict.
     */
    @Override
    public void onError(int arg0) {
        pronWebView.setVisibility(View.GONE);
        voiceErrorLayout.setVisibility(View.VISIBLE);
        alertText.setText("Touch to speak again");
        pronAlertText.setVisibility(View.GONE);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    /**
     * Only acts on API 23 and above. Code 99, from downloadAudio, creates the lm.dict directory
     * and retries the download. Code 100, from setRecording, creates lm.dict.record and starts
     * recording. In both cases the directory goes under external storage when that directory
     * exists, and under the app's files directory otherwise.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT > 22) {
            switch (requestCode) {
                case 99: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        File dir;
                        if (Environment.getExternalStorageDirectory().exists()) {
                            dir = new File(Environment.getExternalStorageDirectory() + "/lm.dict");
                            if (!dir.exists())
                                dir.mkdir();
                        } else {
                            dir = new File(getFilesDir().getAbsolutePath()
                                    + "/lm.dict");
                            if (!dir.exists())
                                dir.mkdir();
                        }
                        downloadAudio();
                    } else {
                        Toast.makeText(this, "App does not download this file because you have denied permission access SD-CARD.", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                case 100: {
                    // A denied or empty result for code 100 does nothing, so recording stays
                    // stopped.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        File dir;
                        if (Environment.getExternalStorageDirectory().exists()) {
                            dir = new File(Environment.getExternalStorageDirectory() + "/lm.dict.record");
                            if (!dir.exists())
                                dir.mkdir();
                        } else {
                            dir = new File(getFilesDir().getAbsolutePath()
                                    + "/lm.dict.record");
                            if (!dir.exists())
                                dir.mkdir();
                        }
                        startRecording();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Scores the spoken attempt from 0 to 5. Any hypothesis that equals the word, ignoring case,
     * scores 5 at once. Otherwise the characters of the top hypothesis are compared with the
     * word's characters position by position, and the matches are scaled to five.
     */
    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        int score = 0;
        if (matches.size() > 0) {
            String uttered = matches.get(0).toString();
            if (uttered.length() > 0) {
                for (int i = 0; i < matches.size(); i++) {
                    String text = matches.get(i).toString();
                    if (currentWord.getWord().toLowerCase().equals(text.toLowerCase())) {
                        score = 5;
                        break;
                    } else {
                        uttered = matches.get(0).toString();
                    }
                }
                String[] spelling = currentWord.getWord().split("");
                String[] utteredStringArr = uttered.split("");
                int correct = 0;
                if (score == 0) {
                    if (uttered.length() > 0) {
                        for (int j = 0; j < spelling.length; j++) {
                            // Positions past the end of the spoken text are skipped, so a shorter
                            // utterance only loses the matches it cannot reach.
                            if (!(utteredStringArr.length > j)) {
                                continue;
                            }
                            String a1 = utteredStringArr[j];
                            String a2 = spelling[j];
                            if (a1.toLowerCase().equals(a2.toLowerCase())) {
                                correct++;
                            }
                        }
                        // The product and division use int arithmetic, so the result is already
                        // truncated before Math.ceil sees it. Four matches in a six-letter word
                        // give 20 / 6 = 3, so the score is 3 and the verdict is "Good!".
                        score = (int) Math.ceil(correct * 5 / currentWord.getWord().length());
                    }
                }
                Log.d("T1", score + "");
                // A score of 2 or less plays the error sound and shows "Not good!" in red. A score
                // of 3 or 4 shows "Good!" and a score of 5 shows "Excellent!", both in green with
                // the success sound.
                if (score <= 2) {
                    playErrorSound();
                } else {
                    playSuccessSound();
                }
                pronAlertText.setVisibility(View.VISIBLE);
                if (score == 5) {
                    pronAlertText.setTextColor(Color.parseColor("#50c93d"));
                    pronAlertText.setText("Excellent!");
                } else if (score <= 2) {
                    pronAlertText.setTextColor(Color.parseColor("#f43329"));
                    pronAlertText.setText("Not good!");
                } else if (score <= 4) {
                    pronAlertText.setTextColor(Color.parseColor("#50c93d"));
                    pronAlertText.setText("Good!");
                }
                setScore(score);
                pronWebView.setVisibility(View.GONE);
                voiceErrorLayout.setVisibility(View.VISIBLE);
                alertText.setText("Touch to speak again");
            }
        }
        // The recognizer is destroyed after every result, so each new attempt has to create a
        // fresh one.
        speechRecognizer.destroy();
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    /**
     * Asks for microphone permission with request code 50 on API 23 and above.
     * showPronunciationPopup is opened straight after this call without waiting for the answer.
     */
    private void requestRecordPermission() {
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 50);
            }
        }
    }

    /**
     * Plays the British or American cached audio through AudioPlayer, which also updates the given
     * icon and progress bar. Any other type does nothing, and any exception is printed and
     * swallowed.
     */
    private void playPronunciation(String type, ImageView img, ProgressBar progress) {
        try {
            if (type.equals("bre")) {
                dictionary.english.keywords5000.utils.AudioPlayer.playPronunciation(this, currentWord.getBreAudio(), img, progress, R.drawable.bre_icon, 22, 20);
            } else if (type.equals("ame")) {
                dictionary.english.keywords5000.utils.AudioPlayer.playPronunciation(this, currentWord.getAmeAudio(), img, progress, R.drawable.ame_icon, 22, 20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new full-screen premium popup on each call. The upgrade text opens the Play Store
     * details page for Constants.productId.
     */
    private void showPremiumPopup() {
        premiumPopup = new PopupWindow(this);
        premiumPopup.setContentView(premiumView);

        TextView upgradeText = (TextView) premiumView.findViewById(R.id.tvPremiumBoxUpgrade);
        upgradeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.productId);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myAppLinkToMarket);
            }
        });

        RelativeLayout closeText = (RelativeLayout) premiumView.findViewById(R.id.rlClosePron);
        // Closing the premium popup, by the close button or by any dismissal, also closes the
        // pronunciation popup it was shown over.
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                premiumPopup.dismiss();
                if (pronunciationPopup != null && pronunciationPopup.isShowing()) {
                    pronunciationPopup.dismiss();
                }
            }
        });

        premiumPopup.setHeight(LayoutParams.MATCH_PARENT);
        premiumPopup.setWidth(LayoutParams.MATCH_PARENT);
        premiumPopup.setOutsideTouchable(true);
        premiumPopup.setFocusable(true);
        premiumPopup.setBackgroundDrawable(new BitmapDrawable());
        premiumPopup.showAtLocation(premiumView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);

        premiumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (pronunciationPopup != null && pronunciationPopup.isShowing()) {
                    pronunciationPopup.dismiss();
                }
            }
        });
    }

    /**
     * Creates a new BillingClient on each tap and connects it. If any in-app purchase is already
     * owned, ad removal is applied at once. Otherwise the purchase flow for the "remove_ads" SKU
     * starts, and its result arrives in onPurchasesUpdated.
     */
    private void queryPurchases() {
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    List<Purchase> purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                    boolean hasExist = false;
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            Log.d("T11", "A:" + purchase.toString());
                            hasExist = true;
                        }
                    }
                    if (hasExist) {
                        onRemoveAdsPurchased();
                    } else {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku("remove_ads").setType(BillingClient.SkuType.INAPP).build();
                        Log.d("T11", "AC:" + billingClient.launchBillingFlow(WordDetailActivity.this, flowParams));
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Plays the file at recordPath from the start. replaySeconds is set to the recorded length so
     * startReplayTimer can stop playback when the countdown ends. An IOException is swallowed and
     * the countdown is not started.
     */
    private void startPlayback() {
        player = new MediaPlayer();
        try {
            player.setDataSource(recordPath);
            player.prepare();
            player.start();
            replaySeconds = recordSeconds;
            startReplayTimer();
        } catch (IOException e) {
        }
    }

    /**
     * Releases the player if there is one, and always clears the field and the replay icon, so it
     * is harmless to call with no player.
     */
    private void stopPlayback() {
        if (player != null) {
            player.release();
        }
        player = null;
        recordReplayImage.setSelected(false);
    }

    /**
     * Schedules a one-second tick that reschedules itself only while recordPlayImage is selected.
     * Deselecting the button therefore ends the chain after at most one more tick, and each tick
     * adds one second to the display.
     */
    private void startRecordTimer() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (recordPlayImage.isSelected()) {
                    recordSeconds += 1;

                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));

                    startRecordTimer();
                }
            }
        };

        handler.postDelayed(runnable, 1000L);
    }

    /**
     * Counts replaySeconds down once a second while the replay icon is selected. With 3 recorded
     * seconds the ticks show 2, 1 and 0, and the fourth tick hides the counter, deselects the icon
     * and stops playback.
     */
    private void startReplayTimer() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (recordReplayImage.isSelected()) {
                    if (replaySeconds > 0) {
                        recordReplayText.setVisibility(View.VISIBLE);
                        replaySeconds -= 1;

                        recordReplayText.setText(RecordFileUtils.formatSeconds(replaySeconds));
                        startReplayTimer();
                    } else {
                        recordReplayText.setVisibility(View.GONE);
                        recordReplayImage.setSelected(false);
                        stopPlayback();
                    }
                }
            }
        };
        handler.postDelayed(runnable, 1000L);
    }

    /**
     * An empty code takes the word at wordIndex from wordList and sets the prev and next buttons.
     * A non-empty code looks the word up by name when type is "topic" and by code otherwise,
     * replacing currentWord in the repository callback. The method then refreshes the controls and
     * requests the entry content.
     */
    private void updateWord(String code, String type) {
        if (code.equals("")) {
            currentWord = wordList.get(wordIndex);

            // With 3 words and wordIndex 2, next is greyed and made unclickable while prev stays
            // white and clickable; with wordIndex 0 it is the other way round.
            if (wordIndex == wordList.size() - 1) {
                nextText.setTextColor(Color.parseColor("#c9c7c7"));
                nextImage.setColorFilter(Color.parseColor("#c9c7c7"), PorterDuff.Mode.MULTIPLY);
                nextLayout.setClickable(false);
            } else if (wordIndex < wordList.size() - 1) {
                nextText.setTextColor(Color.parseColor("#ffffff"));
                nextImage.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
                nextLayout.setClickable(true);
            }
            if (wordIndex == 0) {
                prevText.setTextColor(Color.parseColor("#c9c7c7"));
                prevImage.setColorFilter(Color.parseColor("#c9c7c7"), PorterDuff.Mode.MULTIPLY);
                prevLayout.setClickable(false);
            } else if (wordIndex > 0) {
                prevText.setTextColor(Color.parseColor("#ffffff"));
                prevImage.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
                prevLayout.setClickable(true);
            }
        } else {
            if (type.equals("topic")) {
                wordRepository.loadWordByName(code, new ResultCallback<Word>() {
                    @Override
                    public void onSuccess(Word word) {
                        if (word != null) {
                            currentWord = word;
                        }
                    }

                    @Override
                    public void onError(Word word) {

                    }
                });
            } else {
                wordRepository.loadWordByCode(code, new ResultCallback<Word>() {
                    @Override
                    public void onSuccess(Word word) {
                        if (word != null) {
                            currentWord = word;
                        }
                    }

                    @Override
                    public void onError(Word word) {

                    }
                });
            }
        }

        // Speaker buttons are hidden when the matching audio name is empty. When both names are
        // empty, the download and pronunciation-test buttons are hidden as well.
        voiceLayout.setVisibility(View.VISIBLE);

        if (currentWord.getBreAudio().length() == 0 || currentWord.getBreAudio().equals("") || currentWord.getBreAudio() == null) {
            speakerLayout.setVisibility(View.GONE);
        } else {
            speakerLayout.setVisibility(View.VISIBLE);
        }

        if (currentWord.getAmeAudio().length() == 0 || currentWord.getAmeAudio().equals("") || currentWord.getAmeAudio() == null) {
            speaker2Layout.setVisibility(View.GONE);
        } else {
            speaker2Layout.setVisibility(View.VISIBLE);
        }

        if (currentWord.getBreAudio().length() == 0 && currentWord.getAmeAudio().length() == 0) {
            saLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
        } else {
            saLayout.setVisibility(View.VISIBLE);
        }
        // The review flag is fetched per word, and the presenter shows it from the callback.
        presenter.checkReview(currentWord.getId(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                presenter.showReviewFlag(success);
            }

            @Override
            public void onError(Boolean data) {

            }
        });

        refreshAudioState();

        // The spinner stays visible and the WebView hidden until onItemSelected finishes building
        // the page in its note callback.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        webSettings = webView.getSettings();

        // Text zoom in percent from PrefsStore; showSizePopup's seek bar writes the same setting.
        int textZoom = PrefsStore.getContentSize(this);
        webSettings.setTextZoom(textZoom);

        webView.getSettings().setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The presenter loads the entry HTML for currentWord, and its showWord call in the
        // callback continues the display.
        presenter.loadWordContext(currentWord, new ResultCallback<Word>() {
            @Override
            public void onSuccess(Word word) {
                presenter.showWord(word);
            }

            @Override
            public void onError(Word word) {

            }
        });

        checkInterstitialAds();
    }

    /**
     * Shows the overflow menu as a drop-down under the anchor. On API 17 and below the arrow gets
     * explicit margins of 4 dp left and minus 14 dp bottom.
     */
    private void showMenuPopup(View itemDetail) {
        menuPopup = new PopupWindow(this);
        menuPopup.setContentView(menuView);
        TextView arrowText = (TextView) menuView.findViewById(R.id.tvArrow);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) (4 * getResources().getDisplayMetrics().density), 0, 0, -(int) (14 * getResources().getDisplayMetrics().density));
            arrowText.setLayoutParams(lp);
        }

        menuPopup.setHeight(LayoutParams.WRAP_CONTENT);
        menuPopup.setWidth(LayoutParams.WRAP_CONTENT);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.showAsDropDown(itemDetail);
    }

    /**
     * Opens the full-screen note editor. The save button is repainted in the current theme color
     * each time. An existing note is put into the field with the cursor at its end.
     */
    private void showWriteNotePopup(View mainRoot) {
        writeNotePopup = new PopupWindow(this);
        writeNotePopup.setContentView(writeNoteView);

        String color = PrefsStore.getThemeColor(this);

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(2, Color.parseColor(color));
        gd.setCornerRadius(4);
        gd.setColor(Color.parseColor(color));

        noteSaveLayout.setBackgroundDrawable(gd);

        if (note != null) {
            noteEditText.setText(note.getText());
            noteEditText.setSelection(noteEditText.getText().length());
        }

        writeNotePopup.setHeight(LayoutParams.MATCH_PARENT);
        writeNotePopup.setWidth(LayoutParams.MATCH_PARENT);
        writeNotePopup.setOutsideTouchable(true);
        writeNotePopup.setFocusable(true);
        writeNotePopup.setBackgroundDrawable(new BitmapDrawable());
        writeNotePopup.showAtLocation(writeNoteView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * A true argument starts recording once permissions allow, and false stops it. When storage is
     * granted but the microphone is not, only RECORD_AUDIO is requested. When both are missing,
     * both are requested together. A request always returns early, and onRequestPermissionsResult
     * starts recording for code 100 if it is granted.
     */
    private void setRecording(boolean recording) {
        if (recording) {
            String[] permissions;
            if (PermissionChecker.hasStoragePermission(this)) {
                if (Build.VERSION.SDK_INT > 22 && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                    ActivityCompat.requestPermissions(this, permissions, 100);
                    return;
                }
            } else if (Build.VERSION.SDK_INT > 22
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissions, 100);
                return;
            }
            startRecording();
            return;
        }
        stopRecording();
    }

    /**
     * Counts each opening in PrefsStore and uses the count read before the increment. When that
     * count is above 10 and PrefsStore.getLimitPage is true, recognition is not started, the retry
     * area is shown and the premium popup opens on top. A stored count of 11 already triggers the
     * limit.
     */
    private void showPronunciationPopup(View mainRoot) {
        pronunciationPopup = new PopupWindow(this);
        pronunciationPopup.setContentView(pronunciationView);

        int vote = PrefsStore.getLimitPronun(this);
        PrefsStore.saveLimitPronun(this, vote + 1);

        RelativeLayout dialog = (RelativeLayout) pronunciationView.findViewById(R.id.rlBoxPronun);
        // On screens 854 pixels tall or less the box gets 30 dp side and 40 dp top and bottom
        // margins. The close button becomes a 30 dp square placed 40 dp from the top and right.
        if (screenHeight <= 854) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            int mainMarginw = (int) (30 * getResources().getDisplayMetrics().density);
            int mainMarginh = (int) (40 * getResources().getDisplayMetrics().density);
            param.setMargins(mainMarginw, mainMarginh, mainMarginw, mainMarginh);
            dialog.setLayoutParams(param);

            mainMarginh = (int) (40 * getResources().getDisplayMetrics().density);
            int mL = (int) (40 * getResources().getDisplayMetrics().density);
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(mainMarginw, mainMarginw);
            param2.setMargins(0, mainMarginh, mL, 0);
            closePronLayout.setLayoutParams(param2);
        }

        // Each opening resets the stars and hides the previous verdict before a new attempt.
        setScore(0);

        pronAlertText.setVisibility(View.GONE);
        pronWordText.setText(currentWord.getWord());
        pronSpellingText.setText(currentWord.getPhonetic());

        loadPronunciationPage();

        alertText.setText("Speak to check pronunciation");
        if (vote > 10 && PrefsStore.getLimitPage(this)) {
            voiceErrorLayout.setVisibility(View.VISIBLE);
            pronWebView.setVisibility(View.GONE);
        } else {
            // A new recognizer is created for this opening and starts listening straight away;
            // without recognition support the retry area and a toast are shown instead.
            if (SpeechRecognizer.isRecognitionAvailable(this)) {
                voiceErrorLayout.setVisibility(View.GONE);
                pronWebView.setVisibility(View.VISIBLE);
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
                speechRecognizer.setRecognitionListener(this);
                startSpeechRecognition();
            } else {
                voiceErrorLayout.setVisibility(View.VISIBLE);
                pronWebView.setVisibility(View.GONE);
                Toast.makeText(this, "Android does not support, please upgrade.", Toast.LENGTH_SHORT).show();
            }
        }

        pronunciationPopup.setHeight(LayoutParams.MATCH_PARENT);
        pronunciationPopup.setWidth(LayoutParams.MATCH_PARENT);
        pronunciationPopup.setOutsideTouchable(true);
        pronunciationPopup.setFocusable(true);
        pronunciationPopup.setBackgroundDrawable(new BitmapDrawable());
        pronunciationPopup.showAtLocation(pronunciationView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);

        if (vote > 10 && PrefsStore.getLimitPage(this)) {
            showPremiumPopup();
        }
    }

    /**
     * The pronunciation popup's WebView shows a page from the app's assets, with both scroll bars
     * turned off.
     */
    private void loadPronunciationPage() {
        pronWebView.loadUrl("file:///android_asset/html/voice_2.html");
        pronWebView.setVerticalScrollBarEnabled(false);
        pronWebView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Loads all vocabulary groups into groupList. An empty result shows only the create-group
     * circle. Otherwise a new GroupAddAdapter is built whose item tap adds currentWord to that
     * group.
     */
    private void loadGroups() {
        groupRepository.loadGroups(new ResultCallback<ArrayList<Lesson2>>() {
            @Override
            public void onSuccess(ArrayList<Lesson2> groups) {
                groupList = groups;
                if (groups.size() > 0) {
                    addCircleLayout.setVisibility(View.GONE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(WordDetailActivity.this);
                    groupRecycler.setLayoutManager(layoutManager);
                    groupAdapter = new GroupAddAdapter(WordDetailActivity.this, groups, new GroupAddAdapter.GroupAddClickListener() {
                        @Override
                        public void onItemClick(Lesson2 item, int position) {
                            // The Session has id 0, the chosen group, the current word and
                            // "dictionary" as its source. insertWordIfMissing adds it only if
                            // absent, and the panel closes on success.
                            Session session = new Session(0, item, currentWord, null, null, null, "dictionary", 0);
                            groupRepository.insertWordIfMissing(session, new ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean data) {
                                    addVocabularyPanel.setVisibility(View.GONE);
                                    Toast.makeText(WordDetailActivity.this, "Add vocabulary success", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Boolean data) {

                                }
                            });
                        }
                    });
                    groupRecycler.setItemAnimator(new DefaultItemAnimator());
                    groupRecycler.setAdapter(groupAdapter);
                } else {
                    addCircleLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ArrayList<Lesson2> data) {

            }
        });
    }

    /**
     * Loads groups only when the panel is hidden, so a second tap while it is open does not reload
     * the list.
     */
    private void showAddVocabulary() {
        if (addVocabularyPanel.getVisibility() == View.GONE) {
            addVocabularyPanel.setVisibility(View.VISIBLE);
            loadGroups();
        }
    }

    /**
     * Inflates a new create-group popup each time and reassigns the shared fields, so createGroup
     * and onActivityResult always act on the latest one. The icon starts as "voca_29", and the OK,
     * cancel and icon taps go through onClick.
     */
    private void showCreateGroupPopup() {
        View addGroupView = getLayoutInflater().inflate(R.layout.activity_my_vocabulary_add_group, null);
        createTitleText = (TextView) addGroupView.findViewById(R.id.tvTitle);
        createIconLayout = (RelativeLayout) addGroupView.findViewById(R.id.rlCreateIcon);
        createIconImage = (ImageView) addGroupView.findViewById(R.id.ivCreateIcon);
        createCancelText = (TextView) addGroupView.findViewById(R.id.tvCreateCancel);
        createOkText = (TextView) addGroupView.findViewById(R.id.tvCreateOk);
        groupNameEdit = (EditText) addGroupView.findViewById(R.id.edAddGroupVocabulary);

        iconName = "voca_29";

        createOkText.setText("Create");
        createTitleText.setText("Create group vocabulary");

        createOkText.setOnClickListener(this);
        createCancelText.setOnClickListener(this);
        createIconLayout.setOnClickListener(this);

        createPopup = new PopupWindow(this);
        createPopup.setContentView(addGroupView);
        createPopup.setHeight(LayoutParams.WRAP_CONTENT);
        createPopup.setWidth(LayoutParams.MATCH_PARENT);
        createPopup.setOutsideTouchable(true);
        createPopup.setFocusable(true);
        createPopup.setBackgroundDrawable(new BitmapDrawable());
        createPopup.showAtLocation(addGroupView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * Hides the keyboard and closes the editor before saving. The save callback, on success or
     * error, rebuilds the entry so the note section shows the new text. Only topicType "" and
     * "topic" trigger that reload.
     */
    private void saveNote() {
        CommonUtils.hideKeyboard(this, noteEditText);
        writeNotePopup.dismiss();
        noteRepository.saveNote(
                currentWord.getId(),
                noteEditText.getText().toString(),
                new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        if (topicType.equals("")) {
                            updateWord("", topicType);
                        } else if (topicType.equals("topic")) {
                            updateWord(topic.getName(), topicType);
                        }
                    }

                    @Override
                    public void onError(Boolean data) {
                        if (topicType.equals("")) {
                            updateWord("", topicType);
                        } else if (topicType.equals("topic")) {
                            updateWord(topic.getName(), topicType);
                        }
                    }
                }
        );
        // Scrolls to the bottom, where the note section sits, using the measured height of the
        // scroll view's only child.
        scrollView.setScrollY(scrollView.getChildAt(0).getMeasuredHeight());
    }

    /**
     * Rejects an empty name with a toast. The chosen icon name is stored in the group's
     * description field. On success the popup closes and the group list reloads.
     */
    private void createGroup() {
        String name = groupNameEdit.getText().toString();
        if (name.equals("") || name.length() <= 0) {
            Toast.makeText(this, "Please fill out name field", Toast.LENGTH_SHORT).show();
            return;
        }

        Lesson2 group = new Lesson2();

        group.setTitle(name);
        group.setDescription(iconName);

        groupRepository.insertGroup(group, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                createPopup.dismiss();
                loadGroups();
            }

            @Override
            public void onError(Boolean data) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every clickable view shares this listener, so each branch matches one view id. A new
        // clickable view needs its own branch here.
        if (id == R.id.ivClose) {
            finish();

        } else if (id == R.id.rlVoice) {
            requestRecordPermission();
            showPronunciationPopup(getWindow().getDecorView().getRootView());

        } else if (id == R.id.rlSa) {
            downloadAudio();

        } else if (id == R.id.rlLike) {
            likeWord();

        } else if (id == R.id.rlSpeaker) {
            playPronunciation("bre", speakerImage, progressBarPhatAm);
        } else if (id == R.id.rlSpeaker2) {
            playPronunciation("ame", speaker2Image, progressBarPhatAm2);
        } else if (id == R.id.rlPrev) {
            // updateWord makes prev unclickable at index 0 and next unclickable at the last index,
            // so these steps stay inside wordList.
            wordIndex = wordIndex - 1;
            updateWord("", "");

        } else if (id == R.id.rlNext) {
            wordIndex = wordIndex + 1;
            updateWord("", "");

        } else if (id == R.id.ivRecordPlay) {
            toggleRecording();

        } else if (id == R.id.ivRecordReplay) {
            // The replay icon's selected state is the play or pause toggle; togglePlayback starts
            // from the beginning or pauses.
            boolean done = recordReplayImage.isSelected();
            done = !done;
            recordReplayImage.setSelected(done);
            togglePlayback(done);

        } else if (id == R.id.tvRecordSave) {
            // An empty name shows a toast and keeps the dialog open. A non-empty name moves the
            // recording into a named file, marks recordInfo with status 1 plus the new path and
            // name, and closes the recording panel. Cancel discards the panel state without moving
            // the file.
            saveRecordDialog = new InputDialog(this, "Save Record?", "", true, true, new InputDialog.DialogListener() {
                @Override
                public void onCancel() {
                    recordLayout.setVisibility(View.GONE);
                    voiceImage.setSelected(false);

                    recordSeconds = 0;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    recordReplayImage.setSelected(false);

                    recordInfo = null;
                }

                @Override
                public void onOk(String value) {
                    if (value.length() > 0) {
                        File file = new File(recordPath);
                        HashMap<String, String> resp = RecordFileUtils.moveToRecordFile(WordDetailActivity.this, file, value);

                        Toast.makeText(WordDetailActivity.this, "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();

                        stopPlayback();
                        recordSeconds = 0;
                        recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));

                        saveRecordDialog.dismiss();

                        if (recordInfo != null) {
                            recordInfo.setFileName(resp.get("filename"));
                            recordInfo.setStatus(1);
                            recordInfo.setPath(resp.get("path"));
                            wordRepository.updateRecord(recordInfo);
                        }
                    } else {
                        Toast.makeText(WordDetailActivity.this, "Please enter your voice name", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    recordLayout.setVisibility(View.GONE);

                    recordReplayImage.setSelected(false);
                    voiceImage.setSelected(false);

                    recordSeconds = 0;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));

                    recordInfo = null;
                }
            });
            saveRecordDialog.show();

        } else if (id == R.id.rlRecord) {
            // Closing the recording panel releases the recorder and player and resets the counter.
            // When a record entry exists, records still at status 0 are removed, meaning those
            // never saved under a name.
            recordLayout.setVisibility(View.GONE);
            voiceImage.setSelected(false);
            recordPlayImage.setSelected(false);
            stopPlayback();

            recordSeconds = 0;
            recordTimeText.setText(RecordFileUtils.formatMillis(recordSeconds));

            if (recorder != null) {
                recorder.release();
                recorder = null;
            }

            if (recordInfo != null) {
                wordRepository.deleteFilesByStatus(0);
            }

            if (player != null) {
                player.release();
                player = null;
            }

        } else if (id == R.id.ivMore) {
            // no action

        } else if (id == R.id.rlCopy) {
            // Copies only the headword, as plain text, to the clipboard.
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", currentWord.getWord());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "You have copied", Toast.LENGTH_SHORT).show();

        } else if (id == R.id.rlSize) {
            showSizePopup(v);

        } else if (id == R.id.ivMoreDictionary) {
            startActivity(new Intent(this, DictionaryUsActivity.class));

        } else if (id == R.id.rlAddVocabulary) {
            showAddVocabulary();

        } else if (id == R.id.ivIClose) {
            if (addVocabularyPanel.getVisibility() == View.VISIBLE) {
                addVocabularyPanel.setVisibility(View.GONE);
            }
        } else if (id == R.id.rlWrapAddCircle) {
            showCreateGroupPopup();
        } else if (id == R.id.tvCreateOk) {
            // OK, cancel and icon ids belong to the create-group popup built in
            // showCreateGroupPopup.
            createGroup();
        } else if (id == R.id.tvCreateCancel) {
            createPopup.dismiss();
        } else if (id == R.id.rlCreateIcon) {
            Intent intent = new Intent(this, MyVocabularyIconActivity.class);
            intent.putExtra("ICON", iconName);
            // Request code 100 here is for the icon picker and comes back through onActivityResult
            // with result 101. The same number used for the recording permission request goes to
            // onRequestPermissionsResult instead.
            startActivityForResult(intent, 100);
        } else if (id == R.id.ivIAdd) {
            showCreateGroupPopup();

        } else if (id == R.id.rlGoPremium) {
            // Starts a billing connection; the purchase flow or restore follows in queryPurchases.
            queryPurchases();
        } else if (id == R.id.rlMoreHoriz) {
            showMenuPopup(moreHorizLayout);

        } else if (id == R.id.rlAddVocabulary2) {
            showAddVocabulary();
            menuPopup.dismiss();

        } else if (id == R.id.rlBoxWrite) {
            showWriteNotePopup(getWindow().getDecorView().getRootView());
            CommonUtils.showKeyboard(this, noteEditText);
            menuPopup.dismiss();

        } else if (id == R.id.rlClose || id == R.id.rlWrapperWrite) {
            CommonUtils.hideKeyboard(this, noteEditText);
            writeNotePopup.dismiss();

        } else if (id == R.id.rlBtnSave) {
            saveNote();

        } else if (id == R.id.rlClosePron) {
            // The recognizer is destroyed before the popup closes so it stops listening.
            if (speechRecognizer != null) {
                speechRecognizer.destroy();
            }
            pronunciationPopup.dismiss();

        } else if (id == R.id.rlVoiceError) {
            // Each retry creates a new recognizer, because onResults destroys the one before it.
            if (SpeechRecognizer.isRecognitionAvailable(this)) {
                voiceErrorLayout.setVisibility(View.GONE);
                pronWebView.setVisibility(View.VISIBLE);
                pronAlertText.setVisibility(View.GONE);
                alertText.setText("Speak to check pronunciation");
                setScore(0);
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
                speechRecognizer.setRecognitionListener(this);
                startSpeechRecognition();
            } else {
                voiceErrorLayout.setVisibility(View.VISIBLE);
                pronWebView.setVisibility(View.GONE);
                Toast.makeText(this, "Android does not support, please upgrade.", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.rlSpeakerUk) {
            // Playing a reference accent stops any listening recognizer first and switches the
            // popup to the retry state.
            voiceErrorLayout.setVisibility(View.VISIBLE);
            pronWebView.setVisibility(View.GONE);
            if (SpeechRecognizer.isRecognitionAvailable(this) && speechRecognizer != null) {
                speechRecognizer.destroy();
            }
            playPronunciation("bre", speakerUkImage, speakerUkProgress);

        } else if (id == R.id.rlSpeakerUs) {
            voiceErrorLayout.setVisibility(View.VISIBLE);
            pronWebView.setVisibility(View.GONE);
            if (SpeechRecognizer.isRecognitionAvailable(this) && speechRecognizer != null) {
                speechRecognizer.destroy();
            }
            playPronunciation("ame", speakerUsImage, speakerUsProgress);

        }
    }

    /**
     * Opens a drop-down with a seek bar from 0 to 200 set to the saved text zoom. Every move
     * applies the value to the entry WebView and saves it, so 150 gives 150 percent text on this
     * and later entries. The popup is repainted in the theme color, and on API 17 and below the
     * arrow is offset by 54 dp left and 14 dp down.
     */
    private void showSizePopup(View itemDetail) {
        View sizeView = getLayoutInflater().inflate(R.layout.popup_change_size_content, null);
        RelativeLayout wrapSize = (RelativeLayout) sizeView.findViewById(R.id.rlWrapSize);
        TextView arrowText = (TextView) sizeView.findViewById(R.id.tvArrow);

        String color = PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int leftMargin = (int) (54 * getResources().getDisplayMetrics().density);
            int bottomMargin = (int) (14 * getResources().getDisplayMetrics().density);
            params.setMargins(leftMargin, 0, 0, -bottomMargin);
            arrowText.setLayoutParams(params);
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(1, Color.parseColor(color));
        gd.setCornerRadius(10f);
        gd.setColor(Color.parseColor(color));

        wrapSize.setBackgroundDrawable(gd);
        arrowText.setTextColor(Color.parseColor(color));

        if (color.equals("#025197")) {

        } else if (color.equals("#03AE9E")) {

        } else if (color.equals("#B80E1D")) {

        }

        SeekBar sizeSeekBar = (SeekBar) sizeView.findViewById(R.id.sbSize);
        sizeSeekBar.setMax(200);
        int textZoom = PrefsStore.getContentSize(this);
        sizeSeekBar.setProgress(textZoom);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // webSettings is set in updateWord, which runs in onStart before the size button
                // can be tapped.
                webSettings.setTextZoom(progress);
                PrefsStore.saveContentSize(WordDetailActivity.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        PopupWindow search = new PopupWindow(this);
        search.setContentView(sizeView);
        search.setHeight(LayoutParams.WRAP_CONTENT);
        search.setWidth(LayoutParams.MATCH_PARENT);
        search.setOutsideTouchable(true);
        search.setFocusable(true);
        search.setBackgroundDrawable(new BitmapDrawable());
        search.showAsDropDown(itemDetail);
    }

    /**
     * Flips the record button and starts or stops recording to match. While recording, replay and
     * save are disabled and the time text is marked selected.
     */
    private void toggleRecording() {
        boolean done = recordPlayImage.isSelected();
        done = !done;
        recordPlayImage.setSelected(done);

        setRecording(done);

        recordTimeText.setSelected(done);
        recordReplayImage.setEnabled(!done);
        recordSaveText.setEnabled(!done);
    }

    /**
     * True starts playback from the start of the file and false only pauses the player.
     */
    private void togglePlayback(boolean done) {
        if (done) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }

    private void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Resets the counter and asks RecordFileUtils for a new file path and name. The record entry
     * is created with status 0, meaning not yet saved under a user name. Audio is captured from
     * the microphone as MPEG-4 with AAC. If prepare or start throws IOException, the error is
     * logged and the timer never starts.
     */
    public void startRecording() {
        recordReplayText.setVisibility(View.GONE);
        recordSeconds = 0;
        recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
        recordReplayImage.setSelected(false);

        HashMap<String, String> item = RecordFileUtils.createRecordFile(this);
        recordPath = item.get("path");

        recordInfo = new VoiceRecord(
                0,
                item.get("filename"),
                item.get("path"),
                "",
                0,
                formatTimestamp());

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(recordPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            recorder.prepare();
            recorder.start();
            startRecordTimer();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("TAGA", e.getMessage());
        }
    }

    /**
     * Stores the record entry and keeps the returned copy, then stops and releases the recorder.
     * MediaRecorder.stop throws RuntimeException when no valid audio was captured, for example on
     * an immediate stop; the catch then releases the recorder so the next start begins clean.
     */
    private void stopRecording() {
        try {
            if (recorder != null && recordInfo != null) {
                recordInfo = wordRepository.insertRecord(recordInfo);
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Shows the download ring, marks the word as not cached and creates the Handler that copies
     * progressValue into the ring. The Handler is bound to the looper of the thread that calls
     * this method.
     */
    @Override
    public void onDownloadStart(int id, int percent) {
        saImage.setSelected(false);
        downloadMp3Layout.setVisibility(View.VISIBLE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloading = true;
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0 && downloading == true) {

                    downloadProgressBar.setProgress(progressValue);
                    downloadProgressBar.setOnProgressListener(new RingProgressBar.OnProgressListener() {
                        @Override
                        public void progressToComplete() {

                        }
                    });
                }
            }
        };
    }

    /**
     * Each progress report starts a short thread that stores the value and posts message 0, which
     * progressHandler applies while downloading is true.
     */
    @Override
    public void onProgress(int id, int percent, final int progress) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadProgressBar.setProgress(progress);
                progressValue = progress;
                progressHandler.sendEmptyMessage(0);
            }
        });
        t.start();
    }

    /**
     * Hides the ring, marks the audio as cached and offers an interstitial through
     * checkInterstitialAds.
     */
    @Override
    public void onComplete(int id, int percent, File output) {
        downloading = false;
        downloadMp3Layout.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);
        saImage.setSelected(true);
        Toast.makeText(this, getResources().getString(R.string.cache_file_success), Toast.LENGTH_SHORT).show();

        checkInterstitialAds();
    }

    @Override
    public void onDownloadError(int id, int percent, String error) {

    }

    /**
     * Each returned purchase is consumed. Whatever response code the consume callback receives, ad
     * removal is then applied. A cancel or any other error is only logged.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        Log.d("T11", "SUCCESS");
                        onRemoveAdsPurchased();
                    }
                });
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Log.d("T11", "CANCEL");
        } else {
            Log.d("T11", "ERROR");
        }
    }

    /**
     * Setting total and streak to 0 hides the premium button on the next bindViews and blocks the
     * streak == 1 ad condition. The settings are saved before DownloadDataActivity is opened.
     */
    private void onRemoveAdsPurchased() {
        userConfig.setTotal(0);
        userConfig.setStreak(0);
        this.dbHelper.saveAds(userConfig);
        Toast.makeText(this, "Remove ads success, restart application!", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, DownloadDataActivity.class));
    }

    /**
     * Builds and loads the entry page for a word. Relative media references in the stored HTML are
     * first pointed at the remote resource base. The first image, and every mp3, is then swapped
     * for a local cached file when one exists. The note is loaded last, and the page is shown only
     * from the note callback.
     */
    @Override
    public void onItemSelected(final Word word) {
        // Below API 18 the old page is cleared with clearView; newer versions load about:blank
        // instead.
        if (Build.VERSION.SDK_INT < 18) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }

        String contentHtml = word.getContext();
        if (contentHtml.length() > 0) {
            // Three prefixes are rewritten: src attributes and CallImage calls get the image base,
            // and data-src-mp3 attributes get the audio base.
            contentHtml = contentHtml.replace("src=\"", "src=\"http://res.dictionary-app.example/resources/longman/english/images/");
            contentHtml = contentHtml.replace("data-src-mp3=\"", "data-src-mp3=\"http://res.dictionary-app.example/resources/longman/english/mp3/");
            contentHtml = contentHtml.replace("CallImage('", "CallImage('http://res.dictionary-app.example/resources/longman/english/images/");
            String pattern = "src=\\\"http://res.dictionary-app.example/resources/longman/english/images/(.*?)\"";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(contentHtml);

            // Only the first remote image is checked, with if rather than while. Its cached name
            // is the md5 of the file name without ".jpg" plus Constants.signingKey, stored under
            // media/images with the .jpg extension. An image "cat.jpg" is looked up under the hash
            // of "cat" followed by the key.
            if (m.find()) {
                String imgName = m.group(1).replace(".jpg", "") + Constants.signingKey;
                imgName = CommonUtils.md5(imgName);
                File file = null;
                try {
                    file = StoragePaths.getFile(this, "media/images/" + imgName + ".jpg");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (file != null && file.exists()) {
                    String path = file.getAbsolutePath();
                    contentHtml = contentHtml.replace("src=\"http://res.dictionary-app.example/resources/longman/english/images/" + m.group(1), "src=\"" + path);
                }
            }

            pattern = "data-src-mp3=\\\"http://res.dictionary-app.example/resources/longman/english/mp3/(.*?)\"";
            r = Pattern.compile(pattern);
            m = r.matcher(contentHtml);
            // Every audio attribute is checked in turn. The name without ".mp3" plus
            // Constants.signingKey is hashed with md5 and looked up under media/mp3, and the
            // attribute is pointed at the local file only when it exists.
            while (m.find()) {
                String mp3Name = m.group(1).replace(".mp3", "") + Constants.signingKey;
                mp3Name = CommonUtils.md5(mp3Name);
                File file = null;
                try {
                    file = StoragePaths.getFile(this, "media/mp3/" + mp3Name + ".mp3");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (file != null && file.exists()) {
                    String path = file.getAbsolutePath();
                    contentHtml = contentHtml.replace("data-src-mp3=\"http://res.dictionary-app.example/resources/longman/english/mp3/" + m.group(1), "data-src-mp3=\"" + path);
                }
            }
        }

        String linkTemplate = "http://res.dictionary-app.example/resources/longman/english/mp3/";

        String head;
        // With storage permission, the page script gets local paths for the two accents. Each is
        // the lm.dict download first, then the hashed media/mp3 cache, and stays empty when
        // neither exists. Without permission the paths and directory are empty, and only the
        // remote base and key are passed. Both branches otherwise produce the same head.
        if (PermissionChecker.hasStoragePermission(this)) {
            File accentAFile = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + word.getBreAudio());
            File accentBFile = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + word.getAmeAudio());

            String breAudioPath = "";
            String ameAudioPath = "";

            String directoryPath = "";
            try {
                directoryPath = StoragePaths.getDirectoryPath(this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (accentAFile.exists()) {
                breAudioPath = accentAFile.getAbsolutePath();
            } else {
                String mp3Name = CommonUtils.md5(word.getBreAudio().replace(".mp3", "") + Constants.signingKey);
                try {
                    File file = StoragePaths.getFile(this, "media/mp3/" + mp3Name + ".mp3");
                    if (file.exists()) {
                        breAudioPath = file.getAbsolutePath();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (accentBFile.exists()) {
                ameAudioPath = accentBFile.getAbsolutePath();
            } else {
                String mp3Name = CommonUtils.md5(word.getAmeAudio().replace(".mp3", "") + Constants.signingKey);
                try {
                    File file = StoragePaths.getFile(this, "media/mp3/" + mp3Name + ".mp3");
                    if (file.exists()) {
                        ameAudioPath = file.getAbsolutePath();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            String dynamicVars = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '" + breAudioPath + "';\n" +
                    "\tvar phat_am_2 = '" + ameAudioPath + "';\n" +
                    "\tvar path = '" + directoryPath + "';\n" +
                    "\tvar res = '" + linkTemplate + "';\n" +
                    "\tvar abc = '" + Constants.signingKey + "';\n" +
                    " </script>";

            head = "<!DOCTYPE html>\n" +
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
                    "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                    "\n" +
                    "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                    "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" +
                    dynamicVars +
                    "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/html/js/init.js\"></script>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "\t<div  class=\"entry_content\">";
        } else {
            String dynamicVars = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '';\n" +
                    "\tvar phat_am_2 = '';\n" +
                    "\tvar path = '';\n" +
                    "\tvar res = '" + linkTemplate + "';\n" +
                    "\tvar abc = '" + Constants.signingKey + "';\n" +
                    " </script>";

            head = "<!DOCTYPE html>\n" +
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
                    "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                    "\n" +
                    "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                    "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" +
                    dynamicVars +
                    "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/html/js/init.js\"></script>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "\t<div  class=\"entry_content\">";
        }

        String groupUi = "";

        // The empty anchor to /down-write/ in the title is caught by the WebViewClient below,
        // which scrolls to the note section.
        String content = "<h1 class=\"pagetitle\">" + word.getWord() + "<a href=\"/down-write/\" ></a></h1>";

        final StringBuilder html = new StringBuilder();
        html.append(head);
        html.append(content);
        if (topic != null) {
            html.append(groupUi);
        }
        html.append(contentHtml);

        // File access lets the WebView load the local media paths substituted above.
        webView.getSettings().setAllowFileAccess(true);

        // The page is finished only inside this callback. Both branches close the entry and body,
        // then load the HTML with the asset html folder as base, so the relative css links
        // resolve.
        noteRepository.loadNote(
                word.getId(),
                new ResultCallback<Note>() {
                    @Override
                    public void onSuccess(Note data) {
                        // The loaded note is kept in the field so showWriteNotePopup can pre-fill
                        // the editor.
                        note = data;

                        String title = "Write note";
                        // The heading reads "Edit note" when a non-empty note exists and "Write
                        // note" otherwise.
                        if (note != null && !note.getText().equals("")) {
                            title = "Edit note";
                        }
                        String addNote = "<div class=\"write\"><h2 id=\"down-write\"><a href=\"/write-note\">" + title + ":<a></h2>";
                        String titleNote = "<a href=\"/write-note\" class=\"a-note\">Your note of \"" + word.getWord() + "\" - <span>" + title + "</span></a>";
                        html.append(addNote);
                        html.append(titleNote);

                        html.append("<p class=\"writenote\">");
                        if (data != null) {
                            html.append(data.getText());
                        }
                        html.append("</p></div>");

                        String end = "</div>\n" +
                                "    \n" +
                                "</body>\n" +
                                "</html>";
                        html.append(end);

                        webView.loadDataWithBaseURL("file:///android_asset/html", html.toString(), "text/html", "utf-8", null);
                        webView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Note data) {
                        String name = "Write note";
                        String titleNote = "<a href=\"/write-note\" class=\"a-note\">Your note of \"" + word.getWord() + "\" - <span>" + name + "</span></a>";
                        html.append("<div class=\"write\"><h2 id=\"down-write\"><a href=\"/write-note\">WRITE NOTE:<a></h2>");
                        html.append(titleNote);

                        html.append("<p class=\"writenote\">");
                        html.append("</p></div>");

                        String end = "</div>\n" +
                                "    \n" +
                                "</body>\n" +
                                "</html>";
                        html.append(end);

                        webView.loadDataWithBaseURL("file:///android_asset/html", html.toString(), "text/html", "utf-8", null);
                        webView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

        // Exposes CallImage to page script under the name "OK". It opens WordDetailPictureActivity
        // with the word and the tapped image source.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void CallImage(String src) {
                Intent intent = new Intent(WordDetailActivity.this, WordDetailPictureActivity.class);
                intent.putExtra("WORD", word);
                intent.putExtra("IMG", src);
                startActivity(intent);
            }
        }, "OK");

        // Exposes ScriptBridge to page script under the name "Android".
        webView.addJavascriptInterface(new ScriptBridge(this, webView), "Android");
        // Every link tap is handled here and returns true, so the WebView never navigates away
        // itself. /dictionary/<name> clears the topic and calls updateWord(name, ""), which looks
        // the word up by code. /topic/ and /full-topic/ load the topic and show its name by name
        // lookup, recording different topicType values.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                URL link = null;
                try {
                    link = new URL(url);
                    if (link.getPath().startsWith("/dictionary/")) {
                        topic = null;
                        topicType = "";
                        // For a path "/dictionary/run" the value passed to updateWord is "run".
                        String name = link.getPath().replace("/dictionary/", "");
                        updateWord(name, "");

                    } else if (link.getPath().startsWith("/topic/")) {
                        topicType = "topic";
                        String code = link.getPath().replace("/topic/", "");
                        wordRepository.loadTopicByCode(code, new ResultCallback<Topic>() {
                            @Override
                            public void onSuccess(Topic loadedTopic) {
                                topic = loadedTopic;
                                updateWord(topic.getName(), "topic");
                            }

                            @Override
                            public void onError(Topic obj) {

                            }
                        });

                    } else if (link.getPath().startsWith("/full-topic/")) {
                        topicType = "full-topic";
                        String code = link.getPath().replace("/full-topic/", "");
                        wordRepository.loadTopicByCode(code, new ResultCallback<Topic>() {
                            @Override
                            public void onSuccess(Topic loadedTopic) {
                                topic = loadedTopic;
                                updateWord(topic.getName(), "topic");
                            }

                            @Override
                            public void onError(Topic obj) {

                            }
                        });
                    } else if (link.getPath().startsWith("/down-write/")) {
                        // The /down-write/ link scrolls to the bottom of the content; /write-note
                        // opens the note editor and shows the keyboard.
                        scrollView.setScrollY(scrollView.getChildAt(0).getMeasuredHeight());
                    } else if (link.getPath().startsWith("/write-note")) {
                        showWriteNotePopup(getWindow().getDecorView().getRootView());
                        CommonUtils.showKeyboard(WordDetailActivity.this, noteEditText);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
    }

    /**
     * Plays the bundled success sound. A new player is created on each call and stored in
     * mediaPlayer. The asset is read through a file descriptor with its start offset and length,
     * so only that asset's bytes are played, and the descriptor is closed once the player has its
     * data source.
     */
    public void playSuccessSound() {
        mediaPlayer = new MediaPlayer();
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }

            AssetFileDescriptor descriptor = getAssets().openFd("success.mp3");
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as playSuccessSound, with the error sound asset. Failures are printed and
     * swallowed.
     */
    public void playErrorSound() {
        mediaPlayer = new MediaPlayer();
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }

            AssetFileDescriptor descriptor = getAssets().openFd("error.mp3");
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 456 is the delete confirmation, and files are removed only on result 1456 with
        // STATUS "OK". Request 100 is the icon picker: result 101 carries the icon name, which is
        // resolved to a drawable id by name. Request 10000 with RESULT_OK keeps read and write
        // access to a chosen document tree across restarts.
        if (requestCode == 456) {
            if (resultCode == 1456) {
                if (data.getStringExtra("STATUS").equals("OK")) {
                    deleteAudioFiles();
                    Toast.makeText(this, getResources().getString(R.string.success_delete_file), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == 101) {
                iconName = (String) data.getSerializableExtra("ICON");
                int resourceId = getResources().getIdentifier(iconName, "drawable", getPackageName());
                createIconImage.setImageResource(resourceId);
            }
        } else if (requestCode == 10000 && resultCode == android.app.Activity.RESULT_OK) {
            if (data == null || data.getData() == null) {
                return;
            }

            // Get Uri from Storage Access Framework.
            Uri treeUri = data.getData();

            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Object exposed to the entry page as "Android". ShowInfoKyHieu shows the given title and
     * description in a small centered popup, and any failure is printed and swallowed.
     */
    public class ScriptBridge {
        Context context;
        WebView webView;

        ScriptBridge(Context ctx, WebView _webView) {
            this.context = ctx;
            this.webView = _webView;
        }

        @JavascriptInterface
        public void ShowInfoKyHieu(String _tit, String _des) {
            try {
                View addPopupView;
                addPopupView = getLayoutInflater().inflate(R.layout.popup_showinfo_kyhieu, null);
                TextView tit = (TextView) addPopupView.findViewById(R.id.tvTit);
                tit.setText(_tit);
                TextView des = (TextView) addPopupView.findViewById(R.id.des);
                des.setText(_des);

                PopupWindow addPopup = new PopupWindow(context);
                addPopup.setContentView(addPopupView);
                addPopup.setHeight(LayoutParams.WRAP_CONTENT);
                addPopup.setWidth(LayoutParams.WRAP_CONTENT);
                addPopup.setOutsideTouchable(true);
                addPopup.setFocusable(true);
                addPopup.setBackgroundDrawable(new BitmapDrawable());
                addPopup.showAtLocation(addPopupView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes an open pronunciation popup and then lets the default back handling finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (pronunciationPopup != null && pronunciationPopup.isShowing()) {
            pronunciationPopup.dismiss();
        }
        super.onBackPressed();
    }

    /**
     * Reloads ad settings on every start. The bundle is read only while wordList is still null, so
     * returning from another screen keeps the current position. The "WORD" bundle carries objects,
     * index and type, plus a topic when type is "topic". After that the interstitial sources are
     * set up and a banner is shown in tongLayout.
     */
    @Override
    protected void onStart() {
        super.onStart();

        this.cacheHelper = new AdManager(this);
        this.dbHelper = new AdsStore(this);
        this.userConfig = dbHelper.getAds();
        if (wordList != null) {
            return;
        }

        Bundle bundle = getIntent().getBundleExtra("WORD");
        wordList = (ArrayList<Word>) bundle.getSerializable("objects");
        wordIndex = bundle.getInt("index");
        currentWord = wordList.get(wordIndex);
        type = bundle.getString("type");
        topicType = type;
        if (type.equals("")) {
            updateWord("", type);
        } else if (type.equals("topic")) {
            topic = (Topic) bundle.getSerializable("topic");
            // In topic mode the first word shown is looked up by the topic's name rather than
            // taken from the list.
            updateWord(topic.getName(), type);
        }
        FacebookInterstitial.getInstance().init(this);
        AdMobInterstitial.getInstance().init(this);

        AdManager adManager = new AdManager(this);
        adManager.showBanner(getResources().getString(R.string.ads_1), tongLayout, recordLayout);
    }

    /**
     * Releases the recorder and replay player whenever the activity leaves the screen, so the
     * microphone and audio output are not held in the background.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending record and replay ticks, which would otherwise run against views of a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
