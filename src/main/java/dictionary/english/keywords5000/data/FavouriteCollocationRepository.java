/*
 * Lists favourite collocations and searches collocations in the local database. The code, type and
 * both phonetic columns are decoded with StringHelper.decode and Constants.apiKey, while word is
 * kept as stored. Both list methods build Collocation objects with empty context and status 0,
 * close the cursor and database, and pass the whole list to the callback before returning.
 * removeFavourite forwards the id to the helper's addRecentCollocations.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.StringHelper;

import java.util.ArrayList;

// Favourite collocations repository
public class FavouriteCollocationRepository extends BaseRepository {
    private Context context;

    public FavouriteCollocationRepository(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Passes id straight to the helper's addRecentCollocations and reports nothing back to the
     * caller.
     */
    public void removeFavourite(String table, int id) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {
                // nothing to do
            }

            @Override
            public void onCopyProgress(int progress) {
                // nothing to do
            }

            @Override
            public void onCopyFinished() {
                // nothing to do
            }
        });
        helper.addRecentCollocations(id);
    }

    // load favourites
    public void getFavourites(String table, ResultCallback<ArrayList<Collocation>> callback) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {
                // nothing to do
            }

            @Override
            public void onCopyProgress(int progress) {
                // nothing to do
            }

            @Override
            public void onCopyFinished() {
                // nothing to do
            }
        });
        SQLiteDatabase db = helper.getWritableDatabase();

        ArrayList<Collocation> favouriteList = new ArrayList<Collocation>();

        // The query always joins collocations with favourite_collocations, ordered so the
        // favourite row with the highest id comes first.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT w.id,w.word,w.code,w.type,w.bre,w.ame,w.status FROM ");
        sql.append("collocations");
        sql.append(" w JOIN ");
        sql.append("favourite_collocations");
        sql.append(" f ON w.id = f.collocations_id ORDER BY f.id DESC");

        Cursor cursor = db.rawQuery(sql.toString(), null);
        // An empty join leaves the cursor past the end, so the loop is skipped and an empty list
        // is delivered.
        cursor.moveToFirst();

        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                String encWord = cursor.getString(1);
                String encCode = cursor.getString(2);
                String encType = cursor.getString(3);
                String encPhoneticBrE = cursor.getString(4);
                String encPhoneticAmE = cursor.getString(5);

                // word is used as stored; the other four text columns are decoded.
                String word = encWord;
                String code = StringHelper.decode(encCode, Constants.apiKey);
                String type = StringHelper.decode(encType, Constants.apiKey);
                String phoneticBrE = StringHelper.decode(encPhoneticBrE, Constants.apiKey);
                String phoneticAmE = StringHelper.decode(encPhoneticAmE, Constants.apiKey);

                // Every item gets empty context and status 0. loadCollocation decides caching from
                // the table's own status column, not from this field.
                String context = "";
                int status = 0;

                favouriteList.add(new Collocation(id, word, code, type, phoneticBrE, phoneticAmE,
                        context, status));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            // A failure partway through keeps the earlier rows, so the callback can receive a
            // partial list.
            ex.printStackTrace();
        }
        cursor.close();

        db.close();

        callback.onSuccess(favouriteList);
    }

    // search collocations
    public void searchCollocations(String text, String action, String position,
                                   ResultCallback<ArrayList<Collocation>> callback) {
        ArrayList<Collocation> collocationList = new ArrayList<Collocation>();

        DatabaseHelper helper = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {
                // nothing to do
            }

            @Override
            public void onCopyProgress(int progress) {
                // nothing to do
            }

            @Override
            public void onCopyFinished() {
                // nothing to do
            }
        });

        SQLiteDatabase db = helper.getWritableDatabase();

        String sql = "";
        String[] args = null;
        // "search" uses LIKE, where position "start" gives a prefix match and any other value a
        // substring match. "top" takes 20 random rows.
        if (action.equals("search")) {
            // search text is bound as a query argument
            if (position.equals("start")) {
                sql = "SELECT id,word,code,type,bre,ame,status FROM collocations WHERE word LIKE ?  LIMIT 20";
                // Example: text "make" becomes "make%". A % or _ inside text still acts as a
                // wildcard.
                args = new String[]{text + "%"};
            } else {
                sql = "SELECT id,word,code,type,bre,ame,status FROM collocations WHERE word LIKE ?  LIMIT 20";
                args = new String[]{"%" + text + "%"};
            }
        } else if (action.equals("top")) {
            // The random pick skips rows whose stored bre equals one fixed encoded value, compared
            // before decoding.
            sql = "SELECT id,word,code,type,bre,ame,status FROM collocations WHERE bre != 'xYAofUYuVdWAHmMYqW1ufg==' ORDER BY RANDOM() LIMIT 20";
        }

        // args is null for "top", since that SQL has no placeholder.
        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();

        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                String encWord = cursor.getString(1);
                String encCode = cursor.getString(2);
                String encType = cursor.getString(3);
                String encPhoneticBrE = cursor.getString(4);
                String encPhoneticAmE = cursor.getString(5);

                String word = encWord;
                String code = StringHelper.decode(encCode, Constants.apiKey);
                String type = StringHelper.decode(encType, Constants.apiKey);
                String phoneticBrE = StringHelper.decode(encPhoneticBrE, Constants.apiKey);
                String phoneticAmE = StringHelper.decode(encPhoneticAmE, Constants.apiKey);

                String context = "";
                int status = 0;

                collocationList.add(new Collocation(id, word, code, type, phoneticBrE, phoneticAmE,
                        context, status));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cursor.close();

        db.close();

        // The callback runs synchronously, after the cursor and database are closed.
        callback.onSuccess(collocationList);
    }
}
