/*
 * Reads topics, topic word lists and single words from the app's SQLite database and passes coded
 * columns through StringHelper.decode with Constants.apiKey. Lookups by code first encode the code
 * with the same key before matching. Local reads deliver their result to the ResultCallback before
 * the method returns. loadWordContext and loadOxfordDefinition first read a column of the word
 * row; when it is not available they send a Volley POST with the word's code and a bearer token,
 * give the parsed answer to the callback, and then write it back through DatabaseHelper. Voice
 * records are inserted, updated and deleted through DatabaseHelper, and a recording's file is
 * removed only after its row is deleted.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.TopicItem;
import dictionary.english.keywords5000.data.model.VoiceRecord;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.App;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.NetworkUtils;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.utils.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the topic list synchronously through its own DatabaseHelper.
 * Also the repository for the words, favourites and voice records of topics. Each method opens its
 * own DatabaseHelper (checkFavourite uses the shared getInstance one) and passes results back
 * through a ResultCallback rather than a return value.
 */
public class TopicRepository extends BaseRepository {
    /**
     * Used to build DatabaseHelper instances, check the network, show toasts and read the access
     * token.
     */
    private Context context;

    public TopicRepository(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads every row of topic and sets status to 0 on each Topic. loadTopicByCode is the method
     * that reads the stored status.
     */
    public void loadTopics(ResultCallback<ArrayList<Topic>> callback) {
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
        // The helper's CopyCallback hooks do nothing, and the database is closed after the rows
        // are read.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ArrayList<Topic> dataList = new ArrayList<>();
        String query = "SELECT id,name,code,word FROM topic";
        Cursor result = db.rawQuery(query,null);
        result.moveToFirst();
        // An empty table leaves the cursor past the last row at once, so the callback gets an
        // empty list.
        while (!result.isAfterLast()) {

            // The id is parsed outside the try, so a non-numeric id throws out of the method
            // before the callback.
            int id = Integer.parseInt(result.getString(0));
            String name = result.getString(1);
            String code = result.getString(2);
            String word = result.getString(3);

            // One try covers the three decodes. If code fails, code and word stay as stored while
            // name is already decoded.
            try {
                name = StringHelper.decode(name, Constants.apiKey);
                code = StringHelper.decode(code, Constants.apiKey);
                word = StringHelper.decode(word, Constants.apiKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Topic topic = new Topic(id,name,code,word,0);
            dataList.add(topic);

            result.moveToNext();

        }
        // The cursor and database are closed before the callback runs.
        result.close();
        db.close();
        callback.onSuccess(dataList);
    }

    /**
     * Stores the record and returns the same object with its new row id set.
     */
    public VoiceRecord insertRecord(VoiceRecord record) {
        DatabaseHelper db = new DatabaseHelper(this.context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int progress) {

            }

            @Override
            public void onCopyFinished() {

            }
        });
        db.getWritableDatabase();

        // addRecordItem returns a long id, which is narrowed to int here and logged under the tag
        // T1.
        int recordId = (int) db.addRecordItem(record);
        record.setId(recordId);
        Log.d("T1","R:" + recordId);
        return record;
    }


    /**
     * Deletes every record row with the given status and, for each row removed, the audio file at
     * its path.
     */
    public void deleteFilesByStatus(int status) {
        DatabaseHelper db = new DatabaseHelper(this.context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int progress) {

            }

            @Override
            public void onCopyFinished() {

            }
        });
        SQLiteDatabase database = db.getWritableDatabase();
        // status is an int, so it is placed directly in the SQL text.
        Cursor cursor = database.rawQuery("SELECT id,name,path FROM record WHERE status = " + status, null);
        cursor.moveToFirst();
        // One try wraps the loop. A parse failure on a row stops the sweep there and leaves later
        // rows and files in place, while the cursor and database are still closed below.
        try {
            while (!cursor.isAfterLast()) {
                //get data
                int id = Integer.parseInt(cursor.getString(0));
                String name = cursor.getString(1);
                String path = cursor.getString(2);

                // delete records
                long deletedRecordId = db.deleteRecord(id);
                // The file is deleted only if deleteRecord reports a removed row; a return of 0,
                // for example, keeps the file and the loop moves on. A path with no file on disk
                // is skipped without error.
                if (deletedRecordId > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                //move to next
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        database.close();
    }

    /**
     * action 0 adds the word and reports whether the add returned a positive count. action 1
     * removes it and reports true when the remove returned zero or less. Any other action leaves
     * the callback uncalled.
     */
    public void setFavourite(int wordId, int action, ResultCallback<Boolean> callback) {
        switch (action) {
            case 0:
                if ("english-longman".equals("english-longman")) {
                    // dbHelper() comes from BaseRepository. The Es helpers are the ones reached
                    // because the two compared literals are equal, the same test checkFavourite
                    // uses to pick favourite_es.
                    callback.onSuccess(dbHelper().addFavouriteEs(wordId) > 0);
                } else {
                    callback.onSuccess(dbHelper().addFavouriteSe(wordId) > 0);
                }
                break;
            case 1:
                if ("english-longman".equals("english-longman")) {
                    callback.onSuccess(dbHelper().removeFavouriteEs(wordId) <= 0);
                } else {
                    callback.onSuccess(dbHelper().removeFavouriteSe(wordId) <= 0);
                }

                break;
        }
    }

    /**
     * Reports true when a favourite_es row with this word id exists, and false otherwise.
     */
    public void checkFavourite(int wordId, ResultCallback<Boolean> callback) {
        DatabaseHelper sqLite = DatabaseHelper.getInstance(this.context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {
            }

            @Override
            public void onCopyProgress(int progress) {

            }

            @Override
            public void onCopyFinished() {

            }
        });
        SQLiteDatabase database = sqLite.getWritableDatabase();
        // LIMIT 1 reads at most one row, and the result of moveToFirst alone decides the answer.
        Cursor cursor = database.rawQuery("SELECT id,word_id FROM " + ("english-longman".equals("english-longman") ? "favourite_es" : "favourite_se") + " WHERE word_id = " + wordId + " LIMIT 1", null);
        if (cursor.moveToFirst()) {
            boolean isFavourite = cursor.getCount() != 0;
            callback.onSuccess(isFavourite);
        } else {
            callback.onSuccess(false);
        }
    }

    /**
     * A limit of 0 returns every word of the topic. Any other value becomes the SQL LIMIT, so 10
     * returns at most 10 rows, and SQLite treats a negative limit as no limit.
     */
    public void loadTopicWords(Topic currentTopic, int limit, ResultCallback<ArrayList<TopicItem>> callback) {
        ArrayList<TopicItem> list = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(this.context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {


            }

            @Override
            public void onCopyProgress(int progress) {

            }

            @Override
            public void onCopyFinished() {

            }
        });
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery(limit != 0 ? "SELECT id,word_id,topic_id,topic_name,word,code,status FROM topic_word WHERE topic_id = " + currentTopic.getId() + " LIMIT " + limit : "SELECT id,word_id,topic_id,topic_name,word,code,status FROM topic_word WHERE topic_id = " + currentTopic.getId(), null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            //get data
            int id = Integer.parseInt(cursor.getString(0));
            int wordId = Integer.parseInt(cursor.getString(1));
            int topicId = Integer.parseInt(cursor.getString(2));
            String topicName = cursor.getString(3);
            String word = cursor.getString(4);
            String code = cursor.getString(5);
            int status = Integer.parseInt(cursor.getString(6));

            //decode data
            try {
                topicName = StringHelper.decode(topicName, Constants.apiKey);
                word = StringHelper.decode(word, Constants.apiKey);
                code = StringHelper.decode(code, Constants.apiKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //create new topic item object
            TopicItem topicItem = new TopicItem(id, wordId, topicId, topicName, word, code, status);

            //add result to container
            list.add(topicItem);

            //move to next
            cursor.moveToNext();
        }

        // The list is delivered even when empty, for example for a topic with no rows in
        // topic_word.
        callback.onSuccess(list);
    }

    /**
     * Gives the callback the word with its context set, taken from the local context column when
     * present and otherwise from the server.
     */
    public void loadWordContext(Word word, ResultCallback<Word> callback) {
        DatabaseHelper db = new DatabaseHelper(this.context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int progress) {

            }

            @Override
            public void onCopyFinished() {

            }
        });

        //get data from localDatabase
        SQLiteDatabase database = db.getWritableDatabase();

        // The id is an int placed in the SQL text, and LIMIT 1 reads at most one row.
        Cursor cursor = database.rawQuery("SELECT context FROM word WHERE id = " + word.getId() + " LIMIT 1", null);
        // A row whose context is NULL is not stored locally, so it is requested.
        if (cursor.moveToFirst() && cursor.getString(0) != null) {
            word.setContext(cursor.getString(0));
            callback.onSuccess(word);
        } else {
            // not stored locally: fetch from the server and cache it
            if (NetworkUtils.isNetworkAvailable(context)) {
                // Volley sends the request off the caller's thread, so this method returns before
                // onResponse or onErrorResponse fires.
                StringRequest request = new StringRequest(Request.Method.POST, "https://v2.dictionary-api.example/api/dictionaries/longman-5000-key-words/content", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject result;
                        String wordContext = "";
                        boolean loaded = false;

                        try {
                            result = new JSONObject(response);

                            // success is read as a string and parsed with Boolean.parseBoolean.
                            // true or "true" counts as success, while "1" or "yes" does not and
                            // leaves the context empty.
                            if (Boolean.parseBoolean(result.getString("success"))) {
                                // A missing data object or context key throws a JSONException,
                                // which is caught, so the word still reaches onSuccess with an
                                // empty context.
                                wordContext = result.getJSONObject("data").getString("context");
                                loaded = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty context is still delivered, but only a context the server sent is
                        // stored with status "1". The callback runs before the database update.
                        word.setContext(wordContext);
                        callback.onSuccess(word);
                        if (loaded) {
                            db.updateStatusById("word", word, "1");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only errors that Volley reports reach onError; a reply that parses but
                        // is not successful goes to onSuccess.
                        callback.onError(word);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        // The token is read from PrefsStore when Volley builds the request
                        // headers, not when loadWordContext is called.
                        headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken(context));
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        // Volley form-encodes these pairs into the POST body. code is the word's
                        // code as held in the Word object, and lang is fixed.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("code", word.getCode());
                        params.put("lang", "english-longman");
                        return params;
                    }
                };
                // The request goes onto the shared queue held by App.
                App.getInstance().addToRequestQueue(request);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Finds a word by code. The code is encoded with Constants.apiKey, the key the stored code
     * column is decoded with, trimmed of surrounding whitespace, and then bound as a query
     * argument.
     */
    public void loadWordByCode(String paramCode, ResultCallback<Word> callback) {
        //encode code
        String code = paramCode;
        try {
            // If encode throws, the unencoded paramCode is used for the lookup.
            code = StringHelper.encode(code, Constants.apiKey);
            code = code.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //get data from localDatabase
        DatabaseHelper db = new DatabaseHelper(this.context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int progress) {

            }

            @Override
            public void onCopyFinished() {

            }
        });
        SQLiteDatabase database = db.getWritableDatabase();

        // The code is bound with ?, so quotes in it need no escaping.
        Cursor cursor = database.rawQuery("SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE code = ? LIMIT 1", new String[]{String.valueOf(code)});
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            int id = Integer.parseInt(cursor.getString(0));
            String word = cursor.getString(1);
            String spelling = cursor.getString(2);
            String bre = cursor.getString(3);
            String ame = cursor.getString(4);
            int status = Integer.parseInt(cursor.getString(5));
            String realCode = cursor.getString(6);
            String realType = cursor.getString(7);


            //decode data
            try {
                spelling = StringHelper.decode(spelling, Constants.apiKey);
                bre = StringHelper.decode(bre, Constants.apiKey);
                ame = StringHelper.decode(ame, Constants.apiKey);
                realCode = StringHelper.decode(realCode, Constants.apiKey);
                realType = StringHelper.decode(realType, Constants.apiKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The row's own code, decoded, fills the Word. When no row matches, the result is
            // onSuccess(null), not onError.
            Word resultWord = new Word(id, word, realCode, realType, "", spelling, bre, ame, "", "", "", "", "", "", status);
            callback.onSuccess(resultWord);
        } else {
            callback.onSuccess(null);
        }
    }

    /**
     * Returns the long result of updateRecordItem narrowed to int.
     */
    public int updateRecord(VoiceRecord record) {
        DatabaseHelper db = new DatabaseHelper(this.context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int progress) {

            }

            @Override
            public void onCopyFinished() {

            }
        });
        db.getWritableDatabase();
        return (int) db.updateRecordItem(record);
    }


    /**
     * Follows the same local-then-server flow as loadWordContext, but for the oxford column and
     * only for word rows whose dict is 'oxford'.
     */
    public void loadOxfordDefinition(Word word, ResultCallback<Word> callback) {
        DatabaseHelper db = new DatabaseHelper(this.context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int progress) {

            }

            @Override
            public void onCopyFinished() {

            }
        });


        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT oxford FROM word WHERE id = " + word.getId() + " AND dict = 'oxford' LIMIT 1", null);
        // A matching row supplies the value directly; unlike loadWordContext, there is no null
        // test on the column.
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            word.setOxford(cursor.getString(0));
            callback.onSuccess(word);
        } else {
            // not stored locally: fetch from the server and cache it
            if (NetworkUtils.isNetworkAvailable(context)) {
                // Unlike loadWordContext, the request target comes from Constants.contentsUrl.
                String url = Constants.contentsUrl;
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject result;
                        String oxford = "";
                        boolean loaded = false;
                        try {
                            result = new JSONObject(response);
                            // Success here means a code field equal to 1. For example, "1" loads
                            // the definition, while "0" leaves it empty and still calls onSuccess.
                            if (Integer.parseInt(result.getString("code")) == 1) {
                                oxford = result.getJSONObject("data").getString("oxford");
                                loaded = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty definition is still delivered, but only one the server sent is
                        // written back. The callback runs before the database update.
                        word.setOxford(oxford);
                        callback.onSuccess(word);
                        if (loaded) {
                            db.updateOxfordDefinition("word", word, "1");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(word);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {

                        HashMap<String, String> headers = new HashMap<>();
                        // Only the Authorization header is set here, with no Content-Type entry as
                        // in loadWordContext.
                        headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken(context));

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("code", word.getCode());
                        params.put("lang", "english-longman");
                        return params;
                    }
                };

                App.getInstance().addToRequestQueue(request);
            } else {
                // Without a network only the toast appears, and no callback runs.
                Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The name is bound as given. This class reads the word column without decoding everywhere, so
     * the value is matched as stored.
     */
    public void loadWordByName(String paramWord, ResultCallback<Word> callback) {

        //get data from localDatabase
        DatabaseHelper db = new DatabaseHelper(this.context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int progress) {

            }

            @Override
            public void onCopyFinished() {

            }
        });
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE word = ? LIMIT 1", new String[]{String.valueOf(paramWord)});
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            int id = Integer.parseInt(cursor.getString(0));
            String word = cursor.getString(1);
            String spelling = cursor.getString(2);
            String bre = cursor.getString(3);
            String ame = cursor.getString(4);
            int status = Integer.parseInt(cursor.getString(5));
            String realCode = cursor.getString(6);
            String realType = cursor.getString(7);

            //decode data
            try {
                spelling = StringHelper.decode(spelling, Constants.apiKey);
                bre = StringHelper.decode(bre, Constants.apiKey);
                ame = StringHelper.decode(ame, Constants.apiKey);
                realCode = StringHelper.decode(realCode, Constants.apiKey);
                realType = StringHelper.decode(realType, Constants.apiKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Builds the Word the same way as loadWordByCode; when no row matches, the result is
            // onSuccess(null).
            Word w = new Word(id, word, realCode, realType, "", spelling, bre, ame, "", "", "", "", "", "", status);
            callback.onSuccess(w);
        } else {
            callback.onSuccess(null);
        }


    }

    /**
     * Removes the record row through dbHelper(). When deleteRecord returns 0, the file at
     * record.getFilePath() is left on disk.
     */
    public void deleteRecordFile(VoiceRecord record) {
        if (dbHelper().deleteRecord(record.getId()) > 0) {
            File file = new File(record.getFilePath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Finds a topic by code with the same encode, trim and bind steps as loadWordByCode, and uses
     * the raw code if encode throws.
     */
    public void loadTopicByCode(String paramCode, ResultCallback<Topic> callback) {

        //encode code
        String code = paramCode;
        try {
            code = StringHelper.encode(code, Constants.apiKey);
            code = code.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //get data from localDatabase
        DatabaseHelper db = new DatabaseHelper(this.context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {
            }

            @Override
            public void onCopyProgress(int progress) {

            }

            @Override
            public void onCopyFinished() {

            }
        });
        SQLiteDatabase database = db.getWritableDatabase();

        Cursor cursor = database.rawQuery("SELECT id,name,code,word,status FROM topic WHERE code = ? LIMIT 1", new String[]{String.valueOf(code)});
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            int id = Integer.parseInt(cursor.getString(0));
            String name = cursor.getString(1);
            String realCode = cursor.getString(2);
            String word = cursor.getString(3);
            // Unlike loadTopics, this reads the stored status column and keeps it on the Topic.
            int status = Integer.parseInt(cursor.getString(4));


            //decode data
            try {
                // One try covers the three decodes, so a failure on realCode leaves realCode and
                // word as stored.
                name = StringHelper.decode(name, Constants.apiKey);
                realCode = StringHelper.decode(realCode, Constants.apiKey);
                word = StringHelper.decode(word, Constants.apiKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Topic t = new Topic(id, name, realCode, word, status);
            callback.onSuccess(t);
        } else {
            // When no row matches, the result is onSuccess(null).
            callback.onSuccess(null);
        }
    }
}
