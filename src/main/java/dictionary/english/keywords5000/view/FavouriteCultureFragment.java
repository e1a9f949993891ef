/*
 * Shows the user's favourite culture entries for the stored language, reusing the
 * fragment_favourite_word layout. onCreateView binds the views, asks a CultureRepository for the
 * favourites, and passes the result to displayResults. displayResults either fills the list
 * through a CultureAdapter or shows a "No result" message. Tapping an entry opens
 * CultureDetailActivity with the same extras that CultureFragment sends.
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
import dictionary.english.keywords5000.adapter.CultureAdapter;
import dictionary.english.keywords5000.data.CultureRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Culture;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class FavouriteCultureFragment extends Fragment {
    View rootView;
    public RecyclerView recyclerView;
    CultureAdapter adapter;
    ProgressBar progressBar;
    TextView notificationView;

    ArrayList<Culture> cultures = new ArrayList<>();
    CultureRepository repository;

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

        repository = new CultureRepository(getActivity());
        // Favourites are loaded for the language stored in preferences; onError is empty, so a
        // failed load leaves the inflated layout with neither the list nor the message set.
        repository.loadFavourites(PrefsStore.getLanguage(getActivity()), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<Culture> words = (ArrayList<Culture>) data;

                displayResults(words);
            }

            @Override
            public void onError(Object data) {
            }
        });

        return rootView;
    }

    void displayResults(final ArrayList<Culture> words) {
        // Zero favourites takes the else branch, while any positive count replaces the layout
        // manager and adapter with new ones.
        if (words.size() > 0 ) {
            notificationView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new CultureAdapter(getActivity(), words, new CultureAdapter.CultureListener() {

                @Override
                public void onFilterCountChanged(int number) {

                }

                @Override
                public void onItemAction(Culture item, int index) {


                    // Sends the full favourites list and the tapped index, bundled under the
                    // "CULTURE" extra with keys "objects" and "index"; these must match what the
                    // detail screen reads and what CultureFragment sends.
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


            //show notification as no results found
            notificationView.setVisibility(View.VISIBLE);
            notificationView.setText("No result");

            //hide result view
            recyclerView.setVisibility(View.GONE);

        }
    }

}
