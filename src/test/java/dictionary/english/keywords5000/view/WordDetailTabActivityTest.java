/*
 * Robolectric tests for WordDetailTabActivity, opened on a two-word list and checked through both
 * of its pages, tab.longmanFragment and tab.detailFragment. open() stores a token, grants storage
 * and microphone, builds the activity through a controller kept in screen and idles the main
 * looper, so each test starts on abandon with both pages attached. The tests click the pages'
 * views, then read results from web views, toasts, dialogs, started activities and the database
 * through TestSupport.one. Most checks loop over both pages because each page carries its own
 * like, audio and record controls.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;

@RunWith(RobolectricTestRunner.class)
public class WordDetailTabActivityTest {
    /**
     * Kept so a test can drive the lifecycle later (pause, stop, restart, destroy). tab is the
     * activity it built.
     */
    private ActivityController<WordDetailTabActivity> screen;
    private WordDetailTabActivity tab;

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    /** Opens the tabs on abandon (id 1) then ability (id 2), as a list screen would. */
    @Before
    public void open() {
        TestSupport.storeToken(RuntimeEnvironment.getApplication());
        // Both grants are in place for every test. The refusal test denies them again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ArrayList<Word> words = new ArrayList<>();
        words.add(new Word(1, "abandon", "abandon", "verb", "", "", "abandon.mp3", "abandon.mp3", "", "", "", "", "", "", 1));
        words.add(new Word(2, "ability", "ability", "noun", "", "", "ability.mp3", "ability.mp3", "", "", "", "", "", "", 1));
        Bundle bundle = new Bundle();
        bundle.putSerializable("objects", words);
        // Index 0 opens abandon first, and rlNext then moves to ability at index 1.
        bundle.putInt("index", 0);
        bundle.putString("type", "");
        screen = Robolectric.buildActivity(WordDetailTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WordDetailTabActivity.class).putExtra("WORD", bundle)).setup();
        tab = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns an empty string while the page's web view is not visible, so waitFor keeps polling
     * until the content is actually shown.
     */
    private static String page(Fragment page) {
        WebView web = page.getView().findViewById(R.id.webview);
        return web.getVisibility() != View.VISIBLE ? "" : TestSupport.page(web);
    }

    @Test
    public void showsTheEntryAndItsOxfordDefinitionFetchedThenStored() throws Exception {
        // Waits for the Oxford text before any assertion, since the page fills in only after its
        // text arrives.
        TestSupport.waitFor(() -> page(tab.detailFragment).contains("to leave somebody"));
        assertTrue(page(tab.longmanFragment).contains("to leave someone or something and not come back"));
        assertTrue(page(tab.detailFragment).contains("<h1 class=\"title\">abandon</h1>"));
        // The same definition is read back from the word table under dict 'oxford', which shows it
        // was stored as well as shown.
        assertTrue(TestSupport.one("SELECT oxford FROM word WHERE id = 1 AND dict = 'oxford'").contains("to leave somebody"));
        assertTrue(TestSupport.pageShownAboveBanner(tab.longmanFragment.getView()));
        ((android.support.v4.view.ViewPager) tab.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        assertTrue(TestSupport.pageShownAboveBanner(tab.detailFragment.getView()));

        // Moves to the next word, ability, and both pages must reload with its entry.
        tab.findViewById(R.id.rlNext).performClick();
        TestSupport.waitFor(() -> page(tab.detailFragment).contains("somebody is able to do something"));
        assertTrue(page(tab.longmanFragment).contains("the skill or power to do something"));
        assertTrue(page(tab.detailFragment).contains("<h1 class=\"title\">ability</h1>"));
    }

    @Test
    public void likeStoresTheWordAsFavourite() {
        // Like is clicked on each page in turn, and each page marks its own ivLike as selected.
        for (Fragment page : new Fragment[]{tab.longmanFragment, tab.detailFragment}) {
            page.getView().findViewById(R.id.rlLike).performClick();
            assertTrue(page.getView().findViewById(R.id.ivLike).isSelected());
        }
        // Both clicks concern the same word, so the stored favourite is word id 1.
        assertEquals("1", TestSupport.one("SELECT word_id FROM favourite_es"));
    }

    @Test
    public void audioDownloadsAndDeletesAfterConfirmation() throws Exception {
        // Both pages share this file, so the second page downloads it again after the first page
        // has deleted it.
        File mp3 = new File(Environment.getExternalStorageDirectory(), "lm.dict/abandon.mp3");
        for (Fragment page : new Fragment[]{tab.longmanFragment, tab.detailFragment}) {
            View sa = page.getView().findViewById(R.id.ivSa);
            // Toasts are counted per page, so the wait looks for two more than were shown before
            // this click.
            int toasts = ShadowToast.shownToastCount();
            page.getView().findViewById(R.id.rlSa).performClick();
            // one download per name: British and American (both abandon.mp3 here)
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
            assertTrue(sa.isSelected());
            assertTrue(mp3.length() > 0);
            assertEquals(tab.getString(R.string.cache_file_success), ShadowToast.getTextOfLatestToast());

            // A second click on a downloaded word does not delete at once: it starts
            // ConfirmNotification2Activity for a result.
            page.getView().findViewById(R.id.rlSa).performClick();
            Intent confirm = shadowOf(tab).getNextStartedActivityForResult().intent;
            assertEquals(ConfirmNotification2Activity.class.getName(), confirm.getComponent().getClassName());
            // Hands back STATUS OK under request code 1456 as if the user confirmed. Only after
            // this result is the file gone.
            shadowOf(tab).receiveResult(confirm, 1456, new Intent().putExtra("STATUS", "OK"));
            assertFalse(mp3.exists());
            assertEquals(tab.getString(R.string.success_delete_file), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void recordSavesTheVoiceUnderItsName() throws Exception {
        for (Fragment page : new Fragment[]{tab.longmanFragment, tab.detailFragment}) {
            View root = page.getView();
            // Opens the record panel, rlRecord. The first ivRecordPlay click starts a recording
            // and the second stops it, leaving an unsaved row.
            root.findViewById(R.id.rlVoice).performClick();
            assertEquals(View.VISIBLE, root.findViewById(R.id.rlRecord).getVisibility());
            root.findViewById(R.id.ivRecordPlay).performClick();
            root.findViewById(R.id.ivRecordPlay).performClick();
            // the file the recorder writes on a device (Robolectric's recorder writes none)
            assertTrue(new File(TestSupport.one("SELECT path FROM record WHERE status = 0")).createNewFile());
            // The first save is confirmed with the name left empty.
            root.findViewById(R.id.tvRecordSave).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, root.findViewById(R.id.rlRecord).getVisibility()); // no name: the recording waits for one
            root.findViewById(R.id.tvRecordSave).performClick();
            // The name typed is "my " plus the page's class name, which tells the two saves apart.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText("my " + page.getClass().getSimpleName());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, root.findViewById(R.id.rlRecord).getVisibility());
        }
        // One saved recording per page: status 0 marks a recording not yet saved and 1 a saved
        // one.
        assertEquals("2", TestSupport.one("SELECT COUNT(*) FROM record WHERE status = 1"));
        // The newest saved row comes from the detail page, whose class is
        // OxfordWordDetailFragment. The typed name "my OxfordWordDetailFragment" is stored with
        // ".m4a" appended.
        assertEquals("my OxfordWordDetailFragment.m4a", TestSupport.one("SELECT name FROM record WHERE status = 1 ORDER BY id DESC"));
        assertTrue(new File(TestSupport.one("SELECT path FROM record WHERE status = 1 ORDER BY id DESC")).exists());
    }

    /** Without the microphone and storage a recording asks for both; refused, nothing records. */
    @Test
    public void recordingAsksForWhatIsMissingAndARefusalRecordsNothing() {
        // Denies both permissions granted in open(), for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        for (Fragment page : new Fragment[]{tab.longmanFragment, tab.detailFragment}) {
            View root = page.getView();
            root.findViewById(R.id.rlVoice).performClick();
            root.findViewById(R.id.ivRecordPlay).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(tab).getLastRequestedPermission();
            // The request asks for both permissions, microphone first and storage second.
            assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
            // Delivers the refusal straight to the fragment's own onRequestPermissionsResult,
            // under request code 100, with both permissions denied.
            page.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            root.findViewById(R.id.ivRecordPlay).performClick();
        }
        assertEquals("0", TestSupport.one("SELECT COUNT(*) FROM record"));
    }

    @Test
    @Config(shadows = RecorderStopFails.class)
    public void recordingStoppedAtOnceReleasesTheRecorder() {
        // released is static and survives between tests, so it is reset before counting.
        RecorderStopFails.released = 0;
        for (Fragment page : new Fragment[]{tab.longmanFragment, tab.detailFragment}) {
            View root = page.getView();
            root.findViewById(R.id.rlVoice).performClick();
            // Starts a recording and stops it at once on each page, under the RecorderStopFails
            // shadow set by @Config.
            root.findViewById(R.id.ivRecordPlay).performClick();
            root.findViewById(R.id.ivRecordPlay).performClick();
        }
        assertEquals(2, RecorderStopFails.released);
    }

    /** Replay stopped after the screen came back; recordings left running end with the screen. */
    @Test
    public void recordPanelAcrossAStopAndTheEnd() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay, so replay can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View oxford = tab.detailFragment.getView();
        oxford.findViewById(R.id.rlVoice).performClick();
        oxford.findViewById(R.id.ivRecordPlay).performClick();
        oxford.findViewById(R.id.ivRecordPlay).performClick();
        assertTrue(new File(TestSupport.one("SELECT path FROM record WHERE status = 0")).createNewFile());
        oxford.findViewById(R.id.ivRecordReplay).performClick();
        // Runs the activity through pause, stop, restart, start and resume after replay was
        // started.
        screen.pause().stop().restart().start().resume();
        oxford.findViewById(R.id.ivRecordReplay).performClick();
        assertFalse(oxford.findViewById(R.id.ivRecordReplay).isSelected());

        TextView[] times = new TextView[2];
        Fragment[] pages = {tab.longmanFragment, tab.detailFragment};
        for (int i = 0; i < 2; i++) {
            View root = pages[i].getView();
            // The detail page's panel is still open from the replay above, so only the Longman
            // page needs rlVoice.
            if (i == 0) {
                root.findViewById(R.id.rlVoice).performClick();
            }
            root.findViewById(R.id.ivRecordPlay).performClick();
            times[i] = root.findViewById(R.id.tvRecordTime);
        }
        // Destroys the screen with both recordings still running, then snapshots the two timers.
        screen.pause().stop().destroy();
        String shown = times[0].getText() + " " + times[1].getText();
        // Three seconds of main-looper time pass, and the times must not move, so nothing updates
        // them after the screen ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, times[0].getText() + " " + times[1].getText());
    }
}
