/*
 * Shows one test category as a row of swipeable tabs, one tab per sub-category that TestStore
 * loads for it. onCreate binds the views and tints the bars with the stored theme color. It then
 * reads the category from the launching intent and asks TestStore for its sub-categories. After
 * that it builds the pager adapter, binds the tab strip to the pager, and finally calls setupTabs.
 * setupTabs must come last because it recolors the title views the strip creates when it is bound:
 * the selected title uses the theme color and the others are black.
 */
package dictionary.english.keywords5000.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.TabsPagerAdapter;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TestStore;
import dictionary.english.keywords5000.data.model.TestCategory;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class BaiTestTabActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener  {
    ViewPager viewPager;
    PagerSlidingTabStrip tabStrip;

    RelativeLayout wrapperLayout;
    RelativeLayout contentLayout;

    TabsPagerAdapter pagerAdapter;

    /**
     * Set in onCreate from the intent bundle, and its name becomes the screen title.
     */
    TestCategory category = null;
    /**
     * The load callback replaces this reference, and the adapter and page limit use whichever list
     * it holds when those lines run.
     */
    ArrayList<TestCategory> categories = new ArrayList<>();
    RelativeLayout topBar;
    ImageView closeButton;
    TextView titleText;
    TestStore testLoader;

    private void initViews(){
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        wrapperLayout = (RelativeLayout)findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout)findViewById(R.id.rlContent);
        topBar = (RelativeLayout)findViewById(R.id.rlTopBar);
        closeButton = (ImageView)findViewById(R.id.ivClose);
        titleText = (TextView)findViewById(R.id.tvTitle);

        closeButton.setOnClickListener(this);
    }

    /**
     * The stored theme color goes through Color.parseColor, so it must be a form that method
     * accepts, such as "#RRGGBB", or it throws. The status bar can only be tinted from API 21,
     * which needs the system-bar flag set and the translucent flag cleared. Older versions only
     * get a colored top bar. Needs initViews first because it uses topBar.
     */
    private void applyStatusBarColor() {

        String color = PrefsStore.getThemeColor(this);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(color));
        }

        topBar.setBackgroundColor(Color.parseColor(color));
    }

    private void setupTabs() {

        final String color = PrefsStore.getThemeColor(this);

        tabStrip.setIndicatorColor(Color.parseColor(color));
        tabStrip.setIndicatorHeight(6);

        // Registered on the strip, not the pager, because the strip makes itself the pager's
        // listener and forwards page events.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Highlights the title of the selected tab
            @Override
            public void onPageSelected(int position) {
                // The strip's first child is the row holding one title view per page, so child i
                // is the title for page i.
                LinearLayout tab = ((LinearLayout) tabStrip.getChildAt(0));
                for (int i = 0; i < tab.getChildCount(); i++) {
                    ((TextView) tab.getChildAt(i)).setTextColor(i == position ? Color.parseColor(color) : getResources().getColor(R.color.colorBlack));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Showing the first page at setup fires no page-selected event, so tab 0 is colored here
        // to match.
        LinearLayout tab = ((LinearLayout) tabStrip.getChildAt(0));
        for (int i = 0; i < tab.getChildCount(); i++) {
            ((TextView) tab.getChildAt(i)).setTextColor(i == 0 ? Color.parseColor(color) : getResources().getColor(R.color.colorBlack));
        }
    }

    @Override
    public void onClick(View v) {
        if(R.id.ivClose == v.getId()){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bai_test_tab);

        initViews();
        applyStatusBarColor();

        // Callers must put the category under "CATEGORY" inside a bundle extra named
        // "TEST_CATEGORY"; if either is absent, this chain or the next line throws.
        category = (TestCategory) getIntent().getBundleExtra("TEST_CATEGORY").getSerializable("CATEGORY");
        titleText.setText(category.getName());

        testLoader = new TestStore(this);
        // The Object overrides cast the result to a list of categories and pass it to the typed
        // overloads. Only success stores anything; errors are dropped.
        testLoader.loadCategories(category, new ResultCallback() {
            @Override
            public void onError(Object obj) {
                onError((ArrayList<TestCategory>)obj);
            }

            public void onSuccess(ArrayList<TestCategory> categories) {
                BaiTestTabActivity.this.categories = categories;
            }

            @Override
            public void onSuccess(Object obj) {
                onSuccess((ArrayList<TestCategory>)obj);
            }

            public void onError(ArrayList<TestCategory> categories){

            }
        });

        pagerAdapter = new TabsPagerAdapter(BaiTestTabActivity.this, categories, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeping as many offscreen pages as there are categories means every tab's page stays
        // alive once created.
        viewPager.setOffscreenPageLimit(categories.size());
        tabStrip.setShouldExpand(false);
        tabStrip.setViewPager(viewPager);

        setupTabs();
    }
}
