/*
 * Shows one culture entry, chosen by index from a list in the launching intent, as generated HTML
 * in a WebView; previous and next buttons move the index and redraw through showCurrentCulture.
 * Around the page it plays the bre and ame audio from the lm.dict folder or by streaming,
 * downloads or deletes those files, toggles the favourite flag through WordPresenter and adds the
 * entry to a vocabulary group. A recording panel records with MediaRecorder, replays with
 * MediaPlayer and stores the take through TopicRepository, with both one-second timers running on
 * one Handler. Steps halted for a permission or another screen resume in the result callbacks,
 * keyed by request code.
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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.GroupAddAdapter;
import dictionary.english.keywords5000.ads.AdMobInterstitial;
import dictionary.english.keywords5000.ads.FacebookInterstitial;
import dictionary.english.keywords5000.audio.AudioPlayTask;
import dictionary.english.keywords5000.data.AdsStore;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.VocabularyDao;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.data.model.Lesson2;
import dictionary.english.keywords5000.data.model.Progress;
import dictionary.english.keywords5000.data.model.Session;
import dictionary.english.keywords5000.data.model.Stats;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.VoiceRecord;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.presenter.WordPresenter;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.DownloadListener;
import dictionary.english.keywords5000.utils.DownloadTask;
import dictionary.english.keywords5000.utils.InputDialog;
import dictionary.english.keywords5000.utils.NetworkUtils;
import dictionary.english.keywords5000.utils.PermissionChecker;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.utils.RecordFileUtils;
import dictionary.english.keywords5000.utils.StoragePaths;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click listener, DownloadListener and PhraseListener, so taps on its views,
 * download events and presenter callbacks all land on this one object and work on the shared
 * fields below, chiefly currentCulture, wordFiles and the recorder state.
 */
public class CultureDetailActivity extends BaseAppCompatActivity implements View.OnClickListener, DownloadListener, PhraseListener {
    RelativeLayout wrapperLayout;
    RelativeLayout contentLayout;
    TextView notificationText;
    ProgressBar progressBar;
    ImageView closeIcon;
    WebView webView;
    TextView destinationText;
    RelativeLayout prevLayout;
    RelativeLayout nextLayout;
    ImageView prevIcon;
    TextView prevText;
    ImageView nextIcon;
    TextView nextText;
    TextView wordText;
    ImageView voiceIcon;
    ImageView saIcon;
    ImageView likeIcon;
    ImageView speakerIcon;
    ProgressBar phatAmProgressBar;
    /**
     * Kept from the last showCurrentCulture so the size popup's seek bar can change the zoom of
     * the page on screen; onCreate calls showCurrentCulture, so it is set before any popup can
     * open.
     */
    WebSettings webSettings;

    TopicRepository recordRepository;

    AdManager adManager = null;
    AdsStore dataManager = null;
    VocabularyDao vocabularyManager = null;

    /**
     * Entries from the intent bundle, picked by currentIndex. Prev and next change the index by
     * one, and showCurrentCulture makes the button at either end unclickable, so the index stays
     * within 0 to size minus one.
     */
    ArrayList<Culture> cultureList;
    RelativeLayout speakerLayout;
    RelativeLayout likeLayout;
    RelativeLayout saLayout;
    RelativeLayout voiceLayout;
    int currentIndex;
    Culture currentCulture = null;
    /**
     * The current entry as a Word whose audio fields hold bare file names, the text after the last
     * slash; a stored path a/b/c.mp3 becomes c.mp3. Deletion, the save icon check and the picture
     * screen read it.
     */
    Word wordFiles;
    private RingProgressBar downloadProgressBar;
    RelativeLayout downloadPopupLayout;
    RelativeLayout recordLayout;
    ImageView recordPlayIcon;
    ImageView recordReplayIcon;
    TextView recordTimeText;
    TextView recordSaveText;
    TextView recordReplayText;
    LinearLayout recordContainer;
    ImageView moreIcon;

    ImageView speaker2Icon;
    ProgressBar phatAm2ProgressBar;
    RelativeLayout speaker2Layout;

    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;
    RelativeLayout tongLayout;

    RelativeLayout copyLayout;
    RelativeLayout topBarLayout;
    RelativeLayout sizeLayout;
    RelativeLayout addVocabularyLayout;

    View addVocabularyView;
    RelativeLayout addInnerWrap;
    RelativeLayout addCircleLayout;
    ImageView addCloseIcon;

    RecyclerView groupRecyclerView;
    ImageView addIcon;

    RelativeLayout createIconLayout;
    ImageView createIconImage;
    TextView titleText;
    TextView createCancelText;
    TextView createOkText;
    EditText groupNameEdit;

    /**
     * Icon name for a new group: set to voca_29 each time the create popup opens, replaced by the
     * picker's answer under request 100, and stored as the group's description.
     */
    String iconName;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Every view wired in bindViews and showCreateGroupPopup reports here; the branch is
        // picked by view id, and ids with no branch, such as the inner record and add containers,
        // do nothing.
        int id = view.getId();

        if (id == R.id.ivClose) {
            finish();
        } else if (id == R.id.rlVoice) {
            toggleVoicePanel();
        } else if (id == R.id.rlSa) {
            downloadAudio();
        } else if (id == R.id.rlLike) {
            toggleLike();
        } else if (id == R.id.rlSpeaker) {
            playPronunciation("bre");
        } else if (id == R.id.rlSpeaker2) {
            playPronunciation("ame");
        } else if (id == R.id.rlPrev) {
            // No bounds check is needed here because showCurrentCulture made the button at the
            // first or last entry unclickable, so a tap cannot move the index outside the list.
            currentIndex = currentIndex - 1;
            showCurrentCulture();
        } else if (id == R.id.rlNext) {
            currentIndex = currentIndex + 1;
            showCurrentCulture();
        } else if (id == R.id.ivRecordPlay) {
            toggleRecord();
        } else if (id == R.id.ivRecordReplay && currentRecord != null) {
            // Replay and save act on this panel's take, so both wait for a recording.
            boolean playing = !recordReplayIcon.isSelected();
            // The icon's selected state is the replay flag that startReplayTimer reads on each
            // tick, so it is set before playback starts or pauses.
            recordReplayIcon.setSelected(playing);
            toggleRecordPlayback(playing);
        } else if (id == R.id.tvRecordSave && currentRecord != null) {

            //dialog
            saveDialog = new InputDialog(this, "Save Record?", "", true, true, new InputDialog.DialogListener() {
                @Override
                public void onOk(String inputText) {
                    // An empty name only asks for one; the panel and the pending record stay, to
                    // be saved under a name.
                    if (inputText.length() > 0) {
                        HashMap<String, String> result = RecordFileUtils.moveToRecordFile(CultureDetailActivity.this, new File(recordPath), inputText);
                        Toast.makeText(CultureDetailActivity.this, "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();

                        // Releases any replay still running and resets the timer display before
                        // the panel is hidden below.
                        stopPlayback();
                        recordSeconds = 0;
                        recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));

                        // The dialog is dismissed here only on the named path; the empty-name
                        // branch returns without calling dismiss.
                        saveDialog.dismiss();

                        if (currentRecord != null) {

                            currentRecord.setFileName(result.get("filename"));
                            currentRecord.setStatus(1);
                            currentRecord.setPath(result.get("path"));

                            recordRepository.updateRecord(currentRecord);
                        }

                    } else {
                        Toast.makeText(CultureDetailActivity.this, "Please enter your voice name", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Shared reset after a save: hiding the panel and deselecting the voice icon
                    // lets toggleVoicePanel reopen it on the next tap, and dropping currentRecord
                    // makes replay and save wait for a new take.
                    recordLayout.setVisibility(View.GONE);
                    recordReplayIcon.setSelected(false);
                    voiceIcon.setSelected(false);
                    recordSeconds = 0;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    currentRecord = null;

                }

                @Override
                public void onCancel() {

                    // Cancel resets the panel the same way without moving the file or touching the
                    // repository row.
                    recordLayout.setVisibility(View.GONE);
                    voiceIcon.setSelected(false);
                    recordSeconds = 0;
                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    recordReplayIcon.setSelected(false);
                    currentRecord = null;
                }
            });

            saveDialog.show();


        } else if (id == R.id.rlRecord) { // Close this section
            // A tap on the panel background closes it and tears down both media objects; the
            // recorder is released without a stop call, and both timers end at their next tick
            // because the record and replay icons are deselected here and in stopPlayback.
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

            // Clear records deleted store
            if (currentRecord != null) {
                // Runs only while a take is pending; rows whose status is 0 are removed, while a
                // take saved through the dialog was set to 1 and is kept.
                recordRepository.deleteFilesByStatus(0);
                currentRecord = null;
            }

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

        } else if (id == R.id.ivMore) {
        } else if (id == R.id.rlCopy) {//copy
            // Copies the entry's word, not the page text, as plain clipboard text.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", currentCulture.getWord());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(this, "You have copied", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.rlSize) {
            // The popup is anchored below the tapped size button.
            showSizePopup(view);
        } else if (id == R.id.rlAddVocabulary) {
            showAddVocabulary();
        } else if (id == R.id.ivIClose) {

            if (addVocabularyView.getVisibility() == View.VISIBLE) {
                addVocabularyView.setVisibility(View.GONE);
            }

        } else if (id == R.id.rlWrapAddCircle || id == R.id.ivIAdd) {
            // Both the empty-list circle and the add icon open the same create-group popup.
            showCreateGroupPopup();
        } else if (id == R.id.tvCreateOk) {
            // tvCreateOk gets this listener only inside showCreateGroupPopup, so groupPopup and
            // groupNameEdit are set whenever this branch runs.
            createVocabularyGroup();
        } else if (id == R.id.tvCreateCancel) {
            groupPopup.dismiss();
        } else if (id == R.id.rlCreateIcon) {
            // The picker gets the current icon name and answers with result code 101 under request
            // 100, handled in onActivityResult.
            Intent intent = new Intent(this, MyVocabularyIconActivity.class);
            intent.putExtra("ICON", iconName);
            startActivityForResult(intent, 100);
        }
    }

    WordPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_culture_detail);

        adManager = new AdManager(this);

        dataManager = new AdsStore(this);
        // Ad settings are read once per screen; handleProgress reads their streak value each time
        // an entry is shown or a download finishes.
        adsSettings = dataManager.getAds();

        // The intent must carry a bundle under CULTURE holding the list as objects and the start
        // position as index; with no bundle, the next line throws a NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("CULTURE");

        cultureList = (ArrayList<Culture>) bundle.getSerializable("objects");
        currentIndex = bundle.getInt("index");
        // Set again by showCurrentCulture; this first read already throws
        // IndexOutOfBoundsException if index is outside the list.
        currentCulture = cultureList.get(currentIndex);

        // Views are bound first because applyStatusBarColor paints topBarLayout and
        // showCurrentCulture fills the rest.
        bindViews();

        applyStatusBarColor();

        // This activity, which implements PhraseListener, fills both constructor arguments of the
        // presenter.
        presenter = new WordPresenter(this, this);

        recordRepository = new TopicRepository(this);
        vocabularyManager = new VocabularyDao(this);

        // Must run after bindViews and after presenter, recordRepository and vocabularyManager
        // exist, because it uses the views and the presenter immediately. It must also run after
        // adsSettings is read, since checkInterstitialAd reads adsSettings in its callback.
        showCurrentCulture();

        // Prepares both interstitial singletons; handleProgress shows AdMobInterstitial first and
        // tries FacebookInterstitial when that reports false.
        FacebookInterstitial.getInstance().init(this);
        AdMobInterstitial.getInstance().init(this);
        // Fixes the app bar height and starts tracking its collapse state.
        setupAppBarListener();

        // A separate AdManager shows the banner into tongLayout, with recordLayout passed as well
        // and the ad unit taken from the ads_1 string resource.
        new AdManager(this).showBanner(getResources().getString(R.string.ads_1), tongLayout, recordLayout);

    }

    GroupAddAdapter groupAdapter = null;
    ArrayList<Lesson2> groupList = new ArrayList<>();

    /**
     * Asks VocabularyDao for every group and rebuilds the list each time it succeeds; an error
     * leaves the panel as it was.
     */
    private void loadVocabularyGroups() {

        vocabularyManager.loadGroups(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                showGroups((ArrayList<Lesson2>) result);
            }

            @Override
            public void onError(Object result) {
                onGroupsEmpty((ArrayList<Lesson2>) result);
            }

            public void onGroupsEmpty(ArrayList<Lesson2> words) {

            }

            public void showGroups(ArrayList<Lesson2> words) {
                // groupList is replaced by the loaded list, not merged with the old one.
                groupList = words;

                // With groups, the empty-state circle is hidden and a new adapter is built; with
                // none, the circle is shown so a group can be created.
                if (words.size() > 0) {

                    addCircleLayout.setVisibility(View.GONE);

                    LinearLayoutManager layManager = new LinearLayoutManager(CultureDetailActivity.this);
                    groupRecyclerView.setLayoutManager(layManager);
                    groupAdapter = new GroupAddAdapter(CultureDetailActivity.this, words, new GroupAddAdapter.GroupAddClickListener() {
                        @Override
                        public void onItemClick(Lesson2 lesson, int position) {

                            // Only the chosen group, the current entry and the type tag culture
                            // are filled in; the other slots are null or zero. The DAO inserts it
                            // only when it is missing.
                            Session session = new Session(0, lesson, null, null, null, currentCulture, "culture", 0);

                            vocabularyManager.insertCultureIfMissing(session, new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    // The Boolean is not inspected, so any success callback closes
                                    // the panel and shows the toast.
                                    onVocabularyAdded((Boolean) result);
                                }

                                @Override
                                public void onError(Object result) {
                                    onVocabularyAddFailed((Boolean) result);
                                }

                                public void onVocabularyAddFailed(Boolean result) {

                                }

                                public void onVocabularyAdded(Boolean result) {
                                    addVocabularyView.setVisibility(View.GONE);
                                    Toast.makeText(CultureDetailActivity.this, "Add vocabulary success", Toast.LENGTH_SHORT).show();

                                }
                            });

                        }
                    });

                    groupRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    groupRecyclerView.setAdapter(groupAdapter);


                } else {
                    addCircleLayout.setVisibility(View.VISIBLE);
                }

            }
        });

    }


    /**
     * Groups are loaded on each opening, so the list matches the store at that moment; a tap while
     * the panel is already visible does nothing.
     */
    private void showAddVocabulary() {
        if (addVocabularyView.getVisibility() == View.GONE) {
            addVocabularyView.setVisibility(View.VISIBLE);

            loadVocabularyGroups();

        }

    }

    /**
     * Both empty tests express one condition, so a name made only of spaces passes. The group
     * keeps the name as title and iconName as description, and on success the popup closes and the
     * list reloads so the new group appears.
     */
    private void createVocabularyGroup() {
        String title = groupNameEdit.getText().toString();

        if (title.equals("") || title.length() <= 0) {
            Toast.makeText(this, "Please fill out name field", Toast.LENGTH_SHORT).show();
        } else {

            Lesson2 lesson2 = new Lesson2();
            lesson2.setTitle(title);
            lesson2.setDescription(iconName);

            vocabularyManager.insertGroup(lesson2, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    onGroupCreated((Boolean) result);
                }

                @Override
                public void onError(Object result) {
                    onGroupCreateFailed((Boolean) result);
                }

                public void onGroupCreated(Boolean result) {
                    groupPopup.dismiss();
                    loadVocabularyGroups();
                }

                public void onGroupCreateFailed(Boolean result) {

                }
            });

        }
    }

    PopupWindow groupPopup = null;

    /**
     * Inflates a fresh layout on every call and rebinds the popup fields to it, so
     * onActivityResult and createVocabularyGroup work on the newest popup; the icon resets to
     * voca_29 each time.
     */
    private void showCreateGroupPopup() {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_my_vocabulary_add_group, null);

        titleText = layout.findViewById(R.id.tvTitle);
        createIconLayout = layout.findViewById(R.id.rlCreateIcon);
        createIconImage = layout.findViewById(R.id.ivCreateIcon);
        createCancelText = layout.findViewById(R.id.tvCreateCancel);
        createOkText = layout.findViewById(R.id.tvCreateOk);
        groupNameEdit = layout.findViewById(R.id.edAddGroupVocabulary);

        iconName = "voca_29";

        createOkText.setText("Create");
        titleText.setText("Create group vocabulary");

        //event
        createOkText.setOnClickListener(this);
        createCancelText.setOnClickListener(this);
        createIconLayout.setOnClickListener(this);

        groupPopup = new PopupWindow(this);
        groupPopup.setContentView(layout);
        groupPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        groupPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // On older platform versions a PopupWindow dismisses on an outside tap only when a
        // background is set, hence the empty BitmapDrawable; focus lets the name field receive
        // typing.
        groupPopup.setOutsideTouchable(true);
        groupPopup.setFocusable(true);
        groupPopup.setBackgroundDrawable(new BitmapDrawable());

        groupPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

    }


    /**
     * Builds a themed bubble with an arrow under the size button and a seek bar whose value is the
     * WebView text zoom in percent, from 0 to 200.
     */
    private void showSizePopup(View view) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_change_size_content, null);

        RelativeLayout wrapSizeLayout = layout.findViewById(R.id.rlWrapSize);
        TextView popupArrowIcon = layout.findViewById(R.id.tvArrow);

        String hex = PrefsStore.getThemeColor(this);
        LinearLayout.LayoutParams params;

        // The arrow is pulled down to overlap the bubble, by 14 dp on API 17 and lower and 8 dp
        // above. At density 2.0 that gives a left margin of 30 px and a bottom margin of -28 or
        // -16 px.
        if (Build.VERSION.SDK_INT <= 17) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            params.setMargins(
                    (int) (15 * getResources().getDisplayMetrics().density),
                    0,
                    0,
                    -(int) (14 * getResources().getDisplayMetrics().density)
            );

            popupArrowIcon.setLayoutParams(params);
        } else {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            params.setMargins(
                    (int) (15 * getResources().getDisplayMetrics().density),
                    0,
                    0,
                    -(int) (8 * getResources().getDisplayMetrics().density)
            );

            popupArrowIcon.setLayoutParams(params);
        }

        //background
        GradientDrawable arrowGradient = new GradientDrawable();
        arrowGradient.setShape(GradientDrawable.RECTANGLE);
        // Color.parseColor needs a value such as #RRGGBB and throws IllegalArgumentException
        // otherwise; the same theme color fills the bubble, its border and the arrow text.
        arrowGradient.setStroke(1, Color.parseColor(hex));
        arrowGradient.setCornerRadius(10);
        arrowGradient.setColor(Color.parseColor(hex));

        wrapSizeLayout.setBackgroundDrawable(arrowGradient);
        popupArrowIcon.setTextColor(Color.parseColor(hex));

        if (hex.equals("#025197")) {
        } else if (hex.equals("#03AE9E")) {
        } else if (hex.equals("#B80E1D")) {
        }

        //size event
        SeekBar displaySeekBar = layout.findViewById(R.id.sbSize);
        // 100 is normal text size. Each change applies at once and is saved, so showCurrentCulture
        // restores it for the next entry.
        displaySeekBar.setMax(200);
        displaySeekBar.setProgress(PrefsStore.getContentSize(this));
        displaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                webSettings.setTextZoom(i);
                PrefsStore.saveContentSize(CultureDetailActivity.this, i);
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
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(view);

    }

    /**
     * Plays the bre or ame audio of the current entry. The stored path is read as folder/file and
     * the file part is looked for in lm.dict on external storage; a local copy needs storage
     * permission, otherwise the whole stored path is streamed when a network is available. Any
     * exception, such as a path without a slash or a null audio field, is caught and printed.
     */
    private void playPronunciation(String language) {

        try {
            if (language.equals("bre")) {

                if (currentCulture.getBreAudio().length() <= 0) {
                    Toast.makeText(this, "Empty", Toast.LENGTH_SHORT).show();
                } else {
                    // Takes the second segment of the stored path: for ab/c.mp3 it is c.mp3, and
                    // for a path with more slashes it is still only the second segment.
                    String bre = currentCulture.getBreAudio().split("/")[1];

                    currentCulture.getAmeAudio();

                    File dictFile = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + bre);

                    if (dictFile.exists()) {
                        if (PermissionChecker.hasStoragePermission(this)) {

                            // The bitmap is cleared so the wave animation set as background shows;
                            // the icon grows to a 22 by 22 dp square while playing and goes back
                            // to 22 by 20 dp with the static drawable in onComplete.
                            speakerIcon.setImageBitmap(null);
                            speakerIcon.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable animationDrawable = (AnimationDrawable) speakerIcon.getBackground();

                            RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                                    (int) (22 * getResources().getDisplayMetrics().density),
                                    (int) (22 * getResources().getDisplayMetrics().density)
                            );
                            layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            speakerIcon.setLayoutParams(layParams);

                            // The spinner replaces the icon from onStart until onPlaybackStarted
                            // brings the icon back and starts the waves; onComplete stops them and
                            // restores the bre icon.
                            AudioPlayTask task = new AudioPlayTask(this, dictFile.getAbsolutePath(), "",
                                    new AudioPlayTask.PlaybackCallback() {
                                        @Override
                                        public void onStart() {
                                            speakerIcon.setVisibility(View.GONE);
                                            phatAmProgressBar.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onPlaybackStarted() {
                                            speakerIcon.setVisibility(View.VISIBLE);
                                            phatAmProgressBar.setVisibility(View.GONE);
                                            animationDrawable.start();
                                        }

                                        @Override
                                        public void onComplete() {

                                            animationDrawable.stop();
                                            speakerIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));

                                            final RelativeLayout.LayoutParams defaultLayoutParams = new RelativeLayout.LayoutParams(
                                                    (int) (22 * getResources().getDisplayMetrics().density),
                                                    (int) (20 * getResources().getDisplayMetrics().density)
                                            );
                                            defaultLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            speakerIcon.setLayoutParams(defaultLayoutParams);
                                        }

                                    });
                            task.execute();
                        } else {
                            Toast.makeText(CultureDetailActivity.this, "No file permissions", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // No local copy: the audio is streamed instead, with the same animation,
                        // if a network is available.
                        if (NetworkUtils.isNetworkAvailable(this)) {

                            speakerIcon.setImageBitmap(null);
                            speakerIcon.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable animationDrawable = (AnimationDrawable) speakerIcon.getBackground();

                            RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                                    (int) (22 * getResources().getDisplayMetrics().density),
                                    (int) (22 * getResources().getDisplayMetrics().density)
                            );
                            layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            speakerIcon.setLayoutParams(layParams);

                            // The URL takes the whole stored path, not just the file name used for
                            // the local copy.
                            String url = "http://v2.media.example/resources/longman/english/culture/" + currentCulture.getBreAudio();
                            AudioPlayTask task = new AudioPlayTask(this, url, "",
                                    new AudioPlayTask.PlaybackCallback() {
                                        @Override
                                        public void onStart() {
                                            speakerIcon.setVisibility(View.GONE);
                                            phatAmProgressBar.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onPlaybackStarted() {
                                            speakerIcon.setVisibility(View.VISIBLE);
                                            phatAmProgressBar.setVisibility(View.GONE);
                                            animationDrawable.start();
                                        }

                                        @Override
                                        public void onComplete() {

                                            animationDrawable.stop();
                                            speakerIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));

                                            final RelativeLayout.LayoutParams defaultLayoutParams = new RelativeLayout.LayoutParams(
                                                    (int) (22 * getResources().getDisplayMetrics().density),
                                                    (int) (20 * getResources().getDisplayMetrics().density)
                                            );
                                            defaultLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            speakerIcon.setLayoutParams(defaultLayoutParams);
                                        }

                                    });
                            task.execute();


                        } else {
                            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            } else if (language.equals("ame")) {

                // Same flow for the ame audio, driving speaker2Icon, its own spinner and the ame
                // icon.
                if (currentCulture.getAmeAudio().length() <= 0) {
                    Toast.makeText(this, "Empty", Toast.LENGTH_SHORT).show();
                } else {
                    String ame = currentCulture.getAmeAudio().split("/")[1];

                    File dictFile = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + ame);

                    if (dictFile.exists()) {
                        if (PermissionChecker.hasStoragePermission(this)) {

                            speaker2Icon.setImageBitmap(null);
                            speaker2Icon.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable animationDrawable = (AnimationDrawable) speaker2Icon.getBackground();

                            RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                                    (int) (22 * getResources().getDisplayMetrics().density),
                                    (int) (22 * getResources().getDisplayMetrics().density)
                            );
                            layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            speaker2Icon.setLayoutParams(layParams);

                            AudioPlayTask task = new AudioPlayTask(this, dictFile.getAbsolutePath(), "",
                                    new AudioPlayTask.PlaybackCallback() {
                                        @Override
                                        public void onStart() {
                                            speaker2Icon.setVisibility(View.GONE);
                                            phatAm2ProgressBar.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onPlaybackStarted() {
                                            speaker2Icon.setVisibility(View.VISIBLE);
                                            phatAm2ProgressBar.setVisibility(View.GONE);
                                            animationDrawable.start();
                                        }

                                        @Override
                                        public void onComplete() {

                                            animationDrawable.stop();
                                            speaker2Icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));

                                            final RelativeLayout.LayoutParams defaultLayoutParams = new RelativeLayout.LayoutParams(
                                                    (int) (22 * getResources().getDisplayMetrics().density),
                                                    (int) (20 * getResources().getDisplayMetrics().density)
                                            );
                                            defaultLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            speaker2Icon.setLayoutParams(defaultLayoutParams);
                                        }

                                    });
                            task.execute();
                        } else {
                            Toast.makeText(CultureDetailActivity.this, "No file permissions", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        if (NetworkUtils.isNetworkAvailable(this)) {

                            speaker2Icon.setImageBitmap(null);
                            speaker2Icon.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable animationDrawable = (AnimationDrawable) speaker2Icon.getBackground();

                            RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                                    (int) (22 * getResources().getDisplayMetrics().density),
                                    (int) (22 * getResources().getDisplayMetrics().density)
                            );
                            layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            speaker2Icon.setLayoutParams(layParams);

                            String url = "http://v2.media.example/resources/longman/english/culture/" + currentCulture.getAmeAudio();
                            AudioPlayTask task = new AudioPlayTask(this, url, "",
                                    new AudioPlayTask.PlaybackCallback() {
                                        @Override
                                        public void onStart() {
                                            speaker2Icon.setVisibility(View.GONE);
                                            phatAm2ProgressBar.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onPlaybackStarted() {
                                            speaker2Icon.setVisibility(View.VISIBLE);
                                            phatAm2ProgressBar.setVisibility(View.GONE);
                                            animationDrawable.start();
                                        }

                                        @Override
                                        public void onComplete() {

                                            animationDrawable.stop();
                                            speaker2Icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));

                                            final RelativeLayout.LayoutParams defaultLayoutParams = new RelativeLayout.LayoutParams(
                                                    (int) (22 * getResources().getDisplayMetrics().density),
                                                    (int) (20 * getResources().getDisplayMetrics().density)
                                            );
                                            defaultLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            speaker2Icon.setLayoutParams(defaultLayoutParams);
                                        }

                                    });
                            task.execute();
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Starts recording when isActive is true and stops it otherwise. Above API 22 it checks at run
     * time: when PermissionChecker reports no storage access, a request for microphone and storage
     * goes out only if both are ungranted; with storage access, only the microphone is asked for.
     * Requests use code 100 and resume in onRequestPermissionsResult; on API 22 and lower
     * recording starts directly.
     */
    private void requestRecordPermission(boolean isActive) {

        if (isActive) {

            if (!PermissionChecker.hasStoragePermission(this)) {
                if (Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        String[] PERMISSIONS = {
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };

                        ActivityCompat.requestPermissions(this, PERMISSIONS, 100);
                    } else {
                        startRecording();
                    }

                } else {
                    startRecording();
                }
            } else {
                if (Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                        String[] PERMISSIONS = {
                                Manifest.permission.RECORD_AUDIO
                        };

                        ActivityCompat.requestPermissions(this, PERMISSIONS, 100);
                    } else {
                        startRecording();
                    }
                } else {
                    startRecording();
                }
            }
        } else {
            stopRecording();
        }

    }

    /**
     * Replay control: true starts a new player from recordPath, false pauses the current one.
     */
    private void toggleRecordPlayback(boolean isActive) {
        if (isActive) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * Paints the status bar, from Lollipop on, and the top bar with the stored theme color;
     * translucent status must be cleared and system bar drawing enabled for setStatusBarColor to
     * take effect.
     */
    private void applyStatusBarColor() {
        String hex = PrefsStore.getThemeColor(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor(hex));
        }

        topBarLayout.setBackgroundColor(Color.parseColor(hex));


    }

    /**
     * Sets the app bar to 100 dp and records whether it is fully collapsed. The scroll range is
     * read once, on the first offset callback, and the bar counts as collapsed when the offset
     * equals minus that range, for example range 150 and offset -150.
     */
    private void setupAppBarListener() {
        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = w.getDefaultDisplay();
        display.getWidth();

        ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        // The height is changed on the existing params object; at density 2.0 it is 200 px.
        params.height = (int) (100 * getResources().getDisplayMetrics().density);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isCollapsed = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {

                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                if (scrollRange + verticalOffset == 0) {
                    //collapsed
                    isCollapsed = true;

                } else if (isCollapsed) {
                    //expanded
                    isCollapsed = false;
                }
            }

        });
    }

    /**
     * Counts one more hit under the key post and may show an interstitial. With streak set to 1,
     * an ad shows when the returned skipped count is above 2 and divisible by 4, so at 4, 8 and 12
     * but not at 0 or 6; AdMobInterstitial goes first and FacebookInterstitial is tried when it
     * reports false.
     */
    private void checkInterstitialAd() {

        dataManager.incrementHit("post", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleProgress((Progress) result);
            }

            @Override
            public void onError(Object result) {
                onProgressFailed((Progress) result);
            }

            public void onProgressFailed(Progress progress) {

            }

            public void handleProgress(Progress progress) {

                if (adsSettings.getStreak() == 1) {
                    if (progress.getSkipped() > 2 &&
                            progress.getSkipped() % 4 == 0) {
                        AdMobInterstitial.getInstance().show(CultureDetailActivity.this, new AdMobInterstitial.ResultCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (!result) {
                                    FacebookInterstitial.getInstance().show(CultureDetailActivity.this, new FacebookInterstitial.FbResultCallback() {
                                        @Override
                                        public void onResult(boolean result) {

                                        }

                                    });
                                }
                            }
                        });

                    }
                }

            }

        });

    }

    /**
     * Redraws everything for cultureList at currentIndex: stored counter, audio names, save icon,
     * navigation buttons, favourite flag and page content, then the ad check. onCreate, prev and
     * next all reach the screen content through here.
     */
    private void showCurrentCulture() {
        // Every display, including each prev or next step, adds one to the stored culture counter.
        int count = PrefsStore.getCultureLimit(this) + 1;
        PrefsStore.saveCultureLimit(this, count);

        currentCulture = cultureList.get(currentIndex);
        wordFiles = new Word(currentCulture.getId(), currentCulture.getWord(), currentCulture.getCode(), currentCulture.getType(), "", "", currentCulture.getBreAudio().replaceAll(".*/", ""), currentCulture.getAmeAudio().replaceAll(".*/", ""), "", "", "", "", "", "", 0);

        // The save icon shows whether this culture's own audio is on the device, in the lm.dict
        // folder that the downloads write to.
        File audioFolder = StoragePaths.folder(this, "lm.dict");
        // Worked cases: bre b.mp3 and ame empty is selected only if b.mp3 is in the folder; both
        // empty is not selected, since their concatenation is empty.
        saIcon.setSelected(!(wordFiles.getBreAudio() + wordFiles.getAmeAudio()).equals("")
                && (wordFiles.getBreAudio().equals("") || new File(audioFolder, wordFiles.getBreAudio()).exists())
                && (wordFiles.getAmeAudio().equals("") || new File(audioFolder, wordFiles.getAmeAudio()).exists()));

        // At the last entry next is greyed and unclickable; with a one-entry list both buttons end
        // up disabled.
        if (currentIndex == cultureList.size() - 1) {
            nextText.setTextColor(Color.parseColor("#c9c7c7"));
            // MULTIPLY with grey dims the icon, while the white filter in the other branch leaves
            // it as drawn.
            nextIcon.setColorFilter(Color.parseColor("#c9c7c7"), PorterDuff.Mode.MULTIPLY);
            nextLayout.setClickable(false);
        } else if (currentIndex < cultureList.size() - 1) {
            nextText.setTextColor(Color.parseColor("#ffffff"));
            nextIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
            nextLayout.setClickable(true);
        }

        if (currentIndex == 0) {
            prevText.setTextColor(Color.parseColor("#c9c7c7"));
            prevIcon.setColorFilter(Color.parseColor("#c9c7c7"), PorterDuff.Mode.MULTIPLY);
            prevLayout.setClickable(false);
        } else if (currentIndex > 0) {
            prevText.setTextColor(Color.parseColor("#ffffff"));
            prevIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
            prevLayout.setClickable(true);
        }

        // Reads the favourite state for this id and hands it to the presenter's showWordFlag; a
        // failure leaves the icon as it was.
        presenter.checkWord(currentCulture.getId(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onWordFlag((Boolean) result);
            }

            @Override
            public void onError(Object result) {
                onWordFlagFailed((Boolean) result);
            }

            public void onWordFlagFailed(Boolean flag) {

            }

            public void onWordFlag(Boolean flag) {
                presenter.showWordFlag(flag);
            }
        });

        // The spinner stays up and the page hidden until onPhraseSelected loads the new HTML and
        // swaps them.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        webSettings = webView.getSettings();
        // Restores the zoom chosen in the size popup; JavaScript is needed by the scripts that
        // onPhraseSelected puts into the page.
        webSettings.setTextZoom(PrefsStore.getContentSize(this));

        webView.getSettings().setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Loads the entry's content and passes it to presenter.showQuestion; a failure leaves the
        // spinner showing.
        presenter.loadCulture(currentCulture, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onCultureLoaded((Culture) result);
            }

            @Override
            public void onError(Object result) {
                onCultureFailed((Culture) result);
            }

            public void onCultureFailed(Culture culture) {

            }

            public void onCultureLoaded(Culture culture) {
                presenter.showQuestion(culture);
            }
        });

        // The ad counter moves on each display, so paging through entries advances it too.
        checkInterstitialAd();

    }

    /**
     * Binds every view of this layout and sets this activity as click listener; the add-vocabulary
     * views are looked up inside their include, whose ids are searched only under that view.
     */
    private void bindViews() {
        wrapperLayout = findViewById(R.id.rlWrapper);
        contentLayout = findViewById(R.id.rlContent);
        notificationText = findViewById(R.id.tvNotification);
        progressBar = findViewById(R.id.progressBar);
        closeIcon = findViewById(R.id.ivClose);
        webView = findViewById(R.id.webview);
        destinationText = findViewById(R.id.tvDestination);
        prevLayout = findViewById(R.id.rlPrev);
        nextLayout = findViewById(R.id.rlNext);
        prevIcon = findViewById(R.id.ivPrev);
        prevText = findViewById(R.id.tvPrev);
        nextIcon = findViewById(R.id.ivNext);
        nextText = findViewById(R.id.tvNext);
        wordText = findViewById(R.id.tvWord);
        voiceIcon = findViewById(R.id.ivVoice);
        saIcon = findViewById(R.id.ivSa);
        likeIcon = findViewById(R.id.ivLike);
        speakerIcon = findViewById(R.id.ivSpeaker);
        phatAmProgressBar = findViewById(R.id.progressBarPhatAm);
        speakerLayout = findViewById(R.id.rlSpeaker);
        likeLayout = findViewById(R.id.rlLike);
        saLayout = findViewById(R.id.rlSa);
        voiceLayout = findViewById(R.id.rlVoice);
        downloadProgressBar = findViewById(R.id.progress_bar_download);
        downloadPopupLayout = findViewById(R.id.rlPopupDownMp3);
        recordPlayIcon = findViewById(R.id.ivRecordPlay);
        recordLayout = findViewById(R.id.rlRecord);
        recordReplayIcon = findViewById(R.id.ivRecordReplay);
        recordTimeText = findViewById(R.id.tvRecordTime);
        recordSaveText = findViewById(R.id.tvRecordSave);
        recordReplayText = findViewById(R.id.tvRecordReplay);
        recordContainer = findViewById(R.id.lnRecord);
        moreIcon = findViewById(R.id.ivMore);

        speaker2Layout = findViewById(R.id.rlSpeaker2);
        speaker2Icon = findViewById(R.id.ivSpeaker2);
        phatAm2ProgressBar = findViewById(R.id.progressBarPhatAm2);

        appBarLayout = findViewById(R.id.appbar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.detail_toolbar);

        copyLayout = findViewById(R.id.rlCopy);
        topBarLayout = findViewById(R.id.rlTopBar);

        tongLayout = findViewById(R.id.rlTong);
        sizeLayout = findViewById(R.id.rlSize);
        addVocabularyLayout = findViewById(R.id.rlAddVocabulary);


        closeIcon.setOnClickListener(this);
        prevLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        speakerLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        saLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        recordPlayIcon.setOnClickListener(this);
        recordReplayIcon.setOnClickListener(this);
        recordSaveText.setOnClickListener(this);
        // recordContainer has no branch in onClick; being clickable, it absorbs taps inside the
        // panel instead of letting them reach rlRecord, which closes the panel.
        recordContainer.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        speaker2Layout.setOnClickListener(this);

        copyLayout.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);
        addVocabularyLayout.setOnClickListener(this);

        addVocabularyView = findViewById(R.id.InAddVocabulary);
        addInnerWrap = addVocabularyView.findViewById(R.id.rlInWrap);
        addCircleLayout = addVocabularyView.findViewById(R.id.rlWrapAddCircle);
        addCloseIcon = addVocabularyView.findViewById(R.id.ivIClose);
        groupRecyclerView = addVocabularyView.findViewById(R.id.recyclerListGroup);
        addIcon = addVocabularyView.findViewById(R.id.ivIAdd);

        // addInnerWrap has no branch in onClick either; being clickable, it consumes taps inside
        // the add panel.
        addInnerWrap.setOnClickListener(this);
        addCloseIcon.setOnClickListener(this);
        addCircleLayout.setOnClickListener(this);
        addIcon.setOnClickListener(this);

    }

    /**
     * Sends the icon's current state, 1 when it is selected, to setFavourite and sets the icon to
     * the Boolean the presenter answers with, so the presenter decides the new state.
     */
    private void toggleLike() {

        boolean isActive = false;

        if (likeIcon.isSelected()) {
            isActive = true;
        }

        presenter.setFavourite(currentCulture.getId(), isActive ? 1 : 0, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onLikeLoaded((Boolean) result);
            }

            @Override
            public void onError(Object result) {
                onLikeFailed((Boolean) result);
            }

            public void onLikeFailed(Boolean status) {

            }

            public void onLikeLoaded(Boolean status) {
                likeIcon.setSelected(status);
            }
        });

    }

    String placeholder = "";

    /**
     * Fetches the entry's audio files, or asks to delete them when the save icon says they are
     * present. Slot 0 holds bre when present, else ame; slot 1 holds ame only when both exist, and
     * an unfilled slot stays null. Without storage permission above API 22 it asks under code 99,
     * and onRequestPermissionsResult calls this method again once granted.
     */
    private void downloadAudio() {
        if ((currentCulture.getBreAudio() == null || currentCulture.getBreAudio().equals("")) &&
                (currentCulture.getAmeAudio() == null || currentCulture.getAmeAudio().equals(""))) {

            Toast.makeText(this, getResources().getString(R.string.no_spelling), Toast.LENGTH_SHORT).show();

        } else {
            String[] audioFiles = new String[2];

            if (!currentCulture.getBreAudio().equals("") && !currentCulture.getAmeAudio().equals("")) {
                audioFiles[0] = currentCulture.getBreAudio();
                audioFiles[1] = currentCulture.getAmeAudio();
            } else if (!currentCulture.getBreAudio().equals("")) {
                audioFiles[0] = currentCulture.getBreAudio();
            } else if (!currentCulture.getAmeAudio().equals("")) {
                audioFiles[0] = currentCulture.getAmeAudio();
            }

            String language = PrefsStore.getLanguage(this);
            language.equals("english-longman");

            // saIcon is selected after onComplete, or on display when the files are there, so a
            // selected icon means the files are on the device. The tap then asks to delete them,
            // and the answer returns under request code 456.
            if (saIcon.isSelected()) {

                // The confirm screen answers under 456; onActivityResult deletes on result code
                // 1456 with STATUS OK.
                Intent confirmDeleteIntent = new Intent(this, ConfirmNotification2Activity.class);
                confirmDeleteIntent.putExtra("TITLE", getResources().getString(R.string.notification));
                confirmDeleteIntent.putExtra("DESCRIPTION", getResources().getString(R.string.want_delete_file));
                confirmDeleteIntent.putExtra("BTN_OK", getResources().getString(R.string.confirm));
                confirmDeleteIntent.putExtra("TYPE", "");
                startActivityForResult(confirmDeleteIntent, 456);

            } else {
                if (Build.VERSION.SDK_INT > 22)  //kiem tra android version > 22 thi request permision
                {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // The rationale flag is true after an earlier denial; the dialog explains
                        // before asking again, and both paths request under code 99.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                            alertBuilder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.")
                                    .setTitle("Permission required");

                            alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(CultureDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                                }
                            });
                            AlertDialog alert = alertBuilder.create();
                            alert.show();
                        } else {
                            ActivityCompat.requestPermissions(CultureDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                        }

                    } else { //permission is gratend
                        if (audioFiles.length > 0) {
                            for (int i = 0; i < audioFiles.length; i++) {
                                // only the first slot is filled when a single audio exists
                                if (audioFiles[i] == null) {
                                    continue;
                                }
                                // Each file gets its own DownloadTask with id 1, saving under the
                                // second path segment and reporting to this activity; downloadTask
                                // keeps the last task started.
                                String fileName = audioFiles[i].split("/")[1];
                                String url = "http://v2.media.example/resources/longman/english/culture/" + audioFiles[i];

                                downloadTask = new DownloadTask(this, 1, fileName, this);
                                downloadTask.execute(url);
                            }
                        }

                    }
                }
                else {
                    // API 22 and lower grant storage at install time, so the downloads start at
                    // once.
                    if (audioFiles.length > 0) {
                        for (int i = 0; i < audioFiles.length; i++) {
                            if (audioFiles[i] == null) {
                                continue;
                            }
                            String fileName = audioFiles[i].split("/")[1];
                            String url = "http://v2.media.example/resources/longman/english/culture/" + audioFiles[i];

                            downloadTask = new DownloadTask(this, 1, fileName, this);
                            downloadTask.execute(url);
                        }
                    }
                }

            }

        }


    }

    /**
     * Removes the current entry's audio files by the bare names in wordFiles, then clears the save
     * icon; an early return on a failed delete leaves the icon selected.
     */
    private void deleteAudioFiles() {

        if (PermissionChecker.hasStoragePermission(this)) {

            String breAudio = wordFiles.getBreAudio();
            String ameAudio = wordFiles.getAmeAudio();

            if (wordFiles.getBreAudio().equals("") || wordFiles.getAmeAudio().equals("")) {
                if (!wordFiles.getBreAudio().equals("")) {
                    String fileName = wordFiles.getBreAudio();
                    File dictFileEx = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + fileName);
                    File dictFileIn = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + fileName);

                    // With one audio, external storage is tried first and the app's files folder
                    // only when that delete fails; if both fail the method returns.
                    if (!dictFileEx.delete() && !dictFileIn.delete()) {
                        return;
                    }
                } else if (!wordFiles.getAmeAudio().equals("")) {
                    String fileName = wordFiles.getAmeAudio();
                    File dictFileEx = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + fileName);
                    File dictFileIn = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + fileName);

                    if (!dictFileEx.delete() && !dictFileIn.delete()) {
                        return;
                    }
                }


            } else {
                File dictFileEx1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + breAudio);
                File dictFileIn1 = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + breAudio);

                File dictFileEx2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + ameAudio);
                File dictFileIn2 = new File(getFilesDir().getAbsolutePath() + "/lm.dict/" + ameAudio);

                // With two audios, both are deleted externally when both exist there, otherwise
                // both are deleted from the app folder; the second delete is not attempted when
                // the first fails, and any failure returns.
                if ((dictFileEx1.exists() && dictFileEx2.exists())) {
                    if (!dictFileEx1.delete() || !dictFileEx2.delete()) {
                        return;
                    }
                } else {
                    if (!dictFileIn1.delete() || !dictFileIn2.delete()) {
                        return;
                    }
                }
            }

            saIcon.setSelected(false);
        } else {
            Toast.makeText(CultureDetailActivity.this, "No file permissions", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Flips the voice icon and shows or hides the record panel with it; the close path and the
     * save dialog also deselect the icon, keeping the two in step.
     */
    private void toggleVoicePanel() {
        boolean isActive = voiceIcon.isSelected();
        if (!isActive) {
            voiceIcon.setSelected(true);

            recordLayout.setVisibility(View.VISIBLE);

        } else {
            voiceIcon.setSelected(false);

            recordLayout.setVisibility(View.GONE);

        }
    }

    /**
     * recordPlayIcon's selected state is the recording flag read by startRecordTimer; while it is
     * set, replay and save are disabled so they cannot act on an unfinished file.
     */
    private void toggleRecord() {
        boolean isActive = !recordPlayIcon.isSelected();
        recordPlayIcon.setSelected(isActive);

        requestRecordPermission(isActive);

        // Update state
        recordTimeText.setSelected(isActive);
        recordReplayIcon.setEnabled(!isActive);
        recordSaveText.setEnabled(!isActive);

    }

    /**
     * Renders the given entry: blanks the WebView, rewrites relative image, audio and CallImage
     * paths in its context to absolute media URLs, adds a script with the local audio paths, wraps
     * it all in a page whose assets resolve under the app's html asset folder, and keeps link taps
     * from navigating.
     */
    @Override
    public void onPhraseSelected(Culture mData) {

        // Before API 18 clearView empties the old page; later versions load about:blank instead.
        if (Build.VERSION.SDK_INT < 18) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }

        //region Set bre, ame
        String data = mData.getContext();
        String bre = "";
        String ame = "";
        String phatAmScript = "";

        // Prefixing turns each src attribute, data-src-mp3 attribute and CallImage argument into a
        // full URL; each replace touches every occurrence in the context.
        data = data.replace("src=\"", "src=\"" + "http://v2.media.example/resources/longman/english/images/");
        data = data.replace("data-src-mp3=\"", "data-src-mp3=\"" + "http://v2.media.example/resources/longman/english/culture/");
        data = data.replace("CallImage('", "CallImage('" + "http://v2.media.example/resources/longman/english/images/");

        // phat_am_1 and phat_am_2 hold local absolute paths when the files exist and empty strings
        // otherwise. With permission but one audio missing no script is added, so the variables
        // stay undefined; without permission both are empty.
        if (PermissionChecker.hasStoragePermission(this)) {
            if (mData.getBreAudio().length() > 0 && mData.getAmeAudio().length() > 0) {
                String mBre = mData.getBreAudio().split("/")[1];
                String mAme = mData.getAmeAudio().split("/")[1];

                File dictFileBre = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + mBre);
                File dictFileAme = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + mAme);

                bre = dictFileBre.exists() ? dictFileBre.getAbsolutePath() : "";
                ame = dictFileAme.exists() ? dictFileAme.getAbsolutePath() : "";

                phatAmScript = " <script type=\"text/javascript\">\n" +
                        "\tvar phat_am_1 = '" + bre + "';\n" +
                        "\tvar phat_am_2 = '" + ame + "';\n" +
                        " </script>";
            }
        } else {
            bre = "";
            ame = "";

            phatAmScript = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '" + bre + "';\n" +
                    "\tvar phat_am_2 = '" + ame + "';\n" +
                    " </script>";
        }


        //endregion

        //region Create html
        String header = "<!DOCTYPE html>\n" +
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
                "    <link href=\"html/css/culture.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" +
                phatAmScript +

                "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/html/js/int_culture.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  class=\"entry_content\">";

        // The title shows the entry's word as is, placed before the rewritten context.
        String title = "<h1 class=\"pagetitle\">" + mData.getWord() + "</h1>";

        String html = header + title + data + "</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>";

        //endregion
        webView.getSettings().setAllowFileAccess(true);
        // Relative hrefs resolve against the base by replacing its last segment html, so
        // html/css/common.css lands in the html/css asset folder.
        webView.loadDataWithBaseURL("file:///android_asset/html", html, "text/html", "utf-8", null);

        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Exposes CallImage to page script under the name OK; it opens the picture screen with
        // wordFiles and the image URL, which the rewrite above made absolute.
        webView.addJavascriptInterface(
                new Object() {
                    @JavascriptInterface
                    public void CallImage(String img) {
                        Intent intent = new Intent(CultureDetailActivity.this, WordDetailPictureActivity.class);
                        intent.putExtra("WORD", wordFiles);
                        intent.putExtra("IMG", img);

                        startActivity(intent);
                    }

                },
                "OK"
        );

        // shouldOverrideUrlLoading returns true for every URL, so link taps never leave the page;
        // the path checks have empty bodies, and a malformed URL is only printed.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                URL uri = null;
                try {
                    uri = new URL(url);

                    if (uri.getPath().startsWith("/dictionary/") || uri.getPath().startsWith("/topic/")) {

                    } else if (uri.getPath().startsWith("/full-topic/")) {

                    }

                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

    }


    /**
     * PhraseListener callback that sets the favourite icon.
     */
    @Override
    public void setLiked(boolean liked) {
        likeIcon.setSelected(liked);
    }

    //Recorder
    private MediaRecorder mediaRecorder = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * recordSeconds counts up once a second while recording and gives the length of the take;
     * replaySeconds counts down from it during replay.
     */
    private Integer recordSeconds = 0;
    private Integer replaySeconds = 0;
    /**
     * Path of the newest take, static so every instance of this screen shares it; startRecording
     * sets it, and replay and saving read it.
     */
    private static String recordPath;
    /**
     * Created on the activity's thread, so both one-second timers run their views updates there.
     */
    private final Handler handler = new Handler();

    InputDialog saveDialog = null;
    /**
     * The take being worked on: created in startRecording, inserted into the repository on stop,
     * updated with status 1 on save, and cleared on save, cancel or panel close.
     */
    VoiceRecord currentRecord = null;


    /**
     * Creates a new player on every start, from recordPath, and starts the countdown at the
     * recorded length; on IOException nothing plays and the timer is not started.
     */
    private void startPlayback() {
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
     * The replay countdown stops at its next tick because the replay icon was deselected by the
     * click. The player is gone once onStop released it, and it is not playing when its load
     * failed.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Releases and forgets the player and clears the replay flag, which also ends startReplayTimer
     * at its next tick.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = null;
        recordReplayIcon.setSelected(false);
    }

    /**
     * Starts a fresh take: resets the counter and replay state, creates a new record file,
     * describes it in a new VoiceRecord and configures the recorder. MediaRecorder needs the
     * source, then the output format, before the file and encoder are set and prepare is called;
     * the timer begins only after start succeeds.
     */
    public void startRecording() {

        recordReplayText.setVisibility(View.GONE);

        recordSeconds = 0;
        recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
        recordReplayIcon.setSelected(false);

        HashMap<String, String> result = RecordFileUtils.createRecordFile(this);

        recordPath = result.get("path");

        currentRecord = new VoiceRecord(0, result.get("filename"), result.get("path"), "", 0, formatTimestamp());

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(recordPath);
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

    private void stopRecording() {
        try {
            if (mediaRecorder != null && currentRecord != null) {
                // The row is written when recording stops, and the object the repository returns
                // replaces currentRecord, so the save dialog updates that returned object.
                currentRecord = recordRepository.insertRecord(currentRecord); //insert an record

                mediaRecorder.stop(); //stop ghi âm
                mediaRecorder.release(); //trả bộ nhớ
                mediaRecorder = null;
            }
        } catch (RuntimeException e) {
            // stop() throws when no audio arrived yet (stopped right after start).
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }


    /**
     * Re-posts itself each second while the record icon stays selected; the first tick lands one
     * second after start, so a 5 second take ends with recordSeconds at 5.
     */
    private void startRecordTimer() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (recordPlayIcon.isSelected()) {

                    recordSeconds++;

                    recordTimeText.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    startRecordTimer();
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Counts down each second while the replay icon is selected. From 3 the text shows 2, 1 and 0,
     * and the fourth tick finds 0, hides the text and stops the player, so a 3 second take is
     * released after 4 seconds.
     */
    private void startReplayTimer() {
        Runnable runnable = new Runnable() {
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

        handler.postDelayed(runnable, 1000);
    }

//    end record

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Handled only above API 22, where permissions are asked at run time; code 99 belongs to
        // downloadAudio and code 100 to requestRecordPermission.
        if (Build.VERSION.SDK_INT > 22) {
            switch (requestCode) {
                case 99:
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        File fileEx;
                        // lm.dict is made under external storage when its root exists, else under
                        // the app's files folder, before the download is retried.
                        if (Environment.getExternalStorageDirectory().exists()) {
                            fileEx = new File(Environment.getExternalStorageDirectory() + "/lm.dict");
                            if (!fileEx.exists()) {
                                fileEx.mkdir();
                            }
                        } else {
                            fileEx = new File(this.getFilesDir().getAbsolutePath() + "/lm.dict");
                            if (!fileEx.exists()) {
                                fileEx.mkdir();
                            }
                        }


                        downloadAudio();

                    } else {

                        Toast.makeText(this, "App does not download this file because you have denied permission access SD-CARD.",
                                Toast.LENGTH_SHORT).show();
                    }

                    break;

                // This branch prepares the lm.dict.record folder and starts recording if the
                // microphone, asked for first, was granted.
                case 100:

                    File fileEx;

                    if (Environment.getExternalStorageDirectory().exists()) {
                        fileEx = new File(Environment.getExternalStorageDirectory() + "/lm.dict.record");
                        if (!fileEx.exists()) {
                            fileEx.mkdir();
                        }
                    } else {
                        fileEx = new File(this.getFilesDir().getAbsolutePath() + "/lm.dict.record");
                        if (!fileEx.exists()) {
                            fileEx.mkdir();
                        }
                    }

                    // grantResults[0] is RECORD_AUDIO, the first entry in both request arrays; the
                    // folder above is made whatever the answer.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startRecording();
                    }

                    break;
                default:
                    break;
            }
        }

    }

    //Download audio
    private DownloadTask downloadTask = null;
    /**
     * downloadProgress carries the latest percent from onProgress to progressHandler; downloading
     * stops the handler from applying it once the download has ended.
     */
    private int downloadProgress = 0;
    boolean downloading = false;
    private Handler progressHandler;
    Topic settingItem = null;

    /**
     * Clears the save icon, shows the ring popup and creates progressHandler on the calling
     * thread's looper, where message 0 applies the newest progress.
     */
    @Override
    public void onDownloadStart(int id, int percent) {
        saIcon.setSelected(false);

        downloadPopupLayout.setVisibility(View.VISIBLE);
        downloadProgressBar.setVisibility(View.VISIBLE);

        downloading = true;
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0 && downloading) {
                    downloadProgressBar.setProgress(downloadProgress);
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
     * Each update starts a thread that stores the value and sends message 0, which progressHandler
     * applies on its own thread.
     */
    @Override
    public void onProgress(int id, int percent, int progress) {
        new Thread(new Runnable() {
            public void run() {
                downloadProgressBar.setProgress(progress);
                downloadProgress = progress;
                progressHandler.sendEmptyMessage(0);
            }
        }).start();


    }

    /**
     * Hides the popup, marks the files as present through the save icon and advances the ad
     * counter.
     */
    @Override
    public void onComplete(int id, int percent, File output) {

        downloading = false;

        downloadPopupLayout.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);

        saIcon.setSelected(true);
        Toast.makeText(this, getResources().getString(R.string.cache_file_success), Toast.LENGTH_SHORT).show();

        checkInterstitialAd();
    }

    /**
     * The save icon stays deselected from onDownloadStart, so a failed download reads as not
     * stored.
     */
    @Override
    public void onDownloadError(int id, int percent, String error) {
        downloading = false;
        downloadPopupLayout.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);
    }

    /**
     * Frees both media objects when the screen is no longer visible; pausePlayback and
     * stopPlayback accept the null player left behind.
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

    Stats adsSettings = null;


    /**
     * Request 456 with result 1456 and STATUS OK deletes the audio. Request 100 with result 101
     * takes the picked icon name, resolves it to a drawable id and shows it in the newest create
     * popup; getIdentifier gives 0 for an unknown name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 456) {
            if (resultCode == 1456) {
                String status = data.getStringExtra("STATUS");
                if (status.equals("OK")) {
                    deleteAudioFiles();
                    Toast.makeText(CultureDetailActivity.this, getResources().getString(R.string.success_delete_file), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == 101) {
                iconName = (String) data.getSerializableExtra("ICON");

                int iconResource = getResources().getIdentifier(iconName, "drawable", getPackageName());
                createIconImage.setImageResource(iconResource);
            }
        }
    }
}
