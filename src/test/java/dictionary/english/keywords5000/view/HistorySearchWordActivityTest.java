/*
 * Checks that HistorySearchWordActivity lists the recent words WordRepository stores for the
 * dictionary chosen in PrefsStore, and that tapping a row opens WordDetailActivity. Each test
 * seeds history through addRecentWord before building the activity, whose list is asserted
 * straight after setup.
 */
package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class HistorySearchWordActivityTest {

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.freshDatabase();
    }

    private static String shown(HistorySearchWordActivity history) {
        return TestSupport.texts(history.wordList, R.id.tvWord);
    }

    @Test
    public void listsTheViewedWordsNewestFirstAndOpensOne() {
        Context ctx = RuntimeEnvironment.getApplication();
        WordRepository words = new WordRepository(ctx);
        // Id 1 is added again after id 6, so it is the newest: the list shows it first and only
        // once, giving "abandon achieve" rather than three rows.
        words.addRecentWord("english-longman", 1);
        words.addRecentWord("english-longman", 6);
        words.addRecentWord("english-longman", 1);
        HistorySearchWordActivity history = Robolectric.buildActivity(HistorySearchWordActivity.class).setup().get();
        assertEquals("abandon achieve", shown(history));

        // The tap passes a word list under "objects" and a position under "index", so row 1
        // resolves to "achieve"; "type" is empty for a plain word entry.
        Bundle b = TestSupport.extras(TestSupport.tap(history, history.wordList, 1, R.id.lnItem), WordDetailActivity.class, "WORD");
        assertEquals("achieve", ((ArrayList<Word>) b.getSerializable("objects")).get(b.getInt("index")).getWord());
        assertEquals("", b.getString("type"));
    }

    @Test
    public void listsTheHistoryOfTheChosenDictionary() {
        Context ctx = RuntimeEnvironment.getApplication();
        new WordRepository(ctx).addRecentWord("english-longman", 1);
        // After switching to thai-english, the entry recorded for english-longman is not listed;
        // only word 10 of the new dictionary, "water", is.
        PrefsStore.saveLanguage(ctx, "thai-english");
        new WordRepository(ctx).addRecentWord("thai-english", 10);
        HistorySearchWordActivity history = Robolectric.buildActivity(HistorySearchWordActivity.class).setup().get();
        assertEquals("water", shown(history));
    }
}
