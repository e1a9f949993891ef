/*
 * Shows the example sentences of one word set and plays their audio with a single MediaPlayer.
 * onCreate reads the set and category from the intent and starts loading examples; onLessonsLoaded
 * then installs TopVocabularyDetailAdapter. Tapping an example, or the play-all or pause-all
 * button, sets currentExercise and calls playLesson. playLesson resets the player to that audio
 * URL and prepares it asynchronously, and preparation then calls togglePlayback to start it. While
 * playing, updateProgress reschedules itself every second to advance a counter and the seek bar.
 * The player is released in onStop and recreated in onResume.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.adapter.TopVocabularyDetailAdapter;
import dictionary.english.keywords5000.data.CategoryRepository;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.model.Category;
import dictionary.english.keywords5000.data.model.ExampleSentence;
import dictionary.english.keywords5000.data.model.ExampleSet;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.utils.RecordFileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class TopVocabularyListDetailActivity extends BaseAppCompatActivity implements View.OnClickListener {
    RelativeLayout topBar;
    RelativeLayout wrapper;
    RelativeLayout contentLayout;
    ProgressBar progressBar;
    ImageView closeIcon;
    RecyclerView recyclerView;
    TextView titleView;
    TextView playAllButton;
    TextView pauseAllButton;
    TextView wordView;

    ImageView playButton;
    TextView timeView;
    SeekBar seekBar;
    RelativeLayout audioBar;

    CategoryRepository wordRepository = null;

    Category topic = null;
    ExampleSet lesson = null;
    TopVocabularyDetailAdapter adapter = null;
    ArrayList<ExampleSentence> lessons = new ArrayList<ExampleSentence>();
    ExampleSentence currentExercise = null;
    /**
     * Created in onCreate and again in onResume, and released and set to null in onStop. Every
     * playback method uses whichever instance this holds at the time.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Advanced by one on each updateProgress tick while playing and shown as the time label. It is
     * reset to 0 by playLesson, on completion and in onResume.
     */
    public Integer elapsedSeconds = 0;
    /**
     * Set to true on completion and in onResume, and cleared when playback starts. While it is
     * true, updateProgress returns without scheduling a tick.
     */
    public boolean completed = false;
    private Handler handler = new Handler();
    /**
     * Holds the single pending tick, so updateProgress can cancel it before posting a new one and
     * keep at most one tick queued.
     */
    private Runnable progressTick = null;

    private void bindViews() {
        closeIcon = findViewById(R.id.ivClose);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerList);

        wrapper = findViewById(R.id.rlWrapper);
        contentLayout = findViewById(R.id.rlContent);
        topBar = findViewById(R.id.rlTopBar);
        titleView = findViewById(R.id.tvTitle);
        playAllButton = findViewById(R.id.tvPlayAll);
        pauseAllButton = findViewById(R.id.tvPlayAllPause);
        wordView = findViewById(R.id.tvWord);

        audioBar = findViewById(R.id.rlAudio);
        playButton = (ImageView) findViewById(R.id.ivPlayAudio);
        timeView = (TextView) findViewById(R.id.tvTimeAudio);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);

        playButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        playAllButton.setOnClickListener(this);
        pauseAllButton.setOnClickListener(this);
        wordView.setOnClickListener(this);
    }

    private void applyStatusBarColor() {
        String themeColor = PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(themeColor));
        }
        topBar.setBackgroundColor(Color.parseColor(themeColor));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.tvWord:
                showWord();
                break;

            case R.id.ivPlayAudio:
                togglePlayback();
                break;

            case R.id.tvPlayAll:
                // Play-all uses the example at index 2 and plays it only if its type is 2. The set
                // must hold at least three examples, or get throws IndexOutOfBoundsException.
                currentExercise = lesson.getExamples().get(2);
                if(currentExercise.getType() == 2) {
                    playLesson();
                }
                break;

            case R.id.tvPlayAllPause:
                // Pause-all uses the example at index 3 and plays it only if its type is 3, so the
                // set needs at least four examples.
                currentExercise = lesson.getExamples().get(3);
                if(currentExercise.getType() == 3) {
                    playLesson();
                }
                break;
        }
    }

    private void showWord() {
        // The word is handled through onSuccess, which opens the detail, while onError goes to
        // the empty onWordError.
        wordRepository.loadWordById(lesson.getWordId(), new ResultCallback() {
            @Override
            public void onError(Object result) {
                onWordError((Word) result);
            }

            @Override
            public void onSuccess(Object object) {
                openWordDetail((Word) object);
            }
        });
    }

    protected void onWordError(Word result) {
        // Optional callback
    }

    protected void openWordDetail(Word result) {
        // A null word shows an "Empty" toast instead of opening the detail screen.
        if (result == null) {
            Toast.makeText(TopVocabularyListDetailActivity.this, "Empty", Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<Word> tempData = new ArrayList<Word>();
            tempData.add(result);
            Intent intent = new Intent(TopVocabularyListDetailActivity.this, WordDetailActivity.class);
            // WordDetailActivity receives a one-element list inside a Bundle under "WORD". Index 0
            // selects that element, and type is an empty string.
            Bundle bundle = new Bundle();
            bundle.putSerializable("objects", tempData);
            bundle.putInt("index", 0);
            bundle.putString("type", "");
            intent.putExtra("WORD", bundle);
            startActivity(intent);
        }
    }

    // Toggling playback between {Pause, Play}
    private void togglePlayback() {

        // playButton's selected state records play or pause. When unselected, this starts the
        // player and begins the ticks. When selected, it pauses, and the ticks stop at their next
        // check because isPlaying turns false.
        seekBar.setVisibility(View.VISIBLE);
        if (!playButton.isSelected()) {
            playButton.setSelected(true);
            mediaPlayer.start();
            completed = false;
            updateProgress();
        } else {
            playButton.setSelected(false);
            mediaPlayer.pause();
        }

        /*
         * Seeks the player to the touched SeekBar position while playing
         */
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Seeking is done only while playing. Progress is a percentage, from setMax(100)
                // in playLesson. For example, a duration of 200000 ms at progress 25 seeks to 2000
                // * 25 = 50000 ms. Returning false lets the SeekBar still handle the touch itself.
                if (v.getId() == seekBar.getId() && mediaPlayer.isPlaying()) {
                    SeekBar sb = (SeekBar) v;
                    int playPositionInMillisecconds = (mediaPlayer.getDuration() / 100) * sb.getProgress();
                    int positionInSeconds = playPositionInMillisecconds / 1000;
                    mediaPlayer.seekTo(playPositionInMillisecconds);
                }
                return false;
            }
        });

        // Completion resets the button, the seek bar and the label, and sets completed so that
        // updateProgress schedules no further ticks.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                playButton.setSelected(false);
                seekBar.setProgress(0);

                elapsedSeconds = 0;
                timeView.setText(RecordFileUtils.formatSeconds(elapsedSeconds));
                completed = true;
            }
        });
    }

    private void loadLessons() {
        // Loads the examples for this category and set. Only the success path updates the screen,
        // and on error the progress bar stays visible.
        wordRepository.loadExamples(topic, lesson, new ResultCallback() {
            @Override
            public void onError(Object result) {
                onLessonsError((ExampleSet) result);
            }

            @Override
            public void onSuccess(Object object) {
                onLessonsLoaded((ExampleSet) object);
            }
        });
    }

    protected void onLessonsError(ExampleSet result) {
        // Optional callback
    }

    protected void onLessonsLoaded(ExampleSet result) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Storing the examples on lesson is what lets play-all and pause-all index into them. The
        // adapter shows this same list.
        lesson.setExamples(result.getExamples());
        adapter = new TopVocabularyDetailAdapter(TopVocabularyListDetailActivity.this, lesson.getExamples(), new TopVocabularyDetailAdapter.TopVocabularyDetailClickListener() {
            @Override
            public void onItemClick(ExampleSentence currentExercise, int position) {
                TopVocabularyListDetailActivity.this.currentExercise = currentExercise;
                playLesson();
            }
        });
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);
    }

    private void playLesson() {
        // The progress bar stays visible until onPrepared fires for the new source.
        progressBar.setVisibility(View.VISIBLE);

        elapsedSeconds = 0;
        timeView.setText(RecordFileUtils.formatSeconds(elapsedSeconds));
        playButton.setSelected(false);
        seekBar.setProgress(0);
        completed = false;

        // reset returns the player to its idle state so that a new data source can be set.
        if(mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        String source = currentExercise.getAudioUrl();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(source);
            // prepareAsync returns at once. The prepared listener hides the progress bar and calls
            // togglePlayback, which sees playButton unselected, because it was cleared above, and
            // so starts playback.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    Log.d("T1", "LOADONE");
                    progressBar.setVisibility(View.GONE);
                    togglePlayback();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The seek bar works in percent, matching updateProgress and the touch-seek calculation.
        seekBar.setMax(100);
    }

    private void updateProgress() {
        // Cancelling the pending tick first keeps a single chain of ticks, even when
        // togglePlayback calls this while a tick is already queued.
        if (progressTick != null) {
            handler.removeCallbacks(progressTick);
        }

        if(seekBar == null) {
            return;
        }

        if(completed) {
            return;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Position over duration gives a fraction from 0 to 1, which is scaled to percent. For
            // example, 30000 ms of 120000 ms gives 0.25, so the progress is 25. secondsPlayed
            // holds this percentage.
            float playedPercentage = ((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration());
            int secondsPlayed = (int) (playedPercentage * 100);
            // The label counts ticks, one per call, rather than reading the player's position.
            elapsedSeconds++;
            timeView.setText(RecordFileUtils.formatSeconds(elapsedSeconds));
            seekBar.setProgress(secondsPlayed);

            if(mediaPlayer.isPlaying()) {
                progressTick = new Runnable() {
                    @Override
                    public void run() {
                        // Call actual player progressbar
                        updateProgress();
                    }
                };
                // Schedules the next tick one second ahead. Once the player pauses or stops, the
                // next call finds isPlaying false and the chain ends.
                handler.postDelayed(progressTick, 1000);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_vocabulary_list_detail);
        bindViews();
        applyStatusBarColor();

        wordRepository = new CategoryRepository(this);
        topic = (Category) getIntent().getSerializableExtra("topVocabulary");
        lesson = (ExampleSet) getIntent().getSerializableExtra("ITEM");
        titleView.setText(lesson.getWord());
        wordView.setText(lesson.getWord());
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // onResume runs right after onCreate and replaces this instance with a new MediaPlayer.
        mediaPlayer = new MediaPlayer();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        loadLessons();

        AdManager adsFactory = new AdManager(this);
        adsFactory.showBanner(getResources().getString(R.string.ads_1), wrapper, contentLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh player is needed because onStop released and cleared the previous one. Setting
        // completed to true keeps ticks off until togglePlayback clears it.
        mediaPlayer = new MediaPlayer();
        elapsedSeconds = 0;
        timeView.setText(RecordFileUtils.formatSeconds(elapsedSeconds));
        progressBar.setVisibility(View.GONE);
        seekBar.setProgress(0);
        playButton.setSelected(false);
        completed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            // release frees the player's resources. Setting the field to null makes updateProgress
            // skip its player reads after stop.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
