package dictionary.english.keywords5000.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.data.model.Word;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void freshDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The app's database, opened as its repositories open it. */
    static DatabaseHelper db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), new DatabaseHelper.CopyCallback() {
            public void onCopyStart() {
            }

            public void onCopyProgress(int percent) {
            }

            public void onCopyFinished() {
            }
        });
    }

    static void sql(String... statements) {
        DatabaseHelper db = db();
        for (String s : statements) {
            db.getWritableDatabase().execSQL(s);
        }
        db.close();
    }

    static View row(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The texts of view {@code id} in every row, space-separated. */
    static String texts(RecyclerView list, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            s.append(i > 0 ? " " : "").append(((TextView) row(list, i, id)).getText());
        }
        return s.toString();
    }

    /** Taps the view {@code id} of row {@code position} and returns the started activity. */
    static Intent tap(Activity activity, RecyclerView list, int position, int id) {
        row(list, position, id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static Bundle extras(Intent intent, Class<?> screen, String key) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra(key);
    }

    @Test
    public void tabsListTheLikedEntriesNewestFirstAndOpenThem() {
        sql("INSERT INTO favourite_es(word_id) VALUES (2), (7)",
                "INSERT INTO favourite_thesaurus(thesaurus_id) VALUES (1), (2)",
                "INSERT INTO favourite_culture(culture_id) VALUES (3)",
                "INSERT INTO favourite_collocations(collocations_id) VALUES (501), (503)");
        FavouriteWordTabActivity tabs = Robolectric.buildActivity(FavouriteWordTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Collocations", pager.getAdapter().getPageTitle(3));

        Bundle b = extras(tap(tabs, tabs.dictionaryFragment.recyclerView, 1, R.id.lnItem), WordDetailActivity.class, "WORD");
        ArrayList<Word> words = (ArrayList<Word>) b.getSerializable("objects");
        assertEquals("decision ability", words.get(0).getWord() + " " + words.get(1).getWord());
        assertEquals(1, b.getInt("index"));
        assertEquals("", b.getString("type"));

        b = extras(tap(tabs, tabs.secondTabFragment.recyclerView, 0, R.id.lnItem), ThesaurusDetailActivity.class, "THESAURUS");
        assertEquals("happy", ((ArrayList<Thesaurus>) b.getSerializable("objects")).get(0).getWord());
        b = extras(tap(tabs, tabs.firstTabFragment.recyclerView, 0, R.id.lnItem), CultureDetailActivity.class, "CULTURE");
        assertEquals("pub", ((ArrayList<Culture>) b.getSerializable("objects")).get(0).getWord());
        b = extras(tap(tabs, tabs.thirdTabFragment.recyclerView, 1, R.id.lnItem), CollocationsDetailActivity.class, "COLLOCATIONS");
        assertEquals("make a decision", ((ArrayList<Collocation>) b.getSerializable("objects")).get(1).getWord());
        assertEquals(1, b.getInt("index"));

        tabs.getSharedPreferences("LIMIT_COLLOCATIONS", 0).edit().putInt("limit", 10).commit();
        assertEquals(PremiumActivity.class.getName(), tap(tabs, tabs.thirdTabFragment.recyclerView, 0, R.id.lnItem).getComponent().getClassName());
    }

    @Test
    public void favouriteWordScreenSaysNoResultOrOpensTheEntry() {
        FavouriteWordActivity empty = Robolectric.buildActivity(FavouriteWordActivity.class).setup().get();
        TextView notice = (TextView) empty.findViewById(R.id.tvNotification);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("No result", notice.getText().toString());

        sql("INSERT INTO favourite_es(word_id) VALUES (9)");
        FavouriteWordActivity screen = Robolectric.buildActivity(FavouriteWordActivity.class).setup().get();
        Bundle b = extras(tap(screen, screen.recyclerView, 0, R.id.lnItem), WordDetailActivity.class, "WORD");
        assertEquals("run", ((ArrayList<Word>) b.getSerializable("objects")).get(0).getWord());
    }
}
