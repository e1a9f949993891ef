/*
 * Shows the entries of one grammar category as a vertical list. The category comes from the
 * launching intent under "GRAMMAR_CATEGORY", and its word becomes the screen title. loadContents
 * asks a GrammarRepository for that category's entries, with a spinner showing until the callback
 * answers. On success the callback stores the entries and sets a GrammarContentAdapter on the
 * list.
 */
package dictionary.english.keywords5000.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.GrammarContentAdapter;
import dictionary.english.keywords5000.data.GrammarRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Example;
import dictionary.english.keywords5000.data.model.WordInfo;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class GrammarContentActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    ImageView closeButton;
    ProgressBar progressBar;
    TextView titleText;

    RecyclerView recyclerView;
    GrammarRepository loader = null;
    WordInfo category = null;
    ArrayList<Example> contents = new ArrayList<>();
    GrammarContentAdapter adapter = null;
    RelativeLayout contentLayout;
    RelativeLayout wrapperLayout;
    RelativeLayout topBarLayout;

    /**
     * Sets a linear layout manager, shows the spinner and hides the list, then requests the
     * entries for the category field. That field must be set first, which onCreate does. On
     * success the spinner is hidden and the list shown. The error path changes nothing, so the
     * spinner stays up.
     */
    private void loadContents() {
        LinearLayoutManager linearLM = new LinearLayoutManager( GrammarContentActivity.this );
        recyclerView.setLayoutManager( linearLM );

        progressBar.setVisibility( View.VISIBLE );
        recyclerView.setVisibility( View.GONE );

        loader.loadGrammarEntries(category, new ResultCallback() {
            @Override
            public void onError( Object arg ) {
                // The error payload is cast to an entry list, so only such a list or null passes.
                onLoadError((ArrayList<Example>) arg);
            }

            // Replaces the contents field with the loaded entries and builds a new adapter over
            // them.
            public void showContents( ArrayList<Example> examples ) {
                contents = examples;
                adapter = new GrammarContentAdapter(GrammarContentActivity.this, contents);
                recyclerView.setItemAnimator( new DefaultItemAnimator() );
                recyclerView.setAdapter( adapter );

                progressBar.setVisibility( View.GONE );
                recyclerView.setVisibility( View.VISIBLE );
            }

            @Override
            public void onSuccess( Object arg ) {
                // The success payload must be an ArrayList of Example, or the cast throws
                // ClassCastException.
                showContents( (ArrayList<Example>) arg );
            }

            public void onLoadError( ArrayList<Example> examples ) {

            }


        } );
    }

    /**
     * Must run after setContentView; also binds the title view that onCreate fills from the
     * category.
     */
    private void initViews() {
        closeButton = (ImageView) findViewById( R.id.ivClose );
        wrapperLayout = (RelativeLayout) findViewById( R.id.rlWrapper );
        contentLayout = (RelativeLayout) findViewById( R.id.rlContent );
        titleText = (TextView) findViewById( R.id.tvTitle );
        progressBar = (ProgressBar) findViewById( R.id.progressBar );
        recyclerView = (RecyclerView) findViewById( R.id.recyclerList );
        topBarLayout = (RelativeLayout) findViewById( R.id.rlTopBar );
        closeButton.setOnClickListener( this );
    }

    /**
     * The stored theme string is parsed with Color.parseColor, which throws on a bad value; the
     * status bar is tinted only on API 21 and up.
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
        // Only the close button has this activity as its listener.
        if ( view.getId() == R.id.ivClose ) {
            finish();
        }

    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_grammar_content );

        initViews();
        applyThemeColor();

        loader = new GrammarRepository(GrammarContentActivity.this);
        // The intent must carry a WordInfo under "GRAMMAR_CATEGORY"; without one, category is null
        // and the next line throws.
        category = (WordInfo) getIntent().getSerializableExtra("GRAMMAR_CATEGORY");
        titleText.setText(category.getWord());

        // Runs after category and loader are set, since the request uses both.
        loadContents();

        AdManager adManager = new AdManager(this);
        adManager.showBanner(getResources().getString(R.string.ads_1), wrapperLayout, contentLayout);
    }
}
