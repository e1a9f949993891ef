package dictionary.english.keywords5000.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        assertEquals(n, finished);
    }

    private static Word word(int id, String code) {
        return new Word(id, code, code, "", "", "", "", "", "", "", "", "", "", "", 0);
    }

    @Test
    public void contentTheServerLacksIsDeliveredEmpty() throws Exception {
        // App rule no screen test reaches (their entries are all on the server): an entry the server lacks still gets its callback, with empty content.
        TestSupport.Result<Collocation> collocation = new TestSupport.Result<>();
        new CollocationRepository(context).loadCollocation(new Collocation(999, "none", "", "", "", "", "", 0), collocation);
        TestSupport.Result<Culture> culture = new TestSupport.Result<>();
        new CultureRepository(context).loadCulture(new Culture(99, "none", "none", "", "", "", "", 0), culture);
        TopicRepository2 topics = new TopicRepository2(context);
        TestSupport.Result<Word> word = new TestSupport.Result<>();
        topics.loadWordContext(word(99, "none"), word);
        TestSupport.Result<Word> oxford = new TestSupport.Result<>();
        topics.loadOxfordDefinition(word(5, "accurate"), oxford);
        await(4);
        assertEquals("", collocation.value.getContext());
        assertEquals("", culture.value.getContext());
        assertEquals("", word.value.getContext());
        assertEquals("", oxford.value.getOxford());
    }

    @Test
    public void tokenIsFetchedOnceAndKept() throws Exception {
        // App rule no screen test reaches (each stores a token first): with none stored the app fetches one, keeps it and sends it.
        PrefsStore.saveAccessData(context, "");
        AuthTokenManager tokens = new AuthTokenManager(context);
        tokens.ensureAccessToken(context);
        await(1);
        String token = PrefsStore.getAccessToken(context);
        assertFalse(token.isEmpty());
        tokens.ensureAccessToken(context);
        TestSupport.Result<ArrayList<MoreApp>> apps = new TestSupport.Result<>();
        ApiClient.fetchMoreApps(context, "dict", apps);
        await(2);
        assertEquals(token, PrefsStore.getAccessToken(context));
        assertEquals(2, apps.value.size());
    }
}
