package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.App;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads words from the local database and asks the server for version information.
 */
public  class  WordRepository {

    private Context context;

    public  WordRepository(Context context){
        this.context = context;
    }

    /**
     * Passes the raw response body to onSuccess without parsing it. The request is queued, so this
     * method returns before the callback runs.
     */
    public  void checkVersion(String version, ResultCallback<String> result){
        String url = "https://v2.dictapp.example/api/dictionaries/longman-5000-key-words/version?os_version=android&app_version=" + version;
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                result.onSuccess(response);
            }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    // The token is read when Volley builds the request, not when checkVersion is
                    // called.
                    headers.put("Authorization", "Bearer "+ PrefsStore.getAccessToken(context));
                    return headers;
                }
            };
            App.getInstance().addToRequestQueue(mStringRequest);
    }

    /**
     * Works like the culture search but reads the word table and returns at most 30 rows.
     */
    public  void searchWords(String key, String searchMode, String matchMode, ResultCallback<ArrayList<Word>> result){
        ArrayList<Word> tmpList = new ArrayList<Word>();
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
        if(searchMode.equals("search")){
            if(matchMode.equals("start")){
                // For example, key "run" matches "runner" here, while the substring branch also
                // matches "brunch".
                query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE word LIKE ?  LIMIT 30";
                args = new String[]{key + "%"};
            }
            else {
                query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE word LIKE ?  LIMIT 30";
                args = new String[]{"%" + key + "%"};
            }
        }
        else if(searchMode.equals("top")){
            // This filter tests the imgs column, whereas the culture search tests bre.
            query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE imgs != 'xYAofUYuVdWAHmMYqW1ufg==' ORDER BY RANDOM() LIMIT 30";
        }
        Cursor cursor = db.rawQuery(query, args);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                String word = cursor.getString(1);
                String spelling = cursor.getString(2);
                String en = cursor.getString(3);
                String vi = cursor.getString(4);
                int status = Integer.parseInt(cursor.getString(5));
                String code = cursor.getString(6);
                String type = cursor.getString(7);
                // Spelling, bre, ame, code and type are decrypted, while word stays as stored.
                spelling = StringHelper.decrypt(spelling, Constants.apiKey);
                en = StringHelper.decrypt(en, Constants.apiKey);
                vi = StringHelper.decrypt(vi, Constants.apiKey);
                code = StringHelper.decrypt(code, Constants.apiKey);
                type = StringHelper.decrypt(type, Constants.apiKey);
                // A stored type of "oun" is rewritten to "noun", and every other type passes
                // through unchanged.
                if(type.equals("oun")){
                    type = "noun";
                }
                // Fields that this query does not load are passed as empty strings.
                Word w = new Word(id, word, code, type, "", spelling, en,vi,"","","","","","",status);
                tmpList.add(w);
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
