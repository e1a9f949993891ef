/*
 * Exercises repository and client calls against the test server: entries the server lacks, a token
 * it refuses, a fractional rating, and fetching a token when none is stored. Before each test a
 * token is stored, and a listener on the app's request queue counts every finished request.
 * await(n) waits on that count and then demands exactly n, so each test must know how many
 * requests its calls send. Results come back through TestSupport.Result callbacks, whose value
 * field the asserts read.
 */
package dictionary.english.keywords5000.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.data.model.MoreApp;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.App;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's rules for its backend requests that no screen test reaches, answered by the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written from the request queue's listener and read while the test polls; volatile lets the
     * polling see each increment.
     */
    private volatile int finished;

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    @Before
    public void storeToken() {
        TestSupport.storeToken(context);
        App.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished++);
    }

    /** Idles the main looper until the request queue has finished n requests in all. */
    private void await(int n) throws InterruptedException {
        TestSupport.waitFor(() -> finished >= n);
        // The equality after the wait catches calls that sent more requests than the test counted,
        // as long as they finished by then.
        assertEquals(n, finished);
    }

    private static Word word(int id, String code) {
        // Only the id and the code, passed twice, are set; every other text is empty and the last
        // int is 0, which is all the topic calls below need.
        return new Word(id, code, code, "", "", "", "", "", "", "", "", "", "", "", 0);
    }

    /** Keeps only what reaches onError. */
    private static class Failure<T> extends TestSupport.Result<T> {
        /**
         * Success is ignored, so value stays null unless the inherited onError sets it; the
         * assertNotNull checks therefore prove that the error path ran.
         */
        public void onSuccess(T result) {
        }
    }

    @Test
    public void contentTheServerLacksIsDeliveredEmpty() throws Exception {
        // App rule no screen test reaches (their entries are all on the server): an entry the server lacks still gets its callback, with empty content.
        // It is not stored as loaded, so a later call asks for it again.
        TestSupport.sql("INSERT INTO collocations VALUES (999,'none','none','phrase','','',0,NULL)",
                "INSERT INTO culture VALUES (99,'none','none','noun','','',0,NULL)",
                "INSERT INTO word (id,word,code,status) VALUES (99,'none','none',0)");
        TestSupport.Result<Collocation> collocation = new TestSupport.Result<>();
        new CollocationRepository(context).loadCollocation(new Collocation(999, "none", "", "", "", "", "", 0), collocation);
        TestSupport.Result<Culture> culture = new TestSupport.Result<>();
        new CultureRepository(context).loadCulture(new Culture(99, "none", "none", "", "", "", "", 0), culture);
        TopicRepository topics = new TopicRepository(context);
        TestSupport.Result<Word> word = new TestSupport.Result<>();
        topics.loadWordContext(word(99, "none"), word);
        TestSupport.Result<Word> oxford = new TestSupport.Result<>();
        topics.loadOxfordDefinition(word(5, "accurate"), oxford);
        // Four requests: one each for the collocation, the culture note, the word context and the
        // definition.
        await(4);
        assertEquals("", collocation.value.getContext());
        assertEquals("", culture.value.getContext());
        assertEquals("", word.value.getContext());
        assertEquals("", oxford.value.getOxford());
        assertEquals("0", TestSupport.one("SELECT status FROM collocations WHERE id = 999"));
        assertEquals("0", TestSupport.one("SELECT status FROM culture WHERE id = 99"));
        assertNull(TestSupport.one("SELECT context FROM word WHERE id = 99"));
        assertNull(TestSupport.one("SELECT dict FROM word WHERE id = 5"));
    }

    @Test
    public void failedRequestsReachTheErrorCallback() throws Exception {
        // A request the server refuses (a token it no longer takes) ends in the caller's onError, so it waits no longer.
        PrefsStore.saveAccessData(context, "{\"access_token\":\"expired\"}");
        Failure<Collocation> collocation = new Failure<>();
        new CollocationRepository(context).loadCollocation(new Collocation(501, "make a decision", "", "", "", "", "", 0), collocation);
        Failure<Culture> culture = new Failure<>();
        new CultureRepository(context).loadCulture(new Culture(1, "Halloween", "halloween", "", "", "", "", 0), culture);
        TopicRepository topics = new TopicRepository(context);
        Failure<Word> word = new Failure<>();
        topics.loadWordContext(word(99, "none"), word);
        Failure<Word> oxford = new Failure<>();
        topics.loadOxfordDefinition(word(5, "accurate"), oxford);
        Failure<String> day = new Failure<>();
        new WordRepository(context).loadWordOfTheDay("", day);
        // Five requests, one per call. Each repository's error path still hands back a value, and
        // for the word of the day that value is an empty string.
        await(5);
        assertNotNull(collocation.value);
        assertNotNull(culture.value);
        assertNotNull(word.value);
        assertNotNull(oxford.value);
        assertEquals("", day.value);
    }

    @Test
    public void aFractionalRatingIsRead() throws Exception {
        // An app the server rates 4.5 is listed, and the app doesn't crash on it.
        TestSupport.Result<ArrayList<MoreApp>> apps = new TestSupport.Result<>();
        // Reading the title of the first entry shows that the whole response was parsed past the
        // fractional rating.
        ApiClient.fetchMoreApps(context, "game", apps);
        await(1);
        assertEquals("Word Games", apps.value.get(0).getTitle());
    }

    @Test
    public void tokenIsFetchedOnceAndKept() throws Exception {
        // App rule no screen test reaches (each stores a token first): with none stored the app fetches one, keeps it and sends it.
        PrefsStore.saveAccessData(context, "");
        // An empty stored access record means no token, so the first ensureAccessToken sends one
        // token request.
        AuthTokenManager tokens = new AuthTokenManager(context);
        tokens.ensureAccessToken(context);
        await(1);
        String token = PrefsStore.getAccessToken(context);
        assertFalse(token.isEmpty());
        // The second call finds the stored token. If it fetched again, the count would pass two
        // and the stored token could change, and the asserts below would fail.
        tokens.ensureAccessToken(context);
        TestSupport.Result<ArrayList<MoreApp>> apps = new TestSupport.Result<>();
        ApiClient.fetchMoreApps(context, "dict", apps);
        await(2);
        assertEquals(token, PrefsStore.getAccessToken(context));
        // The dict category yields two apps, which shows the request went through with the kept
        // token.
        assertEquals(2, apps.value.size());
    }
}
