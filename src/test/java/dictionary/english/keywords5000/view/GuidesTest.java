/*
 * Checks that the pronunciation and premium screens load their bundled HTML pages from the app's
 * assets into the topic web view. It also checks that the premium page's web client handles an
 * upgrade link itself by starting a store view intent for this app's package.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dictionary.english.keywords5000.R;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    private static WebView page(Activity activity) {
        return (WebView) activity.findViewById(R.id.webviewTopic);
    }

    @Test
    public void guidePagesShowAndThePremiumLinkOpensTheStorePage() {
        Activity pronunciation = Robolectric.buildActivity(PronunciationActivity.class).setup().get();
        assertEquals("file:///android_asset/html/pronunciation.html", shadowOf(page(pronunciation)).getLastLoadedUrl());
        // isShown is true only when the web view and all its ancestors are visible and attached to
        // a window.
        assertTrue(page(pronunciation).isShown());

        Activity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        WebView web = page(premium);
        assertEquals("file:///android_asset/html/premium.html", shadowOf(web).getLastLoadedUrl());
        // A true return means the client handled the URL instead of letting the web view load it;
        // the intent it started is then read back from the activity's shadow.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///now/upgrade"));
        Intent store = shadowOf(premium).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=dictionary.english.keywords5000", store.getDataString());
    }
}
