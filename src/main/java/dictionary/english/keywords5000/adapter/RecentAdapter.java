/*
 * Shows recently viewed words as a plain list of word labels. Each tap is reported to the
 * RecentListener with the tapped Word and its position. The word list is supplied once in the
 * constructor and read directly on every bind.
 */
package dictionary.english.keywords5000.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.Word;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private ArrayList<Word> words = new ArrayList<>();

    private RecentListener listener;

    /**
     * Implementers receive the Word and the adapter position it was bound at.
     */
    public static abstract class RecentListener {
        public abstract void onWordClicked(Word word, int position);
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;

        public TextView wordText;

        public RecentViewHolder(View view) {
            super(view);
            wordText = (TextView) view.findViewById(R.id.tvWord);
            itemLayout = (LinearLayout) view.findViewById(R.id.lnItem);
        }
    }

    public RecentAdapter(Context context, ArrayList<Word> words, RecentListener listener) {
        this.context = context;
        this.words = words;
        this.listener = listener;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_recent, parent, false);
        return new RecentViewHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The instanceof check guards the cast; onCreateViewHolder only creates RecentViewHolder,
        // so the branch always runs.
        if (holder instanceof RecentViewHolder) {
            RecentViewHolder viewHolder = (RecentViewHolder) holder;
            final Word word = words.get(position);

            viewHolder.wordText.setText(word.getWord());

            // position is captured at bind time; if the list changes without a rebind, the
            // listener gets that earlier index.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onWordClicked(word, position);
                }
            });

        }
    }

    public int getItemCount() {
        // A null list counts as empty, so the list shows nothing instead of throwing.
        if (words == null) {
            return 0;
        }
        return words.size();
    }
}
