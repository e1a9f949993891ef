package dictionary.english.keywords5000.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void queueReachesTheBackendOverHttpsWithItsToken() throws Exception {
        String token = new JSONObject(send(Request.Method.POST, Constants.tokenUrl, "", Collections.singletonMap("grant_type", "client_credentials")))
                .getString("access_token");
        JSONObject apps = new JSONObject(send(Request.Method.GET, "https://v2.dictapp.example/api/moreapp/list?type=dict", token, null));
        assertTrue(apps.getBoolean("success"));
        assertEquals("English Idioms", apps.getJSONArray("data").getJSONObject(1).getString("name"));
        assertEquals("error 401", send(Request.Method.GET, "https://v2.dictapp.example/api/moreapp/list?type=dict", "other", null));
    }

    private static String send(int method, String url, final String token, final Map<String, String> params) throws InterruptedException {
        final String[] answer = new String[1];
        App.getInstance().addToRequestQueue(new StringRequest(method, url, response -> answer[0] = response,
                error -> answer[0] = "error " + (error.networkResponse == null ? error : error.networkResponse.statusCode)) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Authorization", "Bearer " + token);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
        for (int i = 0; answer[0] == null && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer[0];
    }
}
