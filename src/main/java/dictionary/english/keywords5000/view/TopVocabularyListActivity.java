/*
 * Shows the word sets of one category, received in the intent under "TYPE", and filters them live
 * from a search field. LoadWordsTask hides the list behind a progress bar and asks
 * CategoryRepository for the category's words. Whatever onSuccess delivers is stored in the shared
 * words field. Then TopVocabularyListAdapter is built over that list on the main thread. The
 * adapter reports result counts so the activity can swap between the list and an empty notice. A
 * tap opens TopVocabularyListDetailActivity with the chosen set and the category.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.TopVocabularyListAdapter;
import dictionary.english.keywords5000.data.CategoryRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Category;
import dictionary.english.keywords5000.data.model.ExampleSet;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class TopVocabularyListActivity extends BaseAppCompatActivity implements TextWatcher, View.OnClickListener {
    RelativeLayout topBar;
    RelativeLayout wrapper;
    RelativeLayout contentLayout;
    ProgressBar progressBar;
    ImageView closeIcon;
    RecyclerView recyclerView;
    TextView titleView;
    TextView emptyView;
    EditText searchField;
    CategoryRepository wordRepository = null;
    Category topic = null;
    TopVocabularyListAdapter adapter = null;
    /**
     * Starts empty and is replaced, not appended to, by storeWords. showWords hands whatever list
     * this holds to the adapter.
     */
    ArrayList<ExampleSet> words = new ArrayList<ExampleSet>();

    private void bindViews() {
        closeIcon = (ImageView) findViewById(R.id.ivClose);
        wrapper = (RelativeLayout) findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerList);
        topBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        titleView = (TextView) findViewById(R.id.tvTitle);
        searchField = (EditText) findViewById(R.id.etValueSearch);
        emptyView = (TextView) findViewById(R.id.tvNotification);

        // This activity is registered both as the close icon's click listener and as the search
        // field's text watcher, so the interface methods below receive those events.
        closeIcon.setOnClickListener(this);
        searchField.addTextChangedListener(this);
    }

    private void applyStatusBarColor() {
        // Throws if the stored colour string cannot be parsed. The status bar is tinted only from
        // API 21, while the top bar is tinted on every version.
        String themeColor = PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(themeColor));
        }
        topBar.setBackgroundColor(Color.parseColor(themeColor));
    }

    /**
     * This filters on every edit, through adapter, which is assigned only when LoadWordsTask posts
     * its result; text typed before that is applied by showWords.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (adapter != null) {
            adapter.getFilter().filter(s);
        }
    }

    /**
     * Only afterTextChanged does work. This method and onTextChanged exist because TextWatcher
     * requires them.
     */
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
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
        setContentView(R.layout.activity_top_vocabulary_list);
        bindViews();
        applyStatusBarColor();

        wordRepository = new CategoryRepository(this);
        // The category must be passed as a Serializable extra under "TYPE". Without it, topic is
        // null and getName throws a NullPointerException.
        topic = (Category) getIntent().getSerializableExtra("TYPE");
        titleView.setText(topic.getName());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // execute is called with no arguments, so params is an empty array. The repository query
        // uses the topic field instead.
        LoadWordsTask loadCategory = new LoadWordsTask();
        loadCategory.execute();

        AdManager adsFactory = new AdManager(this);
        adsFactory.showBanner(getResources().getString(R.string.ads_1), wrapper, contentLayout);
    }

    public class LoadWordsTask extends AsyncTask< String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before the background work, so the list stays
            // hidden until showWords reveals it.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread, so the repository call in loadWords starts there too.
            return loadWords(params);
        }

        /**
         * The list is stored through onSuccess, while onError goes to the empty handleWordsError.
         * showWords reads words after this returns, so only a list delivered before
         * loadCategoryWords returns is shown. The String result is always null.
         */
        protected String loadWords(String... params) {
            wordRepository.loadCategoryWords(topic, new ResultCallback() {
                @Override
                public void onError(Object result) {
                    handleWordsError((ArrayList<ExampleSet>) result);
                }

                @Override
                public void onSuccess(Object object) {
                    storeWords((ArrayList<ExampleSet>) object);
                }
            });
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, where the views can be changed.
            showWords(result);
        }

        protected void showWords(String result) {
            // An empty list shows the empty notice straight away. The adapter is still created, so
            // the count callback and filtering work either way.
            if(words.size() > 0) {}
            else {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter = new TopVocabularyListAdapter(TopVocabularyListActivity.this, words, new TopVocabularyListAdapter.TopVocabularyListClickListener() {
                @Override
                public void onResultCountChanged(int size) {
                    // A positive size shows the list and hides the notice. Zero or less does the
                    // opposite.
                    if(size > 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onItemClick(ExampleSet currentExercise, int position) {
                    Intent i = new Intent(TopVocabularyListActivity.this, TopVocabularyListDetailActivity.class);
                    // Both extras are Serializable. TopVocabularyListDetailActivity reads them
                    // back under "ITEM" and "topVocabulary".
                    i.putExtra("ITEM", currentExercise);
                    i.putExtra("topVocabulary", topic);
                    startActivity(i);
                }
            });

            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);

            recyclerView.setAdapter(adapter);
            // The list is made visible even when words is empty. Only the filter call below,
            // through onResultCountChanged, can switch back to the empty notice.
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Re-applies any text typed while loading, because afterTextChanged skipped filtering
            // while adapter was null. An empty query is filtered the same way.
            adapter.getFilter().filter(searchField.getText());
        }

        protected void handleWordsError(ArrayList<ExampleSet> words) {}
        protected void storeWords(ArrayList<ExampleSet> result) {
            // Stores the list reference as given, so the adapter built in showWords holds this
            // same list object.
            words = result;
        }
    }
}
