/*
 * Loads a bundled HTML page into a WebView with JavaScript enabled. It exposes a bridge object so
 * scripts in the page can show a short native toast with any message they pass.
 */
package dictionary.english.keywords5000.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;

public class TestActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge as the global Android object. Only methods annotated with
        // JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new TestActivity.ToastBridge(this), "Android");
        webView.loadUrl("file:///android_asset/study/test.html");
    }

    public class ToastBridge {
        Context context;

        ToastBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String message) {
            // Uses the Context given at construction, which is this activity, to build the toast.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
