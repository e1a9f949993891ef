/*
 * Shows ExampleSentence entries as HTML-rendered text. The row layout is hidden for types 2 and 3,
 * and taps on the other rows go to a TopVocabularyDetailClickListener. The constructor stores the
 * given list as both allItems and items.
 */
package dictionary.english.keywords5000.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.ExampleSentence;

import java.util.ArrayList;

public class TopVocabularyDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ExampleSentence> allItems = new ArrayList<>();
    public ArrayList<ExampleSentence> items = new ArrayList<>();
    private TopVocabularyDetailClickListener listener;

    public TopVocabularyDetailAdapter(Context context, ArrayList<ExampleSentence> items, TopVocabularyDetailClickListener listener) {
        this.context = context;
        this.allItems = items;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null items list gives zero rows rather than an exception.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_top_vocabulary_list_detail, parent, false);
        return new TopVocabularyDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TopVocabularyDetailViewHolder) {
            TopVocabularyDetailViewHolder vh = (TopVocabularyDetailViewHolder)holder;
            final ExampleSentence item = items.get(position);
            // Html.fromHtml turns the stored markup into styled text, so tags in the sentence are
            // rendered, not printed.
            vh.textView.setText(Html.fromHtml(item.getText()));
            // Types 2 and 3 are hidden and all others are shown. The else branch is needed because
            // a recycled holder may still be hidden from an earlier row.
            if (item.getType() == 2 || item.getType() == 3){
                vh.itemLayout.setVisibility(View.GONE);
            }else{
                vh.itemLayout.setVisibility(View.VISIBLE);
            }
            // The listener is set on hidden rows too, but a GONE view cannot be tapped, so only
            // visible rows report clicks.
            vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item, position);
                }
            });
        }
    }

    public class TopVocabularyDetailViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView textView;

        public TopVocabularyDetailViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rlItem);
            textView = itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Receives the tapped sentence and the position it was bound at.
     */
    public static abstract class TopVocabularyDetailClickListener {
        public abstract void onItemClick(ExampleSentence item, int position);
    }
}
