/*
 * Sends ad requests and click reports to the ad server as form-encoded Volley POSTs, each carrying
 * a bearer token read from PrefsStore. requestAd sends the host package, type, OS version and
 * system locale. It fills the caller's AdInfo from the JSON reply and reports the result through
 * AdListener. reportClick is fire-and-forget.
 */
package dictionary.english.keywords5000.AdMinh;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import dictionary.english.keywords5000.utils.App;
import dictionary.english.keywords5000.utils.NetworkUtils;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequester {

    /**
     * Used for the connectivity check and for reading the access token.
     */
    Context context;

    public AdRequester(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when offline. The response and any error are ignored, and nothing is retried.
     */
    public void reportClick(final AdInfo adInfo) {
        boolean connected = NetworkUtils.isNetworkAvailable(context);
        if (connected) {
            String url = "https://server.example/api/ads/click";
            StringRequest clickAd = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String rspObj) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> heads = new HashMap<String, String>();
                    heads.put("Content-Type", "application/x-www-form-urlencoded");
                    // The token is read when Volley builds the headers at dispatch time, not when
                    // the request object is created.
                    heads.put("Authorization", "Bearer " + PrefsStore.getAccessToken(context));
                    return heads;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("package", adInfo.getAppPackage());
                    params.put("type", adInfo.getType());
                    params.put("campaign", adInfo.getCampaign());
                    params.put("request", adInfo.getRequest());
                    return params;
                }
            };
            App.getInstance().addToRequestQueue(clickAd);
        }
    }

    /**
     * Each online call ends in exactly one callback through Volley: onAdLoaded when the reply
     * parses with success true, and onAdFailed on a parse error, a false flag or a network error.
     * When offline, onAdFailed runs synchronously before this method returns.
     */
    public void requestAd(final AdInfo adData, final AdListener listener) {
        Locale locale;
        // On API 24 and later the first entry of the locale list is used. Both branches read the
        // system configuration rather than the app's own resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        else
            locale = Resources.getSystem().getConfiguration().locale;
        boolean connected = NetworkUtils.isNetworkAvailable(context);
        if (connected) {
            String url = "https://server.example/api/ads/request";
            StringRequest getAd = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jReturn = new JSONObject(response);
                        String success = jReturn.getString("success");
                        // success is read as a string, so a JSON boolean true and the string
                        // "True" both parse as true, while "1" or "yes" count as failure.
                        if (Boolean.parseBoolean(success)) {
                            JSONObject jo = jReturn.getJSONObject("data");
                            String adUrl = jo.getString("url");
                            String adType = jo.getString("type");
                            String adResource = jo.getString("resource");
                            String adPackage = jo.getString("package");
                            String adCampaign = jo.getString("campaign");
                            String adRequest = jo.getString("request");
                            // Every key is required. A missing key throws before any setter runs,
                            // so adData is left unchanged and the catch leads to onAdFailed.
                            String adUrladd = jo.getString("urladd");
                            adData.setPackageName(adPackage);
                            adData.setType(adType);
                            adData.setResource(adResource);
                            adData.setUrl(adUrl);
                            adData.setCampaign(adCampaign);
                            adData.setRequest(adRequest);
                            adData.setThumbnailUrl(adUrladd);
                            // The same AdInfo the caller passed in is filled in place and handed
                            // back.
                            listener.onAdLoaded(adData);
                            // Returning here skips the failure call below. A false flag and a
                            // parse error both fall through to it.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onAdFailed();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    listener.onAdFailed();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> heads = new HashMap<String, String>();
                    heads.put("Content-Type", "application/x-www-form-urlencoded");
                    heads.put("Authorization", "Bearer " + PrefsStore.getAccessToken(context));
                    return heads;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("package", adData.getAppPackage());
                    params.put("platform", "android");
                    params.put("type", adData.getType());
                    // The OS version string, such as "7.1.1", sent as is.
                    params.put("os", Build.VERSION.RELEASE);
                    // The locale was captured when requestAd was called, so a later locale change
                    // does not alter a request already queued.
                    params.put("language", locale.getLanguage());
                    params.put("country", locale.getCountry());
                    return params;
                }
            };
            App.getInstance().addToRequestQueue(getAd);
        } else {
            listener.onAdFailed();
        }
    }

}
