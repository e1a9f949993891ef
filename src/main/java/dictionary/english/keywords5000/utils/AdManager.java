package dictionary.english.keywords5000.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.ads.FacebookAds;
import dictionary.english.keywords5000.data.AdsStore;

/**
 * Loads a banner at the bottom of rlAds and resizes rlContainer around it. If it fails, the chain
 * moves on to FacebookAds, and a Facebook failure moves on to CustomBannerAd. No banner once
 * remove-ads has set the ads row's open_banner_footer to 0.
 */
public class AdManager {
    private Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public void showBanner(final String AdId, final RelativeLayout rlAds, final RelativeLayout rlContainer) {
        if (new AdsStore(context).getAds().getTotal() == 0) {
            return;
        }
        final com.google.android.gms.ads.e mAdView = new com.google.android.gms.ads.e(context);
        // This fixed id is the anchor for the ABOVE rule set in the success callback. Without it,
        // that rule points at nothing.
        mAdView.setId(R.id.adView);
        // The view starts hidden, so the slot takes no space until the success callback shows it.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdUnitId(AdId);
        mAdView.setAdSize(com.google.android.gms.ads.d.g);
        RelativeLayout.LayoutParams height = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        height.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        height.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mAdView.setLayoutParams(height);
        rlAds.addView(mAdView);
        c_2 adRequest = new c_2.a().a();
        mAdView.a(adRequest);

        mAdView.setAdListener(new a_2() {
            @Override
            public void a() {
                super.a();
                mAdView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Content fills the parent but ends just above the banner.
                param.addRule(RelativeLayout.ABOVE, mAdView.getId());
                rlContainer.setLayoutParams(param);
            }

            @Override
            public void a(int reason) {
                super.a(reason);
                // The failed view stays in rlAds as GONE, and the content goes back to full size.
                // The fallback banner is then added to the same rlAds.
                mAdView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rlContainer.setLayoutParams(param);
                // Fall back to a Facebook banner
                FacebookAds ad = new FacebookAds(context);
                ad.loadBanner(context.getResources().getString(R.string.ads_fb_1), rlAds, rlContainer);

            }
        });
    }

    /**
     * callback.onLoaded runs only when interstitial.a() is true inside the success callback. On
     * failure the Facebook interstitial is tried instead, and callback is never called.
     */
    public void loadInterstitialAd(String AdId, LoadCallback callback) {
        final h interstitial = new h(context);
        interstitial.a(AdId);
        c_2 adRequest = new c_2.a().a();
        interstitial.a(adRequest);
        interstitial.a(new a_2() {
            @Override
            public void a() {
                super.a();
                Log.i("AdsI", "onAdLoaded");
                if (interstitial.a()) {
                    interstitial.c();
                    callback.onLoaded();
                }
            }

            @Override
            public void a(int errorCode) {
                super.a(errorCode);
                Log.i("AdsI", "onAdFailedToLoad");
                FacebookAds ad = new FacebookAds(context);
                ad.showInterstitial();
            }

            @Override
            public void b() {
                super.b();
                Log.i("AdsI", "onAdLoaded");
            }

            @Override
            public void d() {
                super.d();
                Log.i("AdsI", "onAdLeftApplication");
            }

            @Override
            public void c() {
                super.c();
                Log.i("AdsI", "onAdClosed");
                // onClosed comes from the c() callback, whether or not onLoaded was called
                // earlier.
                callback.onClosed();
            }
        });
    }

    public abstract static class LoadCallback {
        public abstract void onLoaded();

        public abstract void onClosed();
    }
}
