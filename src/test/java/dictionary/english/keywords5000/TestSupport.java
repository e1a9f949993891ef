/*
 * Static helpers for the Robolectric tests. They start the replacement server around a class,
 * reset the database singleton and store an accepted token. They read the app's database file
 * directly and pump the main looper until a condition holds. They also find rows, texts, popups
 * and web pages in the shown views. Apart from the server, whose lifetime the rule sets, nothing
 * keeps state between calls.
 */
package dictionary.english.keywords5000;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import backend.ReplacementServer;
import dictionary.english.keywords5000.AdMinh.AdLayout;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.utils.PrefsStore;

/** Setup and helpers the tests share. */
public class TestSupport {

    /** Keeps what a repository or network call delivers, through either callback. */
    public static class Result<T> implements ResultCallback<T> {
        /**
         * Written by whichever callback fires last, so the value alone doesn't tell success from
         * error.
         */
        public T value;

        public void onSuccess(T result) {
            value = result;
        }

        public void onError(T result) {
            value = result;
        }
    }

    /** The replacement server, up while a test class runs: {@code @ClassRule public static final ExternalResource server = TestSupport.server();}. */
    public static ExternalResource server() {
        return new ExternalResource() {
            // Runs once before the first test of the class when the rule is a ClassRule.
            protected void before() throws Exception {
                ReplacementServer.start();
            }

            protected void after() {
                ReplacementServer.stop();
            }
        };
    }

    /** Drops the process-wide database helper, which is bound to an earlier test's files. */
    public static void freshDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so it is set on a null target object.
        instance.set(null, null);
    }

    /** Stores a token the replacement server accepts, as the app keeps the one it fetched. */
    public static void storeToken(Context context) {
        // The stored value is JSON holding only access_token, set to a token the server has just
        // issued.
        PrefsStore.saveAccessData(context, "{\"access_token\":\"" + ReplacementServer.issueToken() + "\"}");
    }

    /** The app's database, opened as its repositories open it. */
    public static DatabaseHelper db() {
        // The copy callbacks are left empty because the tests don't follow the copy's progress.
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), new DatabaseHelper.CopyCallback() {
            public void onCopyStart() {
            }

            public void onCopyProgress(int percent) {
            }

            public void onCopyFinished() {
            }
        });
    }

    public static void sql(String... statements) {
        DatabaseHelper db = db();
        for (String s : statements) {
            db.getWritableDatabase().execSQL(s);
        }
        // Closed after all statements run, so one sql call opens and closes the helper once.
        db.close();
    }

    /** The first value of the query's first row, or null: read from the app's database file. */
    public static String one(String sql) {
        // Opened read-only straight from the file, bypassing DatabaseHelper. try-with-resources
        // closes both the database and the cursor.
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery(sql, null)) {
            // Column 0 is read as text, so "SELECT count(*) ..." comes back as a string such as
            // "3".
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The number of rows the query gives. */
    public static int count(String sql) {
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery(sql, null)) {
            // Counts result rows, not a value: "SELECT count(*) ..." gives 1.
            return c.getCount();
        }
    }

    private static SQLiteDatabase open() {
        // Points at db.sqlite in the app's database folder; opening fails when that file is
        // absent.
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("db.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /** Idles the main looper until done holds or about ten seconds pass; returns whether it holds. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of an idle plus a 25 ms sleep make the ten seconds. The condition is checked
        // before each round, so one that already holds returns at once.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Returns false on timeout instead of throwing, so a caller that ignores the result goes
        // on with the condition unmet.
        return done.getAsBoolean();
    }

    /** Runs the drawer's slide for a second, frame by frame, advancing its scroller as a draw would. */
    public static void settle(DrawerLayout drawer) {
        // 50 steps of 20 ms of looper time make the second.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /** Waits for the app's own banner at the foot of {@code screen}'s rlTong; whether it is up and the page (the web view's scroller) shows above it with height. */
    public static boolean pageShownAboveBanner(View screen) throws InterruptedException {
        ViewGroup tong = (ViewGroup) screen.findViewById(R.id.rlTong);
        // The banner is taken to be the last child of rlTong, and it counts only once it has
        // children of its own.
        waitFor(() -> tong.getChildAt(tong.getChildCount() - 1) instanceof AdLayout && ((ViewGroup) tong.getChildAt(tong.getChildCount() - 1)).getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        View banner = tong.getChildAt(tong.getChildCount() - 1);
        Rect page = new Rect();
        Rect foot = new Rect();
        // The web view's grandparent stands for the page. Its visible rect must be taller than the
        // banner's, and the banner's bottom must reach the root view's bottom edge.
        return ((View) screen.findViewById(R.id.webview).getParent().getParent()).getGlobalVisibleRect(page)
                && banner.getGlobalVisibleRect(foot) && page.height() > foot.height() && foot.bottom == screen.getRootView().getHeight();
    }

    /** The page the web view last loaded as data, or "" before any. */
    public static String page(View web) {
        // The shadow records only loadDataWithBaseURL calls, and its data field is the HTML
        // passed.
        return shadowOf((WebView) web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf((WebView) web).getLastLoadDataWithBaseURL().data;
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        // The latest popup window is null when none has been shown, and then this call throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Lays the list out on a tall screen and returns the view of row {@code position}. */
    public static View row(RecyclerView list, int position) {
        // An exact 1080 by 3000 px layout is tall enough that several rows are bound and can be
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        // Gives null, so the caller throws, for a row that does not fit in the 3000 px.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of view {@code id} in every row, space-separated. */
    public static String texts(RecyclerView list, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is found through a fresh layout pass, and the texts are joined with single
            // spaces, e.g. "abandon ability".
            s.append(i > 0 ? " " : "").append(((TextView) row(list, i).findViewById(id)).getText());
        }
        return s.toString();
    }

    /** Taps the view {@code id} of row {@code position} and returns the started activity. */
    public static Intent tap(Activity activity, RecyclerView list, int position, int id) {
        // Performs the tap, then hands back whatever the activity started in response, or null.
        row(list, position).findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fails the test unless the intent targets screen, then returns the bundle extra stored under
     * key.
     */
    public static Bundle extras(Intent intent, Class<?> screen, String key) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra(key);
    }
}
