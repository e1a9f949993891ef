/*
 * Plays a word's pronunciation from one of three sources and animates the given ImageView while it
 * plays. It first tries a file named mp3Name in the lm.dict folder on external storage. If that
 * file is absent, it looks up a hashed name in app storage through StoragePaths. If that is
 * missing too, it streams the clip from a remote host when the network is up. Each branch swaps
 * the icon for a 22dp wave animation and hands the path or address to an AudioPlayTask. When the
 * task completes, it restores the caller's background and its width and height in dp. A failed
 * permission, network or empty-name check ends in a Toast instead of playback.
 */
package dictionary.english.keywords5000.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.audio.AudioPlayTask;

import java.io.File;
import java.io.FileNotFoundException;

public class AudioPlayer {
    /**
     * idBackgroundReset is a drawable resource restored when playback completes. imageWidth and
     * imageHeight are in dp and are multiplied by screen density, so 30 at density 2.0 becomes 60
     * px. The callbacks capture all of these parameters, which is why they are final.
     */
    public static void playPronunciation(final Context context, String mp3Name, final ImageView imageView, final ProgressBar progressBar, final  int idBackgroundReset, final int imageWidth, final  int imageHeight){
        String fileName="";
        File fullFilePath = null;

        // An empty name skips every lookup and ends in the "Empty" toast at the bottom.
        if (mp3Name.length()>0){
            String lmDictionary = Environment.getExternalStorageDirectory()+"/lm.dict/";
            File file = new File(lmDictionary + mp3Name);

            // The storage permission is checked only once a local file is known to exist. The
            // hashed-path branch checks it again after finding its file, and the streaming branch
            // does not check it.
            if (file.exists()) {
                if (PermissionChecker.hasStoragePermission(context)) {
                    imageView.setImageBitmap(null);
                    imageView.setBackgroundResource(R.drawable.wave_animation);
                    // The cast requires wave_animation to be an animation-list drawable. The
                    // callbacks below start and stop this same instance.
                    final AnimationDrawable onPlay = (AnimationDrawable) imageView.getBackground();
                    // This converts 22 dp to pixels, so density 3.0 gives 66 px. RelativeLayout
                    // params with CENTER_IN_PARENT assume the ImageView sits in a RelativeLayout.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (22 * context.getResources().getDisplayMetrics().density), (int) (22 * context.getResources().getDisplayMetrics().density));
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageView.setLayoutParams(params);
                    fileName = file.getAbsolutePath();
                    // The empty third argument is passed the same way in all three branches.
                    AudioPlayTask audioPlayTask = new AudioPlayTask(context, fileName, "", new AudioPlayTask.PlaybackCallback() {
                        @Override
                        public void onStart() {
                            // The icon stays hidden behind the progress bar until
                            // onPlaybackStarted swaps them back and starts the wave.
                            imageView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPlaybackStarted() {
                            imageView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            onPlay.start();
                        }

                        @Override
                        public void onComplete() {
                            onPlay.stop();
                            // This puts back the caller's icon and size so the view looks as it
                            // did before playback.
                            imageView.setBackgroundDrawable(context.getResources().getDrawable(idBackgroundReset));
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (imageWidth * context.getResources().getDisplayMetrics().density), (int) (imageHeight * context.getResources().getDisplayMetrics().density));
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            imageView.setLayoutParams(params);
                        }
                    });
                    audioPlayTask.execute();

                }else {
                    Toast.makeText(context,"No file permissions", Toast.LENGTH_SHORT).show();
                }

            }else{
                // The lookup name is the MD5 hex of the name without ".mp3" plus
                // Constants.signingKey, so "word.mp3" and "word" map to the same stored file.
                // replace removes every ".mp3" in the name, not only a trailing one.
                String fileNameMd5 =CommonUtils.md5(mp3Name.replace(".mp3","") + Constants.signingKey);
                try {
                    // FileNotFoundException is only logged, which leaves fullFilePath null so the
                    // check below falls through to streaming.
                    fullFilePath=StoragePaths.getFile(context, "media/mp3/" + fileNameMd5 + ".mp3");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A null path and a path whose file does not exist are handled alike, by streaming
                // when a network is available.
                if (fullFilePath == null || !fullFilePath.exists()){
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        imageView.setImageBitmap(null);
                        imageView.setBackgroundResource(R.drawable.wave_animation);
                        final AnimationDrawable onPlay = (AnimationDrawable) imageView.getBackground();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (22 * context.getResources().getDisplayMetrics().density), (int) (22 * context.getResources().getDisplayMetrics().density));
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        imageView.setLayoutParams(params);
                        // The remote address is built from the unhashed mp3Name, not the hashed
                        // storage name.
                        fileName = "http://v2.media-host.example/resources/longman/english/mp3/" + mp3Name;
                        AudioPlayTask audioPlayTask = new AudioPlayTask(context, fileName, "", new AudioPlayTask.PlaybackCallback() {
                            @Override
                            public void onStart() {
                                imageView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onPlaybackStarted() {
                                imageView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                onPlay.start();
                            }

                            @Override
                            public void onComplete() {
                                onPlay.stop();
                                imageView.setBackgroundDrawable(context.getResources().getDrawable(idBackgroundReset));
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (imageWidth * context.getResources().getDisplayMetrics().density), (int) (imageHeight * context.getResources().getDisplayMetrics().density));
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                imageView.setLayoutParams(params);
                            }
                        });
                        audioPlayTask.execute();
                    }else {
                        Toast.makeText(context,context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Here the stored file exists, so only the storage permission decides between
                    // playing it and showing the toast.
                    if (PermissionChecker.hasStoragePermission(context)){
                        imageView.setImageBitmap(null);
                        imageView.setBackgroundResource(R.drawable.wave_animation);
                        final AnimationDrawable onPlay = (AnimationDrawable) imageView.getBackground();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (22 * context.getResources().getDisplayMetrics().density), (int) (22 * context.getResources().getDisplayMetrics().density));
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        imageView.setLayoutParams(params);
                        fileName = fullFilePath.getAbsolutePath();
                        AudioPlayTask audioPlayTask = new AudioPlayTask(context, fileName, "", new AudioPlayTask.PlaybackCallback() {
                            @Override
                            public void onStart() {
                                imageView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onPlaybackStarted() {
                                imageView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                onPlay.start();
                            }

                            @Override
                            public void onComplete() {
                                onPlay.stop();
                                imageView.setBackgroundDrawable(context.getResources().getDrawable(idBackgroundReset));
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (imageWidth * context.getResources().getDisplayMetrics().density), (int) (imageHeight * context.getResources().getDisplayMetrics().density));
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                imageView.setLayoutParams(params);
                            }
                        });
                        audioPlayTask.execute();
                    }else {
                        Toast.makeText(context,"No file permissions", Toast.LENGTH_SHORT).show();
                    }

                }

            }

            } else {
            Toast.makeText(context,"Empty", Toast.LENGTH_SHORT).show();
        }
    }

}
