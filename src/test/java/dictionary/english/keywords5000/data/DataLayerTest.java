package dictionary.english.keywords5000.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.TopicItem;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The repositories on the bundled database, where no screen test takes their path.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.freshDatabase();
    }

    @Test
    public void aTopicsWordsAreListedUpToTheLimit() {
        // App rule no screen test reaches: the tabbed word page opened on a topic lists its words up to a limit (TopicRepository2.loadTopicWords).
        TopicRepository2 topics = new TopicRepository2(context);
        TestSupport.Result<Topic> topic = new TestSupport.Result<>();
        topics.loadTopicByCode("success", topic);
        TestSupport.Result<ArrayList<TopicItem>> items = new TestSupport.Result<>();
        topics.loadTopicWords(topic.value, 2, items);
        assertEquals(2, items.value.size());
        assertEquals("achieve", items.value.get(1).getTitle());
    }
}
