/*
 * Checks that PrefsStore.getAccessToken reads the access_token field from the JSON saved through
 * saveAccessData. It must return an empty string both when nothing is saved and when the saved
 * text is not JSON, and fields such as expires_in are ignored.
 */
package dictionary.english.keywords5000.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void accessTokenIsReadFromStoredJsonAndEmptyWhenMissingOrBroken() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", PrefsStore.getAccessToken(context));
        PrefsStore.saveAccessData(context, "not json");
        assertEquals("", PrefsStore.getAccessToken(context));
        PrefsStore.saveAccessData(context, "{\"access_token\":\"abc\",\"expires_in\":3600}");
        assertEquals("abc", PrefsStore.getAccessToken(context));
    }
}
