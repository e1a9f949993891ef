/*
 * Drives TranslateActivity against the test server. It covers translating both ways, copying,
 * sharing and speaking the result, and swapping the language pair so the swap outlasts a new
 * activity. It also covers the toasts for empty input, unknown words and no network, the buttons
 * coming back after a refused request, and AudioPlayTask's callbacks and player release. open sets
 * up the screen and then stores the token. translate clears the result and the toasts, taps
 * translate and waits for either a text or a toast, so a case with no translation returns an empty
 * string instead of waiting out the time.
 */
package dictionary.english.keywords5000.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.audio.AudioPlayTask;
import dictionary.english.keywords5000.utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    private static TranslateActivity open() {
        TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        TestSupport.storeToken(activity);
        return activity;
    }

    private static String translate(TranslateActivity activity, String text) throws InterruptedException {
        TextView result = (TextView) activity.findViewById(R.id.tvTranslatedResult);
        // Clearing the result and the last toast first means the wait below can only end on what
        // this tap produces, not on an earlier translation.
        result.setText("");
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.etSource)).setText(text);
        activity.findViewById(R.id.rlButtonTrans).performClick();
        TestSupport.waitFor(() -> result.length() > 0 || ShadowToast.getLatestToast() != null);
        return result.getText().toString();
    }

    private static String label(TranslateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void translatesBothWaysCopiesSharesAndPlaysTheTranslation() throws Exception {
        TranslateActivity activity = open();
        assertEquals("ฉันรักข้าว", translate(activity, "I love rice"));

        activity.findViewById(R.id.ivCopy).performClick();
        assertEquals("Copy success", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ฉันรักข้าว", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.ivTranslateShare).performClick();
        // The share goes through a chooser, so the send intent is the one wrapped in EXTRA_INTENT
        // of the started intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("ฉันรักข้าว", share.getStringExtra(Intent.EXTRA_TEXT));

        final List<DataSource> played = new ArrayList<>();
        // Records every data source handed to a shadow player and reports each clip as 1000 ms
        // long and ready with no delay, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        View speaker = activity.findViewById(R.id.ivSpeaker);
        speaker.performClick();
        // The speaker is read only once it is shown again, after the audio step, so the played
        // list has been filled.
        TestSupport.waitFor(speaker::isShown);
        // The address is built from the id of the last translation, which ties the spoken clip to
        // the text translated above.
        String audio = "https://v2.dictapp.example/speech/" + activity.translationResult.getTranslationId() + ".mp3";
        assertEquals(DataSource.toDataSource(audio), played.get(0));
        assertTrue(speaker.isShown());

        // rlDoiTrans swaps the pair, so the source label shows trans_2 and the target shows
        // trans_1. The fresh activity from open below must show the same, so the swap is stored.
        activity.findViewById(R.id.rlDoiTrans).performClick();
        String english = activity.getString(R.string.trans_1), thai = activity.getString(R.string.trans_2);
        assertEquals(thai, label(activity, R.id.tvSource));
        assertEquals(english, label(activity, R.id.tvTranslated));
        activity = open();
        assertEquals(thai, label(activity, R.id.tvSource));
        assertEquals(english, label(activity, R.id.tvTranslated));
        // With the pair swapped, the text goes the other way; the test server's answer here is in
        // lower case.
        assertEquals("i love rice", translate(activity, "ฉันรักข้าว"));
    }

    @Test
    public void unknownWordsEmptyTextAndNoNetworkAreAnsweredWithAToast() throws Exception {
        TranslateActivity activity = open();
        // The toast is read right after the tap with no wait, so an empty source is answered at
        // once.
        activity.findViewById(R.id.rlButtonTrans).performClick();
        assertEquals("Empty value", ShadowToast.getTextOfLatestToast());
        // With no translation yet, the speaker answers with the empty string resource.
        activity.findViewById(R.id.ivSpeaker).performClick();
        assertEquals(activity.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
        // qwerty gets no translation, so translate returns through the toast side of its wait with
        // an empty result.
        assertEquals("", translate(activity, "qwerty"));
        assertEquals("Empty", ShadowToast.getTextOfLatestToast());

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the screen is made to see no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        activity.findViewById(R.id.rlButtonTrans).performClick();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedRequestGivesTheTranslateAndSpeakerButtonsBack() throws Exception {
        TranslateActivity activity = open();
        assertEquals("ฉันรักข้าว", translate(activity, "I love rice"));
        // The server no longer knows the stored token, as after it has been restarted.
        PrefsStore.saveAccessData(activity, "{\"access_token\":\"expired\"}");
        View button = activity.findViewById(R.id.tvAc);
        activity.findViewById(R.id.rlButtonTrans).performClick();
        // waitFor returns whether its condition came true, so the assert fails if tvAc never comes
        // back.
        assertTrue(TestSupport.waitFor(button::isShown));
        // The progress bar is hidden again, so the screen is not stuck in its loading state.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarTrans).getVisibility());
        View speaker = activity.findViewById(R.id.ivSpeaker);
        speaker.performClick();
        assertTrue(TestSupport.waitFor(speaker::isShown));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarPhatAm).getVisibility());
        // The last toast, from the failed speaker request, is the again string.
        assertEquals(activity.getString(R.string.again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClipFreesItsPlayerWhenItEndsAndOneThatCannotBePreparedEndsAtOnce() throws Exception {
        // Every clip lasts one second and prepares at once, except missing.mp3, whose data source
        // throws IOException when it is set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("missing.mp3"), new IOException("missing.mp3"));
        // The private player field is read after each run to check the state it ended in.
        Field player = AudioPlayTask.class.getDeclaredField("player");
        player.setAccessible(true);
        for (String clip : new String[]{"word.mp3", "missing.mp3"}) {
            List<String> heard = new ArrayList<>();
            // The callbacks append in the order they fire, so the list records the sequence of
            // events, not just which ones happened.
            AudioPlayTask task = new AudioPlayTask(RuntimeEnvironment.getApplication(), clip, "", new AudioPlayTask.PlaybackCallback() {
                public void onStart() {
                    heard.add("start");
                }

                public void onPlaybackStarted() {
                    heard.add("playing");
                }

                public void onComplete() {
                    heard.add("end");
                }
            });
            task.execute();
            // Even for missing.mp3 the expected sequence has playing before end, so a clip that
            // cannot be prepared still reports start and playing.
            TestSupport.waitFor(() -> heard.contains("playing"));
            // Two seconds of looper time outlast the one-second clip, so completion has run before
            // the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(clip, Arrays.asList("start", "playing", "end"), heard);
            // END is the shadow player's state after release, so each run has freed its player
            // whether the clip played or failed.
            assertEquals(clip, ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) player.get(task)).getState());
        }
    }
}
