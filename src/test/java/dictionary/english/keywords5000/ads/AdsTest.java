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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ads.getChildCount());
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
        assertEquals(View.GONE, ads.getChildAt(1).getVisibility());
        AdLayout own = (AdLayout) ads.getChildAt(2);
        TestSupport.waitFor(() -> own.getChildCount() > 0 || own.getVisibility() != View.VISIBLE);
        assertTrue(own.getChildAt(0) instanceof ImageView);
        assertEquals(View.VISIBLE, own.getVisibility());
        assertTrue(((ViewGroup.MarginLayoutParams) content.getLayoutParams()).bottomMargin > 0);
    }
}
