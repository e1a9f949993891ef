/*
 * Shows the recent words that WordRepository returns for the stored language, and opens the detail
 * screen for a tapped word. onCreate binds the views, tints the status bar and top bar with the
 * stored theme color, attaches the navigation drawer, then starts the load. Its callback either
 * fills the RecyclerView through SearchWordAdapter or shows a "No result" message. The close
 * button finishes the activity, while the more button and the back key open and close the
 * right-hand drawer.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.SearchWordAdapter;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.menu.MenuMoreAppDrawnerFragment;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class HistorySearchWordActivity extends BaseAppCompatActivity implements View.OnClickListener{

    ImageView closeButton, moreButton;
    public RecyclerView wordList;
    TextView notificationText;
    ProgressBar progressBar;
    WordRepository wordSearcher;
    SearchWordAdapter wordAdapter;
    ArrayList<Word> words;
    Toolbar toolbar;
    DrawerLayout drawerLayout = null;
    RelativeLayout wrapperLayout, contentLayout, topBar;

    public HistorySearchWordActivity() {
        words = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_search_word);

        // bindViews has to run first. applyStatusBarColor paints topBar, setupDrawer needs
        // drawerLayout, and the load callback writes to notificationText and wordList; all of
        // these would still be null otherwise.
        bindViews();
        applyStatusBarColor();
        wordSearcher = new WordRepository(this);
        // The cast assumes the layout holds a MenuMoreAppDrawnerFragment under
        // fragment_navigation_drawer. It is wired to the same DrawerLayout that the more button
        // and the back key later control.
        MenuMoreAppDrawnerFragment drawerFragment = (MenuMoreAppDrawnerFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setupDrawer(R.id.fragment_navigation_drawer, drawerLayout, toolbar);
        // The language is read from PrefsStore at creation, so changing it there affects which
        // words appear the next time this screen is created.
        wordSearcher.loadRecentWords(PrefsStore.getLanguage(this), 0, new ResultCallback() {
            // No-op overload. The generic onError below casts its argument so that this one is
            // selected, which means a failed load changes no views.
            public void onError(ArrayList<Word> errorMessage) {}

            @Override
            public void onError(Object object) {
                onError((ArrayList<Word>) object);
            }

            @Override
            public void onSuccess(Object object) {
                showWords((ArrayList<Word>)object);
            }
            public void showWords(final ArrayList<Word> results){

                // A non-empty result swaps the message for the list: for example, three words make
                // the list visible with three rows, while zero words hide the list and show "No
                // result" instead.
                if(results.size() > 0){
                    notificationText.setVisibility(View.GONE);
                    wordList.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(HistorySearchWordActivity.this);
                    wordList.setLayoutManager(layoutManager);
                    // The adapter gets the same results list that the click handler bundles, so
                    // the index it reports is a position in that list.
                    wordAdapter = new SearchWordAdapter(HistorySearchWordActivity.this, results, new SearchWordAdapter.WordAdapterListener() {
                        @Override
                        public void onItemClick( Word word, int index) {
                            Intent intent = new Intent(HistorySearchWordActivity.this, WordDetailActivity.class);
                            Bundle bundle = new Bundle();
                            // The whole list is sent with the tapped index so the detail screen
                            // can find the word within it; tapping the third row, for example,
                            // sends index 2 with all results. The list goes as a Serializable, so
                            // each Word is written by Java serialization.
                            bundle.putSerializable("objects", results);
                            bundle.putInt("index", index);
                            bundle.putString("type","");
                            // Everything travels under the single WORD extra, so the receiving
                            // activity must read this bundle rather than top-level extras.
                            intent.putExtra("WORD", bundle);
                            startActivity(intent);
                        }

                        // Count and like events from the adapter are ignored on this screen.
                        @Override
                        public void onResultCount(int count) {

                        }

                        @Override
                        public void onLikeClick(Word word, int index) {

                        }
                    });
                    wordList.setItemAnimator(new DefaultItemAnimator());
                    wordList.setAdapter(wordAdapter);
                }else {
                    notificationText.setVisibility(View.VISIBLE);
                    notificationText.setText("No result");
                    wordList.setVisibility(View.GONE);
                }
            }
        });

        new AdManager(this).showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);
    }

    private void bindViews() {
        wrapperLayout = (RelativeLayout)findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout)findViewById(R.id.rlContent);
        closeButton = (ImageView)findViewById(R.id.ivClose);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        wordList = (RecyclerView)findViewById(R.id.recyclerList);
        notificationText = (TextView)findViewById(R.id.tvNotification);
        moreButton = (ImageView)findViewById(R.id.ivMore);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        topBar = (RelativeLayout)findViewById(R.id.rlTopBar);
        closeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * Color.parseColor throws on a string it cannot read, so the stored theme color must be in a
     * form it accepts, such as #RRGGBB. The window flags are needed for setStatusBarColor to take
     * effect and exist only from Lollipop on; older versions get only the top bar tint.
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

    @Override
    public void onBackPressed() {
        // Back closes an open right-hand drawer first, the same edge that ivMore opens, and leaves
        // the screen only when that drawer is closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the two buttons registered in bindViews reach here; any other id falls through and does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.ivClose) {
            finish();
        }else if(id == R.id.ivMore) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }

    }
}
