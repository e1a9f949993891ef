/*
 * Runs the app's main screen: a four-page ViewPager with a PagerSlidingTabStrip, a left navigation
 * drawer, a search bar and three toggle boxes whose choices are stored through PrefsStore.
 * onCreate binds the views, applies the stored search type, wires the drawer fragment, builds the
 * pager, attaches the strip to it and only then colors the tabs, then shows a banner ad. onResume
 * reads the theme color and the tab-visibility setting again, so changes made in SettingActivity
 * show on return. Clicks reach the page fragments through public fields, and a static field holds
 * the latest created instance.
 */
package dictionary.english.keywords5000.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.menu.MenuLeftDrawerFragment;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseFragmentActivity;
import dictionary.english.keywords5000.utils.CommonUtils;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends BaseFragmentActivity implements View.OnClickListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * Public so other code can reach the pages; assigned in setupViewPager during onCreate, before
     * which they are null.
     */
    public HomeFragment dictionaryFragment;
    public CollocationsFragment collocationsFragment;
    public ThesaurusFragment thesaurusFragment;
    public CultureFragment cultureFragment;

    RelativeLayout wrapperLayout;
    RelativeLayout contentLayout;
    ImageView menuButton;
    DrawerLayout drawerLayout = null;

    ImageView closeSearchButton;
    ImageView settingButton;
    RelativeLayout searchWrapLayout;
    EditText searchInput;

    RelativeLayout boxType1Layout;
    RelativeLayout boxType2Layout;
    RelativeLayout boxType3Layout;
    ImageView boxType1Icon;
    ImageView boxType2Icon;
    ImageView boxType3Icon;
    Toolbar toolbar;


    TextView boxType1Label;
    TextView boxType2Label;
    TextView boxType3Label;
    /**
     * Assigned in onCreate to the most recently created instance; nothing in this class clears it.
     */
    public static MainTabActivity activeInstance;
    /**
     * Set by the first back press and cleared by a Runnable posted 2000 ms later; while set, the
     * next back press leaves the activity.
     */
    boolean backPressedOnce = false;

    /**
     * Builds the four pages in this order: Dictionary (0), Collocations (1), Culture (2),
     * Thesaurus (3). Culture is added before Thesaurus, so index 2 is Culture even though the
     * fields are declared in a different order.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        dictionaryFragment = new HomeFragment();

        collocationsFragment = new CollocationsFragment();
        thesaurusFragment = new ThesaurusFragment();
        cultureFragment = new CultureFragment();

        adapter.addFragment(dictionaryFragment, "Dictionary");
        adapter.addFragment(collocationsFragment, "Collocations");
        adapter.addFragment(cultureFragment, "Culture");
        adapter.addFragment(thesaurusFragment, "Thesaurus");
        // With four pages, a limit of 3 keeps every page loaded whichever one is showing, so
        // onClick can reach any fragment regardless of the current tab.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    private void bindViews() {
        wrapperLayout = (RelativeLayout) findViewById(R.id.rlWrapper);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        closeSearchButton = (ImageView) findViewById(R.id.ivCloseEditSearch);
        settingButton = (ImageView) findViewById(R.id.ivSetting);
        searchWrapLayout = (RelativeLayout) findViewById(R.id.rlWrapSearch);
        searchInput = (EditText) findViewById(R.id.etValueSearch);
        // Hides the keyboard for the search field as soon as it is found, so the screen opens
        // without it.
        CommonUtils.hideKeyboard(this, searchInput);

        boxType1Layout = (RelativeLayout) findViewById(R.id.rlBoxTypeType1);

        boxType2Layout = (RelativeLayout) findViewById(R.id.rlBoxTypeType2);
        boxType3Layout = (RelativeLayout) findViewById(R.id.rlBoxTypeType3);

        boxType1Label = (TextView) findViewById(R.id.tvBoxType1);
        boxType2Label = (TextView) findViewById(R.id.tvBoxType2);

        boxType1Icon = (ImageView) findViewById(R.id.ivBoxType1);
        boxType2Icon = (ImageView) findViewById(R.id.ivBoxType2);
        boxType3Icon = (ImageView) findViewById(R.id.ivBoxType3);

        boxType3Label = (TextView) findViewById(R.id.tvBoxType3);
        menuButton = (ImageView) findViewById(R.id.ivMenu);

        // Kept in a field for onClick; onBackPressed looks the drawer up again by the same id.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // All six clickable views share this activity as listener, and onClick tells them apart by
        // view id.
        menuButton.setOnClickListener(this);
        closeSearchButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        boxType1Layout.setOnClickListener(this);
        boxType2Layout.setOnClickListener(this);
        boxType3Layout.setOnClickListener(this);
    }

    /**
     * Shows which search type is stored: "start" selects icon 1 and "contain" selects icon 2,
     * compared ignoring case, and any other value leaves both icons as they are. Both branches set
     * both labels white, so only the icon shows the choice. The stored value is dereferenced, so
     * it must not be null. Box 3 is not touched here; only its click changes it.
     */
    private void refreshBoxTypes() {
        String currentType = PrefsStore.getType(this);
        if (currentType.equalsIgnoreCase("start")) {
            boxType1Icon.setSelected(true);
            boxType2Icon.setSelected(false);
            boxType1Label.setTextColor(Color.parseColor("#ffffff"));
            boxType2Label.setTextColor(Color.parseColor("#ffffff"));
        } else if (currentType.equalsIgnoreCase("contain")) {
            boxType2Icon.setSelected(true);
            boxType1Icon.setSelected(false);
            boxType2Label.setTextColor(Color.parseColor("#ffffff"));
            boxType1Label.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Called from onCreate and on every onResume, so each call installs a new page-change listener
     * that captures the theme color read at that moment. Both loops cast the strip's first child
     * to LinearLayout and each of its children to TextView without checks.
     */
    private void setupTabStrip() {
        final String themeColor = PrefsStore.getThemeColor(this);
        tabStrip.setIndicatorColor(Color.parseColor(themeColor));
        tabStrip.setIndicatorHeight(6);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On each page change the selected tab title takes the theme color and every other
                // title turns black.
                LinearLayout layout = (LinearLayout) tabStrip.getChildAt(0);

                for (int i = 0; i < layout.getChildCount(); i++) {
                    TextView textView = (TextView) layout.getChildAt(i);

                    if (i == position) {
                        textView.setTextColor(Color.parseColor(themeColor));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }

                // The word-of-the-day toggle only applies to the dictionary tab
                if (position == 0) {
                    boxType3Layout.setVisibility(View.VISIBLE);
                } else {
                    boxType3Layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The page showing is colored, page 0 for a freshly set adapter.
        LinearLayout layout = (LinearLayout) tabStrip.getChildAt(0);

        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView textView = (TextView) layout.getChildAt(i);
            // On calls from onResume the current item may not be 0, so this keeps whichever page
            // is showing highlighted after a theme change.
            if (i == viewPager.getCurrentItem()) {
                textView.setTextColor(Color.parseColor(themeColor));
            } else {
                textView.setTextColor(getResources().getColor(R.color.colorBlack));
            }
        }
    }

    /**
     * Handles back in three steps: an open drawer is closed first; otherwise a press while the
     * flag is set exits; otherwise the flag is set and a toast asks for a second press.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (backPressedOnce) {
            super.onBackPressed();
        } else {
            // A second back press within two seconds leaves the app
            this.backPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
            // Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms show the
            // toast twice, because the Runnable cleared the flag at 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.ivMenu == id) {
            drawerLayout.openDrawer(Gravity.LEFT);
            // The search keyboard is hidden whenever the drawer is opened.
            CommonUtils.hideKeyboard(this, searchInput);
        } else if (id == R.id.ivCloseEditSearch) {
            // Clearing the search empties the field and resets the filters of the Dictionary,
            // Culture and Thesaurus pages; the Collocations page is not reset here.
            searchInput.setText("");
            dictionaryFragment.resetFilter();
            cultureFragment.clearFilter();
            thesaurusFragment.resetFilter();
        } else if (R.id.rlBoxTypeType1 == id) {
            // Boxes 1 and 2 store their type and redraw both icons at once; tapping the box
            // already selected stores the same value again and changes nothing visible.
            PrefsStore.saveType(this, "start");
            refreshBoxTypes();
        } else if (R.id.rlBoxTypeType2 == id) {
            PrefsStore.saveType(this, "contain");
            refreshBoxTypes();
        } else if (R.id.rlBoxTypeType3 == id) {
            // The icon's selected state, not the stored home type, decides which way this toggles.
            // Selected switches to "topword" and hides rlHome; unselected switches to
            // "wordday" and shows it.
            if (boxType3Icon.isSelected()) {
                PrefsStore.saveHomeType(this, "topword");
                boxType3Icon.setSelected(false);
                dictionaryFragment.rlHome.setVisibility(View.GONE);
            } else {
                PrefsStore.saveHomeType(this, "wordday");
                boxType3Icon.setSelected(true);
                dictionaryFragment.rlHome.setVisibility(View.VISIBLE);
            }
        } else if (R.id.ivSetting == id) {
            // This class does not override onActivityResult; settings changes are applied by
            // onResume when this activity returns to the front.
            startActivityForResult(new Intent(this, SettingActivity.class), 4567);
        }
    }

    /**
     * Order matters: the layout must be set before bindViews, bindViews before refreshBoxTypes,
     * the adapter must exist before the strip is attached because the strip builds its tabs from
     * the pager's adapter, and setupTabStrip runs last because it reads the tab views the strip
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        PrefsStore.saveDbStatus(this, true);

        activeInstance = this;
        bindViews();

        refreshBoxTypes();
        // The drawer fragment is declared in the layout and found by id; it receives the drawer
        // layout and the toolbar field.
        MenuLeftDrawerFragment menuLeftDrawerFragment = (MenuLeftDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        menuLeftDrawerFragment.setupDrawer(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        if (PrefsStore.getTabType(this)) {
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            tabStrip.setVisibility(View.GONE);
        }

        // Tabs keep their natural width instead of being stretched to fill the strip.
        tabStrip.setShouldExpand(false);

        setupViewPager(viewPager);
        tabStrip.setViewPager(viewPager);

        setupTabStrip();

        AdManager adManager = new AdManager(this);
        // Banner ad unit id comes from a string resource; the ad is placed using the wrapper and
        // content layouts.
        adManager.showBanner(getResources().getString(R.string.ads_1), wrapperLayout,contentLayout);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment grows together, so index i
     * of each list belongs to the same page. getItem returns the prebuilt instances instead of
     * creating new ones.
     */
    class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private final List<android.support.v4.app.Fragment> fragments = new ArrayList<android.support.v4.app.Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(android.support.v4.app.FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(android.support.v4.app.Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Reapplies the theme each time the activity returns to the front. The stored color must be a
     * string Color.parseColor accepts, such as "#RRGGBB", or parseColor throws
     * IllegalArgumentException.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onResume() {
        super.onResume();
        final String themeColor = PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws system bar backgrounds and
            // the translucent status flag is off, hence both flag changes first; the branch is
            // limited to API 21 and above, where setStatusBarColor exists.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(themeColor));
        }
        searchWrapLayout.setBackgroundColor(Color.parseColor(themeColor));
        setupTabStrip();
        if (PrefsStore.getTabType(this)) {
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            tabStrip.setVisibility(View.GONE);
        }
    }

}
