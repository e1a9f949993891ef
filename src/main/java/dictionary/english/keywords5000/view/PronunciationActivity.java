/*
 * Shows the bundled pronunciation.html page in a WebView, with text zoom taken from preferences
 * and JavaScript, DOM storage and file access enabled. All visibility changes for the progress bar
 * and web view happen inside setupWebView before it returns, ending with the web view shown.
 * onCreate needs bindViews first, because applyStatusBarColor and setupWebView use the bound
 * views, and the ad banner is added last.
 */
package dictionary.english.keywords5000.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

public class PronunciationActivity extends BaseAppCompatActivity implements View.OnClickListener
{
    TopicRepository topicRepository = null;
    RelativeLayout topBarLayout;
    RelativeLayout wrapperLayout;
    RelativeLayout contentLayout;
    ImageView closeButton;
    WebSettings webSettings;
    WebView webView;
    ProgressBar progressBar;

    private void bindViews()
    {
        topBarLayout = findViewById(R.id.rlTopBar);
        closeButton = findViewById(R.id.ivClose);
        wrapperLayout = findViewById(R.id.rlWrapper);
        contentLayout = findViewById(R.id.rlContent);
        webView = findViewById(R.id.webviewTopic);
        progressBar = findViewById(R.id.progressBarTopic);

        closeButton.setOnClickListener(this);
    }

    /**
     * Must run after bindViews, since it uses both progressBar and webView.
     */
    private void setupWebView()
    {
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        webView.setVisibility(View.GONE);

        webSettings = webView.getSettings();
        // Text zoom is a percentage read from preferences, so 100 means normal size.
        webSettings.setTextZoom(PrefsStore.getContentSize(this));
        webView.getSettings().setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // File access is enabled so the page can load file-based resources alongside the asset
        // HTML.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file:///android_asset/html/pronunciation.html");

        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The stored colour must parse with Color.parseColor. The status bar is tinted only on API 21
     * and up, and the top bar on every version.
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
        setContentView(R.layout.activity_pronunciation);

        bindViews();
        applyStatusBarColor();

        topicRepository = new TopicRepository(this);

        setupWebView();

        AdManager adManager = new AdManager(this);
        adManager.showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);
    }
}
