/*
 * Serves culture entries from the local database. It toggles and looks up favourites in
 * favourite_culture, lists favourites, searches words, and loads entry content, falling back to a
 * remote POST when the row is not marked status 1. The list reads pass the code, type, bre and ame
 * columns through StringHelper.decrypt with Constants.apiKey and keep word as stored. They build
 * each Culture with empty content, and loadCulture is where that content gets filled in, from the
 * culture table or from the server.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Culture;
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
 * Culture repository. Its reads from the local database hand their results to a ResultCallback before
 * the method returns; loadCulture fetches from the server when the content is not stored.
 */
public class CultureRepository extends BaseRepository {
    private Context context;

    public CultureRepository(Context context) {
        super(context);
        this.context = context;
    }

    // toggle favourite status
    public void setFavourite(int cultureId, int action, ResultCallback<Boolean> callback) {
        // The reported flag starts false, and only the two known actions can set it.
        boolean added = false;

        // For action 1 the favourite is removed. A delete count of zero or less reports true, and
        // a count of 1 reports false.
        if (action == 1) {
            long deleted = dbHelper().removeFavouriteCulture(cultureId);
            if (deleted <= 0) {
                added = true;
            }
        } else if (action == 0) {
            // For action 0 the favourite is inserted; a positive insert result reports true.
            long inserted = dbHelper().addFavouriteCulture(cultureId);
            if (inserted > 0) {
                added = true;
            }
        } else {
            // Other actions return early, and the callback is never invoked.
            return;
        }

        callback.onSuccess(added);
    }

    // check if culture is favourite
    public void isFavourite(int id, ResultCallback<Boolean> callback) {
        DatabaseHelper database = DatabaseHelper.getInstance(context,
                new DatabaseHelper.CopyCallback() {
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
        SQLiteDatabase db = database.getWritableDatabase();

        boolean status = false;

        // Any favourite_culture row with this culture_id means the entry is a favourite. The id is
        // an int, so the concatenated SQL stays numeric.
        Cursor cursor = db.rawQuery("SELECT id,culture_id FROM favourite_culture WHERE culture_id = " + id + " LIMIT 1", null);
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            status = true;
        }
        callback.onSuccess(status);
    }

    /**
     * Uses local content when the culture row has status 1. Otherwise it fetches remotely and
     * once the server sends it, passes status "1" to updateStatusById.
     */
    public void loadCulture(final Culture culture, final ResultCallback<Culture> callback) {
        // Held final so that the Volley listener can later call updateStatusById on the same
        // helper.
        final DatabaseHelper database = new DatabaseHelper(context, new DatabaseHelper.CopyCallback() {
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

        final SQLiteDatabase db = database.getWritableDatabase();

        // Content counts as cached only on rows with status 1; every other row goes to the server.
        final Cursor cursor = db.rawQuery("SELECT context FROM culture WHERE id = " +
                culture.getId() + " AND status = 1 LIMIT 1", null);
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            culture.setContext(cursor.getString(0));
            cursor.close();
            db.close();
            callback.onSuccess(culture);
        } else {
            cursor.close();
            db.close();
            // check network availability
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
            // Without a network a toast appears, and neither onSuccess nor onError is called.
            if (!isNetworkAvailable) {
                Toast.makeText(context, context.getResources().getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            com.android.volley.toolbox.StringRequest req = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                    "https://v2.dictionary-api.example/api/dictionaries/longman-dictionary-english/culture/content",
                    new com.android.volley.Response.Listener<String>() {
                        // Runs when Volley delivers the response, on the main thread by default,
                        // after loadCulture has returned.
                        @Override
                        public void onResponse(String s) {
                            JSONObject json;
                            // Left empty when success is not true or parsing fails. The callback
                            // still fires, but the row keeps its status, so the next call requests
                            // again.
                            String context = "";
                            boolean loaded = false;
                            try {
                                json = new JSONObject(s);
                                // parseBoolean needs the text true in any letter case. A missing
                                // key throws JSONException, which leaves loaded false and the
                                // content empty.
                                String success = json.getString("success");
                                if (Boolean.parseBoolean(success)) {
                                    json = json.getJSONObject("data");
                                    context = json.getString("context");
                                    loaded = true;
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            culture.setContext(context);
                            // onSuccess runs before updateStatusById, so the status write happens
                            // after the caller already has the content.
                            callback.onSuccess(culture);
                            if (loaded) {
                                database.updateStatusById("culture", culture, "1"); // update context
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        // Errors leave the status untouched and reach the callback's onError, so a
                        // later call requests again.
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            callback.onError(culture);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> header = new HashMap<String, String>();
                    header.put("Content-Type", "application/x-www-form-urlencoded");
                    header.put("Authorization", "Bearer " + PrefsStore.getAccessToken(CultureRepository.this.context));

                    return header;
                }

                // The server is queried by culture code, not id. Culture objects built by
                // loadFavourites and searchWords already carry the decrypted code.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("code", culture.getCode());
                    return params;
                }
            };
            // The request is queued and the method returns; the response or error listener reports
            // later.
            App.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * Lists every favourited culture, ordered so the favourite_culture row with the highest id
     * comes first.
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
        // On an empty result moveToFirst leaves the cursor past the end, so the loop never runs
        // and an empty list is delivered.
        Cursor cursor1 = db.rawQuery("SELECT w.id,w.word,w.code,w.type,w.bre,w.ame,w.status FROM culture w JOIN favourite_culture f ON w.id = f.culture_id ORDER BY f.id DESC", null);
        cursor1.moveToFirst();
        try {
            while (!cursor1.isAfterLast()) {
                // id and status come back as strings and are parsed; a bad value throws inside the
                // try.
                int id = Integer.parseInt(cursor1.getString(0));
                String word = cursor1.getString(1);
                String code = cursor1.getString(2);
                String type = cursor1.getString(3);
                String bre = cursor1.getString(4);
                String ame = cursor1.getString(5);
                int status = Integer.parseInt(cursor1.getString(6));
                // word stays as stored, while bre, ame, code and type are each decrypted with
                // Constants.apiKey.
                bre = StringHelper.decrypt(bre, Constants.apiKey);
                ame = StringHelper.decrypt(ame, Constants.apiKey);
                code = StringHelper.decrypt(code, Constants.apiKey);
                type = StringHelper.decrypt(type, Constants.apiKey);
                // Content is left empty here, and loadCulture fills it in later.
                Culture w = new Culture(id, word, code, type, bre, ame, "", status);
                tmpList.add(w);
                cursor1.moveToNext();
            }
        }
        catch (Exception ex){
            // An exception stops the loop but keeps the rows already added, so the callback may
            // receive a partial list.
            ex.printStackTrace();
        }
        cursor1.close();
        db.close();
        result.onSuccess(tmpList);
    }

    /**
     * searchMode "search" matches word with LIKE, and "top" picks random rows. matchMode "start"
     * gives a prefix match, and any other value gives a substring match.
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
                // Example: key "tea" becomes "tea%", which matches "teacher" but not "green tea".
                // A % or _ typed in key still acts as a LIKE wildcard, because the pattern is
                // bound but not escaped.
                args = new String[]{key + "%"};
            } else {
                query = "SELECT id,word,code,type,bre,ame,status FROM culture WHERE word LIKE ?  LIMIT 20";
                // Here "tea" becomes "%tea%", which also matches "green tea". SQLite LIKE ignores
                // ASCII case by default, and at most 20 rows come back.
                args = new String[]{"%" + key + "%"};
            }
        } else if (searchMode.equals("top")) {
            // Twenty random rows whose stored bre differs from one fixed encoded value; the
            // comparison uses the stored text before decryption.
            query = "SELECT id,word,code,type,bre,ame,status FROM culture WHERE bre != 'xYAofUYuVdWAHmMYqW1ufg==' ORDER BY RANDOM() LIMIT 20";
        }
        // args stays null for "top", since that query has no placeholder.
        Cursor cursor = db.rawQuery(query, args);
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                String word = cursor.getString(1);
                String code = cursor.getString(2);
                String type = cursor.getString(3);
                String bre = cursor.getString(4);
                String ame = cursor.getString(5);
                int status = Integer.parseInt(cursor.getString(6));
                bre = StringHelper.decrypt(bre, Constants.apiKey);
                ame = StringHelper.decrypt(ame, Constants.apiKey);
                code = StringHelper.decrypt(code, Constants.apiKey);
                type = StringHelper.decrypt(type, Constants.apiKey);
                // Each result has decrypted fields and empty content, the same shape that
                // loadFavourites builds.
                Culture w = new Culture(id, word, code, type, bre, ame, "", status);
                tmpList.add(w);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            // A parse or decrypt failure ends the loop early; rows read before the failure are
            // still returned.
            ex.printStackTrace();
        }
        cursor.close();
        db.close();
        result.onSuccess(tmpList);
    }
}
