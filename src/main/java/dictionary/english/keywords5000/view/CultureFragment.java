/*
 * Shows a searchable list of culture entries that follows the text typed into the search box owned
 * by MainTabActivity.activeInstance. When the view is created, it binds its views, registers
 * itself as a text watcher on that shared search input, and asks a LessonPresenter for the "top"
 * list. Each later edit queries the presenter again: a non-empty query runs a "search", and an
 * emptied box goes back to the "top" list. Results are handed to presenter.showLessons. showWords,
 * the listener method of the fragment passed into the presenter's constructor, then either
 * rebuilds the adapter or shows a no-results message. The watcher is removed in onDestroyView, so
 * each created view adds exactly one watcher and takes it away again.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.CultureAdapter;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.presenter.LessonPresenter;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class CultureFragment extends Fragment implements TextWatcher, CultureResultListener {

    View rootView;
    RelativeLayout wrapperLayout;
    RelativeLayout contentLayout;
    RelativeLayout boxSearchLayout;
    RelativeLayout resultLayout;
    TextView titleView;
    public TextView notificationView;
    public RecyclerView recyclerView;

    LessonPresenter presenter = null;
    CultureAdapter adapter = null;
    /**
     * Holds the last non-empty list passed to showWords; an empty result leaves the previous list
     * in this field untouched.
     */
    ArrayList<Culture> words = new ArrayList<>();

    /**
     * Must run after rootView is inflated, since every lookup reads from it. Besides binding
     * views, it attaches this fragment to the activity's shared search input, so
     * MainTabActivity.activeInstance must already be set when the view is created.
     */
    private void initViews() {
        wrapperLayout = (RelativeLayout) rootView.findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rlContent);
        boxSearchLayout = (RelativeLayout) rootView.findViewById(R.id.rlBoxSearch);
        notificationView = (TextView) rootView.findViewById(R.id.tvNotification);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerList);
        resultLayout = (RelativeLayout) rootView.findViewById(R.id.rlResult);
        titleView = (TextView) rootView.findViewById(R.id.tvTitleWord);

        MainTabActivity.activeInstance.searchInput.addTextChangedListener(CultureFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_culture,null);
        initViews();

        // Created after initViews so that the views showWords touches are bound before any search
        // is started.
        presenter = new LessonPresenter(CultureFragment.this, getActivity());

        titleView.setText("Top culture");
        // Initial load uses an empty query with the "top" mode and the stored type preference, so
        // a list is filled before the user types anything; onError does nothing, so a failed load
        // leaves the view as inflated.
        presenter.searchLessons("", "top", PrefsStore.getType(getActivity()), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<Culture> cultures = (ArrayList<Culture>) data;

                presenter.showLessons(cultures);
            }



            @Override
            public void onError(Object data) {
            }
        });




        return rootView;
    }

    @Override
    public void showWords(final ArrayList<Culture> words) {
        // Example: a query that returns 0 items takes the else branch, while one that returns 3
        // builds a new adapter over those 3.
        if (words.size() > 0) {
            this.words = words;

            resultLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            notificationView.setVisibility(View.GONE);

            // A fresh layout manager and adapter are created on every non-empty result, replacing
            // what the list showed before rather than updating it in place.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new CultureAdapter(getActivity(), this.words, new CultureAdapter.CultureListener() {
                @Override
                public void onFilterCountChanged(int number) {

                }

                @Override
                public void onItemAction(Culture item, int index) {
                    // The detail screen receives the whole result list plus the tapped index,
                    // packed in a bundle stored under the "CULTURE" extra with keys "objects" and
                    // "index"; FavouriteCultureFragment sends the same keys, so a change here must
                    // be mirrored there and on the reading side.
                    Intent intent = new Intent(getActivity(), CultureDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("objects", words);
                    bundle.putInt("index", index);
                    intent.putExtra("CULTURE", bundle);
                    startActivity(intent);
                }
            });
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);


        }
        else
        {
            resultLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            notificationView.setVisibility(View.VISIBLE);
            notificationView.setText("No results");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit of the shared box, so typing "tea" starts three searches, for "t",
        // "te" and "tea".
        if (editable.length() > 0) {
            // The activity's close button is shown while the box has text and hidden again once it
            // is empty.
            MainTabActivity.activeInstance.closeSearchButton.setVisibility(View.VISIBLE);
            titleView.setText("Results");
            presenter.searchLessons(editable.toString(), "search", PrefsStore.getType(getActivity()), new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    ArrayList<Culture> cultures = (ArrayList<Culture>) data;
                    presenter.showLessons(cultures);
                }

                @Override
                public void onError(Object data) {
                }
            });




        }
        else {
            // Emptying the box restores the "top" title and makes the same request as
            // onCreateView.
            MainTabActivity.activeInstance.closeSearchButton.setVisibility(View.GONE);

            titleView.setText("Top culture");
            presenter.searchLessons("", "top", PrefsStore.getType(getActivity()), new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    ArrayList<Culture> cultures = (ArrayList<Culture>) data;

                    presenter.showLessons(cultures);
                }



                @Override
                public void onError(Object data) {
                }
            });

        }
    }
    /**
     * Resets the adapter's filter to an empty query; it does nothing until a non-empty result has
     * built an adapter.
     */
    public void clearFilter() {
        if (adapter != null) {
            adapter.getFilter().filter("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches from the shared search input; without this, a fragment whose view is gone would
        // keep reacting to edits and touching unbound views, and each new view would stack another
        // watcher.
        MainTabActivity.activeInstance.searchInput.removeTextChangedListener(CultureFragment.this);
    }
}
