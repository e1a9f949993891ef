/*
 * Shows AdMob banners and interstitials for the screens that call it. showBanner adds a hidden
 * smart banner to rlAds; when it loads, the banner is shown and rlContainer is pinned above it,
 * and when it fails the container goes back to full size and FacebookAds.loadBanner gets the same
 * two layouts. loadInterstitialAd shows an interstitial as soon as it is ready and reports to the
 * caller through LoadCallback, switching to FacebookAds.showInterstitial on failure. Each call
 * builds new ad objects, so calls share nothing but the Context.
 */
package dictionary.english.keywords5000.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.ads.FacebookAds;
import dictionary.english.keywords5000.data.AdsStore;

/**
 * Loads a banner at the bottom of rlAds and resizes rlContainer around it. If it fails, the chain
 * moves on to FacebookAds, and a Facebook failure moves on to CustomBannerAd. No banner once
 * remove-ads has set the ads row's open_banner_footer to 0.
 */
public class AdManager {
    /**
     * Every ad view, request and fallback is built from this Context, which also reads AdsStore
     * and the string resources.
     */
    private Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public void showBanner(final String AdId, final RelativeLayout rlAds, final RelativeLayout rlContainer) {
        // When getTotal() returns 0 the call ends before any view is created, so rlAds and
        // rlContainer stay untouched.
        if (new AdsStore(context).getAds().getTotal() == 0) {
            return;
        }
        final AdView mAdView = new AdView(context);
        // This fixed id is the anchor for the ABOVE rule set in the success callback. Without it,
        // that rule points at nothing.
        mAdView.setId(R.id.adView);
        // The view starts hidden, so the slot takes no space until the success callback shows it.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdUnitId(AdId);
        // SMART_BANNER sizes the ad to the screen width, and the WRAP_CONTENT height below lets
        // the view take the ad's own height.
        mAdView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout.LayoutParams height = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_BOTTOM puts the banner at the foot of rlAds.
        height.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        height.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mAdView.setLayoutParams(height);
        // Added before loading, so every call adds one more view to rlAds, even when earlier
        // banners are still there.
        rlAds.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // loadAd only starts the request; the result arrives later through the listener set just
        // below.
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
                // Fresh params replace whatever rlContainer had, including rules set in its layout
                // XML.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Content fills the parent but ends just above the banner.
                param.addRule(RelativeLayout.ABOVE, mAdView.getId());
                rlContainer.setLayoutParams(param);
            }

            @Override
            public void onAdFailedToLoad(int reason) {
                super.onAdFailedToLoad(reason);
                // The failed view stays in rlAds as GONE, and the content goes back to full size.
                // The fallback banner is then added to the same rlAds.
                mAdView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rlContainer.setLayoutParams(param);
                // Fall back to a Facebook banner
                FacebookAds ad = new FacebookAds(context);
                // The Facebook placement id comes from the ads_fb_1 string resource; because
                // FacebookAds gets the same rlAds and rlContainer, its banner goes into the same
                // slot.
                ad.loadBanner(context.getResources().getString(R.string.ads_fb_1), rlAds, rlContainer);

            }
        });
    }

    /**
     * callback.onLoaded runs only when interstitial.isLoaded() is true inside the success callback. On
     * failure the Facebook interstitial is tried instead, and callback is never called.
     */
    public void loadInterstitialAd(String AdId, LoadCallback callback) {
        // Each call builds a new InterstitialAd, which is never reused.
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(AdId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("AdsI", "onAdLoaded");
                // When isLoaded is false, nothing is shown and onLoaded is not called.
                if (interstitial.isLoaded()) {
                    // show() runs before onLoaded, so the ad is already on screen when the caller
                    // hears of it.
                    interstitial.show();
                    callback.onLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.i("AdsI", "onAdFailedToLoad");
                FacebookAds ad = new FacebookAds(context);
                // showInterstitial gets neither an id nor the callback, so the caller's
                // LoadCallback is never called on the Facebook path.
                ad.showInterstitial();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("AdsI", "onAdLoaded");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("AdsI", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("AdsI", "onAdClosed");
                // onClosed comes from onAdClosed, whether or not onLoaded was called
                // earlier.
                callback.onClosed();
            }
        });
    }

    /**
     * An abstract class, not an interface; callers extend it, usually with an anonymous class, and
     * must implement both methods.
     */
    public abstract static class LoadCallback {
        public abstract void onLoaded();

        /**
         * Runs each time the AdMob interstitial closes.
         */
        public abstract void onClosed();
    }
}
