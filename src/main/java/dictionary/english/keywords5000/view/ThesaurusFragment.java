/*
 * Runs the thesaurus tab, which lists top or searched thesaurus entries and opens a detail screen
 * for the entry tapped. Like the home tab, it attaches itself as a TextWatcher to the shared
 * search box of MainTabActivity.activeInstance when its view is built, and detaches in
 * onDestroyView. Each request goes to ExercisePresenter.loadExercises with the query, a mode
 * ("top" for an empty box, "search" otherwise) and the saved type. A successful callback hands the
 * list to presenter.showExercises; the presenter was built with this fragment as its
 * ThesaurusListener, whose showThesaurus fills the RecyclerView.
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
import dictionary.english.keywords5000.adapter.ThesaurusAdapter;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.presenter.ExercisePresenter;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class ThesaurusFragment extends Fragment implements TextWatcher, ThesaurusListener {
    View rootView;
    RelativeLayout rlWrapper, rlContent, rlBoxSearch, rlResult;
    TextView tvTitleWord;
    public TextView tvNotification;
    public RecyclerView recyclerList;
    /**
     * Created in onCreateView, which must have run before afterTextChanged can send a request.
     */
    ExercisePresenter presenter = null;
    /**
     * Stays null until showThesaurus gets a non-empty list, which is why resetFilter checks it.
     */
    ThesaurusAdapter adapter = null;
    ArrayList<Thesaurus> thesaurusList = new ArrayList();
    private void initViews() {

        this.rlWrapper = (RelativeLayout) this.rootView.findViewById(R.id.rlWrapper);
        this.rlContent = (RelativeLayout) this.rootView.findViewById(R.id.rlContent);
        this.rlBoxSearch = (RelativeLayout) this.rootView.findViewById(R.id.rlBoxSearch);
        this.tvNotification = (TextView) this.rootView.findViewById(R.id.tvNotification);
        this.recyclerList = (RecyclerView)this.rootView.findViewById(R.id.recyclerList);
        this.rlResult = (RelativeLayout) this.rootView.findViewById(R.id.rlResult);
        this.tvTitleWord = (TextView) this.rootView.findViewById(R.id.tvTitleWord);

        // Added on every view creation and removed in onDestroyView, so each live view has one
        // watcher; activeInstance must already be set.
        MainTabActivity.activeInstance.searchInput.addTextChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_thesaurus, null);
        initViews();

        // This fragment is passed as the presenter's ThesaurusListener.
        this.presenter = new ExercisePresenter(this, getActivity());

        tvTitleWord.setText("Top thesaurus");

        // The initial request uses an empty query and mode "top". Because clearResults is empty,
        // an error leaves the screen unchanged.
        this.presenter.loadExercises("", "top", PrefsStore.getType(getActivity()), new ResultCallback() {
            @Override
            public void onError(Object object) {
                ArrayList<Thesaurus> wordList = (ArrayList<Thesaurus>) object;
                clearResults(wordList);
            }

            @Override
            public void onSuccess(Object object) {
                ArrayList<Thesaurus> wordList = (ArrayList<Thesaurus>) object;
                showResults(wordList);
            }

            public void clearResults(ArrayList<Thesaurus> wordList) {

            }

            public void showResults(ArrayList<Thesaurus> wordList) {
                presenter.showExercises(wordList);
            }
        });

        return this.rootView;
    }

    @Override
    public void showThesaurus(final ArrayList<Thesaurus> wordList) {
        // An empty list hides the result panel and shows "No results". A non-empty list replaces
        // thesaurusList and builds a new layout manager and adapter on every call.
        if (wordList.size() > 0) {
            this.thesaurusList = wordList;
            this.rlResult.setVisibility(View.VISIBLE);
            this.recyclerList.setVisibility(View.VISIBLE);
            this.tvNotification.setVisibility(View.GONE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            this.recyclerList.setLayoutManager(linearLayoutManager);
            this.adapter = new ThesaurusAdapter(getActivity(), this.thesaurusList, new ThesaurusAdapter.ThesaurusClickListener() {
                @Override
                public void onItemClick(Thesaurus thesaurus, int index) {

                    Intent intent = new Intent(getActivity(), ThesaurusDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Sends the list captured by this call, together with the tapped index, under
                    // the "THESAURUS" key.
                    bundle.putSerializable("objects", wordList);
                    bundle.putInt("index", index);

                    intent.putExtra("THESAURUS", bundle);

                    startActivity(intent);
                    // Called right after startActivity so the slide animations apply to this
                    // transition.
                    getActivity().overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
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

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit triggers a new request; unlike the home tab, no home panel is toggled here.
        if (editable.length() > 0) {
            MainTabActivity.activeInstance.closeSearchButton.setVisibility(View.VISIBLE);

            tvTitleWord.setText("Results");

            this.presenter.loadExercises(editable.toString(), "search", PrefsStore.getType(getActivity()), new ResultCallback() {
                @Override
                public void onError(Object object) {
                    ArrayList<Thesaurus> wordList = (ArrayList<Thesaurus>) object;
                    clearResults(wordList);
                }

                @Override
                public void onSuccess(Object object) {
                    ArrayList<Thesaurus> wordList = (ArrayList<Thesaurus>) object;
                    showResults(wordList);
                }

                public void clearResults(ArrayList<Thesaurus> wordList) {

                }

                public void showResults(ArrayList<Thesaurus> wordList) {
                    presenter.showExercises(wordList);
                }
            });

        } else {
            // An empty box hides the close button and goes back to the "top" list.
            MainTabActivity.activeInstance.closeSearchButton.setVisibility(View.GONE);
            tvTitleWord.setText("Top thesaurus");

            this.presenter.loadExercises("", "top", PrefsStore.getType(getActivity()), new ResultCallback() {
                @Override
                public void onError(Object object) {
                    ArrayList<Thesaurus> wordList = (ArrayList<Thesaurus>) object;
                    clearResults(wordList);
                }

                @Override
                public void onSuccess(Object object) {
                    ArrayList<Thesaurus> wordList = (ArrayList<Thesaurus>) object;
                    showResults(wordList);
                }

                public void clearResults(ArrayList<Thesaurus> wordList) {

                }

                public void showResults(ArrayList<Thesaurus> wordList) {
                    presenter.showExercises(wordList);
                }
            });
        }
    }

    /**
     * Passes an empty constraint to the adapter's Filter; it does nothing until an adapter exists.
     */
    public void resetFilter() {
        if (this.adapter != null) {
            this.adapter.getFilter().filter("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the watcher added in initViews; activeInstance must still be set here.
        MainTabActivity.activeInstance.searchInput.removeTextChangedListener(this);
    }
}
