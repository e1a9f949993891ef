/*
 * Covers the settings screen: theme presets and the palette, the dictionary choice and switches,
 * clearing favourites and history through a confirmation, and the outward links. open builds a
 * fresh screen, so reading a value from a second open() proves it was stored in PrefsStore and not
 * just shown. answer taps a row, checks which screen was started for a result, and builds that
 * screen from the intent. After the test taps inside it, receiveResult passes the outcome back to
 * the settings, mimicking the system's round trip. barColor reads the top bar's ColorDrawable so
 * colours can be compared.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static int barColor(Activity activity) {
        // Assumes the bar background is a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) activity.findViewById(R.id.rlTopBar).getBackground()).getColor();
    }

    /** Starts what the click started, as the system would, and returns the result to the settings. */
    private static Activity answer(SettingActivity setting, int clicked, Class<? extends Activity> screen) {
        setting.findViewById(clicked).performClick();
        // Takes the oldest unread for-result start. Each call consumes one, so repeated answers
        // see successive starts.
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    @Test
    public void presetsAndPaletteRecolourTheBarsAndAreRemembered() {
        SettingActivity setting = open();
        setting.findViewById(R.id.tvGreen).performClick();
        assertEquals(Color.parseColor("#03AE9E"), barColor(setting));
        assertEquals(Color.parseColor("#03AE9E"), setting.getWindow().getStatusBarColor());
        assertTrue(setting.findViewById(R.id.tvGreen).isSelected());
        // A brand-new screen shows the same colour, so the preset was stored and not only painted.
        assertEquals(Color.parseColor("#03AE9E"), barColor(open()));

        Activity palette = answer(setting, R.id.rlColor, ColorActivity.class);
        GridView grid = (GridView) palette.findViewById(R.id.gridview);
        // Clicks grid position 2 with id 2. The palette finishes with that colour, which the
        // settings must then store as its hex string.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertTrue(palette.isFinishing());
        // Robolectric does not route results on its own, so the palette's code and intent are
        // passed back by hand.
        shadowOf(setting).receiveResult(palette.getIntent(), shadowOf(palette).getResultCode(), shadowOf(palette).getResultIntent());
        assertEquals(Color.parseColor("#7FB3D5"), barColor(setting));
        assertEquals("#7FB3D5", PrefsStore.getThemeColor(setting));
        assertEquals(Color.parseColor("#7FB3D5"), barColor(open()));
    }

    @Test
    public void dictionaryChoiceAndSwitchesAreSaved() {
        SettingActivity setting = open();
        View popup = setting.findViewById(R.id.rlPopupDict);
        setting.findViewById(R.id.rlDictionary).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        // Choosing the second dictionary closes the popup and stores thai-english. The label shows
        // dict_22 both now and on reopening.
        setting.findViewById(R.id.rlDict2).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals("thai-english", PrefsStore.getLanguage(setting));
        String shown = setting.getString(R.string.dict_22);
        assertEquals(shown, ((TextView) setting.findViewById(R.id.tvDictionary)).getText().toString());
        assertEquals(shown, ((TextView) open().findViewById(R.id.tvDictionary)).getText().toString());

        setting.findViewById(R.id.SwitchTab).performClick();
        setting.findViewById(R.id.SwitchNotifications).performClick();
        // One tap on each switch must leave both stored settings off.
        assertFalse(PrefsStore.getTabType(setting));
        assertFalse(PrefsStore.getNotificationSwitch(setting));
    }

    @Test
    public void clearFavouritesAndHistoryAfterTheConfirmation() {
        SettingActivity setting = open();
        // Adds one favourite and one history row, so the effect of clearing shows in the counts.
        DatabaseHelper db = TestSupport.db();
        db.addFavouriteEs(1);
        db.addRecentEs(1);
        Activity confirm = answer(setting, R.id.rlClearFavourite, ConfirmNotification2Activity.class);
        // Cancel must leave the favourite in place.
        confirm.findViewById(R.id.tvCancel).performClick();
        shadowOf(setting).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals(1, TestSupport.count("SELECT id FROM favourite_es"));
        confirm = answer(setting, R.id.rlClearFavourite, ConfirmNotification2Activity.class);
        confirm.findViewById(R.id.tvOk).performClick();
        shadowOf(setting).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.count("SELECT id FROM favourite_es"));
        // Clearing favourites leaves the history untouched.
        assertEquals(1, TestSupport.count("SELECT id FROM recent_es"));

        confirm = answer(setting, R.id.rlClearHistory, ConfirmNotification2Activity.class);
        confirm.findViewById(R.id.tvOk).performClick();
        shadowOf(setting).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals(0, TestSupport.count("SELECT id FROM recent_es"));
    }

    @Test
    public void rulesShareFanPageWebsiteRate() {
        SettingActivity setting = open();
        setting.findViewById(R.id.rlRules).performClick();
        Intent rules = shadowOf(setting).getNextStartedActivity();
        assertEquals(RulesActivity.class.getName(), rules.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(RulesActivity.class, rules).setup().get();
        // The rules screen loads the bundled help page.
        assertEquals("file:///android_asset/help/help.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        setting.findViewById(R.id.rlTellFiends).performClick();
        // Sharing starts a chooser whose wrapped ACTION_SEND carries the app's store address as
        // its text.
        Intent share = shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=dictionary.english.keywords5000", share.getStringExtra(Intent.EXTRA_TEXT));
        setting.findViewById(R.id.rlFanpage).performClick();
        assertEquals("https://fb.com/examplepage", shadowOf(setting).getNextStartedActivity().getDataString());
        setting.findViewById(R.id.rlAboutWebsite).performClick();
        assertEquals("https://app-website.example", shadowOf(setting).getNextStartedActivity().getDataString());
        setting.findViewById(R.id.btnRateOk).performClick();
        // Rate opens the same store address that sharing sends.
        assertEquals(share.getStringExtra(Intent.EXTRA_TEXT), shadowOf(setting).getNextStartedActivity().getDataString());
    }
}
