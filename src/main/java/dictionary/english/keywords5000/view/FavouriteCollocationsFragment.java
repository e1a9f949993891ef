/*
 * Lists the user's favourite collocations for the stored language. onCreateView binds the views,
 * asks a FavouriteCollocationRepository for the favourites, and passes the callback's list to
 * displayResults. displayResults either fills the RecyclerView through a SearchCollocationAdapter
 * or shows a "No result" message. Tapping an entry opens either the premium screen or the
 * collocation detail screen, chosen by the stored collocation limit at the moment of the tap.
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
import dictionary.english.keywords5000.adapter.SearchCollocationAdapter;
import dictionary.english.keywords5000.data.FavouriteCollocationRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Collocation;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class FavouriteCollocationsFragment extends Fragment {
    View rootView;
    public RecyclerView recyclerView;
    SearchCollocationAdapter adapter = null;
    ProgressBar progressBar;
    TextView notificationView;
    String keyword = null;
    FavouriteCollocationRepository repository = null;

    private void initViews() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerList);
        notificationView = (TextView) rootView.findViewById(R.id.tvNotification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourite_collocations,null);
        // Must follow inflation, because the view lookups read rootView.
        initViews();

        // The repository is created once per view; onError is empty, so a failed load leaves the
        // layout as inflated, with neither the list nor the message set.
        repository = new FavouriteCollocationRepository(getActivity());
        repository.getFavourites(PrefsStore.getLanguage(getActivity()), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<Collocation> collocations = (ArrayList<Collocation>) data;

                displayResults(collocations);
            }

            @Override
            public void onError(Object data) {
            }
        });

        return rootView;
    }

    /**
     * Builds a new layout manager and adapter on each call rather than updating existing ones; the
     * list given here is also the one later sent to the detail screen along with the tapped index.
     */
    void displayResults(final ArrayList<Collocation> collocations) {

        // Example: 0 favourites shows the message and hides the list, while any count above zero
        // builds the adapter.
        if (collocations.size() > 0 ) {
            notificationView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new SearchCollocationAdapter(getActivity(), collocations, new SearchCollocationAdapter.CollocationClickListener() {
                @Override
                public void onResultCount(int number) {

                }

                @Override
                public void onItemClick(Collocation item, int index) {
                    // Starts null and is always assigned by one of the two branches below before
                    // startActivity.
                    Intent intent = null;
                    // past the collocation limit the premium screen opens instead of the details
                    if (PrefsStore.getCollocationLimit(getActivity()) >= 10)
                    {
                        // The limit is read on every tap, not when the list is built, so a change
                        // to the stored value applies to the next tap. Example: a stored limit of
                        // 10 or more opens the premium screen, and 9 opens the details.
                        intent =  new Intent(getActivity(), PremiumActivity.class);
                    }
                    else {

                        // The detail screen receives the whole favourites list and the tapped
                        // index in a bundle under the "COLLOCATIONS" extra, with keys "objects"
                        // and "index"; the premium intent carries no extras.
                        intent = new Intent(getActivity(), CollocationsDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("objects", collocations);
                        bundle.putInt("index", index);
                        intent.putExtra("COLLOCATIONS", bundle);
                    }
                    startActivity(intent);
                }

                @Override
                public void onLikeClick(Collocation item, int index) {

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
