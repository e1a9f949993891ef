/*
 * Lists the words of one topic, passed in as the TOPIC extra, next to a right-side navigation
 * drawer. onCreate binds views, colors the bars and sets up the drawer fragment, then asks
 * WordRepository.loadTopicWords for the topic's words. A non-empty result gets a
 * SearchWordAdapter, and tapping a row opens WordDetailActivity on the whole list at that row.
 * Back closes an open drawer before it leaves the screen.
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
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.menu.MenuMoreAppDrawnerFragment;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class TopicWordActivity extends BaseAppCompatActivity implements View.OnClickListener {
    RelativeLayout topBar;
    RelativeLayout wrapper;
    RelativeLayout content;
    ImageView closeButton;
    ProgressBar progressBar;
    public RecyclerView wordList;
    TextView noResultText;
    WordRepository topicWordLoader;
    TextView titleText;
    ImageView moreButton;
    DrawerLayout drawerLayout = null;
    SearchWordAdapter wordAdapter;
    ArrayList<Word> words = new ArrayList<>();
    /**
     * Set from the TOPIC extra in onCreate; it must be non-null there, since its name is read at
     * once.
     */
    Topic topic = null;
    Toolbar toolbar;

    /**
     * The status bar is recolored only on API 21 and up, and topBar on every version. An
     * unparseable theme color makes Color.parseColor throw.
     */
    private void applyStatusBarColor() {
        String curColor = PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(curColor));
        }
        topBar.setBackgroundColor(Color.parseColor(curColor));
    }

    /**
     * topBar must be bound here before applyStatusBarColor uses it. Only the close and more
     * buttons get click handling.
     */
    private void bindViews() {
        wrapper = (RelativeLayout) findViewById(R.id.rlWrapper);
        content = (RelativeLayout) findViewById(R.id.rlContent);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        wordList = (RecyclerView) findViewById(R.id.recyclerList);
        noResultText = (TextView) findViewById(R.id.tvNotification);
        moreButton = (ImageView) findViewById(R.id.ivMore);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        topBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        titleText = (TextView) findViewById(R.id.tvTitle);

        //add event
        closeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            finish();
        } else {
            if (id == R.id.ivMore) {
                // The more button opens the drawer from the right edge, the same side
                // onBackPressed checks.
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_word);
        bindViews();
        applyStatusBarColor();
        topicWordLoader = new WordRepository(this);

        // The drawer fragment is found in the layout and given the drawer layout it controls.
        MenuMoreAppDrawnerFragment drawerFragment = (MenuMoreAppDrawnerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setupDrawer(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        Intent intent = getIntent();
        topic = (Topic) intent.getSerializableExtra("TOPIC");
        // For a topic named Food, the title reads Topic Food.
        titleText.setText("Topic " + topic.getName());
        topicWordLoader.loadTopicWords(topic, new ResultCallback<ArrayList<Word>>() {
            @Override
            public void onError(ArrayList<Word> words) {

            }

            @Override
            public void onSuccess(final ArrayList<Word> words) {
                if (words.size() > 0) {
                    noResultText.setVisibility(View.GONE);
                    wordList.setVisibility(View.VISIBLE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TopicWordActivity.this);
                    wordList.setLayoutManager(linearLayoutManager);
                    wordAdapter = new SearchWordAdapter(TopicWordActivity.this, words, new SearchWordAdapter.WordAdapterListener() {
                        @Override
                        public void onResultCount(int cnt) {

                        }

                        @Override
                        public void onItemClick(Word word, int position) {
                            Intent intent = new Intent(TopicWordActivity.this, WordDetailActivity.class);
                            Bundle b = new Bundle();
                            // The whole loaded list goes into the bundle, with the tapped position
                            // as index and an empty type.
                            b.putSerializable("objects", words);
                            b.putInt("index", position);
                            b.putString("type", "");
                            intent.putExtra("WORD", b);
                            startActivity(intent);
                        }

                        @Override
                        public void onLikeClick(Word word, int position) {

                        }
                    });
                    wordList.setItemAnimator(new DefaultItemAnimator());
                    wordList.setAdapter(wordAdapter);
                } else {
                    // A topic with no words shows No result in place of the list, and no adapter
                    // is created.
                    noResultText.setVisibility(View.VISIBLE);
                    noResultText.setText("No result");
                    wordList.setVisibility(View.GONE);
                }
            }
        });
        // Shows the banner with the ads_1 unit id inside the wrapper and content layouts.
        new AdManager(this).showBanner(this.getResources().getString(R.string.ads_1), wrapper, content);
    }


}
