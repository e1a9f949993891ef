package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.TestCategory;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizzesTest {

    @Before
    public void freshDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static String page(View web) {
        return shadowOf((WebView) web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void quizAreaTabsMenuOfUnitsAndLessons() {
        QuizzesEnglishActivity quizzes = Robolectric.buildActivity(QuizzesEnglishActivity.class).setup().get();
        int[] rows = {R.id.rlStudyCentre, R.id.rlPronunciation, R.id.rlExamPractice};
        Intent area = null;
        for (int i = 2; i >= 0; i--) {
            quizzes.findViewById(rows[i]).performClick();
            area = shadowOf(quizzes).getNextStartedActivity();
            assertEquals(i + 1, ((TestCategory) area.getBundleExtra("TEST_CATEGORY").getSerializable("CATEGORY")).getId());
        }

        BaiTestTabActivity tabs = Robolectric.buildActivity(BaiTestTabActivity.class, area).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Study Centre", ((TextView) tabs.findViewById(R.id.tvTitle)).getText().toString());
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Vocabulary", pager.getAdapter().getPageTitle(0));

        View tab = tabs.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(page(tab.findViewById(R.id.webview)).contains("<b>house</b>"));
        tab.findViewById(R.id.rlMenuLeft).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rlWrapLeft).getVisibility());
        RecyclerView menu = (RecyclerView) tab.findViewById(R.id.reListCategory);
        menu.measure(0, 0);
        menu.layout(0, 0, 480, 800);
        assertEquals(1, menu.getAdapter().getItemCount());
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        menu.measure(0, 0);
        menu.layout(0, 0, 480, 800);
        assertEquals(3, menu.getAdapter().getItemCount());
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(page(tab.findViewById(R.id.webview)).contains("<b>achieve</b>"));
        assertEquals(View.GONE, tab.findViewById(R.id.rlWrapLeft).getVisibility());
    }

    @Test
    public void testPageBridgeShowsAToast() throws Exception {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        WebView web = (WebView) test.findViewById(R.id.webview);
        assertEquals("file:///android_asset/study/test.html", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("showToast", String.class).invoke(bridge, "Hello from the page");
        assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
    }
}
