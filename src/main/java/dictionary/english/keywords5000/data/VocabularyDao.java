/*
 * Every method runs synchronously and answers through a ResultCallback. loadGroups counts each
 * group's entries with a LEFT JOIN. getVocabulariesByGroup reads each entry together with the one
 * source table its type names, builds that object and leaves the other three null. The insert
 * methods first look for a row with the same group, type and item before asking the helper to add
 * one, and deliver turns the outcome into onSuccess(true) or onError(false).
 */
package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;

import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.data.model.Lesson2;
import dictionary.english.keywords5000.data.model.Session;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.data.model.Word;

import java.util.ArrayList;

/**
 * The user's vocabulary groups (a Lesson2: title = name, description = icon, unit = word count)
 * and the entries in them (a Session labelled dictionary, thesaurus, collocation or culture).
 */
public class VocabularyDao extends BaseRepository {

    public VocabularyDao(Context context) {
        super(context);
    }

    public void loadGroups(ResultCallback<ArrayList<Lesson2>> callback) {
        ArrayList<Lesson2> groups = new ArrayList<>();
        // COUNT(v.id) counts only matched entry rows, so a group with no entries shows 0, not 1;
        // groups come in ascending id order.
        Cursor cursor = dbHelper().getReadableDatabase().rawQuery("SELECT g.id,g.name,g.icon,COUNT(v.id) FROM vocabulary_group g LEFT JOIN vocabulary_word v ON v.group_id = g.id GROUP BY g.id ORDER BY g.id", null);
        while (cursor.moveToNext()) {
            // The last three arguments are 0 for every group, because the query selects nothing
            // for them.
            groups.add(new Lesson2(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), 0, 0, 0));
        }
        cursor.close();
        callback.onSuccess(groups);
    }

    public void insertGroup(Lesson2 group, ResultCallback<Boolean> callback) {
        // A positive helper result means the group was stored; zero or less gives onError(false).
        deliver(dbHelper().addVocabularyGroup(group) > 0, callback);
    }

    public void updateGroup(Lesson2 group, ResultCallback<Boolean> callback) {
        deliver(dbHelper().updateVocabularyGroup(group) > 0, callback);
    }

    // Deletes the group with its entries.
    public void updateGroupStatus(Lesson2 group, ResultCallback<Boolean> callback) {
        // The helper's return value is ignored, so this always answers onSuccess(true).
        dbHelper().deleteVocabularyGroup(group);
        callback.onSuccess(true);
    }

    public void deleteVocabulariesByGroup(Lesson2 group, ResultCallback<Boolean> callback) {
        // Always answers onSuccess(true), whatever the helper did.
        dbHelper().deleteGroupWords(group);
        callback.onSuccess(true);
    }

    public void deleteVocabulary(int id, ResultCallback<Boolean> callback) {
        deliver(dbHelper().deleteVocabularyWord(id) > 0, callback);
    }

    public void getVocabulariesByGroup(Lesson2 group, ResultCallback<ArrayList<Session>> callback) {
        ArrayList<Session> items = new ArrayList<>();
        // Each LEFT JOIN also tests v.type, so for each entry at most one of the four tables
        // matches and the others come back as NULL columns. The column indexes read below depend
        // on exactly this select order.
        Cursor c = dbHelper().getReadableDatabase().rawQuery("SELECT v.id,v.type,v.show,"
                + "w.id,w.word,w.code,w.type,w.spelling,w.bre,w.ame,w.status,"
                + "t.id,t.word,t.code,t.bre,t.ame,"
                + "o.id,o.word,o.code,o.type,o.bre,o.ame,o.status,"
                + "u.id,u.word,u.code,u.type,u.bre,u.ame,u.status"
                + " FROM vocabulary_word v"
                + " LEFT JOIN word w ON v.type = 'dictionary' AND w.id = v.word_id"
                + " LEFT JOIN thesaurus t ON v.type = 'thesaurus' AND t.id = v.thesaurus_id"
                + " LEFT JOIN collocations o ON v.type = 'collocation' AND o.id = v.collocation_id"
                + " LEFT JOIN culture u ON v.type = 'culture' AND u.id = v.culture_id"
                + " WHERE v.group_id = ? ORDER BY v.id DESC", new String[]{String.valueOf(group.getId())});
        // Rows arrive newest entry first because of ORDER BY v.id DESC.
        while (c.moveToNext()) {
            String label = c.getString(1);
            // The isNull test on each table's id column decides whether that object is built; an
            // entry whose referenced row no longer exists gets null for all four.
            Word word = c.isNull(3) ? null : new Word(c.getInt(3), c.getString(4), c.getString(5), c.getString(6), "", c.getString(7), c.getString(8), c.getString(9), "", "", "", "", "", "", c.getInt(10));
            Thesaurus thesaurus = c.isNull(11) ? null : new Thesaurus(c.getInt(11), c.getString(12), c.getString(13), c.getString(14), c.getString(15), "", 0);
            Collocation collocation = c.isNull(16) ? null : new Collocation(c.getInt(16), c.getString(17), c.getString(18), c.getString(19), c.getString(20), c.getString(21), "", c.getInt(22));
            Culture culture = c.isNull(23) ? null : new Culture(c.getInt(23), c.getString(24), c.getString(25), c.getString(26), c.getString(27), c.getString(28), "", c.getInt(29));
            // Each Session gets the group that was passed in, the stored type string as its label,
            // and the v.show value as its last argument.
            items.add(new Session(c.getInt(0), group, word, thesaurus, collocation, culture, label, c.getInt(2)));
        }
        c.close();
        callback.onSuccess(items);
    }

    // An entry already in the group counts as added.
    public void insertWordIfMissing(Session session, ResultCallback<Boolean> callback) {
        // || short-circuits, so addVocabularyWord runs only when isInGroup found no row.
        deliver(isInGroup(session, "word_id", session.getItem().getId()) || dbHelper().addVocabularyWord(session) > 0, callback);
    }

    public void insertThesaurusIfMissing(Session session, ResultCallback<Boolean> callback) {
        deliver(isInGroup(session, "thesaurus_id", session.getGroup().getId()) || dbHelper().addThesaurusWord(session) > 0, callback);
    }

    public void insertCollocationIfMissing(Session session, ResultCallback<Boolean> callback) {
        deliver(isInGroup(session, "collocation_id", session.getOption().getId()) || dbHelper().addCollocationWord(session) > 0, callback);
    }

    public void insertCultureIfMissing(Session session, ResultCallback<Boolean> callback) {
        deliver(isInGroup(session, "culture_id", session.getOutcome().getId()) || dbHelper().addCultureWord(session) > 0, callback);
    }

    private boolean isInGroup(Session session, String column, int itemId) {
        // column is joined into the SQL text rather than bound; only the four fixed column names
        // from the insert methods reach it. The group id comes from session.getLesson() and the
        // type from session.getLabel().
        Cursor cursor = dbHelper().getReadableDatabase().rawQuery("SELECT id FROM vocabulary_word WHERE group_id = ? AND type = ? AND " + column + " = ? LIMIT 1",
                new String[]{String.valueOf(session.getLesson().getId()), session.getLabel(), String.valueOf(itemId)});
        // True when at least one matching row exists.
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /**
     * Converts an outcome into exactly one callback: true gives onSuccess(true), false gives
     * onError(false).
     */
    private void deliver(boolean done, ResultCallback<Boolean> callback) {
        if (done) {
            callback.onSuccess(true);
        } else {
            callback.onError(false);
        }
    }
}
