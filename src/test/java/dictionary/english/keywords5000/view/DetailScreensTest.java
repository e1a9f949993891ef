/*
 * Drives the detail screens for collocations, culture notes and thesaurus entries through their
 * shared features, on a reset database against the test server. The features are loading pages,
 * stepping with next and prev, free-use counters, like, copy and text size, UK and US audio with
 * download and delete, adding to a vocabulary group, and the recording panel with its failure
 * cases. setUp stores a token, grants storage and microphone, and records every shadow player
 * created, so audio checks can read players in creation order. Each screen gets a bundle of rows
 * and a start index under its own key, taken from the same repositories the list screens use.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.CultureRepository;
import dictionary.english.keywords5000.data.FavouriteCollocationRepository;
import dictionary.english.keywords5000.data.ThesaurusRepository;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in setUp; helpers clear it before a step, so index 0 is the
     * first player that step made.
     */
    List<ShadowMediaPlayer> players = new ArrayList<>();

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.storeToken(ctx);
        // Granted up front so recording and downloads run without prompts; the permission tests
        // deny them again themselves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Every clip reports 1000 ms and prepares without delay, so players reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    <A extends Activity> A start(Class<A> screen, String key, ArrayList<?> rows, int index) {
        return controller(screen, key, rows, index).get();
    }

    <A extends Activity> ActivityController<A> controller(Class<A> screen, String key, ArrayList<?> rows, int index) {
        // The screens read the rows under objects and the start position under index, from a
        // bundle put into the intent under the screen's key: COLLOCATIONS, CULTURE or THESAURUS.
        Bundle b = new Bundle();
        b.putSerializable("objects", rows);
        b.putInt("index", index);
        ActivityController<A> c = Robolectric.buildActivity(screen, new Intent(ctx, screen).putExtra(key, b)).setup();
        // Idling after setup lets the first page's queued work run before a test touches the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static String page(Activity a, int id) {
        return TestSupport.page(a.findViewById(id));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after each tap runs the work the tap posted, so the next assert sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like and unlike, copy the headword, set the text size from the popup's bar. */
    void likeCopySize(Activity a, String favourites, String word) throws Exception {
        // Two taps: the first adds one favourite row matching the given WHERE clause and selects
        // ivLike; the second removes the row and clears the selection.
        click(a, R.id.rlLike);
        assertTrue(a.findViewById(R.id.ivLike).isSelected());
        assertEquals(1, TestSupport.count("SELECT id FROM " + favourites));
        click(a, R.id.rlLike);
        assertFalse(a.findViewById(R.id.ivLike).isSelected());
        assertEquals(0, TestSupport.count("SELECT id FROM " + favourites));

        click(a, R.id.rlCopy);
        assertEquals(word, ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("You have copied", ShadowToast.getTextOfLatestToast());

        click(a, R.id.rlSize);
        ((SeekBar) TestSupport.popup().findViewById(R.id.sbSize)).setProgress(150);
        // The value 150 set on the popup's bar must reach both the web view's text zoom and the
        // stored content size.
        assertEquals(150, ((WebView) a.findViewById(R.id.webview)).getSettings().getTextZoom());
        assertEquals(150, PrefsStore.getContentSize(ctx));
    }

    /** UK and US speakers play these addresses; the download button fetches the files, then deletes them once confirmed. */
    void audio(Activity a, String uk, String us, String... files) throws Exception {
        players.clear();
        click(a, R.id.rlSpeaker);
        click(a, R.id.rlSpeaker2);
        // UK is tapped first, so it is player 0 and US is player 1. Waiting until the second one
        // is STARTED ensures both have had their data source set.
        assertTrue(TestSupport.waitFor(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals(DataSource.toDataSource(uk), players.get(0).getDataSource());
        assertEquals(DataSource.toDataSource(us), players.get(1).getDataSource());

        // Downloaded files are looked for in lm.dict on external storage.
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "lm.dict");
        click(a, R.id.rlSa);
        // ivSa becomes selected once the downloads are done, so the files are checked only after
        // that.
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.ivSa).isSelected()));
        for (String f : files) {
            assertTrue(f, new File(dir, f).isFile());
        }
        assertEquals(a.getString(R.string.cache_file_success), ShadowToast.getTextOfLatestToast());
        click(a, R.id.rlSa);
        // A second tap while the files exist asks for confirmation by starting
        // ConfirmNotification2Activity for a result.
        Intent confirm = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmNotification2Activity.class.getName(), confirm.getComponent().getClassName());
        // Request code 1456 with STATUS set to OK counts as confirmed: the files are deleted and
        // ivSa is cleared.
        shadowOf(a).receiveResult(confirm, 1456, new Intent().putExtra("STATUS", "OK"));
        assertFalse(a.findViewById(R.id.ivSa).isSelected());
        for (String f : files) {
            assertFalse(f, new File(dir, f).exists());
        }
        assertEquals(a.getString(R.string.success_delete_file), ShadowToast.getTextOfLatestToast());
    }

    /** No group yet: create one from the panel, then add the entry to it. */
    void addToGroup(Activity a, String column) {
        click(a, R.id.rlAddVocabulary);
        View panel = a.findViewById(R.id.InAddVocabulary);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // No group exists yet, so the add-circle opens the create popup, and the new group Mine
        // becomes row 0 of recyclerListGroup.
        click(a, R.id.rlWrapAddCircle);
        View popup = TestSupport.popup();
        ((EditText) popup.findViewById(R.id.edAddGroupVocabulary)).setText("Mine");
        // Creating the group fills the list; tapping its first row adds the entry and hides the
        // panel.
        popup.findViewById(R.id.tvCreateOk).performClick();
        RecyclerView groups = (RecyclerView) a.findViewById(R.id.recyclerListGroup);
        TestSupport.row(groups, 0).findViewById(R.id.rlItem).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Add vocabulary success", ShadowToast.getTextOfLatestToast());
        // Counts entries in group Mine whose id column for this kind of entry is set, so the right
        // column was filled.
        assertEquals(1, TestSupport.count("SELECT w.id FROM vocabulary_word w JOIN vocabulary_group g ON g.id = w.group_id WHERE g.name = 'Mine' AND w." + column + " > 0"));
    }

    /** Record, stop, replay and save under a name; then record again and discard. */
    void recordPanel(Activity a) throws Exception {
        click(a, R.id.rlVoice);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlRecord).getVisibility());
        // The first tap starts recording and the second stops it; stopping leaves one row with
        // status 0, the unsaved take.
        click(a, R.id.ivRecordPlay);
        click(a, R.id.ivRecordPlay);
        String path = TestSupport.one("SELECT path FROM record WHERE status = 0");
        assertNotNull(path);
        File recorded = new File(path);
        assertTrue(recorded.createNewFile());  // what the recorder writes on a device
        players.clear();
        click(a, R.id.ivRecordReplay);
        // Replay makes a new player on the recorded path and starts it at once.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(recorded.getPath()), players.get(0).getDataSource());

        click(a, R.id.tvRecordSave);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("mine");
        // Saving under mine stores the take as mine.m4a with status 1 and closes the panel.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Finished, your voice has saved on your device", ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestSupport.count("SELECT id FROM record WHERE status = 1 AND name = 'mine.m4a'"));
        assertEquals(View.GONE, a.findViewById(R.id.rlRecord).getVisibility());

        click(a, R.id.rlVoice);
        click(a, R.id.ivRecordPlay);
        click(a, R.id.ivRecordPlay);
        assertEquals(1, TestSupport.count("SELECT id FROM record WHERE status = 0"));
        // Closing the panel by tapping rlRecord discards the unsaved take and removes its status 0
        // row.
        click(a, R.id.rlRecord);
        assertEquals(View.GONE, a.findViewById(R.id.rlRecord).getVisibility());
        assertEquals(0, TestSupport.count("SELECT id FROM record WHERE status = 0"));
    }

    /**
     * Before a take, replay and save do nothing; a denied microphone records nothing; a take stopped
     * at once is kept; replay stops after the screen was left and came back; an empty name keeps the
     * take to be saved under a name; a take discarded by closing the panel can't be saved.
     */
    void recordMishaps(ActivityController<? extends Activity> c) throws Exception {
        Activity a = c.get();
        click(a, R.id.rlVoice);
        // The dialog count is taken before replay and save are tapped with no take; if it is
        // unchanged afterwards, save opened no name dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(a, R.id.ivRecordReplay);
        click(a, R.id.tvRecordSave);
        assertFalse(a.findViewById(R.id.ivRecordReplay).isSelected());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // A denied microphone makes the record button ask with request code 100. After a denied
        // answer, a second tap still creates no record row.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(a, R.id.ivRecordPlay);
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        click(a, R.id.ivRecordPlay);
        assertEquals(0, TestSupport.count("SELECT id FROM record"));

        // With the microphone granted again, a start followed at once by a stop still leaves one
        // unsaved take, with the RecorderStopFails shadow in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(a, R.id.ivRecordPlay);
        click(a, R.id.ivRecordPlay);
        assertEquals(1, TestSupport.count("SELECT id FROM record WHERE status = 0"));

        click(a, R.id.ivRecordReplay);
        assertTrue(a.findViewById(R.id.ivRecordReplay).isSelected());
        // After the screen goes from pause through to resume, one tap must leave replay
        // unselected.
        c.pause().stop().restart().resume();
        click(a, R.id.ivRecordReplay);
        assertFalse(a.findViewById(R.id.ivRecordReplay).isSelected());

        click(a, R.id.tvRecordSave);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button with no name typed gives a toast and keeps the panel open with its
        // take, so a second save with a name still works.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter your voice name", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlRecord).getVisibility());
        click(a, R.id.tvRecordSave);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("quick");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestSupport.count("SELECT id FROM record WHERE status = 1"));

        // A new take is stopped, then the panel is closed and reopened. Save must then open no
        // dialog, because closing discarded that take.
        click(a, R.id.ivRecordPlay);
        click(a, R.id.ivRecordPlay);
        click(a, R.id.rlRecord);
        click(a, R.id.rlVoice);
        dialogs = ShadowDialog.getShownDialogs().size();
        click(a, R.id.tvRecordSave);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Clears the records so the next screen passed to recordMishaps starts from zero rows, as
        // its counts expect; setUp resets the database only once per test.
        TestSupport.sql("DELETE FROM record");
    }

    /** A download the server can't serve hides the progress ring again. */
    void failedDownload(Activity a) throws Exception {
        // Tapped without idling, so the progress popup is seen visible before the failed download
        // hides it again.
        a.findViewById(R.id.rlSa).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlPopupDownMp3).getVisibility());
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.rlPopupDownMp3).getVisibility() == View.GONE));
        assertFalse(a.findViewById(R.id.ivSa).isSelected());
    }

    /**
     * RecorderStopFails is installed as a shadow for this test; both screens share one database,
     * which recordMishaps empties at its end.
     */
    @Test
    @Config(shadows = RecorderStopFails.class)
    public void recordPanelsSurviveDeniedMicrophoneStopAtOnceLeavingAndEmptyName() throws Exception {
        recordMishaps(controller(CollocationsDetailActivity.class, "COLLOCATIONS", collocations(), 0));
        recordMishaps(controller(CultureDetailActivity.class, "CULTURE", cultures(), 0));
    }

    @Test
    public void failedAudioDownloadsEndTheirProgressAndEachCultureShowsItsOwnAudio() throws Exception {
        // Points the first collocation and the first culture note at files the server can't serve;
        // the second culture note keeps its audio.
        TestSupport.sql("UPDATE collocations SET bre = 'gone.mp3', ame = 'gone.mp3' WHERE id = 501",
                "UPDATE culture SET bre = 'halloween/gone.mp3', ame = 'halloween/gone_us.mp3' WHERE id = 1");
        failedDownload(start(CollocationsDetailActivity.class, "COLLOCATIONS", collocations(), 0));
        CultureDetailActivity a = start(CultureDetailActivity.class, "CULTURE", cultures(), 0);
        failedDownload(a);

        click(a, R.id.rlNext);
        // The toast count is taken before downloading on the second note, whose audio still
        // exists, so two new toasts mark both downloads done.
        int toasts = ShadowToast.shownToastCount();
        click(a, R.id.rlSa);
        assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2));  // one per accent
        assertTrue(a.findViewById(R.id.ivSa).isSelected());
        // ivSa follows the shown note. It is cleared on the third note, whose files were never
        // downloaded, and selected again back on the second.
        click(a, R.id.rlNext);
        assertFalse(a.findViewById(R.id.ivSa).isSelected());
        click(a, R.id.rlPrev);
        assertTrue(a.findViewById(R.id.ivSa).isSelected());
    }

    /** What the list screens pass: every row the search repository finds. */
    ArrayList<Collocation> collocations() {
        TestSupport.Result<ArrayList<Collocation>> rows = new TestSupport.Result<>();
        // Searching a in contain mode gives the rows the list screens pass; the tests rely on id
        // 501 at index 0, then 502.
        new FavouriteCollocationRepository(ctx).searchCollocations("a", "search", "contain", rows);
        return rows.value;
    }

    ArrayList<Culture> cultures() {
        TestSupport.Result<ArrayList<Culture>> rows = new TestSupport.Result<>();
        // An empty search in contain mode returns every culture note; index 0 is Halloween, id 1.
        new CultureRepository(ctx).searchWords("", "search", "contain", rows);
        return rows.value;
    }

    ArrayList<Thesaurus> thesauri() {
        TestSupport.Result<ArrayList<Thesaurus>> rows = new TestSupport.Result<>();
        // An empty search in contain mode returns every thesaurus entry; index 0 is big, id 1.
        new ThesaurusRepository(ctx).searchWords("", "search", "contain", rows);
        return rows.value;
    }

    @Test
    public void collocationPageFromBackendThenStoredStepsAndCountsFreeUses() throws Exception {
        // The counter is read before the screen opens. The first page, next, next and prev are
        // four shows, so it should rise by exactly 4.
        int uses = PrefsStore.getCollocationLimit(ctx);
        CollocationsDetailActivity a = start(CollocationsDetailActivity.class, "COLLOCATIONS", collocations(), 0);
        // The first page comes from the server and is written back with status 1 and its content,
        // as the row check shows.
        assertTrue(TestSupport.waitFor(() -> page(a, R.id.webview).contains("reach a decision")));
        assertTrue(TestSupport.pageShownAboveBanner(a.getWindow().getDecorView()));
        assertEquals(1, TestSupport.count("SELECT id FROM collocations WHERE id = 501 AND status = 1 AND context LIKE '%reach a decision%'"));
        // rlPrev is not clickable on the first row, and rlNext is not clickable on the last of the
        // three rows.
        assertFalse(a.findViewById(R.id.rlPrev).isClickable());
        click(a, R.id.rlNext);
        assertTrue(TestSupport.waitFor(() -> page(a, R.id.webview).contains("heavy rain")));
        click(a, R.id.rlNext);
        assertTrue(page(a, R.id.webview).contains("to own and manage a company"));
        assertFalse(a.findViewById(R.id.rlNext).isClickable());
        click(a, R.id.rlPrev);
        assertTrue(page(a, R.id.webview).contains("heavy rain"));
        assertEquals(uses + 4, PrefsStore.getCollocationLimit(ctx));
        likeCopySize(a, "favourite_collocations WHERE collocations_id = 502", "heavy rain");
    }

    @Test
    public void collocationAudioGroupAndRecordPanel() throws Exception {
        CollocationsDetailActivity a = start(CollocationsDetailActivity.class, "COLLOCATIONS", collocations(), 0);
        audio(a, "http://audio.example/resources/longman/english/collocations//bre/decision.mp3",
                "http://audio.example/resources/longman/english/collocations//ame/decision.mp3", "bre-decision.mp3", "ame-decision.mp3");
        addToGroup(a, "collocation_id");
        recordPanel(a);
    }

    @Test
    public void cultureNoteFromBackendWithAudioPicturesGroupAndRecordPanel() throws Exception {
        ArrayList<Culture> rows = cultures();
        // The first page, next, next, prev and prev are five shows, so the culture counter should
        // rise by 5.
        int uses = PrefsStore.getCultureLimit(ctx);
        CultureDetailActivity a = start(CultureDetailActivity.class, "CULTURE", rows, 0);
        assertTrue(TestSupport.waitFor(() -> page(a, R.id.webview).contains("31 October")));
        assertTrue(TestSupport.pageShownAboveBanner(a.getWindow().getDecorView()));
        assertEquals(1, TestSupport.count("SELECT id FROM culture WHERE id = 1 AND status = 1 AND context LIKE '%31 October%'"));
        click(a, R.id.rlNext);
        assertTrue(TestSupport.waitFor(() -> page(a, R.id.webview).contains("fourth Thursday")));
        click(a, R.id.rlNext);
        assertTrue(page(a, R.id.webview).contains("a place where people meet"));
        click(a, R.id.rlPrev);
        click(a, R.id.rlPrev);
        assertEquals(uses + 5, PrefsStore.getCultureLimit(ctx));
        likeCopySize(a, "favourite_culture WHERE culture_id = 1", "Halloween");
        audio(a, "http://v2.media.example/resources/longman/english/culture/halloween/halloween.mp3",
                "http://v2.media.example/resources/longman/english/culture/halloween/halloween_us.mp3", "halloween.mp3", "halloween_us.mp3");

        // The page's JavaScript bridge is registered under OK. Calling CallImage with a picture
        // address must open WordDetailPictureActivity, carrying a Word named after the note.
        Object js = shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("OK");
        java.lang.reflect.Method callImage = js.getClass().getMethod("CallImage", String.class);
        callImage.setAccessible(true);
        callImage.invoke(js, "http://v2.media.example/resources/longman/english/images/pumpkin.jpg");
        Intent picture = shadowOf(a).getNextStartedActivity();
        assertEquals(WordDetailPictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("Halloween", ((dictionary.english.keywords5000.data.model.Word) picture.getSerializableExtra("WORD")).getWord());

        addToGroup(a, "culture_id");
        recordPanel(a);
    }

    @Test
    public void thesaurusEntryShowsTheChosenMeaningWithAudioGroupAndRecordPanel() throws Exception {
        ThesaurusDetailActivity a = start(ThesaurusDetailActivity.class, "THESAURUS", thesauri(), 0);
        // The first entry's text is on the page right after start, with no wait, unlike the two
        // screens that load from the server.
        assertTrue(page(a, R.id.webview).contains("bigger than usual"));
        assertTrue(TestSupport.pageShownAboveBanner(a.getWindow().getDecorView()));
        // rlMenuLeft opens a side panel whose web view lists the meanings as links to paths under
        // /item/.
        click(a, R.id.rlMenuLeft);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlWrapLeft).getVisibility());
        WebView menu = (WebView) a.findViewById(R.id.webviewMenu);
        assertTrue(page(a, R.id.webviewMenu).contains("/item/1\">huge"));
        // Following the /item/1 link through the menu's WebViewClient switches the main page to
        // that meaning.
        shadowOf(menu).getWebViewClient().shouldOverrideUrlLoading(menu, "file:///item/1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(a, R.id.webview).contains("very big"));
        click(a, R.id.rlNext);
        assertTrue(page(a, R.id.webview).contains("pleased about something"));
        click(a, R.id.rlPrev);
        likeCopySize(a, "favourite_thesaurus WHERE thesaurus_id = 1", "big");
        audio(a, "http://v2.audio.example/resources/longman/english/mp3/big.mp3",
                "http://v2.audio.example/resources/longman/english/mp3/big_us.mp3", "big.mp3", "big_us.mp3");
        addToGroup(a, "thesaurus_id");
        recordPanel(a);
    }

    /**
     * Opens the thesaurus screen at its first entry with the record panel already shown.
     */
    ActivityController<ThesaurusDetailActivity> thesaurus() {
        ActivityController<ThesaurusDetailActivity> screen = controller(ThesaurusDetailActivity.class, "THESAURUS", thesauri(), 0);
        click(screen.get(), R.id.rlVoice);
        return screen;
    }

    /** Without the microphone and storage a recording asks for both; refused, nothing records. */
    @Test
    public void thesaurusRecordingAsksForWhatIsMissingAndARefusalRecordsNothing() throws Exception {
        // With both permissions denied, the request with code 100 must include storage, and after
        // both are refused no record row appears.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ThesaurusDetailActivity a = thesaurus().get();
        click(a, R.id.ivRecordPlay);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        a.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        click(a, R.id.ivRecordPlay);
        assertEquals(0, TestSupport.count("SELECT id FROM record"));
    }

    @Test
    @Config(shadows = RecorderStopFails.class)
    public void thesaurusRecordingStoppedAtOnceReleasesTheRecorder() throws Exception {
        // released is static, so it is reset before counting; a start followed at once by a stop
        // must release exactly once.
        RecorderStopFails.released = 0;
        ThesaurusDetailActivity a = thesaurus().get();
        click(a, R.id.ivRecordPlay);
        click(a, R.id.ivRecordPlay);
        assertEquals(1, RecorderStopFails.released);
    }

    /** Replay stopped after the screen came back; a nameless save keeps the recording; a recording left running ends with the screen. */
    @Test
    public void thesaurusRecordPanelAcrossAStopANamelessSaveAndTheEnd() throws Exception {
        ActivityController<ThesaurusDetailActivity> screen = thesaurus();
        ThesaurusDetailActivity a = screen.get();
        click(a, R.id.ivRecordPlay);
        click(a, R.id.ivRecordPlay);
        // Creates the file at the saved path so replay has something to open.
        assertTrue(new File(TestSupport.one("SELECT path FROM record WHERE status = 0")).createNewFile());
        click(a, R.id.ivRecordReplay);
        // This pass also calls start, unlike recordMishaps, so both ways back to resume are
        // covered.
        screen.pause().stop().restart().start().resume();
        click(a, R.id.ivRecordReplay);
        assertFalse(a.findViewById(R.id.ivRecordReplay).isSelected());

        click(a, R.id.tvRecordSave);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter your voice name", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlRecord).getVisibility());
        click(a, R.id.tvRecordSave);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("mine");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestSupport.count("SELECT id FROM record WHERE status = 1 AND name = 'mine.m4a'"));

        click(a, R.id.rlVoice);
        click(a, R.id.ivRecordPlay);
        TextView time = (TextView) a.findViewById(R.id.tvRecordTime);
        // The screen is destroyed while a take runs. The time label is captured, and three more
        // seconds of looper time must not change it, so the timer stopped with the screen.
        screen.pause().stop().destroy();
        String shown = time.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, time.getText().toString());
    }
}
