/*
 * Launches the splash screen on a Robolectric device, pumps the main looper until the splash
 * starts another activity, and checks that the activity is MainActivity and that db.sqlite now has
 * content. MainActivity is then built from that very intent and must show the search box and a
 * non-empty list, with PrefsStore reporting the database ready. A second splash launch, made with
 * the ready flag already set, must go straight to MainActivity.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartCopiesTheDatabaseAndOpensMainWithSearchBoxAndList() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls for up to 200 rounds of 25 ms, about five seconds of real time, because the copy
        // runs off the main thread. Each round idles the main looper so posted callbacks run, then
        // asks whether an activity was started.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("splash opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A db.sqlite file of non-zero length in the app's database path shows the copy actually
        // wrote the file.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("db.sqlite").length() > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.etValueSearch).getVisibility());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerList);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertTrue(PrefsStore.isDbReady(main));

        // The ready flag is set by now, so only 300 ms of looper time is allowed before
        // MainActivity is expected.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
