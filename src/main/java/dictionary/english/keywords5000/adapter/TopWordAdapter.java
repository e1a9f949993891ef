/*
 * Shows a paged list of sentence items in which a null entry stands for a loading row at the
 * bottom. The constructor attaches a scroll listener to the given RecyclerView; it calls the
 * PrepareListener once the last visible row comes within loadMoreThreshold of the end, then stays
 * quiet until resetLoadMore is called. The mode string chooses whether a row's second line shows
 * the item's sentence or its description. A Filter narrows the rows to case-insensitive word
 * prefixes and reports the count to WordClickListener.
 */
package dictionary.english.keywords5000.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.audio.PrepareListener;
import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.data.model.SentenceItem;

import java.util.ArrayList;

public class TopWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {


    private ArrayList<SentenceItem> allItems = new ArrayList<>();
    public ArrayList<SentenceItem> filteredItems = new ArrayList<>();

    private Context context;
    private WordClickListener listener;
    private WordRepository likeManager;
    /**
     * Compared with "S" on every bind, so it must not be null.
     */
    private String mode;

    /**
     * Row types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int viewTypeWord = 0;
    private final int viewTypeLoading = 1;

    private RecyclerView recyclerView;
    private PrepareListener loadMoreListener;

    /**
     * Set when a request is sent and cleared only by resetLoadMore, so one request goes out
     * however long the user keeps scrolling near the end.
     */
    private boolean loadMoreRequested;
    private int loadMoreThreshold = 5;
    private int lastVisibleItem;
    private int itemCount;

    public TopWordAdapter(Context context, ArrayList<SentenceItem> items, String mode, RecyclerView recyclerView, WordClickListener listener) {

        this.context = context;
        this.allItems = items;
        this.filteredItems = items;
        this.listener = listener;
        this.mode = mode;
        this.recyclerView = recyclerView;
        this.likeManager = new WordRepository(context);

        // The RecyclerView must already have a LinearLayoutManager: it is cast once here, and if
        // none is set the first scroll fails.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With 20 items and the last visible row at 15, 20 <= 15 + 5 triggers a request.
                // No other is made until resetLoadMore, once the requested page has arrived.
                itemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // ask for more items once the last visible row is near the end of the list
                if (!loadMoreRequested && itemCount <= (lastVisibleItem + loadMoreThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onPrepare();
                    }
                    // The flag is set even when no listener is attached, so a listener set later
                    // still waits for resetLoadMore.
                    loadMoreRequested = true;
                }
            }
        });
    }

    /**
     * Without this call, no further page is ever requested.
     */
    public void resetLoadMore() {
        this.loadMoreRequested = false;
    }

    /**
     * May be left unset, because onScrolled checks for null before calling it.
     */
    public void setLoadMoreListener(PrepareListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Case-insensitive prefix match on the word; the loading row (null) never matches.
                // An empty constraint restores the full list.
                String charString = constraint.toString().toUpperCase();
                ArrayList<SentenceItem> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    // The full list comes back as the same object, loading row included; any other
                    // constraint builds a new list without it.
                    filteredList = allItems;
                } else {
                    filteredList.clear();
                    for (SentenceItem row : allItems) {
                        if (row != null && row.getWord().toUpperCase().startsWith(charString)) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredItems = (ArrayList<SentenceItem>) results.values;
                notifyDataSetChanged();
                // When the full list is restored, a loading row in it is counted too.
                listener.onResultCount(filteredItems.size());
            }
        };
    }

    @Override
    public int getItemCount() {
        if (filteredItems == null)
            return 0;
        else
            return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // a null entry stands for the loading row
        if (filteredItems.get(position) == null) {
            return viewTypeLoading;
        } else {
            return viewTypeWord;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof TopWordViewHolder) {

            final TopWordViewHolder viewHolder = (TopWordViewHolder) holder;
            final SentenceItem item = filteredItems.get(position);

            viewHolder.wordText.setText(item.getWord());

            if (this.mode.equals("S")) {
                viewHolder.typeText.setText(item.getSentence());
            } else {
                viewHolder.typeText.setText(item.getDescription());
            }

            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one at bind time.
                    listener.onItemClick(item, position);
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
            // The bar spins with no progress value; the row only marks that more items are coming.
            viewHolder.loadingBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any other type gives null, though getItemViewType only ever returns these two.
        if (viewType == viewTypeWord) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_search__top_word, parent, false);
            RecyclerView.ViewHolder viewHolder = new TopWordAdapter.TopWordViewHolder(v);
            return viewHolder;
        } else if (viewType == viewTypeLoading) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_more_loading_item, parent, false);
            RecyclerView.ViewHolder viewHolder = new TopWordAdapter.LoadingViewHolder(v);
            return viewHolder;
        }

        return null;
    }

    /**
     * Receives row taps and the number of rows left after each filter pass.
     */
    public abstract static class WordClickListener {
        public abstract void onItemClick(SentenceItem item, int position);

        public abstract void onResultCount(int count);
    }

    public class TopWordViewHolder extends RecyclerView.ViewHolder {

        public TextView wordText;
        public TextView typeText;
        public LinearLayout itemLayout;

        public TopWordViewHolder(View v) {
            super(v);
            wordText = (TextView) v.findViewById(R.id.tvWord);
            typeText = (TextView) v.findViewById(R.id.tvType);
            itemLayout = (LinearLayout) v.findViewById(R.id.lnItem);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar loadingBar;

        public LoadingViewHolder(View v) {
            super(v);
            loadingBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
