/*
 * Shows a bundled HTML help page in a WebView beneath a banner ad, with a close button that
 * finishes the activity.
 */
package dictionary.english.keywords5000.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;

public class RulesActivity extends BaseAppCompatActivity {

    WebView webView;
    ImageView closeButton;
    RelativeLayout wrapperLayout, contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        wrapperLayout = (RelativeLayout) findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);

        // The banner gets both the wrapper and content layouts and uses the ad unit string
        // R.string.ads_2, the same one SettingActivity uses.
        AdManager adManager = new AdManager(this);
        adManager.showBanner(getResources().getString(R.string.ads_2), wrapperLayout, contentLayout);

        webView = (WebView) findViewById(R.id.webview);
        closeButton = (ImageView) findViewById(R.id.ivClose);

        // The android_asset path loads from the APK's assets folder, so the page needs no network.
        webView.loadUrl("file:///android_asset/help/help.html");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
