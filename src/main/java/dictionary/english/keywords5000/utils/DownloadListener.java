/*
 * Callbacks a DownloadTask makes on the main thread. The id is the task's kind. DownloadTask
 * always passes 0 as percent, and the real figure arrives as progress.
 */
package dictionary.english.keywords5000.utils;

import java.io.File;

/**
 * Hears a DownloadTask's start, progress (0-100), finished file and failure.
 */
public interface DownloadListener {

    void onDownloadStart(int id, int percent);

    void onProgress(int id, int percent, int progress);

    void onComplete(int id, int percent, File output);

    void onDownloadError(int id, int percent, String error);
}
