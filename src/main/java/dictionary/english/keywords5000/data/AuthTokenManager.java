/*
 * ensureAccessToken does not wait for the answer. It only puts a form POST on the shared Volley
 * queue and returns, and the stored token changes later, when the response arrives. A caller that
 * reads PrefsStore straight after this call can still find it empty.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dictionary.english.keywords5000.utils.App;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the API access token from the backend once and stores its JSON where
 * PrefsStore.getAccessToken reads it.
 */
public class AuthTokenManager {

    /**
     * The context argument is not kept, so ensureAccessToken needs its own context on every call.
     */
    public AuthTokenManager(Context context) {
    }

    public void ensureAccessToken(final Context context) {
        // Any non-empty stored value counts as a token, and nothing here checks its contents.
        if (!PrefsStore.getAccessToken(context).isEmpty()) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, Constants.tokenUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PrefsStore.saveAccessData(context, response);
            }
        }, new Response.ErrorListener() {
            // A failed request stores nothing, so the next call finds the token still empty and
            // sends the request again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley sends getParams as the form body of the POST, so grant_type is a form
                // field and is not part of the URL.
                params.put("grant_type", "client_credentials");
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
}
