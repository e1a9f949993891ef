/*
 * Shows the user's favourite words for the stored language as a vertical list, and opens a word's
 * detail screen when it is tapped. onCreate inflates the layout, binds the views, tints them with
 * the theme colour and hooks up the right-hand drawer fragment. It then asks a WordRepository for
 * the favourites and passes an anonymous ResultCallback. On success that callback casts the
 * payload to a word list and either builds a SearchWordAdapter over it or shows a "No result"
 * note. The click handlers, back handling and the drawer all share the drawerLayout field that
 * initViews fills.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.SearchWordAdapter;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.menu.MenuMoreAppDrawnerFragment;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class FavouriteWordActivity extends BaseAppCompatActivity implements View.OnClickListener {
    ImageView closeButton;
    ImageView moreButton;
    ProgressBar progressBar;
    TextView notificationText;
    public RecyclerView recyclerView;
    SearchWordAdapter wordAdapter;
    WordRepository favouriteLoader;
    DrawerLayout drawerLayout = null;
    ArrayList<Word> words = new ArrayList<>();
    Toolbar toolbar;
    RelativeLayout contentLayout;
    RelativeLayout wrapperLayout;
    RelativeLayout topBarLayout;

    /**
     * Reads the theme colour from PrefsStore and parses it with Color.parseColor, so it must be a
     * colour string such as "#3F51B5"; a value that cannot be parsed throws
     * IllegalArgumentException. On API 21 and up, the status bar is tinted too; setStatusBarColor
     * only takes effect once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and FLAG_TRANSLUCENT_STATUS
     * is cleared. The top bar is tinted on every version.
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
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     * Registers this activity as the click listener of the close and more buttons, so both taps
     * end up in onClick.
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
        closeButton.setOnClickListener( this );
        moreButton.setOnClickListener( this );
    }

    @Override
    public void onBackPressed() {
        // Looks the drawer up again by the same ID that initViews stored in drawerLayout.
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
        // Only the two buttons registered in initViews send clicks here; close finishes the
        // activity and more opens the drawer.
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

        setContentView( R.layout.activity_favourite_word );

        // initViews must come before applyThemeColor, which reads topBarLayout.
        initViews();
        applyThemeColor();

        favouriteLoader = new WordRepository( FavouriteWordActivity.this );

        // The layout must contain this fragment; if findFragmentById finds none it returns null
        // and the setupDrawer call throws.
        MenuMoreAppDrawnerFragment drawerFragment = (MenuMoreAppDrawnerFragment) getSupportFragmentManager().findFragmentById( R.id.fragment_navigation_drawer );
        // Set up the drawer
        drawerFragment.setupDrawer( R.id.fragment_navigation_drawer, drawerLayout, toolbar );

        // The language stored in PrefsStore picks which favourites are loaded; the result comes
        // back as an Object and the callback casts it.
        favouriteLoader.loadFavouriteWords( PrefsStore.getLanguage( FavouriteWordActivity.this ), new ResultCallback() {
            @Override
            public void onError( Object arg ) {
                onLoadError((ArrayList<Word>) arg);
            }

            // If the list has entries, it hides the note and builds a linear layout manager and an
            // adapter over the list. An empty list shows "No result" and hides the list instead. A
            // null list would throw on size().
            public void showWords( final ArrayList<Word> wordList ) {
                if ( wordList.size() > 0 ) {
                    notificationText.setVisibility( View.GONE );
                    recyclerView.setVisibility( View.VISIBLE );

                    LinearLayoutManager layoutManager = new LinearLayoutManager( FavouriteWordActivity.this );
                    recyclerView.setLayoutManager( layoutManager );

                    wordAdapter = new SearchWordAdapter(FavouriteWordActivity.this, wordList, new SearchWordAdapter.WordAdapterListener() {
                        @Override
                        public void onResultCount( int count ) {
                        }

                        @Override
                        public void onItemClick( Word word, int pos ) {
                            Intent intent = new Intent(FavouriteWordActivity.this, WordDetailActivity.class);
                            Bundle bundle = new Bundle();
                            // The whole list goes along with the tapped position, so the detail
                            // screen gets every favourite; tapping the third row sends index 2.
                            // Everything is nested in a Bundle under the "WORD" extra.
                            bundle.putSerializable( "objects", wordList );
                            bundle.putInt( "index", pos );
                            bundle.putString("type", "");
                            intent.putExtra("WORD", bundle);
                            startActivity( intent );

                        }

                        @Override
                        public void onLikeClick( Word word, int pos ) {

                        }
                    });
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(wordAdapter);

                } else {
                    notificationText.setVisibility( View.VISIBLE );
                    notificationText.setText( "No result" );
                    recyclerView.setVisibility( View.GONE );
                }
            }

            @Override
            public void onSuccess( Object arg ) {
                // The success payload must be an ArrayList of Word; any other type throws
                // ClassCastException at this cast.
                showWords( (ArrayList<Word>) arg );
            }

            public void onLoadError(ArrayList<Word> wordList) {

            }
        } );

        // Shows a banner ad for the ad unit string resource, placed using the wrapper and content
        // layouts.
        AdManager adManager = new AdManager(this);
        adManager.showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);
    }
}
