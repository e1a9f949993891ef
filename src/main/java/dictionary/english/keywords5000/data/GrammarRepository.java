/*
 * Reads grammar categories, the entries of one category and the text of one entry from the local
 * SQLite database. Each method gets the shared database through DatabaseHelper.getInstance, with a
 * copy callback that does nothing. It runs one query on the calling thread, closes the cursor and
 * the database, and then calls onSuccess; none of the three calls onError. The results chain:
 * categories become WordInfo objects, the getIndex() of a WordInfo selects its entries, and the
 * getId() of an Example selects its content.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Example;
import dictionary.english.keywords5000.data.model.WordInfo;

import java.util.ArrayList;

public  class  GrammarRepository {

    /**
     * Every method uses this context to reach the database helper on each call.
     */
    private Context context;

    public  GrammarRepository(Context context){
        this.context = context;
    }
    /**
     * Each row becomes an Example that holds the category object and an empty translation;
     * loadGrammarContent fills in the translation later.
     */
    public  void loadGrammarEntries(WordInfo info, ResultCallback<ArrayList<Example>> result){
        ArrayList<Example> tmpList = new ArrayList<Example>();
        SQLiteDatabase  db = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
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
        Cursor cursor = db.rawQuery("SELECT id,title FROM grammar_english_content WHERE  cid = "+info.getIndex(), null);
        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty list is delivered.
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                // A null or non-numeric id makes parseInt throw. The catch below ends the loop,
                // and the rows read so far are still delivered.
                int id  = Integer.parseInt(cursor.getString(0));
                String title = cursor.getString(1);
                Example example = new Example(id, title, info, "");
                tmpList.add(example);
                cursor.moveToNext();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        cursor.close();
        db.close();
        result.onSuccess(tmpList);
    }

    /**
     * The content column is written into the given Example, and that same object is returned. When
     * no row has the id, the Example comes back unchanged.
     */
    public  void loadGrammarContent(Example example, ResultCallback<Example> result){
        SQLiteDatabase  db = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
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
        Cursor cursor = db.rawQuery("SELECT content FROM grammar_english_content WHERE  id = "+example.getId(), null);
        if(cursor.moveToFirst() && cursor.getCount() != 0){
            example.setTranslation(cursor.getString(0));
        }
        cursor.close();
        db.close();
        result.onSuccess(example);
    }

    /**
     * The query has no WHERE or ORDER BY, so it returns every category in the order SQLite yields
     * them.
     */
    public  void loadGrammarCategories(ResultCallback<ArrayList<WordInfo>> result){
        ArrayList<WordInfo> tmpList = new ArrayList<WordInfo>();
        SQLiteDatabase  db = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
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
        Cursor cursor = db.rawQuery("SELECT id,name,description,define FROM grammar_english_category", null);

        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                String name = cursor.getString(1);
                String des = cursor.getString(2);
                String define = cursor.getString(3);
                WordInfo info = new WordInfo( id,  name,  des,  define);
                tmpList.add(info);
                cursor.moveToNext();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        cursor.close();
        db.close();
        result.onSuccess(tmpList);
    }
}
