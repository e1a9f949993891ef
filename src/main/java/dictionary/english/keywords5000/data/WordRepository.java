/*
 * Serves the dictionary screens. From the local database it provides word search and lookup, paged
 * word lists, topic, recent and favourite word lists, and voice records. From the server it
 * provides a version check and the word-of-the-day text. The database methods open a
 * DatabaseHelper, mostly the shared getInstance and twice a new instance, run one query
 * synchronously, build a model object from each row, close the cursor and the database, and then
 * call onSuccess. Several word columns pass through StringHelper with Constants.apiKey before a
 * Word is built. The network methods queue a Volley request that carries the PrefsStore bearer
 * token, and they answer later through the callback.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.SentenceItem;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.VoiceRecord;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.App;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.NetworkUtils;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads words from the local database and asks the server for version information.
 * The word queries run synchronously on the calling thread and deliver each result through the
 * callback.
 */
public  class  WordRepository extends BaseRepository {

    /**
     * The helper lookups, token reads and resource access below use this context directly.
     */
    private Context context;

    public  WordRepository(Context context){
        super(context);
        this.context = context;
    }

    /**
     * The app version is sent as a query parameter.
     */
    public  void checkVersion(String version, ResultCallback<String> result){
        String url = "https://v2.dictapp.example/api/dictionaries/longman-5000-key-words/version?os_version=android&app_version=" + version;
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response body is passed on as received; this method does no parsing.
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
                    headers.put("Authorization", "Bearer "+ PrefsStore.getAccessToken(context));
                    return headers;
                }
            };
            App.getInstance().addToRequestQueue(mStringRequest);
    }

    /**
     * With searchMode "search", the key is matched as a prefix when matchMode is "start" and as a
     * substring otherwise. For example, "ab" becomes "ab%", which matches "about", or "%ab%",
     * which also matches "cab". With "top", the key is ignored. Both modes return at most 30 rows.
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
                query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE word LIKE ?  LIMIT 30";
                // The key is bound as an argument, but % and _ inside it still act as LIKE
                // wildcards.
                args = new String[]{key + "%"};
            }
            else {
                query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE word LIKE ?  LIMIT 30";
                args = new String[]{"%" + key + "%"};
            }
        }
        else if(searchMode.equals("top")){
            // ORDER BY RANDOM() gives a different set of up to 30 words on each call. Rows whose
            // imgs column equals this stored value are left out.
            query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE imgs != 'xYAofUYuVdWAHmMYqW1ufg==' ORDER BY RANDOM() LIMIT 30";
        }
        // For "top", args stays null, which rawQuery accepts for a query without placeholders.
        Cursor cursor = db.rawQuery(query, args);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                String word = cursor.getString(1);
                String spelling = cursor.getString(2);
                String bre = cursor.getString(3);
                String ame = cursor.getString(4);
                int status = Integer.parseInt(cursor.getString(5));
                String code = cursor.getString(6);
                String type = cursor.getString(7);
                // This method runs StringHelper.decrypt while the other loaders run decode; both
                // take Constants.apiKey. The word column is used as stored.
                spelling = StringHelper.decrypt(spelling, Constants.apiKey);
                bre = StringHelper.decrypt(bre, Constants.apiKey);
                ame = StringHelper.decrypt(ame, Constants.apiKey);
                code = StringHelper.decrypt(code, Constants.apiKey);
                type = StringHelper.decrypt(type, Constants.apiKey);
                // After decrypting, only a type of exactly "oun" is rewritten to "noun"; no other
                // loader in this class does this.
                if(type.equals("oun")){
                    type = "noun";
                }
                // Word takes id, word, code, type, an empty string, spelling, bre, ame, six empty
                // strings and status. Fields this query does not select stay empty.
                Word w = new Word(id, word, code, type, "", spelling, bre,ame,"","","","","","",status);
                tmpList.add(w);
                cursor.moveToNext();
            }
        }
        catch (Exception ex){
            // A parse or decrypt failure in any row stops the loop, and the rows read before it
            // are delivered.
            ex.printStackTrace();
        }
        cursor.close();
        db.close();
        result.onSuccess(tmpList);
    }

    /**
     * This method builds its own DatabaseHelper instead of using the shared instance. When no row
     * has the id, it delivers null through onSuccess, so callers must handle null.
     */
    public void loadWordById(int id, ResultCallback<Word> callback) {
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
            // The cursor and the database are closed before decoding, so they are released even
            // when decoding fails.
            result.close();
            db.close();

            // A decode failure is printed and the Word is still built. Fields decoded before the
            // failure are in decoded form, and the rest are as stored.
            try {
                spelling = StringHelper.decode(spelling, Constants.apiKey);
                bre = StringHelper.decode(bre, Constants.apiKey);
                ame = StringHelper.decode(ame, Constants.apiKey);
                code = StringHelper.decode(code, Constants.apiKey);
                type = StringHelper.decode(type, Constants.apiKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Word wordObj = new Word(word_id,word,code,type,"",spelling,bre,ame,"","","","","","",status);
            callback.onSuccess(wordObj);
        }
    }

    /*** word page elements ***/

    public void loadWordPage(String id, String method, String order, int page, ResultCallback<ArrayList<SentenceItem>> callback) {
        // Pages start at 1. Page 1 gives offset 0 and page 3 gives offset 40, and each page holds
        // at most 20 rows.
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
        // With "search", id is a prefix on the word column; order "S" keeps rows with a non-empty
        // s and "W" keeps rows with a non-empty w. With "top", the rows are those with s = 'S1' or
        // w = 'W1'.
        if (method.equals("search")) {
            if (order.equals("S")) {
                // SQLite reads LIMIT a,b as skip a, take b, so page 2 becomes "LIMIT 20,20" and
                // returns rows 21 to 40.
                query = "SELECT id,word,s,w FROM top WHERE word LIKE ? AND s != '' LIMIT "+offset+","+20;
                args = new String[]{id + "%"};
            } else if (order.equals("W")) {
                query = "SELECT id,word,s,w FROM top WHERE word LIKE ? AND w != '' LIMIT "+offset+","+20;
                args = new String[]{id + "%"};
            }
        } else if (method.equals("top")) {
            if (order.equals("S")) {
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

                // The s and w columns go into the SentenceItem as stored; they are not decoded.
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

    /**
     * Load topic word from select topic
     *
     * @param topic    The topic param
     * @param callback A callback to handle the result
     */
    public void loadTopicWords(Topic topic, ResultCallback<ArrayList<Word>> callback) {
        // Words come from joining topic_word to word on word_id, ordered by word id ascending and
        // not by their order in topic_word.
        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int length) {

            }

            @Override
            public void onCopyFinished() {

            }
        });
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ArrayList<Word> words = new ArrayList<>();
        String sqlQuery = "SELECT w.id,w.word,w.spelling,w.bre,w.ame,w.status,w.code,w.type FROM topic_word tw JOIN word w ON tw.word_id = w.id WHERE tw.topic_id = " + topic.getId() + " ORDER BY w.id ASC";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        cursor.moveToFirst();


        try {
            while (!cursor.isAfterLast()) {
                // ITEM RECORD
                int _id = Integer.parseInt(cursor.getString(0));
                String _word = cursor.getString(1);
                String _spelling = cursor.getString(2);
                String _bre = cursor.getString(3);
                String _ame = cursor.getString(4);
                int _status = Integer.parseInt(cursor.getString(5));
                String _code = cursor.getString(6);
                String _type = cursor.getString(7);
                // Decoding works as in the other loaders. An exception in any row ends the loop,
                // and the words collected so far are delivered.
                _spelling = StringHelper.decode(_spelling, Constants.apiKey);
                _bre = StringHelper.decode(_bre, Constants.apiKey);
                _ame = StringHelper.decode(_ame, Constants.apiKey);
                _code = StringHelper.decode(_code, Constants.apiKey);
                _type = StringHelper.decode(_type, Constants.apiKey);
                words.add(new Word(_id, _word, _code, _type, "", _spelling, _bre, _ame, "", "", "", "", "", "", _status));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cursor.close();
        db.close();
        callback.onSuccess(words);
    }


    /**
     * Load Voice Records
     *
     * @param callback A callback to handle the result
     */
    public void loadRecords(ResultCallback<ArrayList<VoiceRecord>> callback) {
        ArrayList<VoiceRecord> records = new ArrayList<>();
        // Like loadWordById, this method uses a new helper instance rather than the shared one.
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int length) {

            }

            @Override
            public void onCopyFinished() {

            }
        });
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // Only records with status 1 are read, highest id first.
        String sqlQuery = "SELECT id,name,path,created FROM record WHERE status = 1 ORDER BY id DESC";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                // ITEM RECORD
                int _id = Integer.parseInt(cursor.getString(0));
                String _name = cursor.getString(1);
                String _path = cursor.getString(2);
                String _created = cursor.getString(3);
                // VoiceRecord gets an empty string and 0 for the two fields this query does not
                // select.
                records.add(new VoiceRecord(_id, _name, _path, "", 0, _created));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        db.close();

        callback.onSuccess(records);
    }


    /**
     * Clear the favourite words of the given dictionary
     *
     * @param dictionary Name of dictionary
     */
    public void clearFavourites(String dictionary) {
        // This is an exact, case-sensitive match. Every other name, including an empty one,
        // clears the other list, and a null name throws NullPointerException.
        if (dictionary.equals("english-longman")) {
            dbHelper().clearFavouriteEs();
        } else {
            dbHelper().clearFavouriteSe();
        }
    }


    /**
     * Store a word in the recent list of the given dictionary
     *
     * @param dictionary Name of dictionary
     * @param wordId     Id of the word to store
     */
    public void addRecentWord(String dictionary, int wordId) {
        // The write goes straight through the helper. This method has no callback and returns
        // nothing.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int bytesRead) {

            }

            @Override
            public void onCopyFinished() {

            }
        });
        // The dictionary name is tested with the same rule as clearFavourites: only
        // "english-longman" goes to addRecentEs.
        if (dictionary.equals("english-longman")) {
            databaseHelper.addRecentEs(wordId);

        } else {
            databaseHelper.addRecentSe(wordId);
        }
    }

    /**
     * Load recent word from database
     *
     * @param type   Name of dictionary: "english-longman" reads recent_es, any other recent_se
     * @param limit  Maximum number of returned words, 0 for no limit
     * @param callback callback interface
     */
    public void loadRecentWords(String type, int limit, ResultCallback<ArrayList<Word>> callback) {
        // Row decoding matches loadTopicWords; only the joined table, the ordering and the
        // optional limit differ.
        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int length) {

            }

            @Override
            public void onCopyFinished() {

            }
        });


        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ArrayList<Word> words = new ArrayList<>();
        // A limit of 0 adds no LIMIT clause, so all rows are returned; a limit of 20 appends "
        // LIMIT 20". Rows come newest-first by id.
        String sqlQuery = "SELECT w.id" +
                "," + "word" +
                "," + "spelling" +
                "," + "bre" +
                "," + "ame" +
                "," + "status" +
                "," + "code" +
                "," + "type" +
                " FROM word w" +
                " JOIN " + (type.equals("english-longman") ? "recent_es" : "recent_se") + " f ON w.id = f.word_id ORDER BY f.id DESC" + (((limit != 0)) ? " LIMIT " + limit : "");

        Cursor cursor = db.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                // ITEM RECORD
                int _id = Integer.parseInt(cursor.getString(0));
                String _word = cursor.getString(1);
                String _spelling = cursor.getString(2);
                String _bre = cursor.getString(3);
                String _ame = cursor.getString(4);
                int _status = Integer.parseInt(cursor.getString(5));
                String _code = cursor.getString(6);
                String _type = cursor.getString(7);
                _spelling = StringHelper.decode(_spelling, Constants.apiKey);
                _bre = StringHelper.decode(_bre, Constants.apiKey);
                _ame = StringHelper.decode(_ame, Constants.apiKey);
                _code = StringHelper.decode(_code, Constants.apiKey);
                _type = StringHelper.decode(_type, Constants.apiKey);
                words.add(new Word(_id, _word, _code, _type, "", _spelling, _bre, _ame, "", "", "", "", "", "", _status));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cursor.close();
        db.close();
        callback.onSuccess(words);
    }

    /**
     * Load favourite words
     *
     * @param type     Type of dictionary (not used)
     * @param callback a callback
     */
    public void loadFavouriteWords(String type, ResultCallback<ArrayList<Word>> callback) {
        // The join always uses favourite_es. Rows come in descending order of that table's id.
        DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int length) {

            }

            @Override
            public void onCopyFinished() {

            }
        });


        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ArrayList<Word> words = new ArrayList<>();
        String sqlQuery = "SELECT w.id" +
                "," + "word" +
                "," + "spelling" +
                "," + "bre" +
                "," + "ame" +
                "," + "status" +
                "," + "code" +
                "," + "type" +
                "  FROM " + "word" + " w" +
                " JOIN " + "favourite_es" + " f ON w.id = f.word_id ORDER BY f.id DESC";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                // ITEM RECORD
                int _id = Integer.parseInt(cursor.getString(0));
                String _word = cursor.getString(1);
                String _spelling = cursor.getString(2);
                String _bre = cursor.getString(3);
                String _ame = cursor.getString(4);
                int _status = Integer.parseInt(cursor.getString(5));
                String _code = cursor.getString(6);
                String _type = cursor.getString(7);
                _spelling = StringHelper.decode(_spelling, Constants.apiKey);
                _bre = StringHelper.decode(_bre, Constants.apiKey);
                _ame = StringHelper.decode(_ame, Constants.apiKey);
                _code = StringHelper.decode(_code, Constants.apiKey);
                _type = StringHelper.decode(_type, Constants.apiKey);
                words.add(new Word(_id, _word, _code, _type, "", _spelling, _bre, _ame, "", "", "", "", "", "", _status));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cursor.close();
        db.close();
        callback.onSuccess(words);
    }

    /**
     * Clear the recent words of the given dictionary
     *
     * @param type     Name of dictionary
     */
    public void clearRecentWords(String type) {
        // This uses the same name test as addRecentWord, so the list a name fills is cleared by
        // passing the same name.
        if (type.equals("english-longman")) {
            dbHelper().clearRecentEs();
        } else {
            dbHelper().clearRecentSe();
        }
    }

    /**
     * Load word of the day content from the server
     *
     * @param created value of the created parameter
     * @param callback a callback interface
     */
    public void loadWordOfTheDay(final String created, final ResultCallback<String> callback) {
        // When offline, no request is queued and the caller receives an HTML message through
        // onError instead of onSuccess.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // This is a form POST whose only parameter is created, supplied by getParams. On a
            // success reply, the text under data.content is delivered.
            StringRequest request = new StringRequest(Request.Method.POST, "https://v2.dictionary-api.example/api/dictionaries/longman-dictionary-english/home", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String content = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Boolean.parseBoolean is true only for "true" in any letter case; any
                        // other value leaves content empty.
                        Boolean isSuccess = Boolean.parseBoolean(jsonObject.getString("success"));
                        if (isSuccess) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            content = data.getString("content");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // When success is false or the JSON fails to parse, onSuccess receives an
                    // empty string. A transport failure instead sends an empty string through
                    // onError.
                    callback.onSuccess(content);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onError("");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type",
                            "application/x-www-form-urlencoded");
                    headers.put("Authorization",
                            "Bearer " + PrefsStore.getAccessToken(context));
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("created", created);

                    return params;
                }
            };

            App.getInstance().addToRequestQueue(request);
        } else {
            // The offline message wraps the no_network string resource in a paragraph with class
            // "network", so the caller can show it as HTML.
            String content = "<p class=\"network\">Word of the day not load content because  </br>" + context.getResources().getString(R.string.no_network) + "</p>";
            callback.onError(content);
        }
    }
}
