/*
 * Exercises WordDetailActivity against a fresh database, a stored token and a server that one
 * class rule runs for all tests. Each test reaches an entry as a user does, through open, which
 * searches in MainActivity and taps a result. Page text and audio can arrive from other threads,
 * so page and played poll until the WebView holds the wanted text or a new player has a data
 * source. The tests cover paging between entries, pronunciation audio with its download and
 * delete, recording, likes, copy, text size, vocabulary groups, notes, pronunciation scoring, the
 * picture bridge and the remove-ads flow.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.utils.CommonUtils;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.utils.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class WordDetailActivityTest {

    /**
     * As a ClassRule, TestSupport.server has its setup run once before the first test and its
     * teardown once after the last.
     */
    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    @Before
    public void freshDatabase() throws Exception {
        // Every test starts from a fresh database with a token stored for the application.
        TestSupport.freshDatabase();
        TestSupport.storeToken(RuntimeEnvironment.getApplication());
    }

    /** Searches on MainActivity and taps the result at position, as a user opens an entry. */
    private static WordDetailActivity open(String query, int position, String... statements) {
        // The caller's SQL runs after MainActivity is set up but before the query is typed, so the
        // search sees the inserted rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.sql(statements);
        ((EditText) main.findViewById(R.id.etValueSearch)).setText(query);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerList);
        // The tap goes to the row's lnItem view. The intent it starts is used to build the entry
        // screen, and idling afterwards runs what the entry posted on creation.
        TestSupport.row(list, position).findViewById(R.id.lnItem).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** The page the entry shows, once it holds text (the backend answers on another thread). */
    private static String page(WordDetailActivity detail, String text) throws Exception {
        View web = detail.findViewById(R.id.webview);
        shadowOf(Looper.getMainLooper()).idle();  // what a tap posted runs before the first look, as it always did
        // On timeout the error message includes the whole page, which shows what arrived instead
        // of the expected text.
        if (!TestSupport.waitFor(() -> TestSupport.page(web).contains(text))) {
            throw new AssertionError("page without " + text + ": " + TestSupport.page(web));
        }
        return TestSupport.page(web);
    }

    @Test
    public void entryShowsItsPageFromTheDatabaseOrTheBackendAndPrevNextStopAtTheEnds() throws Exception {
        // Query "a" opens its first result, abandon. With no entry before it, Prev is greyed to
        // #c9c7c7 and is not clickable.
        WordDetailActivity detail = open("a", 0);
        assertTrue(page(detail, "to leave someone or something").contains("<h1 class=\"pagetitle\">abandon"));
        assertTrue(TestSupport.pageShownAboveBanner(detail.getWindow().getDecorView()));
        TextView prev = (TextView) detail.findViewById(R.id.tvPrev);
        assertEquals(Color.parseColor("#c9c7c7"), prev.getCurrentTextColor());
        assertFalse(detail.findViewById(R.id.rlPrev).isClickable());

        // Two Next taps reach absorb, whose backend text is also written into the context column
        // of word id 3.
        detail.findViewById(R.id.rlNext).performClick();
        detail.findViewById(R.id.rlNext).performClick();
        page(detail, "to take in a liquid");
        assertTrue(TestSupport.one("SELECT context FROM word WHERE id = 3").contains("to take in a liquid"));
        assertTrue(detail.findViewById(R.id.rlPrev).isClickable());
        // Three more Next taps step through the rest of the search results. After the last one,
        // Next is greyed and no longer clickable.
        for (String next : new String[]{"to go somewhere with someone", "<span class=\"hw\">accurate", "to succeed in doing something"}) {
            detail.findViewById(R.id.rlNext).performClick();
            page(detail, next);
        }
        assertFalse(detail.findViewById(R.id.rlNext).isClickable());
        assertEquals(Color.parseColor("#c9c7c7"), ((TextView) detail.findViewById(R.id.tvNext)).getCurrentTextColor());

        WebView web = (WebView) detail.findViewById(R.id.webview);
        // The client intercepts a /dictionary/ link (it returns true) and loads the entry named in
        // the path.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///dictionary/run"));
        assertTrue(page(detail, "to move very quickly").contains("pagetitle\">run"));
        // a topic's page is the entry named after it
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///topic/success");
        assertTrue(page(detail, "Words about success:").contains("pagetitle\">Success"));
    }

    /** The data source of the next player made (after a tap on a speaker). */
    private static DataSource played(java.util.List<ShadowMediaPlayer> players) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();  // what the tap posted runs before the first look, as it always did
        // Players are appended by the create listener in creation order. The first one is removed
        // once it has a data source, so successive calls return successive sounds.
        if (!TestSupport.waitFor(() -> !players.isEmpty() && players.get(0).getDataSource() != null)) {
            throw new AssertionError("nothing played");
        }
        return players.remove(0).getDataSource();
    }

    @Test
    public void speakersPlayTheDownloadThenThePackThenTheStreamAndDownloadAndDeleteManageTheFiles() throws Exception {
        // Storage permission is granted so downloads and the saved-file lookup can proceed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final java.util.List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Every source is given 1000 ms of media info so any player can prepare. Each new player's
        // shadow is appended to players for played to read.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // the sample's words name one file for both accents; this one has two
        WordDetailActivity detail = open("kettle", 0, "INSERT INTO word VALUES(98,'kettle','','house.mp3','water.mp3','kettle','noun',1,'<p>where you live</p>','',NULL,NULL)");
        page(detail, "where you live");

        // With no download and no pack file, the first speaker streams house.mp3 from the remote
        // host.
        detail.findViewById(R.id.rlSpeaker).performClick();
        assertEquals(DataSource.toDataSource("http://v2.media-host.example/resources/longman/english/mp3/house.mp3"), played(players));
        // The pack file is named by the md5 of the US sound's base name joined with
        // Constants.signingKey. An empty file at that path is enough for the second speaker to
        // prefer it over the stream.
        File pack = StoragePaths.getFile(detail, "media/mp3/" + CommonUtils.md5("water" + Constants.signingKey) + ".mp3");
        pack.getParentFile().mkdirs();
        pack.createNewFile();
        detail.findViewById(R.id.rlSpeaker2).performClick();
        assertEquals(DataSource.toDataSource(pack.getAbsolutePath()), played(players));

        ImageView saved = (ImageView) detail.findViewById(R.id.ivSa);
        assertFalse(saved.isSelected());
        // Save shows the download popup while both sounds are fetched into the storage directory.
        // The test waits for two toasts, after which the icon is selected, the popup is hidden and
        // both files have content.
        detail.findViewById(R.id.rlSa).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rlPopupDownMp3).getVisibility());
        File uk = new File(StoragePaths.getDirectoryPath(detail), "house.mp3");
        File us = new File(StoragePaths.getDirectoryPath(detail), "water.mp3");
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() >= 2);
        assertTrue(saved.isSelected());
        assertEquals(View.GONE, detail.findViewById(R.id.rlPopupDownMp3).getVisibility());
        assertEquals(detail.getString(R.string.cache_file_success), ShadowToast.getTextOfLatestToast());
        assertTrue(uk.length() > 0 && us.length() > 0);
        // Once downloaded, the US file takes precedence over the pack file for the second speaker.
        detail.findViewById(R.id.rlSpeaker2).performClick();
        assertEquals(DataSource.toDataSource(us.getAbsolutePath()), played(players));

        // With files saved, another tap on save asks for confirmation through
        // ConfirmNotification2Activity. Its OK result is handed back to the entry, which must
        // delete both files, clear the selected icon and toast success.
        detail.findViewById(R.id.rlSa).performClick();
        Intent confirm = shadowOf(detail).getNextStartedActivity();
        assertEquals(detail.getString(R.string.want_delete_file), confirm.getStringExtra("DESCRIPTION"));
        ConfirmNotification2Activity popup = Robolectric.buildActivity(ConfirmNotification2Activity.class, confirm).setup().get();
        popup.findViewById(R.id.tvOk).performClick();
        shadowOf(detail).receiveResult(confirm, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertFalse(uk.exists() || us.exists());
        assertFalse(saved.isSelected());
        assertEquals(detail.getString(R.string.success_delete_file), ShadowToast.getTextOfLatestToast());

        // a word with only a UK file: that file is saved, and the empty US slot kills no thread
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        // A default handler collects uncaught exceptions from any thread, so a crash while saving
        // with an empty US slot fails the assertion at the end instead of going unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        WordDetailActivity ukOnly = open("hearth", 0, "INSERT INTO word VALUES(99,'hearth','','house.mp3','','hearth','noun',1,'<p>by the fire</p>','',NULL,NULL)");
        page(ukOnly, "by the fire");
        int toasts = ShadowToast.shownToastCount();
        ukOnly.findViewById(R.id.rlSa).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The latch is queued on AsyncTask.SERIAL_EXECUTOR, so it counts down only after the work
        // queued before it has run. The extra 200 ms gives any other thread time to finish or
        // fail.
        java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(5, java.util.concurrent.TimeUnit.SECONDS);
        Thread.sleep(200);
        assertTrue(uk.length() > 0 && ((ImageView) ukOnly.findViewById(R.id.ivSa)).isSelected());
        // The handler is cleared before the assertion so later tests run with the default again.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("[]", crashes.toString());
    }

    /** Back from another screen, the entry stays on the word the user moved to. */
    @Test
    public void comingBackKeepsTheWordMovedTo() throws Exception {
        // A fresh controller is built from the opened entry's intent so the screen can be driven
        // through its lifecycle.
        ActivityController<WordDetailActivity> screen = Robolectric.buildActivity(WordDetailActivity.class, open("a", 0).getIntent()).setup();
        WordDetailActivity detail = screen.get();
        page(detail, "to leave someone or something");
        detail.findViewById(R.id.rlNext).performClick();
        assertTrue(detail.findViewById(R.id.rlPrev).isClickable());
        // A full pause, stop, restart and resume must not fall back to the first word. Prev stays
        // clickable only while the entry is past the first result.
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.findViewById(R.id.rlPrev).isClickable());
    }

    @Test
    @Config(shadows = RecorderStopFails.class)
    public void recordingStoppedAtOnceReleasesTheRecorder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // released is read through the class itself, so it is reset before each use.
        RecorderStopFails.released = 0;
        WordDetailActivity detail = open("run", 0);
        // With RecorderStopFails installed as a shadow, a start followed at once by a stop must
        // leave released at exactly one.
        detail.findViewById(R.id.ivRecordPlay).performClick();
        detail.findViewById(R.id.ivRecordPlay).performClick();
        assertEquals(1, RecorderStopFails.released);
    }

    /** Recording asks for what is missing and goes ahead once the microphone is granted; replay stopped after the screen came back; a nameless save keeps the recording; a recording left running ends with the screen. */
    @Test
    public void recordingAcrossPermissionsAStopANamelessSaveAndTheEnd() throws Exception {
        // With both permissions denied, the first tap on record only requests them,
        // WRITE_EXTERNAL_STORAGE among them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<WordDetailActivity> screen = Robolectric.buildActivity(WordDetailActivity.class, open("run", 0).getIntent()).setup();
        WordDetailActivity detail = screen.get();
        detail.findViewById(R.id.ivRecordPlay).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The microphone is granted and the result is delivered for request code 100. The next tap
        // must then record, which the unsaved record row (status 0) shows; its path is created as
        // a file so replay has something to open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        detail.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        detail.findViewById(R.id.ivRecordPlay).performClick();
        assertTrue(new File(TestSupport.one("SELECT path FROM record WHERE status = 0")).createNewFile());
        // Replay starts, the screen goes through a stop and restart, and a further tap must leave
        // replay unselected.
        detail.findViewById(R.id.ivRecordReplay).performClick();
        screen.pause().stop().restart().start().resume();
        detail.findViewById(R.id.ivRecordReplay).performClick();
        assertFalse(detail.findViewById(R.id.ivRecordReplay).isSelected());

        // Confirming the dialog with no name gives a toast asking for one. A second save named
        // "mine" stores mine.m4a with status 1.
        detail.findViewById(R.id.tvRecordSave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter your voice name", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.tvRecordSave).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("mine");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mine.m4a", TestSupport.one("SELECT name FROM record WHERE status = 1"));

        // Recording starts again and the screen is destroyed. Three seconds of looper time must
        // leave the timer text unchanged, so no timer update outlives the screen.
        detail.findViewById(R.id.ivRecordPlay).performClick();
        TextView time = (TextView) detail.findViewById(R.id.tvRecordTime);
        screen.pause().stop().destroy();
        String shown = time.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, time.getText().toString());
    }

    @Test
    public void likeUnlikeCopyAndTextSizeWhichIsRemembered() throws Exception {
        // run is word id 9. Liking it adds a favourite_es row, and unliking it removes that row,
        // so the query then returns null.
        WordDetailActivity detail = open("run", 0);
        page(detail, "to move very quickly");
        ImageView like = (ImageView) detail.findViewById(R.id.ivLike);
        assertFalse(like.isSelected());
        detail.findViewById(R.id.rlLike).performClick();
        assertTrue(like.isSelected());
        assertEquals("9", TestSupport.one("SELECT word_id FROM favourite_es"));
        detail.findViewById(R.id.rlLike).performClick();
        assertFalse(like.isSelected());
        assertEquals(null, TestSupport.one("SELECT word_id FROM favourite_es"));

        // Copy puts the word itself on the clipboard and confirms with a toast.
        detail.findViewById(R.id.rlCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("run", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("You have copied", ShadowToast.getTextOfLatestToast());

        // The size popup's seek bar sets the WebView text zoom directly, so progress 150 gives
        // zoom 150. A newly opened entry and its size popup both read back 150, which shows the
        // value is stored.
        detail.findViewById(R.id.rlSize).performClick();
        ((SeekBar) TestSupport.popup().findViewById(R.id.sbSize)).setProgress(150);
        WebView web = (WebView) detail.findViewById(R.id.webview);
        assertEquals(150, web.getSettings().getTextZoom());
        detail = open("water", 0);
        assertEquals(150, ((WebView) detail.findViewById(R.id.webview)).getSettings().getTextZoom());
        detail.findViewById(R.id.rlSize).performClick();
        assertEquals(150, ((SeekBar) TestSupport.popup().findViewById(R.id.sbSize)).getProgress());
    }

    @Test
    public void addToVocabularyCreatesAGroupWithItsIconAndAddsTheWordOnce() throws Exception {
        WordDetailActivity detail = open("run", 0);
        View panel = detail.findViewById(R.id.InAddVocabulary);
        // The add panel opens, and OK with an empty group name is refused with a toast.
        detail.findViewById(R.id.rlAddVocabulary).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.rlWrapAddCircle).performClick();
        View create = TestSupport.popup();
        create.findViewById(R.id.tvCreateOk).performClick();
        assertEquals("Please fill out name field", ShadowToast.getTextOfLatestToast());

        // The icon picker is started for a result and the grid item at position 2 is chosen. Its
        // result intent goes back to the entry, and the ICON extra must be stored with the new
        // Verbs group.
        create.findViewById(R.id.rlCreateIcon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MyVocabularyIconActivity.class.getName(), pick.intent.getComponent().getClassName());
        MyVocabularyIconActivity icons = Robolectric.buildActivity(MyVocabularyIconActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) icons.findViewById(R.id.gridview);
        grid.performItemClick(null, 2, 2);
        shadowOf(detail).receiveResult(pick.intent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        String icon = shadowOf(icons).getResultIntent().getStringExtra("ICON");
        ((EditText) create.findViewById(R.id.edAddGroupVocabulary)).setText("Verbs");
        create.findViewById(R.id.tvCreateOk).performClick();
        assertEquals(icon, TestSupport.one("SELECT icon FROM vocabulary_group WHERE name = 'Verbs'"));

        RecyclerView groups = (RecyclerView) panel.findViewById(R.id.recyclerListGroup);
        // Adding the word to Verbs twice shows the success toast and closes the panel both times.
        // Yet vocabulary_word ends with only one row for word 9.
        for (int i = 0; i < 2; i++) {
            detail.findViewById(R.id.rlAddVocabulary).performClick();
            assertEquals("Verbs", TestSupport.texts(groups, R.id.tvName));
            TestSupport.row(groups, 0).findViewById(R.id.rlItem).performClick();
            assertEquals("Add vocabulary success", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, panel.getVisibility());
        }
        assertEquals("1", TestSupport.one("SELECT COUNT(*) FROM vocabulary_word WHERE word_id = 9"));
    }

    @Test
    public void writeNoteSavesItThePageShowsItAndEditingUpdatesIt() throws Exception {
        WordDetailActivity detail = open("run", 0);
        // Write note is the link text shown before any note exists. After saving, it becomes Edit
        // note.
        page(detail, "Write note");
        detail.findViewById(R.id.rlMoreHoriz).performClick();
        TestSupport.popup().findViewById(R.id.rlBoxWrite).performClick();
        ((EditText) TestSupport.popup().findViewById(R.id.etWriteNote)).setText("legs move fast");
        TestSupport.popup().findViewById(R.id.rlBtnSave).performClick();
        assertTrue(page(detail, "legs move fast").contains("Edit note"));

        WebView web = (WebView) detail.findViewById(R.id.webview);
        // The page's /write-note link reopens the popup filled with the saved text. Saving again
        // updates that row rather than adding another, so the count stays 1.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///write-note");
        EditText note = (EditText) TestSupport.popup().findViewById(R.id.etWriteNote);
        assertEquals("legs move fast", note.getText().toString());
        note.setText("to hurry");
        TestSupport.popup().findViewById(R.id.rlBtnSave).performClick();
        page(detail, "to hurry");
        assertEquals("1 to hurry", TestSupport.one("SELECT COUNT(*) || ' ' || content FROM note WHERE word_id = 9"));
    }

    /** Speaks text to the recogniser the entry listens with; returns the sound it played. */
    private static DataSource speak(WordDetailActivity detail, java.util.List<ShadowMediaPlayer> players, String text) throws Exception {
        // Idling first runs what the tap posted. The text is then delivered as results to the
        // latest recogniser, and the sound the entry plays in reply is returned.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        return played(players);
    }

    @Test
    public void pronunciationCheckScoresWhatItHearsAndPastTheFreeUsesShowsPremium() throws Exception {
        // A recognition service is registered with the package manager so the platform reports
        // speech recognition as available.
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.serviceInfo = new ServiceInfo();
        recogniser.serviceInfo.packageName = "com.example.speech";
        recogniser.serviceInfo.name = "com.example.speech.Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recogniser);
        final java.util.List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Assets are opened as file descriptors into one file, so each source is labelled by its
        // start offset. That label tells the success sound apart from the error sound.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset); // assets lie in one file
        WordDetailActivity detail = open("run", 0);
        DataSource success = DataSource.toDataSource("asset at " + detail.getAssets().openFd("success.mp3").getStartOffset());

        detail.findViewById(R.id.rlVoice).performClick();
        View check = TestSupport.popup();
        TextView verdict = (TextView) check.findViewById(R.id.tvPronuAlert2);
        // An exact match plays the success sound, reads Excellent! and selects ivLikeTo5. "ran"
        // reads Good! with ivLikeTo3 selected and ivLikeTo4 not. "xyz" plays the error sound,
        // reads Not good! and leaves ivLikeTo unselected.
        assertEquals(success, speak(detail, players, "run"));
        assertEquals("Excellent!", verdict.getText().toString());
        assertTrue(check.findViewById(R.id.ivLikeTo5).isSelected());
        // rlVoiceError is tapped before each further try.
        check.findViewById(R.id.rlVoiceError).performClick();
        assertEquals(success, speak(detail, players, "ran"));
        assertEquals("Good!", verdict.getText().toString());
        assertTrue(check.findViewById(R.id.ivLikeTo3).isSelected());
        assertFalse(check.findViewById(R.id.ivLikeTo4).isSelected());
        check.findViewById(R.id.rlVoiceError).performClick();
        assertEquals(DataSource.toDataSource("asset at " + detail.getAssets().openFd("error.mp3").getStartOffset()), speak(detail, players, "xyz"));
        assertEquals("Not good!", verdict.getText().toString());
        assertFalse(check.findViewById(R.id.ivLikeTo).isSelected());

        check.findViewById(R.id.rlClosePron).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the check records one use. Once the count is set to 11, the next tap creates no
        // new recogniser and shows the premium box, whose upgrade button opens the store page for
        // Constants.productId.
        assertEquals(1, PrefsStore.getLimitPronun(detail));
        PrefsStore.saveLimitPronun(detail, 11);
        SpeechRecognizer last = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        detail.findViewById(R.id.rlVoice).performClick();
        assertTrue(last == ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        TestSupport.popup().findViewById(R.id.tvPremiumBoxUpgrade).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + Constants.productId, shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void tappingTheEntryPictureOpensItsPage() throws Exception {
        WordDetailActivity detail = open("absorb", 0);
        String image = "http://res.dictionary-app.example/resources/longman/english/images/absorb.jpg";
        assertTrue(page(detail, "to take in a liquid").contains("src=\"" + image));
        // The page reaches Java through the object registered under OK. Its CallImage method is
        // invoked by reflection, as the page's script would, and must open
        // WordDetailPictureActivity with the image URL and the Word.
        Object bridge = shadowOf((WebView) detail.findViewById(R.id.webview)).getJavascriptInterface("OK");
        java.lang.reflect.Method callImage = bridge.getClass().getMethod("CallImage", String.class);
        callImage.setAccessible(true);
        callImage.invoke(bridge, image); // what the page's CallImage(src) does
        Intent picture = shadowOf(detail).getNextStartedActivity();
        assertEquals(WordDetailPictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(image, picture.getStringExtra("IMG"));
        assertEquals("absorb", ((Word) picture.getSerializableExtra("WORD")).getWord());
    }

    @Test
    public void removeAdsRunsTheBillingFlowWhichStaysUnpaidSoAdsStayOn() throws Exception {
        WordDetailActivity detail = open("run", 0);
        // The billing flow ends in an error, which is seen only through its T11 log lines. No
        // activity or toast follows, the ads table keeps both flags at 1, and a newly opened entry
        // still shows remove ads.
        View removeAds = detail.findViewById(R.id.rlGoPremium);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String log = ShadowLog.getLogsForTag("T11").toString(); // the flow's own log lines
        assertTrue(log, log.contains("msg='AC:4'") && log.contains("msg='ERROR'"));
        assertEquals("1 1", TestSupport.one("SELECT open_video || ' ' || open_banner_footer FROM ads"));
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, open("run", 0).findViewById(R.id.rlGoPremium).getVisibility());
    }
}
