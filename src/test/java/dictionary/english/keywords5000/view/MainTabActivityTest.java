/*
 * Drives MainTabActivity, whose four tab fragments (dictionary, collocations, culture, thesaurus)
 * share one search box, so typing filters all four lists. The three type boxes either change the
 * match mode or switch the home tab to a word-of-the-day web page. Rows play audio, save
 * favourites and open detail screens, while back, drawer and settings follow the asserted order.
 * MyVocabularyTest reuses the static helpers here. soundControlOnceRecycled checks that a row
 * rebound after an entry without audio shows its sound control again. filterOffTheMainThread
 * checks that only publishing a filter result may change a list.
 */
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
import android.widget.Filterable;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.TestSupport;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    /**
     * Every test enters here, so each starts with a fresh database, a stored token and the main
     * looper idled past the first loads.
     */
    private MainTabActivity start() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.storeToken(RuntimeEnvironment.getApplication());
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Sorted so the comparison does not depend on adapter order; String ordering puts capitals
     * first, so "Success" precedes "accompany".
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) TestSupport.row(list, i).findViewById(id)).getText().toString());
        }
        java.util.Collections.sort(out);
        return out;
    }

    @Test
    public void dictionaryTabListsSearchesOpensEntryAndWordOfTheDayLinks() throws Exception {
        MainTabActivity a = start();
        HomeFragment home = a.dictionaryFragment;
        // The dictionary tab starts with the ten top words.
        assertEquals(10, home.recyclerList.getAdapter().getItemCount());

        // Type box 1 matches by start ("ab" gives three ab- words), while type box 2 matches
        // anywhere ("cc" also finds "Success").
        a.findViewById(R.id.rlBoxTypeType1).performClick();
        a.searchInput.setText("ab");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[abandon, ability, absorb]", texts(home.recyclerList, R.id.tvWord).toString());
        a.findViewById(R.id.rlBoxTypeType2).performClick();
        a.searchInput.setText("cc");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Success, accompany, accurate]", texts(home.recyclerList, R.id.tvWord).toString());

        // Adapter position 1, not the sorted list, decides which entry opens; here it is
        // "accurate".
        TestSupport.row(home.recyclerList, 1).findViewById(R.id.lnItem).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), next.getComponent().getClassName());
        Bundle b = next.getBundleExtra("WORD");
        assertEquals("accurate", ((ArrayList<Word>) b.getSerializable("objects")).get(b.getInt("index")).getWord());

        // Type box 3 shows the home view and stores "wordday" as the home type. Its page loads
        // asynchronously, so the test waits until the content carries the wordday class.
        a.findViewById(R.id.rlBoxTypeType3).performClick();
        assertEquals(View.VISIBLE, home.rlHome.getVisibility());
        assertEquals("wordday", PrefsStore.getHomeType(a));
        final WebView web = home.webviewHome;
        assertTrue(TestSupport.waitFor(() -> TestSupport.page(web).contains("class=\"wordday\"")));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The web client handles the page's links. A dictionary path opens WordDetailActivity with
        // that word first in "objects", and a topic path opens it with type "topic". A tab-topic
        // path opens TopicActivity.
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

    /** Taps the row's speaker and waits for a player started on the given address. */
    static void assertPlays(View speaker, String url) throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Registers the address with a 1000 ms duration and no preparation delay, so a shadow
        // player given this source can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Collects the shadow of every player created from here on, so the one the click creates
        // can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        speaker.performClick();
        // The player may start after the click returns, so waitFor polls until the first created
        // player reaches STARTED; its source must then be the expected address.
        assertTrue(TestSupport.waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());
    }

    /** Lets the drawer's slide run: its scroller only advances when the views are drawn. */
    static void settle(MainTabActivity a) {
        // Idling for a second runs the drawer's queued frames. Drawing the whole window onto a
        // bitmap of its own size drives the views' scroll computation, and the final idle runs
        // what that posts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View d = a.getWindow().getDecorView();
        d.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(d.getWidth(), d.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void collocationsTabListsSearchesPlaysLikesAndOpensDetailLoggingRecent() throws Exception {
        MainTabActivity a = start();
        RecyclerView list = a.collocationsFragment.recyclerView;
        // The collocations tab starts with its three entries, and the shared box filters it too:
        // "heavy" leaves one.
        assertEquals("[heavy rain, make a decision, run a business]", texts(list, R.id.tvWord).toString());
        a.searchInput.setText("heavy");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[heavy rain]", texts(list, R.id.tvWord).toString());
        View r = TestSupport.row(list, 0);
        assertPlays(r.findViewById(R.id.rlPhatAm), "http://v2.audio-host.example/resources/longman/english/collocations/bre/rain.mp3");
        // Liking selects the heart and stores id 502, the id of "heavy rain", in
        // favourite_collocations. Opening the row passes id 502 under "COLLOCATIONS" and also logs
        // it in recent_collocations.
        r.findViewById(R.id.rlLike).performClick();
        assertTrue(r.findViewById(R.id.ivLike).isSelected());
        assertEquals(1, TestSupport.count("SELECT id FROM favourite_collocations WHERE collocations_id = 502"));
        r.findViewById(R.id.lnItem).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CollocationsDetailActivity.class.getName(), next.getComponent().getClassName());
        Bundle b = next.getBundleExtra("COLLOCATIONS");
        assertEquals(502, ((ArrayList<Collocation>) b.getSerializable("objects")).get(b.getInt("index")).getId());
        assertEquals(1, TestSupport.count("SELECT id FROM recent_collocations WHERE collocations_id = 502"));
    }

    @Test
    public void cultureAndThesaurusTabsListSearchPlayLikeAndOpenDetail() throws Exception {
        MainTabActivity a = start();
        RecyclerView culture = a.cultureFragment.recyclerView;
        RecyclerView thesaurus = (RecyclerView) a.thesaurusFragment.getView().findViewById(R.id.recyclerList);
        assertEquals("[Halloween, Thanksgiving, pub]", texts(culture, R.id.tvWord).toString());
        assertEquals("[big, happy, run]", texts(thesaurus, R.id.tvWord).toString());
        // With type box 2 and "u", only "pub" survives in culture and only "run" in thesaurus.
        a.findViewById(R.id.rlBoxTypeType2).performClick();
        a.searchInput.setText("u");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[pub]", texts(culture, R.id.tvWord).toString());
        assertEquals("[run]", texts(thesaurus, R.id.tvWord).toString());

        View r = TestSupport.row(culture, 0);
        // Culture and thesaurus rows play from their own audio paths, save their ids (3 in each
        // table here) as favourites, and open their detail screens under "CULTURE" and
        // "THESAURUS".
        assertPlays(r.findViewById(R.id.rlPhatAm), "http://v2.audio-host.example/resources/longman/english/culture/pub/pub.mp3");
        r.findViewById(R.id.rlLike).performClick();
        assertEquals(1, TestSupport.count("SELECT id FROM favourite_culture WHERE culture_id = 3"));
        r.findViewById(R.id.lnItem).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CultureDetailActivity.class.getName(), next.getComponent().getClassName());
        Bundle b = next.getBundleExtra("CULTURE");
        assertEquals("pub", ((ArrayList<Culture>) b.getSerializable("objects")).get(b.getInt("index")).getWord());

        r = TestSupport.row(thesaurus, 0);
        assertPlays(r.findViewById(R.id.rlPhatAm), "http://v2.audio-files.example/resources/longman/english/mp3/run.mp3");
        r.findViewById(R.id.rlLike).performClick();
        assertEquals(1, TestSupport.count("SELECT id FROM favourite_thesaurus WHERE thesaurus_id = 3"));
        r.findViewById(R.id.lnItem).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ThesaurusDetailActivity.class.getName(), next.getComponent().getClassName());
        b = next.getBundleExtra("THESAURUS");
        assertEquals("run", ((ArrayList<Thesaurus>) b.getSerializable("objects")).get(b.getInt("index")).getWord());
    }

    @Test
    public void tabViewsCreatedAgainLeaveOneWatcherEachOnTheSearchBox() throws Exception {
        MainTabActivity a = start();
        int watchers = shadowOf(a.searchInput).getWatchers().size();
        for (android.support.v4.app.Fragment f : new android.support.v4.app.Fragment[] {
                a.dictionaryFragment, a.collocationsFragment, a.cultureFragment, a.thesaurusFragment}) {
            // Detaching and attaching rebuilds the fragment's view, and commitNow does it before
            // the next fragment. The watcher count on the shared box must come back unchanged, so
            // a rebuilt view has to replace its watcher rather than add a second one.
            a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
            a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(watchers, shadowOf(a.searchInput).getWatchers().size());
    }

    @Test
    public void clearingTheBoxResetsListsAndSettingsDrawerAndBackWork() throws Exception {
        MainTabActivity a = start();
        // Typing "run" shows the close button and leaves one thesaurus row. Close empties the box,
        // hides the button and restores 10, 3, 3 and 3 rows in the four tabs.
        a.searchInput.setText("run");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.closeSearchButton.getVisibility());
        assertEquals(1, a.thesaurusFragment.recyclerList.getAdapter().getItemCount());
        a.closeSearchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", a.searchInput.getText().toString());
        assertEquals(View.GONE, a.closeSearchButton.getVisibility());
        assertEquals(10, a.dictionaryFragment.recyclerList.getAdapter().getItemCount());
        assertEquals(3, a.collocationsFragment.recyclerView.getAdapter().getItemCount());
        assertEquals(3, a.cultureFragment.recyclerView.getAdapter().getItemCount());
        assertEquals(3, a.thesaurusFragment.recyclerList.getAdapter().getItemCount());

        a.findViewById(R.id.ivSetting).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is started for a result with request code 4567.
        assertEquals(4567, settings.requestCode);

        a.findViewById(R.id.ivMenu).performClick();
        settle(a);
        assertTrue(a.drawerLayout.isDrawerOpen(android.view.Gravity.START));
        // Back first closes an open drawer without finishing. The next back only shows the exit
        // toast, and a third back in a row finishes the activity.
        a.onBackPressed();
        settle(a);
        assertTrue(!a.drawerLayout.isDrawerOpen(android.view.Gravity.START) && !a.isFinishing());
        a.onBackPressed();
        assertEquals(a.getString(R.string.exit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Binds the row showing {@code word} again to another entry, as scrolling recycles it; returns its sound control's visibility. */
    static int soundControlOnceRecycled(RecyclerView list, String word) {
        // Finds the adapter position whose word matches; that row must start with its sound
        // control hidden, as the entry has no audio.
        int i = 0;
        while (!((TextView) TestSupport.row(list, i).findViewById(R.id.tvWord)).getText().toString().equals(word)) {
            i++;
        }
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.rlPhatAm).getVisibility());
        // Rebinds the same holder to a neighbouring position, 1 when the word is at 0 and
        // otherwise 0. A bind that only ever hides the control would leave it GONE here.
        list.getAdapter().bindViewHolder(row, i == 0 ? 1 : 0);
        return row.itemView.findViewById(R.id.rlPhatAm).getVisibility();
    }

    @Test
    public void aRowRecycledFromAnEntryWithoutAudioShowsTheSoundControlAgain() throws Exception {
        // Adds collocation 504 "heavy traffic", which the list shows without a sound control, to
        // serve as the audio-less row.
        TestSupport.sql("INSERT INTO collocations VALUES (504,'heavy traffic','heavy-traffic','phrase','','',0,NULL)");
        MainTabActivity a = start();
        a.findViewById(R.id.rlBoxTypeType2).performClick();
        a.searchInput.setText("cc");
        shadowOf(Looper.getMainLooper()).idle();
        // In the dictionary tab the audio-less row is "Success", reached by the "cc" search under
        // type box 2.
        assertEquals(View.VISIBLE, soundControlOnceRecycled(a.dictionaryFragment.recyclerList, "Success"));
        assertEquals(View.VISIBLE, soundControlOnceRecycled(a.collocationsFragment.recyclerView, "heavy traffic"));
    }

    /** The part of filtering that runs on the filter's own thread on a device (Robolectric runs it all in filter()). */
    static void filterOffTheMainThread(RecyclerView list, String text) {
        // performFiltering is protected, so it is called by reflection. publishResults is never
        // reached, and it is the step allowed to change what the adapter shows.
        ReflectionHelpers.callInstanceMethod(((Filterable) list.getAdapter()).getFilter(), "performFiltering", ReflectionHelpers.ClassParameter.from(CharSequence.class, text));
    }

    @Test
    public void tabFiltersLeaveTheShownListsAloneUntilTheirResultsArePublished() throws Exception {
        MainTabActivity a = start();
        for (RecyclerView list : new RecyclerView[]{a.dictionaryFragment.recyclerList, a.collocationsFragment.recyclerView, a.cultureFragment.recyclerView, a.thesaurusFragment.recyclerList}) {
            int shown = list.getAdapter().getItemCount();
            // "zz" matches nothing here, so an adapter that swapped its data inside
            // performFiltering would report a different count.
            filterOffTheMainThread(list, "zz");
            assertEquals(shown, list.getAdapter().getItemCount());
        }
    }
}
