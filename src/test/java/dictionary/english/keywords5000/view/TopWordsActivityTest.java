/*
 * Covers TopWordsActivity, which shows the spoken (TYPE S) or written (TYPE W) top-word list
 * twenty rows at a time and loads the next page when the list reaches its end. scrollToEnd gives
 * the RecyclerView a real size and scrolls far enough to trigger that load, then idles the main
 * looper so the result is applied. Typing in the search box swaps the title to Results and filters
 * rows through TopWordAdapter; closing the search restores paging. The second test checks that a
 * loading row left at the end blocks repeated requests and does not hide filtered matches.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.adapter.TopWordAdapter;
import dictionary.english.keywords5000.data.model.Word;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopWordsActivityTest {

    /**
     * Without measure and layout the list has no size or children and cannot scroll. Laid out at
     * 480 by 400, a 100000-pixel scroll is clamped at the last row, which is enough to reach the
     * end.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 400);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void spokenListPagesByTwentyOnScrollFiltersAndOpensAWord() throws Exception {
        TestSupport.freshDatabase();
        // 25 more spoken words, so the list has a second page (30 rows in all)
        TestSupport.sql("INSERT INTO top WITH RECURSIVE n(i) AS (SELECT 100 UNION ALL SELECT i+1 FROM n WHERE i<124) SELECT i,'w'||i,'S1','' FROM n");

        Intent start = new Intent(RuntimeEnvironment.getApplication(), TopWordsActivity.class).putExtra("TYPE", "S");
        TopWordsActivity top = Robolectric.buildActivity(TopWordsActivity.class, start).setup().get();
        RecyclerView list = (RecyclerView) top.findViewById(R.id.recyclerList);
        TextView title = (TextView) top.findViewById(R.id.tvTitleWord);
        assertEquals("Top 1000 spoken words", title.getText().toString());
        // Only the first page of 20 shows at first. Scrolling to the end loads the remaining 10 of
        // the 30 spoken rows.
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(30, list.getAdapter().getItemCount());

        EditText search = (EditText) top.findViewById(R.id.etValueSearch);
        // Filtering takes effect without idling: the title turns to Results and "ho" matches one
        // row, word id 8.
        search.setText("ho");
        assertEquals("Results", title.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        TestSupport.row(list, 0).performClick();
        Bundle b = shadowOf(top).getNextStartedActivity().getBundleExtra("WORD");
        assertEquals(8, ((ArrayList<Word>) b.getSerializable("objects")).get(0).getId());

        search.setText("zz");
        assertEquals("No results", ((TextView) top.findViewById(R.id.tvNotification)).getText().toString());

        // clearing the search brings back the first page, which still loads more on scrolling
        top.findViewById(R.id.ivCloseEditSearch).performClick();
        // The list is looked up again after the close so the assertions see whatever adapter is
        // attached now.
        list = (RecyclerView) top.findViewById(R.id.recyclerList);
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(30, list.getAdapter().getItemCount());

        TopWordsActivity written = Robolectric.buildActivity(TopWordsActivity.class, start.putExtra("TYPE", "W")).setup().get();
        assertEquals("Top 1000 written words", ((TextView) written.findViewById(R.id.tvTitleWord)).getText().toString());
        // The written list starts with abandon, which shows that TYPE W reads a different list
        // from the spoken one.
        assertEquals("abandon", ((TopWordAdapter) ((RecyclerView) written.findViewById(R.id.recyclerList)).getAdapter()).filteredItems.get(0).getWord());
    }

    @Test
    public void filteringWhileTheLoadingRowStaysListsTheMatchesOnceTheyArePublished() throws Exception {
        TestSupport.freshDatabase();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TopWordsActivity.class).putExtra("TYPE", "S");
        TopWordsActivity top = Robolectric.buildActivity(TopWordsActivity.class, start).setup().get();
        RecyclerView list = (RecyclerView) top.findViewById(R.id.recyclerList);
        scrollToEnd(list); // the next page is empty, so the loading row stays at the end
        int shown = list.getAdapter().getItemCount();
        // The null item at the end of filteredItems is the loading row.
        assertEquals(null, ((TopWordAdapter) list.getAdapter()).filteredItems.get(shown - 1));
        list.scrollBy(0, -100);
        scrollToEnd(list); // no second request while the first is unanswered
        assertEquals(shown, list.getAdapter().getItemCount());

        // Filtering "ho" on a worker thread must leave the shown count unchanged, loading row
        // included. Only the main-thread filter call that follows publishes the single match,
        // house.
        MainTabActivityTest.filterOffTheMainThread(list, "ho");
        assertEquals(shown, list.getAdapter().getItemCount());
        ((Filterable) list.getAdapter()).getFilter().filter("ho");
        assertEquals("house", ((TopWordAdapter) list.getAdapter()).filteredItems.get(0).getWord());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
