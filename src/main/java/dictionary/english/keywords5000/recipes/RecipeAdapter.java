/*
 * Adapts a list of RecipeItem groups, each holding Lesson children, to the expandable RecyclerView
 * library. View types encode completion: groups are 0 when every lesson is completed and 1
 * otherwise, and children are 2 when completed and 3 otherwise. The create methods choose a layout
 * per type, and isParentViewType tells the library which numbers are groups. Binding sets the
 * titles and names and hands each child row the shared click listener.
 */
package dictionary.english.keywords5000.recipes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.bignerdranch.expandablerecyclerview.model.Parent;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.Lesson;

import java.util.ArrayList;

public class RecipeAdapter extends ExpandableRecyclerAdapter {

    private LayoutInflater inflater;
    private ArrayList<RecipeItem> recipes;
    private IngredientClickListener clickListener;

    public RecipeAdapter(Context context, ArrayList<RecipeItem> recipes, IngredientClickListener listener) {
        // The superclass and this field hold the same list, so the view-type lookups index the
        // groups the library displays.
        super(recipes);
        this.recipes = recipes;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = listener;
    }

    @Override
    public int getParentViewType(int position) {
        // E.g. a group whose lessons are all completed returns 0 and is drawn with
        // vegetarian_recipe_view.
        if (recipes.get(position).isCompleted()) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // A child's type depends only on its own lesson, so completed lessons use their own layout
        // even inside an unfinished group.
        if (recipes.get(groupPosition).getIngredient(childPosition).isCompleted()) {
            return 2;
        }

        return 3;
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder holder, int groupPosition, Parent group) {
        // These casts hold only because createGroupViewHolder returns RecipeViewHolder and every
        // group in recipes is a RecipeItem.
        bindGroup((RecipeViewHolder) holder, groupPosition, (RecipeItem) group);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    /**
     * groupPosition and childPosition reach the click listener as its position and childIndex
     * arguments.
     */
    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int groupPosition, int childPosition, Object child) {
        bindChild((IngredientViewHolder) holder, groupPosition, childPosition, (Lesson) child);
    }

    @Override
    public boolean isParentViewType(int viewType) {

        // True exactly for the two group types returned by getParentViewType(int). A new group type must be added
        // here as well.
        if (viewType == 0 || viewType == 1) {
            return true;
        }

        return false;
    }

    public RecipeViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Any group type other than 0, in practice 1, gets the plain layout.
        if (viewType != 0) {
            view = inflater.inflate(R.layout.recipe_view, parent, false);
        } else {
            view = inflater.inflate(R.layout.vegetarian_recipe_view, parent, false);
        }

        return new RecipeViewHolder(view);
    }

    public IngredientViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Only type 2, a completed lesson, gets the vegetarian layout; every other child type gets
        // ingredient_view.
        if (viewType != 2) {
            view = inflater.inflate(R.layout.ingredient_view, parent, false);
        } else {
            view = inflater.inflate(R.layout.vegetarian_ingredient_view, parent, false);
        }

        return new IngredientViewHolder(view);
    }

    public void bindChild(IngredientViewHolder holder, int groupPosition, int childPosition, Lesson ingredient) {
        holder.bind(ingredient, groupPosition, childPosition, clickListener);
    }

    public void bindGroup(RecipeViewHolder holder, int groupPosition, RecipeItem recipe) {
        holder.bind(recipe);
    }

    /**
     * Declared as an abstract class, so callers supply it by subclassing rather than by a lambda.
     */
    public abstract static class IngredientClickListener {
        public abstract void onIngredientClick(Lesson lesson, int position, int childIndex);
    }

}
