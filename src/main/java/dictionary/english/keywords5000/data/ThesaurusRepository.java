/*
 * Favourite changes, the favourite check and card loading go through the inherited dbHelper().
 * loadFavourites and searchWords instead open a database from DatabaseHelper.getInstance and close
 * it themselves. Both list methods read rows the same way: the id column is parsed from text,
 * code, bre and ame go through StringHelper.decode with Constants.apiKey, and each row becomes a
 * Thesaurus. Every method calls back on the calling thread before returning.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Card;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.StringHelper;

import java.util.ArrayList;

/**
 * Thesaurus favourites and the sections (cards) of a thesaurus entry. The lists (loadFavourites,
 * searchWords) are read synchronously on the calling thread and reported to the callback exactly
 * once, with an empty list when nothing matches.
 */
public class ThesaurusRepository extends BaseRepository {
    /**
     * Kept here because the list methods pass it to DatabaseHelper.getInstance, and the base class
     * keeps its own copy private.
     */
    private Context context;

    public ThesaurusRepository(Context context) {
        super(context);
        this.context = context;
    }

    // Action 1 removes and 0 adds, with the result mapping of CollocationRepository.setFavourite.
    public void setFavourite(int thesaurusId, int action, ResultCallback<Boolean> callback) {
        // An action other than 0 or 1 calls neither branch, so the callback is never run.
        if (action == 1) {
            // Removal answers onSuccess(false) when the helper returns a count above zero, and
            // onSuccess(true) otherwise. For example, a count of 1 answers false.
            callback.onSuccess(dbHelper().removeFavouriteThesaurus(thesaurusId) <= 0);
        } else if (action == 0) {
            // Adding answers true for a positive helper result and false otherwise; onError is
            // never used in setFavourite.
            callback.onSuccess(dbHelper().addFavouriteThesaurus(thesaurusId) > 0);
        }
    }

    public void isThesaurusFavourite(int id, ResultCallback<Boolean> callback) {
        // Only whether a row exists matters; the selected id is never read.
        Cursor cursor = dbHelper().getReadableDatabase().rawQuery("SELECT id FROM favourite_thesaurus WHERE thesaurus_id = ? LIMIT 1", new String[]{String.valueOf(id)});
        // moveToFirst is true exactly when a matching favourite row exists, so an entry that is
        // not a favourite gives onSuccess(false), not an error.
        boolean status = cursor.moveToFirst();
        cursor.close();
        callback.onSuccess(status);
    }

    public void loadThesaurusWords(Thesaurus thesaurus, ResultCallback<ArrayList<Card>> callback) {
        ArrayList<Card> cards = new ArrayList<>();
        // Sections come back in ascending thesaurus_content id order; an entry with no rows gives
        // an empty list.
        Cursor cursor = dbHelper().getReadableDatabase().rawQuery("SELECT title,content FROM thesaurus_content WHERE thesaurus_id = ? ORDER BY id", new String[]{String.valueOf(thesaurus.getId())});
        // The cursor starts before the first row, so moveToNext visits each row once and stops
        // after the last.
        while (cursor.moveToNext()) {
            // Title and content are used as stored, without the decoding the list methods apply to
            // code and audio fields.
            cards.add(new Card(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        callback.onSuccess(cards);
    }

    /**
     * Returns favourited thesaurus entries, newest favourite first, because the rows are ordered
     * by f.id DESC. The str argument is not read.
     */
    public void loadFavourites(String str, ResultCallback<ArrayList<Thesaurus>> callback) {
        // A writable handle is opened even though this method only reads.
        SQLiteDatabase db = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() { }

            @Override
            public void onCopyProgress(int progressInPercent) { }

            @Override
            public void onCopyFinished() { }
        }).getWritableDatabase();
        ArrayList<Thesaurus> list = new ArrayList();

        // Only thesaurus rows with at least one favourite row survive the join, and an entry
        // favourited twice would appear twice.
        String query_1 = "SELECT w.id,w.word,w.code,w.bre,w.ame FROM "+"thesaurus"+" w JOIN "+"favourite_thesaurus"+" f ON w.id = f.thesaurus_id ORDER BY f.id DESC";
        Cursor result = db.rawQuery(query_1,null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is delivered.
        result.moveToFirst();
        // The catch sits outside the loop, so one bad row ends reading; rows added before it are
        // still delivered.
        try {
            while (!result.isAfterLast()) {

                // A non-numeric id throws NumberFormatException here.
                int id = Integer.parseInt(result.getString(0));
                String word = result.getString(1);
                String code = result.getString(2);
                String bre = result.getString(3);
                String ame = result.getString(4);

                // word is used as stored; only code, bre and ame pass through StringHelper.decode.
                code = StringHelper.decode(code, Constants.apiKey);
                bre = StringHelper.decode(bre, Constants.apiKey);
                ame = StringHelper.decode(ame, Constants.apiKey);

                // The empty string and 0 fill the two arguments that Thesaurus does not keep.
                list.add(new Thesaurus(id,word,code,bre,ame,"",0));
                result.moveToNext();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The closes come after the catch, so the cursor and the database are closed on both the
        // normal and the exception path.
        result.close();
        db.close();
        // Always onSuccess, never onError, holding whatever rows were read before any exception.
        callback.onSuccess(list);
    }

    /**
     * "search" with key "start" matches words beginning with str, and any other key matches str
     * anywhere in the word. "top" returns up to 100 rows in random order.
     */
    public void searchWords(String str, String method, String key, ResultCallback<ArrayList<Thesaurus>> callback) {
        ArrayList<Thesaurus> list = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() { }

            @Override
            public void onCopyProgress(int progressInPercent) { }

            @Override
            public void onCopyFinished() { }
        }).getWritableDatabase();
        String query = "";
        String[] args = null;
        // method and key are compared with equals called on them, so a null method throws before
        // any query, and a null key does the same when method is "search".
        if (method.equals("search")) {
            if (key.equals("start")) {
                query = "SELECT id,word,code,bre,ame FROM thesaurus WHERE word LIKE ?  LIMIT 20";
                // For example, str "ab" becomes the pattern "ab%", and at most 20 rows come back.
                args = new String[]{str + "%"};
            } else {
                // Same SQL as the "start" branch; only the pattern changes. For example, str "ab"
                // becomes "%ab%" and matches both "cab" and "abide".
                query = "SELECT id,word,code,bre,ame FROM thesaurus WHERE word LIKE ?  LIMIT 20";
                // str is bound as an argument rather than joined into the SQL, but any % or _
                // inside it still acts as a LIKE wildcard.
                args = new String[]{"%" + str + "%"};
            }
        } else if (method.equals("top")) {
            // RANDOM() reorders the whole table on every call, so repeated calls usually return
            // different sets.
            query = "SELECT id,word,code,bre,ame FROM thesaurus ORDER BY RANDOM() LIMIT 100";
        }
        // args is still null for "top", because that query has no placeholder.
        Cursor result = db.rawQuery(query,args);
        // Reading from here on matches loadFavourites, including the early stop at the first row
        // that throws.
        result.moveToFirst();
        try {
            while (!result.isAfterLast()) {
                int id = Integer.parseInt(result.getString(0));
                String word = result.getString(1);
                String code = result.getString(2);
                String bre = result.getString(3);
                String ame = result.getString(4);

                code = StringHelper.decode(code, Constants.apiKey);
                bre = StringHelper.decode(bre, Constants.apiKey);
                ame = StringHelper.decode(ame, Constants.apiKey);

                list.add(new Thesaurus(id,word,code,bre,ame,"",0));
                result.moveToNext();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.close();
        db.close();
        // An empty match is still delivered through onSuccess.
        callback.onSuccess(list);
    }
}
