/*
 * Runs a one-screen download of an offline data archive. A tap checks the storage permission, then
 * a broadcast fired by an alarm starts an AsyncTask that streams the archive to a file; on
 * completion a nested task unzips it and records an offline flag. The int status field is the
 * state shared by all of these steps: 1 ready, 0 downloading, -1 unzipping, 3 done. The click and
 * back handlers read it to refuse closing while work runs. The byte counters and the resume flag
 * live on the activity rather than on the task, so a retry task started after a failure can append
 * to the partial file through an HTTP Range request.
 */
package dictionary.english.keywords5000.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.WordRepository;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;
import dictionary.english.keywords5000.utils.StoragePaths;
import dictionary.english.keywords5000.utils.UnzipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadDataDetailActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Static, set from the "TYPE" extra; saveOfflineFlag later uses it as the key for the stored
     * flag.
     */
    static String dataType;
    RelativeLayout topBar;
    ImageView closeImage;
    TextView titleText;
    RelativeLayout subDownloadLayout;
    /**
     * Used only as the denominator in the unzip status text.
     */
    int totalWords = 0;
    ArrayList<String> fileList = new ArrayList<>();
    WordRepository dbHelper = null;
    ImageView downloadImage;
    TextView statusText;
    ProgressBar progressBar;
    public static String zipFileName;

    /**
     * Starts at 1, the only value from which a tap on the download area begins work.
     */
    int status = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_data_detail);
        bindViews();
        setupColors();
        dbHelper = new WordRepository(this);
        Intent intent = getIntent();
        dataType = intent.getStringExtra("TYPE");
        // Only "dictionary" sets the title, word count and archive name; for any other type the
        // static zipFileName keeps whatever value it already held.
        if (dataType.equals("dictionary"))
        {
            titleText.setText("Dictionary");
            totalWords = 40624;
            zipFileName = "media.zip";
        }
    }

    private void setupColors() {
        String themeColor = PrefsStore.getThemeColor(this);
        // setStatusBarColor exists from API 21, and the colour shows only when system bar
        // backgrounds are drawn and translucent status is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(themeColor));
        }
        // The same theme colour also paints the top bar and the download tile, so all three match.
        topBar.setBackgroundColor(Color.parseColor(themeColor));
        subDownloadLayout.setBackgroundColor(Color.parseColor(themeColor));
    }

    private void bindViews() {
        topBar = (RelativeLayout) findViewById(R.id.rlTopBar);
        closeImage = (ImageView) findViewById(R.id.ivClose);
        titleText = (TextView) findViewById(R.id.tvO);
        subDownloadLayout = (RelativeLayout) findViewById(R.id.rlSubDownload);
        downloadImage = (ImageView) findViewById(R.id.ivDownload);
        statusText = (TextView)findViewById(R.id.tvDictionaryN);
        progressBar = (ProgressBar)findViewById(R.id.progress_dictionary);

        // Both views route to onClick below, which uses the view id to tell them apart.
        closeImage.setOnClickListener(this);
        subDownloadLayout.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        String toast = "";
        switch (view.getId()) {
            case R.id.ivClose:
                // The close icon finishes only when idle (1) or done (3); in the other phases a
                // toast names the running step instead.
                if (status == 1)
                    finish();
                else if (status == 0)
                    toast = "Is downloading";
                else if (status == -1)
                    toast = "Is unzip";
                else if (status == -2)
                    toast = "Is insert databases";
                else if (status == 3)
                    finish();
                break;

            case R.id.rlSubDownload:
                if (status == 1) {
                    // Set to 0 before the permission check, so a second tap while the permission
                    // dialog is open only shows a toast and cannot start a second download.
                    status = 0;
                    checkPermissionAndDownload();
                } else if (status == 0)
                    toast = "Is downloading";
                else if (status == -1)
                    toast = "Is unzip";
                else if (status == -2)
                    toast = "Is insert databases";
                else if (status == 3)
                    toast = "Success!";
                break;
        }
        // An empty string means either the screen finished or no message applies.
        if (!toast.equals(""))
            Toast.makeText(DownloadDataDetailActivity.this, toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        String toast = "";
        // Back navigation follows the same rule as the close icon.
        if (status == 1 || status == 3)
            super.onBackPressed();
        else if (status == 0)
            toast = "Is downloading";
        else if (status == -1)
            toast = "Is unzip";
        else if (status == -2)
            toast = "Is insert databases";
        if (!toast.equals(""))
            Toast.makeText(DownloadDataDetailActivity.this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Matched in onRequestPermissionsResult to recognise this request's answer.
     */
    private static final int REQUEST_PERMISSION = 100;

    // Check runtime permission and download
    private void checkPermissionAndDownload() {
        // At API 22 and below the storage permission is granted at install, so the download starts
        // at once; the directory is created first so the archive path can be written.
        if (Build.VERSION.SDK_INT <= 22) {
            try {
                StoragePaths.ensureDirectory(DownloadDataDetailActivity.this);
                startDownload(StoragePaths.getFilePath(DownloadDataDetailActivity.this, zipFileName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else { // Android M Runtime Permission check
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // True after an earlier denial. The dialog's OK button then asks again, and in
                // every branch the answer arrives later in onRequestPermissionsResult.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.")
                            .setTitle("Permission required");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.support.v4.app.ActivityCompat.requestPermissions(DownloadDataDetailActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_PERMISSION);
                        }
                    });
                    builder.create().show();
                } else {
                    android.support.v4.app.ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION);
                }
            } else {
                // Permission is already held, so this takes the same path as the pre-API 23
                // branch.
                try {
                    StoragePaths.ensureDirectory(DownloadDataDetailActivity.this);
                    startDownload(StoragePaths.getFilePath(DownloadDataDetailActivity.this, zipFileName));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Runtime permission result
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        if (Build.VERSION.SDK_INT > 22) {
            switch (requestCode) {
                case REQUEST_PERMISSION: {
                    // An empty result array counts as a denial too, which also guards the
                    // grantResults[0] read.
                    if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        status = 1; // denied: nothing is downloaded, and the screen may be closed or tapped again
                        break;
                    }
                    try {
                        StoragePaths.ensureDirectory(DownloadDataDetailActivity.this);
                        startDownload(StoragePaths.getFilePath(DownloadDataDetailActivity.this, zipFileName));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    DownloadTask downloadTask;

    /**
     * These three fields outlive each DownloadTask, so a retry task sees how far the previous one
     * got; isDownloading becomes true once a chunk has been read, which is what triggers the
     * resume logic.
     */
    long totalBytes;
    long downloadedBytes;
    boolean isDownloading;

    // Download data
    private void startDownload(final String path1) {
        // This method only arms the start; the actual download begins inside the receiver below.
        statusText.setText("Downloading...");
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final Handler h = new Handler();
                final int delay = 0;
                h.postDelayed(new Runnable() {
                    public void run() {
                        // When offline, the runnable shows a toast and re-posts itself every 4000
                        // ms until a network appears, then launches the task.
                        if (isNetworkConnected()) {
                            downloadTask = new DownloadTask(DownloadDataDetailActivity.this, path1);
                            downloadTask.execute("https://storage.dictionary-files.example/app/5000keywords/media.zip");
                            status = 0;
                        } else {
                            Toast.makeText(getApplicationContext(), "No wifi connected", Toast.LENGTH_LONG).show();
                            h.postDelayed(this, 4000);
                        }
                    }
                }, delay);
            }
        };
        // The filter action is the package name, matching the Intent wrapped in alarmIntent;
        // showResult re-arms that same PendingIntent for retries.
        registerReceiver(downloadReceiver, new IntentFilter(getPackageName()));
        alarmIntent = PendingIntent.getBroadcast(DownloadDataDetailActivity.this, 0, new Intent(getPackageName()), 0);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // A trigger time of 0 on the elapsed-realtime clock is already past, so the alarm fires
        // immediately and starts the first attempt.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                0, alarmIntent);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A connection that is still being set up counts as connected; with no active network, ni
        // is null and the result is false.
        return ni != null && ni.isConnectedOrConnecting();
    }

    ////////////////////////////////// START DOWNLOAD //////////////////////////////////////
    BroadcastReceiver downloadReceiver;
    AlarmManager alarmManager;
    PendingIntent alarmIntent = null;

    /**
     * Streams the archive to path. It returns null on success or on cancel and the exception text
     * on failure, and showResult uses that value together with the shared byte counters to decide
     * between unzipping, resetting and retrying.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private String path = "";

        public DownloadTask(Context context, String path1) {
            this.context = context;
            path = path1;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off. The finally block
            // releases it on every exit, including the cancel return and exceptions.
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                if (isDownloading) {
                    // Asks only for the missing tail; for example, with 400000 bytes already saved
                    // the header becomes "bytes=400000-".
                    connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                    Log.e("downloader", "File length is " + new File(path).length());
                    Log.e("downloader", "Set range to " + downloadedBytes);
                }
                connection.connect();

                // a non-200 response is only logged
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A 206 reply to a Range request is also not HTTP_OK, so it lands in this
                    // logging branch and leaves isDownloading set, and the body below is appended.
                    Log.e("downloader", "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                } else if (isDownloading) { // the range was not honoured: the whole file comes again
                    isDownloading = false;
                    downloadedBytes = 0;
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                long fileLength = isDownloading ? connection.getContentLength() + downloadedBytes : connection.getContentLength();
                // When resuming, the reply's length covers only the remainder, so the saved bytes
                // are added back: 600000 remaining plus 400000 saved gives 1000000. showResult
                // compares this total against downloadedBytes.
                totalBytes = fileLength;
                Log.e("downloader", "File length is " + fileLength);

                // download the file
                input = connection.getInputStream();
                // Opens in append mode when resuming and truncates otherwise, so a full resend
                // overwrites the partial file.
                output = isDownloading ? new FileOutputStream(path, true) : new FileOutputStream(path);
                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task is cancelled
                    if (isCancelled()) {
                        return null;
                    } else {
                        // Set only after a chunk arrives, so a failure before any data leaves the
                        // next attempt starting from scratch.
                        isDownloading = true;
                    }
                    // The counter is a long, so downloadedBytes * 100 below cannot overflow int;
                    // 250000 of 1000000 bytes publishes 25.
                    downloadedBytes += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (downloadedBytes * 100 / fileLength));
                    output.write(data, 0, count);
                    Log.e("downloader", "Downloaded so far : " + downloadedBytes);
                }
            } catch (Exception e) {
                // The exception text becomes the task result, which showResult treats as a
                // failure.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
                mWakeLock.release();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread, so the widgets can be updated directly.
            publishDownloadProgress(progress);
        }

        protected void publishDownloadProgress(Integer[] values) {
            // Switches the bar from indeterminate to a 0–100 percentage scale.
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(values[0]);
            statusText.setText("Downloading " + values[0] + "%");
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String result) {
            // complete when every byte arrived; with no length reported (-1), when the stream ended without error
            boolean complete = result == null && totalBytes <= downloadedBytes;
            if (result != null) { // error
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            } else if (complete) {
                // The unzip starts only after a complete download with no error.
                new unzipFiles().execute();
            }
            if (complete || totalBytes == downloadedBytes) {
                // Clears the resume state so any later download starts from byte zero.
                isDownloading = false;
                downloadedBytes = 0;
                if (!complete) { // failed before any byte arrived: the screen may be closed or tapped again
                    status = 1;
                    statusText.setText("Tap to download");
                    unregisterReceiver(downloadReceiver);
                }
            } else {
                Log.e("downloader", "Download not complete, trying again in 30 seconds");
                // Re-arms the same alarm 4000 ms ahead. Its broadcast reaches the receiver from
                // startDownload, which launches a fresh DownloadTask that resumes from
                // downloadedBytes. For example, a drop after 400000 of 1000000 bytes shows an
                // error toast and then retries with bytes=400000-.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() +
                                4000, alarmIntent);

            }
        }

        //////////////////////////////// START UNZIP //////////////////////////////////////
        //unzip files

        private class unzipFiles extends AsyncTask<Void, Integer, Void> {
            /**
             * Holds the latest listener message or exception text; any non-null value makes
             * finishUnzip report failure.
             */
            String error;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                statusText.setText("Processing...");
                progressBar.setProgress(0);
                // Status -1 makes the close icon, back button and tile show "Is unzip" instead of
                // acting.
                status = -1;
            }

            protected void showUnzipProgress(Integer[] values) {
                super.onProgressUpdate(values);
                // values[1] is shown as a count over totalWords, and values[0] as the percentage
                // on the 0–100 bar.
                statusText.setText(values[1] + "/" + totalWords + "  Unzip " + values[0] + "%");
                progressBar.setProgress(values[0]);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    File zipFile = new File(StoragePaths.getFilePath(DownloadDataDetailActivity.this, zipFileName));
                    // Extracts into the storage directory; the listener callbacks feed the error
                    // field and the progress updates.
                    UnzipUtil unzipUtil = new UnzipUtil(DownloadDataDetailActivity.this, zipFile, StoragePaths.getDirectoryPath(DownloadDataDetailActivity.this), new UnzipUtil.UnzipListener() {
                        @Override
                        public void onMessage(String message) {
                            error = message;
                        }

                        @Override
                        public void onProgress(int progress, int total) {
                            // Called during the background unzip; publishProgress hands the values
                            // to onProgressUpdate on the UI thread.
                            publishProgress(progress, total);
                        }

                        @Override
                        public void onStart() {
                            progressBar.setIndeterminate(false);
                            progressBar.setMax(100);
                            progressBar.setProgress(0);
                        }
                    });
                    unzipUtil.unzip();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    error = e.toString();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                showUnzipProgress(progress);
            }

            protected void finishUnzip(Void param) {
                super.onPostExecute(param);
                try {
                    // The archive is deleted whether or not extraction succeeded, so a later tap
                    // downloads it again.
                    File fdelete = new File(StoragePaths.getFilePath(DownloadDataDetailActivity.this, zipFileName));
                    fdelete.delete();
                } catch (Exception e) {
                }
                if (error != null) { // nothing was extracted: the screen may be closed or tapped again
                    statusText.setText("Unzip error: " + error);
                    status = 1;
                    unregisterReceiver(downloadReceiver);
                    return;
                }
                statusText.setText("Unzip complete");
                statusText.setText("Success!");

                // Status 3 lets close and back finish the screen, and a tap on the tile only
                // reports success; the offline flag is stored under dataType.
                status = 3;
                PrefsStore.saveOfflineFlag(DownloadDataDetailActivity.this, true, dataType);
            }

            @Override
            protected void onPostExecute(Void param) {
                // Delegates to finishUnzip, which holds the cleanup and final status logic.
                finishUnzip(param);
            }
        }
    }
}
