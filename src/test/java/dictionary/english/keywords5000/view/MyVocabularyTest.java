/*
 * Covers vocabulary groups on MyVocabularyActivity and the entries of one group on
 * MyVocabularyDetailActivity. Groups are created and edited in groupDialog, take an icon picked
 * through MyVocabularyIconActivity, and are removed through moreMenuPopup and a confirmation
 * dialog. Entries of four kinds, seeded by SQL, open their own detail screens or are removed one
 * at a time or all at once. Popups and alert dialogs are clicked directly, and the main looper is
 * then idled so the list refreshes they post have run.
 */
package dictionary.english.keywords5000.view;

import static dictionary.english.keywords5000.TestSupport.extras;
import static dictionary.english.keywords5000.TestSupport.freshDatabase;
import static dictionary.english.keywords5000.TestSupport.row;
import static dictionary.english.keywords5000.TestSupport.sql;
import static dictionary.english.keywords5000.TestSupport.tap;
import static dictionary.english.keywords5000.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.data.model.Word;

@RunWith(RobolectricTestRunner.class)
public class MyVocabularyTest {

    @Before
    public void setUp() throws Exception {
        freshDatabase();
    }

    /**
     * Clicks a view inside the popup's own content view, which lies outside the activity's view
     * tree.
     */
    private static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    /**
     * Checks the latest alert's message and confirms it. It then idles so the deletion and list
     * refresh it triggers have run before the caller asserts.
     */
    private static void answerYes(String message) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(message, dialog.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsEditsAndDeletesGroups() {
        MyVocabularyActivity screen = Robolectric.buildActivity(MyVocabularyActivity.class).setup().get();
        // With no groups, the add-circle placeholder shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlWrapAddCircle).getVisibility());

        screen.findViewById(R.id.ivAddGroupWord).performClick();
        // OK with an empty name only shows the toast; the dialog stays open.
        click(screen.groupDialog, R.id.tvCreateOk);
        assertEquals("Please fill out name field", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.groupDialog.isShowing());

        // The icon box starts MyVocabularyIconActivity for request 100, passing the current icon
        // name "voca_29" under "ICON".
        click(screen.groupDialog, R.id.rlCreateIcon);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals("voca_29", pick.intent.getStringExtra("ICON"));
        MyVocabularyIconActivity icons = Robolectric.buildActivity(MyVocabularyIconActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) icons.findViewById(R.id.gridview);
        // Clicking grid position 5 finishes the picker with result code 101, and that position
        // later yields the voca_6 icon. The result is handed back by hand because Robolectric does
        // not deliver it.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        assertEquals(101, shadowOf(icons).getResultCode());
        shadowOf(screen).receiveResult(pick.intent, 101, shadowOf(icons).getResultIntent());

        ((EditText) screen.groupDialog.getContentView().findViewById(R.id.edAddGroupVocabulary)).setText("Animals");
        click(screen.groupDialog, R.id.tvCreateOk);
        assertEquals("Add vocabulary group success", ShadowToast.getTextOfLatestToast());
        // The new group has no entries yet, and its row shows the picked icon.
        assertEquals("Animals", texts(screen.groupList, R.id.tvName));
        assertEquals("0 words", texts(screen.groupList, R.id.tvNumber));
        assertEquals(R.drawable.voca_6, shadowOf(((ImageView) row(screen.groupList, 0).findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());

        // Edit reopens the same dialog filled with the current name. Saving renames the group,
        // while its description keeps the icon name voca_6.
        row(screen.groupList, 0).findViewById(R.id.ivMenuMore).performClick();
        click(screen.moreMenuPopup, R.id.rlEdit);
        EditText name = (EditText) screen.groupDialog.getContentView().findViewById(R.id.edAddGroupVocabulary);
        assertEquals("Animals", name.getText().toString());
        name.setText("Pets");
        click(screen.groupDialog, R.id.tvCreateOk);
        assertEquals("Pets", texts(screen.groupList, R.id.tvName));
        assertEquals("voca_6", screen.groups.get(0).getDescription());

        Intent open = tap(screen, screen.groupList, 0, R.id.rlItem);
        assertEquals(MyVocabularyDetailActivity.class.getName(), open.getComponent().getClassName());

        // Removing asks with the group's name in quotes. Once the only group is gone, the
        // placeholder returns and the list is hidden.
        row(screen.groupList, 0).findViewById(R.id.ivMenuMore).performClick();
        click(screen.moreMenuPopup, R.id.rlRemove);
        answerYes("Are you sure you want to delete \"Pets\" ?");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlWrapAddCircle).getVisibility());
        assertEquals(View.GONE, screen.groupList.getVisibility());
    }

    @Test
    public void groupScreenOpensRemovesAndClearsEntriesOfAllKinds() {
        // Seeds group 1 with one entry of each kind. Each row sets only its own kind's id and
        // leaves the others 0, and type names the kind.
        sql("INSERT INTO vocabulary_group(id,name,icon) VALUES (1,'Trip','voca_1')",
                "INSERT INTO vocabulary_word(group_id,word_id,thesaurus_id,collocation_id,culture_id,type,show) VALUES"
                        + " (1,7,0,0,0,'dictionary',0), (1,0,2,0,0,'thesaurus',0), (1,0,0,501,0,'collocation',0), (1,0,0,0,3,'culture',0)");
        MyVocabularyActivity groups = Robolectric.buildActivity(MyVocabularyActivity.class).setup().get();
        // The group row counts all four entries.
        assertEquals("4 words", texts(groups.groupList, R.id.tvNumber));
        Intent open = tap(groups, groups.groupList, 0, R.id.rlItem);
        MyVocabularyDetailActivity screen = Robolectric.buildActivity(MyVocabularyDetailActivity.class, open).setup().get();
        // Entries are listed in reverse of the insert order, each with a short type label: Cu, Co,
        // T, W.
        assertEquals("Cu Co T W", texts(screen.vocabularyList, R.id.tvTypeShow));
        assertEquals("pub make a decision happy decision", texts(screen.vocabularyList, R.id.tvWord));

        // Each kind opens its own detail screen under its own bundle key, with the tapped entry as
        // the first object. The word entry also has index 0 and an empty type.
        Bundle b = extras(tap(screen, screen.vocabularyList, 0, R.id.rlItem), CultureDetailActivity.class, "CULTURE");
        assertEquals("pub", ((ArrayList<Culture>) b.getSerializable("objects")).get(0).getWord());
        b = extras(tap(screen, screen.vocabularyList, 1, R.id.rlItem), CollocationsDetailActivity.class, "COLLOCATIONS");
        assertEquals("make a decision", ((ArrayList<Collocation>) b.getSerializable("objects")).get(0).getWord());
        b = extras(tap(screen, screen.vocabularyList, 2, R.id.rlItem), ThesaurusDetailActivity.class, "THESAURUS");
        assertEquals("happy", ((ArrayList<Thesaurus>) b.getSerializable("objects")).get(0).getWord());
        b = extras(tap(screen, screen.vocabularyList, 3, R.id.rlItem), WordDetailActivity.class, "WORD");
        assertEquals("decision", ((ArrayList<Word>) b.getSerializable("objects")).get(0).getWord());
        assertEquals(0, b.getInt("index"));
        assertEquals("", b.getString("type"));

        // Removing one entry asks with its word in quotes and leaves the other three in order.
        row(screen.vocabularyList, 1).findViewById(R.id.rlMore).performClick();
        click(screen.morePopup, R.id.rlRemove);
        answerYes("Are you sure you want to delete \"make a decision\" ?");
        assertEquals("pub happy decision", texts(screen.vocabularyList, R.id.tvWord));

        // Deleting all shows the empty notice and hides the list.
        screen.findViewById(R.id.ivDelete).performClick();
        answerYes("Are you sure you want to delete all ?");
        assertEquals(View.VISIBLE, screen.notificationText.getVisibility());
        assertEquals(View.GONE, screen.vocabularyList.getVisibility());
    }

    @Test
    public void entryRowRecycledFromAWordWithoutAudioPlaysAgainAndFilteringLeavesTheShownListAlone() {
        // Two dictionary entries, ids 11 and 7, are listed as "decision Home". "Home" has no
        // audio, so its row exercises the recycling check.
        sql("INSERT INTO vocabulary_group(id,name,icon) VALUES (1,'Trip','voca_1')",
                "INSERT INTO vocabulary_word(group_id,word_id,thesaurus_id,collocation_id,culture_id,type,show) VALUES (1,11,0,0,0,'dictionary',0), (1,7,0,0,0,'dictionary',0)");
        MyVocabularyActivity groups = Robolectric.buildActivity(MyVocabularyActivity.class).setup().get();
        MyVocabularyDetailActivity screen = Robolectric.buildActivity(MyVocabularyDetailActivity.class, tap(groups, groups.groupList, 0, R.id.rlItem)).setup().get();
        assertEquals("decision Home", texts(screen.vocabularyList, R.id.tvWord));
        assertEquals(View.VISIBLE, MainTabActivityTest.soundControlOnceRecycled(screen.vocabularyList, "Home"));

        // Only performFiltering runs, so both rows must still be counted.
        MainTabActivityTest.filterOffTheMainThread(screen.vocabularyList, "dec");
        assertEquals(2, screen.vocabularyList.getAdapter().getItemCount());
    }
}
