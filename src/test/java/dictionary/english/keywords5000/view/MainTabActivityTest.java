package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.ReplacementServer;
import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @BeforeClass
    public static void up() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void down() {
        ReplacementServer.stop();
    }

    private MainTabActivity start() {
        PrefsStore.saveAccessData(RuntimeEnvironment.getApplication(), "{\"access_token\":\"" + ReplacementServer.issueToken() + "\"}");
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        java.util.Collections.sort(out);
        return out;
    }

    @Test
    public void dictionaryTabListsSearchesOpensEntryAndWordOfTheDayLinks() throws Exception {
        MainTabActivity a = start();
        HomeFragment home = a.dictionaryFragment;
        assertEquals(10, home.recyclerList.getAdapter().getItemCount());

        a.findViewById(R.id.rlBoxTypeType1).performClick();
        a.searchInput.setText("ab");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[abandon, ability, absorb]", texts(home.recyclerList, R.id.tvWord).toString());
        a.findViewById(R.id.rlBoxTypeType2).performClick();
        a.searchInput.setText("cc");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[accompany, accurate]", texts(home.recyclerList, R.id.tvWord).toString());

        row(home.recyclerList, 1).findViewById(R.id.lnItem).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), next.getComponent().getClassName());
        Bundle b = next.getBundleExtra("WORD");
        assertEquals("accurate", ((ArrayList<Word>) b.getSerializable("objects")).get(b.getInt("index")).getWord());

        a.findViewById(R.id.rlBoxTypeType3).performClick();
        assertEquals(View.VISIBLE, home.rlHome.getVisibility());
        assertEquals("wordday", PrefsStore.getHomeType(a));
        final WebView web = home.webviewHome;
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("class=\"wordday\""));
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "file:///dictionary/absorb");
        next = shadowOf(a).getNextStartedActivity();
        b = next.getBundleExtra("WORD");
        assertEquals("absorb", ((ArrayList<Word>) b.getSerializable("objects")).get(0).getWord());
        client.shouldOverrideUrlLoading(web, "file:///topic/home");
        next = shadowOf(a).getNextStartedActivity();
        assertEquals("topic", next.getBundleExtra("WORD").getString("type"));
        client.shouldOverrideUrlLoading(web, "file:///tab-topic/");
        assertEquals(TopicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
