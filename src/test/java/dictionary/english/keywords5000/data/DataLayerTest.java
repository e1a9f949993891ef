package dictionary.english.keywords5000.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.data.model.Lesson2;
import dictionary.english.keywords5000.data.model.Note;
import dictionary.english.keywords5000.data.model.Session;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.TopicItem;
import dictionary.english.keywords5000.data.model.VoiceRecord;
import dictionary.english.keywords5000.data.model.Word;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The repositories on the bundled database, copied from the assets as SplashActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context context;
    private final boolean[] copied = new boolean[1];

    /** Records what a repository delivers, and under which name. */
    static class Result<T> implements ResultCallback<T> {
        T value;
        boolean failed;

        public void onSuccess(T result) {
            value = result;
        }

        public void onError2(T result) {
            value = result;
            failed = true;
        }
    }

    @Before
    public void copyBundledDatabase() throws Exception {
        TestSupport.freshDatabase();
        context = RuntimeEnvironment.getApplication();
        new DatabaseHelper(context, new DatabaseHelper.CopyCallback() {
            public void onCopyStart() {
            }

            public void onCopyProgress(int percent) {
            }

            public void onCopyFinished() {
                copied[0] = true;
            }
        });
    }

    private static String words(ArrayList<Word> list) {
        StringBuilder s = new StringBuilder();
        for (Word w : list) {
            s.append(w.getWord()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void searchFindsWordsByPrefixAndByContainedText() {
        assertTrue(copied[0]);
        WordRepository repository = new WordRepository(context);
        Result<ArrayList<Word>> result = new Result<>();
        repository.searchWords("ab", "search", "start", result);
        assertEquals("abandon ability absorb", words(result.value));
        repository.searchWords("sion", "search", "contain", result);
        assertEquals("decision", words(result.value));
        repository.searchWords("zz", "search", "start", result);
        assertTrue(result.value.isEmpty());
        assertFalse(result.failed);
    }

    @Test
    public void favouritesAndRecentsAreAddedListedAndRemoved() {
        TopicRepository2 topics = new TopicRepository2(context);
        WordRepository3 words = new WordRepository3(context);
        Result<Boolean> flag = new Result<>();
        Result<ArrayList<Word>> list = new Result<>();

        topics.checkDownloadState(1, 0, flag);
        assertTrue(flag.value);
        topics.checkFavourite(1, flag);
        assertTrue(flag.value);
        words.loadFavouriteWords("english-longman", list);
        assertEquals("abandon", words(list.value));
        topics.checkDownloadState(1, 1, flag);
        topics.checkFavourite(1, flag);
        assertFalse(flag.value);
        words.loadFavouriteWords("english-longman", list);
        assertTrue(list.value.isEmpty());

        words.updateWordStatus("english-longman", 2);
        words.updateWordStatus("english-longman", 3);
        words.updateWordStatus("english-longman", 2);
        words.loadRecentWords("english-longman", 0, list);
        assertEquals("ability absorb", words(list.value));
        words.loadRecentWords("english-longman", 1, list);
        assertEquals("ability", words(list.value));
        words.resetDictionaryChoice("english-longman");
        words.loadRecentWords("english-longman", 0, list);
        assertTrue(list.value.isEmpty());
    }

    @Test
    public void topicsListTheirWordsAndAnUnknownCodeGivesNull() {
        Result<Topic> topic = new Result<>();
        TopicRepository2 topics = new TopicRepository2(context);
        topics.loadTopicByCode("success", topic);
        assertEquals("Success", topic.value.getName());
        Result<ArrayList<Word>> words = new Result<>();
        new WordRepository3(context).loadTopicWords(topic.value, words);
        assertEquals("ability achieve decision", words(words.value));
        Result<ArrayList<TopicItem>> items = new Result<>();
        topics.loadTopicWords(topic.value, 2, items);
        assertEquals(2, items.value.size());
        assertEquals("achieve", items.value.get(1).getTitle());
        topics.loadTopicByCode("nothing", topic);
        assertNull(topic.value);
    }

    @Test
    public void vocabularyGroupsHoldEachEntryOnceUntilDeleted() {
        VocabularyDao dao = new VocabularyDao(context);
        Result<Boolean> done = new Result<>();
        dao.insertGroup(new Lesson2(0, "Verbs", "ic_star", 0, 0, 0, 0), done);
        assertTrue(done.value);
        Result<ArrayList<Lesson2>> groups = new Result<>();
        dao.loadGroups(groups);
        Lesson2 group = groups.value.get(0);
        assertEquals("Verbs", group.getTitle());

        Word word = new Word(1, "abandon", "abandon", "verb", "", "", "", "", "", "", "", "", "", "", 1);
        Culture pub = new Culture(3, "pub", "pub", "noun", "", "", "", 1);
        dao.insertWordIfMissing(new Session(0, group, word, null, null, null, "dictionary", 0), done);
        dao.insertWordIfMissing(new Session(0, group, word, null, null, null, "dictionary", 0), done);
        dao.insertCultureIfMissing(new Session(0, group, null, null, null, pub, "culture", 0), done);
        dao.loadGroups(groups);
        assertEquals(2, groups.value.get(0).getUnit());

        Result<ArrayList<Session>> entries = new Result<>();
        dao.getVocabulariesByGroup(group, entries);
        assertEquals("pub", entries.value.get(0).getOutcome().getWord());
        assertEquals("abandon", entries.value.get(1).getItem().getWord());
        dao.deleteVocabulary(entries.value.get(0).getId(), done);
        assertFalse(done.failed);
        dao.deleteVocabulary(entries.value.get(0).getId(), done);
        assertTrue(done.failed);

        dao.updateGroupStatus(group, done);
        dao.loadGroups(groups);
        assertTrue(groups.value.isEmpty());
    }

    @Test
    public void aNoteIsMissingThenSavedThenRewritten() {
        NoteDao notes = new NoteDao(context);
        Result<Note> note = new Result<>();
        notes.loadNote(1, note);
        assertTrue(note.failed);
        assertNull(note.value);
        Result<Boolean> saved = new Result<>();
        notes.saveNote(1, "first", saved);
        notes.saveNote(1, "second", saved);
        assertTrue(saved.value);
        note = new Result<>();
        notes.loadNote(1, note);
        assertEquals("second", note.value.getText());
    }

    @Test
    public void voiceRecordsAreSavedListedAndUnsavedOnesDeletedWithTheirFiles() throws Exception {
        TopicRepository2 topics = new TopicRepository2(context);
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = File.createTempFile("record", ".mp3", context.getCacheDir());
        }
        topics.insertRecord(new VoiceRecord(0, "r0", files[0].getPath(), "", 0, ""));
        topics.insertRecord(new VoiceRecord(0, "r1", files[1].getPath(), "", 0, ""));
        VoiceRecord kept = topics.insertRecord(new VoiceRecord(0, "r2", files[2].getPath(), "", 0, "2024-01-02 03:04:05"));
        kept.setFileName("kept");
        kept.setStatus(1);
        assertEquals(1, topics.updateRecord(kept));

        topics.deleteFilesByStatus(0);
        assertFalse(files[0].exists() || files[1].exists());
        assertTrue(files[2].exists());
        Result<ArrayList<VoiceRecord>> records = new Result<>();
        WordRepository3 words = new WordRepository3(context);
        words.loadRecords(records);
        assertEquals(1, records.value.size());
        assertEquals("kept", records.value.get(0).getName());

        topics.deleteRecordFile(records.value.get(0));
        words.loadRecords(records);
        assertTrue(records.value.isEmpty());
        assertFalse(files[2].exists());
    }
}
