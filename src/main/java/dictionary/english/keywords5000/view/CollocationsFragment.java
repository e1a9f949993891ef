/*
 * Shows a list of collocations that follows the text typed into the host activity's shared search
 * box. onCreateView inflates the layout, binds the views, hooks this fragment to
 * MainTabActivity.activeInstance.searchInput as a TextWatcher, and asks the SearchPresenter for
 * the "top" list. afterTextChanged then asks for "search" results while the box has text, and for
 * the "top" list again when the box is emptied. The presenter is handed this fragment as its
 * CollocationsListener, and loadCollocations is where a list becomes a fresh adapter or the empty
 * notice. onDestroyView removes the watcher, pairing the registration made each time a view is
 * created.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.SearchCollocationAdapter;
import dictionary.english.keywords5000.data.FavouriteCollocationRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.presenter.SearchPresenter;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class CollocationsFragment extends Fragment implements
        CollocationsListener, TextWatcher {

    /**
     * Built in onCreateView with this fragment as its listener. Every query in this class goes
     * through it, and each success callback passes the list back to its showWords.
     */
    SearchPresenter loader = null;
    FavouriteCollocationRepository historyStore = null;
    SearchCollocationAdapter adapter = null;

    public RecyclerView recyclerView;
    public TextView notificationText, titleText;

    RelativeLayout wrapperLayout, contentLayout, searchBoxLayout;
    RelativeLayout resultLayout, homeLayout;
    WebView homeWebView;
    View rootView;

    /**
     * Replaced by the latest non-empty list given to loadCollocations; starts empty.
     */
    ArrayList<Collocation> collocations = new ArrayList<>();
    ProgressBar progressBar;

    /**
     * Reads every view from rootView, so onCreateView must assign rootView first. It also
     * registers this fragment on the activity's search input, which lives beyond this fragment, so
     * each call here needs the matching removal in onDestroyView.
     */
    private void bindViews() {
        wrapperLayout = (RelativeLayout) rootView.findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rlContent);
        searchBoxLayout = (RelativeLayout) rootView.findViewById(R.id.rlBoxSearch);

        notificationText = (TextView) rootView.findViewById(R.id.tvNotification);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerList);
        resultLayout = (RelativeLayout) rootView.findViewById(R.id.rlResult);

        titleText = (TextView) rootView.findViewById(R.id.tvTitleWord);
        homeLayout = (RelativeLayout) rootView.findViewById(R.id.rlHome);
        homeWebView = (WebView) rootView.findViewById(R.id.webviewHome);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarHome);

        MainTabActivity.activeInstance.searchInput.addTextChangedListener(this);

        // The keyboard is asked to show only when the search input actually took focus.
        if (MainTabActivity.activeInstance.searchInput.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_collocations,
                null);

        bindViews();

        loader = new SearchPresenter(this, getActivity());
        historyStore = new FavouriteCollocationRepository(getActivity());

        titleText.setText("Top collocations");

        // Empty text with mode "top" fills the list before the user types, matching what
        // afterTextChanged requests when the box is cleared. onError goes to ignoreCollocations,
        // which does nothing, so a failure leaves the screen as inflated.
        loader.searchWords("", "top", PrefsStore.getType(getActivity()), new ResultCallback<ArrayList<Collocation>>() {
            @Override
            public void onSuccess(ArrayList<Collocation> items) {
                showCollocations(items);
            }

            @Override
            public void onError(ArrayList<Collocation> errors) {
                ignoreCollocations(errors);
            }

            public void ignoreCollocations(ArrayList<Collocation> errors) {

            }

            public void showCollocations(ArrayList<Collocation> items) {
                loader.showWords(items);
            }
        });

        return rootView;
    }

    @Override
    public void loadCollocations(final ArrayList<Collocation> items) {

        // A non-empty list replaces collocations and gets a new layout manager and adapter on each
        // call. An empty one hides the result area and shows the fixed "No results" text instead.
        if (items.size() > 0) {
            collocations = items;
            resultLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            notificationText.setVisibility(View.GONE);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);

            adapter = new SearchCollocationAdapter(
                    getActivity(),
                    collocations,
                    new SearchCollocationAdapter.CollocationClickListener() {
                        @Override
                        public void onResultCount(int total) {
                            // When the adapter reports a total of 0, the list is hidden and the
                            // no_result string is shown centered; any other total restores the
                            // list.
                            if (total == 0) {
                                recyclerView.setVisibility(View.GONE);

                                notificationText.setGravity(Gravity.CENTER_HORIZONTAL);
                                notificationText.setText(getResources().getString(R.string.no_result));
                                notificationText.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                notificationText.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLikeClick(Collocation word,final int id) {

                        }

                        @Override
                        public void onItemClick(Collocation word, int pos) {
                            // Before opening the detail screen, removeFavourite is called with an
                            // empty first argument and the tapped item's id.
                            historyStore.removeFavourite("", word.getId());

                            Intent intent = new Intent(getActivity(), CollocationsDetailActivity.class);
                            Bundle arguments = new Bundle();
                            // The detail screen gets the whole list under "objects" and the tapped
                            // position under "index", wrapped in a Bundle stored as the
                            // "COLLOCATIONS" extra; for example, tapping the third row sends index
                            // 2 with the full list.
                            arguments.putSerializable("objects", items);
                            arguments.putInt("index", pos);
                            intent.putExtra("COLLOCATIONS", arguments);

                            startActivity(intent);
                        }
                    }
            );

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

        } else {
            resultLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            notificationText.setVisibility(View.VISIBLE);
            notificationText.setText("No results");
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit of the shared search box. Any text, even one letter, hides the home
        // area, shows the close button and queries mode "search" with the current text.
        if (s.length() > 0) {
            homeLayout.setVisibility(View.GONE);

            MainTabActivity.activeInstance.closeSearchButton.setVisibility(View.VISIBLE);
            titleText.setText("Results");

            loader.searchWords(s.toString(), "search", PrefsStore.getType(getActivity()), new ResultCallback<ArrayList<Collocation>>() {
                @Override
                public void onSuccess(ArrayList<Collocation> items) {
                    showCollocations(items);
                }

                @Override
                public void onError(ArrayList<Collocation> errors) {
                    ignoreCollocations(errors);
                }

                public void ignoreCollocations(ArrayList<Collocation> errors) {

                }

                public void showCollocations(ArrayList<Collocation> items) {
                    loader.showWords(items);
                }
            });
        } else {
            // With the box emptied, the home area stays visible only when the stored home type
            // equals "wordday", and the "top" list is requested again.
            if (PrefsStore.getHomeType(getActivity()).equals("wordday")) {
                homeLayout.setVisibility(View.VISIBLE);
            } else {
                homeLayout.setVisibility(View.GONE);
            }

            MainTabActivity.activeInstance.closeSearchButton.setVisibility(View.GONE);
            titleText.setText("Top collocations");


            loader.searchWords("", "top", PrefsStore.getType(getActivity()), new ResultCallback<ArrayList<Collocation>>() {
                @Override
                public void onSuccess(ArrayList<Collocation> items) {
                    showCollocations(items);
                }

                @Override
                public void onError(ArrayList<Collocation> errors) {
                    ignoreCollocations(errors);
                }

                public void ignoreCollocations(ArrayList<Collocation> errors) {

                }

                public void showCollocations(ArrayList<Collocation> items) {
                    loader.showWords(items);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the search input, which outlives this view. Without this, later typing
        // would still reach this fragment's detached views, and a recreated view would add a
        // second watcher.
        MainTabActivity.activeInstance.searchInput.removeTextChangedListener(this);
    }
}
