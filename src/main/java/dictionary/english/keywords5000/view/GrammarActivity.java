/*
 * Loads the grammar categories from a GrammarRepository and shows them in a two-column grid.
 * onCreate binds the views, tints them, creates the repository, sets the grid layout manager and
 * starts the load. loadCategories shows a spinner in place of the list until the callback answers.
 * On success the callback stores the categories, builds a GrammarCategoryAdapter and sets it on
 * the list.
 */
package dictionary.english.keywords5000.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.GrammarCategoryAdapter;
import dictionary.english.keywords5000.data.GrammarRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.WordInfo;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class GrammarActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    ImageView closeButton;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    GrammarRepository loader = null;
    GrammarCategoryAdapter adapter = null;
    ArrayList<WordInfo> categories = new ArrayList<>();
    RelativeLayout contentLayout;
    RelativeLayout wrapperLayout;
    RelativeLayout topBarLayout;

    /**
     * A value of 2 gives a two-column grid where each item fills one column, so items 0 and 1
     * share the first row. A value of 1 gives a single column, and any other value returns null.
     */
    private GridLayoutManager createLayoutManager( int columns ) {
        if ( columns == 2 ) {
            GridLayoutManager layoutManager = new GridLayoutManager( this, 2 );
            layoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize( int position ) {
                    return 1;
                }
            } );
            return layoutManager;
        } else if ( columns == 1 ) {
            return new GridLayoutManager( this, 1 );
        }
        return null;
    }

    /**
     * The spinner replaces the list until a result arrives. The success path hides the spinner
     * and shows the list again; the error path only hides the spinner.
     */
    private void loadCategories() {
        progressBar.setVisibility( View.VISIBLE );
        recyclerView.setVisibility( View.GONE );

        // The repository answers through this callback; both paths cast the Object payload to a
        // category list.
        loader.loadGrammarCategories( new ResultCallback() {
            @Override
            public void onError( Object arg ) {
                // The error payload is cast to a category list too, so only such a list or null
                // passes the cast.
                onLoadError((ArrayList<WordInfo>) arg);

            }

            // Replaces the categories field with the loaded list and builds a fresh adapter each
            // time it is called.
            public void showCategories( ArrayList<WordInfo> wordInfos ) {
                categories = wordInfos;
                adapter = new GrammarCategoryAdapter(GrammarActivity.this, categories);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);

                progressBar.setVisibility( View.GONE );
                recyclerView.setVisibility( View.VISIBLE );
            }

            @Override
            public void onSuccess( Object arg ) {
                showCategories( (ArrayList<WordInfo>) arg );
            }


            public void onLoadError( ArrayList<WordInfo> wordInfos ) {
                progressBar.setVisibility( View.GONE );
            }
        } );
    }

    private void initViews() {
        closeButton = (ImageView) findViewById( R.id.ivClose );
        wrapperLayout = (RelativeLayout) findViewById( R.id.rlWrapper );
        contentLayout = (RelativeLayout) findViewById( R.id.rlContent );
        progressBar = (ProgressBar) findViewById( R.id.progressBar );
        recyclerView = (RecyclerView) findViewById( R.id.recyclerList );
        topBarLayout = (RelativeLayout) findViewById( R.id.rlTopBar );
        closeButton.setOnClickListener( this );
    }

    /**
     * Color.parseColor throws if the stored theme string is not a colour; the status bar is tinted
     * only on API 21 and up.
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

    @Override
    public void onClick( View view ) {
        // Only the close button is registered, so it is the only view that reaches this check.
        if ( view.getId() == R.id.ivClose ) {
            finish();
        }

    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_grammar );

        initViews();
        applyThemeColor();

        // The repository must exist before loadCategories, which calls it.
        loader = new GrammarRepository(GrammarActivity.this);

        // The grid is set before loading, so the adapter set by the success path lays out in two
        // columns.
        recyclerView.setLayoutManager(createLayoutManager(2));

        loadCategories();

        // Banner ad for the ad unit string resource, placed within the wrapper and content
        // layouts.
        AdManager adManager = new AdManager(this);
        adManager.showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);
    }
}
