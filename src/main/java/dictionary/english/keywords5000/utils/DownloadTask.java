/*
 * Runs the HTTP GET on the AsyncTask background thread and streams the body into the file in 8 KB
 * chunks. The string result is null on success or an error text, and onPostExecute turns it into
 * onComplete or onDownloadError. The file field is written in the background and read only
 * afterwards, in onPostExecute.
 */
package dictionary.english.keywords5000.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into lm.dict/<fileName> (see StoragePaths) and tells the listener, on the main
 * thread, of the start, the progress (0-100), the finished file or the failure. A null name
 * fetches nothing and tells nothing.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
    private final Context context;
    /**
     * Passed back as the id of every listener call, so one listener can tell several tasks apart.
     */
    private final int kind;
    private final String fileName;
    private final DownloadListener listener;
    /**
     * Assigned in doInBackground before it returns, and read only in onPostExecute, which runs
     * after it.
     */
    private File file;

    public DownloadTask(Context context, int kind, String fileName, DownloadListener listener) {
        this.context = context;
        this.kind = kind;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (fileName == null) {
            // A missing name means there is nothing to fetch: the task ends here, unheard.
            cancel(false);
            return;
        }
        listener.onDownloadStart(kind, 0);
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // ensureDirectory throws FileNotFoundException, an IOException, when lm.dict can't be
            // made; that lands in the catch below as an error result with file still null.
            file = new File(StoragePaths.ensureDirectory(context), fileName);
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status other than 200 ends as a text such as "HTTP 404". No output stream has
            // been opened by then, so no file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "HTTP " + connection.getResponseCode();
            }
            // This is -1 when the server sends no length. Then no progress is published, only the
            // start and the end.
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        // The multiply happens in long before the divide, so 50,000 of 200,000
                        // bytes gives 25. In int, done * 100 would overflow past about 21 MB.
                        publishProgress((int) (done * 100 / length));
                    }
                }
            }
            return null;
        } catch (IOException e) {
            // Removes a partly written file so a failed download leaves nothing behind. file is
            // null only when ensureDirectory threw.
            if (file != null) {
                file.delete();
            }
            return e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(kind, 0, values[0]);
    }

    @Override
    protected void onPostExecute(String error) {
        // null means the copy loop ran to the end of the stream.
        if (error == null) {
            listener.onComplete(kind, 0, file);
        } else {
            listener.onDownloadError(kind, 0, error);
        }
    }
}
