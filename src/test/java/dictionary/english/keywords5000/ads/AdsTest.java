/*
 * Checks two ad paths under Robolectric, with the test server from TestSupport.server() up for the
 * whole class. The first is AdManager.showBanner filling an ads container in three layers and
 * lifting the content above it. The second is FacebookInterstitial handing the dismissal of a
 * shown ad back through the callback given to show. The banner test runs the main looper and then
 * polls until the last layer has either loaded a picture or hidden itself. The interstitial test
 * swaps a private field by reflection, so init must run before the swap.
 */
package dictionary.english.keywords5000.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dictionary.english.keywords5000.AdMinh.AdLayout;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.utils.AdManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    @Test
    public void bannerFallsBackFromAdMobToFacebookToOwnAds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.storeToken(context);
        RelativeLayout ads = new RelativeLayout(context);
        RelativeLayout content = new RelativeLayout(context);
        new AdManager(context).showBanner("banner", ads, content);
        // Runs the tasks queued on the main looper, so the layers' callbacks have run before the
        // child views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ads.getChildCount());
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
        assertEquals(View.GONE, ads.getChildAt(1).getVisibility());
        AdLayout own = (AdLayout) ads.getChildAt(2);
        // Either a child or a hidden layout ends the wait, so a failed load stops the polling
        // instead of leaving it to time out before the asserts.
        TestSupport.waitFor(() -> own.getChildCount() > 0 || own.getVisibility() != View.VISIBLE);
        assertTrue(own.getChildAt(0) instanceof ImageView);
        assertEquals(View.VISIBLE, own.getVisibility());
        // A positive bottom margin on the content shows it was moved up to make room for the
        // banner.
        assertTrue(((ViewGroup.MarginLayoutParams) content.getLayoutParams()).bottomMargin > 0);
    }

    @Test
    public void facebookInterstitialTellsItsCallerWhenTheShownAdIsDismissed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FacebookInterstitial interstitial = new FacebookInterstitial();
        interstitial.init(context);
        // The ad that init created is kept here, because the listener it registered is the one
        // fired below after the field has been replaced.
        Field ad = FacebookInterstitial.class.getDeclaredField("interstitial");
        ad.setAccessible(true);
        InterstitialAd created = (InterstitialAd) ad.get(interstitial);
        Field listener = InterstitialAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // The stand-in never fills; this one is loaded, as a filled ad is.
        ad.set(interstitial, new InterstitialAd(context, "") {
            @Override
            public boolean isAdLoaded() {
                return true;
            }
        });
        List<Boolean> results = new ArrayList<>();
        // show sees the loaded replacement; firing dismissal on the listener of the ad init made
        // must then reach results exactly once, with true.
        interstitial.show(context, results::add);
        ((InterstitialAdListener) listener.get(created)).onInterstitialDismissed(created);
        assertEquals(Arrays.asList(true), results);
    }
}
