/*
 * Shows a word's detail in two pages, "Longman" and "Oxford", under a tab strip, with Prev and
 * Next controls in the top bar. onCreate reads the word list and start index from the "WORD"
 * bundle, builds the pager and tabs, colors the bars and tabs from the stored theme color, sizes
 * the app bar and sets the Prev/Next state. Later Prev and Next clicks move the position kept in
 * static fields of WordDetailFragment and OxfordWordDetailFragment. They then call loadWord on
 * both pages and recompute the controls from WordDetailFragment's index and list. Setup order
 * matters: views are bound first, and the tab strip is colored only after it has been given the
 * pager.
 */
package dictionary.english.keywords5000.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.BaseFragmentActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class WordDetailTabActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    public RelativeLayout wrapperLayout, contentLayout, topBarLayout
            , prevLayout, nextLayout;
    public ImageView closeButton, prevIcon, nextIcon;

    TextView prevText, nextText;

    AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;

    /**
     * Word list and start position from the launching bundle. Only onCreate and updateNavigation
     * read them; later paging uses the fragments' static index.
     */
    public ArrayList<Word> words;
    public int currentIndex =0;

    Word currentWord;

    /**
     * The "Longman" and "Oxford" pages are added. Pages within two positions of the current one stay
     * created.
     */
    private void setupPager(ViewPager pager) {

        // Both fragments are kept in fields so onClick can make them reload.
        DetailPagerAdapter adapter = new DetailPagerAdapter(getSupportFragmentManager());

        longmanFragment = new WordDetailFragment();
        adapter.addFragment(longmanFragment, "Longman");
        detailFragment = new OxfordWordDetailFragment();
        adapter.addFragment(detailFragment, "Oxford");

        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
    }

    /**
     * Sets the app bar height to 100 dp (40 + 60), converted to pixels with the display density:
     * at density 2.0 that is 200 px, at 3.0 it is 300 px.
     */
    private void setupAppBarListener() {
        float heightDp;
        Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = 40 + 60;

        heightDp = getResources().getDisplayMetrics().density * (float) height;

        appBar.getLayoutParams().height = (int) heightDp;

        //maintain a boolean for current state && scrollRange
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isCollapsed = false;
            int scrollRange = -1;

            // scrollRange is cached from the first callback, with -1 meaning not yet read.
            // verticalOffset runs from 0 when expanded down to minus the total scroll range when
            // collapsed. With a range of 150, an offset of -150 sums to 0 and counts as fully
            // collapsed.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //initialize scrollRange
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                //check if view is fully collapsed
                if (scrollRange + verticalOffset == 0) {
                    isCollapsed = true;
                } else if (isCollapsed) {
                    isCollapsed = false;
                }
            }
        });
    }

    /**
     * Must run right after setContentView, because every later step in onCreate uses the views
     * found here. Close, Prev and Next all route to this activity's onClick.
     */
    private void bindViews() {
        wrapperLayout = (RelativeLayout) findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        topBarLayout = (RelativeLayout) findViewById(R.id.rlTopBar);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) findViewById(R.id.detail_toolbar);

        prevLayout = (RelativeLayout) findViewById(R.id.rlPrev);
        nextLayout = (RelativeLayout) findViewById(R.id.rlNext);
        prevIcon = (ImageView) findViewById(R.id.ivPrev);
        prevText = (TextView) findViewById(R.id.tvPrev);
        nextIcon = (ImageView) findViewById(R.id.ivNext);
        nextText = (TextView) findViewById(R.id.tvNext);

        closeButton.setOnClickListener(this);

        prevLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
    }

    /**
     * The status bar is tinted only on API 21 and later, where setStatusBarColor and the
     * draws-system-bar-backgrounds flag exist; the top bar is tinted on all versions.
     * Color.parseColor throws IllegalArgumentException on a stored color it cannot parse.
     */
    private void applyStatusBarColor() {

        String themeColor = PrefsStore.getThemeColor(this);

        //Bar background color
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor(themeColor));
        }
        // End of bar background color

        topBarLayout.setBackgroundColor(Color.parseColor(themeColor));
    }

    /**
     * Expects the strip's first child to be a LinearLayout whose children are TextView tabs. Those
     * exist only after setViewPager, so onCreate calls this afterwards.
     */
    private void setupTabStrip() {

        final String themeColor = PrefsStore.getThemeColor(this);
        tabStrip.setIndicatorColor(Color.parseColor(themeColor));
        tabStrip.setIndicatorHeight(6);


        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Recolors every tab on each page change: the selected one in the theme color, the
                // rest in colorBlack.
                LinearLayout viewGroup = (LinearLayout) tabStrip.getChildAt(0);
                TextView tabText = null;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    tabText = (TextView) viewGroup.getChildAt(i);
                    if (i == position) {
                        tabText.setTextColor(Color.parseColor(themeColor));
                    } else {
                        tabText.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The initial coloring marks tab 0, the page a new adapter opens on, before any page
        // change has fired.
        LinearLayout viewGroup = (LinearLayout) tabStrip.getChildAt(0);
        TextView tabText = null;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            tabText = (TextView) viewGroup.getChildAt(i);
            if (i == 0) {
                tabText.setTextColor(Color.parseColor(themeColor));
            } else {
                tabText.setTextColor(getResources().getColor(R.color.colorBlack));
            }
        }
    }

    /**
     * Sets Next and Prev from the static WordDetailFragment.wordIndex and wordList. At an end, the
     * control gets the #c9c7c7 color and stops being clickable; otherwise it gets #ffffff and is
     * clickable. With 5 words, index 4 disables Next, index 0 disables Prev, and a single word
     * disables both. An index outside 0 to size-1 leaves that control as it was. PorterDuff
     * MULTIPLY multiplies the icon's colors by the filter color.
     */
    public void updateLongmanNavigation(){


        if (WordDetailFragment.wordIndex == WordDetailFragment.wordList.size() - 1) {
            nextText.setTextColor(Color.parseColor("#c9c7c7"));
            nextIcon.setColorFilter(Color.parseColor("#c9c7c7"),
                    PorterDuff.Mode.MULTIPLY);

            nextLayout.setClickable(false);
        } else if (WordDetailFragment.wordIndex < WordDetailFragment.wordList.size() - 1) {
            nextText.setTextColor(Color.parseColor("#ffffff"));
            nextIcon.setColorFilter(Color.parseColor("#ffffff"),
                    PorterDuff.Mode.MULTIPLY);

            nextLayout.setClickable(true);
        }

        if (WordDetailFragment.wordIndex == 0) {
            prevText.setTextColor(Color.parseColor("#c9c7c7"));
            prevIcon.setColorFilter(Color.parseColor("#c9c7c7"),
                    PorterDuff.Mode.MULTIPLY);

            prevLayout.setClickable(false);
        } else if (WordDetailFragment.wordIndex > 0) {
            prevText.setTextColor(Color.parseColor("#ffffff"));
            prevIcon.setColorFilter(Color.parseColor("#ffffff"),
                    PorterDuff.Mode.MULTIPLY);

            prevLayout.setClickable(true);
        }
    }

    /**
     * Applies the same rules to this activity's currentIndex and words. It is called once in
     * onCreate, before any paging moves the fragments' static index.
     */
    public void updateNavigation(){
        if (currentIndex == words.size() - 1) {
            nextText.setTextColor(Color.parseColor("#c9c7c7"));
            nextIcon.setColorFilter(Color.parseColor("#c9c7c7"),
                    PorterDuff.Mode.MULTIPLY);

            nextLayout.setClickable(false);
        } else if (currentIndex < words.size() - 1) {
            nextText.setTextColor(Color.parseColor("#ffffff"));
            nextIcon.setColorFilter(Color.parseColor("#ffffff"),
                    PorterDuff.Mode.MULTIPLY);

            nextLayout.setClickable(true);
        }

        if (currentIndex == 0) {
            prevText.setTextColor(Color.parseColor("#c9c7c7"));
            prevIcon.setColorFilter(Color.parseColor("#c9c7c7"),
                    PorterDuff.Mode.MULTIPLY);

            prevLayout.setClickable(false);
        } else if (currentIndex > 0) {
            prevText.setTextColor(Color.parseColor("#ffffff"));
            prevIcon.setColorFilter(Color.parseColor("#ffffff"),
                    PorterDuff.Mode.MULTIPLY);

            prevLayout.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.ivClose) {
            finish();
            return;
        } else if (id == R.id.rlPrev) {
            // There is no range check here. The ends hold because the update methods make the Prev
            // and Next layouts non-clickable at index 0 and at the last index. Both fragments'
            // static indices move together so the two pages stay on the same word.
            WordDetailFragment.wordIndex--;
            OxfordWordDetailFragment.selectedIndex--;
        } else if (id == R.id.rlNext) {
            WordDetailFragment.wordIndex++;
            OxfordWordDetailFragment.selectedIndex++;
        } else {
            return;
        }

        // Both pages reload with empty arguments after the static index has moved, and then the
        // controls are recomputed from the Longman fragment's index and list.
        longmanFragment.loadWord("","");
        detailFragment.loadWord("","");

        updateLongmanNavigation();
    }



    /**
     * Pager adapter backed by two parallel lists, which getItem, getCount and getPageTitle read.
     * addFragment appends to both lists, which keeps each
     * fragment paired with its title.
     */
    class DetailPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        /**
         * Parallel lists: the title at index i of titles names the fragment at index i of
         * fragments.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * Assigned in setupPager. onClick dereferences both, so they are null until onCreate has run
     * setupPager.
     */
    public  WordDetailFragment longmanFragment  ;
    public   OxfordWordDetailFragment detailFragment ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail_tab);
        bindViews();

        // The launcher must put a Bundle under "WORD" holding an ArrayList of Word under "objects"
        // and an int under "index". get(currentIndex) throws IndexOutOfBoundsException if the
        // index lies outside the list.
        Bundle arguments = getIntent().getBundleExtra("WORD");

        words = (ArrayList<Word>) arguments.getSerializable("objects");
        currentIndex = arguments.getInt("index");
        currentWord = words.get(currentIndex);


        tabStrip.setShouldExpand(true);
        // The pager needs its adapter before setViewPager builds tabs from it, and setupTabStrip
        // needs those tabs.
        setupPager(viewPager);
        tabStrip.setViewPager(viewPager);
        setupTabStrip();
        applyStatusBarColor();
        setupAppBarListener();

        updateNavigation();
    }

}
