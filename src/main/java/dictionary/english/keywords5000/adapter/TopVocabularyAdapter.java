/*
 * Lists Category entries by name. A tap on a row opens TopVocabularyListActivity with the tapped
 * Category attached under the "TYPE" extra key. The given list is read directly, so it must not be
 * null, and changes to it show only after the adapter is notified.
 */
package dictionary.english.keywords5000.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.Category;
import dictionary.english.keywords5000.view.TopVocabularyListActivity;

import java.util.ArrayList;

public class TopVocabularyAdapter extends RecyclerView.Adapter<TopVocabularyAdapter.TopVocabularyViewHolder> {

    private Context context;
    private ArrayList<Category> items;

    public TopVocabularyAdapter(Context context, ArrayList<Category> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public TopVocabularyAdapter.TopVocabularyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_top_vocabylary, parent, false);
        return new TopVocabularyAdapter.TopVocabularyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopVocabularyAdapter.TopVocabularyViewHolder holder, final int position) {
        // The item is final so that the click listener, created anew on each bind, opens the
        // category bound to this row. When the holder is reused, a later bind replaces the
        // listener.
        final Category item = items.get(position);
        holder.nameText.setText(item.getName());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TopVocabularyListActivity.class);
                // The Category object itself is stored, so its type must be one an Intent can
                // carry as an extra, such as Serializable or Parcelable.
                intent.putExtra("TYPE", item);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TopVocabularyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView nameText;

        public TopVocabularyViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rlItem);
            nameText = itemView.findViewById(R.id.tvName);
        }
    }
}
