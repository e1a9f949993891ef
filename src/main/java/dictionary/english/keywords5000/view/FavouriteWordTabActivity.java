/*
 * Shows the favourites in four swipeable tabs (Dictionary, Thesaurus, Culture, Collocations), each
 * one a separate fragment, under a tab strip tinted with the theme colour. onCreate binds the
 * views, tints the window, sets up the drawer fragment, then builds the pager adapter, attaches
 * the strip to the pager and colours the tab titles. These steps must run in that order: the strip
 * can only colour its tabs once it has been given the pager. The inner TabPagerAdapter keeps the
 * fragments and their titles in two lists indexed alike.
 */
package dictionary.english.keywords5000.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.menu.MenuMoreAppDrawnerFragment;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseFragmentActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Close and more buttons are handled in onClick, and back closes an open right-hand drawer first.
 */
public class FavouriteWordTabActivity extends BaseFragmentActivity implements View.OnClickListener {
    ImageView closeButton;
    public RecyclerView recyclerView;
    ImageView moreButton;
    ProgressBar progressBar;
    TextView notificationText;
    DrawerLayout drawerLayout = null;
    ArrayList<Word> words = new ArrayList<>();
    public FavouriteWordFragment dictionaryFragment;
    public FavouriteThesaurusFragment thesaurusFragment;
    public FavouriteCultureFragment cultureFragment;
    public FavouriteCollocationsFragment collocationsFragment;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    Toolbar toolbar;
    RelativeLayout contentLayout;
    RelativeLayout wrapperLayout;
    RelativeLayout topBarLayout;

    /**
     * The order of the addFragment calls fixes the tab positions: Dictionary is 0 and Collocations
     * is 3. With four pages, an offscreen limit of 3 keeps every other page alive whichever one is
     * shown, so all four fragments stay created. They are kept in public fields so other code can
     * reach them.
     */
    private void setupViewPager( ViewPager viewPager ) {
        TabPagerAdapter favTabPagerAdapter = new TabPagerAdapter( getSupportFragmentManager() );
        dictionaryFragment = new FavouriteWordFragment();
        thesaurusFragment = new FavouriteThesaurusFragment();
        cultureFragment = new FavouriteCultureFragment();
        collocationsFragment = new FavouriteCollocationsFragment();
        favTabPagerAdapter.addFragment( dictionaryFragment, "Dictionary" );
        favTabPagerAdapter.addFragment( thesaurusFragment, "Thesaurus" );
        favTabPagerAdapter.addFragment( cultureFragment, "Culture" );
        favTabPagerAdapter.addFragment( collocationsFragment, "Collocations" );
        viewPager.setOffscreenPageLimit( 3 );
        viewPager.setAdapter( favTabPagerAdapter );
    }

    /**
     * Parses the stored theme colour with Color.parseColor, which throws on an unparsable string;
     * tints the status bar on API 21 and up and the top bar on all versions.
     */
    private void applyThemeColor() {
        String themeColor = PrefsStore.getThemeColor( this );
        if ( Build.VERSION.SDK_INT >= 21 ) {
            Window window = getWindow();
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
            window.setStatusBarColor( Color.parseColor( themeColor ) );
        }
        topBarLayout.setBackgroundColor( Color.parseColor( themeColor ) );
    }

    /**
     * Must run after setContentView; besides the shared views, it also binds the pager and the tab
     * strip that onCreate wires together.
     */
    private void initViews() {
        wrapperLayout = (RelativeLayout) findViewById( R.id.rlWrapper );
        contentLayout = (RelativeLayout) findViewById( R.id.rlContent );
        closeButton = (ImageView) findViewById( R.id.ivClose );
        progressBar = (ProgressBar) findViewById( R.id.progressBar );
        recyclerView = (RecyclerView) findViewById( R.id.recyclerList );
        notificationText = (TextView) findViewById( R.id.tvNotification );
        moreButton = (ImageView) findViewById( R.id.ivMore );
        drawerLayout = (DrawerLayout) findViewById( R.id.drawer_layout );
        topBarLayout = (RelativeLayout) findViewById( R.id.rlTopBar );
        viewPager = (ViewPager) findViewById( R.id.viewpager );
        tabStrip = (PagerSlidingTabStrip) findViewById( R.id.tabs );
        closeButton.setOnClickListener( this );
        moreButton.setOnClickListener( this );
    }

    /**
     * Tints the indicator and colours the tab titles, with the selected one in the theme colour.
     * It relies on the tab views already sitting in the strip's first child, which onCreate
     * provides by calling setViewPager before this method.
     */
    private void setupTabStrip() {
        final String themeColor = PrefsStore.getThemeColor( this );
        tabStrip.setIndicatorColor( Color.parseColor( themeColor ) );
        tabStrip.setIndicatorHeight( 6 );
        tabStrip.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int i, float v, int i2 ) {
            }

            @Override
            public void onPageSelected( int position ) {
                // highlight the tab at the given position, the others are drawn black
                final LinearLayout tabsLayout = (LinearLayout) tabStrip.getChildAt( 0 );
                // Each tab is cast to TextView. For position 2, tabs 0, 1 and 3 turn black and tab
                // 2 takes the theme colour.
                for ( int i = 0; i < tabsLayout.getChildCount(); i++ ) {
                    TextView tab = (TextView) tabsLayout.getChildAt( i );
                    if ( i != position ) {
                        tab.setTextColor( getResources().getColor( R.color.colorBlack ) );
                    } else {
                        tab.setTextColor( Color.parseColor( themeColor ) );
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged( int i ) {
            }
        } );
        // The page listener only fires on a change, so the starting state is coloured here by
        // hand, with page 0 as the selected one.
        LinearLayout tabsLayout = (LinearLayout) tabStrip.getChildAt( 0 );
        for ( int i = 0; i < tabsLayout.getChildCount(); i++ ) {
            TextView tab = (TextView) tabsLayout.getChildAt( i );
            if ( i != 0 ) {
                tab.setTextColor( getResources().getColor( R.color.colorBlack ) );
            } else {
                tab.setTextColor( Color.parseColor( themeColor ) );
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same drawer ID that initViews stores in drawerLayout.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // close the right-hand drawer first if it is open
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick( View view ) {
        // Close ends the activity, and more opens the drawer on the right-hand side.
        switch ( view.getId() ) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.ivMore:
                // open the right-hand drawer
                drawerLayout.openDrawer( Gravity.RIGHT );
                break;

        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_favourite_tab );

        initViews();
        applyThemeColor();

        MenuMoreAppDrawnerFragment drawerFragment = (MenuMoreAppDrawnerFragment) getSupportFragmentManager().findFragmentById( R.id.fragment_navigation_drawer );
        // The layout must hold the drawer fragment, or the lookup returns null and this call
        // throws.
        drawerFragment.setupDrawer( R.id.fragment_navigation_drawer, drawerLayout, toolbar );

        // With expansion off, each tab keeps its own width rather than stretching to fill the
        // strip.
        tabStrip.setShouldExpand( false );
        // The pager needs its adapter before setViewPager reads the titles, and setupTabStrip
        // needs the tabs that setViewPager builds.
        setupViewPager( viewPager );
        tabStrip.setViewPager( viewPager );
        setupTabStrip();

        AdManager adManager = new AdManager(this);
        adManager.showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);
    }

    /**
     * Two parallel lists: index i of titles labels the fragment at index i of fragments, and
     * addFragment keeps them in step by appending to both.
     */
    class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        public void addFragment( Fragment fragment, String title ) {
            fragments.add( fragment );
            titles.add( title );
        }

        @Override
        public int getCount() {
            // Equals the number of addFragment calls, four here.
            return fragments.size();
        }

        @Override
        public Fragment getItem( int position ) {
            // Returns the instance that was built up front rather than creating a new one per
            // position.
            return fragments.get( position );
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            // Supplies the label the tab strip shows for each page.
            return titles.get( position );
        }
    }
}
