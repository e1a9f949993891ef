/*
 * Exercises the quiz screens: the area list that opens a tabbed unit screen, the item screen with
 * its menu, text size and voice-recording panel, and the test screen's page bridge. A class-wide
 * server rule from TestSupport runs for all tests. Before each test the database is rebuilt and a
 * token stored, so recordings and unit data start from a known state. Recording checks move the
 * main looper forward in fixed steps to drive the timer, and read the record table directly to see
 * which takes were kept or dropped. One test swaps in RecorderStopFails so that stopping a
 * recorder throws.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.model.TestCategory;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.io.File;
import java.time.Duration;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class QuizzesTest {

    /**
     * As a ClassRule it starts before the first test of the class and stops after the last, so
     * every test shares it.
     */
    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    @Before
    public void freshDatabase() throws Exception {
        // Runs before every test, so rows written by one test, such as saved recordings, never
        // reach the next.
        TestSupport.freshDatabase();
        TestSupport.storeToken(RuntimeEnvironment.getApplication());
    }

    @Test
    public void quizAreaTabsMenuOfUnitsAndLessons() {
        QuizzesEnglishActivity quizzes = Robolectric.buildActivity(QuizzesEnglishActivity.class).setup().get();
        int[] rows = {R.id.rlStudyCentre, R.id.rlPronunciation, R.id.rlExamPractice};
        Intent area = null;
        // Counts down so that after the loop area holds the intent of row 0, Study Centre. Each
        // row must carry a category whose id is its index plus one; for example, rlExamPractice at
        // index 2 gives id 3.
        for (int i = 2; i >= 0; i--) {
            quizzes.findViewById(rows[i]).performClick();
            area = shadowOf(quizzes).getNextStartedActivity();
            assertEquals(i + 1, ((TestCategory) area.getBundleExtra("TEST_CATEGORY").getSerializable("CATEGORY")).getId());
        }

        // The captured intent goes straight to the tab screen, as the system would deliver it.
        BaiTestTabActivity tabs = Robolectric.buildActivity(BaiTestTabActivity.class, area).setup().get();
        // Lets posted work run, such as the pager filling and the first page loading, before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Study Centre", ((TextView) tabs.findViewById(R.id.tvTitle)).getText().toString());
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Vocabulary", pager.getAdapter().getPageTitle(0));

        View tab = tabs.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(TestSupport.page(tab.findViewById(R.id.webview)).contains("<b>house</b>"));
        tab.findViewById(R.id.rlMenuLeft).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rlWrapLeft).getVisibility());
        RecyclerView menu = (RecyclerView) tab.findViewById(R.id.reListCategory);
        // The side menu starts with one row. Tapping it expands the menu to three rows, and
        // tapping the third loads its unit and hides the panel again.
        assertEquals(1, menu.getAdapter().getItemCount());
        TestSupport.row(menu, 0).performClick();
        assertEquals(3, menu.getAdapter().getItemCount());
        TestSupport.row(menu, 2).performClick();
        assertTrue(TestSupport.page(tab.findViewById(R.id.webview)).contains("<b>achieve</b>"));
        assertEquals(View.GONE, tab.findViewById(R.id.rlWrapLeft).getVisibility());
    }

    @Test
    public void itemScreenMenuTextSizeAndRecordPanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so tapping record starts recording at once instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaiTestActivity test = Robolectric.buildActivity(BaiTestActivity.class, itemScreen(new TestCategory(1, "Study Centre", "study-centre", 0))).setup().get();
        assertTrue(TestSupport.pageShownAboveBanner(test.getWindow().getDecorView()));
        assertTrue(TestSupport.page(test.findViewById(R.id.webviewMenu)).contains("<li><h3>Vocabulary</h3></li>"));
        test.findViewById(R.id.rlMenuLeft).performClick();
        assertEquals(View.VISIBLE, test.findViewById(R.id.rlWrapLeft).getVisibility());

        test.findViewById(R.id.rlSize).performClick();
        ((SeekBar) TestSupport.popup().findViewById(R.id.sbSize)).setProgress(150);
        // Moving the seek bar alone must both store the size and apply it as the page's text zoom.
        assertEquals(150, PrefsStore.getContentSize(test));
        assertEquals(150, ((WebView) test.findViewById(R.id.webview)).getSettings().getTextZoom());

        test.findViewById(R.id.rlVoice).performClick();
        assertEquals(View.VISIBLE, test.findViewById(R.id.rlRecord).getVisibility());
        test.findViewById(R.id.ivRecordPlay).performClick();
        // Two one-second steps move the record clock from 00:00 to 00:02.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        assertEquals("00:02", ((TextView) test.findViewById(R.id.tvRecordTime)).getText().toString());
        test.findViewById(R.id.ivRecordPlay).performClick();
        // A stopped take is stored with status 0. The test creates its file and registers a 2000
        // ms length for it so that replay can start.
        String path = TestSupport.one("SELECT path FROM record WHERE status = 0");
        new File(path).createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        test.findViewById(R.id.ivRecordReplay).performClick();
        // One second into the two-second replay, the clock reads 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:01", ((TextView) test.findViewById(R.id.tvRecordReplay)).getText().toString());

        test.findViewById(R.id.tvRecordSave).performClick();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(save).getView()).setText("my voice");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The save completes on the main looper, which is why the looper is idled before the toast
        // and the table are checked.
        assertEquals("Finished, your voice has saved on your device", ShadowToast.getTextOfLatestToast());
        assertEquals("my voice.m4a", TestSupport.one("SELECT name FROM record WHERE status = 1"));
        assertEquals(View.GONE, test.findViewById(R.id.rlRecord).getVisibility());

        // a second take, discarded by closing the panel
        test.findViewById(R.id.rlVoice).performClick();
        test.findViewById(R.id.ivRecordPlay).performClick();
        test.findViewById(R.id.ivRecordPlay).performClick();
        // The second take is in the table until the panel is closed. Closing it deletes that
        // unsaved row and leaves only the saved one.
        assertEquals(2, TestSupport.count("SELECT id FROM record"));
        test.findViewById(R.id.rlRecord).performClick();
        assertEquals(1, TestSupport.count("SELECT id FROM record"));
        assertEquals(View.GONE, test.findViewById(R.id.rlRecord).getVisibility());
    }

    /**
     * Wraps the category in a bundle under TEST_CATEGORY, the same shape the area list was seen to
     * send in the first test.
     */
    private static Intent itemScreen(TestCategory category) {
        Bundle b = new Bundle();
        b.putSerializable("CATEGORY", category);
        return new Intent(RuntimeEnvironment.getApplication(), BaiTestActivity.class).putExtra("TEST_CATEGORY", b);
    }

    @Test
    public void itemScreenShowsTheUnitsOfTheItemAndEntryChosen() {
        BaiTestActivity test = Robolectric.buildActivity(BaiTestActivity.class, itemScreen(new TestCategory(4, "Vocabulary", "vocabulary", 1))).setup().get();
        View web = test.findViewById(R.id.webview);
        assertTrue(TestSupport.page(web).contains("<b>house</b>"));
        WebView menu = (WebView) test.findViewById(R.id.webviewMenu);
        assertTrue(TestSupport.page(menu).contains("<li><h3>Unit 1</h3></li>"));
        // Calls the menu page's WebViewClient directly with an item link, as a tap inside the page
        // would; item 1 loads the unit containing achieve.
        shadowOf(menu).getWebViewClient().shouldOverrideUrlLoading(menu, "file:///item/1");
        assertTrue(TestSupport.page(web).contains("<b>achieve</b>"));
        test.findViewById(R.id.rlNext).performClick();
        // Next past the last unit shows the Empty page, and Prev steps back to the unit with
        // house.
        assertTrue(TestSupport.page(web).contains("<p>Empty</p>"));
        test.findViewById(R.id.rlPrev).performClick();
        assertTrue(TestSupport.page(web).contains("<b>house</b>"));

        // a test item is no thesaurus entry: like and copy have nothing to act on
        test.findViewById(R.id.rlLike).performClick();
        test.findViewById(R.id.rlCopy).performClick();
        // The like icon stays unselected, which shows the tap changed nothing.
        assertFalse(test.findViewById(R.id.ivLike).isSelected());
    }

    @Test
    @Config(shadows = RecorderStopFails.class)
    public void recordPanelWithoutATakeOrPermissionsAndStoppedAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<BaiTestActivity> screen = Robolectric.buildActivity(BaiTestActivity.class,
                itemScreen(new TestCategory(1, "Study Centre", "study-centre", 0))).setup();
        BaiTestActivity test = screen.get();
        TextView time = (TextView) test.findViewById(R.id.tvRecordTime);
        test.findViewById(R.id.rlVoice).performClick();
        // nothing recorded yet: nothing to replay or save
        test.findViewById(R.id.ivRecordReplay).performClick();
        // With no take yet, replay stays unselected and no save dialog is created.
        assertFalse(test.findViewById(R.id.ivRecordReplay).isSelected());
        test.findViewById(R.id.tvRecordSave).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // neither microphone nor storage granted: both are asked for, and a denial records nothing
        test.findViewById(R.id.ivRecordPlay).performClick();
        // Nothing is granted in this test, so tapping record triggers a permission request with
        // the microphone listed first.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(test).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with request code 100. Two seconds later the clock still
        // reads 00:00, so no recording started.
        test.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:00", time.getText().toString());
        test.findViewById(R.id.ivRecordPlay).performClick();

        // granted, then stopped at once
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        test.findViewById(R.id.ivRecordPlay).performClick();
        test.findViewById(R.id.ivRecordPlay).performClick();
        // Stopping right after starting goes through the throwing stop, and the record button must
        // still lose its selected state.
        assertFalse(test.findViewById(R.id.ivRecordPlay).isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // the screen closed while recording: its timer stops
        test.findViewById(R.id.ivRecordPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:01", time.getText().toString());
        // Destroying the screen mid-recording must stop its timer, so two more seconds leave the
        // clock at 00:01.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:01", time.getText().toString());
    }

    @Test
    public void testPageBridgeShowsAToast() throws Exception {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        WebView web = (WebView) test.findViewById(R.id.webview);
        // The test screen loads its page from the bundled assets.
        assertEquals("file:///android_asset/study/test.html", shadowOf(web).getLastLoadedUrl());
        // The bridge is fetched by its registered name, Android, and its method is called by
        // reflection. showToast turns the page's text into a toast.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("showToast", String.class).invoke(bridge, "Hello from the page");
        assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
    }
}
