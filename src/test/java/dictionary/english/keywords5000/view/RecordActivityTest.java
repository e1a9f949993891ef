/*
 * Checks the recordings list: which rows it keeps, their order and time format, and playing,
 * sharing, deleting, and releasing players. Each test starts from a fresh database and creates
 * empty files in the app's files directory. It then inserts record rows that point at those files
 * and opens RecordActivity. Opening the list deletes status-0 takes along with their files, and
 * shows only status-1 rows, newest first. ShadowMediaPlayer is given a length or an exception for
 * each file path, and a create listener captures each player so its state can be checked after a
 * tap.
 */
package dictionary.english.keywords5000.view;

import static dictionary.english.keywords5000.TestSupport.freshDatabase;
import static dictionary.english.keywords5000.TestSupport.row;
import static dictionary.english.keywords5000.TestSupport.sql;
import static dictionary.english.keywords5000.TestSupport.tap;
import static dictionary.english.keywords5000.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import dictionary.english.keywords5000.R;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @Before
    public void setUp() throws Exception {
        freshDatabase();
    }

    @Test
    public void listsPlaysSharesAndDeletesRecordingsAndClearsUnsavedTakes() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File hello = new File(ctx.getFilesDir(), "hello.3gp");
        File water = new File(ctx.getFilesDir(), "water.3gp");
        File take = new File(ctx.getFilesDir(), "take.3gp");
        File take2 = new File(ctx.getFilesDir(), "take2.3gp");
        // Every file must exist first, since the test later checks that the unsaved takes' files
        // were removed.
        for (File f : new File[]{hello, water, take, take2}) {
            assertTrue(f.createNewFile());
        }
        // Two saved rows and two unsaved takes. The takes' created times fall between those of the
        // saved rows, so they would show up in the list if they were not dropped.
        sql("INSERT INTO record(name,path,duration,status,created) VALUES"
                + " ('hello','" + hello + "','00:02',1,'2024-05-01 14:30:00'),"
                + " ('take','" + take + "','00:01',0,'2024-05-01 14:31:00'), ('take2','" + take2 + "','00:01',0,'2024-05-01 14:32:00'),"
                + " ('water','" + water + "','00:03',1,'2024-05-02 09:05:00')");
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Setting up the screen alone deletes both unsaved takes' files.
        assertFalse(take.exists() || take2.exists());
        assertEquals("water hello", texts(screen.recyclerView, R.id.tvTitle));
        // Created times are shown as hour:minute followed by year/month/day, newest row first.
        assertEquals("09:05 2024/05/02 14:30 2024/05/01", texts(screen.recyclerView, R.id.tvCreated));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(water.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // The listener captures the player the list creates, so its playing state can be read
        // after the tap.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        row(screen.recyclerView, 0).findViewById(R.id.rlItem).performClick();
        assertTrue(player[0].isPlaying());

        // Row 1 is hello. Share wraps an ACTION_SEND carrying the file's URI inside a chooser.
        Intent chooser = tap(screen, screen.recyclerView, 1, R.id.ivShare);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(hello), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Removing the top row deletes water's file and its row. A freshly opened list then proves
        // the row is also gone from the database.
        row(screen.recyclerView, 0).findViewById(R.id.ivRemove).performClick();
        assertEquals("Remove file record success", ShadowToast.getTextOfLatestToast());
        assertFalse(water.exists());
        assertEquals("hello", texts(screen.recyclerView, R.id.tvTitle));
        RecordActivity again = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertEquals("hello", texts(again.recyclerView, R.id.tvTitle));
    }

    @Test
    public void aTappedRecordingReleasesItsPlayerOnceItEndsOrFailsToLoad() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File ok = new File(ctx.getFilesDir(), "ok.3gp");
        File bad = new File(ctx.getFilesDir(), "bad.3gp");
        assertTrue(ok.createNewFile() && bad.createNewFile());
        sql("INSERT INTO record(name,path,duration,status,created) VALUES ('ok','" + ok + "','00:01',1,'2024-05-01 14:30:00'),"
                + " ('bad','" + bad + "','00:01',1,'2024-05-02 09:05:00')");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ok.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The bad file fails to load with an IOException, which the list reports with the toast
        // File does not exist.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("unreadable"));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertEquals("bad ok", texts(screen.recyclerView, R.id.tvTitle));

        // Row 1 is ok. After its one-second length passes, the player completes, and only then is
        // bad tapped.
        row(screen.recyclerView, 1).findViewById(R.id.rlItem).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(screen.recyclerView, 0).findViewById(R.id.rlItem).performClick();
        assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
        // Both players must reach END: the first is released on completion, the second after its
        // load failed.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }
}
