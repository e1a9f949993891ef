/*
 * Group row for the expandable list. It shows the group title and keeps an arrow image in step
 * with the expanded state. setExpanded sets the arrow's angle directly, 180 when expanded and 0
 * when collapsed, while onExpansionToggled plays a short rotation when the state is toggled. Below
 * HONEYCOMB the arrow is never turned.
 */
package dictionary.english.keywords5000.recipes;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;

import dictionary.english.keywords5000.R;

public class RecipeViewHolder extends ParentViewHolder {

    private TextView titleView;
    /**
     * Looked up once in the constructor and reused by both expansion methods.
     */
    private final ImageView arrowView;

    public RecipeViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.recipe_textview);
        this.arrowView = (ImageView) itemView.findViewById(R.id.arrow_expand_imageview);
    }

    public void bind(RecipeItem recipe) {
        titleView.setText(recipe.getTitle());
    }

    @Override
    @SuppressLint("NewApi")
    public void setExpanded(boolean expanded) {
        // The superclass records the state first; the arrow is only a visual mirror of it.
        super.setExpanded(expanded);

        // View.setRotation needs API 11 (HONEYCOMB), so older devices skip it, and the
        // SuppressLint above silences the lint check the guard already covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The angle snaps with no animation.
            arrowView.setRotation(expanded ? 180f : 0f);
        }
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        // The superclass handles the toggle first; the arrow animation below only decorates it.
        super.onExpansionToggled(expanded);

        // Both animations end at 0, and fillAfter holds that pose. The arrow turns half a turn
        // about its centre in 200 ms, starting at 180 when a unit collapses and at -180 when it expands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotateAnimation;
            if (expanded) {
                rotateAnimation = new RotateAnimation(180f, 0f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            } else {
                rotateAnimation = new RotateAnimation(-180f, 0f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            }

            // 200 ms for the half turn, e.g. 180 to 0 moves 0.9 degrees per millisecond.
            rotateAnimation.setDuration(200);
            rotateAnimation.setFillAfter(true);
            arrowView.startAnimation(rotateAnimation);
        }
    }
}
