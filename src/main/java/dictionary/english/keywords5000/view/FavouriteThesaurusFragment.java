/*
 * Shows the user's favourite thesaurus entries for the stored language in the
 * fragment_favourite_word layout. A ThesaurusRepository loads them in onCreateView, and
 * displayResults either builds a ThesaurusAdapter over the list or shows a "No result" message.
 * The adapter's listener here has only an item-click callback, which opens ThesaurusDetailActivity
 * with the list and the tapped position.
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
import dictionary.english.keywords5000.adapter.ThesaurusAdapter;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.ThesaurusRepository;
import dictionary.english.keywords5000.data.model.Thesaurus;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class FavouriteThesaurusFragment extends Fragment {
    View rootView;
    public RecyclerView recyclerView;
    ThesaurusAdapter adapter;
    ProgressBar progressBar;
    TextView notificationView;

    ArrayList<Thesaurus> thesauruses = new ArrayList<>();
    ThesaurusRepository repository;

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

        repository = new ThesaurusRepository(getActivity());
        // Loaded for the language stored in preferences; the error callback is empty, so a failure
        // leaves the layout as inflated.
        repository.loadFavourites(PrefsStore.getLanguage(getActivity()), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // This local list, not the thesauruses field, is the one that reaches
                // displayResults and later the detail screen.
                ArrayList<Thesaurus> thesauruses = (ArrayList<Thesaurus>) data;

                displayResults(thesauruses);
            }

            @Override
            public void onError(Object data) {
            }
        });

        return rootView;
    }

    void displayResults(final ArrayList<Thesaurus> thesauruses) {
        // Example: 0 entries shows the message and hides the list, while any positive count builds
        // a fresh layout manager and adapter.
        if (thesauruses.size() > 0 ) {
            notificationView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new ThesaurusAdapter(getActivity(), thesauruses, new ThesaurusAdapter.ThesaurusClickListener() {
                @Override
                public void onItemClick(Thesaurus item, int index) {

                    // The bundle under the "THESAURUS" extra holds the full list as "objects" and
                    // the tapped position as "index"; these keys must match what the detail screen
                    // reads.
                    Intent intent = new Intent(getActivity(), ThesaurusDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("objects", thesauruses);
                    bundle.putInt("index", index);
                    intent.putExtra("THESAURUS", bundle);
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
