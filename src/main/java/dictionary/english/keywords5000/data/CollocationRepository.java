/*
 * Serves collocation data for screens. It toggles and looks up favourites in the
 * favourite_collocations table, and loads collocation content from the local collocations table
 * when the row is marked, or through a remote POST otherwise. Results go through ResultCallback:
 * the favourite methods call it before returning, while loadCollocation may call it later from the
 * Volley response. A successful remote load passes status 1 for the row, which is the condition
 * the local content query checks.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.utils.App;
import dictionary.english.keywords5000.utils.NetworkUtils;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Collocation data repository
public class CollocationRepository extends BaseRepository {
    private Context context;

    public CollocationRepository(Context context) {
        super(context);
        this.context = context;
    }

    // toggle favourite status
    public void setFavourite(int collocationId, int action, ResultCallback<Boolean> callback) {
        // The flag reported to the callback starts false.
        boolean added = false;

        // Action 1 removes the favourite. The flag ends true only when the delete call returns
        // zero or less, so a returned count of 1 reports false.
        if (action == 1) {
            long deleted = dbHelper().removeFavouriteCollocations(collocationId);
            if (deleted <= 0) {
                added = true;
            }
        } else if (action == 0) {
            // Action 0 inserts the favourite; a positive insert result reports true.
            long inserted = dbHelper().addFavouriteCollocations(collocationId);
            if (inserted > 0) {
                added = true;
            }
        } else {
            // Any other action returns without calling the callback, so a caller waiting on it
            // never hears back.
            return;
        }

        callback.onSuccess(added);
    }

    // check if collocation is favourite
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

        // id is an int, so concatenating it yields a numeric literal. Any matching row makes
        // status true.
        Cursor cursor = db.rawQuery("SELECT id,collocations_id FROM favourite_collocations WHERE collocations_id = " + id + " LIMIT 1", null);
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            status = true;
        }
        callback.onSuccess(status);
    }

    /**
     * Content is returned locally when the row has status 1. Otherwise it is requested remotely,
     * and once the server sends it, status "1" is passed to updateStatusById for this row.
     */
    public void loadCollocation(final Collocation collocation, final ResultCallback<Collocation> callback) {
        // A new helper is built per call and held final because the response listener later uses
        // it for updateStatusById.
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

        // Only rows already marked status 1 count as cached. Any other status falls through to the
        // network branch.
        final Cursor cursor = db.rawQuery("SELECT context FROM collocations WHERE id = " +
                collocation.getId() + " AND status = 1 LIMIT 1", null);
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            collocation.setContext(cursor.getString(0));
            // The cursor and database are closed before the callback runs.
            cursor.close();
            db.close();
            callback.onSuccess(collocation);
        } else {
            cursor.close();
            db.close();
            // check network availability
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
            // When offline, a short toast is shown and the method returns without calling
            // onSuccess or onError.
            if (!isNetworkAvailable) {
                Toast.makeText(context, context.getResources().getString(R.string.no_network),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // request remote data
            com.android.volley.toolbox.StringRequest req = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                    "https://v2.dictionary-api.example/api/dictionaries/longman-collocations/content",
                    new com.android.volley.Response.Listener<String>() {
                        // Volley delivers this on the main thread by default, after
                        // loadCollocation has already returned.
                        @Override
                        public void onResponse(String response) {
                            // parse response
                            JSONObject json;
                            // Content stays empty when success is not true or the JSON is
                            // malformed. The callback still fires, but the row keeps its status, so
                            // the next call requests again.
                            String context = "";
                            boolean loaded = false;
                            try {
                                json = new JSONObject(response);
                                // Boolean.parseBoolean is true only for the text "true" in any
                                // letter case, so JSON true passes and "1" does not. A missing
                                // success or data key throws and is caught.
                                String success = json.getString("success");
                                if (Boolean.parseBoolean(success)) {
                                    json = json.getJSONObject("data");
                                    context = json.getString("context");
                                    loaded = true;
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            collocation.setContext(context);
                            // The callback fires before the status write, so a listener has the
                            // content even when the write comes later.
                            callback.onSuccess(collocation);
                            if (loaded) {
                                database.updateStatusById("collocations", collocation, "1"); // update context status
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        // Errors reach the callback's onError with no status change, so the next
                        // call requests again.
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            callback.onError(collocation);
                        }
                    }) {
                // The token is read from PrefsStore each time Volley builds the headers for this
                // request.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken(CollocationRepository.this.context));

                    return headers;
                }

                // The body carries only the collocation id, form-encoded to match the Content-Type
                // header.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", collocation.getId() + "");
                    return params;
                }
            };
            // Handed to App's request queue; the method returns at once, and one of the listeners
            // above reports the outcome.
            App.getInstance().addToRequestQueue(req);
        }
    }

}
