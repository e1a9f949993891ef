/*
 * Full-screen interstitial that requests one ad when created and shows it as an image or a video,
 * depending on the resource string in the reply. The yes button or the video bar opens the target,
 * either a web link or a store page, and then reports the click. The no button and the close
 * control just finish. Leaving the screen always finishes it, so the ad is never shown again on
 * return.
 */
package dictionary.english.keywords5000.AdMinh;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import dictionary.english.keywords5000.R;

public class InterstitialActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    RelativeLayout botImageLayout;
    RelativeLayout botVideoLayout;
    RelativeLayout closeLayout;
    ProgressBar progressBar;
    TextView yesButton, noButton;
    VideoView videoView;
    ImageView imageView, videoThumb;
    TextView actionTextImage, actionTextVideo;

    /**
     * Created in onCreate and filled by the ad reply. onClick reads its resource and package from
     * it.
     */
    AdInfo adData = null;
    AdRequester adRequester = null;

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        botImageLayout = (RelativeLayout) findViewById(R.id.rlBotImage);
        botVideoLayout = (RelativeLayout) findViewById(R.id.rlBotVideo);
        noButton = (TextView) findViewById(R.id.tvNo);
        yesButton = (TextView) findViewById(R.id.tvYes);
        videoView = (VideoView) findViewById(R.id.vvVideo);
        closeLayout = (RelativeLayout) findViewById(R.id.rlClose);
        videoThumb = (ImageView) findViewById(R.id.ivVideo);
        actionTextImage = (TextView) findViewById(R.id.tva);
        actionTextVideo = (TextView) findViewById(R.id.tvv);
        imageView = (ImageView) findViewById(R.id.ivImage);

        // Stroke and fill share one colour, so each control shows as a solid rounded block.
        applyButtonStyle(noButton, "#4D000000");
        applyButtonStyle(yesButton, "#ffffff");
        applyButtonStyle(botVideoLayout, "#e63319");

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        botVideoLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    /**
     * Builds a rectangle with a 1px stroke, a fill and 10px corners in the given colour.
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    private void applyButtonStyle(View whichButton, String color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setStroke(1, Color.parseColor(color));
        shape.setCornerRadius(10f);
        shape.setColor(Color.parseColor(color));
        whichButton.setBackgroundDrawable(shape);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        adData = new AdInfo();
        adRequester = new AdRequester(this);
        // Views must be bound before loadAd, which shows the progress bar at once and fills views
        // later in its callback.
        bindViews();
        loadAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Opening the browser or store from onClick stops this activity, and this call ends it, so
        // pressing back does not return to the ad.
        finish();
    }

    @Override
    public void onClick(View v) {
        // No and close finish without reporting. Yes and the video bar open the target and report.
        // Other views are ignored.
        switch (v.getId()) {
            case R.id.tvNo:
            case R.id.rlClose:
                finish();
                return;
            case R.id.tvYes:
            case R.id.rlBotVideo:
                break;
            default:
                return;
        }
        Uri uri = null;
        Intent intent = null;
        // resource is "<media>,<target>", e.g. "image,app" or "video,web"
        String[] types = adData.getResource().split(",");
        // A web target uses packageName as a full link, and an app target builds a store details
        // link from the package id. Any other target opens nothing but still reports the click.
        if (types[1].equals("web")) {
            uri = Uri.parse(adData.getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (types[1].equals("app")) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + adData.getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        // The click is reported after the intent starts, whatever the target was.
        adRequester.reportClick(adData);
    }

    private void loadAd() {
        progressBar.setVisibility(View.VISIBLE);
        // appPackage and type are set before the request because its body reads them.
        adData.setAppPackage("dictionary.english.keywords5000");
        adData.setType("interstitial");

        adRequester.requestAd(adData, new AdListener() {
            @Override
            public void onAdLoaded(final AdInfo adData) {
                String[] types = adData.getResource().split(",");
                // Picasso loads the image in the background. The action text depends on the
                // target, and the bottom bar appears at once.
                if (types[0].equals("image")) {
                    Picasso.with(InterstitialActivity.this).load(adData.getUrl()).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                    if (types[1].equals("app"))
                        actionTextImage.setText("Install application");
                    else if (types[1].equals("web"))
                        actionTextImage.setText("Visit website");
                    botImageLayout.setVisibility(View.VISIBLE);
                } else if (types[0].equals("video")) {
                    // Only video ads show the close control and the video bar. The thumbnail
                    // appears only when the response gave a non-empty thumbnail address.
                    closeLayout.setVisibility(View.VISIBLE);
                    botVideoLayout.setVisibility(View.VISIBLE);
                    if (adData.getThumbnailUrl().length() > 0) {
                        Picasso.with(InterstitialActivity.this).load(adData.getThumbnailUrl()).into(videoThumb);
                        videoThumb.setVisibility(View.VISIBLE);
                    }
                    videoView.setVisibility(View.VISIBLE);
                    Uri video = Uri.parse(adData.getUrl());
                    videoView.setVideoURI(video);
                    // Playback starts as soon as the URI is set, without waiting for the user.
                    videoView.start();
                    if (types[1].equals("app"))
                        actionTextVideo.setText("Install application");
                    else if (types[1].equals("web"))
                        actionTextVideo.setText("Visit website");
                }
                // Runs for any media type once the ad loads, even one matching neither branch.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailed() {

            }
        });
    }
}
