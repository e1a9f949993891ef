/*
 * Shows other apps as icons only. Picasso loads each MoreApp's icon URL into the row's ImageView,
 * and tapping the icon opens that app's store details page for its package name. onBindViewHolder
 * casts the holder and passes it to bindViewHolder.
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

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.MoreApp;

import java.util.ArrayList;

public class MoreAppAdapter extends RecyclerView.Adapter {

    public class MoreAppViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout iconLayout;

        public ImageView iconImage;


        public MoreAppViewHolder(View view) {
            super(view);

            iconLayout = (RelativeLayout) view.findViewById(R.id.rlIcon);
            iconImage = (ImageView) view.findViewById(R.id.ivIcon);
        }
    }

    private Context context;

    /**
     * Read directly by getItemCount, so it must not be null.
     */
    private ArrayList<MoreApp> items;

    public MoreAppAdapter(Context context, ArrayList<MoreApp> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MoreAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_moreapp, parent, false);
        return new MoreAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MoreAppViewHolder instances.
        this.bindViewHolder((MoreAppViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindViewHolder(MoreAppViewHolder holder, int position) {
        final MoreApp app = this.items.get(position);

        // Picasso loads and caches the image off the main thread. A new request into the same
        // recycled ImageView replaces the earlier one, so rows do not show stale icons.
        com.squareup.picasso.Picasso.with(context)
                .load(app.getIconUrl())
                .into(holder.iconImage);

        // Set on every bind so the listener captures the app this row currently shows.
        holder.iconLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName());
                // ACTION_VIEW hands the store address to whichever installed app handles it.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(goToMarket);
            }
        });
    }
}
