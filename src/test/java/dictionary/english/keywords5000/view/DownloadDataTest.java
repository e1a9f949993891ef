/*
 * Drives the offline-data download flow end to end under Robolectric against a local server
 * started by the class rule. The first test goes from the list screen to the detail screen, grants
 * storage permission and fires the alarm the screen schedules. It then records the status label
 * until the offline flag flips, and checks the progress text, the deleted archive and the unpacked
 * media files. The second test checks that a denied permission schedules nothing, that an
 * unreachable server resets the label, and that back then closes the screen in both cases.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.ReplacementServer;
import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.utils.CommonUtils;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.utils.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class DownloadDataTest {

    /**
     * One server instance serves every test in the class, so the second test must restart it after
     * stopping it or later tests lose it.
     */
    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    @Test
    public void downloadsAndUnpacksTheMediaPackWhereTheEntryScreensLookItUp() throws Exception {
        DownloadDataActivity list = Robolectric.buildActivity(DownloadDataActivity.class).setup().get();
        TextView state = (TextView) list.findViewById(R.id.tvDictionaryN);
        assertEquals("Content!", state.getText().toString());
        list.findViewById(R.id.rlDictionary).performClick();
        // The click only records the intent in the shadow, so the detail activity is built from
        // that intent to receive the TYPE extra the list row chose.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("dictionary", next.getStringExtra("TYPE"));

        DownloadDataDetailActivity detail = Robolectric.buildActivity(DownloadDataDetailActivity.class, next).setup().get();
        TextView status = (TextView) detail.findViewById(R.id.tvDictionaryN);
        ProgressBar progress = (ProgressBar) detail.findViewById(R.id.progress_dictionary);
        detail.findViewById(R.id.rlSubDownload).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric shows no permission dialog, so the grant is made on the application shadow
        // and the result callback is called by hand with request code 100.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Back pressed while the download is pending is expected to show the "Is downloading"
        // toast; the screen is only checked as finishing after success.
        detail.onBackPressed();
        assertEquals("Is downloading", ShadowToast.getTextOfLatestToast());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The download only starts when the scheduled alarm's PendingIntent is sent, because
        // Robolectric never fires alarms by itself.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();

        final List<String> shown = new ArrayList<>();
        // The watcher keeps every label value, so progress texts that are later overwritten can
        // still be checked.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        // waitFor blocks until the "dictionary" offline flag is set, which the test treats as the
        // end of download and unpack.
        TestSupport.waitFor(() -> PrefsStore.isOfflineFlag(app, "dictionary"));
        assertTrue(shown.toString(), shown.contains("Downloading 100%"));
        assertTrue(shown.toString(), shown.contains("Processing..."));
        // The third text from the end must be the final unzip line out of 40624 entries; the
        // leading count varies, so a regex matches it.
        assertTrue(shown.toString(), shown.get(shown.size() - 3).matches("\\d+/40624  Unzip 100%"));
        assertEquals("Success!", status.getText().toString());
        assertEquals(100, progress.getProgress());
        assertTrue(PrefsStore.isOfflineFlag(app, "dictionary"));
        // The archive must be gone after unpacking. The media files, named by the md5 of the word
        // plus Constants.signingKey, must exist non-empty under media/mp3 and media/images.
        assertFalse(StoragePaths.getFile(app, "media.zip").exists());
        for (String media : new String[]{"mp3/" + CommonUtils.md5("absorb" + Constants.signingKey) + ".mp3",
                "images/" + CommonUtils.md5("absorb" + Constants.signingKey) + ".jpg"}) {
            assertTrue(media, StoragePaths.getFile(app, "media/" + media).length() > 0);
        }
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        // A new list activity reads the stored state, so "Success!" here shows the result outlives
        // the detail screen.
        list = Robolectric.buildActivity(DownloadDataActivity.class).setup().get();
        assertEquals("Success!", ((TextView) list.findViewById(R.id.tvDictionaryN)).getText().toString());
    }

    @Test
    public void aDeniedOrFailedDownloadLeavesTheScreenFreeToClose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent start = new Intent(app, DownloadDataDetailActivity.class).putExtra("TYPE", "dictionary");
        DownloadDataDetailActivity denied = Robolectric.buildActivity(DownloadDataDetailActivity.class, start).setup().get();
        denied.findViewById(R.id.rlSubDownload).performClick();
        denied.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // With PERMISSION_DENIED nothing may be scheduled, so there is no next alarm.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        denied.onBackPressed();
        assertTrue(denied.isFinishing());

        // the server can't be reached: the download fails before any byte arrives
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadDataDetailActivity detail = Robolectric.buildActivity(DownloadDataDetailActivity.class, start).setup().get();
        TextView status = (TextView) detail.findViewById(R.id.tvDictionaryN);
        // The server is stopped only after setup, so the screen builds normally. The finally block
        // restarts it even when waitFor throws.
        ReplacementServer.stop();
        try {
            detail.findViewById(R.id.rlSubDownload).performClick();
            shadowOf(alarms).getNextScheduledAlarm().operation.send();
            TestSupport.waitFor(() -> status.getText().toString().equals("Tap to download"));
        } finally {
            ReplacementServer.start();
        }
        // A failed download shows a toast starting with "Download error: " and puts the label back
        // to "Tap to download", so the user can tap again.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error: "));
        assertEquals("Tap to download", status.getText().toString());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }
}
