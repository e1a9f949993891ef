/*
 * Fetches two lists of promoted apps from a server with Volley and hands each list to a
 * ResultCallback. Each method builds a GET StringRequest and queues it on the App singleton's
 * request queue, then returns at once. The request's headers carry a bearer token that PrefsStore
 * supplies when Volley prepares the request. A reply is parsed as JSON into a list that the
 * response listener fills before it calls onSuccess. A transport failure goes to onError with the
 * same list, which nothing has filled at that point.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dictionary.english.keywords5000.data.model.AppInfo;
import dictionary.english.keywords5000.data.model.MoreApp;
import dictionary.english.keywords5000.utils.App;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    public static void fetchApps(Context context, ResultCallback<ArrayList<AppInfo>> callback) {
        // Both listeners capture this list, and it is the exact object passed to the callback, so
        // rows added before a JSON error are kept.
        final ArrayList<AppInfo> apps = new ArrayList<>();
        String url = Constants.storeListUrl;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res = new JSONObject(response);
                            // The code field is read as text and then parsed; only the value 1
                            // lets the data array be read, and any other value sends an empty list
                            // through onSuccess.
                            if (Integer.parseInt(res.getString("code")) == 1) {
                                JSONArray data = res.getJSONArray("data");
                                // Rows are appended in array order. A row missing any of the five
                                // keys throws JSONException, which ends the loop and keeps only
                                // the rows before it.
                                for (int j = 0; j < data.length(); j++) {
                                    JSONObject row = data.getJSONObject(j);
                                    int id = Integer.parseInt(row.getString("id"));
                                    String name = row.getString("name");
                                    String pack = row.getString("pack");
                                    String image = row.getString("img");
                                    String des = row.getString("description");
                                    // AppInfo takes the description before image and pack, which
                                    // is not the order of the reads above.
                                    AppInfo info = new AppInfo(id, name, des, image, pack);
                                    apps.add(info);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This line is reached after a good reply and after a caught
                        // JSONException, so an empty list here can mean either no rows or a reply
                        // that did not parse.
                        callback.onSuccess(apps);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(apps);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken(context));
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * This method follows the same flow as fetchApps against a fixed endpoint. It appends cid as
     * given as the type query parameter, and it checks a boolean success field instead of a
     * numeric code.
     */
    public static void fetchMoreApps(final Context context, String cid, final ResultCallback<ArrayList<MoreApp>> callback){
        final ArrayList<MoreApp> apps = new ArrayList<>();
        String url = "https://v2.dictapp.example/api/moreapp/list?type=" + cid;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res = new JSONObject(response);
                            // Boolean.parseBoolean is true only for "true" in any letter case, so
                            // a success value such as "1" yields an empty list through onSuccess.
                            if (Boolean.parseBoolean(res.getString("success"))) {
                                JSONArray data = res.getJSONArray("data");
                                for (int j = 0; j < data.length(); j++) {
                                    JSONObject row = data.getJSONObject(j);
                                    int id = Integer.parseInt(row.getString("id"));
                                    String  name = row.getString("name");
                                    String pack = row.getString("pack");
                                    String  image = row.getString("img");
                                    // A fractional rate such as "4.5" is cut to its whole part.
                                    int rate =  row.getInt("rate");
                                    MoreApp info = new MoreApp( id,  name,  pack,  image,  rate);
                                    apps.add(info);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(apps);
                    }



                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(apps);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken(context));
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
}
