/*
 * Runs TopicRepository, WordRepository, CollocationRepository and CultureRepository on the bundled
 * database, reset before each test by TestSupport.freshDatabase, with no server involved. It
 * covers a topic's word list cut to a limit, deleting every record row of a status together with
 * its file, and lookups that must not leave file descriptors open. Results are read right after
 * each call with no wait, so these lookups deliver before the call returns.
 */
package dictionary.english.keywords5000.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.TopicItem;

import java.io.File;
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
        // App rule no screen test reaches: the tabbed word page opened on a topic lists its words up to a limit (TopicRepository.loadTopicWords).
        TopicRepository topics = new TopicRepository(context);
        TestSupport.Result<Topic> topic = new TestSupport.Result<>();
        topics.loadTopicByCode("success", topic);
        TestSupport.Result<ArrayList<TopicItem>> items = new TestSupport.Result<>();
        // With a limit of 2, the list stops at two items; requiring achieve as the second item
        // also pins their order.
        topics.loadTopicWords(topic.value, 2, items);
        assertEquals(2, items.value.size());
        assertEquals("achieve", items.value.get(1).getTitle());
    }

    @Test
    public void unsavedRecordingsAreAllDeleted() throws Exception {
        // Every unsaved recording loses its row and its file, not just the first one (TopicRepository.deleteFilesByStatus).
        File first = File.createTempFile("rec", ".mp3");
        File second = File.createTempFile("rec", ".mp3");
        // Both rows get status 0 in one insert. The path column holds each temp file's path, which
        // File.toString gives as the file was created.
        TestSupport.sql("INSERT INTO record (name,path,duration,status,created) VALUES ('a','" + first + "','',0,''),('b','" + second + "','',0,'')");
        new TopicRepository(context).deleteFilesByStatus(0);
        assertFalse(first.exists());
        assertFalse(second.exists());
        // Deletion covers the rows as well as the files, so no row of any status is left.
        assertEquals(0, TestSupport.count("SELECT id FROM record"));
    }

    @Test
    public void lookupsLeaveNoDatabaseOpen() {
        // A lookup closes its cursor and the database it opened, so open files don't pile up as the user goes on.
        TopicRepository topics = new TopicRepository(context);
        WordRepository words = new WordRepository(context);
        CollocationRepository collocations = new CollocationRepository(context);
        CultureRepository cultures = new CultureRepository(context);
        // Each entry under the Linux proc descriptor directory is one open file of this process,
        // counted once before the loop.
        int open = new File("/proc/self/fd").list().length;
        // Ten rounds of five lookups with their results thrown away. A leak of one file per lookup
        // would overshoot the margin of ten several times over, while the margin absorbs unrelated
        // files.
        for (int i = 0; i < 10; i++) {
            topics.loadTopics(new TestSupport.Result<>());
            words.loadWordById(1, new TestSupport.Result<>());
            words.loadRecords(new TestSupport.Result<>());
            collocations.loadCollocation(new Collocation(503, "run a business", "", "", "", "", "", 0), new TestSupport.Result<>());
            cultures.loadCulture(new Culture(3, "pub", "pub", "", "", "", "", 0), new TestSupport.Result<>());
        }
        // 50 lookups; a few files may open or close meanwhile elsewhere in the process
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}
