/*
 * Shows one word's picture in a zoomable WebView, with a banner ad, a right-side drawer and an
 * occasional interstitial ad. onCreate reads the "WORD" and "IMG" extras, sets the title from the
 * word and calls loadHtml, which wraps the image URL in a small HTML page and then calls
 * loadResults. loadResults asks AdsStore.incrementHit for a Progress and uses it, together with
 * the Stats read in onCreate, to decide whether to load the interstitial. The close icon finishes
 * the activity, and the more icon opens the drawer that back closes.
 */
package dictionary.english.keywords5000.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.AdsStore;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Progress;
import dictionary.english.keywords5000.data.model.Stats;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.menu.MenuMoreAppDrawnerFragment;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

public class WordDetailPictureActivity extends BaseAppCompatActivity implements
        View.OnClickListener {

    Word word;
    Toolbar toolbar;
    RelativeLayout wrapperLayout, topBarLayout, contentLayout;
    TextView notificationText, titleText;
    WebView webView;

    ImageView closeButton, moreButton;
    ProgressBar progressBar;

    DrawerLayout drawerLayout = null;
    AdManager adManager = null;
    /**
     * Read once from wordService.getAds() in onCreate. The callback in loadResults reads its
     * streak, so it has to be set before loadHtml runs.
     */
    Stats session = null;
    AdsStore wordService = null;
    /**
     * Image address taken from the "IMG" extra and placed in the img tag that loadHtml builds.
     */
    String imageUrl = "";

    /**
     * The status bar is tinted only on API 21 and later; the top bar is tinted on every version.
     * Color.parseColor throws IllegalArgumentException on a theme string it cannot parse.
     */
    private void applyStatusBarColor() {

        String themeColor = PrefsStore.getThemeColor(this);

        //Bar background color
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor(themeColor));
        }
        // End of bar background color

        topBarLayout.setBackgroundColor(Color.parseColor(themeColor));
    }

    private void loadHtml() {

        String img = "<img src=\" " + imageUrl + "\"/>";

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.loadDataWithBaseURL("file:///android_asset/html",
                "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "\t<title></title>\n" +
                        "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                        "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                        "    \n" +
                        "   \n" +
                        "    <link href=\"html/css/image.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "\t<div class=\"wrapper\">" + img+"</div>\n"+
                        "</div>\n" +
                        "    \n" +
                        "</body>\n" +
                        "</html>", "text/html", "utf-8", null);

        loadResults();
    }

    private void bindViews() {

        wrapperLayout = (RelativeLayout) findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);

        notificationText = (TextView) findViewById(R.id.tvNotification);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        moreButton = (ImageView) findViewById(R.id.ivMore);
        webView = (WebView) findViewById(R.id.webview);

        titleText = (TextView) findViewById(R.id.tvTitle);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        topBarLayout = (RelativeLayout) findViewById(R.id.rlTopBar);

        closeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    private void loadResults() {

        // The "post" argument and the callback go to AdsStore. onError ignores a failure, so no ad
        // is considered in that case.
        wordService.incrementHit("post", new ResultCallback<Progress>() {
            @Override
            public void onSuccess(Progress session) {
                maybeShowInterstitial(session);
            }

            @Override
            public void onError(Progress error) {
                ignoreProgress(error);
            }

            public void ignoreProgress(Progress error) {

            }

            // The parameter session shadows the activity field:
            // WordDetailPictureActivity.this.session reaches the Stats field, while plain session
            // is the returned Progress. An interstitial is loaded only when the streak is 1 and
            // the skipped count is above 2 and a multiple of 4. Skipped 4 or 8 loads one; 3 or 6
            // does not; 0 fails the first test.
            public void maybeShowInterstitial(Progress session) {

                if (WordDetailPictureActivity.this.session.getStreak() == 1) {
                    if (session.getSkipped() > 2) {

                        if (session.getSkipped() % 4 == 0) {

                            adManager.loadInterstitialAd(
                                    getResources().getString(R.string.ads_fullsreen_1),
                                    new AdManager.LoadCallback() {
                                        @Override
                                        public void onLoaded() {

                                        }

                                        @Override
                                        public void onClosed() {

                                        }
                                    }
                            );
                        }
                    }
                }
            }
        });
    }

    /**
     * Back goes to the right-edge drawer when isDrawerOpen reports true for it. Otherwise the default
     * back handling runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.ivClose) {
            finish();
        } else if (id == R.id.ivMore) {
            // Opens the drawer on the same edge that onBackPressed checks and closes.
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail_picture);
        bindViews();
        applyStatusBarColor();

        // The drawer fragment is looked up in the inflated layout and wired to the drawerLayout
        // bound above, so this must follow bindViews.
        MenuMoreAppDrawnerFragment drawerFragment = (MenuMoreAppDrawnerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setupDrawer(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        // adManager is kept for the interstitial in loadResults; a second AdManager below shows
        // the banner in wrapperLayout and contentLayout.
        adManager = new AdManager(this);

        wordService = new AdsStore(this);
        session = wordService.getAds();

        notificationText.setVisibility(View.GONE);

        // The caller must supply a Word under "WORD", and its getWord text becomes the title.
        // session, wordService and adManager are set before loadHtml because loadHtml leads to
        // loadResults, whose callback uses them.
        word = (Word) getIntent().getSerializableExtra("WORD");
        imageUrl = getIntent().getStringExtra("IMG");
        titleText.setText(word.getWord());
        loadHtml();

        AdManager storeAds = new AdManager(this);
        storeAds.showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);


    }
}
