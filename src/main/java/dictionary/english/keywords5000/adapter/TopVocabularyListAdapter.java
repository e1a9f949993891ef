/*
 * Shows ExampleSet entries with word, frequency and type, greys out and disables entries of status
 * 0, and supports a case-insensitive prefix search on the word. The constructor keeps the given
 * list as allItems, the full set, and as items, the shown set. The filter rebuilds items from
 * allItems, refreshes the list and then reports the new row count to the
 * TopVocabularyListClickListener, which also receives taps on enabled rows.
 */
package dictionary.english.keywords5000.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.ExampleSet;

import java.util.ArrayList;

public class TopVocabularyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Source list for every filter pass. It is private and assigned only at construction.
     */
    private ArrayList<ExampleSet> allItems = new ArrayList<>();
    public ArrayList<ExampleSet> items = new ArrayList<>();
    private TopVocabularyListClickListener listener;

    public TopVocabularyListAdapter(Context context, ArrayList<ExampleSet> items, TopVocabularyListClickListener listener) {
        this.context = context;
        this.allItems = items;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both the query and the word are upper-cased before the prefix test: "ta" becomes
                // "TA", so "table" and "Taxi" match while "stable" does not.
                String filterString = constraint.toString().toUpperCase();
                ArrayList<ExampleSet> filteredList = new ArrayList<>();
                if (filterString.isEmpty()) {
                    // An empty query returns allItems itself, so the shown list becomes the full
                    // list again.
                    filteredList = allItems;
                } else {
                    filteredList.clear();
                    for (ExampleSet item : allItems) {
                        if (item.getWord().toUpperCase().startsWith(filterString)) {
                            filteredList.add(item);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering has run on a worker thread. The
                // count is taken from the new items, so an empty query reports the full size and a
                // query with no match reports 0.
                items = (ArrayList<ExampleSet>)results.values;
                notifyDataSetChanged();
                // This is reported after notifyDataSetChanged, so the listener learns the size of
                // the list now being shown.
                listener.onResultCountChanged(items.size());
            }
        };
    }

    @Override
    public int getItemCount() {
        // Zero rows when items is null.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_top_vocabulary_list, parent, false);
        return new TopVocabularyListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TopVocabularyListViewHolder) {
            TopVocabularyListViewHolder vh = (TopVocabularyListViewHolder)holder;
            // Binding reads the shown list, so positions refer to the filtered results, not to
            // allItems.
            final ExampleSet item = items.get(position);
            vh.wordText.setText(item.getWord());
            vh.freqText.setText(item.getFrequency());
            vh.typeText.setText(item.getType());
            // Status 0 marks an entry as unavailable: its texts are greyed and its click listener
            // is cleared, so tapping it does nothing. Other statuses get the layout's colours back
            // and a listener that passes the entry and its bound position.
            if (item.getStatus() == 0){
                vh.wordText.setTextColor(Color.parseColor("#c6c6c6"));
                vh.freqText.setTextColor(Color.parseColor("#c6c6c6"));
                vh.typeText.setTextColor(Color.parseColor("#c6c6c6"));
                vh.itemLayout.setOnClickListener(null);
            } else {
                vh.wordText.setTextColor(Color.BLACK);
                vh.freqText.setTextColor(Color.parseColor("#aaaaaa"));
                vh.typeText.setTextColor(Color.parseColor("#aaaaaa"));
                vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(item, position);
                    }
                });
            }
        }
    }

    public class TopVocabularyListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView wordText, freqText, typeText;

        public TopVocabularyListViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rlItem);
            wordText = itemView.findViewById(R.id.tvWord);
            freqText = itemView.findViewById(R.id.tvFre);
            typeText = itemView.findViewById(R.id.tvType);
        }
    }

    /**
     * Callers supply both callbacks. onItemClick fires for taps on rows whose status is not 0, and
     * onResultCountChanged fires after each filter pass with the number of shown entries.
     */
    public static abstract class TopVocabularyListClickListener {
        public abstract void onItemClick(ExampleSet item, int position);
        public abstract void onResultCountChanged(int count);
    }
}
