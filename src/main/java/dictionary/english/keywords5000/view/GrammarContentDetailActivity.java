/*
 * Shows one grammar entry as HTML in a WebView. The entry comes from the launching intent under
 * "GRAMMAR_CONTENT", and its text is the title. loadContent configures the WebView and asks a
 * GrammarRepository for the entry's content. On success the callback wraps the entry's translation
 * field in a page template whose stylesheets are relative links resolved against the app's assets.
 * The callback also installs a WebViewClient that intercepts link taps.
 */
package dictionary.english.keywords5000.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.GrammarRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Example;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.net.MalformedURLException;
import java.net.URL;

public class GrammarContentDetailActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    ImageView closeButton;
    ProgressBar progressBar;
    TextView titleText;
    WebView webView;
    GrammarRepository loader = null;
    Example content = null;
    RelativeLayout contentLayout;
    RelativeLayout wrapperLayout;
    RelativeLayout topBarLayout;

    /**
     * Shows the spinner, hides the web view and turns on the wide viewport, JavaScript and DOM
     * storage before the content is requested.
     */
    private void loadContent() {
        progressBar.setVisibility( View.VISIBLE );
        webView.setVisibility( View.GONE );

        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setUseWideViewPort( true );
        webSettings.setJavaScriptEnabled( true );
        webView.getSettings().setDomStorageEnabled( true );
        webView.setScrollBarStyle( View.SCROLLBARS_OUTSIDE_OVERLAY );
        loader.loadGrammarContent( content, new ResultCallback() {
            @Override
            public void onError( Object arg ) {
                // The error payload is cast to Example, so only an Example or null passes.
                onLoadError((Example) arg);
            }

            // The entry's translation field is inserted as raw HTML into the entry_content div.
            public void showContent( Example content ) {
                String contentHtml = content.getTranslation();
                webView.getSettings().setAllowFileAccess( true );
                webView.loadDataWithBaseURL( "file:///android_asset/html", "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "\t<title></title>\n" +
                        "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                        "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                        "    \n" +
                        "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                        "   \n" +
                        "    <link href=\"html/css/grammar.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "\n" +
                        "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "\t<div  class=\"entry_content\">" + contentHtml + "</div>\n" +
                        "    \n" +
                        "</body>\n" +
                        "</html>", "text/html", "utf-8", null );
                webView.setWebViewClient( new WebViewClient() {
                    @Override
                    public void onPageFinished( WebView view, String url ) {
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                        // links inside the page are never followed
                        try {
                            // A URL that cannot be parsed is caught and its stack trace printed;
                            // the method returns true either way.
                            URL parsedUrl = new URL( url );
                            if ( parsedUrl.getPath().startsWith( "/dictionary/" ) ) {
                                parsedUrl.getPath().replace( "/dictionary/", "" );
                            }
                        } catch ( MalformedURLException e ) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                } );

                // Once the page has been handed to the WebView, the spinner gives way to the web
                // view.
                progressBar.setVisibility( View.GONE );
                webView.setVisibility( View.VISIBLE );
            }

            // Only hides the spinner; the web view keeps whatever it showed before.
            public void onLoadError( Example content ) {
                progressBar.setVisibility( View.GONE );
            }

            @Override
            public void onSuccess( Object arg ) {
                // The success payload must be an Example, or the cast throws ClassCastException.
                showContent( (Example) arg );
            }
        } );
        // This runs right after the load request, so the web view is made visible whether or not
        // the content has arrived. The success and error paths hide the spinner.
        webView.reload();
        webView.setVisibility( View.VISIBLE );
    }

    /**
     * Must run after setContentView; binds the WebView that loadContent configures.
     */
    private void initViews() {
        closeButton = (ImageView) findViewById( R.id.ivClose );
        wrapperLayout = (RelativeLayout) findViewById( R.id.rlWrapper );
        contentLayout = (RelativeLayout) findViewById( R.id.rlContent );
        titleText = (TextView) findViewById( R.id.tvTitle );
        progressBar = (ProgressBar) findViewById( R.id.progressBar );
        webView = (WebView) findViewById( R.id.webview );
        topBarLayout = (RelativeLayout) findViewById( R.id.rlTopBar );
        closeButton.setOnClickListener( this );
    }

    /**
     * The theme colour string must parse with Color.parseColor, or it throws; the status bar is
     * tinted only on API 21 and up.
     */
    private void applyThemeColor() {
        String themeColor = PrefsStore.getThemeColor( this );
        if ( Build.VERSION.SDK_INT >= 21 ) {
            Window window = getWindow();
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
            window.setStatusBarColor( Color.parseColor( themeColor ) );
        }
        topBarLayout.setBackgroundColor( Color.parseColor( themeColor ) );
    }

    @Override
    public void onClick( View view ) {
        // The close button is the only view that reports clicks here.
        if ( view.getId() == R.id.ivClose ) {
            finish();
        }

    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_grammar_content_detail );

        initViews();
        applyThemeColor();

        loader = new GrammarRepository( GrammarContentDetailActivity.this );
        // The intent must carry an Example under "GRAMMAR_CONTENT", or setting the title fails.
        content = (Example) getIntent().getSerializableExtra( "GRAMMAR_CONTENT" );
        titleText.setText( content.getText() );

        // Runs after content and loader are set, since the request passes content to the
        // repository.
        loadContent();

        // Banner ad for the ad unit string resource, placed using the wrapper and content layouts.
        AdManager adManager = new AdManager( this );
        adManager.showBanner( getResources().getString( R.string.ads_1 ), wrapperLayout, contentLayout );
    }
}
