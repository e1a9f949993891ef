package dictionary.english.keywords5000.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import dictionary.english.keywords5000.R;

/**
 * Follows the same pattern as AdMobInterstitial: one shared instance, and init must run before
 * show.
 */
public class FacebookInterstitial {

    private InterstitialAd interstitial;

    public static FacebookInterstitial instance;

    private boolean loadFailed = false;

    private FbResultCallback listener;

    public static FacebookInterstitial getInstance() {
        if (instance == null) {
            instance = new FacebookInterstitial();
        }
        return instance;
    }

    private boolean isLoaded() {
        return interstitial != null && interstitial.isAdLoaded();
    }

    /**
     * Does nothing before init, and makes no new request while an ad is already loaded.
     */
    private void loadAd() {
        if (interstitial != null) {
            if (interstitial.isAdLoaded()) {
                return;
            }

            interstitial.loadAd();
        }
    }

    public void init(Context context) {
        this.interstitial = new InterstitialAd(context, context.getResources().getString(R.string.ads_fb_fullsreen_1));

        // Only a dismissal is passed on, to the callback of the last show; nothing reloads after a
        // display or an error. loadAd runs again only from show.
        this.interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (listener != null) {
                    listener.onResult(true);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }
        });

        this.loadAd();
    }

    public void show(Context context, FbResultCallback show) {
        // When an ad is loaded, the callback is stored in listener and hears true once the ad is
        // dismissed. false is reported only when nothing is loaded, after a new load has been started.
        if (this.isLoaded()) {

            this.loadFailed = false;
            this.listener = show;
            this.interstitial.show();
        } else {
            this.loadAd();
            show.onResult(false);
        }
    }

    public interface FbResultCallback {
        void onResult(boolean result);
    }
}
