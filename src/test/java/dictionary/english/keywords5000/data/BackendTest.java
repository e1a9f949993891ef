package dictionary.english.keywords5000.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import dictionary.english.keywords5000.AdMinh.AdInfo;
import dictionary.english.keywords5000.AdMinh.AdListener2;
import dictionary.english.keywords5000.AdMinh.AdRequester;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.model.AppInfo;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.data.model.MoreApp;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.translate.TranslationApi;
import dictionary.english.keywords5000.translate.TranslationResult;
import dictionary.english.keywords5000.utils.App;
import dictionary.english.keywords5000.utils.DownloadListener;
import dictionary.english.keywords5000.utils.DownloadTask;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Each request the app makes, through the class that makes it, answered by the replacement server from
 * stubs/server/data; an item the data lacks takes the code's failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private volatile int finished;

    static class Result<T> implements ResultCallback<T> {
        T value;

        public void onSuccess(T result) {
            value = result;
        }

        public void onError2(T result) {
            value = result;
        }
    }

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

    private static String data(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", path)), "UTF-8").trim();
    }

    /** Volley logs each answer other than 2xx; the app's click listener ignores the answer. */
    private static String volleyLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Volley")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    private static Word word(int id, String code) {
        return new Word(id, code, code, "", "", "", "", "", "", "", "", "", "", "", 0);
    }

    @Test
    public void contentMissingFromTheDatabaseComesFromTheServerAndIsKept() throws Exception {
        CollocationRepository collocations = new CollocationRepository(context);
        Result<Collocation> collocation = new Result<>();
        collocations.loadCollocation(new Collocation(501, "make a decision", "", "", "", "", "", 0), collocation);
        CultureRepository cultures = new CultureRepository(context);
        Result<Culture> culture = new Result<>();
        cultures.loadCulture(new Culture(1, "Halloween", "halloween", "", "", "", "", 0), culture);
        TopicRepository2 topics = new TopicRepository2(context);
        Result<Word> word = new Result<>();
        topics.loadWordContext(word(3, "absorb"), word);
        Result<Word> oxford = new Result<>();
        topics.loadOxfordDefinition(word(1, "abandon"), oxford);
        await(4);
        assertEquals(data("content/collocations/501.html"), collocation.value.getContext());
        assertEquals(data("content/culture/halloween.html"), culture.value.getContext());
        assertEquals(data("content/word/absorb.html"), word.value.getContext());
        assertEquals(data("content/oxford/abandon.html"), oxford.value.getOxford());

        Result<Collocation> kept = new Result<>();
        collocations.loadCollocation(new Collocation(501, "make a decision", "", "", "", "", "", 0), kept);
        assertEquals(data("content/collocations/501.html"), kept.value.getContext());

        collocations.loadCollocation(new Collocation(999, "none", "", "", "", "", "", 0), collocation);
        cultures.loadCulture(new Culture(99, "none", "none", "", "", "", "", 0), culture);
        topics.loadWordContext(word(99, "none"), word);
        topics.loadOxfordDefinition(word(5, "accurate"), oxford);
        await(8);
        assertEquals("", collocation.value.getContext());
        assertEquals("", culture.value.getContext());
        assertEquals("", word.value.getContext());
        assertEquals("", oxford.value.getOxford());
    }

    @Test
    public void wordOfTheDayAndVersionCheckAnswerFromTheServerData() throws Exception {
        Result<String> home = new Result<>();
        new WordRepository3(context).loadWordOfTheDay("", home);
        Result<String> older = new Result<>();
        Result<String> latest = new Result<>();
        Result<String> unknown = new Result<>();
        WordRepository words = new WordRepository(context);
        words.checkVersion("0.9", older);
        words.checkVersion("1.0", latest);
        words.checkVersion("beta", unknown);
        await(4);
        String code = home.value.replaceFirst("(?s).*?href=\"/dictionary/([\\w-]+)\".*", "$1");
        assertTrue(home.value.endsWith(data("content/word/" + code + ".html")));
        assertEquals(1, new JSONObject(older.value).getJSONObject("data").getInt("update"));
        assertEquals(0, new JSONObject(latest.value).getJSONObject("data").getInt("update"));
        assertTrue(new JSONObject(latest.value).getJSONObject("data").getBoolean("po"));
        assertFalse(new JSONObject(unknown.value).getBoolean("success"));

        new WordRepository3(context).loadWordOfTheDay("someday", home);
        await(5);
        assertEquals("", home.value);
    }

    @Test
    public void appListsComeFromTheServerListAndAnUnknownTypeGivesNone() throws Exception {
        Result<ArrayList<AppInfo>> store = new Result<>();
        ApiClient.fetchApps(context, store);
        Result<ArrayList<MoreApp>> more = new Result<>();
        ApiClient.fetchMoreApps(context, "dict", more);
        Result<ArrayList<MoreApp>> none = new Result<>();
        ApiClient.fetchMoreApps(context, "games", none);
        await(3);
        assertEquals(2, store.value.size());
        assertEquals("Phrasal Verbs", store.value.get(1).getTitle());
        assertEquals("app3.png", store.value.get(1).getImage());
        assertEquals(2, more.value.size());
        assertEquals("dictionary.english.idioms", more.value.get(1).getPackageName());
        assertEquals("http://v2.dictapp.example/resources/apps/idioms.png", more.value.get(1).getIconUrl());
        assertTrue(none.value.isEmpty());
    }

    @Test
    public void tokenIsFetchedOnceAndCallsWithoutAValidOneGetNoAnswer() throws Exception {
        PrefsStore.saveAccessData(context, "");
        AuthTokenManager tokens = new AuthTokenManager(context);
        tokens.ensureAccessToken(context);
        await(1);
        String token = PrefsStore.getAccessToken(context);
        assertFalse(token.isEmpty());
        tokens.ensureAccessToken(context);
        Result<ArrayList<MoreApp>> apps = new Result<>();
        ApiClient.fetchMoreApps(context, "dict", apps);
        await(2);
        assertEquals(token, PrefsStore.getAccessToken(context));
        assertEquals(2, apps.value.size());

        PrefsStore.saveAccessData(context, "{\"access_token\":\"other\"}");
        ApiClient.fetchMoreApps(context, "dict", apps = new Result<>());
        await(3);
        assertNull(apps.value);
    }

    @Test
    public void translationGoesWordByWordBothWaysWithItsSpeech() throws Exception {
        TranslationApi api = new TranslationApi(context);
        Result<TranslationResult> thai = new Result<>();
        api.translate("I love rice.", "en", "th", thai);
        Result<TranslationResult> english = new Result<>();
        api.translate("ฉันรักข้าว", "th", "en", english);
        Result<TranslationResult> unknown = new Result<>();
        api.translate("I love zebras", "en", "th", unknown);
        await(3);
        assertEquals("success", thai.value.getResult());
        assertEquals("ฉันรักข้าว", thai.value.translatedText);
        assertEquals("i love rice", english.value.translatedText);
        assertEquals("not_found", unknown.value.getResult());

        Result<String> speech = new Result<>();
        api.fetchAudio(thai.value, speech);
        Result<String> none = new Result<>();
        api.fetchAudio(new TranslationResult("", "", "", "0", "", ""), none);
        await(5);
        assertEquals("https://v2.dictapp.example/speech/" + thai.value.getTranslationId() + ".mp3", speech.value);
        assertNull(none.value);
    }

    @Test
    public void adsAreServedByPlacementAndOnlyTheirClicksAreAccepted() throws Exception {
        AdRequester requester = new AdRequester(context);
        final AdInfo[] loaded = new AdInfo[2];
        AdInfo interstitial = new AdInfo();
        interstitial.setAppPackage("dictionary.english.keywords5000");
        interstitial.setType("interstitial");
        AdInfo video = new AdInfo();
        video.setAppPackage("dictionary.english.keywords5000");
        video.setType("video");
        for (final AdInfo ad : new AdInfo[]{interstitial, video}) {
            requester.requestAd(ad, new AdListener2() {
                public void onAdLoaded(AdInfo adInfo) {
                    loaded[ad == interstitial ? 0 : 1] = adInfo;
                }

                public void onAdFailed() {
                    loaded[ad == interstitial ? 0 : 1] = new AdInfo();
                }
            });
        }
        await(2);
        assertEquals("http://server.example/resources/ads/interstitial.png", loaded[0].getUrl());
        assertEquals("image,app", loaded[0].getResource());
        assertEquals("dictionary.english.grammar", loaded[0].getPackageName());
        assertNull(loaded[1].getUrl());

        requester.reportClick(loaded[0]);
        await(3);
        assertFalse(volleyLog().contains("ads/click"));
        loaded[0].setRequest("forged");
        requester.reportClick(loaded[0]);
        await(4);
        assertTrue(volleyLog().contains("code 404 for http://server.example/api/ads/click"));
    }

    @Test
    public void mediaFileIsDownloadedAndAMissingOneReportsAnError() throws Exception {
        final Object[] outcome = new Object[2];
        String url = "http://res.dictionary-app.example/resources/longman/english/mp3/";
        for (final String name : new String[]{"absorb.mp3", "zebra.mp3"}) {
            new DownloadTask(context, 1, name, new DownloadListener() {
                public void onDownloadStart(int id, int percent) {
                }

                public void onProgress(int id, int percent, int progress) {
                }

                public void onComplete(int id, int percent, File output) {
                    outcome[0] = output;
                }

                public void onDownloadError(int id, int percent, String error) {
                    outcome[1] = error;
                }
            }).execute(url + name);
        }
        TestSupport.waitFor(() -> outcome[0] != null && outcome[1] != null);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/longman/english/mp3/absorb.mp3")),
                Files.readAllBytes(((File) outcome[0]).toPath()));
        assertEquals("HTTP 404", outcome[1]);
    }
}
