/*
 * Walks the top-vocabulary screens over a freshly seeded database. TopVocabularyActivity lists
 * categories, and a tapped row passes a Category as TYPE to TopVocabularyListActivity. That
 * activity's filterable word list passes an ExampleSet as ITEM and the Category as topVocabulary
 * on to TopVocabularyListDetailActivity, which owns the audio player. The word list loads on a
 * background task, so assertions wait on its adapter first. The second and third tests target
 * ordering hazards: text typed before the load finishes, and recycled holders rebound to other
 * positions.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.model.Category;
import dictionary.english.keywords5000.data.model.ExampleSet;
import dictionary.english.keywords5000.data.model.Word;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TopVocabularyTest {

    @Test
    public void classListFilterAndExamplesWithAudioPlayer() throws Exception {
        TestSupport.freshDatabase();
        TopVocabularyActivity classes = Robolectric.buildActivity(TopVocabularyActivity.class).setup().get();
        RecyclerView list = (RecyclerView) classes.findViewById(R.id.recyclerList);
        // Six category rows. The row at index 1 carries the Category with id 2, whose list is
        // titled Top 1000 verbs.
        assertEquals(6, list.getAdapter().getItemCount());
        TestSupport.row(list, 1).performClick();
        Intent verbs = shadowOf(classes).getNextStartedActivity();
        assertEquals(2, ((Category) verbs.getSerializableExtra("TYPE")).getId());

        TopVocabularyListActivity words = Robolectric.buildActivity(TopVocabularyListActivity.class, verbs).setup().get();
        list = (RecyclerView) words.findViewById(R.id.recyclerList);
        // The word adapter is attached only once the background load completes, so every assertion
        // on the list must wait for it.
        TestSupport.waitFor(() -> ((RecyclerView) words.findViewById(R.id.recyclerList)).getAdapter() != null);
        assertEquals("Top 1000 verbs", ((TextView) words.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) words.findViewById(R.id.etValueSearch)).setText("zz");
        // Idling lets the filter publish its result. "zz" matches nothing, so the notification
        // view shows the no_result string in place of rows.
        shadowOf(Looper.getMainLooper()).idle();
        TextView none = (TextView) words.findViewById(R.id.tvNotification);
        assertTrue(none.isShown());
        assertEquals(words.getString(R.string.no_result), none.getText().toString());
        ((EditText) words.findViewById(R.id.etValueSearch)).setText("ach");
        // "ach" narrows the two verbs to one row, and the ITEM extra below shows that row is
        // achieve.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        TestSupport.row(list, 0).performClick();
        Intent detail = shadowOf(words).getNextStartedActivity();
        assertEquals("achieve", ((ExampleSet) detail.getSerializableExtra("ITEM")).getWord());
        assertEquals(2, ((Category) detail.getSerializableExtra("topVocabulary")).getId());

        // Registers media info with a 10000 ms duration for the exact URL the detail screen
        // streams, so ShadowMediaPlayer can prepare that source.
        String mp3 = "http://audio.example/resources/longman/english/mp3/achieve.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(10000, 0));
        TopVocabularyListDetailActivity examples = Robolectric.buildActivity(TopVocabularyListDetailActivity.class, detail).setup().get();
        list = (RecyclerView) examples.findViewById(R.id.recyclerList);
        // The example adapter has four rows. The hidden one at position 2 is not an example.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, TestSupport.row(list, 2).findViewById(R.id.rlItem).getVisibility()); // the "Play all" row
        examples.findViewById(R.id.tvPlayAll).performClick();
        // 1500 ms of looper time lets the player prepare and start before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(examples.mediaPlayer.isPlaying());
        TestSupport.row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(examples.mediaPlayer.isPlaying());
        // After the row tap and another 1500 ms of looper time, the time label reads 00:02.
        assertEquals("00:02", ((TextView) examples.findViewById(R.id.tvTimeAudio)).getText().toString());
        // ivPlayAudio toggles playback: the first tap pauses and the second resumes, so the seek
        // below acts on a playing clip.
        examples.findViewById(R.id.ivPlayAudio).performClick();
        assertFalse(examples.mediaPlayer.isPlaying());
        examples.findViewById(R.id.ivPlayAudio).performClick();
        SeekBar seek = (SeekBar) examples.findViewById(R.id.seek_bar);
        // Progress 50 followed by an ACTION_DOWN touch must move the player to at least 5000 ms,
        // which is half of the 10000 ms clip.
        seek.setProgress(50);
        seek.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(examples.mediaPlayer.getCurrentPosition() >= 5000);

        // Tapping the word opens its dictionary entry. The Bundle under WORD holds an objects list
        // whose first Word has id 6.
        examples.findViewById(R.id.tvWord).performClick();
        ArrayList<Word> entry = (ArrayList<Word>) shadowOf(examples).getNextStartedActivity().getBundleExtra("WORD").getSerializable("objects");
        assertEquals(6, entry.get(0).getId());
    }

    @Test
    public void textTypedBeforeTheWordsArriveFiltersThem() throws Exception {
        TestSupport.freshDatabase();
        TopVocabularyActivity classes = Robolectric.buildActivity(TopVocabularyActivity.class).setup().get();
        TestSupport.row((RecyclerView) classes.findViewById(R.id.recyclerList), 1).performClick();
        final ArrayList<Runnable> loads = new ArrayList<>();
        // Captures the list's AsyncTask work instead of running it, so "ach" is typed while no
        // words have arrived yet. Running the captured tasks afterwards must still apply the
        // pending filter and leave exactly one row.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        TopVocabularyListActivity words = Robolectric.buildActivity(TopVocabularyListActivity.class, shadowOf(classes).getNextStartedActivity()).setup().get();
        ((EditText) words.findViewById(R.id.etValueSearch)).setText("ach");
        for (Runnable load : loads) {
            load.run();
        }
        final RecyclerView list = (RecyclerView) words.findViewById(R.id.recyclerList);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void recycledWordRowsTakeTheirOwnEntrysColourAndTapAndFilteringLeavesTheShownListAlone() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.sql("INSERT INTO top_1000_verbs VALUES (3,'accompany','0','W3','verb',0,'[]')"); // no entry: shown grey
        TopVocabularyActivity classes = Robolectric.buildActivity(TopVocabularyActivity.class).setup().get();
        TestSupport.row((RecyclerView) classes.findViewById(R.id.recyclerList), 1).performClick();
        TopVocabularyListActivity words = Robolectric.buildActivity(TopVocabularyListActivity.class, shadowOf(classes).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) words.findViewById(R.id.recyclerList);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null));
        // The holder from position 2 (the grey accompany row) is rebound to position 1, and
        // position 0's holder is rebound to position 2. Each must take its colour and its click
        // target from the new entry, not from the one it showed before.
        RecyclerView.ViewHolder grey = list.getChildViewHolder(TestSupport.row(list, 2));
        RecyclerView.ViewHolder plain = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().bindViewHolder(grey, 1);
        list.getAdapter().bindViewHolder(plain, 2);
        // achieve has an entry, so the formerly grey holder must turn black and open achieve's
        // examples when tapped.
        assertEquals(Color.BLACK, ((TextView) grey.itemView.findViewById(R.id.tvWord)).getCurrentTextColor());
        grey.itemView.performClick();
        assertEquals("achieve", ((ExampleSet) shadowOf(words).getNextStartedActivity().getSerializableExtra("ITEM")).getWord());
        plain.itemView.performClick();
        // accompany has no entry, so a tap on the holder now bound to it starts nothing.
        assertNull(shadowOf(words).getNextStartedActivity());

        // After filtering "ach" through MainTabActivityTest.filterOffTheMainThread, the adapter
        // must still report the three rows it was showing.
        MainTabActivityTest.filterOffTheMainThread(list, "ach");
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
