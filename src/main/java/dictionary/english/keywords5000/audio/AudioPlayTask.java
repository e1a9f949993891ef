package dictionary.english.keywords5000.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

// background audio preparing & playing
public class AudioPlayTask extends AsyncTask {
    /**
     * One player per task. An AsyncTask can execute only once, so each playback needs a new task.
     */
    MediaPlayer player = new MediaPlayer();
    String path, sourceType;
    Context context;
    PlaybackCallback callback;

    public AudioPlayTask(Context context, String path, String sourceType,
                         PlaybackCallback callback) {
        this.context = context;
        this.path = path;
        this.sourceType = sourceType;
        this.callback = callback;
    }

    /**
     * Runs on the background thread because prepare() blocks. Any exception is printed and its
     * text returned, so onPostExecute still runs and knows the player is not prepared.
     */
    protected String prepareAudio(String... params) {
        try {
            // The value "asset" reads path from the APK assets; any other sourceType passes path
            // straight to setDataSource.
            if (sourceType.equals("asset")) {
                AssetFileDescriptor afd = context.getAssets().openFd(path);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(path);
            }
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }

        // Null once prepared; startPlayback forwards it to super.
        return null;
    }

    protected void startPlayback(String s) {
        super.onPostExecute(s);
        if (s != null) {
            // Nothing to play: the player is freed and the caller hears start and end at once, so
            // its views return to rest.
            player.release();
            callback.onPlaybackStarted();
            callback.onComplete();
            return;
        }
        if (player.isPlaying()) {
            player.stop();
        }
        player.start();
        // Runs on the UI thread, immediately after start().
        callback.onPlaybackStarted();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return prepareAudio();
    }

    @Override
    protected void onPostExecute(Object o) {
        startPlayback((String) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
        // Registered before background preparation begins, so it is in place before start() is
        // called.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                callback.onComplete();
                mediaPlayer.release();
            }
        });
    }

    // Playback callback
    public static abstract class PlaybackCallback {
        public abstract void onStart();
        public abstract void onPlaybackStarted();
        public abstract void onComplete();
    }
}
