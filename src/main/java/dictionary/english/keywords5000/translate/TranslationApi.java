/*
 * Two authenticated Volley POST calls back the translate screen. translate sends the text and two
 * language codes and builds a TranslationResult from the response's "data" object. fetchAudio
 * sends that result's translation id and returns the "audio_files" string, so it can only follow a
 * successful translate. Both read a bearer token from PrefsStore when headers are built and add
 * the request to the queue from App. Every HTTP or JSON failure reaches onError with null, so
 * callers cannot tell the causes apart.
 */
package dictionary.english.keywords5000.translate;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.utils.App;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslationApi {
    /**
     * Used only to read the access token from PrefsStore whenever a request builds its headers.
     */
    private Context context;

    public TranslationApi(Context context) {
        this.context = context;
    }

    /**
     * Returns as soon as the request is queued, and the callback receives the result later.
     */
    public void fetchAudio(final TranslationResult translationResult, final ResultCallback<String> callback) {
        String url = Constants.mp3sUrl;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res = new JSONObject(response);

                            // The payload is nested under "data". A missing key throws
                            // JSONException, which is printed and reported through onError.
                            res = res.getJSONObject("data");
                            // A missing "result" key throws here too, so the response must contain
                            // it even though only "audio_files" is passed on.
                            String result = res.getString("result");
                            String audio = res.getString("audio_files");

                            callback.onSuccess(audio);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            callback.onError(null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError is dropped, and a network or HTTP failure looks the same to the
                // caller as a parse failure.
                callback.onError(null);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read each time headers are built, so a token updated in PrefsStore
                // applies to the next request.
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken(context));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // translationResult is used when the body is built, so it must be non-null.
                // TranslateActivity checks this before calling fetchAudio.
                params.put("translation_id", translationResult.getTranslationId());
                params.put("translation_type", "machine");

                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends str from source to to, using the keys "source_lan", "translated_lang" and
     * "text_to_translate" exactly as written below.
     */
    public void translate(final String str, final String source, final String to, final ResultCallback<TranslationResult> callback) {
        String url = Constants.translatesUrl;
        StringRequest request = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject res = new JSONObject(response);

                    // The fields are read from the nested "data" object, the same layout
                    // fetchAudio expects.
                    res = res.getJSONObject("data");
                    // Every listed field must be present. If any one is absent, no
                    // TranslationResult is delivered and onError is called.
                    String result = res.getString("result");
                    String originalText = res.getString("original_text");
                    String translatedText = res.getString("translated_text");
                    String translationId = res.getString("translation_id");
                    String uriSlug = res.getString("uri_slug");
                    String seoDirectoryUrl = res.getString("seo_directory_url");

                    // The six strings are passed to the constructor in the order they were read.
                    TranslationResult translationResult = new TranslationResult(
                        result, originalText, translatedText, translationId, uriSlug,
                        seoDirectoryUrl
                    );

                    callback.onSuccess(translationResult);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    callback.onError(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As in fetchAudio, the error details are dropped and the callback gets null.
                callback.onError(null);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + PrefsStore.getAccessToken(context));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("source_lan", source);
                params.put("translated_lang", to);
                params.put("text_to_translate", str);

                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
}
