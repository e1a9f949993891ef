/*
 * Drives the confirmation, notice, store-redirect and language-choice popups under Robolectric,
 * checking the text each shows and the result each finishes with. start builds the launch intent
 * from alternating key/value extras, and text reads a shown TextView. answer taps a view, insists
 * the popup is finishing with result code 1456, and then hands back its result intent, so every
 * confirmation check takes those steps in that order. The redirect test writes the replacement
 * package into PrefsStore before building its screen, because the store address it expects ends
 * with that package.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.popup.ConfirmNotification2Activity;
import dictionary.english.keywords5000.popup.ConfirmNotificationActivity;
import dictionary.english.keywords5000.popup.NotificationActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /**
     * Extras arrive as key, value, key, value. With an odd count the last key has no partner, so
     * extras[i + 1] throws ArrayIndexOutOfBoundsException. For example, ("DESCRIPTION", "Delete?")
     * puts one extra, and no extras gives a bare intent.
     */
    private static Activity start(Class<? extends Activity> popup, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), popup);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start, post-create, resume and visible, so the views are laid out
        // and can be found once this returns.
        return Robolectric.buildActivity(popup, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // layout has no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the answer the popup finished with. */
    private static Intent answer(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The tap alone must finish the popup, and the result is read only after that has been
        // confirmed.
        assertTrue(activity.isFinishing());
        // Both confirmation popups report this same code whichever button is tapped, so the choice
        // has to be read from the extras.
        assertEquals(1456, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void confirmPopupsShowTheirTextAndReturnTheAnswer() {
        // The same array is reused to start a second instance, because the first has finished and
        // cannot be tapped again.
        String[] extras = {"TITLE", "Warning", "DESCRIPTION", "Are you sure you want remove your history ?", "BTN_OK", "Remove", "TYPE", "RESET_HISTORY"};
        Activity confirm = start(ConfirmNotification2Activity.class, extras);
        assertEquals("Warning", text(confirm, R.id.tvTitle));
        assertEquals("Are you sure you want remove your history ?", text(confirm, R.id.tvDescription));
        assertEquals("Remove", text(confirm, R.id.tvOk));
        Intent ok = answer(confirm, R.id.tvOk);
        // TYPE is sent back next to STATUS, so the caller can tell which confirmation was
        // answered.
        assertEquals("OK", ok.getStringExtra("STATUS"));
        assertEquals("RESET_HISTORY", ok.getStringExtra("TYPE"));
        // Cancel also finishes with 1456; only the STATUS extra differs.
        assertEquals("CANCEL", answer(start(ConfirmNotification2Activity.class, extras), R.id.tvCancel).getStringExtra("STATUS"));

        Activity confirm1 = start(ConfirmNotificationActivity.class, "DESCRIPTION", "Delete?");
        assertEquals("Delete?", text(confirm1, R.id.tvDescription));
        // This popup reports the choice in TYPE rather than STATUS, unlike
        // ConfirmNotification2Activity.
        assertEquals("OK", answer(confirm1, R.id.btnOk).getStringExtra("TYPE"));
        // Started with no extras at all, the popup still opens and cancels.
        assertEquals("CANCEL", answer(start(ConfirmNotificationActivity.class), R.id.btnCancel).getStringExtra("TYPE"));

        Activity notice = start(NotificationActivity.class, "DESCRIPTION", "Saved");
        assertEquals("Saved", text(notice, R.id.tvDescription));
        notice.findViewById(R.id.btnOk).performClick();
        assertTrue(notice.isFinishing());
        // The notice sets no result, so its code stays RESULT_CANCELED; that is why it is not
        // checked through answer.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(notice).getResultCode());
    }

    @Test
    public void redirectOpensTheReplacementAppsStorePage() {
        PrefsStore.saveFirstLoadPackage(RuntimeEnvironment.getApplication(), "dictionary.english.grammar");
        Activity redirect = Robolectric.setupActivity(RedirectStoreActivity.class);
        redirect.findViewById(R.id.rlRedirect).performClick();
        Intent store = shadowOf(redirect).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address must end with the package saved before setup.
        assertEquals("https://play.google.com/store/apps/details?id=dictionary.english.grammar", store.getDataString());
    }

    @Test
    public void switchLanguageShowsItsTwoChoices() {
        Activity choose = Robolectric.setupActivity(SwitchLanguageActivity.class);
        assertEquals("English - Spanish", text(choose, R.id.tvEnglishSpanish));
        assertEquals("Spanish - English", text(choose, R.id.tvSpanishEnglish));
    }
}
