/*
 * Checks the topic screens over a database reset before each test. TopicActivity renders topic
 * links into a WebView, and its WebViewClient routes them by path. A /topic/ path opens
 * WordDetailActivity with the Topic and its entries, or shows an Empty toast when the topic has
 * none. An /all/ path opens TopicWordActivity, whose list opens the tapped word together with its
 * index and the whole word list.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.Word;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.freshDatabase();
    }

    @Test
    public void topicListLinksOpenTheTopicEntryAndItsWordList() {
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        WebView page = (WebView) topics.findViewById(R.id.webviewTopic);
        ShadowWebView web = shadowOf(page);
        // TestSupport.page returns the HTML loaded into the WebView. The links carry paths such as
        // /topic/home and /all/success.
        assertTrue(TestSupport.page(page).contains("<a class=\"one\"  href=\"/topic/home\">Home</a>"));
        assertTrue(TestSupport.page(page).contains("href=\"/all/success\""));

        web.getWebViewClient().shouldOverrideUrlLoading(page, "file:///topic/success");
        Intent entry = shadowOf(topics).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), entry.getComponent().getClassName());
        Bundle b = entry.getBundleExtra("WORD");
        assertEquals("topic", b.getString("type"));
        assertEquals("Success", ((Topic) b.getSerializable("topic")).getName());
        // The bundle is typed topic, names the Topic Success, and holds a one-entry objects list.
        assertEquals(1, ((ArrayList<?>) b.getSerializable("objects")).size());

        web.getWebViewClient().shouldOverrideUrlLoading(page, "file:///topic/none");
        assertEquals("Empty", ShadowToast.getTextOfLatestToast());

        web.getWebViewClient().shouldOverrideUrlLoading(page, "file:///all/success");
        Intent all = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicWordActivity.class.getName(), all.getComponent().getClassName());

        TopicWordActivity words = Robolectric.buildActivity(TopicWordActivity.class, all).setup().get();
        assertEquals("Topic Success", ((TextView) words.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = words.wordList;
        // Success has three words. Tapping the second passes index 1 and the full list, in which
        // position 1 is achieve.
        assertEquals(3, list.getAdapter().getItemCount());
        TestSupport.row(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle w = shadowOf(words).getNextStartedActivity().getBundleExtra("WORD");
        assertEquals(1, w.getInt("index"));
        assertEquals("achieve", ((ArrayList<Word>) w.getSerializable("objects")).get(1).getWord());
    }
}
