package dictionary.english.keywords5000.ads;

import android.content.Context;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.i;

import dictionary.english.keywords5000.R;

/**
 * One shared interstitial. init must run before show; otherwise loadAd does nothing and show
 * always reports false.
 */
public class AdMobInterstitial {

    private h interstitial;

    public static AdMobInterstitial instance;

    private boolean loadFailed = false;

    private ResultCallback listener;

    /**
     * The instance is created lazily on the first call, with no synchronization.
     */
    public static AdMobInterstitial getInstance() {
        if (instance == null) {
            instance = new AdMobInterstitial();
        }
        return instance;
    }

    private boolean isLoaded() {
        return interstitial != null && interstitial.a();
    }

    /**
     * Does nothing before init.
     */
    private void loadAd() {
        if (interstitial != null) {
            if (interstitial.b() || interstitial.a()) {
                return;
            }

            c_2 request = new c_2.a().a();
            interstitial.a(request);
        }
    }

    public void init(Context context) {

        i.a(context, context.getResources().getString(R.string.ads_id));
        this.interstitial = new h(context);
        this.interstitial.a(context.getResources().getString(R.string.ads_fullsreen_1));

        this.interstitial.a(new a_2() {
            @Override
            public void c() {
                super.c();

                if (listener != null) {
                    listener.onResult(true);
                }
                // The listener from the last show gets true, and then a new request starts.
                loadAd();
            }

            @Override
            public void a(int errorCode) {
                super.a(errorCode);
                // Retry only once after a failed load
                if (!loadFailed) {
                    // loadFailed is cleared only in show, so at most one retry happens between two
                    // shown ads.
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
            this.interstitial.c();
        } else {
            this.loadAd();
            // A request is started, but the caller hears false at once and does not wait for it.
            show.onResult(false);
        }
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }
}
