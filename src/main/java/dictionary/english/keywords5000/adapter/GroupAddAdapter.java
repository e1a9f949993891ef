/*
 * Lists Lesson2 groups, showing only each lesson's title and icon, and reports a row tap through a
 * GroupAddClickListener. onCreateViewHolder inflates the row layout and caches its three views in
 * GroupAddViewHolder. onBindViewHolder then fills those views from the list given to the
 * constructor, which is stored as given rather than copied. There is one tap target per row, the
 * whole item layout.
 */
package dictionary.english.keywords5000.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.Lesson2;

import java.util.ArrayList;

public class GroupAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context              context;
    private GroupAddClickListener listener;
    private ArrayList<Lesson2> items = new ArrayList<>();

    public GroupAddAdapter(Context context, ArrayList<Lesson2> items, GroupAddClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The constructor stores its argument as given, so the list may be null; in that case the
        // view shows no rows.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupAddViewHolder) {
            final GroupAddViewHolder groupHolder = (GroupAddViewHolder) holder;
            final Lesson2 lesson = this.items.get(position);

            // Html.fromHtml renders any markup in the title instead of showing its tags.
            groupHolder.nameText.setText(Html.fromHtml(lesson.getTitle()));

            // The lesson's description is used as a drawable name in this package. A name that
            // matches nothing makes getIdentifier return 0.
            int idImage = context.getResources().getIdentifier(lesson.getDescription(), "drawable", context.getPackageName());
            groupHolder.iconView.setImageResource(idImage);

            // The position is copied to a final local so the anonymous listener can capture it; a
            // tap reports the position from when the row was bound.
            final int pos = position;
            groupHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(lesson, pos);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_vocabulary_add_group_2, parent, false);
        return new GroupAddViewHolder(view);
    }

    public class GroupAddViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView       nameText;
        public ImageView      iconView;

        public GroupAddViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlItem);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        }
    }

    /**
     * The only callback, which receives the tapped lesson and its row position.
     */
    public static abstract class GroupAddClickListener {
        public abstract void onItemClick(Lesson2 lesson, int position);
    }
}
