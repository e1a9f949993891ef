/*
 * Shows a list of color strings as solid swatches. Each new row inflates the given layout once and
 * keeps its background view in a holder stored as the view's tag. Every call, whether the row is
 * new or reused through convertView, paints that view with the color parsed from the entry at the
 * position.
 */
package dictionary.english.keywords5000.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import dictionary.english.keywords5000.R;

import java.util.ArrayList;

public class ColorAdapter extends ArrayAdapter<String>
{
    private Context context;
    int layoutResId;
    private ArrayList<String> colors = new ArrayList<>();

    public ColorAdapter(Context context, int layoutResourceId, ArrayList<String> colors)
    {
        super(context, layoutResourceId, colors);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.colors = colors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ColorViewHolder holder = null;

        if (convertView == null)
        {
            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ColorViewHolder();
            holder.background = (RelativeLayout) convertView.findViewById(R.id.rlBg);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ColorViewHolder) convertView.getTag();
        }

        String info = colors.get(position);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        holder.background.setBackgroundColor(Color.parseColor(info));

        return convertView;
    }

    public class ColorViewHolder
    {
        RelativeLayout background;
    }
}
