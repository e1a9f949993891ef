/*
 * Pages through test categories, one fragment per category, with the category name as each tab's
 * title; the page count follows the items list.
 */
package dictionary.english.keywords5000.adapter;

import android.content.Context;

import dictionary.english.keywords5000.data.model.TestCategory;
import dictionary.english.keywords5000.view.PageFragment;

import java.util.ArrayList;

public class TabsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    final int tabCount = 6;
    private String[] tabTitles = new String[] {"Tab1", "Tab2", "Tab3", "Tab4 dfgf dfgdf", "Tab5", "Tab6"};
    ArrayList<TestCategory> items = null;
    Context context;

    public TabsPagerAdapter(Context context, ArrayList<TestCategory> items, android.support.v4.app.FragmentManager fm) {
        super(fm);
        this.context = context;
        this.items = items;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // Fragments are numbered from 1, so position 0 gets page number 1 along with the first
        // category.
        android.support.v4.app.Fragment fragment =  PageFragment.newInstance(position  + 1, items.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getName();
    }
}
