/*
 * Lists dictionary apps taken from MoreApp entries. Each row shows an icon loaded by Picasso from
 * the entry's icon URL, plus the entry's title. onBindViewHolder casts the holder and passes it to
 * bindViewHolder. Tapping a row opens the app's store details page for its package name through an
 * ACTION_VIEW intent.
 */
package dictionary.english.keywords5000.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.MoreApp;

import java.util.ArrayList;

public class UsDictionaryAdapter extends RecyclerView.Adapter {

    public class UsDictionaryViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;

        public ImageView iconView;

        public TextView titleText;

        public UsDictionaryViewHolder(View view) {
            super(view);
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.rlItem);
            this.iconView = (ImageView) view.findViewById(R.id.ivIcon);
            this.titleText = (TextView) view.findViewById(R.id.tvTitle2);
        }
    }

    private Context context;

    /**
     * Read directly by getItemCount and binding, so it must not be null.
     */
    private ArrayList<MoreApp> items;

    public UsDictionaryAdapter(Context context, ArrayList<MoreApp> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public UsDictionaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_dictionary_us, parent, false);
        return new UsDictionaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates UsDictionaryViewHolder instances.
        this.bindViewHolder((UsDictionaryViewHolder) holder, position);
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void bindViewHolder(UsDictionaryViewHolder holder, int position) {
        final MoreApp app = this.items.get(position);

        // Picasso loads the icon asynchronously and replaces any pending load into this recycled
        // ImageView.
        com.squareup.picasso.Picasso.with(context).load(app.getIconUrl()).into(holder.iconView);

        holder.titleText.setText(app.getTitle());

        // The listener is set on every bind, so it captures the app the row currently shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // ACTION_VIEW lets the system pick the app that opens the store address.
                context.startActivity(goToMarket);
            }
        });
    }
}
