/*
 * Every path is rebuilt from folder on each call, so the choice between external storage and the
 * files dir is made afresh every time. Only ensureDirectory creates anything on disk; the other
 * methods only name paths.
 */
package dictionary.english.keywords5000.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The app's folders: lm.dict (downloaded audio and the unpacked media pack) and lm.dict.record,
 * on external storage when there is one, else in the app's files dir, as the views look for them.
 * Only ensureDirectory fails (when the folder can't be made); the getters declare
 * FileNotFoundException because their callers catch it.
 */
public class StoragePaths {

    public static File folder(Context context, String name) {
        File root = Environment.getExternalStorageDirectory();
        // Falls back to getFilesDir only when the external root path does not exist at all.
        return new File(root.exists() ? root : context.getFilesDir(), name);
    }

    public static File ensureDirectory(Context context) throws FileNotFoundException {
        File dir = folder(context, "lm.dict");
        // isDirectory is tested first, so an existing folder skips mkdirs, whose false for a
        // folder that already exists would otherwise throw.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new FileNotFoundException(dir.getPath());
        }
        return dir;
    }

    public static String getDirectoryPath(Context context) throws FileNotFoundException {
        return folder(context, "lm.dict").getAbsolutePath();
    }

    public static String getFilePath(Context context, String name) throws FileNotFoundException {
        return getFile(context, name).getAbsolutePath();
    }

    public static File getFile(Context context, String relPath) throws FileNotFoundException {
        // relPath may hold subfolders: "audio/a.mp3" gives lm.dict/audio/a.mp3. Nothing checks
        // that the file exists.
        return new File(folder(context, "lm.dict"), relPath);
    }
}
