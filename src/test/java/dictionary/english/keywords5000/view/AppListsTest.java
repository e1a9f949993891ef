/*
 * Checks the three screens that list apps from the test server. Each waits for its list, matches a
 * row's title, and on a tap starts a view intent for that app's store page. open stores a token
 * before building the activity, so the list request carries one. It returns the tapped row, so the
 * store-list test can also check the row's description and picture.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppListsTest {

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    /** Starts the screen, waits for its list from the backend and taps the row at index. */
    private static View open(Class<? extends Activity> screen, int index, String title, int titleId, String pack) throws Exception {
        TestSupport.storeToken(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.setupActivity(screen);
        RecyclerView list = activity.findViewById(R.id.recyclerList);
        // Rows exist only once the adapter is set from the server's answer, so the wait comes
        // before asking for a row.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        View row = TestSupport.row(list, index);
        assertEquals(title, ((TextView) row.findViewById(titleId)).getText().toString());
        row.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + pack, store.getDataString());
        return row;
    }

    @Test
    public void moreAppListsOpenTheStorePage() throws Exception {
        // The screens keep the title in different views, tvTitle2 here and tvTitle in the next
        // one, which is why the id is a parameter.
        open(DictionaryUsActivity.class, 1, "English Idioms", R.id.tvTitle2, "dictionary.english.idioms");
        open(UsAppActivity.class, 0, "Grammar Practice", R.id.tvTitle, "dictionary.english.grammar");
    }

    @Test
    public void storeListShowsTheBundledPictureAndOpensTheStorePage() throws Exception {
        View row = open(LongmanStoreActivity.class, 1, "Phrasal Verbs", R.id.tvTitle, "dictionary.english.phrasalverbs");
        assertEquals("Phrasal verbs with meanings and examples", ((TextView) row.findViewById(R.id.tvDescription)).getText().toString());
        // A non-null drawable shows the row was given its picture, although the list came from the
        // server.
        assertNotNull(((ImageView) row.findViewById(R.id.ivBia)).getDrawable());
    }
}
