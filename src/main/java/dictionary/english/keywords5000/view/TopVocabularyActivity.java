/*
 * Shows six fixed vocabulary categories, each an id and a display title, in a RecyclerView through
 * TopVocabularyAdapter. The categories are built in memory in onCreate, and their display order is
 * the order they are added. The status bar and top bar are tinted with the stored theme colour. A
 * banner ad is placed under the content, and the close icon finishes the activity.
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
import dictionary.english.keywords5000.adapter.TopVocabularyAdapter;
import dictionary.english.keywords5000.data.model.Category;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class TopVocabularyActivity extends BaseAppCompatActivity implements View.OnClickListener {
    RelativeLayout topBar;
    RelativeLayout wrapper;
    RelativeLayout contentLayout;
    ProgressBar progressBar;
    ImageView closeIcon;
    RecyclerView recyclerView;
    TopVocabularyAdapter adapter = null;

    private void bindViews() {
        closeIcon = (ImageView) findViewById(R.id.ivClose);
        wrapper = (RelativeLayout) findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerList);
        topBar = (RelativeLayout) findViewById(R.id.rlTopBar);

        closeIcon.setOnClickListener(this);
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the stored
     * theme colour must be a valid colour string such as "#RRGGBB". From API 21, setStatusBarColor
     * needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared to take
     * effect. Older devices only get the top bar tinted.
     */
    private void applyStatusBarColor() {
        String themeColor = PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(themeColor));
        }
        topBar.setBackgroundColor(Color.parseColor(themeColor));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_vocabulary);
        // bindViews must run before applyStatusBarColor, because applyStatusBarColor reads topBar.
        bindViews();
        applyStatusBarColor();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<Category> results = new ArrayList<Category>();
        // Ids 1 to 6 pair with the titles shown. The order of the add calls below sets the row
        // order.
        Category nouns  = new Category(1,"Top 1500 nouns");
        Category verbs = new Category(2,"Top 1000 verbs");
        Category adjectives  = new Category(3,"Top 500 adjectives");
        Category adverbs  = new Category(4,"Top 250 adverbs");
        Category pronouns  = new Category(5,"Top 60 pronouns");
        Category prepositions  = new Category(6,"Top 50 prepositions");
        results.add(nouns);
        results.add(verbs);
        results.add(adjectives);
        results.add(adverbs);
        results.add(pronouns);
        results.add(prepositions);

        adapter = new TopVocabularyAdapter(this, results);
        // The default animator only animates changes the adapter reports. Here the list is set
        // once.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);

        AdManager adsFactory = new AdManager(this);
        // The banner unit id comes from a string resource, and the wrapper and content layouts are
        // handed to AdManager with it.
        adsFactory.showBanner(getResources().getString(R.string.ads_1), wrapper, contentLayout);
    }
}
