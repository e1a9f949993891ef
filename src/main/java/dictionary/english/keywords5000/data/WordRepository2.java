package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.SentenceItem;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.StringHelper;

import java.util.ArrayList;

/**
 * Runs word queries synchronously on the calling thread and delivers each result through the
 * callback.
 */
public class WordRepository2 {
    private Context context;

    public WordRepository2(Context context) {
        this.context = context;
    }

    /**
     * Looks up one word by id. The callback gets null when no row matches.
     */
    public void loadWordById(int id, ResultCallback<Word> callback) {
        // Builds its own DatabaseHelper instead of using DatabaseHelper.getInstance; the copy
        // callbacks do nothing.
        DatabaseHelper databaseHelper = new DatabaseHelper(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int progressInPercent) {

            }

            @Override
            public void onCopyFinished() {

            }
        });

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE id = "+id+" LIMIT 1";
        Cursor result = db.rawQuery(query,null);
        boolean success = result.moveToFirst();
        if (success == false || result.getCount() == 0) {
            result.close();
            db.close();
            callback.onSuccess(null);
        } else {
            int word_id = Integer.parseInt(result.getString(0));
            String word = result.getString(1);
            String spelling = result.getString(2);
            String bre = result.getString(3);
            String ame = result.getString(4);
            int status = Integer.parseInt(result.getString(5));
            String code = result.getString(6);
            String type = result.getString(7);
            result.close();
            db.close();

            // If a decode throws, the fields before it stay decoded and that field and the ones
            // after it keep their stored form. The Word is still built.
            try {
                spelling = StringHelper.decode(spelling, Constants.apiKey);
                bre = StringHelper.decode(bre, Constants.apiKey);
                ame = StringHelper.decode(ame, Constants.apiKey);
                code = StringHelper.decode(code, Constants.apiKey);
                type = StringHelper.decode(type, Constants.apiKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The empty-string slots are never filled from this query.
            Word wordObj = new Word(word_id,word,code,type,"",spelling,bre,ame,"","","","","","",status);
            callback.onSuccess(wordObj);
        }
    }

    /*** word page elements ***/

    public void loadWordPage(String id, String method, String order, int page, ResultCallback<ArrayList<SentenceItem>> callback) {
        // page is 1-based with 20 rows per page: page 1 gives offset 0, page 3 gives offset 40.
        int offset = (page - 1) * 20;
        ArrayList<SentenceItem> list = new ArrayList();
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
        if (method.equals("search")) {
            if (order.equals("S")) {
                // "LIMIT offset,20" skips offset rows, then takes 20. In search mode id is a word
                // prefix ("ab" gives "ab%"), and rows with an empty s column are left out.
                query = "SELECT id,word,s,w FROM top WHERE word LIKE ? AND s != '' LIMIT "+offset+","+20;
                args = new String[]{id + "%"};
            } else if (order.equals("W")) {
                query = "SELECT id,word,s,w FROM top WHERE word LIKE ? AND w != '' LIMIT "+offset+","+20;
                args = new String[]{id + "%"};
            }
        } else if (method.equals("top")) {
            if (order.equals("S")) {
                // "top" lists only rows whose s is 'S1', or whose w is 'W1' for order "W".
                query = "SELECT id,word,s,w FROM top WHERE s = 'S1' LIMIT "+offset+","+20;
            } else if (order.equals("W")) {
                query = "SELECT id,word,s,w FROM top WHERE w = 'W1' LIMIT "+offset+","+20;
            }
        }
        Cursor result = db.rawQuery(query,args);
        result.moveToFirst();
        try {
            while (!result.isAfterLast()) {
                int word_id = Integer.parseInt(result.getString(0));
                String word = result.getString(1);
                String sText = result.getString(2);
                String wText = result.getString(3);

                list.add(new SentenceItem(word_id,word,sText,wText));
                result.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.close();
        db.close();

        callback.onSuccess(list);
    }

}
