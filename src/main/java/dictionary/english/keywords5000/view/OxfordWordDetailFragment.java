/*
 * Displays one dictionary word in a WebView and manages its pronunciation audio, favourite flag
 * and a short voice recording. onCreateView reads the word list, index and mode from the host
 * activity's intent, binds the views and calls loadWord, which sets button visibility, checks the
 * favourite and cached-audio state and, while the stored page count is below 15, asks the
 * presenter for the definition. showWord, the listener method that receives a word, builds the
 * HTML page and routes link taps back into loadWord or to a picture screen. Audio plays from a
 * cached "lm.dict" file when one exists and is streamed otherwise, and downloads report back
 * through the DownloadListener methods. Recording, replay and saving share recorder, mediaPlayer,
 * filePath, voiceRecord and the second counters, which a Handler drives by reposting itself once a
 * second.
 */
package dictionary.english.keywords5000.view;

import android.Manifest;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import dictionary.english.keywords5000.data.model.Progress;
import dictionary.english.keywords5000.data.model.Stats;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.VoiceRecord;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.presenter.StatsPresenter;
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
import java.util.TimeZone;

/**
 * Detail screen for one word. It shows the entry in a WebView and handles pronunciation playback,
 * caching the audio in "lm.dict" folders, favourites and voice recording. It receives download
 * callbacks as a DownloadListener and word callbacks as a WordListener.
 */
public class OxfordWordDetailFragment extends android.support.v4.app.Fragment implements View.OnClickListener, DownloadListener, WordListener {

    /**
     * Created anew in each onDownloadStart, and onProgress posts message 0 to it, so it stays null
     * until the first download has started.
     */
    private Handler downloadHandler;
    /**
     * Latest progress written by onProgress and read by downloadHandler when it handles message 0.
     */
    private int downloadProgressValue;
    /**
     * Holds only the last task started: downloadAudio starts one task per file and overwrites this
     * field each time.
     */
    private DownloadTask audioDownloadTask;
    /**
     * Static, so the position is shared by every instance of this fragment and outlives it;
     * onCreateView sets it from the bundle, and the previous and next clicks shift it by one
     * before loadWord reads words at that index.
     */
    public static int selectedIndex = 0;
    /**
     * View references filled by bindViews from rootView; they are null until onCreateView has run
     * bindViews.
     */
    RelativeLayout wrapperLayout;
    TextView destinationText;
    TextView nextText;
    TextView prevText;
    TextView wordText;
    RelativeLayout rlSpeaker;
    RelativeLayout rlSa;
    RelativeLayout rlLike;
    RelativeLayout rlVoice;
    RelativeLayout rlPopupDownMp3;
    LinearLayout lnRecord;
    RelativeLayout rlSpeaker2;
    TextView notificationText;
    TextView tvRecordTime;
    TextView tvRecordReplay;
    RelativeLayout rlRecord;
    ImageView ivVoice;
    ImageView ivSa;
    ImageView ivLike;
    ImageView ivSpeaker;

    /**
     * Spinner shown in place of ivSpeaker while the British audio is loading; phatAmProgress2 does
     * the same for ivSpeaker2.
     */
    ProgressBar phatAmProgress1;

    ImageView ivRecordPlay;

    ImageView ivSpeaker2;
    RelativeLayout rlCopy;
    ImageView ivRecordReplay;

    ProgressBar phatAmProgress2;

    TextView tvRecordSave;

    RelativeLayout rlTong;
    RelativeLayout rlContent;

    WebView webView;

    ProgressBar loadingBar;

    RelativeLayout rlAudio;

    RelativeLayout rlSize;

    /**
     * Ring inside the download popup, separate from loadingBar, which covers the WebView while a
     * page is being prepared.
     */
    private RingProgressBar progressBar;

    View rootView;
    /**
     * Navigation mode: empty for a plain word, or "topic" or "full-topic" after a topic link; set
     * in onCreateView and by the link handler in showWord.
     */
    String type;
    /**
     * Captured in loadWord, so it is null until loadWord has run; the size popup changes its text
     * zoom while the seek bar moves.
     */
    WebSettings webSettings;

    /**
     * adsSettings is read once in onCreateView, and setupAds checks its streak on each counted
     * hit.
     */
    AdManager adManager;
    AdsStore adsStore;
    Stats adsSettings;

    /**
     * Created with the fragment, so it is bound to the Looper of the creating thread; the record
     * and replay tickers both post to it, and onDestroy clears it.
     */
    private Handler timerHandler = new Handler();
    /**
     * Counts down from the recorded length during replay; it is a boxed Integer, so startPlayback
     * must set it before the replay ticker unboxes it.
     */
    private Integer replaySeconds;
    /**
     * Length of the current recording in whole seconds, raised by one per tick while recording and
     * reset to 0 when recording starts, is saved or the panel closes.
     */
    private Integer recordSeconds;
    /**
     * Player for replaying the recording: null when idle, created by startPlayback, and released
     * by releasePlayer, onStop or closing the record panel.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Active recorder, non-null only from startRecording until stopRecording, onStop or closing
     * the record panel releases it.
     */
    private MediaRecorder recorder;
    /**
     * Static path of the file being recorded; startRecording sets it and the replay and save
     * actions read it, so instances share it.
     */
    private static String filePath;
    /**
     * Set only in topic mode; showWord appends the topic header whenever it is non-null.
     */
    Topic topic;

    /**
     * List delivered through the intent bundle; selectedIndex indexes into it.
     */
    ArrayList<Word> words;
    /**
     * Entry currently shown; loadWord replaces it, and every audio, like, copy and cache action
     * reads it.
     */
    Word word;
    /**
     * Kept in a field so that the OK callback can dismiss the dialog that invoked it.
     */
    InputDialog dialog;
    /**
     * True from onDownloadStart until onComplete; the download handler updates the ring only while it is
     * set.
     */
    boolean downloading;
    /**
     * Built with this fragment as its listener; it answers the favourite, stats and definition
     * requests made in loadWord and toggleLike.
     */
    StatsPresenter presenter;
    /**
     * Loads words and topics and stores voice records; created in onCreateView before the first
     * loadWord call.
     */
    TopicRepository wordRepository;
    /**
     * Pending row for the current recording: built by startRecording with status 0, replaced by
     * the inserted row in stopRecording, set to status 1 on save, and cleared after save or
     * cancel.
     */
    VoiceRecord voiceRecord;

    /**
     * Counts a "post" hit in AdsStore and, on success, loads an interstitial only when the ads
     * streak setting is 1 and the skipped count is above 2 and divisible by 4, so skipped values
     * 4, 8 and 12 trigger a load while 3, 5 and 6 do not.
     */
    private void setupAds() {
        adsStore.incrementHit("post", new ResultCallback<Progress>() {
            @Override
            public void onSuccess(Progress progress) {
                if(adsSettings.getStreak() == 1) {
                    if (progress.getSkipped() > 2) {
                        if (progress.getSkipped() % 4 == 0) {
                            String id = getResources().getString(R.string.ads_fullsreen_1);
                            adManager.loadInterstitialAd(id, new AdManager.LoadCallback() {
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
            }

            @Override
            public void onError(Progress result) {

            }
        });
    }

    /**
     * Looks up every view from rootView, so it must run after rootView has been inflated, and
     * registers this fragment as click listener for the buttons it finds.
     */
    private void bindViews() {


        wrapperLayout = rootView.findViewById(R.id.rlWrapper);
        rlContent = rootView.findViewById(R.id.rlContent);
        notificationText = rootView.findViewById(R.id.tvNotification);


        loadingBar = rootView.findViewById(R.id.progressBar);
        webView = rootView.findViewById(R.id.webview);

        destinationText = rootView.findViewById(R.id.tvDestination);
        nextText = rootView.findViewById(R.id.tvNext);
        prevText = rootView.findViewById(R.id.tvPrev);
        wordText = rootView.findViewById(R.id.tvWord);
        ivVoice = rootView.findViewById(R.id.ivVoice);
        ivSa = rootView.findViewById(R.id.ivSa);
        ivLike = rootView.findViewById(R.id.ivLike);
        ivSpeaker = rootView.findViewById(R.id.ivSpeaker);

        phatAmProgress1 = rootView.findViewById(R.id.progressBarPhatAm);

        rlSpeaker = rootView.findViewById(R.id.rlSpeaker);
        rlLike = rootView.findViewById(R.id.rlLike);
        rlSa = rootView.findViewById(R.id.rlSa);
        rlVoice = rootView.findViewById(R.id.rlVoice);
        progressBar = rootView.findViewById(R.id.progress_bar_download);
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
        phatAmProgress2 = rootView.findViewById(R.id.progressBarPhatAm2);

        rlCopy = rootView.findViewById(R.id.rlCopy);

        rlTong = rootView.findViewById(R.id.rlTong);
        rlSize = rootView.findViewById(R.id.rlSize);

        rlAudio = rootView.findViewById(R.id.rlAudio);

        // Each click registered below arrives in onClick, which picks the action by view id.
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
     * Sends the current state as 1 when liked and 0 when not. The icon is then set from the
     * callback result rather than flipped here, so it shows whatever setFavourite reports.
     */
    private void toggleLike() {
        int value = 0;

        if (ivLike.isSelected()) {
            value = 1;
        } else {
            value = 0;
        }

        presenter.setFavourite(PrefsStore.getLanguage(getActivity()), word.getId(), value, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                ivLike.setSelected(data);
            }

            @Override
            public void onError(Boolean result) {

            }
        });


    }

    /**
     * Replaces the entry with the bundled premium page and hides the audio bar; loadWord calls it
     * instead of requesting the definition once the stored count reaches 15.
     */
    private void showPremium() {

        rlAudio.setVisibility(RelativeLayout.GONE);
        webView.loadUrl("file:///android_asset/html/premium.html");

        // This client replaces the one showWord installs, so the word, topic and image links are
        // not handled on this page; every link is consumed by returning true, and only paths
        // starting with /now/ open the store page through an ACTION_VIEW intent.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                try {
                    URL url = new URL(requestUrl);
                    if (url.getPath().startsWith("/now/") == true) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=dictionary.english.lcmdict");
                        Intent intentGoole = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intentGoole);
                    }
                } catch (MalformedURLException e) {
                    // A malformed URL is only logged, and the navigation is still consumed by the
                    // return below.
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setVisibility(WebView.VISIBLE);
        loadingBar.setVisibility(ProgressBar.GONE);
    }


    /**
     * Caches the word's pronunciation files or, when ivSa shows them as cached already, asks to
     * delete them instead. The first check returns early only when both names are null or empty;
     * the rest of the method calls equals on both getters again, so it expects non-null names.
     */
    private void downloadAudio() {
        if ((word.getBreAudio() == null || word.getBreAudio().equals("")) && (word.getAmeAudio() == null || word.getAmeAudio().equals(""))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_spelling), Toast.LENGTH_SHORT).show();
            return;
        }

        // Slot 0 holds the British name when present and the American one otherwise; slot 1 is
        // filled only when both names exist.
        String[] audioFiles = new String[2];

        if (!word.getBreAudio().equals("") && !word.getAmeAudio().equals("")) {
            audioFiles[0] = word.getBreAudio();
            audioFiles[1] = word.getAmeAudio();
        } else if (!word.getBreAudio().equals("")) {
            audioFiles[0] = word.getBreAudio();
        } else if (!word.getAmeAudio().equals("")) {
            audioFiles[0] = word.getAmeAudio();
        }

        String language = PrefsStore.getLanguage(getActivity());

        language.equals("english-longman");


        // A selected ivSa means updateSaState found the files cached, so the tap turns into a
        // delete: a confirmation screen opens with request code 456, and onActivityResult calls
        // deleteAudioFiles when it comes back with 1456 and STATUS "OK".
        if (ivSa.isSelected()) {
            Intent intent = new Intent(getActivity(), ConfirmNotification2Activity.class);
            intent.putExtra("TITLE", getResources().getString(R.string.notification));
            intent.putExtra("DESCRIPTION", getResources().getString(R.string.want_delete_file));
            intent.putExtra("BTN_OK", getResources().getString(R.string.confirm));
            intent.putExtra("TYPE", "");
            startActivityForResult(intent, 456);
            return;
        } else {


            // From API 23 the storage permission is checked at run time, and a missing grant leads
            // to a code-99 request and an early return; below API 23 the download starts straight
            // away in the else branch.
            if (Build.VERSION.SDK_INT > 22) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // When the user has refused before, an explanation dialog comes first, and its
                    // OK button makes the same code-99 request.
                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.")
                                .setTitle("Permission required");

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        99);
                            }
                        });
                        builder.create().show();
                    } else {
                        android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                99);
                    }
                    return;
                }
                // Each file gets its own DownloadTask with id 1 and this fragment as listener, so
                // onDownloadStart, onProgress and onComplete can fire once per file; the URL is
                // the fixed remote base plus the stored file name.
                if (audioFiles.length > 0) {

                    for (int i = 0; i < audioFiles.length; i++) {
                        String filename = audioFiles[i];
                        String audioUrl = "http://dict.example/resources/oxford/english/mp3/" + audioFiles[i];
                        audioDownloadTask = new DownloadTask(getActivity(), 1, filename, this);
                        audioDownloadTask.execute(new String[]{audioUrl});
                    }
                }
            } else {
                // Same loop as above, for versions that grant storage at install time.
                if (audioFiles.length > 0) {

                    for (int i = 0; i < audioFiles.length; i++) {
                        String filename = audioFiles[i];
                        String audioUrl = "http://dict.example/resources/oxford/english/mp3/" + audioFiles[i];
                        audioDownloadTask = new DownloadTask(getActivity(), 1, filename, this);
                        audioDownloadTask.execute(new String[]{audioUrl});
                    }
                }

            }
        }
    }


    /**
     * Marks ivSa selected when every audio file the word names exists in one lm.dict folder,
     * looking in external storage first and in the app files folder second, and clears it
     * otherwise. With two names both files must sit in the same folder; one in each leaves the
     * flag cleared. Like downloadAudio, it calls equals on both names, so neither may be null.
     */
    private void updateSaState() {

        if (!word.getBreAudio().equals("") && !word.getAmeAudio().equals("")) {

            String audio1 = word.getBreAudio();
            String audio2 = word.getAmeAudio();

            File sc_audio1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio1);
            File sc_audio2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio2);

            if (sc_audio1.exists() && sc_audio2.exists()) {
                ivSa.setSelected(true);
                return;
            }

            File ob_audio1 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio1);
            File ob_audio2 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio2);

            if (ob_audio1.exists() && ob_audio2.exists()) {
                ivSa.setSelected(true);
                return;
            }

        } else if (!word.getBreAudio().equals("")) {

            String audio1 = word.getBreAudio();
            File sc_audio1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio1);
            if (sc_audio1.exists()) {
                ivSa.setSelected(true);
                return;
            }
            File ob_audio1 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio1);
            if (ob_audio1.exists()) {
                ivSa.setSelected(true);
                return;
            }

        } else if (!word.getAmeAudio().equals("")) {
            String audio2 = word.getAmeAudio();
            File sc_audio2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio2);
            if (sc_audio2.exists()) {
                ivSa.setSelected(true);
                return;
            }
            File ob_audio2 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio2);
            if (ob_audio2.exists()) {
                ivSa.setSelected(true);
                return;
            }
        }

        ivSa.setSelected(false);

    }


    /**
     * Removes the word's cached audio and clears ivSa when a deletion succeeds, trying external
     * storage first and the app files folder second. With two names the external pair is deleted
     * only when both exist, and otherwise both app-folder copies are tried; with one name the
     * external copy is tried and then the app copy. If no delete reports success, ivSa keeps its
     * state.
     */
    private void deleteAudioFiles() {
        if (PermissionChecker.hasStoragePermission(getActivity())) {
            if (!word.getBreAudio().equals("") && !word.getAmeAudio().equals("")) {

                String audio1 = word.getBreAudio();
                String audio2 = word.getAmeAudio();

                File sc_audio1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio1);
                File sc_audio2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio2);

                if (sc_audio1.exists() && sc_audio2.exists()) {

                    // The && short-circuits, so when the first delete fails the second file is not
                    // attempted and the method falls through with ivSa still selected.
                    if (sc_audio1.delete() && sc_audio2.delete()) {
                        ivSa.setSelected(false);
                        return;
                    }

                } else {

                    File ob_audio1 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio1);
                    File ob_audio2 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio2);

                    if (ob_audio1.delete() && ob_audio2.delete()) {
                        ivSa.setSelected(false);
                        return;
                    }

                }

            } else if (!word.getBreAudio().equals("")) {

                String audio1 = word.getBreAudio();
                File sc_audio1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio1);
                if (sc_audio1.delete()) {
                    ivSa.setSelected(false);
                    return;
                }
                File ob_audio1 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio1);

                if (ob_audio1.delete()) {
                    ivSa.setSelected(false);
                    return;
                }

            } else if (!word.getAmeAudio().equals("")) {
                String audio2 = word.getAmeAudio();
                File sc_audio2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + audio2);
                if (sc_audio2.delete()) {
                    ivSa.setSelected(false);
                    return;
                }

                File ob_audio2 = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict/" + audio2);

                if (ob_audio2.delete()) {
                    ivSa.setSelected(false);
                    return;
                }
            } else {
                // A word with no audio names has nothing to delete, so the flag is simply cleared.
                ivSa.setSelected(false);
            }

        } else {
            // Without PermissionChecker approval no file is touched and only this toast appears.
            Toast.makeText(getActivity(), "No file permissions", Toast.LENGTH_SHORT).show();
        }
        return;
    }


    /**
     * Shows or hides the recording panel and keeps ivVoice's selected flag in step with it.
     */
    private void toggleVoice() {
        if (!ivVoice.isSelected()) {
            ivVoice.setSelected(true);
            rlRecord.setVisibility(RelativeLayout.VISIBLE);
        } else {
            ivVoice.setSelected(false);
            rlRecord.setVisibility(RelativeLayout.GONE);
        }
    }

    /**
     * One button both starts and stops recording: its new selected state goes to toggleRecord, and
     * replay and save stay disabled while it is selected. That flag also gates the record ticker,
     * so clearing it ends the tick chain.
     */
    private void toggleRecordPlay() {
        boolean rec = !ivRecordPlay.isSelected();
        ivRecordPlay.setSelected(rec);
        toggleRecord(rec);
        tvRecordTime.setSelected(rec);
        ivRecordReplay.setEnabled(!rec);
        tvRecordSave.setEnabled(!rec);

    }

    /**
     * Pauses without releasing, so the player stays allocated until releasePlayer, onStop or
     * closing the panel frees it; startPlayback always builds a new player rather than resuming
     * this one.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * The row is inserted before the recorder is stopped. The returned record replaces
     * voiceRecord, so the later save updates that row. Nothing happens unless both a recorder and
     * a pending record exist. If stop throws, the recorder is released and cleared all the same.
     */
    private void stopRecording() {
        try {
            if (recorder != null && voiceRecord != null) {

                voiceRecord = wordRepository.insertRecord(voiceRecord);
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
     * Prepares the file at filePath on the calling thread, starts playback from its beginning,
     * copies recordSeconds into replaySeconds and starts the countdown next to the replay button.
     * If the file cannot be read, the IOException is swallowed and no countdown starts.
     */
    private void startPlayback() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Example: after a 7-second recording the replay label shows 6, 5 and so on down to 0,
            // one step per second, and at the tick after 0 it hides and the player is released.
            replaySeconds = recordSeconds;
            startReplayTimer();
        } catch (IOException e) {

        }
    }

    /**
     * Frees the player if there is one and clears ivRecordReplay, which also ends the replay
     * countdown at its next tick, because that tick checks the flag.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        ivRecordReplay.setSelected(false);
    }

    /**
     * Posts one tick a second while ivRecordPlay stays selected; each tick adds one to
     * recordSeconds, shows it through formatSeconds and posts the next tick. Once the button is
     * deselected, the next tick ends the chain without changing the count.
     */
    private void startRecordTimer() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (ivRecordPlay.isSelected()) {
                    recordSeconds++;
                    tvRecordTime.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    startRecordTimer();
                }
            }
        };

        // The first increment lands a second after the start, so a recording stopped after 2.5
        // seconds shows 2.
        timerHandler.postDelayed(runnable, 1000);
    }

    /**
     * Counts replaySeconds down once a second while ivRecordReplay is selected; at zero it hides
     * the label, deselects the button and releases the player, which ends the chain. If the button
     * is deselected elsewhere, the chain stops at its next tick and leaves the label as it was.
     */
    private void startReplayTimer() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (ivRecordReplay.isSelected()) {
                    if (replaySeconds > 0) {
                        tvRecordReplay.setVisibility(TextView.VISIBLE);
                        replaySeconds--;
                        tvRecordReplay.setText(RecordFileUtils.formatSeconds(replaySeconds));
                        startReplayTimer();
                    } else {
                        tvRecordReplay.setVisibility(TextView.GONE);
                        ivRecordReplay.setSelected(false);
                        releasePlayer();
                    }
                }
            }
        };

        timerHandler.postDelayed(runnable, 1000);
    }

    /**
     * Opens a drop-down below the tapped view with a seek bar for the text size of the entry. The
     * popup background follows three known theme colours, and any other colour keeps the layout's
     * own background.
     */
    private void showSizePopup(View v) {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getLayoutInflater();
        View convertView = layoutInflater.inflate(
                R.layout.popup_change_size_content, null);

        RelativeLayout rlWrapper = convertView.findViewById(R.id.rlWrapSize);
        String themeColor = PrefsStore.getThemeColor(getActivity());
        if (themeColor.equals("#025197")) {
            rlWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_pop));
        } else if (themeColor.equals("#03AE9E")) {
            rlWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_pop));
        } else if (themeColor.equals("#B80E1D")) {
            rlWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_pop));
        }

        SeekBar seekBar = convertView.findViewById(R.id.sbSize);

        // The bar runs from 0 to 200 and each value goes straight to setTextZoom as a percentage,
        // so 100 is normal size and 150 is half as large again; loadWord reads the same saved
        // value back.
        seekBar.setMax(200);
        seekBar.setProgress(PrefsStore.getContentSize(getActivity()));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Runs on every step of a drag, saving the size each time; webSettings must
                // already have been set by loadWord.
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

        PopupWindow popup = new PopupWindow(getActivity());
        popup.setContentView(convertView);

        // Set content width and height

        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Closes the popup window when touch outside of it - when looses focus
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // Show anchored to button
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(v);
    }

    /**
     * Plays the British ("bre") or American ("ame") pronunciation: from the external lm.dict file
     * when it exists and PermissionChecker approves storage, otherwise streamed from the remote
     * base when the network is up; any other type does nothing. Only the external folder is
     * checked here, not the app files folder. The speaker icon shows a spinner until AudioPlayTask
     * reports that playback started, then the wave animation runs until onComplete restores the
     * flag icon.
     */
    private void playAudio(String type) {


        try {
            if (type.equals("bre")) {
                if (word.getBreAudio().length() > 0) {
                    String audio1 = word.getBreAudio();
                    String audio2 = word.getAmeAudio();

                    String path = Environment.getExternalStorageDirectory() + "/lm.dict/" + audio1;

                    File file = new File(path);

                    // An existing file without PermissionChecker approval is neither played nor
                    // streamed; only a toast appears.
                    if (file.exists()) {

                        if (PermissionChecker.hasStoragePermission(getActivity())) {

                            ivSpeaker.setImageBitmap(null);
                            ivSpeaker.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable animation = (AnimationDrawable) ivSpeaker.getBackground();

                            // Sizes are given in dp and converted to pixels, and the int cast
                            // truncates: at density 2.625, 22 dp gives 57.75 and becomes 57 px.
                            float density = getResources().getDisplayMetrics().density;
                            int width = (int) (22 * density);
                            int height = (int) (22 * density);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker.setLayoutParams(layoutParams);

                            String sc_audio = file.getAbsolutePath();

                            AudioPlayTask mAudioPlayTask = new AudioPlayTask(getActivity(), sc_audio, "", new AudioPlayTask.PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    ivSpeaker.setVisibility(ImageView.GONE);
                                    phatAmProgress1.setVisibility(ProgressBar.VISIBLE);
                                }

                                @Override
                                public void onPlaybackStarted() {
                                    ivSpeaker.setVisibility(ImageView.VISIBLE);
                                    phatAmProgress1.setVisibility(ProgressBar.GONE);
                                    animation.start();
                                }

                                @Override
                                public void onComplete() {
                                    // The try matters because onComplete can arrive after the
                                    // fragment has left its activity, when getResources throws;
                                    // that failure is ignored and the icon is left as it was.
                                    try {
                                        animation.stop();
                                        ivSpeaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));
                                        float density = getResources().getDisplayMetrics().density;
                                        int width = (int) (22 * density);
                                        int height = (int) (20 * density);
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        ivSpeaker.setLayoutParams(layoutParams);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            mAudioPlayTask.execute();
                            return;
                        } else {
                            Toast.makeText(getActivity(), "No file permissions", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {

                        // Network availability is checked only on the streaming path, so a cached
                        // file plays offline.
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            ivSpeaker.setImageBitmap(null);
                            ivSpeaker.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable animation = (AnimationDrawable) ivSpeaker.getBackground();
                            float density = getResources().getDisplayMetrics().density;
                            int width = (int) (22 * density);
                            int height = (int) (20 * density);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker.setLayoutParams(layoutParams);

                            // The URL is the fixed remote base plus the stored file name, the same
                            // rule downloadAudio and showWord use.
                            String audioUrl = "http://dict.example/resources/oxford/english/mp3/" + word.getBreAudio();

                            AudioPlayTask mAudioPlayTask = new AudioPlayTask(getActivity(), audioUrl, "", new AudioPlayTask.PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    ivSpeaker.setVisibility(ImageView.GONE);
                                    phatAmProgress1.setVisibility(ProgressBar.VISIBLE);
                                }

                                @Override
                                public void onPlaybackStarted() {
                                    ivSpeaker.setVisibility(ImageView.VISIBLE);
                                    phatAmProgress1.setVisibility(ProgressBar.GONE);
                                    animation.start();
                                }

                                @Override
                                public void onComplete() {
                                    try {
                                        animation.stop();
                                        ivSpeaker.setBackgroundDrawable(getResources().getDrawable(R.drawable.bre_icon));
                                        float density = getResources().getDisplayMetrics().density;
                                        int width = (int) (22 * density);
                                        int height = (int) (20 * density);
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        ivSpeaker.setLayoutParams(layoutParams);
                                    } catch (Exception e) {

                                    }
                                }

                            });

                            mAudioPlayTask.execute();
                            return;
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    // An empty name only shows a toast; loadWord hides this button when the
                    // British name is empty.
                    Toast.makeText(getActivity(), "Empty", Toast.LENGTH_SHORT).show();
                    return;
                }

            } else if (type.equals("ame")) {


                // Same flow as the British branch, but on ivSpeaker2 and phatAmProgress2,
                // restoring ame_icon when playback ends.
                if (word.getAmeAudio().length() > 0) {
                    String audio = word.getAmeAudio();
                    String path = Environment.getExternalStorageDirectory() + "/lm.dict/" + audio;

                    File file = new File(path);


                    if (file.exists()) {
                        if (PermissionChecker.hasStoragePermission(getActivity())) {
                            ivSpeaker2.setImageBitmap(null);
                            ivSpeaker2.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable animation = (AnimationDrawable) ivSpeaker2.getBackground();
                            float density = getResources().getDisplayMetrics().density;
                            int width = (int) (22 * density);
                            int height = (int) (20 * density);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker2.setLayoutParams(layoutParams);

                            String sc_audio = file.getAbsolutePath();
                            AudioPlayTask mAudioPlayTask = new AudioPlayTask(getActivity(), sc_audio, "", new AudioPlayTask.PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    ivSpeaker2.setVisibility(ImageView.GONE);
                                    phatAmProgress2.setVisibility(ProgressBar.VISIBLE);
                                }

                                @Override
                                public void onPlaybackStarted() {
                                    ivSpeaker2.setVisibility(ImageView.VISIBLE);
                                    phatAmProgress2.setVisibility(ProgressBar.GONE);
                                    animation.start();
                                }

                                @Override
                                public void onComplete() {
                                    try {
                                        animation.stop();
                                        ivSpeaker2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));

                                        float density = getResources().getDisplayMetrics().density;
                                        int width = (int) (22 * density);
                                        int height = (int) (20 * density);
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        ivSpeaker2.setLayoutParams(layoutParams);
                                    } catch (Exception e) {

                                    }
                                }

                            });
                            mAudioPlayTask.execute();
                            return;
                        } else {
                            Toast.makeText(getActivity(), "No file permissions", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            ivSpeaker2.setImageBitmap(null);
                            ivSpeaker2.setBackgroundResource(R.drawable.wave_animation);
                            final AnimationDrawable animation = (AnimationDrawable) ivSpeaker2.getBackground();
                            float density = getResources().getDisplayMetrics().density;
                            int width = (int) (22 * density);
                            int height = (int) (22 * density);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            ivSpeaker2.setLayoutParams(layoutParams);

                            String audioUrl = "http://dict.example/resources/oxford/english/mp3/" + word.getAmeAudio();
                            AudioPlayTask mAudioPlayTask = new AudioPlayTask(getActivity(), audioUrl, "", new AudioPlayTask.PlaybackCallback() {
                                @Override
                                public void onStart() {
                                    ivSpeaker2.setVisibility(ImageView.GONE);
                                    phatAmProgress2.setVisibility(ProgressBar.VISIBLE);
                                }

                                @Override
                                public void onPlaybackStarted() {
                                    ivSpeaker2.setVisibility(ImageView.VISIBLE);
                                    phatAmProgress2.setVisibility(ProgressBar.GONE);
                                    animation.start();
                                }

                                @Override
                                public void onComplete() {
                                    try {
                                        animation.stop();
                                        ivSpeaker2.setBackgroundDrawable(getResources().getDrawable(R.drawable.ame_icon));
                                        float density = getResources().getDisplayMetrics().density;
                                        int width = (int) (22 * density);
                                        int height = (int) (20 * density);
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        ivSpeaker2.setLayoutParams(layoutParams);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            mAudioPlayTask.execute();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    Toast.makeText(getActivity(), "Empty", Toast.LENGTH_SHORT).show();
                    return;
                }

            }
        } catch (Exception e) {
            // Any exception raised while starting playback in either branch is logged here and
            // does not propagate to the click handler.
            e.printStackTrace();
        }
    }


    /**
     * Inflates the layout without a parent, reads its input from the host activity's intent rather
     * than fragment arguments, and loads the first word. The intent must carry a "WORD" bundle
     * holding "objects", "index" and "type", and index must lie within the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_word_detail_oxford, null);

        adManager = new AdManager(getActivity());
        adsStore = new AdsStore(getActivity());
        adsSettings = adsStore.getAds();

        Bundle bundle = getActivity().getIntent().getBundleExtra("WORD");

        words = (ArrayList<Word>) bundle.getSerializable("objects");
        selectedIndex = bundle.getInt("index");
        word = words.get(selectedIndex);
        String type = bundle.getString("type");
        this.type = type;
        // Views must be bound, and the repository and presenter created, before loadWord
        // runs, because it sets view visibility and queries presenter.
        bindViews();
        String topicId = "";

        wordRepository = new TopicRepository(getActivity());
        presenter = new StatsPresenter(this, getActivity());

        // Only an empty type and "topic" lead to loadWord; with any other type no word is loaded
        // here.
        if (type.equals("")) {
            topicId = "";
            loadWord(topicId, type);
        } else if (type.equals("topic")) {
            topic = (Topic) bundle.getSerializable("topic");
            // In topic mode the topic's code is the id, so loadWord looks the word up through
            // loadWordByName.
            topicId = topic.getCode();
            loadWord(topicId, type);
        }


        // A fresh AdManager, not the adManager field, shows the banner, and rlTong and rlRecord
        // are handed to it.
        new AdManager(getActivity()).showBanner(getResources().getString(R.string.ads_1), rlTong, rlRecord);
        return rootView;
    }


    /**
     * Opens the download popup, clears ivSa until onComplete sets it, raises the downloading flag
     * and builds a fresh handler for progress messages; with two files each start replaces the
     * handler.
     */
    @Override
    public void onDownloadStart(int id, int percent) {
        ivSa.setSelected(false);
        rlPopupDownMp3.setVisibility(RelativeLayout.VISIBLE);
        progressBar.setVisibility(RingProgressBar.VISIBLE);
        downloading = true;

        // A Handler built with no arguments binds to the Looper of the calling thread, so onDownloadStart
        // has to be called on a thread that has one, such as the main thread.
        downloadHandler = new Handler() {
            // Message 0 copies downloadProgressValue onto the ring, and the empty completion
            // listener is registered again on every message.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (downloading) {
                            progressBar.setProgress(downloadProgressValue);
                            progressBar.setOnProgressListener(new RingProgressBar.OnProgressListener() {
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
     * onDownloadStart must have run before this, because downloadHandler is created there. The progress is
     * stored in downloadProgressValue and message 0 is posted, so the handler pushes it onto the
     * ring from its own thread. Once downloading is false, the handler ignores it.
     */
    @Override
    public void onProgress(int id, final int percent, final int progress) {
        new Thread(new Runnable() {
            public void run() {
                progressBar.setProgress(progress);
                downloadProgressValue = progress;
                downloadHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Only request 456 from downloadAudio's confirmation is handled: result code 1456 together
     * with STATUS "OK" runs the delete and shows the success toast. When both codes match, data
     * must be non-null, because STATUS is read from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 456 && resultCode == 1456 && data.getStringExtra("STATUS").equals("OK")) {
            deleteAudioFiles();
            Toast.makeText(getActivity(), getResources().getString(R.string.success_delete_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends a download: lowering the flag makes later progress messages no-ops, the popup and ring
     * are hidden, ivSa is marked cached, a toast appears and setupAds counts another ad hit.
     */
    @Override
    public void onComplete(int id, int percent, File output) {
        downloading = false;
        rlPopupDownMp3.setVisibility(RelativeLayout.GONE);
        progressBar.setVisibility(RingProgressBar.GONE);
        ivSa.setSelected(true);
        Toast.makeText(getActivity(), getResources().getString(R.string.cache_file_success), Toast.LENGTH_SHORT).show();
        setupAds();
    }

    @Override
    public void onDownloadError(int id, int percent, String error) {
    }


    /**
     * Handled only from API 23. Code 99 comes from downloadAudio. On grant, the "lm.dict" folder
     * is created, on external storage when its root exists and in the app files folder otherwise,
     * and the download is retried. Code 100 comes from toggleRecord: once the microphone is granted,
     * "lm.dict.record" is created the same way and recording starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT > 22) {
            switch (requestCode) {
                case 99:
                    // Only the first result is read, since code 99 asks for a single permission.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        File myDir;
                        if (Environment.getExternalStorageDirectory().exists()) {
                            myDir = new File(Environment.getExternalStorageDirectory() + "/lm.dict");
                            if (!myDir.exists()) {
                                // mkdir creates only the last level, which suffices because the
                                // parent is the storage root or the app files folder; an existing
                                // folder is left as it is.
                                myDir.mkdir();
                            }
                        } else {
                            myDir = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict");

                            if (!myDir.exists()) {
                                myDir.mkdir();
                            }
                        }
                        // Calling downloadAudio again repeats its checks, now with the permission
                        // granted, so the download proceeds.
                        downloadAudio();
                    } else {
                        Toast.makeText(getActivity(), "App does not download this file because you have denied permission access SD-CARD.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 100:
                    // the microphone is asked for first; recording needs it granted
                    if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                    // Same folder rule as for code 99, using the record folder name.
                    File myRecordDir;
                    if (Environment.getExternalStorageDirectory().exists()) {
                        myRecordDir = new File(Environment.getExternalStorageDirectory() + "/lm.dict.record");
                        if (!myRecordDir.exists()) {
                            myRecordDir.mkdir();
                        }
                    } else {
                        myRecordDir = new File(getActivity().getFilesDir().getAbsolutePath() + "/lm.dict.record");
                        if (!myRecordDir.exists()) {
                            myRecordDir.mkdir();
                        }
                    }

                    // startRecording is called directly rather than through toggleRecord, because
                    // toggleRecordPlay already marked the record button selected, and the ticker
                    // that startRecording starts relies on that flag.
                    startRecording();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the full HTML page for the given word and loads it from a string. The entry HTML has
     * its image, mp3 and CallImage references prefixed with the remote base, cached audio paths
     * are injected as JavaScript variables for the bundled scripts, and each non-empty entry adds
     * one to the stored count that loadWord compares against 15.
     */
    @Override
    public void showWord(final Word word) {

        // Before API 18 clearView blanks the old page, and later versions load about:blank
        // instead, so the previous entry disappears before the new one is built.
        if (Build.VERSION.SDK_INT < 18) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        File audio1;
        File audio2;

        String content = "";

        // getOxford must be non-null; an empty entry leaves content empty, which falls through to
        // the No Data page below.
        if (word.getOxford().length() > 0) {
            // Each replace rewrites every occurrence, so src="cat.png" becomes src=" followed by
            // the remote images base and cat.png.
            content = word.getOxford().replace("src=\"", "src=\"http://dict.example/resources/oxford/english/images/");
            content = content.replace("data-src-mp3=\"", "data-src-mp3=\"http://dict.example/resources/oxford/english/mp3/");
            content = content.replace("CallImage('", "CallImage('http://dict.example/resources/oxford/english/images/");
            content = content.replace("From English Dictionary - King", "From English Dictionary");

        }

        String scriptAudio = "";
        // Paths are injected only when PermissionChecker approves storage; a missing file
        // contributes an empty string, so the scripts see '' for it. Only external lm.dict files
        // are looked at here.
        if (PermissionChecker.hasStoragePermission(getActivity())) {
            audio1 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + word.getBreAudio());
            audio2 = new File(Environment.getExternalStorageDirectory() + "/lm.dict/" + word.getAmeAudio());
            String audioPath1 = audio1.exists() == false ? "" : audio1.getAbsolutePath();
            String audioPath2 = audio2.exists() == false ? "" : audio2.getAbsolutePath();
            scriptAudio = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '" + audioPath1 + "';\n" +
                    "\tvar phat_am_2 = '" + audioPath2 + "';\n" +
                    " </script>";
        } else {
            scriptAudio = " <script type=\"text/javascript\">\n" +
                    "\tvar phat_am_1 = '';\n" +
                    "\tvar phat_am_2 = '';\n" +
                    " </script>";
        }

        String htmlHead = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                "    \n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                "   \n" +
                "    <link href=\"oxf2/css/interface.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"oxf2/css/responsive.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "    <link href=\"oxf2/css/oxford.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                "\n" +
                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                "    <script type=\"text/javascript\" src=\"file:///android_asset/oxf2/js/jquery-3.2.1.min.js\"></script>\n" +
                scriptAudio +

                "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/oxf2/js/oxford.js\"></script>\n" +
                "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/oxf2/js/jquery.lightbox-0.5.min.js\"></script>\n" +
                "   \t<script language=\"JavaScript\" type=\"text/javascript\" src=\"file:///android_asset/oxf2/js/init.js\"></script>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div id=\"main-container\"  class=\"main-container\">";

        String[] topicHeader = {""};
        if (topic != null) {
            type.equals("full-topic");
        }

        StringBuilder htmlBuilder = new StringBuilder();

        htmlBuilder.append(htmlHead);

        // The title is added unless the content is the literal text "null", so an empty entry
        // still gets a title above No Data.
        if (!content.equals("null")) {
            htmlBuilder.append("<h1 class=\"title\">" + word.getWord() + "</h1>");
        }

        if (topic != null) {
            htmlBuilder.append(topicHeader[0]);
        }


        // The No Data case also hides the audio bar. Otherwise the stored count rises by one per
        // displayed entry: from 14 it becomes 15, and the next loadWord call shows the premium
        // page instead.
        if (content.equals("null") || content.equals("") || content == null) {
            content = "<p class=\"no-data\">No Data</p>";
            rlAudio.setVisibility(RelativeLayout.GONE);
        } else {
            int totalHit = PrefsStore.getOxfordLimit(getActivity());
            int hit = totalHit + 1;
            PrefsStore.saveOxfordLimit(getActivity(), hit);
        }

        htmlBuilder.append(content).append("</div>\n    \n" +
                "</body>\n" +
                "</html>");

        // File access lets the page pull its stylesheets and scripts from the app's assets.
        webView.getSettings().setAllowFileAccess(true);
        // The base has no trailing slash, so relative paths such as oxf2/css/oxford.css resolve
        // against the android_asset root rather than inside the html folder.
        webView.loadDataWithBaseURL("file:///android_asset/html", htmlBuilder.toString(), "text/html", "utf-8", null);
        webView.setVisibility(WebView.VISIBLE);
        loadingBar.setVisibility(ProgressBar.GONE);

        // The object is exposed to page scripts under the name "OK"; its CallImage opens the
        // picture screen with the word passed to showWord and the image URL the page supplies.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void CallImage(String img) {
                Intent intent = new Intent(getActivity(), WordDetailPictureActivity.class);
                intent.putExtra("WORD", word);
                intent.putExtra("IMG", img);
                startActivity(intent);
            }


        }, "OK");
        // Every link is consumed here, since the method always returns true: /dictionary/ resets
        // to plain mode and loads by code, /topic/ and /full-topic/ fetch the topic and load
        // through its code in topic mode, /img/ opens the picture screen, and anything else is
        // dropped.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
                try {
                    URL url = new URL(requestUrl);

                    if (url.getPath().startsWith("/dictionary/") == true) {
                        // Clearing topic stops showWord from appending the topic header for the
                        // linked word.
                        topic = null;
                        type = "";
                        // For the path /dictionary/run the id becomes run, which loadWord looks up
                        // by code because the type is empty.
                        String id = url.getPath().replace("/dictionary/", "");
                        loadWord(id, "");

                    } else if (url.getPath().startsWith("/topic/") == true) {
                        type = "topic";
                        String topicId = url.getPath().replace("/topic/", "");
                        wordRepository.loadTopicByCode(topicId, new ResultCallback<Topic>() {
                            @Override
                            public void onSuccess(Topic data) {
                                // The fetched topic becomes the topic field, and its code, not the
                                // path text, is passed to loadWord.
                                topic = data;
                                loadWord(data.getCode(), "topic");
                            }

                            @Override
                            public void onError(Topic result) {

                            }
                        });
                    } else if (url.getPath().startsWith("/full-topic/") == true) {
                        type = "full-topic";
                        String topicId = url.getPath().replace("/full-topic/", "");
                        wordRepository.loadTopicByCode(topicId, new ResultCallback<Topic>() {
                            @Override
                            public void onSuccess(Topic data) {
                                topic = data;
                                loadWord(data.getCode(), "topic");
                            }

                            @Override
                            public void onError(Topic result) {

                            }
                        });
                    } else if (url.getPath().startsWith("/img/")) {
                        String img = url.getPath().replace("/img/", "");
                        // Slashes are stripped, so /img/a/b.png becomes ab.png before the remote
                        // image base is prefixed.
                        img = img.replace("/", "");
                        Intent intent = new Intent(getActivity(), WordDetailPictureActivity.class);
                        intent.putExtra("WORD", word);
                        intent.putExtra("IMG", "http://dict.example/resources/oxford/english/images/" + img);
                        startActivity(intent);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

    }

    /**
     * Chooses the word to show and refreshes everything that depends on it: an empty id re-reads
     * words at selectedIndex, topic mode looks the id up by name, any other mode by code, and only
     * a non-null result replaces word. It then sets the speaker and cache buttons, requests the
     * favourite state, rechecks the cache flag, prepares the WebView and, below the limit,
     * requests the definition and counts an ad hit.
     */
    public void loadWord(final String id, String type) {

        // The previous and next clicks call this with an empty id after shifting selectedIndex, so
        // the index must stay within words.
        if (id.equals("")) {
            word = words.get(selectedIndex);
        } else {
            if (type.equals("topic")) {
                wordRepository.loadWordByName(id, new ResultCallback<Word>() {
                    @Override
                    public void onSuccess(Word data) {
                        if (data != null) {
                            word = data;
                        }
                    }

                    @Override
                    public void onError(Word result) {

                    }
                });
            } else {

                wordRepository.loadWordByCode(id, new ResultCallback<Word>() {
                    @Override
                    public void onSuccess(Word data) {
                        if (data != null) {
                            word = data;
                        }
                    }

                    @Override
                    public void onError(Word result) {

                    }
                });
            }
        }

        // Each speaker button shows only when its audio name is non-empty; the getters are read
        // with length before any null test, so they must not return null.
        if (word.getBreAudio().length() == 0 || word.getBreAudio().equals("") || word.getBreAudio() == null) {
            rlSpeaker.setVisibility(RelativeLayout.GONE);
        } else {
            rlSpeaker.setVisibility(RelativeLayout.VISIBLE);
        }

        if (word.getAmeAudio().length() == 0 || word.getAmeAudio().equals("") || word.getAmeAudio() == null) {
            rlSpeaker2.setVisibility(RelativeLayout.GONE);
        } else {
            rlSpeaker2.setVisibility(RelativeLayout.VISIBLE);
        }

        // The cache button hides only when both names are empty, so a word with just one audio
        // file can still be cached.
        if (word.getBreAudio().length() == 0 && word.getAmeAudio().length() == 0) {
            rlSa.setVisibility(RelativeLayout.GONE);
        } else {
            rlSa.setVisibility(RelativeLayout.VISIBLE);
        }


        // The favourite lookup's result goes back to presenter.showStatsState; setLiked is the
        // listener method that sets the heart icon.
        presenter.checkStats(word.getId(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                presenter.showStatsState(data);
            }

            @Override
            public void onError(Boolean result) {

            }
        });


        updateSaState();

        // The spinner stays up and the WebView hidden until showWord or showPremium swaps them
        // back.
        loadingBar.setVisibility(ProgressBar.VISIBLE);


        webView.setVisibility(WebView.GONE);
        // Settings are applied on every call: the zoom comes from the value the size popup saves,
        // and JavaScript is enabled for the bundled page scripts.
        webSettings = webView.getSettings();
        webSettings.setTextZoom(PrefsStore.getContentSize(getActivity()));
        webView.getSettings().setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        int totalHit = PrefsStore.getOxfordLimit(getActivity());

        // showWord adds one to this count for each entry it displays, so once 15 entries have been
        // shown every further load goes to the premium page and skips both the definition request
        // and setupAds.
        if(totalHit >= 15) {
            showPremium();
            return;
        }

        // The loaded definition is handed to presenter.showStats, and the page itself is built in
        // showWord.
        presenter.loadOxfordDefinition(word, new ResultCallback<Word>() {
            @Override
            public void onSuccess(Word data) {
                presenter.showStats(data);
            }

            @Override
            public void onError(Word result) {

            }
        });


        // Every word load counts one ad hit, on top of the one onComplete counts after a download.
        setupAds();

    }


    /**
     * Listener callback that sets the favourite icon straight from the given flag.
     */
    @Override
    public void setLiked(boolean liked) {
        ivLike.setSelected(liked);
    }

    /**
     * Formats the current time as year-month-day and 24-hour hours:minutes:seconds in one fixed
     * named time zone rather than the device's, so 2:05 pm there gives a time part of 14:05:00;
     * startRecording stores it in the new VoiceRecord.
     */
    public String currentTimestamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        Date now = new Date();
        return df.format(now);
    }

    /**
     * Resets the counter and replay state, asks RecordFileUtils for a new file, prepares a pending
     * VoiceRecord with status 0 and the current timestamp, then records AMR narrow-band audio from
     * the microphone into that file and starts the one-second ticker.
     */
    public void startRecording() {

        tvRecordReplay.setVisibility(TextView.GONE);
        recordSeconds = 0;
        tvRecordTime.setText(RecordFileUtils.formatSeconds(recordSeconds));
        ivRecordReplay.setSelected(false);

        HashMap<String, String> data = RecordFileUtils.createRecordFile(getActivity());
        filePath = data.get("path");

        // Status 0 marks an unsaved recording: the save dialog's OK changes it to 1, and closing
        // the record panel deletes rows still at 0.
        voiceRecord = new VoiceRecord(0, data.get("filename"), data.get("path"), "", 0, currentTimestamp());

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setOutputFile(filePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // If prepare fails, the error is logged and no tick is posted, so the shown time stays at
        // zero.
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
     * Releases the recorder and player whenever the fragment stops; unlike stopRecording, this
     * inserts no VoiceRecord row.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Timer ticks still posted are dropped, so none runs after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timerHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Dispatches each click to its action by comparing the view id in an if-else chain.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();

        if (id == R.id.ivClose) {
        } else if (id == R.id.rlVoice) {
            toggleVoice();
        } else if (id == R.id.rlSa) {
            downloadAudio();
        } else if (id == R.id.rlLike) {
            toggleLike();
        } else if (id == R.id.rlSpeaker) {
            playAudio("bre");
        } else if (id == R.id.rlSpeaker2) {
            playAudio("ame");
        } else if (id == R.id.rlPrev) {
            // Prev and next move the shared selectedIndex by one and reload with an empty id,
            // which makes loadWord read words at the new index.
            --selectedIndex;
            loadWord("", "");
        } else if (id == R.id.rlNext) {
            ++selectedIndex;
            loadWord("", "");

        } else if (id == R.id.ivRecordPlay) {
            toggleRecordPlay();

        } else if (id == R.id.ivRecordReplay) {
            // The replay button toggles: a tap while playing pauses through handleRecordReplay,
            // and the next tap starts a new player from the beginning of the file.
            boolean rep = !ivRecordReplay.isSelected();
            ivRecordReplay.setSelected(rep);
            handleRecordReplay(rep);
        } else if (id == R.id.tvRecordSave) {
            // Asks for a name under which to keep the last recording; the two callbacks below
            // differ in whether the record is kept.
            dialog = new InputDialog(getActivity(), "Save Record?", "", true, true, new InputDialog.DialogListener() {
                @Override
                public void onCancel() {
                    // Cancel closes the panel, resets the counter and replay button, and forgets
                    // the pending record.
                    rlRecord.setVisibility(RelativeLayout.GONE);
                    ivVoice.setSelected(false);
                    recordSeconds = 0;
                    tvRecordTime.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    ivRecordReplay.setSelected(false);
                    voiceRecord = null;
                }

                @Override
                public void onOk(String value) {
                    // An empty name keeps the dialog open with a hint. Otherwise the file is moved
                    // to its named location and a pending row gets the new name, path and status
                    // 1, so the status-0 cleanup on closing the panel no longer removes it.
                    if (value.length() > 0) {
                        HashMap<String, String> data = RecordFileUtils.moveToRecordFile(getActivity(), new File(filePath), value);
                        Toast.makeText(getActivity(), "Finished, your voice has saved on your device", Toast.LENGTH_SHORT).show();
                        releasePlayer();
                        recordSeconds = 0;
                        tvRecordTime.setText(RecordFileUtils.formatSeconds(recordSeconds));
                        dialog.dismiss();
                        if (voiceRecord != null) {
                            voiceRecord.setFileName(data.get("filename"));
                            voiceRecord.setStatus(1);
                            voiceRecord.setPath(data.get("path"));
                            wordRepository.updateRecord(voiceRecord);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please enter your voice name", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    rlRecord.setVisibility(RelativeLayout.GONE);
                    ivRecordReplay.setSelected(false);
                    ivVoice.setSelected(false);
                    recordSeconds = 0;
                    tvRecordTime.setText(RecordFileUtils.formatSeconds(recordSeconds));
                    voiceRecord = null;
                }
            });
            dialog.show();
        } else if (id == R.id.rlRecord) {
            // Closing the panel stops everything: it hides the panel, clears both record buttons,
            // releases recorder and player, and resets the counter.
            rlRecord.setVisibility(RelativeLayout.GONE);
            ivVoice.setSelected(false);
            ivRecordPlay.setSelected(false);
            releasePlayer();
            recordSeconds = 0;
            tvRecordTime.setText(RecordFileUtils.formatMillis(recordSeconds));

            if (recorder != null) {
                recorder.release();
                recorder = null;
            }

            if (voiceRecord != null) {
                // Rows are deleted by status 0 rather than through the pending record itself, and
                // only when such a record exists.
                wordRepository.deleteFilesByStatus(0);
            }

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else if (id == R.id.ivMore) {
        } else if (id == R.id.rlCopy) {
            // Copies only the headword, as plain text, to the system clipboard.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", word.getWord());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(getActivity(), "You have copied", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.rlSize) {
            showSizePopup(v);
        }

    }


    /**
     * With PermissionChecker approval, only the microphone is requested. Without it, both
     * permissions are requested together when the microphone is missing too. The request uses
     * code 100, and the result handler starts recording once the microphone is granted, so in that
     * case this method returns without recording. Stopping needs no permission.
     */
    private void toggleRecord(boolean recordingStart) {
        if (recordingStart) {
            if (PermissionChecker.hasStoragePermission(getActivity())) {
                if (Build.VERSION.SDK_INT > 22 &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            100);
                    return;
                }
            } else {
                if (Build.VERSION.SDK_INT > 22 &&
                        (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) &&
                        (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
                    return;
                }

            }

            // Reached on older versions, or when neither request above was needed.
            startRecording();

        } else {
            // Stopping goes through stopRecording, which inserts the pending record and ends the
            // capture.
            stopRecording();
        }
    }


    /**
     * True starts a new playback of the recording and false pauses the current one; the flag is
     * the replay button's new selected state.
     */
    private void handleRecordReplay(boolean thisPlay) {
        if (thisPlay) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }

}
