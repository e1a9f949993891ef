/*
 * Lists grammar categories, one row per WordInfo, with its word as the title and its phonetic
 * field as the description. onBindViewHolder only casts the holder and passes it to
 * bindViewHolder, which fills the texts and sets the click listener. Tapping a row opens
 * GrammarContentActivity with that WordInfo under the extra key GRAMMAR_CATEGORY.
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
import dictionary.english.keywords5000.data.model.WordInfo;
import dictionary.english.keywords5000.view.GrammarContentActivity;

import java.util.ArrayList;

public class GrammarCategoryAdapter extends RecyclerView.Adapter {

    public class GrammarCategoryViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLayout;
        public TextView titleText;
        public TextView descriptionText;


        public GrammarCategoryViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rlItem);
            titleText = (TextView) view.findViewById(R.id.tvTitle);
            descriptionText = (TextView) view.findViewById(R.id.tvDescription);
        }
    }

    private Context context;
    /**
     * Read directly by getItemCount and binding, so it must not be null.
     */
    private ArrayList<WordInfo> items;

    public GrammarCategoryAdapter(Context context, ArrayList<WordInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public GrammarCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_grammar_category, parent, false);
        return new GrammarCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates GrammarCategoryViewHolder
        // instances.
        this.bindViewHolder((GrammarCategoryViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindViewHolder(GrammarCategoryViewHolder holder, int position) {
        final WordInfo info = this.items.get(position);

        holder.titleText.setText(info.getWord());
        // The model's phonetic field carries the category description shown under the title.
        holder.descriptionText.setText(info.getPhonetic());

        // A fresh listener is set on each bind, so a recycled row opens the category it currently
        // shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent grammarIntent = new Intent(context, GrammarContentActivity.class);
                // The WordInfo travels as an Intent extra, which needs it to be Serializable or
                // Parcelable.
                grammarIntent.putExtra("GRAMMAR_CATEGORY", info);
                context.startActivity(grammarIntent);
            }
        });
    }
}
