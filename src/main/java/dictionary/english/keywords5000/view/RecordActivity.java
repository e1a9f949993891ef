/*
 * Lists saved voice recordings and lets the user delete them one at a time. onCreate binds the
 * views and paints the status bar and top bar with the stored theme color. It then calls
 * deleteFilesByStatus(0) on TopicRepository, wires the right-hand drawer menu and asks
 * WordRepository for the records, which go to showRecords. showRecords either builds a
 * RecyclerView whose remove callback deletes the file and drops the row, or shows a "No result"
 * message. The close button finishes the activity, the more button opens the drawer, and Back
 * closes an open drawer before leaving.
 */
package dictionary.english.keywords5000.view;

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
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.RecordAdapter;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.data.model.VoiceRecord;
import dictionary.english.keywords5000.menu.MenuMoreAppDrawnerFragment;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.util.ArrayList;

public class RecordActivity extends BaseAppCompatActivity implements View.OnClickListener {
    ImageView closeButton;
    ProgressBar progressBar;
    /**
     * recordLoader supplies the list of records, while recordManager deletes files, both in bulk
     * at startup and one at a time from the remove callback.
     */
    WordRepository recordLoader;
    TopicRepository recordManager;
    public RecyclerView recyclerView;
    TextView notificationText;
    RecordAdapter adapter;
    ImageView moreButton;
    /**
     * Assigned in bindViews and used by onClick and the drawer setup; onBackPressed looks the same
     * view up again by id.
     */
    DrawerLayout drawerLayout = null;
    RelativeLayout topBar;
    Toolbar toolbar;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open right-hand drawer swallows the first Back press, so the menu closes and a second
        // press leaves the activity.
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // bindViews must run before applyTheme, which paints topBar, and before the drawer setup
        // below reads drawerLayout.
        bindViews();

        applyTheme();

        recordLoader = new WordRepository(this);
        recordManager = new TopicRepository(this);
        // Runs on every creation, before the record list is requested.
        recordManager.deleteFilesByStatus(0);

        MenuMoreAppDrawnerFragment menuFragment = (MenuMoreAppDrawnerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        menuFragment.setupDrawer(R.id.fragment_navigation_drawer, drawerLayout, toolbar);

        // Errors and empty results both end in showRecords with an empty list, so the user sees
        // the "No result" message either way.
        recordLoader.loadRecords(new ResultCallback<ArrayList<VoiceRecord>>() {
            @Override
            public void onSuccess(ArrayList<VoiceRecord> voiceRecords) {
                showRecords(voiceRecords);
            }

            @Override
            public void onError(ArrayList<VoiceRecord> error) {
                onEmpty(error);
            }

            // Ignores its argument and always shows an empty list; onError routes here.
            public void onEmpty(ArrayList<VoiceRecord> empty) {
                showRecords(new ArrayList<VoiceRecord>());
            }
        });
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.ivClose);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerList);
        notificationText = (TextView) findViewById(R.id.tvNotification);
        moreButton = (ImageView) findViewById(R.id.ivMore);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        topBar = (RelativeLayout) findViewById(R.id.rlTopBar);

        closeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * A non-empty list builds a fresh layout manager and adapter on every call. An empty list only
     * swaps visibility, hiding the RecyclerView and leaving any earlier adapter attached to it.
     */
    void showRecords(final ArrayList<VoiceRecord> records) {
        if (records.size() > 0) {
            notificationText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager manager = new LinearLayoutManager(RecordActivity.this);
            recyclerView.setLayoutManager(manager);


            // The callback deletes the file before removing the row. adapter is the field set on
            // this line, so the callback always acts on the adapter from the latest call. The
            // position argument is not used.
            adapter = new RecordAdapter(this, records, new RecordAdapter.OnRemoveListener() {
                @Override
                public void onRecordAction(VoiceRecord record, int position) {
                    recordManager.deleteRecordFile(record);
                    adapter.removeRecord(record);
                    Toast.makeText(RecordActivity.this, "Remove file record success", Toast.LENGTH_SHORT).show();
                }
            });
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } else {
            notificationText.setVisibility(View.VISIBLE);
            notificationText.setText("No result");
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            finish();
        } else if (id == R.id.ivMore) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    private void applyTheme() {
        String theme = PrefsStore.getThemeColor(this);
        // setStatusBarColor exists only from API 21, so older devices get just the top bar color.
        // The theme is a hex string for Color.parseColor, such as "#025197" saved by
        // SettingActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor(theme));
        }

        topBar.setBackgroundColor(Color.parseColor(theme));
    }
}
