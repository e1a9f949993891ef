/*
 * Full-screen list of other apps, fetched from ApiClient.fetchMoreApps with the "dict" argument.
 * onCreate binds the views, tints the status bar and top bar with the stored theme color, shows
 * the spinner and then starts the fetch. The success callback builds an AppListAdapter from the
 * returned items and swaps the spinner for the list. The close icon finishes the activity.
 */
package dictionary.english.keywords5000.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.AppListAdapter;
import dictionary.english.keywords5000.data.ApiClient;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.MoreApp;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class UsAppActivity extends BaseAppCompatActivity implements
        View.OnClickListener {

    ImageView closeButton;
    public RecyclerView recyclerView;
    ProgressBar progressBar;

    RelativeLayout topBar;

    AppListAdapter adapter;

    /**
     * Reads the theme color string from PrefsStore; Color.parseColor throws
     * IllegalArgumentException if it cannot parse it. The status bar is colored only on API 21 and
     * later, where setStatusBarColor exists and needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
     * the translucent flag cleared. The top bar is colored on every version.
     */
    private void applyStatusBarColor() {

        String themeColor = PrefsStore.getThemeColor(this);

        //Bar background color
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor(themeColor));
        }
        // End of bar background color

        topBar.setBackgroundColor(Color.parseColor(themeColor));
    }

    /**
     * Must run after setContentView, since each lookup searches the inflated layout;
     * applyStatusBarColor then needs the topBar found here.
     */
    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.ivClose);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        topBar = (RelativeLayout) findViewById(R.id.rlTopBar);

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_us_app);

        bindViews();
        applyStatusBarColor();

        // The spinner stays up until the fetch ends. After a failure the spinner is hidden and the
        // list stays hidden.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The layout manager is attached before the fetch so the list can take an adapter as soon
        // as results arrive.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        ApiClient.fetchMoreApps(this, "dict", new ResultCallback<ArrayList<MoreApp>>() {
            @Override
            public void onSuccess(ArrayList<MoreApp> items) {
                showApps(items);
            }

            @Override
            public void onError(ArrayList<MoreApp> errors) {
                ignoreApps(errors);
            }

            public void showApps(ArrayList<MoreApp> items) {
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                adapter = new AppListAdapter(UsAppActivity.this, items);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
            }

            public void ignoreApps(ArrayList<MoreApp> errors) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
