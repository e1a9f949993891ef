/*
 * Shows a splash screen, then reads a stored flag that says whether the database is ready. If it
 * is ready, ads are initialised and MainActivity is started after a short delay. If not, a
 * progress bar is left showing. In both cases a DatabaseHelper is built on a background thread
 * with a copy callback that logs the start and the progress. When copying finishes, that callback
 * checks the flag again. The activity finishes itself in onStop.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.AdsStore;
import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

public class SplashActivity extends BaseAppCompatActivity {
    /**
     * Delay in milliseconds before MainActivity starts on the path where the database is already
     * ready.
     */
    private int splashDelay = 200;
    private int counter = 0;
    private Handler handler = new Handler();
    public DatabaseHelper copyTask;
    ProgressBar progressBar;
    TextView subtitleView;
    AdsStore adsStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        subtitleView = (TextView) findViewById(R.id.tvSoa);
        adsStore = new AdsStore(this);
        // On the ready path, MainActivity is posted after splashDelay. On the not-ready path,
        // navigation is left to the copy callback below.
        if(!PrefsStore.isDbReady(SplashActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);

        } else {
            adsStore.initAds();
            progressBar.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                }
            }, splashDelay);
        }

        // Makes the same progress-bar choice again from the same flag. The result matches what the
        // first branch already set.
        if(!PrefsStore.isDbReady(SplashActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);

        } else {
            progressBar.setVisibility(View.GONE);

        }

        // DatabaseHelper is constructed off the main thread. The callback methods run on whichever
        // thread the helper calls them from.
        new Thread(new Runnable() {
            @Override
            public void run() {
                copyTask =  new DatabaseHelper(SplashActivity.this, new DatabaseHelper.CopyCallback(){
                    @Override
                    public void onCopyStart() {
                        Log.d("T1", "START COPY");
                    }

                    @Override
                    public void onCopyProgress(int progress) {
                        Log.d("T1", progress + "");
                    }

                    @Override
                    public void onCopyFinished() {

                        // MainActivity is started and ads are initialised only if the flag still
                        // reads not ready when copying finishes. If it reads ready, only the
                        // progress bar is hidden.
                        if(!PrefsStore.isDbReady(SplashActivity.this)) {
                            progressBar.setVisibility(View.VISIBLE);
                            adsStore.initAds();
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            SplashActivity.this.startActivity(intent);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop removes the splash from the back stack once another screen covers
        // it, so going back from MainActivity does not return here.
        finish();
    }
}
