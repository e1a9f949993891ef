/*
 * Shows the user's favourite words for the stored language. onCreateView binds the views and asks
 * a WordRepository for the favourite words. displayResults then either lists them through a
 * SearchWordAdapter or shows a "No result" message. Tapping a word opens WordDetailActivity with
 * the list, the tapped position and a type entry.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.SearchWordAdapter;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class FavouriteWordFragment extends Fragment {
    View rootView;
    public RecyclerView recyclerView;
    SearchWordAdapter adapter;
    ProgressBar progressBar;
    TextView notificationView;
    ArrayList<Word> words = new ArrayList<>();
    WordRepository repository;

    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerList);
        notificationView = (TextView) rootView.findViewById(R.id.tvNotification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourite_word,null);
        // Must follow inflation, because the view lookups read rootView.
        initViews();

        repository = new WordRepository(getActivity());
        // Loaded for the language stored in preferences; onError is empty, so a failed load leaves
        // the layout with neither the list nor the message set.
        repository.loadFavouriteWords(PrefsStore.getLanguage(getActivity()), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<Word> words = (ArrayList<Word>) data;

                displayResults(words);
            }

            @Override
            public void onError(Object data) {
            }
        });

        return rootView;
    }

    void displayResults(final ArrayList<Word> words) {
        // Example: 0 favourites shows the message and hides the list, while any positive count
        // replaces the layout manager and adapter with new ones.
        if (words.size() > 0 ) {
            notificationView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new SearchWordAdapter(getActivity(), words, new SearchWordAdapter.WordAdapterListener() {
                @Override
                public void onResultCount(int count) {

                }

                @Override
                public void onItemClick(Word word, int index) {
                    // The bundle under the "WORD" extra holds the full list as "objects", the
                    // tapped index as "index" and a "type" string left empty here; all three keys
                    // must match what the detail screen reads.
                    Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("objects", words);
                    bundle.putInt("index", index);
                    bundle.putString("type","");
                    intent.putExtra("WORD", bundle);
                    startActivity(intent);
                }

                @Override
                public void onLikeClick(Word item, int index) {

                }
            });
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

        }
        else
        {


            //show notification as no results found
            notificationView.setVisibility(View.VISIBLE);
            notificationView.setText("No result");

            //hide result view
            recyclerView.setVisibility(View.GONE);

        }
    }

}
