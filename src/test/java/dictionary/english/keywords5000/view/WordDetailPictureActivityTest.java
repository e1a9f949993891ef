/*
 * Robolectric test that opens WordDetailPictureActivity for one word and an image URL, then checks
 * the title, the web page built around the image with zoom turned on, and the side drawer. The
 * drawer opens from the ivMore button and is polled until it is open and its list has an adapter.
 * Back then closes the drawer without ending the activity. The token is stored before the activity
 * is built, and the class rule is set up before this class's test and torn down after it.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;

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
import dictionary.english.keywords5000.data.model.Word;

@RunWith(RobolectricTestRunner.class)
public class WordDetailPictureActivityTest {

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    @Test
    public void showsThePictureZoomableWithTheAppsDrawer() throws Exception {
        TestSupport.storeToken(RuntimeEnvironment.getApplication());
        String img = "http://media.example/resources/longman/english/images/absorb.jpg";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordDetailPictureActivity.class)
                .putExtra("WORD", new Word(3, "absorb", "absorb", "verb", "", "", "absorb.mp3", "absorb.mp3", "", "", "", "", "", "", 0))
                .putExtra("IMG", img);
        WordDetailPictureActivity picture = Robolectric.buildActivity(WordDetailPictureActivity.class, intent).setup().get();
        assertEquals("absorb", ((TextView) picture.findViewById(R.id.tvTitle)).getText().toString());
        WebView web = picture.findViewById(R.id.webview);
        // The URL followed by a quote and "/>" shows it was written unchanged as the last
        // attribute of a self-closing tag.
        assertTrue(TestSupport.page(web).contains(img + "\"/>"));
        assertTrue(web.getSettings().supportZoom() && web.getSettings().getBuiltInZoomControls());

        DrawerLayout drawer = picture.findViewById(R.id.drawer_layout);
        picture.findViewById(R.id.ivMore).performClick();
        RecyclerView apps = picture.findViewById(R.id.recyclerList);
        // Polls at most 200 times. Each round sleeps 10 ms of real time for work on other threads
        // and then runs 50 ms of main-looper time, so the wait gives up after about 10 s of looper
        // time if the drawer never opens.
        for (int i = 0; i < 200 && (apps.getAdapter() == null || !drawer.isDrawerOpen(Gravity.RIGHT)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll(); // the slide advances as the drawer is drawn
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals(2, apps.getAdapter().getItemCount());
        // Back while the drawer is open closes the drawer, and the activity must still be running.
        // settle lets the closing finish before the checks.
        picture.onBackPressed();
        TestSupport.settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertFalse(picture.isFinishing());
    }
}
