/*
 * Lists the entries ApiClient.fetchMoreApps returns for the "dict" key in a vertical RecyclerView.
 * onCreate binds the views, tints the bars, shows the progress bar with the list hidden, sets the
 * layout manager and then starts the fetch. The success callback swaps the two views' visibility
 * and attaches an adapter over the returned list. On error nothing changes, so the progress bar
 * stays on screen.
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
import dictionary.english.keywords5000.adapter.UsDictionaryAdapter;
import dictionary.english.keywords5000.data.ApiClient;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.MoreApp;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class DictionaryUsActivity extends BaseAppCompatActivity implements View.OnClickListener {
    ImageView closeButton;

    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Stays null until a fetch succeeds, and a new adapter is built for each successful result.
     */
    UsDictionaryAdapter adapter = null;
    RelativeLayout topBar;

    private void initViews(){
        closeButton = (ImageView)findViewById(R.id.ivClose);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerList);
        topBar = (RelativeLayout)findViewById(R.id.rlTopBar);

        closeButton.setOnClickListener(this);
    }


    /**
     * Needs topBar, so it runs after initViews. On versions below API 21 only the top bar takes
     * the color.
     */
    private void applyStatusBarColor() {

        String color = PrefsStore.getThemeColor(this);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }
        topBar.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void onClick(View v) {
        if(R.id.ivClose == v.getId()){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_us);
        initViews();

        applyStatusBarColor();

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Set before the fetch so the list can lay out as soon as an adapter is attached.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        ApiClient.fetchMoreApps(this, "dict", new ResultCallback() {
            // The Object overrides cast the result to a list of MoreApp and pass it to the typed
            // overloads; the error overload does nothing.
            @Override
            public void onError(Object obj) {
                onError((ArrayList<MoreApp>)obj);
            }

            public void onError(ArrayList<MoreApp> apps) {

            }

            @Override
            public void onSuccess(Object obj) {
                onSuccess((ArrayList<MoreApp>)obj);
            }

            // Shows the loaded list in place of the progress bar
            public void onSuccess(ArrayList<MoreApp> apps){
                // The list is made visible before the adapter is set, so the items appear in place
                // of the spinner.
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                adapter = new UsDictionaryAdapter(DictionaryUsActivity.this, apps);
                RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                recyclerView.setItemAnimator(itemAnimator);
                recyclerView.setAdapter(adapter);

            }
        });
    }
}
