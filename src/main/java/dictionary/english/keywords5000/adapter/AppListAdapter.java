/*
 * Shows a list of MoreApp entries, each row with an icon loaded by Picasso and a title, and opens
 * that app's Play Store details page when the row is tapped. RecyclerView calls onCreateViewHolder
 * to inflate adapter_us_app and look up its three views once per holder, then onBindViewHolder to
 * fill a holder for a position. The list given to the constructor is read directly, so it must not
 * be null, and changes to it show only after the adapter is notified.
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

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppListViewHolder> {

    private Context context;
    private ArrayList<MoreApp> items;

    public AppListAdapter(Context context, ArrayList<MoreApp> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public AppListAdapter.AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_us_app, parent, false);
        return new AppListAdapter.AppListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppListAdapter.AppListViewHolder holder, int position) {
        final MoreApp item = items.get(position);
        // Loads the app icon from its URL into the image view
        com.squareup.picasso.Picasso.with(context).load(item.getIconUrl()).into(holder.iconView);
        holder.titleText.setText(item.getTitle());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package name becomes the id query value. The system resolves the ACTION_VIEW
                // intent for this https URI to whatever handles the link, such as a browser or
                // store app, and it is started from the adapter's context.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + item.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AppListViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView iconView;
        public TextView titleText;

        public AppListViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rlItem);
            iconView = itemView.findViewById(R.id.ivIcon);
            titleText = itemView.findViewById(R.id.tvTitle);
        }
    }
}
