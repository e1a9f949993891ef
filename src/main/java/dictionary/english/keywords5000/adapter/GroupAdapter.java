/*
 * Shows a list of Lesson2 groups in a RecyclerView, one row per lesson, and reports taps to a
 * GroupClickListener supplied by the caller. onCreateViewHolder inflates the row layout, and
 * GroupViewHolder looks up each child view once. onBindViewHolder then fills the title, word count
 * and icon from the lesson at that position and attaches two click handlers. The adapter reads the
 * list given to its constructor directly, so it shows later changes to that list only after the
 * caller notifies it.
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

public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context            context;
    private GroupClickListener listener;
    /**
     * The constructor replaces this list with its argument, which may be null; getItemCount then
     * reports zero rows.
     */
    private ArrayList<Lesson2> items = new ArrayList<>();

    public GroupAdapter(Context context, ArrayList<Lesson2> items, GroupClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupViewHolder) {
            final GroupViewHolder groupHolder = (GroupViewHolder) holder;
            final int pos = position;
            final Lesson2 lesson = this.items.get(position);

            // The title is parsed as HTML, so any markup in it is rendered rather than shown as
            // literal text.
            groupHolder.nameText.setText(Html.fromHtml(lesson.getTitle()));
            // getUnit is shown as the count, so a unit value of 12 becomes "12 words".
            groupHolder.numberText.setText(lesson.getUnit() + " words");

            // The description holds a drawable name, which getIdentifier looks up in this app's
            // package; it returns 0 when no drawable has that name.
            int idImage = context.getResources().getIdentifier(lesson.getDescription(), "drawable", context.getPackageName());
            groupHolder.iconView.setImageResource(idImage);

            // lesson and pos are captured at bind time, so a tap reports the position the row had
            // when it was last bound.
            groupHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(lesson, pos);
                }
            });

            groupHolder.menuMoreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon view itself is passed along, so the listener knows which view was
                    // tapped.
                    listener.onMoreClick(lesson, pos, groupHolder.menuMoreIcon);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_vocabulary_group, parent, false);
        return new GroupViewHolder(view);
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView  nameText;
        public ImageView iconView;
        public TextView  numberText;
        public ImageView menuMoreIcon;

        public GroupViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlItem);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
            menuMoreIcon = (ImageView) itemView.findViewById(R.id.ivMenuMore);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            numberText = (TextView) itemView.findViewById(R.id.tvNumber);
        }
    }

    /**
     * Callers must implement both callbacks, and onMoreClick also gets the tapped icon.
     */
    public static abstract class GroupClickListener {
        public abstract void onItemClick(Lesson2 lesson, int position);
        public abstract void onMoreClick(Lesson2 lesson, int position, ImageView view);
    }
}
