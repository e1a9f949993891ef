/*
 * Checks the favourites screens under Robolectric against a database that is reset before each
 * test. Each check inserts ids into the favourite tables with sql, then builds the screen and taps
 * an item with tap, which returns the started intent. It then uses extras to read that intent's
 * Bundle for the expected detail screen and asserts on the serialised list, the index and the
 * type.
 */
package dictionary.english.keywords5000.view;

import static dictionary.english.keywords5000.TestSupport.extras;
import static dictionary.english.keywords5000.TestSupport.freshDatabase;
import static dictionary.english.keywords5000.TestSupport.sql;
import static dictionary.english.keywords5000.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.data.model.Word;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() throws Exception {
        // Resetting before every test keeps favourites inserted by one test out of the next; the
        // "No result" check depends on an empty table.
        freshDatabase();
    }

    @Test
    public void tabsListTheLikedEntriesNewestFirstAndOpenThem() {
        // The tabs list these rows newest first, so in the dictionary tab "decision" comes before
        // "ability".
        sql("INSERT INTO favourite_es(word_id) VALUES (2), (7)",
                "INSERT INTO favourite_thesaurus(thesaurus_id) VALUES (1), (2)",
                "INSERT INTO favourite_culture(culture_id) VALUES (3)",
                "INSERT INTO favourite_collocations(collocations_id) VALUES (501), (503)");
        FavouriteWordTabActivity tabs = Robolectric.buildActivity(FavouriteWordTabActivity.class).setup().get();
        // Idling the main looper lets the tab fragments finish loading before their recyclerViews
        // are tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Collocations", pager.getAdapter().getPageTitle(3));

        // Tapping position 1 passes the whole list as "objects" together with index 1, so the
        // detail screen can page through every favourite.
        Bundle b = extras(tap(tabs, tabs.dictionaryFragment.recyclerView, 1, R.id.lnItem), WordDetailActivity.class, "WORD");
        ArrayList<Word> words = (ArrayList<Word>) b.getSerializable("objects");
        assertEquals("decision ability", words.get(0).getWord() + " " + words.get(1).getWord());
        assertEquals(1, b.getInt("index"));
        assertEquals("", b.getString("type"));

        b = extras(tap(tabs, tabs.thesaurusFragment.recyclerView, 0, R.id.lnItem), ThesaurusDetailActivity.class, "THESAURUS");
        assertEquals("happy", ((ArrayList<Thesaurus>) b.getSerializable("objects")).get(0).getWord());
        b = extras(tap(tabs, tabs.cultureFragment.recyclerView, 0, R.id.lnItem), CultureDetailActivity.class, "CULTURE");
        assertEquals("pub", ((ArrayList<Culture>) b.getSerializable("objects")).get(0).getWord());
        b = extras(tap(tabs, tabs.collocationsFragment.recyclerView, 1, R.id.lnItem), CollocationsDetailActivity.class, "COLLOCATIONS");
        assertEquals("make a decision", ((ArrayList<Collocation>) b.getSerializable("objects")).get(1).getWord());
        assertEquals(1, b.getInt("index"));

        // With the stored limit set to 10, tapping a collocation opens PremiumActivity instead of
        // the detail screen. commit writes the value before the tap reads it.
        tabs.getSharedPreferences("LIMIT_COLLOCATIONS", 0).edit().putInt("limit", 10).commit();
        assertEquals(PremiumActivity.class.getName(), tap(tabs, tabs.collocationsFragment.recyclerView, 0, R.id.lnItem).getComponent().getClassName());
    }

    @Test
    public void favouriteWordScreenSaysNoResultOrOpensTheEntry() {
        // Nothing was inserted, so the table is empty after the reset and the notice is shown.
        FavouriteWordActivity empty = Robolectric.buildActivity(FavouriteWordActivity.class).setup().get();
        TextView notice = (TextView) empty.findViewById(R.id.tvNotification);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("No result", notice.getText().toString());

        sql("INSERT INTO favourite_es(word_id) VALUES (9)");
        // A second screen is built after the insert because the list is read during setup.
        FavouriteWordActivity screen = Robolectric.buildActivity(FavouriteWordActivity.class).setup().get();
        Bundle b = extras(tap(screen, screen.recyclerView, 0, R.id.lnItem), WordDetailActivity.class, "WORD");
        assertEquals("run", ((ArrayList<Word>) b.getSerializable("objects")).get(0).getWord());
    }
}
