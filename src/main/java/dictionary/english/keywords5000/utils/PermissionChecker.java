/*
 * Checks the storage write permission without asking for it, so requesting it stays with the
 * callers.
 */
package dictionary.english.keywords5000.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {

    /**
     * True when the app may write external storage: always below API 23, else when granted.
     */
    public static boolean hasStoragePermission(Context context) {
        // Runtime permissions begin at API 23 (M), and Context.checkSelfPermission exists only
        // from there, so the short-circuit keeps older devices from calling it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
