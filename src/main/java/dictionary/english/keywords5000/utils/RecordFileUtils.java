/*
 * Names recording files and formats durations. createRecordFile picks a fresh, timestamped name in
 * the record folder, and moveToRecordFile renames a recording to a chosen name. Both answer
 * through describe with the same two-key map.
 */
package dictionary.english.keywords5000.utils;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Voice recordings live in lm.dict.record; each map answered holds "filename" and "path".
 */
public class RecordFileUtils {

    public static HashMap<String, String> createRecordFile(Context context) {
        File dir = StoragePaths.folder(context, "lm.dict.record");
        // Made here because StoragePaths.folder only names the folder and never creates it.
        dir.mkdirs();
        // currentTimeMillis keeps successive names apart unless two are made in the same
        // millisecond.
        return describe(new File(dir, "record_" + System.currentTimeMillis() + ".m4a"));
    }

    /**
     * Renames the recording to name + ".m4a" in lm.dict.record; if that fails, the map names the
     * file where it still is.
     */
    public static HashMap<String, String> moveToRecordFile(Context context, File file, String name) {
        File target = new File(StoragePaths.folder(context, "lm.dict.record"), name + ".m4a");
        // renameTo returns false instead of throwing, and that picks the old file here.
        return describe(file.renameTo(target) ? target : file);
    }

    private static HashMap<String, String> describe(File file) {
        HashMap<String, String> map = new HashMap<>();
        map.put("filename", file.getName());
        map.put("path", file.getAbsolutePath());
        return map;
    }

    /** Seconds as "mm:ss", e.g. 75 -> "01:15". */
    public static String formatSeconds(int seconds) {
        // Minutes are not wrapped into hours: 3725 s gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatMillis(long millis) {
        // Truncates to whole seconds, so 1999 ms shows as "00:01".
        return formatSeconds((int) (millis / 1000));
    }
}
