/*
 * Shows one dictionary entry and runs the toolbar around it. The host activity's intent supplies a
 * serialized word list, an index and a mode. loadWord picks the current word, sets toolbar
 * visibility from its audio names, checks its bookmark and download state, and passes the word to
 * presenter.loadWordContext; setLiked and showWord are the WordListener methods that set the
 * bookmark icon and render a word's HTML page, whose link clicks lead back into loadWord. The
 * toolbar plays two pronunciations from local files or the network, downloads or deletes those
 * files through DownloadTask callbacks, records and replays the user's voice, changes text zoom
 * and copies the word. Recording and replay share one Handler for their one-second counters, and
 * views must be bound before loadWord runs because it sets their visibility at once.
 */
package dictionary.english.keywords5000.view;

import android.Manifest.permission;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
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
import dictionary.english.keywords5000.audio.AudioPlayTask;
import dictionary.english.keywords5000.data.AdsStore;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.model.Stats;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.TopicItem;
import dictionary.english.keywords5000.data.model.VoiceRecord;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.data.model.Progress;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.presenter.BookmarkPresenter;
import dictionary.english.keywords5000.utils.AdManager;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;

/**
 * Acts as the click listener for the toolbar views, as the DownloadListener that DownloadTask
 * reports to, and as the WordListener handed to BookmarkPresenter, so results from all three
 * sources land on the same fields such as currentWord and ivSa.
 */
public class WordDetailFragment extends Fragment implements View.OnClickListener, DownloadListener, WordListener {
    /**
     * Static, so it is shared by every instance of this fragment. onCreateView fills it from the
     * bundle's "objects" entry, and loadWord with an empty code reads wordList.get(wordIndex), so
     * the index must stay within the list for that call to succeed.
     */
    public static ArrayList<Word> wordList;
    public static int wordIndex;
    /**
     * Static path of the latest recording file, set by startRecording. startPlayer plays this
     * path, and the save dialog moves the file found here, so a replay or save refers to whichever
     * recording was started last.
     */
    private static String recordPath;
    View rootView;
    TextView tvNotification;
    TextView tvRecordTime;
    TextView tvRecordSave;
    TextView tvRecordReplay;
    TextView tvDestination;
    TextView tvPrev;
    TextView tvNext;
    TextView tvWord;
    ProgressBar progressBar;
    ProgressBar progressBarPhatAm;
    ProgressBar progressBarPhatAm2;
    WebView webView;
    WebSettings webSettings;
    ImageView ivVoice;
    ImageView ivSa;
    ImageView ivLike;
    ImageView ivSpeaker;
    ImageView ivRecordPlay;
    ImageView ivRecordReplay;
    ImageView ivSpeaker2;
    /**
     * The word every toolbar action works on: audio names, id for bookmarks and text for copying.
     * loadWord replaces it, either from the list or from a repository lookup.
     */
    Word currentWord;
    BookmarkPresenter presenter;
    RelativeLayout rlSpeaker;
    RelativeLayout rlLike;
    RelativeLayout rlSa;
    RelativeLayout rlVoice;
    AdManager adManager = null;
    /**
     * Read once in onCreateView; setupAds only loads an interstitial when its streak value equals
     * 1.
     */
    Stats adsSettings = null;
    AdsStore dataManager = null;
    private RingProgressBar progressBarDownload;
    private DownloadTask downloadTask = null;
    /**
     * Written by onProgress and read by downloadHandler, which copies it into the ring progress
     * bar.
     */
    private int downloadProgress = 0;
    /**
     * Created anew in each onDownloadStart, so onProgress must not run before the first
     * onDownloadStart or sendEmptyMessage would be called on null.
     */
    private Handler downloadHandler;
    RelativeLayout rlPopupDownMp3;
    /**
     * True from onDownloadStart until onComplete; the handler only updates the ring while it is
     * true.
     */
    boolean isDownloading = false;
    RelativeLayout rlRecord;
    LinearLayout lnRecord;
    RelativeLayout rlSpeaker2;
    RelativeLayout rlWrapper;
    RelativeLayout rlCopy;
    RelativeLayout rlSize;
    TopicRepository repository;
    RelativeLayout rlTong;
    RelativeLayout rlContent;
    RelativeLayout rlAudio;
    /**
     * "" for a word from the list or a dictionary link, "topic" or "full-topic" when a topic is
     * open; showWord uses it to choose how many topic words to load and whether to add the
     * show-all link.
     */
    String wordType = "";
    /**
     * When non-null, showWord appends a cloud of this topic's words to the page. Following a
     * /dictionary/ link sets it back to null.
     */
    Topic currentTopic = null;
    /**
     * Counts up once per second while recording; startPlayer copies it into replaySeconds so the
     * replay countdown starts from the recorded length.
     */
    private Integer recordSeconds = 0;
    /**
     * Counts down during replay; reaching zero ends playback through stopPlayer.
     */
    private Integer replaySeconds = 0;

    InputDialog saveDialog = null;
    /**
     * The record for the recording in progress. startRecording creates it, stopRecording replaces
     * it with what repository.insertRecord returns, the save dialog updates it, and save, cancel
     * or closing the panel clear it.
     */
    VoiceRecord currentRecord = null;
    /**
     * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
     * that constructs the fragment; both timers post here and onDestroy removes everything still
     * queued.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Null whenever no recording is open; stopRecording, closing the panel and onDestroy each
     * release it and set it back to null.
     */
    private MediaRecorder mediaRecorder = null;
    private MediaPlayer mediaPlayer = null;

    /**
     * Counts a "post" hit through AdsStore and, on success, may load a full-screen ad. Called
     * after a download completes and at the end of every loadWord.
     */
    private void setupAds() {
        dataManager.incrementHit("post", new ResultCallback<Progress>() {

            @Override
            public void onError(Progress progress) {

            }

            @Override
            public void onSuccess(Progress progress) {
                if (adsSettings.getStreak() == 1) {
                    // Loads only when the skipped count is above 2 and a multiple of 4: skipped 4
                    // or 8 loads an ad, skipped 2, 5 or 6 does not. Both checks sit inside the
                    // streak == 1 test above.
                    if (progress.getSkipped() > 2 && progress.getSkipped() % 4 == 0) {
                        adManager.loadInterstitialAd(getResources().getString(R.string.ads_fullsreen_1), new AdManager.LoadCallback() {
                            @Override
                            public void onLoaded() {

                            }

                            @Override
                            public void onClosed() {

                            }
                        });
                    }
                }
            }

        });
    }


    /**
     * Looks up every view from rootView, so it must run after onCreateView has inflated the layout
     * and before loadWord touches rlSpeaker, rlSa and the web view.
     */
    private void bindViews() {
        rlWrapper = rootView.findViewById(R.id.rlWrapper);
        rlContent = rootView.findViewById(R.id.rlContent);
        tvNotification = rootView.findViewById(R.id.tvNotification);
        progressBar = rootView.findViewById(R.id.progressBar);
        webView = rootView.findViewById(R.id.webview);
        tvDestination = rootView.findViewById(R.id.tvDestination);
        tvPrev = rootView.findViewById(R.id.tvPrev);
        tvNext = rootView.findViewById(R.id.tvNext);
        tvWord = rootView.findViewById(R.id.tvWord);
        ivVoice = rootView.findViewById(R.id.ivVoice);
        ivSa = rootView.findViewById(R.id.ivSa);
        ivLike = rootView.findViewById(R.id.ivLike);
        ivSpeaker = rootView.findViewById(R.id.ivSpeaker);
        progressBarPhatAm = rootView.findViewById(R.id.progressBarPhatAm);
        rlSpeaker = rootView.findViewById(R.id.rlSpeaker);
        rlLike = rootView.findViewById(R.id.rlLike);
        rlSa = rootView.findViewById(R.id.rlSa);
        rlVoice = rootView.findViewById(R.id.rlVoice);
        progressBarDownload = rootView.findViewById(R.id.progress_bar_download);
        rlPopupDownMp3 = rootView.findViewById(R.id.rlPopupDownMp3);
        ivRecordPlay = rootView.findViewById(R.id.ivRecordPlay);
        rlRecord = rootView.findViewById(R.id.rlRecord);
        ivRecordReplay = rootView.findViewById(R.id.ivRecordReplay);
        tvRecordTime = rootView.findViewById(R.id.tvRecordTime);
        tvRecordSave = rootView.findViewById(R.id.tvRecordSave);
        tvRecordReplay = rootView.findViewById(R.id.tvRecordReplay);
        lnRecord = rootView.findViewById(R.id.lnRecord);
        rlSpeaker2 = rootView.findViewById(R.id.rlSpeaker2);
        ivSpeaker2 = rootView.findViewById(R.id.ivSpeaker2);
        progressBarPhatAm2 = rootView.findViewById(R.id.progressBarPhatAm2);
        rlCopy = rootView.findViewById(R.id.rlCopy);
        rlTong = rootView.findViewById(R.id.rlTong);
        rlSize = rootView.findViewById(R.id.rlSize);
        rlAudio = rootView.findViewById(R.id.rlAudio);

        // Each registered view sends its click to onClick, which dispatches on the view id; only
        // the twelve views registered below reach it from this method.
        rlSpeaker.setOnClickListener(this);
        rlLike.setOnClickListener(this);
        rlSa.setOnClickListener(this);
        rlVoice.setOnClickListener(this);
        ivRecordPlay.setOnClickListener(this);
        ivRecordReplay.setOnClickListener(this);
        tvRecordSave.setOnClickListener(this);
        lnRecord.setOnClickListener(this);
        rlRecord.setOnClickListener(this);
        rlSpeaker2.setOnClickListener(this);
        rlCopy.setOnClickListener(this);
        rlSize.setOnClickListener(this);
    }

    /**
     * Builds the view, reads the word list and mode from the host activity's intent, binds views,
     * creates the repository and presenter, and loads the first word. The layout is inflated with
     * a null parent, so no container layout parameters are applied to rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_word_detail_longman, null);

        adManager = new AdManager(getActivity());
        dataManager = new AdsStore(getActivity());
        adsSettings = dataManager.getAds();

        // Reads from the activity's intent extra "WORD", not from fragment arguments, so the
        // activity must put a bundle there with "objects" (an ArrayList of Word), "index" and
        // "type", plus "topic" when type is "topic".
        final Bundle bundle = getActivity().getIntent().getBundleExtra("WORD");
        wordList = (ArrayList<Word>) bundle.getSerializable("objects");
        wordIndex = bundle.getInt("index");
        // Sets currentWord before bindViews and loadWord so the first word is available even
        // before any lookup.
        currentWord = wordList.get(wordIndex);


        String type = bundle.getString("type");
        this.wordType = type;

        bindViews();

        repository = new TopicRepository(getActivity());
        // The presenter gets this fragment as its WordListener, which is how setLiked and showWord
        // get called.
        presenter = new BookmarkPresenter(this, getActivity());

        String code = "";

        // type must be non-null, since equals is called on it. Only "" and "topic" load a word
        // here; any other value leaves the page unloaded until some other call to loadWord.
        if (type.equals("")) {
            loadWord(code, type);

        } else if (type.equals("topic")) {
            currentTopic = (Topic) bundle.getSerializable("topic");
            // In topic mode the topic's own code is used as the lookup key, and loadWord passes it
            // to repository.loadWordByName rather than loadWordByCode.
            code = currentTopic.getCode();
            loadWord(code, type);
        }

        AdManager adsManager = new AdManager(getActivity());
        // Uses a second AdManager instance, separate from the adManager field that setupAds uses
        // for interstitials.
        adsManager.showBanner(getResources().getString(R.string.ads_1), rlTong, rlRecord);

        return rootView;
    }


    /**
     * Sends the icon's current state as 1 or 0 together with the dictionary language and word id;
     * the icon does not flip here but takes whatever Boolean the presenter reports on success, so
     * a failed call leaves it unchanged.
     */
    private void toggleLike() {
        int isSelected = this.ivLike.isSelected() ? 1 : 0;
        presenter.setFavourite(PrefsStore.getLanguage(getActivity()), currentWord.getId(), isSelected, new ResultCallback<Boolean>() {
            @Override
            public void onError(Boolean liked) {

            }

            @Override
            public void onSuccess(Boolean liked) {
                ivLike.setSelected(liked);
            }
        });


    }

    /**
     * Entry point for the download button. When ivSa is not selected, meaning the files are not on
     * the device, it starts one DownloadTask per audio name after making sure storage permission
     * is granted; when ivSa is selected it asks for confirmation to delete them. A word with no
     * audio names only gets a toast.
     */
    private void downloadPronunciation() {
        if ((currentWord.getBreAudio() != null && !currentWord.getBreAudio().equals("")) || (currentWord.getAmeAudio() != null && !currentWord.getAmeAudio().equals(""))) {
            // Holds up to two names: both accents when both exist, otherwise the single one in
            // slot 0.
            String[] audios = new String[2];

            if (!currentWord.getBreAudio().equals("") && !currentWord.getAmeAudio().equals("")) {
                audios[0] = currentWord.getBreAudio();
                audios[1] = currentWord.getAmeAudio();
            } else if (!currentWord.getBreAudio().equals("")) {
                audios[0] = currentWord.getBreAudio();
            } else if (!currentWord.getAmeAudio().equals("")) {
                audios[0] = currentWord.getAmeAudio();
            }


            String dictCode = PrefsStore.getLanguage(getActivity());

            if (dictCode.equals("english-longman")) {
            }

            // ivSa's selected state stands for "files downloaded"; refreshDownloadState and
            // onComplete set it, deleteDownloadedFiles and onDownloadStart clear it.
            if (!ivSa.isSelected()) {

                // From API 23 storage permission is granted at runtime, so it is checked before
                // any download starts; below that it was granted at install and the else branch
                // downloads straight away.
                if (Build.VERSION.SDK_INT > 22) {
                    // writing the files needs the storage permission
                    if (ContextCompat.checkSelfPermission(getActivity(), permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission.WRITE_EXTERNAL_STORAGE)) {
                            // the user has denied the permission before, so explain and ask again
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

                            builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.").setTitle("Permission required");

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Request code 99 is the one onRequestPermissionsResult
                                    // matches to create the download folder and call this method
                                    // again.
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{permission.WRITE_EXTERNAL_STORAGE}, 99);
                                }
                            });

                            android.support.v7.app.AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            // Without a rationale to show, the request goes out directly with the
                            // same code 99.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{permission.WRITE_EXTERNAL_STORAGE}, 99);
                        }

                    } else {
                        if (audios.length > 0) {
                            for (int i = 0; i < audios.length; i++) {

                                String filename = audios[i];
                                String sourceUrl = "http://media.example/resources/longman/english/mp3/" + audios[i];
                                // One task per audio name, each reporting to this fragment through
                                // onDownloadStart, onProgress and onComplete. The field keeps only the
                                // last task created.
                                downloadTask = new DownloadTask(getActivity(), 1, filename, this);
                                // The remote file name doubles as the local name given to
                                // DownloadTask, which is why refreshDownloadState and
                                // playPronunciation look for the same name under the lm.dict
                                // folder.
                                downloadTask.execute(sourceUrl);

                            }
                        }
                    }
                } else {
                    if (audios.length > 0) {
                        for (int i = 0; i < audios.length; i++) {

                            String filename = audios[i];
                            String sourceUrl = "http://media.example/resources/longman/english/mp3/" + audios[i];
                            // Same download loop as the permission-granted branch above, for API
                            // 22 and below.
                            downloadTask = new DownloadTask(getActivity(), 1, filename, this);
                            downloadTask.execute(sourceUrl);

                        }
                    }
                }

            } else {
                // already downloaded: ask whether to delete the files
                Intent intent = new Intent(getActivity(), ConfirmNotification2Activity.class);
                // The confirmation activity is started with request code 456; onActivityResult
                // only deletes when it returns result code 1456 with STATUS "OK".
                intent.putExtra("TITLE", getResources().getString(R.string.notification));
                intent.putExtra("DESCRIPTION", getResources().getString(R.string.want_delete_file));
                intent.putExtra("BTN_OK", getResources().getString(R.string.confirm));
                intent.putExtra("TYPE", "");
                startActivityForResult(intent, 456);
            }
        } else {
            // Reached only when both audio names are null or empty.
            Toast.makeText(getActivity(), getResources().getString(R.string.no_spelling), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the downloaded mark, shows the download popup and ring, and builds the handler that
     * applies progress values. The Handler is bound to the Looper of whichever thread calls this
     * method, and it is rebuilt per call, so with two tasks the second start replaces the first
     * handler.
     */
    @Override
    public void onDownloadStart(int id, int percent) {
        this.ivSa.setSelected(false);
        this.rlPopupDownMp3.setVisibility(View.VISIBLE);
        this.progressBarDownload.setVisibility(View.VISIBLE);
        isDownloading = true;
        //Update Progress
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (isDownloading) {
                        // The value shown is the latest one stored by onProgress, so several quick
                        // messages all show the newest progress.
                        progressBarDownload.setProgress(downloadProgress);
                        progressBarDownload.setOnProgressListener(new RingProgressBar.OnProgressListener() {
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
     * Starts a new thread for each progress report; the thread stores the value in
     * downloadProgress and sends message 0 so downloadHandler applies it. Needs downloadHandler to
     * exist, so onDownloadStart must have been called first.
     */
    @Override
    public void onProgress(int id, int percent, final int progress) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                progressBarDownload.setProgress(progress);
                downloadProgress = progress;
                downloadHandler.sendEmptyMessage(0);
            }
        });
        thread.start();
    }

    /**
     * Handles only the delete confirmation: request code 456 with result code 1456 and STATUS "OK"
     * deletes the current word's files and shows a success toast; every other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 456) {
            if (resultCode == 1456) {
                String status = data.getStringExtra("STATUS");
                if (status.equals("OK")) {
                    deleteDownloadedFiles();
                    Toast.makeText(getActivity(), getResources().getString(R.string.success_delete_file), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Hides the popup, marks the files as downloaded and may show an ad. With two tasks the first
     * one to finish already marks ivSa and hides the popup, even while the second is still
     * running.
     */
    @Override
    public void onComplete(int id, int percent, File output) {
        isDownloading = false;
        rlPopupDownMp3.setVisibility(View.GONE);
        progressBarDownload.setVisibility(View.GONE);
        ivSa.setSelected(true);

        Toast.makeText(getActivity(), getResources().getString(R.string.cache_file_success), Toast.LENGTH_SHORT).show();
        setupAds();
    }

    @Override
    public void onDownloadError(int id, int percent, String error) {

    }


    /**
     * Only acts on API 23 and up, matching the runtime requests made there. Code 99 comes from
     * downloadPronunciation and code 100 from toggleRecording; each creates its folder and retries
     * the action that asked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (Build.VERSION.SDK_INT > 22) {
            switch (requestCode) {
                case 99: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // create the folder for downloaded audio files
                        if (Environment.getExternalStorageDirectory().exists()) {
                            // mkdir creates only this one folder, directly under the external
                            // storage root; the else branch uses the app's files directory when
                            // that root does not exist.
                            File file = new File(Environment.getExternalStorageDirectory() + "/lm.dict");
                            if (!file.exists()) {
                                file.mkdir();
                            }
                        } else {
                            File file = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict");
                            if (!file.exists()) {
                                file.mkdir();
                            }
                        }

                        // Calls the download entry point again now that permission is granted;
                        // ivSa is still unselected there, so it goes straight to the download
                        // loop.
                        this.downloadPronunciation();

                    } else {
                        Toast.makeText(getActivity(),
                                "App does not download this file because you have denied permission access SD-CARD.",
                                Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                case 100: {
                    // Checks the length first, so an empty result array, as when the request is
                    // interrupted, counts as a denial and nothing happens.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // create the folder for recordings
                        if (Environment.getExternalStorageDirectory().exists()) {
                            File file = new File(Environment.getExternalStorageDirectory() + "/lm.dict.record");
                            if (!file.exists()) {
                                file.mkdir();
                            }
                        } else {
                            File file = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict.record");
                            if (!file.exists()) {
                                file.mkdir();
                            }
                        }
                        // Starts recording without changing ivRecordPlay, which toggleRecordPlay
                        // had already selected before asking for permission.
                        this.startRecording();
                    }
                    return;
                }
            }
        }
    }


    /**
     * Selects ivSa only when every non-empty audio name is found under lm.dict in external
     * storage, or every one is found in the app's files directory. The two places are not mixed:
     * with BrE only in external storage and AmE only in the files directory, the external pair and
     * the internal pair both fail and ivSa ends up unselected.
     */
    private void refreshDownloadState() {
        // Download Check
        if (!currentWord.getBreAudio().equals("") && !currentWord.getAmeAudio().equals("")) {
            String audio1 = currentWord.getBreAudio();
            String audio2 = currentWord.getAmeAudio();

            File file1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio1);
            File file2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio2);
            // With both names present, external storage is checked as a pair first; the files
            // directory pair is checked only if that fails.
            if (file1.exists() && file2.exists()) {
                this.ivSa.setSelected(true);
            } else {
                File file3 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio1);
                File file4 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio2);

                if (file3.exists() && file4.exists()) {
                    this.ivSa.setSelected(true);
                } else {
                    this.ivSa.setSelected(false);
                }
            }
        } else {
            // With one name, the same external-then-internal lookup is done for that file alone.
            if (!currentWord.getBreAudio().equals("")) {
                String audio1 = currentWord.getBreAudio();

                File file1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio1);
                if (file1.exists()) {
                    this.ivSa.setSelected(true);
                } else {
                    File file3 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio1);
                    if (file3.exists()) {
                        this.ivSa.setSelected(true);
                    } else {
                        this.ivSa.setSelected(false);
                    }
                }

            } else if (!currentWord.getAmeAudio().equals("")) {
                String audio2 = currentWord.getAmeAudio();

                File file4 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio2);
                if (file4.exists()) {
                    this.ivSa.setSelected(true);
                } else {
                    File file6 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio2);

                    if (file6.exists()) {
                        this.ivSa.setSelected(true);
                    } else {
                        this.ivSa.setSelected(false);
                    }
                }

            } else {
                // No audio names at all, so there is nothing to download.
                this.ivSa.setSelected(false);
            }
        }
    }

    /**
     * ivVoice's selection mirrors whether the recording panel is visible; each call flips both.
     */
    private void toggleRecordPanel() {
        boolean isShowRecordPanel = this.ivVoice.isSelected();
        if (!isShowRecordPanel) {
            this.ivVoice.setSelected(true);
            this.rlRecord.setVisibility(View.VISIBLE);
        } else {
            this.ivVoice.setSelected(false);
            this.rlRecord.setVisibility(View.GONE);
        }
    }

    /**
     * ivRecordPlay's selection means "recording", and the record timer keeps ticking only while it
     * stays selected. Replay and save are disabled while recording, so neither can run on a file
     * that is still being written.
     */
    private void toggleRecordPlay() {
        boolean isRecording = !this.ivRecordPlay.isSelected();
        this.ivRecordPlay.setSelected(isRecording);
        this.toggleRecording(isRecording);
        this.tvRecordTime.setSelected(isRecording);

        this.ivRecordReplay.setEnabled(!isRecording);
        this.tvRecordSave.setEnabled(!isRecording);
    }

    /**
     * Expects mediaPlayer to be non-null; toggleReplay calls it when the replay button is
     * deselected, and the deselection also stops the countdown on its next tick.
     */
    private void pausePlayer() {
        this.mediaPlayer.pause();
    }

    /**
     * Stores currentRecord through the repository and then stops and releases the recorder.
     * Nothing happens unless both a recorder and a record exist.
     */
    private void stopRecording() {
        try {
            if (mediaRecorder != null && currentRecord != null) {

                // The insert runs before stop, so the record is stored even if stop then throws.
                currentRecord = repository.insertRecord(currentRecord);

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

    /**
     * Plays the file at recordPath from the start with a synchronous prepare, then starts the
     * countdown from the recorded length. If the file cannot be opened the IOException is ignored
     * and no countdown starts.
     */
    private void startPlayer() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this.recordPath);
            mediaPlayer.prepare();
            mediaPlayer.start();

            this.replaySeconds = this.recordSeconds;
            this.startReplayTimer();
        } catch (IOException e) {
        }
    }

    /**
     * Releases and clears the player and deselects the replay button, which also stops any pending
     * countdown tick from going on.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        this.ivRecordReplay.setSelected(false);
    }

    /**
     * Posts one tick a second later; each tick adds a second, shows it and posts the next tick
     * while ivRecordPlay stays selected. The first tick comes one second after recording starts,
     * so a 3.5-second recording ends with recordSeconds at 3.
     */
    private void startRecordTimer() {
        Runnable mUpdateTimeTask = new Runnable() {
            @Override
            public void run() {
                if (ivRecordPlay.isSelected()) {
                    recordSeconds += 1;
                    //show for user screen
                    tvRecordTime.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    startRecordTimer();
                }
            }
        };
        // Once ivRecordPlay is deselected the pending tick runs, sees the flag off and does not
        // post again, so the chain ends by itself.
        uiHandler.postDelayed(mUpdateTimeTask, 1000);
    }

    /**
     * Counts replaySeconds down once a second while ivRecordReplay is selected. With recordSeconds
     * 3 the label shows 2, 1 and 0 after one, two and three seconds, and the fourth tick hides it,
     * deselects the button and releases the player.
     */
    private void startReplayTimer() {
        Runnable mUpdateTimeTask = new Runnable() {
            @Override
            public void run() {
                if (ivRecordReplay.isSelected()) {

                    // The zero check comes before the decrement, so the player is stopped one tick
                    // after 0 is shown.
                    if (replaySeconds > 0) {
                        tvRecordReplay.setVisibility(View.VISIBLE);
                        replaySeconds -= 1;
                        tvRecordReplay.setText(RecordFileUtils.formatSeconds(replaySeconds));
                        startReplayTimer();
                    } else {
                        tvRecordReplay.setVisibility(View.GONE);
                        ivRecordReplay.setSelected(false);
                        stopPlayer();
                    }
                }
            }
        };
        uiHandler.postDelayed(mUpdateTimeTask, 1000);
    }


    /**
     * Opens a popup below the clicked view with a slider for text zoom. The slider runs from 0 to
     * 200 and starts at the saved size; every change is applied to the page and saved at once, so
     * a slider at 150 renders text at 150 percent.
     */
    private void showSizeDialog(View v) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getLayoutInflater();
        final View popupView = layoutInflater.inflate(R.layout.popup_change_size_content, null);
        RelativeLayout rlWrap = popupView.findViewById(R.id.rlWrapSize);

        String colorTheme = PrefsStore.getThemeColor(getActivity());
        // Only these three theme colors change the popup background; any other stored color keeps
        // the background defined in the layout.
        if (colorTheme.equals("#025197")) {
            rlWrap.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_pop));
        } else if (colorTheme.equals("#03AE9E")) {
            rlWrap.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_pop));
        } else if (colorTheme.equals("#B80E1D")) {
            rlWrap.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_pop));
        }

        SeekBar sbSize = popupView.findViewById(R.id.sbSize);
        sbSize.setMax(200);
        int contentSize = PrefsStore.getContentSize(getActivity());
        sbSize.setProgress(contentSize);
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // webSettings is assigned in loadWord, so this works only after a word has been
                // loaded, which onCreateView does before the size button can be tapped.
                webSettings.setTextZoom(i);
                PrefsStore.saveContentSize(getActivity(), i);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        PopupWindow mPopupWindow = new PopupWindow(getActivity());
        mPopupWindow.setContentView(popupView);

        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        // Focusable and outside-touchable with a background drawable set, so a touch outside or
        // the back key closes the popup.
        mPopupWindow.setFocusable(true);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAsDropDown(v);
    }


    /**
     * Plays the BrE sound for "bre" or the AmE sound for "ame"; any other name does nothing. For
     * each accent it plays the downloaded file under external storage's lm.dict when it exists and
     * storage permission is held, otherwise streams it from the remote mp3 folder when a network
     * is available, and shows a toast for an empty name, missing permission or no network.
     */
    private void playPronunciation(final String name) {
        /* Play pronunciation */
        try {
            Toast mToast;
            if (name.equals("bre")) {
                if (currentWord.getBreAudio().length() > 0) {
                    String audio1 = currentWord.getBreAudio();

                    currentWord.getAmeAudio();

                    // Only external storage is checked here, so a file saved only in the app's
                    // files directory is streamed from the network instead.
                    File file1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio1);
                    if (file1.exists()) {
                        if (PermissionChecker.hasStoragePermission(getActivity())) {
                            this.ivSpeaker.setImageBitmap(null);
                            // The speaker icon is swapped for the wave animation drawable, and its
                            // frames run from onPlaybackStarted until onComplete.
                            this.ivSpeaker.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable animation = (AnimationDrawable) this.ivSpeaker.getBackground();

                            // Converts 22 dp to pixels with the screen density; at density 2.0
                            // this gives 44 by 44 pixels.
                            int width = (int) ((22 * getResources().getDisplayMetrics().density));
                            int height = (int) ((22 * getResources().getDisplayMetrics().density));
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);

                            this.ivSpeaker.setLayoutParams(params);

                            String file = file1.getAbsolutePath();
                            AudioPlayTask task =
                                    new AudioPlayTask(getActivity(),
                                            file , "",
                                            new AudioPlayTask.PlaybackCallback() {

                                                @Override
                                                public void onStart() {
                                                    // While the audio is being loaded the icon is hidden
                                                    // and the spinner shown; onPlaybackStarted swaps
                                                    // them back.
                                                    ivSpeaker.setVisibility(View.GONE);
                                                    progressBarPhatAm.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onPlaybackStarted() {
                                                    ivSpeaker.setVisibility(View.VISIBLE);
                                                    progressBarPhatAm.setVisibility(View.GONE);

                                                    animation.start();
                                                }

                                                @Override
                                                public void onComplete() {
                                                    // getResources throws when the fragment is no longer
                                                    // attached, so this catch keeps a late completion
                                                    // from crashing after the user has left.
                                                    try {
                                                        animation.stop();
                                                        // Puts the static BrE icon back at 22 by 20 dp, in
                                                        // place of the animation.
                                                        ivSpeaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));

                                                        int width2 = (int) ((22 * getResources().getDisplayMetrics().density));
                                                        int height2 = (int) ((20 * getResources().getDisplayMetrics().density));
                                                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width2,height2);
                                                        params2.addRule(RelativeLayout.CENTER_IN_PARENT);

                                                        ivSpeaker.setLayoutParams(params2);

                                                    } catch (Exception ex) {

                                                    }

                                                }

                                            });
                            task.execute();
                        } else {
                            mToast = Toast.makeText(getActivity(), "No file permissions", Toast.LENGTH_SHORT);
                            mToast.show();
                        }

                    } else {
                        // Streaming is only tried when NetworkUtils reports a connection;
                        // otherwise the no-network toast is shown.
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            this.ivSpeaker.setImageBitmap(null);
                            this.ivSpeaker.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable animation = (AnimationDrawable) this.ivSpeaker.getBackground();

                            int width = (int) ((22 * getResources().getDisplayMetrics().density));
                            int height = (int) ((20 * getResources().getDisplayMetrics().density));
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);

                            this.ivSpeaker.setLayoutParams(params);
                            // The remote URL is the fixed mp3 folder plus the audio name, the same
                            // pattern the downloader uses.
                            String audioUrl = "http://media.example/resources/longman/english/mp3/" + currentWord.getBreAudio();
                            AudioPlayTask task =
                                    new AudioPlayTask(getActivity(),
                                            audioUrl, "",
                                            new AudioPlayTask.PlaybackCallback() {

                                                @Override
                                                public void onStart() {
                                                    ivSpeaker.setVisibility(View.GONE);
                                                    progressBarPhatAm.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onPlaybackStarted() {
                                                    ivSpeaker.setVisibility(View.VISIBLE);
                                                    progressBarPhatAm.setVisibility(View.GONE);

                                                    animation.start();
                                                }

                                                @Override
                                                public void onComplete() {
                                                    try {
                                                        animation.stop();
                                                        ivSpeaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));

                                                        int width2 = (int) ((22 * getResources().getDisplayMetrics().density));
                                                        int height2 = (int) ((20 * getResources().getDisplayMetrics().density));
                                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width2,height2);
                                                        params.addRule(RelativeLayout.CENTER_IN_PARENT);

                                                        ivSpeaker.setLayoutParams(params);
                                                    } catch (Exception ex) {

                                                    }
                                                }

                                            });
                            task.execute();
                        } else {
                            mToast = Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                            mToast.show();
                        }
                    }
                } else {
                    mToast = Toast.makeText(getActivity(), "Empty", Toast.LENGTH_SHORT);
                    mToast.show();
                }
            } else {
                // AmE branch: same steps as BrE, using ivSpeaker2, progressBarPhatAm2 and the AmE
                // icon.
                if (name.equals("ame")) {
                    if (currentWord.getAmeAudio().length() > 0) {

                        String audio2 = currentWord.getAmeAudio();

                        File file2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio2);
                        if (file2.exists()) {
                            if (PermissionChecker.hasStoragePermission(getActivity())) {
                                this.ivSpeaker2.setImageBitmap(null);
                                this.ivSpeaker2.setBackgroundResource(R.drawable.wave_animation);
                                final AnimationDrawable animation = (AnimationDrawable) this.ivSpeaker2.getBackground();

                                int width = (int) ((22 * getResources().getDisplayMetrics().density));
                                int height = (int) ((20 * getResources().getDisplayMetrics().density));
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                                this.ivSpeaker2.setLayoutParams(params);
                                String file = file2.getAbsolutePath();
                                AudioPlayTask task =
                                        new AudioPlayTask(getActivity(),
                                                file , "",
                                                new AudioPlayTask.PlaybackCallback() {
                                                    @Override
                                                    public void onStart() {
                                                        ivSpeaker2.setVisibility(View.GONE);
                                                        progressBarPhatAm2.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onPlaybackStarted() {
                                                        ivSpeaker2.setVisibility(View.VISIBLE);
                                                        progressBarPhatAm2.setVisibility(View.GONE);

                                                        animation.start();
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                        try {
                                                            animation.stop();
                                                            ivSpeaker2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));

                                                            int width = (int) ((22 * getResources().getDisplayMetrics().density));
                                                            int height = (int) ((20 * getResources().getDisplayMetrics().density));
                                                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
                                                            params.addRule(RelativeLayout.CENTER_IN_PARENT);

                                                            ivSpeaker2.setLayoutParams(params);

                                                        } catch (Exception ex) {

                                                        }

                                                    }

                                                });
                                task.execute();
                            } else {
                                mToast = Toast.makeText(getActivity(), "No file permissions", Toast.LENGTH_SHORT);
                                mToast.show();
                            }
                        } else {
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                this.ivSpeaker2.setImageBitmap(null);
                                this.ivSpeaker2.setBackgroundResource(R.drawable.wave_animation);
                                final AnimationDrawable animation = (AnimationDrawable) this.ivSpeaker2.getBackground();

                                int width = (int) ((22 * getResources().getDisplayMetrics().density));
                                int height = (int) ((22 * getResources().getDisplayMetrics().density));
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                                this.ivSpeaker2.setLayoutParams(params);

                                String audioUrl = "http://media.example/resources/longman/english/mp3/" + currentWord.getAmeAudio();
                                AudioPlayTask task =
                                        new AudioPlayTask(getActivity(),
                                                audioUrl, "",
                                                new AudioPlayTask.PlaybackCallback() {

                                                    @Override
                                                    public void onStart() {
                                                        ivSpeaker2.setVisibility(View.GONE);
                                                        progressBarPhatAm2.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onPlaybackStarted() {
                                                        ivSpeaker2.setVisibility(View.VISIBLE);
                                                        progressBarPhatAm2.setVisibility(View.GONE);

                                                        animation.start();
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                        try {
                                                            animation.stop();
                                                            ivSpeaker2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));

                                                            int width = (int) ((22 * getResources().getDisplayMetrics().density));
                                                            int height = (int) ((20 * getResources().getDisplayMetrics().density));
                                                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
                                                            params.addRule(RelativeLayout.CENTER_IN_PARENT);

                                                            ivSpeaker2.setLayoutParams(params);
                                                        } catch (Exception ex) {

                                                        }

                                                    }

                                                });
                                task.execute();
                            } else {
                                mToast = Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                                mToast.show();
                            }
                        }
                    } else {
                        mToast = Toast.makeText(getActivity(), "Empty", Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Starts recording when on is true, after asking for microphone (and, when needed, storage)
     * permission on API 23 and up with request code 100; stops it when on is false. When a request
     * is sent, recording starts later from onRequestPermissionsResult instead of here.
     */
    private void toggleRecording(boolean on) {
        if (on) {
            if (PermissionChecker.hasStoragePermission(getActivity())) {
                if (Build.VERSION.SDK_INT > 22) {

                    if (ContextCompat.checkSelfPermission(getActivity(), permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // Storage permission is already held, so only the microphone is requested.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{permission.RECORD_AUDIO}, 100);

                    } else {
                        this.startRecording();
                    }
                } else {
                    this.startRecording();
                }
            } else {
                if (Build.VERSION.SDK_INT > 22) {

                    if (ContextCompat.checkSelfPermission(getActivity(), permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // Activity.checkSelfPermission exists only from API 23, which the SDK
                        // check above ensures. Both permissions are asked for in one request when
                        // neither is granted.
                        if (getActivity().checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{permission.RECORD_AUDIO, permission.WRITE_EXTERNAL_STORAGE}, 100);

                        } else {
                            // PermissionChecker and this direct check can disagree, and in that
                            // case recording starts with the storage permission the direct check
                            // reports.
                            this.startRecording();
                        }


                    } else {
                        this.startRecording();
                    }
                } else {
                    this.startRecording();
                }
            }
        } else {
            this.stopRecording();
        }
    }

    /**
     * Starts a new playback when on is true and pauses the current player otherwise; onClick has
     * already set the replay button to match.
     */
    private void toggleReplay(boolean on) {
        if (on) {
            this.startPlayer();
        } else {
            this.pausePlayer();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * WordListener callback: sets the bookmark icon to the reported state.
     */
    @Override
    public void setLiked(boolean liked) {
        this.ivLike.setSelected(liked);
    }


    /**
     * Renders a word into the WebView. It blanks the view, rewrites relative image and mp3
     * references in the word's HTML to the remote resource folders, injects the local
     * pronunciation paths as script variables, adds the topic cloud when a topic is open and loads
     * the page with the assets folder as base. It also registers the JavaScript bridge and a
     * WebViewClient that turns every link into an in-app load.
     */
    @Override
    public void showWord(final Word word) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // WebView.clearView is deprecated from API 18, where loading about:blank is the usual way
        // to empty the view.
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2){
            webView.clearView();
        } else{
            webView.loadUrl("about:blank");
        }

        String content = word.getContext();
        if (content.length() > 0) {
            // Each src=" gets the remote images folder put in front, so src="a.png" becomes the
            // images folder URL followed by a.png; mp3 attributes and CallImage arguments are
            // prefixed the same way with their folders.
            content = content.replace("src=\"", "src=\"" + "http://media.example/resources/longman/english/images/");
            content = content.replace("data-src-mp3=\"", "data-src-mp3=\"http://media.example/resources/longman/english/mp3/");

            content = content.replace("CallImage('", "CallImage('http://media.example/resources/longman/english/images/");

            // Shortens a credit line in the content by removing its trailing part.
            content = content.replace("From English Dictionary - King", "From English Dictionary");
        }

        String defaultPronounceions = "";
        String audio1Path = "";
        String audio2Path = "";

        // pass the paths of downloaded pronunciation files to the page script
        if (PermissionChecker.hasStoragePermission(getActivity())) {
            // Only external storage is checked, so the script variables stay empty for files kept
            // in the app's files directory.
            File file1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + word.getBreAudio());
            if (file1.exists()) {
                audio1Path = file1.getAbsolutePath();
            }

            File file2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + word.getAmeAudio());
            if (file2.exists()) {
                audio2Path = file2.getAbsolutePath();
            }


            // The variables are declared after jQuery and before init.js is included, so they
            // already exist when that script runs.
            defaultPronounceions = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '" + audio1Path + "';\n" +
                    "\tvar phat_am_2 = '" + audio2Path + "';\n" +
                    " </script>";
        } else {
            defaultPronounceions = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '';\n" +
                    "\tvar phat_am_2 = '';\n" +
                    " </script>";
        }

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
                "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/html/js/jquery-3.2.1.min.js\"></script>\n" + defaultPronounceions +
                "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/html/js/init.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  class=\"entry_content\">";
        /* add topic */
        final String[] topicWord = {""};
        // Topic words are loaded only when a topic is open; "full-topic" passes 0 as the mode
        // argument to loadTopicWords and every other type passes 24.
        if (currentTopic != null) {
            int topicMode = wordType.equals("full-topic") ? 0 : 24;

            //load topic

            repository.loadTopicWords(this.currentTopic, topicMode, new ResultCallback<ArrayList<TopicItem>>() {
                @Override
                public void onError(ArrayList<TopicItem> topics) {

                }

                @Override
                public void onSuccess(ArrayList<TopicItem> topics) {

                    // topicWord is a one-element array so the anonymous callback can append to it;
                    // an empty result leaves it as "" and no cloud is shown.
                    if (topics.size() > 0) {
                        String[] topicClasses = new String[10];
                        topicClasses[0] = "topic_1";
                        topicClasses[1] = "topic_2";
                        topicClasses[2] = "topic_3";
                        topicClasses[3] = "topic_4";
                        topicClasses[4] = "topic_5";
                        topicClasses[5] = "topic_6";
                        topicClasses[6] = "topic_7";
                        topicClasses[7] = "topic_8";
                        topicClasses[8] = "topic_9";
                        topicClasses[9] = "topic_10";

                        topicWord[0] += "<div class=\"topicCloud\">\n";
                        topicWord[0] += "<span class=\"topic_intro span\">Explore " + currentTopic.getName() + " Topic</span>";
                        topicWord[0] += "<ul class=\"cloud\">";
                        for (int j = 0; j < topics.size(); j++) {
                            Random randomGenerator = new Random();
                            // Each link gets one of the ten classes at random: nextInt(10)
                            // returning 3 gives "topic_4".
                            String classTopic = topicClasses[randomGenerator.nextInt(10)];

                            // The href /dictionary/ plus the word code is caught by
                            // shouldOverrideUrlLoading below and loads that word in place.
                            topicWord[0] += "<li><a class=" + classTopic + " style=\"padding-right: 4px;text-align: justify;\"  href=\"/dictionary/" + topics.get(j).getWordCode() + "\">" + topics.get(j).getTitle() + "</a></li>";
                        }
                        topicWord[0] += "</ul>";

                        // The show-all link appears only in "topic" mode; following it sets
                        // "full-topic", which loads the topic again with mode 0.
                        if (wordType.equals("topic")) {
                            topicWord[0] += "<a class=\"topic_other\" href=\"/full-topic/" + currentTopic.getCode() + "\">Show all entries from Topic: " + currentTopic.getName() + "</a>";
                        }


                        topicWord[0] += "</div>\n";
                    }

                }
            });
        }

        StringBuilder mContentBuild = new StringBuilder();
        mContentBuild.append(html);

        // The heading is added only when there is real content, not an empty string or the literal
        // text "null".
        if (!(content.equals("null") || content.equals("") || content == null)) {
            mContentBuild.append("<h1 class=\"pagetitle\">" + word.getWord() + "</h1>");
        }


        if (currentTopic != null) {
            // Appends whatever loadTopicWords has written so far, so the cloud reaches the page
            // only if the repository has called onSuccess before this line runs.
            mContentBuild.append(topicWord[0]);
        }

        // An empty entry hides the audio bar and shows a "No Data" placeholder instead.
        if (content.equals("null") || content.equals("") || content == null) {
            this.rlAudio.setVisibility(View.GONE);
            content = "<p class=\"no-data\">No Data</p>";
        }

        String formatHtml = mContentBuild.append(content).append("</div>\n" +
                "    \n" +
                "</body>\n" +
                "</html>").toString();

        webView.getSettings().setAllowFileAccess(true);
        webView.loadDataWithBaseURL("file:///android_asset/html", formatHtml, "text/html", "utf-8", null);

        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Exposes CallImage to page script under the name "OK"; it opens WordDetailPictureActivity
        // with the word and the passed string as extras "WORD" and "IMG". JavascriptInterface
        // methods are called on a WebView background thread, not the main thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void CallImage(String html) {
                Intent intent = new Intent(getActivity(), WordDetailPictureActivity.class);
                intent.putExtra("WORD", word);
                intent.putExtra("IMG", html);
                startActivity(intent);
            }
        }, "OK");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            // Returns true for every URL, so the WebView never navigates by itself. Only the three
            // path prefixes below do anything; any other link or an unparsable URL is ignored.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    URL parsedUrl = new URL(url);

                    String code = "";
                    if (parsedUrl.getPath().startsWith("/dictionary/")) {
                        currentTopic = null;
                        wordType = "";

                        // replace removes every occurrence, not just the prefix: the path
                        // "/dictionary/run" gives the code "run".
                        code = parsedUrl.getPath().replace("/dictionary/", "");
                        //load word

                        loadWord(code, "");
                    } else if (parsedUrl.getPath().startsWith("/topic/")) {

                        // wordType is set before the topic lookup; the word itself is then loaded
                        // by the topic's code in "topic" mode.
                        wordType = "topic";

                        code = parsedUrl.getPath().replace("/topic/", "");

                        repository.loadTopicByCode(code, new ResultCallback<Topic>() {
                            @Override
                            public void onError(Topic topic) {

                            }

                            @Override
                            public void onSuccess(Topic topic) {
                                currentTopic = topic;
                                loadWord(topic.getCode(), "topic");
                            }
                        });


                    } else if (parsedUrl.getPath().startsWith("/full-topic/")) {
                        // "full-topic" differs from "topic" only in wordType, which makes showWord
                        // load the topic words with mode 0 and drop the show-all link.
                        wordType = "full-topic";

                        code = parsedUrl.getPath().replace("/full-topic/", "");

                        repository.loadTopicByCode(code, new ResultCallback<Topic>() {
                            @Override
                            public void onError(Topic topic) {

                            }

                            @Override
                            public void onSuccess(Topic topic) {
                                currentTopic = topic;
                                loadWord(topic.getCode(), "topic");
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                return true;
            }
        });

    }


    /**
     * Picks the word to show and refreshes everything around it. An empty code takes the list
     * entry at wordIndex, a "topic" type looks the code up with loadWordByName and any other type
     * with loadWordByCode. It then sets audio button visibility, bookmark state and download
     * state, prepares the web view and hands the word to presenter.loadWordContext.
     */
    public void loadWord(String code, String type) {
        if (code.equals("")) {
            // Prev and Next reach here with an empty code after changing wordIndex, so the index
            // must be a valid position in wordList.
            currentWord = (wordList.get(wordIndex));
        } else {
            if (type.equals("topic")) {

                repository.loadWordByName(code, new ResultCallback<Word>() {
                    @Override
                    public void onError(Word word) {

                    }

                    @Override
                    public void onSuccess(Word word) {
                        // Lookup results come through onSuccess; a null result keeps the current
                        // word.
                        if (word != null) {
                            // The steps after the lookup read currentWord as it stands when the
                            // repository call returns, so a lookup that answers later leaves them
                            // working on the previous word.
                            currentWord = word;
                        }
                    }
                });
            } else {
                repository.loadWordByCode(code, new ResultCallback<Word>() {
                    @Override
                    public void onError(Word word) {

                    }

                    @Override
                    public void onSuccess(Word word) {
                        if (word != null) {
                            currentWord = word;
                        }
                    }
                });
            }
        }


        // Each speaker button is shown only when its accent has a non-empty audio name.
        if (currentWord.getBreAudio().length() == 0 || currentWord.getBreAudio().equals("") || currentWord.getBreAudio() == null) {
            this.rlSpeaker.setVisibility(View.GONE);
        } else {
            this.rlSpeaker.setVisibility(View.VISIBLE);
        }

        if (currentWord.getAmeAudio().length() == 0 || currentWord.getAmeAudio().equals("") || currentWord.getAmeAudio() == null) {
            this.rlSpeaker2.setVisibility(View.GONE);
        } else {
            this.rlSpeaker2.setVisibility(View.VISIBLE);
        }

        // The download button is hidden only when neither accent has audio.
        if (currentWord.getBreAudio().length() == 0 && currentWord.getAmeAudio().length() == 0) {
            this.rlSa.setVisibility(View.GONE);
        } else {
            this.rlSa.setVisibility(View.VISIBLE);
        }


        presenter.checkBookmark(currentWord.getId(), new ResultCallback<Boolean>() {
            @Override
            public void onError(Boolean liked) {

            }

            @Override
            public void onSuccess(Boolean liked) {
                // The checked state goes through the presenter, not straight to the icon.
                presenter.showBookmarkState(liked);
            }
        });

        refreshDownloadState();

        // The spinner is shown and the page hidden until showWord loads the new HTML and switches
        // them back.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // Kept in a field so the size popup can change text zoom later; the saved size is applied
        // on every load.
        webSettings = webView.getSettings();
        webSettings.setTextZoom(PrefsStore.getContentSize(getActivity()));

        // Wide viewport makes the page honor its viewport meta tag; JavaScript is needed for
        // jQuery, init.js and the CallImage bridge.
        webView.getSettings().setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);


        // The result of loadWordContext is handed to presenter.showBookmark.
        presenter.loadWordContext(currentWord, new ResultCallback<Word>() {
            @Override
            public void onError(Word word) {

            }

            @Override
            public void onSuccess(Word word) {
                presenter.showBookmark(word);
            }
        });

        // Each word load counts as an ad hit, so paging through words can also trigger
        // interstitials.
        setupAds();
    }

    /**
     * Resets the counter and replay state, creates a new record file, builds an unsaved
     * VoiceRecord for it and starts a microphone recorder writing to that file. The one-second
     * timer starts only after start succeeds.
     */
    public void startRecording() {

        this.tvRecordReplay.setVisibility(View.GONE);
        //init seconds
        this.recordSeconds = 0;
        this.tvRecordTime.setText(RecordFileUtils.formatSeconds(this.recordSeconds));

        this.ivRecordReplay.setSelected(false);

        HashMap<String, String> createdResult = RecordFileUtils.createRecordFile(getActivity());
        // Stored in the static field so replay and the save dialog find this file.
        recordPath = createdResult.get("path");
        this.currentRecord = new VoiceRecord(0, createdResult.get("filename"), createdResult.get("path"), "", 0, this.currentTimestamp());

        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then output file and
        // encoder, then prepare and start; setting the encoder before the format fails.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setOutputFile(recordPath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();

            this.startRecordTimer();


        } catch (IOException e) {
            e.printStackTrace();
            Log.e("TAGA", e.getMessage());
        }

    }

    /**
     * Formats the current moment as "yyyy-MM-dd HH:mm:ss" in the fixed Asia/Ho_Chi_Minh zone
     * (UTC+7) whatever the device zone is, so 03:00 UTC is written with hour 10.
     */
    public String currentTimestamp(){
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatLocal.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        return dateFormatLocal.format(new Date());
    }

    /**
     * Removes the current word's downloaded audio and clears ivSa, but only when every needed
     * delete succeeds; a failed delete returns early and leaves ivSa selected. Without storage
     * permission it only shows a toast.
     */
    public void deleteDownloadedFiles() {
        if (PermissionChecker.hasStoragePermission(getActivity())) {
            if (!currentWord.getBreAudio().equals("") && !currentWord.getAmeAudio().equals("")) {
                String audio1 = currentWord.getBreAudio();
                String audio2 = currentWord.getAmeAudio();

                File file1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio1);
                File file2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio2);
                // With both names, the external pair is deleted when both files exist there,
                // otherwise the pair in the app's files directory. && stops at the first failure,
                // so if the first delete fails the second file is kept.
                if (file1.exists() && file2.exists()) {
                    //external storage
                    if (!(file1.delete() && file2.delete())) {

                        return;
                    }


                } else {
                    //internal storage
                    File file3 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio1);
                    File file4 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio2);
                    if (!(file3.delete() && file4.delete())) {

                        return;
                    }


                }
            } else {
                if (!currentWord.getBreAudio().equals("")) {
                    String audio1 = currentWord.getBreAudio();

                    // try external storage first, then internal storage
                    File file1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio1);
                    File file3 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio1);
                    // The internal delete is tried only when the external one fails, and the
                    // method returns only when both fail; so a file found in either place counts
                    // as removed.
                    if (!file1.delete() && !file3.delete()) {
                        return;
                    }

                } else if (!currentWord.getAmeAudio().equals("")) {
                    String audio2 = currentWord.getAmeAudio();

                    // try external storage first, then internal storage
                    File file2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio2);
                    File file4 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio2);
                    if (!file2.delete() && !file4.delete()) {
                        return;
                    }

                }
            }
            // Reached only after a successful delete, or when the word has no audio names at all.
            this.ivSa.setSelected(false);

        } else {
            Toast.makeText(getActivity(), "No file permissions", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Releases any recorder or player still open when the fragment goes away, and drops the timer
     * ticks still posted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Dispatches every registered click by view id. The ivClose and ivMore branches do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {

        } else if (v.getId() == R.id.rlVoice) {
            this.toggleRecordPanel();

        } else if (v.getId() == R.id.rlSa) {
            this.downloadPronunciation();

        } else if (v.getId() == R.id.rlLike) {

            this.toggleLike();

        } else if (v.getId() == R.id.rlSpeaker) {

            this.playPronunciation("bre");

        } else if (v.getId() == R.id.rlSpeaker2) {
            this.playPronunciation("ame");

        } else if (v.getId() == R.id.rlPrev) {
            // Prev and Next change the shared static index and reload from the list, clearing no
            // topic state first.
            this.wordIndex -= 1;
            this.loadWord("", "");
        } else if (v.getId() == R.id.rlNext) {
            this.wordIndex += 1;
            this.loadWord("", "");
        } else if (v.getId() == R.id.ivRecordPlay) {
            this.toggleRecordPlay();

        } else if (v.getId() == R.id.ivRecordReplay) {
            // The selection is flipped before toggleReplay so the countdown, which checks it,
            // keeps running; a second tap deselects it, which ends the countdown and pauses
            // playback.
            boolean isReplay = !this.ivRecordReplay.isSelected();
            this.ivRecordReplay.setSelected(isReplay);
            this.toggleReplay(isReplay);

        } else if (v.getId() == R.id.tvRecordSave) {
            // Asks for a name for the recording. A non-empty name moves the file under that name,
            // stops replay, marks the record saved with status 1 and its new file name and path,
            // and closes the panel; an empty name only shows a toast and keeps the dialog open,
            // since dismiss is only called on the non-empty path.
            this.saveDialog = new InputDialog(
                    getActivity(),
                    "Save Record?",
                    "",
                    true,
                    true,
                    new InputDialog.DialogListener() {
                        @Override
                        public void onOk(String name) {
                            if (name.length() > 0) {
                                // The returned map carries the moved file's "filename" and "path",
                                // which replace the values the record was created with.
                                HashMap<String,String> createdResult = RecordFileUtils.moveToRecordFile(getActivity(),new File(recordPath), name);
                                Toast.makeText(getActivity(), "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();

                                stopPlayer();

                                //Reset all re-record data
                                recordSeconds = 0;
                                tvRecordTime.setText(RecordFileUtils.formatSeconds(recordSeconds));
                                saveDialog.dismiss();

                                if (currentRecord != null){

                                    currentRecord.setFileName(createdResult.get("filename"));
                                    currentRecord.setStatus(1);
                                    currentRecord.setPath(createdResult.get("path"));

                                    // The record was inserted by stopRecording, so the update only
                                    // changes it if recording was stopped before saving.
                                    repository.updateRecord(currentRecord);
                                }


                            } else {
                                Toast.makeText(getActivity(), "Please enter your voice name", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            rlRecord.setVisibility(View.GONE);
                            ivRecordReplay.setSelected(false);
                            ivVoice.setSelected(false);
                            recordSeconds = 0;
                            tvRecordTime.setText(RecordFileUtils.formatSeconds(recordSeconds));
                            currentRecord = null;

                        }

                        @Override
                        public void onCancel() {

                            // Cancel closes the panel and drops currentRecord without updating the
                            // repository, so the stored record keeps the status it was created
                            // with.
                            rlRecord.setVisibility(View.GONE);
                            ivVoice.setSelected(false);
                            recordSeconds = 0;
                            tvRecordTime.setText(RecordFileUtils.formatSeconds(recordSeconds));
                            ivRecordReplay.setSelected(false);
                            currentRecord = null;
                        }
                    }
            );

            this.saveDialog.show();

        } else if (v.getId() == R.id.rlRecord) {
            // Tapping the panel closes it: recording and replay are ended, the recorder is
            // released without being stopped, and the counter is reset. Deselecting ivRecordPlay
            // also ends the record timer on its next tick.
            rlRecord.setVisibility(View.GONE);
            ivVoice.setSelected(false);
            ivRecordPlay.setSelected(false);

            this.stopPlayer();

            recordSeconds = 0;
            tvRecordTime.setText(RecordFileUtils.formatMillis(recordSeconds));

            if (mediaRecorder != null) {

                mediaRecorder.release();
                mediaRecorder = null;
            }
            if (currentRecord != null){
                // Runs only while a record is in progress; it asks the repository to remove
                // records still at status 0, the status a record keeps until it is saved.
                this.repository.deleteFilesByStatus(0);
            }

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else if (v.getId() == R.id.ivMore) {

        }else if (v.getId() == R.id.rlCopy){
            // Copies the current word's text, not the page content, to the clipboard under the
            // label "label".
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label",currentWord.getWord());

            clipboard.setPrimaryClip(clip);

            Toast.makeText(getActivity(), "You have copied", Toast.LENGTH_SHORT).show();
        }else if (v.getId() == R.id.rlSize){
            // The popup is anchored under the size button that was tapped.
            this.showSizeDialog(v);

        }
    }
}
