/*
 * Shows Facebook Audience Network ads in two one-shot ways: an interstitial that is shown as soon
 * as it loads, and a banner at the bottom of rlAds. When the banner loads, rlContainer gets a
 * bottom margin equal to the banner height. When it fails, the banner is hidden, rlContainer is
 * reset to plain match-parent params, and CustomBannerAd is asked for an in-house banner in the
 * same two views. Each call builds its own ad object, so calls share no ad state.
 */
package dictionary.english.keywords5000.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.AdsStore;
import dictionary.english.keywords5000.data.model.Stats;

public class FacebookAds {
    Stats cachedAd;
    private Context context;
    AdsStore cache;

    public FacebookAds(Context context) {
        this.context = context;
        cache = new AdsStore(context);
    }

    /**
     * The ad is shown as soon as it loads. onError only frees the ad, so a failed load ends here
     * with no further fallback; a dismissed ad is freed too.
     */
    public void showInterstitial() {

        // A new InterstitialAd is built per call, and the listener captures this local, so
        // overlapping calls never touch each other's ad.
        final InterstitialAd interstitialAd = new InterstitialAd(
                context,
                context.getResources().getString(R.string.ads_fb_fullsreen_1));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                interstitialAd.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.destroy();
            }
        });
        interstitialAd.loadAd();
    }

    public void loadBanner(final String AdId, final RelativeLayout rlAds, final RelativeLayout rlContainer) {
        // Re-read from AdsStore on every call, so it reflects the store at the time the banner was
        // requested.
        this.cachedAd = this.cache.getAds();

        // AdId is the Facebook placement id; the SDK fixes the banner height at 50 dp, so
        // WRAP_CONTENT below takes that height.
        final AdView adView = new AdView(this.context, AdId, AdSize.BANNER_HEIGHT_50);
        RelativeLayout.LayoutParams height  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        height.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        height.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(height);
        // The view joins rlAds before loading, so it holds the bottom slot while the request runs.
        rlAds.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adView.setVisibility(View.GONE);
                // With the Facebook banner gone, the margin is removed; CustomBannerAd sets its
                // own margin only if its ad loads.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rlContainer.setLayoutParams(param);
                // Fall back to the in-house banner
                CustomBannerAd customBannerAd = new CustomBannerAd(context);
                // An empty id is passed because CustomBannerAd uses it only to build its AdLayout,
                // not to choose the ad.
                customBannerAd.loadBanner("", rlAds, rlContainer);
            }


            @Override
            public void onAdLoaded(Ad ad) {
                adView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Converts dp to px, e.g. density 3.0 gives a 150 px margin. Unlike
                // AdManager, content is kept clear of the banner by a margin rather than an
                // ABOVE rule.
                int heightInPx = (int) (50 * context.getResources().getDisplayMetrics().density);
                param.setMargins(0, 0, 0, heightInPx);
                rlContainer.setLayoutParams(param);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // The load starts only after the listener is attached, so neither outcome can arrive
        // before it is set.
        adView.loadAd();
    }
}
