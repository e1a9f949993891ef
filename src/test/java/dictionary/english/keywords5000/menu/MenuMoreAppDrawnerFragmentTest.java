/*
 * Opens HistorySearchWordActivity, taps the more button to open the right-hand drawer, and checks
 * that the drawer's fragment lists two apps from the test server. Tapping the second row's icon
 * must then start a view intent for that app's store page. The loop gives the drawer about a
 * second of looper time, drawing a frame every 20 ms, before the drawer state is read.
 */
package dictionary.english.keywords5000.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.view.HistorySearchWordActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuMoreAppDrawnerFragmentTest {

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    @Test
    public void listsTheOtherAppsAndOpensTheirStorePage() throws Exception {
        TestSupport.storeToken(RuntimeEnvironment.getApplication());
        HistorySearchWordActivity screen = Robolectric.buildActivity(HistorySearchWordActivity.class).setup().get();
        screen.findViewById(R.id.ivMore).performClick();
        // The drawer slides while the screen is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // 50 steps of 20 ms come to 1000 ms of main looper time. The 320 by 470 bitmap only gives
        // draw a surface, and its pixels are never checked.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.getWindow().getDecorView().draw(canvas);
        }
        // 5 is Gravity.RIGHT, so the drawer on the right side must be open.
        assertTrue(((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(5));

        View drawer = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer).getView();
        RecyclerView list = (RecyclerView) drawer.findViewById(R.id.recyclerList);
        // Waits for the adapter before counting rows, since it is set once the app list has
        // loaded.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        TestSupport.row(list, 1).findViewById(R.id.rlIcon).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=dictionary.english.idioms", store.getDataString());
    }
}
