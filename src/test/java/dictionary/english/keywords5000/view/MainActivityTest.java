/*
 * Drives MainActivity's search screen. Text typed into the search box is matched against words by
 * the mode stored in PrefsStore, and an empty box shows ten top words plus a recent-words
 * drop-down fed by taps. A startup version check can raise an update popup, a query response
 * naming another package sends result taps to a redirect screen, and the drawer menu starts each
 * section. Every test starts from TestSupport.freshDatabase, and the class rule from
 * TestSupport.server is held for the whole class. Helpers idle the main looper after each action
 * because the effects are posted rather than run inline.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.freshDatabase();
    }

    /**
     * Idles the main looper so work posted during setup, such as the first list load, has run
     * before any assertion.
     */
    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Setting the text fires the box's watchers; idling then lets the filtering they post
     * complete.
     */
    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.etValueSearch)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls through TestSupport.waitFor until the activity has started something. The one-element
     * array lets the lambda keep the intent. The leading null check stops a later poll from
     * calling getNextStartedActivity again, since each call consumes one recorded intent. If
     * waitFor gives up, null is returned, which the caller asserts against.
     */
    private static Intent waitForStart(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void typingListsMatchesByModeEmptyListsTopWordsAndNoMatchSaysNoResult() {
        MainActivity main = start();
        TextView title = (TextView) main.findViewById(R.id.tvTitleWord);
        assertEquals("Top words", title.getText().toString());
        RecyclerView results = (RecyclerView) main.findViewById(R.id.recyclerList);
        // Before any typing the list holds the ten top words.
        assertEquals(10, results.getAdapter().getItemCount());

        type(main, "ab");
        assertEquals("Results", title.getText().toString());
        // The default mode matches by start: "ab" gives three words here, while "ou" below finds
        // nothing although "house" contains it.
        assertEquals("abandon ability absorb", TestSupport.texts(results, R.id.tvWord));

        type(main, "ou");
        TextView notification = (TextView) main.findViewById(R.id.tvNotification);
        assertEquals(View.VISIBLE, notification.getVisibility());
        assertEquals("No results", notification.getText().toString());

        // Switching the stored mode to "contain" takes effect on the next typing: "ous" now finds
        // "house", and the no-result notice is hidden again.
        PrefsStore.saveType(main, "contain");
        type(main, "ous");
        assertEquals("house", TestSupport.texts(results, R.id.tvWord));
        assertEquals(View.GONE, notification.getVisibility());

        // Clearing the box brings back the "Top words" title and the ten top words.
        type(main, "");
        assertEquals("Top words", title.getText().toString());
        assertEquals(10, results.getAdapter().getItemCount());
    }

    @Test
    public void tappingAResultOpensItsEntryAndAddsItToRecentWordsWhichTheEmptyBoxDropsDown() throws Exception {
        MainActivity main = start();
        type(main, "run");
        Intent detail = TestSupport.tap(main, (RecyclerView) main.findViewById(R.id.recyclerList), 0, R.id.lnItem);
        assertEquals(WordDetailActivity.class.getName(), detail.getComponent().getClassName());
        Bundle extra = detail.getBundleExtra("WORD");
        assertEquals("run", ((ArrayList<Word>) extra.getSerializable("objects")).get(extra.getInt("index")).getWord());
        assertEquals("", extra.getString("type"));
        // The tap also records the word in recent_es; 9 is the word_id of "run" in this data.
        assertEquals("9", TestSupport.one("SELECT word_id FROM recent_es"));

        type(main, "");
        View box = main.findViewById(R.id.rlBoxRecent);
        // With an empty box the recent box stays hidden until the search field is clicked; tapping
        // its row opens the same entry again.
        assertEquals(View.GONE, box.getVisibility());
        main.findViewById(R.id.etValueSearch).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        RecyclerView recentList = (RecyclerView) main.findViewById(R.id.recyclerListRecent);
        assertEquals("run", TestSupport.texts(recentList, R.id.tvWord));
        extra = TestSupport.tap(main, recentList, 0, R.id.lnItem).getBundleExtra("WORD");
        assertEquals("run", ((ArrayList<Word>) extra.getSerializable("objects")).get(extra.getInt("index")).getWord());

        // a later start reads the recent words back from the database
        main = start();
        main.findViewById(R.id.etValueSearch).performClick();
        assertEquals("run", TestSupport.texts((RecyclerView) main.findViewById(R.id.recyclerListRecent), R.id.tvWord));
    }

    @Test
    public void versionCheckOffersTheUpdateWhoseOkOpensTheStoreAndAReplacementPackageRedirectsResults() throws Exception {
        // A stored token and an installed versionName lowered to 0.9 make the startup version
        // check raise ConfirmNotification2Activity with the update_version text. The check
        // finishes after setup, so the start is polled for.
        TestSupport.storeToken(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        MainActivity main = start();
        Intent confirm = waitForStart(main);
        assertNotNull("no update confirmation", confirm);
        assertEquals(ConfirmNotification2Activity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(main.getString(R.string.update_version), confirm.getStringExtra("DESCRIPTION"));

        ConfirmNotification2Activity popup = Robolectric.buildActivity(ConfirmNotification2Activity.class, confirm).setup().get();
        popup.findViewById(R.id.tvOk).performClick();
        assertTrue(popup.isFinishing());
        // Robolectric does not pass the finished popup's result back on its own, so its result
        // code and intent are delivered to main by hand. Main then starts a view intent for this
        // app's store page.
        shadowOf(main).receiveResult(confirm, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=dictionary.english.keywords5000", store.getDataString());

        // A query response whose "package" field names another package makes main route result
        // taps to RedirectStoreActivity instead of WordDetailActivity. That screen's redirect area
        // opens the store page of the named package.
        main.onQueryChanged("{\"success\":true,\"data\":{\"update\":0,\"payment\":0,\"package\":\"com.example.moved\",\"po\":\"true\"}}");
        type(main, "run");
        Intent redirect = TestSupport.tap(main, (RecyclerView) main.findViewById(R.id.recyclerList), 0, R.id.lnItem);
        assertEquals(RedirectStoreActivity.class.getName(), redirect.getComponent().getClassName());
        RedirectStoreActivity page = Robolectric.buildActivity(RedirectStoreActivity.class, redirect).setup().get();
        page.findViewById(R.id.rlRedirect).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.moved", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuOpensTheDrawerWhoseRowsOpenTheirScreensAndLoginShowsNotSignedIn() {
        MainActivity main = start();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.ivMenu).performClick();
        // settle lets the drawer finish sliding before isDrawerOpen is checked.
        TestSupport.settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        View menu = main.findViewById(R.id.fragment_navigation_drawer);

        // rows and screens are parallel arrays: clicking rows[i] must start the activity named
        // screens[i]. The replaceAll drops everything up to the last dot, so only the simple class
        // name is compared.
        int[] rows = {R.id.rlFavourite, R.id.rlHistory, R.id.rlTranslate, R.id.rlDictionaryUs, R.id.rlMyVocabulary, R.id.ivHelp, R.id.rlSetting};
        String[] screens = {"FavouriteWordTabActivity", "HistorySearchWordActivity", "TranslateActivity", "DictionaryUsActivity",
                "MyVocabularyActivity", "PronunciationActivity", "SettingActivity"};
        for (int i = 0; i < rows.length; i++) {
            View row = menu.findViewById(rows[i]);
            assertTrue(row.isShown());
            row.performClick();
            assertEquals(screens[i], shadowOf(main).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        // The rating row opens this app's store page, and the home row closes the drawer again.
        menu.findViewById(R.id.rlRating).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=dictionary.english.keywords5000", shadowOf(main).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.rlHome).performClick();
        TestSupport.settle(drawer);
        assertTrue(!drawer.isDrawerOpen(Gravity.START));

        menu.findViewById(R.id.rlLogin).performClick();
        // The login row starts the sign-in intent for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        menu.findViewById(R.id.rlLogout).setVisibility(View.VISIBLE); // as after an earlier sign-in
        // An OK result carrying an empty intent holds no account, so the menu shows the signed-out
        // state: login visible and the logout row, made visible above, hidden again.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rlLogin).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.rlLogout).getVisibility());

        // The toolbar's settings icon and the third type box start screens directly:
        // SettingActivity and HistorySearchWordActivity.
        main.findViewById(R.id.ivSetting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rlBoxTypeType3).performClick();
        assertEquals(HistorySearchWordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
