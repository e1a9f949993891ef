/*
 * Shows the top 1000 spoken or written words, chosen by the TYPE extra, with a search box and
 * paging. Every list load goes through WordRepository.loadWordPage. Its result is stored in words
 * and passed to HistoryPresenter.showHistory. onWordsLoaded, the WordsLoadListener callback, then
 * builds a fresh TopWordAdapter over that list. Typing restarts at page 1 in "search" mode, and an
 * empty box reloads the "top" list. More pages are appended by the PrepareListener only while the
 * box is empty, and tapping a row fetches its full Word by id and opens WordDetailActivity.
 */
package dictionary.english.keywords5000.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.TopWordAdapter;
import dictionary.english.keywords5000.audio.PrepareListener;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.data.model.SentenceItem;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.presenter.HistoryPresenter;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

/**
 * The activity is its own text watcher for the search box, its own click listener for the three
 * buttons and its own WordsLoadListener.
 */
public class TopWordsActivity extends BaseAppCompatActivity implements TextWatcher, View.OnClickListener, WordsLoadListener {

    /**
     * List held by the current adapter. onPrepare appends to it in place, and a null entry stands
     * for the loading row while a page is fetched.
     */
    ArrayList<SentenceItem> words = new ArrayList<>();
    /**
     * Read from the TYPE extra. "S" selects the spoken titles and any other value the written
     * ones; the value is also passed to every loadWordPage call and to each adapter.
     */
    String wordType;
    TextView titleText;
    TextView notificationText;
    EditText searchEdit;
    RecyclerView wordList;
    ImageView closeButton;
    ImageView dictButton;
    WordRepository wordRepository=null;
    HistoryPresenter presenter=null;
    RelativeLayout searchBox;
    RelativeLayout resultLayout;
    RelativeLayout searchWrapper;
    ImageView closeSearchButton;
    /**
     * Replaced by a new adapter on every non-empty onWordsLoaded, so code must read this field
     * rather than keep an earlier adapter.
     */
    TopWordAdapter wordAdapter=null;
    /**
     * Kept so that each adapter built in onWordsLoaded gets the same paging listener as the first
     * one.
     */
    PrepareListener loadMoreListener;
    TextView wordTitleText;
    /**
     * 1-based page of the list. It is reset to 1 on every text change and raised by one for each
     * load-more request.
     */
    int page=1;
    RelativeLayout wrapper;
    RelativeLayout content;

    /**
     * Recolors the bars first, then sets the toolbar title from a string resource and the list
     * heading from fixed text. wordType must be non-null here, since equals is called on it.
     */
    private void updateTitle() {
        applyStatusBarColor();
        if (wordType.equals("S")) {
            titleText.setText(getResources().getString(R.string.item_menu_topword));
            wordTitleText.setText("Top 1000 spoken words");
        }
        else {
            titleText.setText(getResources().getString(R.string.item_menu_topwordw));
            wordTitleText.setText("Top 1000 written words");
        }
    }

    /**
     * Must run after setContentView and before applyStatusBarColor, which paints searchWrapper.
     * The activity itself handles text changes and the clicks of all three buttons.
     */
    private void bindViews() {
        searchWrapper=(RelativeLayout)findViewById(R.id.rlWrapSearch);
        wrapper=(RelativeLayout)findViewById(R.id.rlWrapper);
        content=(RelativeLayout)findViewById(R.id.rlContent);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        titleText=(TextView)findViewById(R.id.tvTopTitle);
        dictButton=(ImageView)findViewById(R.id.ivDict);
        searchEdit=(EditText)findViewById(R.id.etValueSearch);
        searchBox=(RelativeLayout)findViewById(R.id.rlBoxSearch);
        resultLayout=(RelativeLayout)findViewById(R.id.rlResult);
        notificationText=(TextView)findViewById(R.id.tvNotification);
        wordList=(RecyclerView)findViewById(R.id.recyclerList);
        wordTitleText=(TextView)findViewById(R.id.tvTitleWord);
        closeSearchButton=(ImageView)findViewById(R.id.ivCloseEditSearch);
        searchEdit.addTextChangedListener(this);
        closeButton.setOnClickListener(this);
        dictButton.setOnClickListener(this);
        closeSearchButton.setOnClickListener(this);
    }

    /**
     * Reads the theme color string from PrefsStore; Color.parseColor throws
     * IllegalArgumentException if it cannot parse it. The status bar is recolored only on API 21
     * and up, where setStatusBarColor exists, but the search bar background is recolored on every
     * version.
     */
    private void applyStatusBarColor() {
        String curColor= PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();

            // setStatusBarColor only takes effect with system bar backgrounds drawn and
            // translucent status cleared, so both flags are set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(curColor));
        }

        searchWrapper.setBackgroundColor(Color.parseColor(curColor));

    }

    /**
     * A non-empty list becomes words and gets a new adapter wired to the shared loadMoreListener.
     * An empty list hides the list and shows "No results".
     */
    @Override
    public void onWordsLoaded(ArrayList<SentenceItem> items) {
        if (items.size() > 0) {
            words = items;
            resultLayout.setVisibility(View.VISIBLE);
            wordList.setVisibility(View.VISIBLE);
            notificationText.setVisibility(View.GONE);
            // each adapter watches the list's scrolling; the one shown alone loads more
            wordList.clearOnScrollListeners();
            wordAdapter = new TopWordAdapter(this, words, wordType,wordList, new TopWordAdapter.WordClickListener() {
                @Override
                public void onResultCount(int cnt) {
                    // A reported count of zero swaps the list for the centered no_result message;
                    // any other count shows the list again.
                    if (cnt == 0) {
                        wordList.setVisibility(View.GONE);
                        notificationText.setGravity(Gravity.CENTER_HORIZONTAL);
                        notificationText.setText(getResources().getString(R.string.no_result));
                        notificationText.setVisibility(View.VISIBLE);
                    } else {
                        wordList.setVisibility(View.VISIBLE);
                        notificationText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onItemClick(SentenceItem item, int position) {
                    // The row holds only an id, so the full Word is fetched before opening the
                    // detail screen. onError does nothing, so an id with no Word opens no screen.
                    wordRepository.loadWordById(item.getId(), new ResultCallback<Word>() {
                        @Override
                        public void onError(Word word) {

                        }

                        @Override
                        public void onSuccess(Word word) {
                            // The WORD bundle carries a list and an index, so the one Word goes
                            // into a one-item list at index 0 with an empty type.
                            ArrayList<Word> words=new ArrayList<>();
                            words.add(word);
                            Intent intent = new Intent(TopWordsActivity.this, WordDetailActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("objects", words);
                            b.putInt("index", 0);
                            b.putString("type","");
                            intent.putExtra("WORD", b);
                            startActivity(intent);
                        }
                    });
                }
            });
            // If this runs before onCreate has created the listener, null is passed here, and
            // onCreate sets the listener on this adapter afterwards.
            wordAdapter.setLoadMoreListener(loadMoreListener);
            wordList.setItemAnimator(new DefaultItemAnimator());
            wordList.setAdapter(wordAdapter);
        } else {
            // resultLayout is hidden as well, unlike the zero-count case above, which hides only
            // the list.
            resultLayout.setVisibility(View.GONE);
            wordList.setVisibility(View.GONE);
            notificationText.setVisibility(View.VISIBLE);
            notificationText.setText("No results");
        }
    }

    /**
     * Only afterTextChanged reacts to edits; this method and onTextChanged are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every text change restarts at page 1. Apostrophes are removed before searching, e.g.
        // "don't" is sent as "dont". Results go through presenter.showHistory, not straight to
        // wordAdapter.
        if (s.length()>0) {
            // Search results are loaded in "search" mode. onPrepare skips paging while the box has
            // text, so only this first page is shown.
            page=1;
            closeSearchButton.setVisibility(View.VISIBLE);
            wordTitleText.setText("Results");
            wordRepository.loadWordPage(s.toString().replace("'",""),"search",wordType,page,new ResultCallback<ArrayList<SentenceItem>>() {
                @Override
                public void onError(ArrayList<SentenceItem> items) {

                }

                @Override
                public void onSuccess(ArrayList<SentenceItem> items) {
                    // Stored in words so that onWordsLoaded and later onPrepare calls work on this
                    // same list.
                    words=items;
                    presenter.showHistory(items);
                }
            });
        } else {
            // Clearing the box returns to page 1 of the "top" list and restores the heading that
            // updateTitle set.
            page=1;
            closeSearchButton.setVisibility(View.GONE);
            if (wordType.equals("S")) {
                wordTitleText.setText("Top 1000 spoken words");
            }
            else {
                wordTitleText.setText("Top 1000 written words");
            }
            wordRepository.loadWordPage("","top",wordType,page, new ResultCallback<ArrayList<SentenceItem>>() {
                @Override
                public void onError(ArrayList<SentenceItem> items) {

                }

                @Override
                public void onSuccess(ArrayList<SentenceItem> items) {
                    words=items;
                    presenter.showHistory(items);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The three ids are checked one after another, and a view matches at most one of them.
        int id=v.getId();
        if (id==R.id.ivClose) {
            finish();
        }
        if (id==R.id.ivDict){
            startActivity(new Intent(this,DictionaryUsActivity.class));
        }
        if (id==R.id.ivCloseEditSearch) {
            // Setting empty text fires afterTextChanged, which reloads page 1 of the top list. The
            // current adapter is also filtered with an empty string.
            searchEdit.setText("");
            wordAdapter.getFilter().filter("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound before updateTitle paints them, the repository and
        // presenter exist before the first load, and the layout manager is set before any adapter
        // is attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_top_wods);
        Intent intent=getIntent();
        // The caller must supply TYPE, because updateTitle and afterTextChanged call equals on it.
        wordType=intent.getStringExtra("TYPE");

        bindViews();

        wordRepository=new WordRepository(this);
        presenter=new HistoryPresenter(TopWordsActivity.this,this);
        updateTitle();


        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        wordList.setLayoutManager(linearLayoutManager);


        // First page of the top list; its result goes through showHistory like every other load.
        wordRepository.loadWordPage("","top",wordType,page, new ResultCallback<ArrayList<SentenceItem>>() {
            @Override
            public void onError(ArrayList<SentenceItem> items) {

            }

            @Override
            public void onSuccess(ArrayList<SentenceItem> items) {
                words=items;
                presenter.showHistory(items);
            }
        });

        // wordAdapter is assigned only in onWordsLoaded, so this line needs the load above to have
        // reached it before returning. The listener is also kept in loadMoreListener for the
        // adapters built later.
        wordAdapter.setLoadMoreListener(loadMoreListener = new PrepareListener() {
            @Override
            public void onPrepare() {
                // No paging while searching, so search results stay at their first page.
                if (searchEdit.getText().length()>0)
                    return;
                //add load more
                page++;

                // A null entry is appended as the loading row and announced at its index; with 30
                // rows shown, it sits at index 30.
                words.add(null);
                wordAdapter.notifyItemInserted(words.size()-1);
                wordRepository.loadWordPage("","top",wordType,page, new ResultCallback<ArrayList<SentenceItem>>() {
                    @Override
                    public void onError(ArrayList<SentenceItem> sentenceItems) {

                    }

                    @Override
                    public void onSuccess(ArrayList<SentenceItem> items) {
                        // Only a non-empty page removes the null row, appends the new items in
                        // order, refreshes the whole list and calls resetLoadMore. An empty page
                        // leaves the list as it was, null row included.
                        if(items.size()>0)
                        {
                            words.remove(words.size()-1);
                            wordAdapter.notifyItemRemoved(words.size()+1);
                            for(int i=0;i<items.size();i++)
                            {
                                words.add(items.get(i));
                            }
                            wordAdapter.notifyDataSetChanged();
                            wordAdapter.resetLoadMore();
                        }
                    }
                });
            }
        });

       // Shows the banner with the ads_1 unit id inside the wrapper and content layouts.
       new AdManager(this).showBanner(this.getResources().getString(R.string.ads_1), wrapper, content);
    }

    /**
     * Only forwards to the base class.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onResume() {
        super.onResume();
    }


}
