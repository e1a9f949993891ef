/*
 * Supplies image rows for an AdapterView from a list of drawable names, one ImageView per name.
 * getView reuses a recycled row when it is given one and reads that row's ImageView from the
 * IconViewHolder stored as its tag. Otherwise it inflates the layout id passed to the constructor
 * and tags the new row with a holder.
 */
package dictionary.english.keywords5000.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import dictionary.english.keywords5000.R;

import java.util.ArrayList;

public class IconAdapter extends ArrayAdapter<String> {
    int            layoutResId;
    private Context      context;
    private ArrayList<String> iconNames = new ArrayList<>();

    public IconAdapter(Context context, int layoutResourceId, ArrayList<String> iconNames) {
        super(context, layoutResourceId, iconNames);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.iconNames = iconNames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconViewHolder holder;
        if (convertView == null) {
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity context or this line throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new IconViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set above, which avoids a findViewById on
            // each call.
            holder = (IconViewHolder) convertView.getTag();
        }

        String iconName = iconNames.get(position);
        // The name is resolved as a drawable in this package, and an unknown name gives 0.
        int idImage = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        holder.icon.setImageResource(idImage);

        return convertView;
    }

    public class IconViewHolder {
        ImageView icon;
    }
}
