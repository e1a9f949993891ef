/*
 * Keeps one lazily created holder for an AdMob interstitial that is loaded ahead of time and shown
 * on demand. init must run before anything else, because loadAd does nothing while interstitial is
 * null; init also starts the first load. show displays a ready ad and stores the caller's
 * callback, which hears true when the ad closes, and closing starts the next load. When no ad is
 * ready, show starts a load and reports false at once. loadFailed allows one retry after a failed
 * load and is cleared only when an ad is shown.
 */
package dictionary.english.keywords5000.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import dictionary.english.keywords5000.R;

public class AdMobInterstitial {

    private InterstitialAd interstitial;

    public static AdMobInterstitial instance;

    private boolean loadFailed = false;

    /**
     * Callback from the last show that found an ad ready; it is replaced on each such show and
     * never cleared.
     */
    private ResultCallback listener;

    public static AdMobInterstitial getInstance() {
        if (instance == null) {
            instance = new AdMobInterstitial();
        }
        return instance;
    }

    private boolean isLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }

    private void loadAd() {
        if (interstitial != null) {
            // Skipping while a request is in flight or an ad is ready keeps repeated show calls
            // from stacking requests.
            if (interstitial.isLoading() || interstitial.isLoaded()) {
                return;
            }

            AdRequest request = new AdRequest.Builder().build();
            interstitial.loadAd(request);
        }
    }

    public void init(Context context) {

        MobileAds.initialize(context, context.getResources().getString(R.string.ads_id));
        this.interstitial = new InterstitialAd(context);
        this.interstitial.setAdUnitId(context.getResources().getString(R.string.ads_fullsreen_1));

        this.interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                if (listener != null) {
                    listener.onResult(true);
                }
                // Starts loading the next ad so a later show can find one ready.
                loadAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Retry only once after a failed load
                if (!loadFailed) {
                    loadFailed = true;
                    loadAd();
                }
            }
        });

        this.loadAd();
    }

    public void show(Context context, ResultCallback show) {
        if (this.isLoaded()) {

            this.loadFailed = false;
            this.listener = show;
            this.interstitial.show();
        } else {
            this.loadAd();
            // The false result is delivered synchronously, before the new load can finish.
            show.onResult(false);
        }
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }
}
