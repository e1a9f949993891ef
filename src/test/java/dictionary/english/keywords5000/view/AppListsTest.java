package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ReplacementServer;
import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class AppListsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** Starts the screen, waits for its list from the backend and taps the row at index. */
    private static RecyclerView.ViewHolder open(Class<? extends Activity> screen, int index, String title, int titleId, String pack) throws Exception {
        PrefsStore.saveAccessData(RuntimeEnvironment.getApplication(), "{\"access_token\":\"" + ReplacementServer.issueToken() + "\"}");
        Activity activity = Robolectric.setupActivity(screen);
        RecyclerView list = activity.findViewById(R.id.recyclerList);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(index);
        assertEquals(title, ((TextView) row.itemView.findViewById(titleId)).getText().toString());
        row.itemView.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + pack, store.getDataString());
        return row;
    }

    @Test
    public void moreAppListsOpenTheStorePage() throws Exception {
        open(DictionaryUsActivity.class, 1, "English Idioms", R.id.tvTitle2, "dictionary.english.idioms");
        open(UsAppActivity.class, 0, "Grammar Practice", R.id.tvTitle, "dictionary.english.grammar");
    }

    @Test
    public void storeListShowsTheBundledPictureAndOpensTheStorePage() throws Exception {
        RecyclerView.ViewHolder row = open(LongmanStoreActivity.class, 1, "Phrasal Verbs", R.id.tvTitle, "dictionary.english.phrasalverbs");
        assertEquals("Phrasal verbs with meanings and examples", ((TextView) row.itemView.findViewById(R.id.tvDescription)).getText().toString());
        assertNotNull(((ImageView) row.itemView.findViewById(R.id.ivBia)).getDrawable());
    }
}
