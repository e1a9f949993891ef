/*
 * Displays one thesaurus entry from a list passed in the intent, with paging, a sense menu,
 * pronunciation playback, audio download and delete, voice recording and replay, favourites,
 * vocabulary groups and text size. onCreate reads the list and calls showWord, which updates
 * paging and asks ResultPresenter for the entry's cards; onItemsLoaded renders the card at
 * selectedIndex and rebuilds the menu, whose /item/N links set selectedIndex and rerun showWord.
 * Clicks are routed by view id through onClick. Recording and replay share audioPath,
 * recordSeconds and currentRecord, and one main-thread handler whose one-second ticks continue
 * only while the matching icon is selected.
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
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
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
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.VocabularyDao;
import dictionary.english.keywords5000.data.model.Card;
import dictionary.english.keywords5000.data.model.Lesson2;
import dictionary.english.keywords5000.data.model.Progress;
import dictionary.english.keywords5000.data.model.Session;
import dictionary.english.keywords5000.data.model.Stats;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.data.model.VoiceRecord;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.presenter.ResultPresenter;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.AnimationHelper;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.DownloadListener;
import dictionary.english.keywords5000.utils.DownloadTask;
import dictionary.english.keywords5000.utils.InputDialog;
import dictionary.english.keywords5000.utils.NetworkUtils;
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
 * Acts as the click listener for every bound view and both popups, as the DownloadListener for its
 * own DownloadTasks, and as the ItemsLoadListener it hands to ResultPresenter in onCreate, so all
 * those callbacks land on this instance.
 */
public class ThesaurusDetailActivity  extends BaseAppCompatActivity implements View.OnClickListener,
        DownloadListener, ItemsLoadListener {
    AdManager adManager = null;
    /**
     * Ad settings read once in onCreate from adsStore; only their streak value is consulted, in
     * checkInterstitialAd.
     */
    Stats adsSettings = null;
    AdsStore adsStore = null;
    /**
     * Repository for vocabulary groups: it lists them for the add panel, inserts new groups and
     * links the current entry to a chosen group.
     */
    VocabularyDao groupRepository = null;
    ProgressBar progressBar;
    ImageView closeButton, moreIcon;
    WebSettings contentSettings;
    WebView contentWebView, menuWebView;
    TextView destinationText, wordText, nextText, prevText;
    RelativeLayout prevLayout,  sizeLayout, leftWrapLayout2, copyLayout,
            nextLayout;
    ImageView prevIcon, nextIcon;
    ImageView voiceIcon;
    ImageView likeIcon;
    ImageView recordPlayIcon, recordReplayIcon;
    /**
     * The entry on screen; showWord resets it to words.get(wordIndex), and most handlers read its
     * word and audio file names from here.
     */
    Thesaurus currentWord = null;
    /**
     * Cards of the current entry, replaced on each onItemsLoaded; their positions are the N in the
     * menu's /item/N links.
     */
    ArrayList<Card> meanings = new ArrayList<>();
    /**
     * Built anew by onDownloadStart and used by the onProgress threads to hand progress back to
     * the thread that started the download.
     */
    private Handler progressHandler;
    /**
     * Position in meanings of the card being shown. Menu links set it, and paging resets it to 0
     * so a new entry opens on its first card.
     */
    int selectedIndex = 0;
    /**
     * Seconds elapsed in the current recording, counted up by startRecordTimer and reset to 0 on
     * start, save, cancel and discard.
     */
    private Integer recordSeconds = 0;
    /**
     * Replay countdown, seeded from recordSeconds in startPlayback and lowered by startReplayTimer
     * until it reaches 0.
     */
    private Integer replaySeconds = 0;
    RecyclerView groupRecycler;
    /**
     * Path of the file the recorder writes to, set by startRecording and read by startPlayback and
     * by the save dialog when the file is moved. Being static, one value is shared by every
     * instance of this activity.
     */
    private static String audioPath;
    /**
     * The full list passed in the intent; wordIndex selects the entry to show and must stay
     * between 0 and size minus 1.
     */
    ArrayList<Thesaurus> words;
    int wordIndex;
    RelativeLayout wrapperLayout, contentLayout,topBarLayout,
            voiceLayout, likeLayout, recordLayout, addVocabularyLayout;
    RelativeLayout audioLayout, downloadPopupLayout, leftWrapLayout, menuLeftLayout;
    TextView notificationText, recordTimeText, recordSaveText, recordReplayText;
    RelativeLayout speakerLayout, speakerLayout2;
    RelativeLayout tongLayout;
    TopicRepository recordRepository;
    ProgressBar speakerProgress, speakerProgress2;
    LinearLayout recordPanel;
    ImageView speakerIcon, speakerIcon2, audioIcon, addCloseIcon, addIcon;
    RelativeLayout innerWrapLayout, addCircleLayout;
    EditText groupNameEdit;
    RelativeLayout createIconLayout;
    ImageView createIconImage;
    TextView titleText, createOkText, createCancelText;
    String groupIcon;
    /**
     * The newest create-group popup; showCreateGroupPopup replaces it on each open, and
     * createGroup dismisses it after a successful insert.
     */
    PopupWindow createGroupPopup = null;
    private RingProgressBar downloadProgress;
    ResultPresenter presenter;
    View addVocabularyView;
    // Base URL of the pronunciation audio files
    private static String downloadUrl = "http://v2.audio.example/resources/longman/english/mp3/";
    InputDialog saveDialog = null;
    /**
     * Record for the voice file being made. startRecording builds it, stopRecording stores it
     * through recordRepository, saving renames it with status 1, and null means nothing is
     * pending.
     */
    VoiceRecord currentRecord = null;
    /**
     * When two files are downloaded together, this holds only the task started last.
     */
    private DownloadTask downloadTask = null;
    /**
     * Last percent reported by onProgress, read by progressHandler when message 0 arrives.
     */
    private int downloadProgressValue = 0;
    /**
     * True from onDownloadStart until onComplete; progressHandler ignores its messages while this
     * is false.
     */
    boolean downloading = false;
    GroupAddAdapter groupAdapter = null;
    ArrayList<Lesson2> groups = new ArrayList<>();

    /**
     * Created with the activity on the main thread, so timer ticks posted here run on the UI
     * thread and may touch views; onDestroy removes every pending tick.
     */
    private final Handler handler = new Handler();
    private MediaRecorder mediaRecorder = null;
    private MediaPlayer mediaPlayer = null;
    AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;
    /**
     * Runs only when a recorder and a pending record both exist. The record is stored first and
     * the returned object replaces currentRecord, so a later save updates the stored row; then the
     * recorder is stopped, released and cleared so startRecording can build a fresh one.
     */
    private void stopRecording() {
        try {
            if (mediaRecorder != null && currentRecord != null) {
                currentRecord = recordRepository.insertRecord(currentRecord);
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;


            }} catch (RuntimeException e) {
            // MediaRecorder.stop throws a RuntimeException, for example when called right after
            // start with no audio captured; the recorder is still released and cleared here.
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
    /**
     * Plays the file at audioPath from its start with a new player, then starts the countdown at
     * the recorded length: a 7-second recording counts 6, 5 and so on down to 0. If setting the
     * source or preparing throws an IOException, nothing plays and the countdown does not start.
     */
    private void startPlayback() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            replaySeconds = recordSeconds;
            startReplayTimer();
        } catch (IOException e) {
        }
    }
    /**
     * Releases the player if there is one and deselects the replay icon; the deselection also ends
     * any replay countdown, whose next tick finds the icon unselected and does nothing.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        recordReplayIcon.setSelected(false);
    }
    /**
     * Each call posts one tick a second later; a tick adds a second, shows it and posts the next
     * only while the record icon is selected, so deselecting it ends the chain at the next tick.
     * Example: with the icon selected for 3.5 seconds, three ticks run and recordSeconds reads 3.
     * Each call starts its own chain of ticks.
     */
    private void startRecordTimer() {
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
               if (recordPlayIcon.isSelected()) {
                     recordSeconds++;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    startRecordTimer();
                }
            }
        };
        handler.postDelayed(runnableCode, 1000);
    }
    /**
     * Counts replaySeconds down by one per second while the replay icon is selected. Traced with
     * replaySeconds 2: the first tick shows 1, the second shows 0, and the third finds 0, hides
     * the text, deselects the icon and stops playback, about three seconds after start.
     */
    private void startReplayTimer() {
        Runnable runnableCode = new Runnable() {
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
        handler.postDelayed(runnableCode, 1000);
    }
    /**
     * Flips the sense menu panel: a hidden panel is made visible and slides in from the left, a
     * visible one is set to GONE and plays the slide-out animation.
     */
    private void toggleMenuLeft() {
        AnimationHelper animHelper = new AnimationHelper();
        if (leftWrapLayout.getVisibility() == View.GONE) {
            leftWrapLayout.setVisibility(View.VISIBLE);
            animHelper.startAnimation(this, leftWrapLayout, R.anim.slide_show_right);
        } else {
            leftWrapLayout.setVisibility(View.GONE);
            animHelper.startAnimation(this, leftWrapLayout, R.anim.slide_hide_left);
        }
    }
    /**
     * Builds the sense menu as an ordered list of card titles under the word as a heading. Each
     * item links to /item/i, and the item at selectedIndex gets class selected; with three cards
     * and selectedIndex 1 the links run /item/0 to /item/2 and the second is marked.
     */
    private void loadMenu() {
        String desc = "<h1>" + currentWord.getWord() + "</h1>\n<ol>";
        for (int i = 0; i < meanings.size(); i++) {
            desc += "<li class=\"" + (selectedIndex == i ? "selected" : "") + "\"><a href=\"/item/" + i + "\">" + meanings.get(i).getTitle() +
                    "</a></li>";
        }
        desc += "</ol>";

        // The list is wrapped in a page styled by css.css and menu.css; the relative stylesheet
        // paths resolve against the asset base URL passed to loadDataWithBaseURL below.
        String summary = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                "    \n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                "   \n" +
                "    <link href=\"html/css/css.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/menu.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  id=\"activator_section_menu\">" +
                desc +
                "</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";
        // File access lets the page load its stylesheets and the jQuery script from the app's
        // assets.
        menuWebView.getSettings().setAllowFileAccess(true);
        menuWebView.loadDataWithBaseURL("file:///android_asset/html", summary, "text/html", "utf-8", null);
        menuWebView.setVisibility(View.VISIBLE);
        // Every link is handled here and true is returned, so the menu view never leaves this
        // page. A relative link like /item/2 resolves to a URL whose path is /item/2; the number
        // becomes selectedIndex and showWord reloads the cards, which in turn rebuilds this menu
        // with the new selection.
        menuWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    URL webUrl = new URL(url);

                    if (webUrl.getPath().startsWith("/item/")) {
                        String index = webUrl.getPath().replace("/item/", "");
                        selectedIndex = Integer.parseInt(index);
                        showWord();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                return true;
            }

        });
    }
    /**
     * Fetches the groups through VocabularyDao. A non-empty result hides the add-circle prompt and
     * fills the list with a fresh layout manager and adapter on every call; an empty one shows the
     * prompt instead. An error leaves the panel as it is.
     */
    private void loadGroups() {
        groupRepository.loadGroups(new ResultCallback<ArrayList<Lesson2>>() {
            @Override
            public void onSuccess(ArrayList<Lesson2> items) {
                groups = items;
                if (items.size() > 0) {

                    addCircleLayout.setVisibility(View.GONE);

                    LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(ThesaurusDetailActivity.this);
                    groupRecycler.setLayoutManager(verticalLayoutManager);

                    groupAdapter = new GroupAddAdapter(ThesaurusDetailActivity.this,
                            items, new GroupAddAdapter.GroupAddClickListener() {
                        // Tapping a group links the current entry to it as a Session tagged
                        // thesaurus through insertThesaurusIfMissing; on success the add panel
                        // closes and a toast confirms.
                        @Override
                        public void onItemClick(Lesson2 result, int position) {
                            Session obj = new Session(0, result, null, currentWord,
                                    null, null,
                                    "thesaurus", 0);
                            groupRepository.insertThesaurusIfMissing(obj, new ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean status) {
                                    addVocabularyView.setVisibility(View.GONE);
                                    Toast.makeText(ThesaurusDetailActivity.this, "Add vocabulary success", Toast.LENGTH_SHORT).show();

                                }

                                @Override
                                public void onError(Boolean err) {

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
            public void onError(ArrayList<Lesson2> items) {

            }
        });

    }
    /**
     * Opens the add panel and loads groups only when it is hidden, so taps while it is already
     * open do not reload the list.
     */
    private void showAddVocabulary() {
        if (addVocabularyView.getVisibility() == View.GONE) {
            addVocabularyView.setVisibility(View.VISIBLE);
            loadGroups();
        }
    }
    /**
     * Creates a group from the typed name, storing the chosen icon name in the group's
     * description. A blank name only shows a toast. After a successful insert the popup is
     * dismissed and loadGroups runs again so the new group shows up in the list.
     */
    private void createGroup() {
        String groupName = groupNameEdit.getText().toString();
        if (!groupName.equals("") && groupName.length() > 0) {
            final Lesson2 group = new Lesson2();
            group.setTitle(groupName);
            group.setDescription(groupIcon);
            groupRepository.insertGroup(group, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean status) {
                    createGroupPopup.dismiss();
                    loadGroups();

                }

                @Override
                public void onError(Boolean err) {

                }

            });
        } else {
            Toast.makeText(ThesaurusDetailActivity.this, "Please fill out name field", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Inflates a new create-group layout on each call and rebinds the popup fields to it, so
     * groupNameEdit, createIconImage and createGroupPopup refer to the latest popup. The icon
     * starts as voca_29 until the picker opened from rlCreateIcon returns another name. OK, Cancel
     * and the icon tile all route to onClick.
     */
    private void showCreateGroupPopup() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_my_vocabulary_add_group, null);

        titleText = (TextView) layout.findViewById(R.id.tvTitle);
        createIconLayout = (RelativeLayout) layout.findViewById(R.id.rlCreateIcon);
        createIconImage = (ImageView) layout.findViewById(R.id.ivCreateIcon);
        createCancelText = (TextView) layout.findViewById(R.id.tvCreateCancel);
        createOkText = (TextView) layout.findViewById(R.id.tvCreateOk);
        groupNameEdit = (EditText) layout.findViewById(R.id.edAddGroupVocabulary);
        groupIcon = "voca_29";
        createOkText.setText("Create");
        titleText.setText("Create group vocabulary");
        createOkText.setOnClickListener(this);
        createCancelText.setOnClickListener(this);
        createIconLayout.setOnClickListener(this);
        createGroupPopup = new PopupWindow(this);
        createGroupPopup.setContentView(layout);
        createGroupPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        createGroupPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // With outside touches allowed and a background drawable set, touching outside the popup
        // dismisses it.
        createGroupPopup.setOutsideTouchable(true);
        createGroupPopup.setFocusable(true);
        createGroupPopup.setBackgroundDrawable(new BitmapDrawable());
        createGroupPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

    }
    /**
     * Shows a text size slider as a drop-down under the tapped view. The arrow sits 54dp from the
     * left and overlaps the box by 14dp on API 17 and below, 8dp above that; at density 2.0 that
     * is a 108px left margin and a bottom margin of -28px or -16px.
     */
    private void showSizePopup(View view2) {
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.popup_change_size_content, null);
        RelativeLayout wrapLayout = (RelativeLayout) layout.findViewById(R.id.rlWrapSize);
        TextView arrowView = (TextView) layout.findViewById(R.id.tvArrow);
        String colorCode = PrefsStore.getThemeColor(this);
        LinearLayout.LayoutParams layoutParams;
        if (Build.VERSION.SDK_INT <= 17) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) (54 * getResources().getDisplayMetrics().density), 0, 0, -(int) (14 * getResources().getDisplayMetrics().density));
            arrowView.setLayoutParams(layoutParams);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) (54 * getResources().getDisplayMetrics().density), 0, 0, -(int) (8 * getResources().getDisplayMetrics().density));
            arrowView.setLayoutParams(layoutParams);
        }

        // Box fill, 1px border and arrow text all use the theme color string from PrefsStore, with
        // corners rounded by 10px.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setStroke(1, Color.parseColor(colorCode));
        shape.setCornerRadius(10);
        shape.setColor(Color.parseColor(colorCode));

        wrapLayout.setBackgroundDrawable(shape);
        arrowView.setTextColor(Color.parseColor(colorCode));
        if (colorCode.equals("#025197") || colorCode.equals("#03AE9E")) {
        } else if (colorCode.equals("#B80E1D")) {
        }

        // The slider runs 0 to 200 and its value is used directly as the WebView text zoom
        // percent, so 100 is normal size. Each change applies at once through contentSettings,
        // which showWord has already set, and is saved so the next showWord starts from it.
        SeekBar seekBarChangeSize = (SeekBar) layout.findViewById(R.id.sbSize);
        seekBarChangeSize.setMax(200);
        seekBarChangeSize.setProgress(PrefsStore.getContentSize(ThesaurusDetailActivity.this));
        seekBarChangeSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                contentSettings.setTextZoom(progress);
                PrefsStore.saveContentSize(ThesaurusDetailActivity.this, progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });

        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(layout);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view2);
    }
    /**
     * Plays one pronunciation: "bre" uses the first speaker and getBreAudio, "ame" the second and
     * getAmeAudio. An empty file name shows a toast. A copy under the external /lm.dict folder is
     * played from disk when storage permission is held, else a toast explains; with no copy the
     * file is streamed from downloadUrl plus the name if the network is up. Any exception is only
     * printed.
     */
    private void playAudio(String value) {
        try {
            if (value.equals("bre")) {
                if (currentWord.getBreAudio().length() > 0) {
                    String primaryAudioName = currentWord.getBreAudio();
                    String secondAudioName = currentWord.getAmeAudio();
                    File secondFlag = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + primaryAudioName);
                    if (secondFlag.exists()) {
                        if (PermissionChecker.hasStoragePermission(ThesaurusDetailActivity.this)) {
                            speakerIcon.setImageBitmap(null);
                            speakerIcon.setBackgroundResource(R.drawable.wave_animation);
                            // The wave animation replaces the icon's background and is sized 22 by
                            // 20dp while it plays.
                            final AnimationDrawable frameAnimation = (AnimationDrawable)
                                    speakerIcon.getBackground();
                            RelativeLayout.LayoutParams layoutIconParams = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            layoutIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            speakerIcon.setLayoutParams(layoutIconParams);
                            // AudioPlayTask drives the icon in three steps: onStart swaps the icon
                            // for a spinner, onPlaybackStarted swaps back and starts the wave
                            // frames, onComplete stops them and restores the static icon at the
                            // same size.
                            AudioPlayTask playTask = new AudioPlayTask(ThesaurusDetailActivity.this, secondFlag.getAbsolutePath(), "", new AudioPlayTask.PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    speakerIcon.setVisibility(View.GONE);
                                    speakerProgress.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onPlaybackStarted() {
                                    speakerIcon.setVisibility(View.VISIBLE);
                                    speakerProgress.setVisibility(View.GONE);
                                    frameAnimation.start();
                                }

                                @Override
                                public void onComplete() {
                                    frameAnimation.stop();
                                    speakerIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));
                                    RelativeLayout.LayoutParams layoutIconParams = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                                    layoutIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    speakerIcon.setLayoutParams(layoutIconParams);

                                }
                            });
                            playTask.execute();
                        } else {
                            Toast.makeText(ThesaurusDetailActivity.this, "No file permissions", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // No local copy exists, so streaming needs a network, checked through
                        // NetworkUtils.
                        if (NetworkUtils.isNetworkAvailable(ThesaurusDetailActivity.this)) {
                            speakerIcon.setImageBitmap(null);
                            speakerIcon.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable frameAnimation = (AnimationDrawable)
                                    speakerIcon.getBackground();

                            RelativeLayout.LayoutParams layoutIconParams = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            layoutIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            speakerIcon.setLayoutParams(layoutIconParams);
                            AudioPlayTask playTask = new AudioPlayTask(ThesaurusDetailActivity.this, downloadUrl + currentWord.getBreAudio(), "", new AudioPlayTask.PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    speakerIcon.setVisibility(View.GONE);
                                    speakerProgress.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onPlaybackStarted() {
                                    speakerIcon.setVisibility(View.VISIBLE);
                                    speakerProgress.setVisibility(View.GONE);
                                    frameAnimation.start();
                                }

                                @Override
                                public void onComplete() {
                                    frameAnimation.stop();
                                    speakerIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));
                                    RelativeLayout.LayoutParams layoutIconParams = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                                    layoutIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    speakerIcon.setLayoutParams(layoutIconParams);
                                }
                            });
                            playTask.execute();
                        } else {
                            Toast.makeText(ThesaurusDetailActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(ThesaurusDetailActivity.this, "Empty", Toast.LENGTH_SHORT).show();
                }

            } else if (value.equals("ame")) {
                // Same flow as the branch above, but for the second speaker, its spinner and the
                // ame icon.
                if (currentWord.getAmeAudio().length() > 0) {
                    String secondAudioName = currentWord.getAmeAudio();
                    File secondFlag = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + secondAudioName);
                    if (secondFlag.exists()) {
                        if (PermissionChecker.hasStoragePermission(ThesaurusDetailActivity.this)) {
                            speakerIcon2.setImageBitmap(null);
                            speakerIcon2.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable frameAnimation = (AnimationDrawable)
                                    speakerIcon2.getBackground();
                            RelativeLayout.LayoutParams layoutIconParams = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                            layoutIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            speakerIcon2.setLayoutParams(layoutIconParams);
                            AudioPlayTask playTask = new AudioPlayTask(ThesaurusDetailActivity.this, secondFlag.getAbsolutePath(), "", new AudioPlayTask.PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    speakerIcon2.setVisibility(View.GONE);
                                    speakerProgress2.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onPlaybackStarted() {
                                    speakerIcon2.setVisibility(View.VISIBLE);
                                    speakerProgress2.setVisibility(View.GONE);
                                    frameAnimation.start();
                                }

                                @Override
                                public void onComplete() {

                                    frameAnimation.stop();
                                    speakerIcon2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));
                                    RelativeLayout.LayoutParams layoutIconParams = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                                    layoutIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    speakerIcon2.setLayoutParams(layoutIconParams);
                                }
                            });
                            playTask.execute();
                        } else {
                            Toast.makeText(ThesaurusDetailActivity.this, "No file permissions", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (NetworkUtils.isNetworkAvailable(ThesaurusDetailActivity.this)) {
                            speakerIcon2.setImageBitmap(null);
                            speakerIcon2.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable frameAnimation = (AnimationDrawable)
                                    speakerIcon2.getBackground();

                            RelativeLayout.LayoutParams layoutIconParams = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (22 * getResources().getDisplayMetrics().density));
                            layoutIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            speakerIcon2.setLayoutParams(layoutIconParams);
                            String playString = downloadUrl + currentWord.getAmeAudio();
                            AudioPlayTask playTask = new AudioPlayTask(ThesaurusDetailActivity.this, playString, "", new AudioPlayTask.PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    speakerIcon2.setVisibility(View.GONE);
                                    speakerProgress2.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onPlaybackStarted() {
                                    speakerIcon2.setVisibility(View.VISIBLE);
                                    speakerProgress2.setVisibility(View.GONE);
                                    frameAnimation.start();
                                }

                                @Override
                                public void onComplete() {
                                    frameAnimation.stop();
                                    speakerIcon2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));
                                    RelativeLayout.LayoutParams layoutIconParams = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), (int) (20 * getResources().getDisplayMetrics().density));
                                    layoutIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    speakerIcon2.setLayoutParams(layoutIconParams);
                                }
                            });
                            playTask.execute();
                        } else {
                            Toast.makeText(ThesaurusDetailActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(ThesaurusDetailActivity.this, "Empty", Toast.LENGTH_SHORT).show();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * On API 23+ a missing permission is requested with code 100 and the method returns.
     * onRequestPermissionsResult case 100 then, once the microphone is granted, creates the record
     * folder and starts recording.
     * Code 100 is also used by the icon picker in onActivityResult, but permission results and
     * activity results arrive through separate callbacks.
     */
    private void setRecordingEnabled(boolean status) {
        // true starts recording once permissions allow; false stops the recorder and stores the
        // pending record.
        if (status) {
            if (PermissionChecker.hasStoragePermission(ThesaurusDetailActivity.this)) {
                // Runtime permission checks apply from API 23; below that recording starts
                // directly.
                if (Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        String[] perms = {Manifest.permission.RECORD_AUDIO};
                        ActivityCompat.requestPermissions(this, perms, 100);
                        return;
                    }
                }
            } else {
                // Without storage permission, the microphone and storage are requested together
                // under the same code.
                if (Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(this, perms, 100);
                        return;
                    }
                }
            }
            // Reached only when no permission request was made.
            startRecording();
        } else {
            stopRecording();
        }
    }
    /**
     * true creates a new player and plays the recording from the start; false only pauses the
     * current player, which is kept until stopPlayback or onStop releases it.
     */
    private void setReplayEnabled(boolean status) {
        if (status) {
            startPlayback();
        } else {
            pauseAudio();
        }
    }
    /**
     * Paints the status bar, on API 21 and up, and the top bar in the theme color string from
     * PrefsStore. Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    private void applyStatusBarColor() {
        String colorCode = PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // setStatusBarColor only takes effect when the window draws system bar backgrounds and
            // the translucent status flag is cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
            window.setStatusBarColor(Color.parseColor(colorCode));
        }
        topBarLayout.setBackgroundColor(Color.parseColor(colorCode));
    }
    /**
     * Fixes the app bar height at 100dp, for example 300px at density 3.0, and tracks whether the
     * bar is fully collapsed.
     */
    private void setupAppBar() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        int desiredWidth = wm.getDefaultDisplay().getWidth();
        int desiredHeight = (int) (getResources().getDisplayMetrics().density * 100);

        appBar.getLayoutParams().height = desiredHeight;

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            int scrollRange = -1;
            boolean isHide = false;

            // The total scroll range is read once, on the first callback. The bar counts as
            // collapsed when the offset cancels the range: with a range of 200, an offset of -200
            // sets isHide, and any other offset clears it.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                if (scrollRange + verticalOffset == 0) {
                    isHide = true;
                } else if (isHide) {
                    isHide = false;
                }
            }
        });
    }
    /**
     * Counts a post hit in AdsStore and, in the callback, may show an interstitial. It needs
     * streak 1 and a skipped count above 2 that is even: 4, 6 and 8 qualify, while 2 and 5 do not.
     * FacebookInterstitial is tried first, and only when it reports it did not show does
     * AdMobInterstitial get a turn.
     */
    private void checkInterstitialAd() {
        adsStore.incrementHit("post", new ResultCallback<Progress>() {
            @Override
            public void onSuccess(Progress p) {
                if (adsSettings.getStreak() == 1 &&
                        p.getSkipped() > 2 &&
                        p.getSkipped() % 2 == 0) {
                    FacebookInterstitial.getInstance().show(ThesaurusDetailActivity.this, new FacebookInterstitial.FbResultCallback() {
                        @Override
                        public void onResult(boolean isShow) {
                            if (!isShow) {
                                AdMobInterstitial.getInstance().show(ThesaurusDetailActivity.this, new AdMobInterstitial.ResultCallback() {
                                    @Override
                                    public void onResult(boolean isShow) {

                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Progress p) {

            }

        });

    }
    /**
     * Shows words.get(wordIndex) and starts loading its cards. Each call adds one to the saved
     * thesaurus counter, including calls from menu taps. Prev and next are greyed and made
     * unclickable at the ends, which keeps wordIndex in range: with 5 entries at index 4 next is
     * disabled and prev enabled, and with one entry both are disabled.
     */
    private void showWord() {
        int topicLimit = PrefsStore.getThesaurusLimit(this) + 1;
        PrefsStore.saveThesaurusLimit(this, topicLimit);
        currentWord = words.get(wordIndex);
        if (wordIndex == words.size() - 1) {
            nextText.setTextColor(Color.parseColor("#c9c7c7"));
            nextIcon.setColorFilter(Color.parseColor("#c9c7c7"), PorterDuff.Mode.MULTIPLY);
            nextLayout.setClickable(false);
        } else if (wordIndex < words.size() - 1) {
            nextText.setTextColor(Color.parseColor("#ffffff"));
            nextIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
            nextLayout.setClickable(true);
        }

        if (wordIndex == 0) {
            prevText.setTextColor(Color.parseColor("#c9c7c7"));
            prevIcon.setColorFilter(Color.parseColor("#c9c7c7"), PorterDuff.Mode.MULTIPLY);
            prevLayout.setClickable(false);
        } else if (wordIndex > 0) {
            prevText.setTextColor(Color.parseColor("#ffffff"));
            prevIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
            prevLayout.setClickable(true);
        }

        // A speaker row appears only for a non-empty file name, and the whole audio row is hidden
        // when both names are empty.
        if (currentWord.getBreAudio().length() != 0 &&
                !currentWord.getBreAudio().equals("") && currentWord.getBreAudio() != null) {
            speakerLayout.setVisibility(View.VISIBLE);
        } else {
            speakerLayout.setVisibility(View.GONE);
        }

        if (currentWord.getAmeAudio().length() != 0 &&
                !currentWord.getAmeAudio().equals("") && currentWord.getAmeAudio() != null) {
            speakerLayout2.setVisibility(View.VISIBLE);
        } else {
            speakerLayout2.setVisibility(View.GONE);
        }

        if (currentWord.getBreAudio().length() == 0 && currentWord.getAmeAudio().length() == 0) {
            audioLayout.setVisibility(View.GONE);
        } else {
            audioLayout.setVisibility(View.VISIBLE);
        }

        // The favourite flag is looked up through the presenter and passed on to showResultFlag.
        presenter.checkResult(currentWord.getId(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean status) {

                presenter.showResultFlag(status);
            }

            @Override
            public void onError(Boolean status) {

            }

        });
        updateAudioIndicator();
        // The spinner stays up and the content view hidden until onItemsLoaded renders the page.
        // Zoom comes from the saved text size, and JavaScript and DOM storage are enabled for the
        // card pages.
        progressBar.setVisibility(View.VISIBLE);
        contentWebView.setVisibility(View.GONE);
        contentSettings = contentWebView.getSettings();
        contentSettings.setTextZoom(PrefsStore.getContentSize(this));
        contentWebView.getSettings().setUseWideViewPort(true);
        contentSettings.setJavaScriptEnabled(true);
        contentWebView.getSettings().setDomStorageEnabled(true);
        contentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Loaded cards go to presenter.showCards; on error nothing changes and the spinner
        // remains.
        presenter.loadResults(currentWord, new ResultCallback<ArrayList<Card>>() {
            @Override
            public void onSuccess(ArrayList<Card> items) {

                presenter.showCards(items);
            }

            @Override
            public void onError(ArrayList<Card> items) {

            }

        });
    }

    /**
     * Looks up every view of fragment_thesaurus_detail and points their clicks at onClick; it must
     * run before any method that touches a view. The add-vocabulary controls are found inside the
     * included InAddVocabulary view rather than the whole layout.
     */
    private void bindViews() {
        wrapperLayout = (RelativeLayout) findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        notificationText = (TextView) findViewById(R.id.tvNotification);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        closeButton = (ImageView) findViewById(R.id.ivClose);
         contentWebView= (WebView) findViewById(R.id.webview);
        destinationText = (TextView) findViewById(R.id.tvDestination);
        prevLayout = (RelativeLayout) findViewById(R.id.rlPrev);
        nextLayout = (RelativeLayout) findViewById(R.id.rlNext);
        prevIcon = (ImageView) findViewById(R.id.ivPrev);
        prevText = (TextView) findViewById(R.id.tvPrev);
        nextIcon = (ImageView) findViewById(R.id.ivNext);
        nextText = (TextView) findViewById(R.id.tvNext);
        wordText = (TextView) findViewById(R.id.tvWord);

        voiceIcon = (ImageView) findViewById(R.id.ivVoice);
        likeIcon = (ImageView) findViewById(R.id.ivLike);
        likeLayout = (RelativeLayout) findViewById(R.id.rlLike);
        voiceLayout = (RelativeLayout) findViewById(R.id.rlVoice);
        downloadPopupLayout = (RelativeLayout) findViewById(R.id.rlPopupDownMp3);
        recordPlayIcon = (ImageView) findViewById(R.id.ivRecordPlay);
        recordLayout = (RelativeLayout) findViewById(R.id.rlRecord);
        recordReplayIcon = (ImageView) findViewById(R.id.ivRecordReplay);
        recordTimeText = (TextView) findViewById(R.id.tvRecordTime);
        recordSaveText = (TextView) findViewById(R.id.tvRecordSave);
        recordReplayText = (TextView) findViewById(R.id.tvRecordReplay);
        recordPanel = (LinearLayout) findViewById(R.id.lnRecord);
        moreIcon = (ImageView) findViewById(R.id.ivMore);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        copyLayout = (RelativeLayout) findViewById(R.id.rlCopy);
        topBarLayout = (RelativeLayout) findViewById(R.id.rlTopBar);
        tongLayout = (RelativeLayout) findViewById(R.id.rlTong);

        sizeLayout = (RelativeLayout) findViewById(R.id.rlSize);
        menuLeftLayout = (RelativeLayout) findViewById(R.id.rlMenuLeft);
        leftWrapLayout = (RelativeLayout) findViewById(R.id.rlWrapLeft);
        leftWrapLayout2 = (RelativeLayout) findViewById(R.id.rlWrapLeft2);
        menuWebView = (WebView) findViewById(R.id.webviewMenu);

        audioLayout = (RelativeLayout) findViewById(R.id.rlSa);
        speakerIcon = (ImageView) findViewById(R.id.ivSpeaker);
        speakerProgress = (ProgressBar) findViewById(R.id.progressBarPhatAm);
        speakerLayout = (RelativeLayout) findViewById(R.id.rlSpeaker);
        speakerLayout2 = (RelativeLayout) findViewById(R.id.rlSpeaker2);
        speakerIcon2 = (ImageView) findViewById(R.id.ivSpeaker2);
        speakerProgress2 = (ProgressBar) findViewById(R.id.progressBarPhatAm2);

        downloadProgress = (RingProgressBar) findViewById(R.id.progress_bar_download);
        audioIcon = (ImageView) findViewById(R.id.ivSa);
        addVocabularyLayout = (RelativeLayout) findViewById(R.id.rlAddVocabulary);
        closeButton.setOnClickListener(this);
        prevLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        recordPlayIcon.setOnClickListener(this);
        recordReplayIcon.setOnClickListener(this);
        recordSaveText.setOnClickListener(this);
        // recordPanel has no branch in onClick; being clickable, it takes taps inside the panel so
        // they do not reach recordLayout, whose click discards the recording.
        recordPanel.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);
        menuLeftLayout.setOnClickListener(this);
        leftWrapLayout.setOnClickListener(this);
        leftWrapLayout2.setOnClickListener(this);
        speakerLayout.setOnClickListener(this);
        speakerLayout2.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        addVocabularyLayout.setOnClickListener(this);
        addVocabularyView = findViewById(R.id.InAddVocabulary);
        innerWrapLayout = (RelativeLayout) addVocabularyView.findViewById(R.id.rlInWrap);
        addCircleLayout = (RelativeLayout) addVocabularyView.findViewById(R.id.rlWrapAddCircle);
        addCloseIcon = (ImageView) addVocabularyView.findViewById(R.id.ivIClose);
        groupRecycler = (RecyclerView) addVocabularyView.findViewById(R.id.recyclerListGroup);
        addIcon = (ImageView) addVocabularyView.findViewById(R.id.ivIAdd);
        // innerWrapLayout likewise has no branch in onClick and only keeps taps inside the panel
        // from reaching the views behind it.
        innerWrapLayout.setOnClickListener(this);
        addCloseIcon.setOnClickListener(this);
        addCircleLayout.setOnClickListener(this);
        addIcon.setOnClickListener(this);
    }
    /**
     * Sends the icon's current state as 1 or 0 with the entry id to presenter.setFavourite, then
     * shows whatever status the callback returns; on error the icon keeps its state.
     */
    private void toggleLike() {
        int currentStatus = (likeIcon.isSelected() ? 1 : 0);
        presenter.setFavourite(currentWord.getId(), currentStatus, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean status) {
                likeIcon.setSelected(status);
            }

            @Override
            public void onError(Boolean status) {

            }
        });
    }
    /**
     * Downloads the entry's audio files or, when audioIcon shows they are already on the device,
     * asks to delete them. With neither file name present it only shows the no_spelling toast. The
     * names go into a two-slot array: both when both exist, else the single one in slot 0.
     */
    private void downloadAudio() {
        if (currentWord.getBreAudio() != null && !currentWord.getBreAudio().equals("") ||
                currentWord.getAmeAudio() != null && !currentWord.getAmeAudio().equals("")) {
            String fileNames[] = new String[2];
            if (!currentWord.getBreAudio().equals("") && !currentWord.getAmeAudio().equals("")) {
                fileNames[0] = currentWord.getBreAudio();
                fileNames[1] = currentWord.getAmeAudio();

            } else if (!currentWord.getBreAudio().equals("")) {
                fileNames[0] = currentWord.getBreAudio();
            } else if (!currentWord.getAmeAudio().equals("")) {
                fileNames[0] = currentWord.getAmeAudio();
            }
            PrefsStore.getLanguage(this).equals("english-longman");
            // A selected icon means the files are present; ConfirmNotification2Activity opens with
            // code 456, and onActivityResult deletes them on OK.
            if (audioIcon.isSelected()) {
                Intent nextIntent = new Intent(ThesaurusDetailActivity.this, ConfirmNotification2Activity.class);
                nextIntent.putExtra("TITLE", getResources().getString(R.string.notification));
                nextIntent.putExtra("DESCRIPTION", getResources().getString(R.string.want_delete_file));
                nextIntent.putExtra("BTN_OK", getResources().getString(R.string.confirm));
                nextIntent.putExtra("TYPE", "");
                startActivityForResult(nextIntent, 456);
            } else {
                // On API 23 and up storage permission comes first. Without it a request with code
                // 99 is made, after a rationale dialog when the platform asks for one;
                // onRequestPermissionsResult then creates the folder and calls this method again.
                if (Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ThesaurusDetailActivity.this, R.style.MyDialogTheme);
                            alertBuilder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.")
                                    .setTitle("Permission required");
                            alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    ActivityCompat.requestPermissions(ThesaurusDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            99);
                                }
                            });
                            AlertDialog alert = alertBuilder.create();
                            alert.show();
                        } else {
                            ActivityCompat.requestPermissions(ThesaurusDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                        }
                    } else {
                        // One DownloadTask per array slot, each fetching downloadUrl plus the name
                        // with id 1 and this activity as listener; with names a.mp3 and b.mp3 two
                        // tasks start.
                        if (fileNames.length > 0) {
                            for (int i = 0; i < fileNames.length; i++) {
                                String filename = fileNames[i];
                                String download_file_url = downloadUrl + fileNames[i];
                                downloadTask = new DownloadTask(this, 1, filename, this);
                                downloadTask.execute(download_file_url);
                            }
                        }
                    }
                } else {
                    if (fileNames.length > 0) {
                        for (int i = 0; i < fileNames.length; i++) {
                            String filename = fileNames[i];
                            String download_file_url = downloadUrl + fileNames[i];
                            downloadTask = new DownloadTask(this, 1, filename, this);
                            downloadTask.execute(download_file_url);
                        }
                    }
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_spelling), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Selects audioIcon when every non-empty audio name has a file, looking first in the external
     * /lm.dict folder and then in the app's files folder. With two names both files must be in the
     * same folder: bre only outside and ame only in the files folder leaves the icon unselected.
     * Each success returns early; every other path ends by deselecting.
     */
    private void updateAudioIndicator() {
        if (!currentWord.getBreAudio().equals("") && !currentWord.getAmeAudio().equals("")) {
            String primaryAudio = currentWord.getBreAudio();
            String secondAudio = currentWord.getAmeAudio();
            File file = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + primaryAudio);
            File file2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + secondAudio);
            if (file.exists() && file2.exists()) {
                audioIcon.setSelected(true);
                return;
            } else {
                String path1 = getFilesDir().getAbsolutePath();
                File file3 = new File(path1 + "/lm.dict/" + primaryAudio);
                File file4 = new File(path1 + "/lm.dict/" + secondAudio);
                if (file3.exists() && file4.exists()) {
                    audioIcon.setSelected(true);
                    return;
                }
            }
        } else if (!currentWord.getBreAudio().equals("")) {
            String primaryAudio = currentWord.getBreAudio();
            File file = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + primaryAudio);
            if (file.exists()) {
                audioIcon.setSelected(true);
                return;
            } else {
                String path1 = getFilesDir().getAbsolutePath();
                File file3 = new File(path1 + "/lm.dict/" + primaryAudio);
                if (file3.exists()) {
                    audioIcon.setSelected(true);
                    return;
                }
            }
        } else if (!currentWord.getAmeAudio().equals("")) {
            String secondAudio = currentWord.getAmeAudio();
            File file2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + secondAudio);
            if (file2.exists()) {
                audioIcon.setSelected(true);
                return;
            } else {
                String path1 = getFilesDir().getAbsolutePath();
                File file4 = new File(path1 + "/lm.dict/" + secondAudio);
                if (file4.exists()) {
                    audioIcon.setSelected(true);
                    return;
                }
            }
        }
        audioIcon.setSelected(false);
    }
    /**
     * Deletes the entry's audio files, needing storage permission; without it a toast is shown and
     * the icon is left alone. With two names the external pair is deleted when both exist, else
     * the pair in the files folder. A single name is tried outside first and in the files folder
     * if that fails. Any failed delete returns early with the icon still selected; otherwise the
     * icon is cleared.
     */
    private void deleteAudio() {
        if (PermissionChecker.hasStoragePermission(ThesaurusDetailActivity.this)) {
            if (!currentWord.getBreAudio().equals("") && !currentWord.getAmeAudio().equals("")) {
                String primaryAudio = currentWord.getBreAudio();
                String secondAudio = currentWord.getAmeAudio();
                File file = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" +
                        primaryAudio);
                File file2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" +
                        secondAudio);

                if (file.exists() && file2.exists()) {
                        if (!file.delete()) {
                            return;
                        }
                        if (!file2.delete()) {
                            return;
                        }

                } else {
                    String path1 = getFilesDir().getAbsolutePath();
                    File file3 = new File(path1 + "/lm.dict/" + primaryAudio);
                    File file4 = new File(path1 + "/lm.dict/" + secondAudio);

                        if (!file3.delete()) {
                            return;
                        }
                        if (!file4.delete()) {
                            return;
                        }
                }
            } else if (!currentWord.getBreAudio().equals("")) {
                String primaryAudio = currentWord.getBreAudio();
                File file = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + primaryAudio);
                if (!file.delete()) {
                    String path1 = getFilesDir().getAbsolutePath();
                    File file3 = new File(path1 + "/lm.dict/" + primaryAudio);
                    if (!file3.delete()) {
                        return;
                    }
                }
            } else if (!currentWord.getAmeAudio().equals("")) {
                String secondAudio = currentWord.getAmeAudio();
                File file2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + secondAudio);
                if (!file2.delete()) {
                    String path1 = getFilesDir().getAbsolutePath();
                    File file4 = new File(path1 + "/lm.dict/" + secondAudio);
                    if (!file4.delete()) {
                        return;
                    }
                }
            }
        } else {
            Toast.makeText(ThesaurusDetailActivity.this, "No file permissions", Toast.LENGTH_SHORT).show();
            return;
        }
        audioIcon.setSelected(false);
    }
    /**
     * Shows or hides the record panel and keeps the voice icon's selection in step with it.
     */
    private void toggleVoicePanel() {
        if (!voiceIcon.isSelected()) {
            voiceIcon.setSelected(true);
            recordLayout.setVisibility(View.VISIBLE);
        } else {
            voiceIcon.setSelected(false);
            recordLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Flips the record icon before calling setRecordingEnabled, because the record timer keeps
     * ticking only while that icon is selected. While recording, replay and save are disabled. If
     * a permission request is made instead, the icon stays selected and recording starts later
     * from onRequestPermissionsResult once the microphone is granted.
     */
    private void toggleRecord() {
        boolean currentStatus = !recordPlayIcon.isSelected();
        recordPlayIcon.setSelected(currentStatus);
        setRecordingEnabled(currentStatus);
        recordTimeText.setSelected(currentStatus);
        recordReplayIcon.setEnabled(!currentStatus);
        recordSaveText.setEnabled(!currentStatus);

    }
    /**
     * Pauses without releasing; with no player nothing happens.
     */
    private void pauseAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }
    @Override
    public void onDownloadStart(int id, int percent) {
        // Clears the on-device state, shows the download popup and ring, and marks a download as
        // running before the progress handler is built.
        audioIcon.setSelected(false);
        downloadPopupLayout.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.VISIBLE);
        downloading = true;
        // This Handler is bound to the looper of the thread that calls onDownloadStart, so message 0 from
        // the worker threads in onProgress is handled there. A new handler replaces the old one on
        // every download start.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (downloading) {
                            downloadProgress.setProgress(downloadProgressValue);
                            downloadProgress.setOnProgressListener(new RingProgressBar.OnProgressListener() {
                                @Override
                                public void progressToComplete() {

                                }
                            });
                        }


                        break;
                }
            }
        };
    }
    /**
     * onDownloadStart must run before this, because progressHandler is only created there and would be
     * null otherwise. Each update starts a new thread that stores the value in
     * downloadProgressValue and then sends message 0, which progressHandler applies to the ring.
     */
    @Override
    public void onProgress(int id, int percent, final int progress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadProgress.setProgress(progress);
                downloadProgressValue = progress;
                progressHandler.sendEmptyMessage(0);
            }
        }).start();
    }
    /**
     * Runs once for each finished DownloadTask, so downloading both names hides the popup, shows
     * the toast and counts an ad hit twice.
     */
    @Override
    public void onComplete(int id, int percent, File output) {
        downloading = false;
        downloadPopupLayout.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        audioIcon.setSelected(true);
        Toast.makeText(this, getResources().getString(R.string.cache_file_success), Toast.LENGTH_SHORT).show();
        checkInterstitialAd();
    }
    @Override
    public void onDownloadError(int id, int percent, String error) {

    }
    /**
     * ItemsLoadListener callback: stores the cards and renders the one at selectedIndex, or
     * <p>Empty</p> when there are none; with three cards and selectedIndex 2 the third card's HTML
     * is shown. The old page is dropped first, with clearView below API 18 and about:blank from 18
     * on.
     */
    @Override
    public void onItemsLoaded(ArrayList<Card> items) {
        meanings = items;
        String desc = "<p>Empty</p>";
        if (items.size() > 0) {
            desc = items.get(selectedIndex).getContent();
        }
        if (Build.VERSION.SDK_INT < 18){
            contentWebView.clearView();
        }
        else{
            contentWebView.loadUrl("about:blank");
        }
        // The card HTML sits in a page styled by common.css, css.css and thesaurus.css, loaded
        // against the same asset base URL as the menu.
        String summary = "<!DOCTYPE html>\n" +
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
                "\t<div  id=\"activator_section\">" +
                desc+
                "</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";
        contentWebView.getSettings().setAllowFileAccess(true);
        contentWebView.loadDataWithBaseURL("file:///android_asset/html", summary, "text/html", "utf-8", null);
        contentWebView.setVisibility(View.VISIBLE);

        // The spinner shown by showWord is hidden once the page is queued.
        progressBar.setVisibility(View.GONE);
        // Every link in the content is intercepted and returns true, so the page stays in place
        // whatever the link's path.
        contentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    URL webUrl = new URL(url);

                    if (webUrl.getPath().startsWith("/dictionary/")) {
                    } else if (webUrl.getPath().startsWith("/topic/")) {
                    } else if (webUrl.getPath().startsWith("/full-topic/")) {
                    }
                    return true;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }


                return true;
            }

        });
        // The menu is rebuilt from the new cards after each content load, so its entries and
        // selection match the cards just loaded.
        loadMenu();
    }
    /**
     * ItemsLoadListener callback that sets the favourite icon.
     */
    @Override
    public void setLiked(boolean liked) {
        likeIcon.setSelected(liked);
    }
    /**
     * Starts a new recording. Timer, text and replay state are reset, RecordFileUtils supplies a
     * new file whose path and name feed audioPath and a new VoiceRecord, and the recorder is set
     * up in the order MediaRecorder requires: source, output format, output file and encoder, then
     * prepare and start. The timer starts only after start returns; on IOException the message is
     * logged and neither recorder nor timer runs.
     */
    public void startRecording() {

        recordReplayText.setVisibility(View.GONE);
        recordSeconds = 0;
        recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
        recordReplayIcon.setSelected(false);
        HashMap<String, String> recordFileMap = RecordFileUtils.createRecordFile(this);
        audioPath = recordFileMap.get("path");
        currentRecord = new VoiceRecord(0, recordFileMap.get("filename"), recordFileMap.get("path"),
                "",0, formatTimestamp());
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(audioPath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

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
     * Code 456 is the delete confirmation: result 1456 with STATUS OK deletes the audio and shows
     * a toast. Code 100 is the icon picker: result 101 carries the icon name in ICON, which is
     * resolved to a drawable id by name and shown in the latest create-group popup; getIdentifier
     * returns 0 for an unknown name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 456) {
            if (resultCode == 1456) {
                String state = data.getStringExtra("STATUS");
                if (state.equals("OK")) {
                    deleteAudio();
                    Toast.makeText(ThesaurusDetailActivity.this, getResources().getString(R.string.success_delete_file), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == 101) {
                groupIcon = (String) data.getSerializableExtra("ICON");

                int resID = getResources().getIdentifier(groupIcon, "drawable", getPackageName());
                createIconImage.setImageResource(resID);
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Dispatches every click by view id; ids with no branch, such as ivMore, rlInWrap and
     * lnRecord, do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            finish();
        } else if (id == R.id.rlVoice) {
            toggleVoicePanel();
        } else if (id == R.id.rlLike) {
            toggleLike();
        } else if (id == R.id.rlPrev) {

            // Paging moves wordIndex by one and opens the new entry on its first card; the buttons
            // are unclickable at the ends, so the index stays in range.
            wordIndex--;
            selectedIndex = 0;
            showWord();

        } else if (id == R.id.rlNext) {
            wordIndex++;
            selectedIndex = 0;
            showWord();
        } else if (id == R.id.ivRecordPlay) {
            toggleRecord();

        } else if (id == R.id.ivRecordReplay) {

            // The icon is flipped before playback starts or pauses, because the replay countdown
            // only ticks while it is selected.
            boolean currentStatus = !recordReplayIcon.isSelected();
            recordReplayIcon.setSelected(currentStatus);
            setReplayEnabled(currentStatus);
        } else if (id == R.id.tvRecordSave) {
            // Save asks for a name. Cancel closes the panel and drops currentRecord, leaving any
            // stored row and file untouched.
            saveDialog = new InputDialog(ThesaurusDetailActivity.this,
                    "Save Record?", "", true, true, new InputDialog.DialogListener() {
                @Override
                public void onCancel() {
                    recordLayout.setVisibility(View.GONE);
                    voiceIcon.setSelected(false);
                    recordSeconds = 0;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    recordReplayIcon.setSelected(false);
                    currentRecord = null;
                }

                @Override
                public void onOk(String value) {
                    // A non-empty name moves the recorded file under that name through
                    // RecordFileUtils, then updates the stored record with the new name, path and
                    // status 1. An empty name returns before dismiss is called, and the panel
                    // stays open.
                    if (value.length() > 0) {
                        HashMap<String, String> recordFileMap = RecordFileUtils.moveToRecordFile(ThesaurusDetailActivity.this,
                                new File(audioPath), value);

                        Toast.makeText(ThesaurusDetailActivity.this, "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();
                        stopPlayback();
                        recordSeconds = 0;
                        recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                        saveDialog.dismiss();
                        if (currentRecord != null) {
                            currentRecord.setFileName(recordFileMap.get("filename"));
                            currentRecord.setStatus(1);
                            currentRecord.setPath(recordFileMap.get("path"));
                            recordRepository.updateRecord(currentRecord);
                        }
                    } else {
                        Toast.makeText(ThesaurusDetailActivity.this, "Please enter your voice name", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    recordLayout.setVisibility(View.GONE);
                    recordReplayIcon.setSelected(false);
                    voiceIcon.setSelected(false);
                    recordSeconds = 0;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    currentRecord = null;
                }
            });
            saveDialog.show();
        } else if (id == R.id.rlRecord) {
            // Tapping around the record panel discards the session: the panel closes, the recorder
            // and player are released, the timer text resets, and when a record is pending
            // deleteFilesByStatus(0) is called on the repository. stopRecording is not called, so
            // a recording still running is not stored.
            recordLayout.setVisibility(View.GONE);
            voiceIcon.setSelected(false);
            recordPlayIcon.setSelected(false);
            stopPlayback();
            recordSeconds = 0;
            recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }

            if (currentRecord != null) {
                recordRepository.deleteFilesByStatus(0);
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else if (id == R.id.ivMore) {
        } else if (id == R.id.rlCopy) {
            // Copies the entry's word to the clipboard as plain text.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("label", currentWord.getWord()));

            Toast.makeText(ThesaurusDetailActivity.this, "You have copied", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.rlSize) {
            showSizePopup(v);
        } else if (id == R.id.rlMenuLeft) {
            toggleMenuLeft();
        } else if (id == R.id.rlWrapLeft) {
            // A tap on the sense menu's backdrop hides it, without the slide animation
            // toggleMenuLeft plays.
            if (leftWrapLayout.getVisibility() == View.VISIBLE) {
                leftWrapLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.rlWrapLeft2) {
            Log.d("T1", "W");
        } else if (id == R.id.rlSpeaker) {
            playAudio("bre");
        } else if (id == R.id.rlSpeaker2) {
            playAudio("ame");
        } else if (id == R.id.rlSa) {
            downloadAudio();
        } else if (id == R.id.rlAddVocabulary) {
            showAddVocabulary();
        } else if (id == R.id.ivIClose) {
            if (addVocabularyView.getVisibility() == View.VISIBLE) {
                addVocabularyView.setVisibility(View.GONE);
            }
        } else if (id == R.id.rlWrapAddCircle || id == R.id.ivIAdd) {
            // Both the empty-list prompt and the add icon open the create-group popup.
            showCreateGroupPopup();
        } else if (id == R.id.tvCreateOk) {
            createGroup();
        } else if (id == R.id.tvCreateCancel) {
            createGroupPopup.dismiss();
        } else if (id == R.id.rlCreateIcon) {
            // Opens the icon picker with the current icon; the result returns through
            // onActivityResult with code 100.
            Intent intent = new Intent(ThesaurusDetailActivity.this, MyVocabularyIconActivity.class);
            intent.putExtra("ICON", groupIcon);
            startActivityForResult(intent, 100);
        }
    }
    /**
     * The intent must carry a "THESAURUS" bundle holding the entry list under "objects" and the
     * start position under "index". Views are bound before the status bar color and showWord,
     * which use them. presenter must exist before showWord calls it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_thesaurus_detail);
        adManager = new AdManager(this);
        adsStore = new AdsStore(this);
        // Ad settings are read once here for checkInterstitialAd.
        adsSettings = adsStore.getAds();
        Intent i = getIntent();
        Bundle bundle = i.getBundleExtra("THESAURUS");
        // The index must lie within the list, since words.get throws IndexOutOfBoundsException
        // otherwise.
        words = (ArrayList<Thesaurus>) bundle.getSerializable("objects");
        wordIndex = bundle.getInt("index");
        currentWord = words.get(wordIndex);
        bindViews();
        applyStatusBarColor();
        recordRepository = new TopicRepository(this);
        presenter = new ResultPresenter(this, this);
        groupRepository = new VocabularyDao(this);
        showWord();

        // The interstitial helpers are set up here, after the first entry is shown;
        // checkInterstitialAd only runs after a download completes.
        AdMobInterstitial.getInstance().init(this);
        FacebookInterstitial.getInstance().init(this);
        setupAppBar();
        AdManager adManager = new AdManager(this);
        adManager.showBanner(getResources().getString(R.string.ads_1), tongLayout, recordLayout);

    }
    /**
     * Handles results only on API 23 and up, the only versions on which requests are made. Code 99
     * is storage for downloads: if granted, the /lm.dict folder is made in external storage, or in
     * the app files folder when the external directory does not exist, and downloadAudio runs
     * again; if denied a toast explains.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        File folder;
        if (Build.VERSION.SDK_INT > 22) {
            switch (requestCode) {
                case 99: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if ((Environment.getExternalStorageDirectory()).exists()) {
                            folder = new File(Environment.getExternalStorageDirectory()
                                    + "/lm.dict");
                            if (!folder.exists()) {
                                folder.mkdir();
                            }
                        } else {
                            String path = this.getFilesDir().getAbsolutePath();
                            folder = new File(path + "/lm.dict");
                            if (!folder.exists()) {
                                folder.mkdir();
                            }
                        }
                        downloadAudio();
                    } else {
                        Toast.makeText(this, "App does not download this file because you have denied permission access SD-CARD.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 100: {
                    // the microphone is asked for first; recording needs it granted
                    if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                    // With the microphone granted, the /lm.dict.record folder is made the same way
                    // as the download folder, then recording starts. mkdir makes only that last
                    // folder.
                    if ((Environment.getExternalStorageDirectory()).exists()) {
                        folder = new File(Environment.getExternalStorageDirectory()
                                + "/lm.dict.record");
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                    } else {
                        String path = this.getFilesDir().getAbsolutePath();
                        folder = new File(path + "/lm.dict.record");
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                    }
                    startRecording();
                }
            }
        }
    }
    /**
     * Leaving the screen releases the recorder and player. The recorder is released without
     * stopRecording, so a recording in progress is not stored, and the icons keep their current
     * state.
     */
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
     * Timer ticks still posted are dropped, so none runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
