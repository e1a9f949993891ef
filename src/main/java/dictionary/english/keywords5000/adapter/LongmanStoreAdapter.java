/*
 * Lists apps with a title, a description and a cover image read from the app's bundled assets.
 * Binding opens the image named by the AppInfo under html/images/, decodes it into a Drawable and
 * shows it. If the file cannot be opened, the cover is cleared instead. Tapping a row opens the
 * app's store details page, chosen by package name, through an ACTION_VIEW intent.
 */
package dictionary.english.keywords5000.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LongmanStoreAdapter extends RecyclerView.Adapter {

    public class LongmanStoreViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLayout;
        public ImageView coverImage;
        public TextView titleText;
        public TextView descriptionText;

        public LongmanStoreViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rlItem);
            coverImage = (ImageView) view.findViewById(R.id.ivBia);
            titleText = (TextView) view.findViewById(R.id.tvTitle);
            descriptionText = (TextView) view.findViewById(R.id.tvDescription);
        }
    }

    private Context context;
    /**
     * Read directly by getItemCount and binding, so it must not be null.
     */
    private ArrayList<AppInfo> items;

    public LongmanStoreAdapter(Context context, ArrayList<AppInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public LongmanStoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_longman_store, parent, false);
        return new LongmanStoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates LongmanStoreViewHolder instances.
        this.bindViewHolder((LongmanStoreViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bindViewHolder(LongmanStoreViewHolder holder, int position) {
        final AppInfo app = this.items.get(position);

        holder.titleText.setText(app.getTitle());
        holder.descriptionText.setText(app.getDescription());

        try {
            // The image name is joined to a fixed asset folder: a name of a.png opens
            // assets/html/images/a.png.
            InputStream is = context.getAssets().open("html/images/" + app.getImage());
            Drawable coverImage = Drawable.createFromStream(is, null);
            holder.coverImage.setImageDrawable(coverImage);
            // The stream is closed only after decoding; when open fails there is no stream to
            // close.
            is.close();
        } catch (IOException e) {
            // Clearing the image keeps a recycled row from showing the previous app's cover.
            holder.coverImage.setImageDrawable(null);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName());
                // ACTION_VIEW lets the system pick whichever installed app handles this address.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(goToMarket);
            }
        });
    }
}
