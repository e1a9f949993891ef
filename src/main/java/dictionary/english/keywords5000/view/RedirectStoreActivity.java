/*
 * Opens the store page of the package held in PrefsStore.getFirstLoadPackage when the single
 * layout is tapped. The package name is read at tap time, so it always matches the current stored
 * value.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

/**
 * Show a page for redirecting to app in Google Play Store
 */

public class RedirectStoreActivity extends BaseAppCompatActivity implements View.OnClickListener {
    RelativeLayout redirectLayout;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlRedirect) {
            // The ACTION_VIEW intent is handled by whichever installed app claims this link, such
            // as a store app or a browser.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + PrefsStore.getFirstLoadPackage(this));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redirect_store);
        redirectLayout = (RelativeLayout) findViewById(R.id.rlRedirect);


        redirectLayout.setOnClickListener(this);
    }
}
