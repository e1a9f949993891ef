/*
 * Runs the home tab, which shows a list of top or searched words and, depending on a saved
 * setting, a word-of-the-day page in a WebView whose links open word, topic or topic-list screens.
 * It listens to the search box owned by MainTabActivity.activeInstance, so that activity must
 * exist before the view is built and while it lives. Each change of the box calls
 * SentencePresenter.searchSentences with the query and a mode: "top" for an empty box and "search"
 * otherwise. A successful callback hands the list back to the presenter, which was built with this
 * fragment as its WordSearchListener; that interface's showWords method fills the RecyclerView.
 * The page content comes from WordRepository.loadWordOfTheDay, and its links are resolved through
 * TopicRepository before WordDetailActivity or TopicActivity starts.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.SearchWordAdapter;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.presenter.SentencePresenter;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class HomeFragment extends Fragment implements TextWatcher, WordSearchListener {
    /**
     * Inflated in onCreateView; every findViewById in initViews runs against it, so it must be set
     * first.
     */
    View rootView;
    RelativeLayout rlWrapper, rlContent, rlBoxSearch, rlResult, rlHome;
    WebView webviewHome;
    TextView tvTitleWord;
    public TextView tvNotification;

    public RecyclerView recyclerList;
    /**
     * Stays null until the first non-empty list reaches showWords, which is why resetFilter checks
     * it.
     */
    SearchWordAdapter adapter = null;
    /**
     * Holds the last non-empty list shown; an empty result leaves it unchanged.
     */
    ArrayList<Word> words = new ArrayList();
    boolean loaded = false;
    /**
     * Read from PrefsStore in onCreateView; it picks the search hint and is the key under which
     * tapped words are recorded as recent.
     */
    String language = "";
    ProgressBar progressBarHome;
    private SentencePresenter sentencePresenter;
    private WordRepository wordRepository;
    private TopicRepository topicRepository;

    /**
     * Needs rootView to be inflated first. Needs MainTabActivity.activeInstance to be set, because
     * the watcher is added to that activity's searchInput. onDestroyView removes it again, so a
     * view created again leaves one watcher.
     */
    private void initViews() {

        this.rlWrapper = (RelativeLayout) this.rootView.findViewById(R.id.rlWrapper);
        this.rlContent = (RelativeLayout) this.rootView.findViewById(R.id.rlContent);
        this.rlBoxSearch = (RelativeLayout) this.rootView.findViewById(R.id.rlBoxSearch);
        this.tvNotification = (TextView) this.rootView.findViewById(R.id.tvNotification);
        this.recyclerList = (RecyclerView) this.rootView.findViewById(R.id.recyclerList);
        this.rlResult = (RelativeLayout) this.rootView.findViewById(R.id.rlResult);
        this.tvTitleWord = (TextView) this.rootView.findViewById(R.id.tvTitleWord);
        this.rlHome = (RelativeLayout) this.rootView.findViewById(R.id.rlHome);
        this.webviewHome = (WebView) this.rootView.findViewById(R.id.webviewHome);
        this.progressBarHome = (ProgressBar) this.rootView.findViewById(R.id.progressBarHome);

        MainTabActivity.activeInstance.searchInput.addTextChangedListener(this);

        // The soft keyboard is requested through the window's input mode only when focus is
        // actually granted.
        if(MainTabActivity.activeInstance.searchInput.requestFocus()){
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with no parent, so no container layout params are applied to the root here.
        this.rootView = layoutInflater.inflate(R.layout.fragment_home, null);
        initViews();

        this.language = PrefsStore.getLanguage(getActivity());

        // Only the exact value "english-longman" gets the literal English hint; every other value
        // uses the search_tint_2 resource.
        if (this.language.equals("english-longman")) {
            MainTabActivity.activeInstance.searchInput.setHint("Search...");
        } else {
            MainTabActivity.activeInstance.searchInput.setHint(getResources().getString(R.string.search_tint_2));
        }

        // These three must exist before loadHome and the first search below, which call
        // wordRepository and sentencePresenter. The presenter is given this fragment as its
        // WordSearchListener.
        this.sentencePresenter = new SentencePresenter(this, getActivity());
        this.wordRepository = new WordRepository(getActivity());
        this.topicRepository = new TopicRepository(getActivity());


        // Sets the word-of-the-day panel and starts the page request; the initial list request
        // follows.
        loadHome();
        this.tvTitleWord.setText("Top words");


        // Same request afterTextChanged makes for an empty box: empty query, mode "top" and the
        // saved type.
        this.sentencePresenter.searchSentences("", "top", PrefsStore.getType(getActivity()), new ResultCallback() {
            @Override
            public void onError(Object object) {
                ArrayList<Word> wordList = (ArrayList<Word>) object;
                clearResults(wordList);
            }

            @Override
            public void onSuccess(Object object) {
                ArrayList<Word> wordList = (ArrayList<Word>) object;
                showResults(wordList);
            }

            // Empty, so on error whatever list was already on screen stays.
            public void clearResults(ArrayList<Word> wordList) {

            }

            public void showResults(ArrayList<Word> wordList) {
                sentencePresenter.showSentences(wordList);
            }
        });
        return this.rootView;
    }

    @Override
    public void showWords(final ArrayList<Word> wordList) {
        // A zero-size list hides the result panel and shows the plain "No results" text. A
        // non-empty list replaces words and builds a new layout manager and adapter on every call.
        if (wordList.size() > 0) {
            this.words = wordList;
            this.rlResult.setVisibility(View.VISIBLE);
            this.recyclerList.setVisibility(View.VISIBLE);
            this.tvNotification.setVisibility(View.GONE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            this.recyclerList.setLayoutManager(linearLayoutManager);
            this.adapter = new SearchWordAdapter(getActivity(), this.words, new SearchWordAdapter.WordAdapterListener() {
                @Override
                public void onResultCount(int i) {

                    // This count comes from the adapter, not from wordList; zero swaps the list
                    // for the localized no_result text, centred.
                    if (i == 0) {
                        recyclerList.setVisibility(View.GONE);
                        tvNotification.setGravity(Gravity.CENTER_HORIZONTAL);
                        tvNotification.setText(getResources().getString(R.string.no_result));
                        tvNotification.setVisibility(View.VISIBLE);
                    } else {
                        recyclerList.setVisibility(View.VISIBLE);
                        tvNotification.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onItemClick(Word word, int index) {
                    // The status is recorded under the current language and the word id before
                    // the detail screen opens.
                    wordRepository.addRecentWord(language, word.getId());
                    Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The list captured by this showWords call goes with the tapped index, even if
                    // a later call has replaced words. The type is empty, unlike the "topic" used
                    // for topic links.
                    bundle.putSerializable("objects", wordList);
                    bundle.putInt("index", index);
                    bundle.putString("type","");
                    intent.putExtra("WORD", bundle);

                    startActivity(intent);
                }

                @Override
                public void onLikeClick(Word word, int i) {
                }
            });
            this.recyclerList.setItemAnimator(new DefaultItemAnimator());
            this.recyclerList.setAdapter(this.adapter);
        } else {
            this.rlResult.setVisibility(View.GONE);
            this.recyclerList.setVisibility(View.GONE);
            this.tvNotification.setVisibility(View.VISIBLE);
            this.tvNotification.setText("No results");
        }
    }

    /**
     * Left empty; query changes are handled in afterTextChanged.
     */
    @Override
    public void onQueryChanged(String str) {
    }

    /**
     * Only afterTextChanged reacts to the search box; this and onTextChanged do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * Shows or hides the word-of-the-day panel from the saved home type, mirrors that in the
     * activity's boxType3Icon selected state, sets up the WebView and requests the page. It uses
     * wordRepository, so it must run after the repositories are created.
     */
    public void loadHome() {
        // Only the exact value "wordday" shows the panel; any other value hides it and deselects
        // the icon.
        if(PrefsStore.getHomeType(getActivity()).equals("wordday")){
            this.rlHome.setVisibility(View.VISIBLE);
            MainTabActivity.activeInstance.boxType3Icon.setSelected(true);
        }else{
            this.rlHome.setVisibility(View.GONE);
            MainTabActivity.activeInstance.boxType3Icon.setSelected(false);
        }

        this.progressBarHome.setVisibility(View.VISIBLE);
        // The WebView settings are applied before loadWordOfTheDay, so they are in place whichever
        // callback renders the page.
        WebSettings settings = webviewHome.getSettings();
        // A wide viewport lets the viewport meta tag in the generated page take effect.
        webviewHome.getSettings().setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);                //enable javascript
        webviewHome.getSettings().setDomStorageEnabled(true);//enable local storage

        webviewHome.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // A successful load renders with link handling. An error still renders the returned
        // string, but it installs no link client here.
        this.wordRepository.loadWordOfTheDay("",new ResultCallback(){
            @Override
            public void onError(Object object) {
                // The error payload is also a String and becomes the page body.
                String value = (String) object;
                loadHtml(value);
            }

            @Override
            public void onSuccess(Object object) {
                String value = (String) object;
                showHtmlWithLinks(value);
            }

            public void loadHtml(String value){
                webviewHome.getSettings().setAllowFileAccess(true);
                webviewHome.loadDataWithBaseURL( "file:///android_asset/html",
                        "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "\t<title></title>\n" +
                        "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                        "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                        "    \n" +
                        "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                        "   \n" +

                        "    <link href=\"html/css/home.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "    <link href=\"html/css/css.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                        "\n" +
                        "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "\t<div  class=\"wrap\">"+value+"</div>\n" +
                        "    \n" +
                        "</body>\n" +
                        "</html>"
                        , "text/html", "utf-8", null);
            }

            // Builds the same page as loadHtml, then adds the link-routing client and makes the
            // WebView visible.
            public void showHtmlWithLinks(final String value){
                webviewHome.getSettings().setAllowFileAccess(true);
                webviewHome.loadDataWithBaseURL( "file:///android_asset/html",
                        "<!DOCTYPE html>\n" +
                                "<html>\n" +
                                "<head>\n" +
                                "\t<title></title>\n" +
                                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                                "    \n" +
                                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                                "   \n" +

                                "    <link href=\"html/css/home.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                                "    <link href=\"html/css/css.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                                "    <link href=\"html/css/font-awesome.min.css\" rel=\"stylesheet\" type=\"text/css\" />\n" +
                                "\n" +
                                "    <link href=\"https://fonts.googleapis.com/css?family=Open+Sans:700i\" rel=\"stylesheet\" type='text/css'>\n" +
                                "</head>\n" +
                                "<body>\n" +
                                "\t<div  class=\"wrap\">"+value+"</div>\n" +
                                "    \n" +
                                "</body>\n" +
                                "</html>"
                        , "text/html", "utf-8", null);

                // Attached after the load call; it decides what happens when a link in the
                // rendered content is tapped.
                webviewHome.setWebViewClient( new WebViewClient() {

                    // Below callback is called when we click on given hyperlinks
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String link) {
                        // Only the URL path is examined, so scheme and host make no difference.
                        // For a link whose path is /dictionary/abc, the code becomes abc.
                        try {
                            URL url = new URL(link);

                            if(url.getPath().startsWith("/dictionary/")){

                                final String code = url.getPath().replace("/dictionary/","");

                                // A found word opens the detail screen as a one-item list at index
                                // 0. A null word shows an "Empty" toast, and errors are ignored.
                                topicRepository.loadWordByCode(code, new ResultCallback() {
                                    @Override
                                    public void onError(Object object) {
                                        Word word = (Word) object;
                                        ignoreWord(word);
                                    }

                                    @Override
                                    public void onSuccess(Object object) {
                                        Word word = (Word) object;
                                        showWordDetail(word);
                                    }

                                    public void showWordDetail(Word word) {
                                        if (word!= null) {
                                            ArrayList<Word> localWords = new ArrayList();
                                            localWords.add(word);
                                            Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("objects", localWords);
                                            bundle.putInt("index", 0);
                                            bundle.putString("type","");
                                            intent.putExtra("WORD", bundle);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(getActivity(), "Empty", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    public void ignoreWord(Word word){

                                    }


                                });

                            }else if(url.getPath().startsWith("/topic/")){
                                final String path = url.getPath();
                                Log.d("T1", path);
                                final String code = path.replace("/topic/", "");

                                // Same lookup pattern as for words, but by topic code; a null
                                // topic gives the "Empty" toast and errors are ignored.
                                topicRepository.loadTopicByCode(code, new ResultCallback() {
                                    @Override
                                    public void onError(Object object) {
                                        Topic topic = (Topic) object;
                                        ignoreTopic(topic);
                                    }

                                    @Override
                                    public void onSuccess(Object object) {
                                        Topic topic = (Topic) object;
                                        showTopicDetail(topic);
                                    }

                                    public void showTopicDetail(Topic topic) {
                                        if (topic!= null) {
                                            // WordDetailActivity still receives an "objects" list
                                            // and index 0, here holding a single
                                            // default-constructed Word, with the topic and type
                                            // "topic" beside them.
                                            Word word = new Word();
                                            ArrayList<Word> localWords = new ArrayList();
                                            localWords.add(word);
                                            Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("objects", localWords);
                                            bundle.putSerializable("topic", topic);
                                            bundle.putInt("index", 0);
                                            bundle.putString("type","topic");
                                            intent.putExtra("WORD", bundle);

                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(getActivity(), "Empty", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    public void ignoreTopic(Topic word){

                                    }
                                });
                            }else if(url.getPath().startsWith("/tab-topic/")){
                                // Any path under /tab-topic/ opens the topic list with no extras.
                                Intent intent = new Intent(getActivity(), TopicActivity.class);

                                startActivity(intent);
                            }


                        }catch (MalformedURLException e) {
                            // A link that cannot be parsed is logged and still consumed.
                            e.printStackTrace();
                        }

                        // Returning true for every link means the WebView never navigates on its
                        // own. Links that match none of the three prefixes do nothing.
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {

                    }
                });

                // This success path is the only place here that makes the WebView visible.
                webviewHome.setVisibility(View.VISIBLE);

            }

        });

        // Hidden as soon as loadWordOfTheDay returns, not from inside its callbacks.
        progressBarHome.setVisibility(View.GONE);
    }

    /**
     * Runs on every edit, so typing "ca" issues a search for "c" and then one for "ca". Clearing
     * the box restores the home panel and the top list.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            // The home panel stays hidden while any query text is present.
            this.rlHome.setVisibility(View.GONE);
            MainTabActivity.activeInstance.closeSearchButton.setVisibility(View.VISIBLE);
            this.tvTitleWord.setText("Results");

            this.sentencePresenter.searchSentences(editable.toString(), "search", PrefsStore.getType(getActivity()), new ResultCallback() {
                @Override
                public void onError(Object object) {
                    ArrayList<Word> wordList = (ArrayList<Word>) object;
                    clearResults(wordList);
                }

                @Override
                public void onSuccess(Object object) {
                    ArrayList<Word> wordList = (ArrayList<Word>) object;
                    showResults(wordList);
                }

                public void clearResults(ArrayList<Word> wordList) {

                }

                public void showResults(ArrayList<Word> wordList) {
                    sentencePresenter.showSentences(wordList);
                }
            });

        } else {
            MainTabActivity.activeInstance.closeSearchButton.setVisibility(View.GONE);

            // Same "wordday" rule as loadHome, but the boxType3Icon state is left as it was.
            if(PrefsStore.getHomeType(getActivity()).equals("wordday")){
                this.rlHome.setVisibility(View.VISIBLE);
            }else{
                this.rlHome.setVisibility(View.GONE);
            }
            this.tvTitleWord.setText("Top words");

            this.sentencePresenter.searchSentences("", "top", PrefsStore.getType(getActivity()), new ResultCallback() {
                @Override
                public void onError(Object object) {
                    ArrayList<Word> wordList = (ArrayList<Word>) object;
                    clearResults(wordList);
                }

                @Override
                public void onSuccess(Object object) {
                    ArrayList<Word> wordList = (ArrayList<Word>) object;
                    showResults(wordList);
                }

                public void clearResults(ArrayList<Word> wordList) {

                }

                public void showResults(ArrayList<Word> wordList) {
                    sentencePresenter.showSentences(wordList);
                }
            });

        }
    }

    /**
     * Passes an empty constraint to the adapter's Filter; it does nothing until a non-empty list
     * has created an adapter.
     */
    public void resetFilter() {
        if (this.adapter != null) {
            this.adapter.getFilter().filter("");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the addTextChangedListener in initViews; activeInstance must still be set at this
        // point.
        MainTabActivity.activeInstance.searchInput.removeTextChangedListener(this);
    }
}
