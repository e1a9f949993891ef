/*
 * Walks the grammar screens in order under Robolectric: a tap on GrammarActivity's list yields the
 * intent that builds GrammarContentActivity, and a tap on that screen's list yields the intent
 * that builds GrammarContentDetailActivity. Each screen therefore gets only what the previous one
 * put in its intent. The last screen's title and web view content are checked at the end.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrammarTest {

    /**
     * Checks the list's item count before clicking, so a wrong data set fails here rather than by
     * clicking a different row. Returns the intent the shadow recorded as the next started
     * activity, or null if the click started none.
     */
    private static Intent tap(android.app.Activity screen, int position, int count) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerList);
        assertEquals(count, list.getAdapter().getItemCount());
        TestSupport.row(list, position).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void categoriesEntriesAndAnEntryPageUnderItsTitle() throws Exception {
        TestSupport.freshDatabase();
        // Row 0 of the two categories is the one the next screen titles "Nouns".
        Intent nouns = tap(Robolectric.buildActivity(GrammarActivity.class).setup().get(), 0, 2);

        GrammarContentActivity entries = Robolectric.buildActivity(GrammarContentActivity.class, nouns).setup().get();
        assertEquals("Nouns", ((TextView) entries.findViewById(R.id.tvTitle)).getText().toString());
        // Position 1 of that category's two entries is the uncountable-nouns page.
        Intent entry = tap(entries, 1, 2);

        GrammarContentDetailActivity page = Robolectric.buildActivity(GrammarContentDetailActivity.class, entry).setup().get();
        assertEquals("Uncountable nouns", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        View web = page.findViewById(R.id.webview);
        // The detail page must be visible and must have loaded content containing the entry's
        // text, read back through TestSupport.page.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(TestSupport.page(web).contains("Some nouns have no plural"));
    }
}
