/*
 * Lists grammar items as titles taken from each Example's text. onBindViewHolder casts the holder
 * and passes it to bindViewHolder, which sets the title and the click listener. Tapping a row
 * opens GrammarContentDetailActivity with that Example under the extra key GRAMMAR_CONTENT.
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
import dictionary.english.keywords5000.data.model.Example;
import dictionary.english.keywords5000.view.GrammarContentDetailActivity;

import java.util.ArrayList;

public class GrammarContentAdapter extends RecyclerView.Adapter {

    public class GrammarContentViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLayout;
        public TextView titleText;


        public GrammarContentViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rlItem);
            titleText = (TextView) view.findViewById(R.id.tvTitle);
        }
    }

    private Context context;
    /**
     * Read directly by getItemCount and binding, so it must not be null.
     */
    private ArrayList<Example> items;

    public GrammarContentAdapter(Context context, ArrayList<Example> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public GrammarContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_grammar_content, parent, false);
        return new GrammarContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates GrammarContentViewHolder
        // instances.
        this.bindViewHolder((GrammarContentViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindViewHolder(GrammarContentViewHolder holder, int position) {
        final Example example = this.items.get(position);


        holder.titleText.setText(example.getText());

        // A fresh listener is set on each bind, so a recycled row always opens the Example it
        // currently shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent grammarIntent = new Intent(context, GrammarContentDetailActivity.class);
                // The Example is sent as an Intent extra, which needs it to be Serializable or
                // Parcelable.
                grammarIntent.putExtra("GRAMMAR_CONTENT", example);
                context.startActivity(grammarIntent);
            }
        });
    }
}
