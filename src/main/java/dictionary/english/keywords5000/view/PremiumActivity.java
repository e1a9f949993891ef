/*
 * Shows the bundled premium.html page in a WebView, with text zoom taken from preferences and
 * JavaScript and DOM storage enabled. A WebViewClient takes over every link tap. A URL whose path
 * starts with "/now/" opens the store listing for Constants.productId, and the page itself never
 * navigates away. onCreate binds views, colours the bars, sets up the page and finally shows the
 * ad banner.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.net.MalformedURLException;
import java.net.URL;

public class PremiumActivity extends BaseAppCompatActivity implements View.OnClickListener
{
    TopicRepository topicRepository = null;
    RelativeLayout topBarLayout;
    RelativeLayout wrapperLayout;
    RelativeLayout contentLayout;
    ImageView closeButton;
    WebSettings webSettings;
    WebView webView;

    private void bindViews()
    {
        topBarLayout = findViewById(R.id.rlTopBar);
        closeButton = findViewById(R.id.ivClose);
        wrapperLayout = findViewById(R.id.rlWrapper);
        contentLayout = findViewById(R.id.rlContent);
        webView = findViewById(R.id.webviewTopic);

        closeButton.setOnClickListener(this);
    }

    /**
     * Same rule as the other screens: the stored colour string must parse with Color.parseColor.
     * Only API 21 and up tint the status bar, while the top bar is always coloured.
     */
    private void applyStatusBarColor()
    {
        String primaryColor = PrefsStore.getThemeColor(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(primaryColor));
        }

        topBarLayout.setBackgroundColor(Color.parseColor(primaryColor));
    }

    private void setupWebView()
    {
        webView.setVisibility(View.VISIBLE);

        webSettings = webView.getSettings();
        // WebSettings text zoom is a percentage, so a stored value of 100 shows normal size.
        webSettings.setTextZoom(PrefsStore.getContentSize(this));
        webView.getSettings().setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.loadUrl("file:///android_asset/html/premium.html");
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                try
                {
                    // java.net.URL throws MalformedURLException for schemes it has no handler for,
                    // and that case is only logged.
                    URL aURL = new URL(url);

                    // A path such as "/now/buy" matches, while "/about" or "/nowhere" does not,
                    // because of the trailing slash.
                    if (aURL.getPath().startsWith("/now/"))
                    {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.productId);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
                catch(MalformedURLException e)
                {
                    e.printStackTrace();
                }

                // Returning true for every URL means the WebView never loads a tapped link itself,
                // so the page stays on premium.html whether or not the store was opened.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
            }
        });
    }

    @Override
    public void onClick(View sender)
    {
        int id = sender.getId();

        if (id == R.id.ivClose)
        {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        bindViews();
        applyStatusBarColor();

        topicRepository = new TopicRepository(this);

        setupWebView();

        AdManager adManager = new AdManager(this);
        adManager.showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);
    }
}
