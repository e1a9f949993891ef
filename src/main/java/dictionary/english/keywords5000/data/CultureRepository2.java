package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.StringHelper;

import java.util.ArrayList;

/**
 * Reads culture entries from the local database and hands the results to a ResultCallback before
 * the method returns.
 */
public  class  CultureRepository2{

    private Context context;

    public  CultureRepository2(Context context){
        this.context = context;
    }

    /**
     * Lists favourited culture entries, newest favourite first. The list goes to onSuccess even
     * when it is empty.
     */
    public  void loadFavourites(String language, ResultCallback<ArrayList<Culture>> result){
        SQLiteDatabase db = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int progress) {

            }

            @Override
            public void onCopyFinished() {

            }
        }).getWritableDatabase();
        ArrayList<Culture> tmpList = new ArrayList<Culture>();
        // The join keeps only culture rows that have a favourite_culture row, and ORDER BY f.id
        // DESC puts the highest favourite id first.
        Cursor cursor1 = db.rawQuery("SELECT w.id,w.word,w.code,w.type,w.bre,w.ame,w.status FROM culture w JOIN favourite_culture f ON w.id = f.culture_id ORDER BY f.id DESC", null);
        cursor1.moveToFirst();
        try {
            while (!cursor1.isAfterLast()) {
                int id = Integer.parseInt(cursor1.getString(0));
                String word = cursor1.getString(1);
                String code = cursor1.getString(2);
                String type = cursor1.getString(3);
                String en = cursor1.getString(4);
                String vi = cursor1.getString(5);
                int status = Integer.parseInt(cursor1.getString(6));
                // The bre, ame, code and type columns are stored encrypted and are all decrypted
                // with the same key. Word, id and status are read as plain text.
                en = StringHelper.decrypt(en, Constants.apiKey);
                vi = StringHelper.decrypt(vi, Constants.apiKey);
                code = StringHelper.decrypt(code, Constants.apiKey);
                type = StringHelper.decrypt(type, Constants.apiKey);
                Culture w = new Culture(id, word, code, type, en, vi, "", status);
                tmpList.add(w);
                cursor1.moveToNext();
            }
        }
        catch (Exception ex){
            // A failed parse or decrypt ends the loop, and rows added before it are still
            // returned.
            ex.printStackTrace();
        }
        // The cursor and database are closed before the callback runs.
        cursor1.close();
        db.close();
        result.onSuccess(tmpList);
    }

    /**
     * With "search", a matchMode of "start" matches a prefix and any other value matches a
     * substring. With "top", 20 random rows are returned.
     */
    public void searchWords(String key, String searchMode, String matchMode, ResultCallback<ArrayList<Culture>> result) {
        ArrayList<Culture> tmpList = new ArrayList<Culture>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int progress) {

            }

            @Override
            public void onCopyFinished() {

            }
        }).getWritableDatabase();
        String query =  "";
        String[] args = null;
        if (searchMode.equals("search")) {
            if (matchMode.equals("start")) {
                query = "SELECT id,word,code,type,bre,ame,status FROM culture WHERE word LIKE ?  LIMIT 20";
                // For example, key "tea" matches "teapot" but not "steam". A % or _ inside key
                // also acts as a LIKE wildcard.
                args = new String[]{key + "%"};
            } else {
                query = "SELECT id,word,code,type,bre,ame,status FROM culture WHERE word LIKE ?  LIMIT 20";
                args = new String[]{"%" + key + "%"};
            }
        } else if (searchMode.equals("top")) {
            // Rows whose bre column holds this stored value are left out. RANDOM() gives a
            // different set on each call.
            query = "SELECT id,word,code,type,bre,ame,status FROM culture WHERE bre != 'xYAofUYuVdWAHmMYqW1ufg==' ORDER BY RANDOM() LIMIT 20";
        }
        Cursor cursor = db.rawQuery(query, args);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                String word = cursor.getString(1);
                String code = cursor.getString(2);
                String type = cursor.getString(3);
                String en = cursor.getString(4);
                String vi = cursor.getString(5);
                int status = Integer.parseInt(cursor.getString(6));
                en = StringHelper.decrypt(en, Constants.apiKey);
                vi = StringHelper.decrypt(vi, Constants.apiKey);
                code = StringHelper.decrypt(code, Constants.apiKey);
                type = StringHelper.decrypt(type, Constants.apiKey);
                Culture w = new Culture(id, word, code, type, en, vi, "", status);
                tmpList.add(w);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cursor.close();
        db.close();
        result.onSuccess(tmpList);
    }
}
