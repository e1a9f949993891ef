/*
 * Robolectric tests of the app's own interstitial ad path, with the replacement server up for the
 * whole class. Stepping to a fourth word entry starts InterstitialActivity, whose install button
 * opens a store page and posts a click report. An ad reply without success reaches onAdFailed.
 * Saved remove-ads stats stop both the interstitial and the banner. showFourEntries is the shared
 * setup, and it stores a token first so the server accepts the app's requests.
 */
package dictionary.english.keywords5000.AdMinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.AdsStore;
import dictionary.english.keywords5000.data.model.Stats;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.App;
import dictionary.english.keywords5000.view.WordDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    /**
     * As a ClassRule, the server starts once before the first test and stops after the last.
     */
    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    /** Opens the entry screen on the first of four words and steps to the fourth: four entries shown. */
    private static WordDetailActivity showFourEntries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.storeToken(app);
        ArrayList<Word> words = new ArrayList<>();
        String[] names = {"abandon", "ability", "decision", "house"};
        int[] ids = {1, 2, 7, 8};
        for (int i = 0; i < 4; i++) {
            // Only ids, names and audio names are filled in, since these tests look at ads, not
            // entry content.
            words.add(new Word(ids[i], names[i], names[i], "", "", "", names[i] + ".mp3", names[i] + ".mp3", "", "", "", "", "", "", 1));
        }
        Bundle bundle = new Bundle();
        // The entry screen reads these from the bundle under WORD: the list as objects, start
        // index 0 and an empty type.
        bundle.putSerializable("objects", words);
        bundle.putInt("index", 0);
        bundle.putString("type", "");
        WordDetailActivity entry = Robolectric.buildActivity(WordDetailActivity.class,
                new Intent(app, WordDetailActivity.class).putExtra("WORD", bundle)).setup().get();
        // Before each Next tap no activity has been started, so entries one to three bring no
        // interstitial. The three taps reach entry four.
        for (int i = 0; i < 3; i++) {
            assertNull(shadowOf(entry).getNextStartedActivity());
            entry.findViewById(R.id.rlNext).performClick();
            // Runs the tap's posted work before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return entry;
    }

    @Test
    public void fourthEntryOpensTheOwnInterstitialWhichReportsItsClick() throws Exception {
        // Only now, with the fourth entry shown, has an activity been started.
        Intent next = shadowOf(showFourEntries()).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), next.getComponent().getClassName());

        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, next).setup().get();
        // The ad content arrives asynchronously, so the test waits for the bottom part to turn
        // visible before checking the image and caption.
        TestSupport.waitFor(() -> ad.findViewById(R.id.rlBotImage).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ivImage).getVisibility());
        assertEquals("Install application", ((TextView) ad.findViewById(R.id.tva)).getText().toString());

        List<Request<?>> done = new ArrayList<>();
        // Listens on the app's own queue so the click report can be caught once Volley has
        // finished it.
        App.getInstance().getRequestQueue().addRequestFinishedListener(done::add);
        ad.findViewById(R.id.tvYes).performClick();
        // The install tap starts an intent whose data is the advertised app's store page.
        Intent store = shadowOf(ad).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=dictionary.english.grammar", store.getDataString());
        TestSupport.waitFor(() -> !done.isEmpty());
        Request<?> click = done.get(0);
        assertEquals("https://server.example/api/ads/click", click.getUrl());
        String body = new String(click.getBody(), "UTF-8");
        // The body must carry both the campaign and the request kind; on failure the assertion
        // message is the whole body.
        assertTrue(body, body.contains("campaign=grammar-spring") && body.contains("request=ad"));
    }

    @Test
    public void aReplyWithoutSuccessIsAFailedAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.storeToken(app);
        // Every request gets the same canned body without touching the network, and NoCache keeps
        // anything from being answered from a cache.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> new NetworkResponse("{\"success\":false}".getBytes(StandardCharsets.UTF_8)));
        queue.start();
        // Puts the stub into App's private field, so getRequestQueue finds it non-null and returns
        // it instead of building one.
        Field field = App.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        field.set(App.getInstance(), queue);
        List<String> heard = new ArrayList<>();
        AdInfo request = new AdInfo();
        request.setAppPackage("dictionary.english.keywords5000");
        request.setType("interstitial");
        new AdRequester(app).requestAd(request, new AdListener() {
            public void onAdLoaded(AdInfo adInfo) {
                heard.add("loaded");
            }

            public void onAdFailed() {
                heard.add("failed");
            }
        });
        // Waits for either callback. The list must then hold exactly one "failed" and no "loaded".
        TestSupport.waitFor(() -> !heard.isEmpty());
        // Stops the stub queue's dispatcher threads before the assertion.
        queue.stop();
        assertEquals(Arrays.asList("failed"), heard);
    }

    @Test
    public void adsStopOnceRemoveAdsIsSet() throws Exception {
        // What the remove-ads purchase stores: open_video (streak) and open_banner_footer (total) 0.
        AdsStore store = new AdsStore(RuntimeEnvironment.getApplication());
        // Zeroes both counters and saves them before the screen opens, so the activity reads them
        // when it is created.
        Stats ads = store.getAds();
        ads.setStreak(0);
        ads.setTotal(0);
        store.saveAds(ads);
        WordDetailActivity entry = showFourEntries();
        // These are the same four entries as the first test, yet no activity is started and the
        // layout holds no adView.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertNull(entry.findViewById(R.id.adView));
    }
}
