package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ReplacementServer;
import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class WordDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Before
    public void freshDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PrefsStore.saveAccessData(RuntimeEnvironment.getApplication(), "{\"access_token\":\"" + ReplacementServer.issueToken() + "\"}");
    }

    /** Searches on MainActivity and taps the result at position, as a user opens an entry. */
    private static WordDetailActivity open(String query, int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etValueSearch)).setText(query);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lnItem).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** The page the entry shows, once it holds text (the backend answers on another thread). */
    private static String page(WordDetailActivity detail, String text) throws Exception {
        WebView web = (WebView) detail.findViewById(R.id.webview);
        String html = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            html = shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
            if (html != null && html.contains(text)) {
                return html;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("page without " + text + ": " + html);
    }

    private static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("db.sqlite", 0, null);
    }

    private static String one(String sql) {
        Cursor c = db().rawQuery(sql, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    @Test
    public void entryShowsItsPageFromTheDatabaseOrTheBackendAndPrevNextStopAtTheEnds() throws Exception {
        WordDetailActivity detail = open("a", 0);
        assertTrue(page(detail, "to leave someone or something").contains("<h1 class=\"pagetitle\">abandon"));
        TextView prev = (TextView) detail.findViewById(R.id.tvPrev);
        assertEquals(Color.parseColor("#c9c7c7"), prev.getCurrentTextColor());
        assertFalse(detail.findViewById(R.id.rlPrev).isClickable());

        detail.findViewById(R.id.rlNext).performClick();
        detail.findViewById(R.id.rlNext).performClick();
        page(detail, "to take in a liquid");
        assertTrue(one("SELECT context FROM word WHERE id = 3").contains("to take in a liquid"));
        assertTrue(detail.findViewById(R.id.rlPrev).isClickable());
        for (String next : new String[]{"to go somewhere with someone", "<span class=\"hw\">accurate", "to succeed in doing something"}) {
            detail.findViewById(R.id.rlNext).performClick();
            page(detail, next);
        }
        assertFalse(detail.findViewById(R.id.rlNext).isClickable());
        assertEquals(Color.parseColor("#c9c7c7"), ((TextView) detail.findViewById(R.id.tvNext)).getCurrentTextColor());

        WebView web = (WebView) detail.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///dictionary/run"));
        assertTrue(page(detail, "to move very quickly").contains("pagetitle\">run"));
        // a topic's page is the entry named after it (the sample database has none: one is added here)
        db().execSQL("INSERT INTO word VALUES(99,'Success','','','','success-topic','topic',1,'<p>Words about success</p>','',NULL,NULL)");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///topic/success");
        assertTrue(page(detail, "Words about success").contains("pagetitle\">Success"));
    }
}
