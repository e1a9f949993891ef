/*
 * Lists the apps that ApiClient fetches in a RecyclerView. onCreate binds the views, colors the
 * status bar and top bar from the stored theme, and shows the progress bar with the list hidden,
 * then starts the fetch. On success the callback hides the spinner, shows the list and fills it
 * through LongmanStoreAdapter. The close button is the only click handled, and it finishes the
 * activity.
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
import dictionary.english.keywords5000.adapter.LongmanStoreAdapter;
import dictionary.english.keywords5000.data.ApiClient;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.AppInfo;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class LongmanStoreActivity extends BaseAppCompatActivity  implements View.OnClickListener{

    ImageView closeButton;
    RecyclerView storeList;
    ProgressBar progressBar;
    LongmanStoreAdapter storeAdapter = null;
    RelativeLayout topBar;

    public LongmanStoreActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longman_store);

        bindViews();
        applyStatusBarColor();

        // The spinner is shown and the list hidden before the request starts, so nothing empty
        // appears while waiting; showApps reverses both.
        progressBar.setVisibility(View.VISIBLE);
        storeList.setVisibility(View.GONE);
        // The layout manager is set here, before any results exist, so showApps only has to attach
        // the adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        storeList.setLayoutManager(layoutManager);
        ArrayList<AppInfo> apps = new ArrayList<>();

        ApiClient.fetchApps(this, new ResultCallback() {
            // No-op overload, reached through the cast in the generic onError, so a failed fetch
            // changes no views.
            public void onError(ArrayList<AppInfo> errorMessage) {}

            @Override
            public void onError(Object object) {
                onError((ArrayList<AppInfo>) object);
            }

            @Override
            public void onSuccess(Object object) {
                showApps((ArrayList<AppInfo>)object);
            }

            // Each success builds a new adapter over the returned list. There is no size check, so
            // an empty result still hides the spinner and shows an empty list.
            public void showApps(final ArrayList<AppInfo> results){
                storeList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                storeAdapter = new LongmanStoreAdapter(LongmanStoreActivity.this, results);
                storeList.setItemAnimator(new DefaultItemAnimator());
                storeList.setAdapter(storeAdapter);
            }
        });
    }

    private void bindViews() {
        closeButton = (ImageView)findViewById(R.id.ivClose);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        storeList = (RecyclerView)findViewById(R.id.recyclerList);
        topBar = (RelativeLayout)findViewById(R.id.rlTopBar);
        closeButton.setOnClickListener(this);
    }

    /**
     * Colors the status bar (Lollipop and later only, where the window flags are required for
     * setStatusBarColor) and the top bar with the stored theme color, which must be a string
     * Color.parseColor can read.
     */
    private void applyStatusBarColor() {
        String themeColor = PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(themeColor));
        }
        topBar.setBackgroundColor(Color.parseColor(themeColor));
    }

    /**
     * ivClose is the only view registered in bindViews, so any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.ivClose) {
            finish();
        }

    }
}
