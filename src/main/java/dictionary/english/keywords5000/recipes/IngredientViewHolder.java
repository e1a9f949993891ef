/*
 * Child row for the expandable lesson list. It caches the row layout and text view once, and bind
 * shows a Lesson's name and makes a tap anywhere on the row pass that lesson, with its group and
 * child positions, to the adapter's click listener.
 */
package dictionary.english.keywords5000.recipes;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.Lesson;

public class IngredientViewHolder extends ChildViewHolder {

    private LinearLayout itemLayout;
    private TextView ingredientText;

    public IngredientViewHolder(View itemView) {
        super(itemView);
        this.itemLayout = (LinearLayout) itemView.findViewById(R.id.lnItem);
        this.ingredientText = (TextView) itemView.findViewById(R.id.ingredient_textview);
    }

    /**
     * Positions are captured when bind runs, and the click listener is replaced on every bind, so
     * a recycled row always reports the item it last showed.
     */
    public void bind(final Lesson ingredient, final int groupPosition, final int childPosition, final RecipeAdapter.IngredientClickListener listener) {
        ingredientText.setText(ingredient.getName());
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIngredientClick(ingredient, groupPosition, childPosition);
            }
        });
    }
}
