package dictionary.english.keywords5000.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.ReplacementServer;
import dictionary.english.keywords5000.AdMinh.AdLayout;
import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.AdsStore;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.view.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void bannerFallsBackFromAdMobToFacebookToOwnAds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore.saveAccessData(context, "{\"access_token\":\"" + ReplacementServer.issueToken() + "\"}");
        RelativeLayout ads = new RelativeLayout(context);
        RelativeLayout content = new RelativeLayout(context);
        new AdManager(context).showBanner("banner", ads, content);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ads.getChildCount());
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
        assertEquals(View.GONE, ads.getChildAt(1).getVisibility());
        AdLayout own = (AdLayout) ads.getChildAt(2);
        for (int i = 0; i < 500 && own.getChildCount() == 0 && own.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(own.getChildAt(0) instanceof ImageView);
        assertEquals(View.VISIBLE, own.getVisibility());
        assertTrue(((ViewGroup.MarginLayoutParams) content.getLayoutParams()).bottomMargin > 0);
    }

    @Test
    public void removeAdsPurchaseStaysUnpaid() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.rlDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new AdsStore(activity).getAds().getTotal());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
