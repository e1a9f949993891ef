/*
 * One titled group of lessons, shown by the expandable list as a parent that starts collapsed and
 * whose children are the stored lesson list itself.
 */
package dictionary.english.keywords5000.recipes;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import dictionary.english.keywords5000.data.model.Lesson;

import java.util.ArrayList;
import java.util.List;

public class RecipeItem implements Parent<Lesson> {

    private String title;
    private ArrayList<Lesson> ingredients;

    public RecipeItem(String title, ArrayList<Lesson> ingredients) {
        this.title = title;
        this.ingredients = ingredients;
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException from the list.
     */
    public Lesson getIngredient(int position) {
        return ingredients.get(position);
    }

    @Override
    public List getChildList() {
        return getIngredients();
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Lesson> getIngredients() {
        return ingredients;
    }

    /**
     * Returns false at the first unfinished lesson; an empty list returns true, so a group with no
     * lessons counts as completed.
     */
    public boolean isCompleted() {

        for (Lesson ingredient : ingredients) {

            if (!ingredient.isCompleted()) {
                return false;
            }
        }

        return true;
    }
}
