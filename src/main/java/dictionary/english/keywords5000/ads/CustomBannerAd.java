/*
 * Shows an in-house banner fetched through AdRequester. loadBanner adds a 50 dp bottom-aligned
 * AdLayout to rlAds at once, then requests a "banner" ad for this app's package. On failure the
 * layout is hidden. On success an ImageView loaded by Picasso fills the layout, and rlContainer
 * gets a bottom margin of the same height. Tapping the image reports the click and opens either
 * the ad's web link or its Play Store page. openInterstitial only starts InterstitialActivity.
 */
package dictionary.english.keywords5000.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import dictionary.english.keywords5000.AdMinh.AdInfo;
import dictionary.english.keywords5000.AdMinh.AdLayout;
import dictionary.english.keywords5000.AdMinh.AdListener;
import dictionary.english.keywords5000.AdMinh.AdRequester;
import dictionary.english.keywords5000.AdMinh.InterstitialActivity;
import dictionary.english.keywords5000.data.AdsStore;

public class CustomBannerAd {
    private Context context;
    AdsStore cache;
    AdRequester adRequester;

    public CustomBannerAd(Context context) {
        this.context = context;
        cache = new AdsStore(this.context);
        adRequester = new AdRequester(context);
    }

    public void openInterstitial() {
        Intent webIntent = new Intent(this.context, InterstitialActivity.class);
        context.startActivity(webIntent);
    }

    /**
     * AdId is used only to build the AdLayout; the ad request itself carries just the package and
     * type.
     */
    public void loadBanner(final String AdId, final RelativeLayout rlAds, final RelativeLayout rlContainer) {
        final AdLayout bannerLayout = new AdLayout(context, AdId);
        // Converts 50 dp to pixels and truncates, e.g. density 2.625 gives 131.25, stored as 131.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (50 * context.getResources().getDisplayMetrics().density));
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerLayout.setLayoutParams(param);
        rlAds.addView(bannerLayout);
        AdInfo requestInfo = new AdInfo();
        requestInfo.setAppPackage("dictionary.english.keywords5000");
        requestInfo.setType("banner");

        adRequester.requestAd(requestInfo, new AdListener() {
            @Override
            public void onAdFailed() {
                // Only the banner slot is hidden; rlContainer's layout params are left as the
                // caller set them.
                bannerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(final AdInfo adInfo) {
                ImageView iv = new ImageView(context);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                iv.setLayoutParams(param);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Picasso loads the image asynchronously, so the view is added and shown before
                // the picture arrives.
                Picasso.with(context).load(adInfo.getUrl()).into(iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is reported before the intent starts, so it is counted even if
                        // no app can handle the link.
                        adRequester.reportClick(adInfo);
                        Intent intent;
                        Uri uri;

                        // "web" ads link to a URL, the others to a Play Store package
                        if (adInfo.getType().equals("web")) {
                            uri = Uri.parse(adInfo.getPackageName());
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                        } else {
                            // The ad's package name is appended as the id query value of the store
                            // page URL.
                            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + adInfo.getPackageName());
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                        }
                        context.startActivity(intent);
                    }
                });
                bannerLayout.addView(iv);
                bannerLayout.setVisibility(View.VISIBLE);
                // The new params replace rlContainer's old ones entirely, so any rules it had are
                // dropped, and only the 50 dp bottom margin keeps content clear of the banner.
                RelativeLayout.LayoutParams paramContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                int heightInPx = (int) (50 * context.getResources().getDisplayMetrics().density);
                paramContent.setMargins(0, 0, 0, heightInPx);
                rlContainer.setLayoutParams(paramContent);
            }
        });
    }
}
