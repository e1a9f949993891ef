/*
 * The constructor stores the zip, the target folder and the listener; the context is not kept.
 * unzip calls onStart, writes each entry under destDir in archive order, and calls onProgress
 * after each one. An IOException stops the remaining entries and reaches onMessage as text, and
 * the entries already written stay.
 */
package dictionary.english.keywords5000.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip into a folder on the calling thread, reporting to the listener as it goes.
 */
public class UnzipUtil {
    private final File zip;
    private final String destDir;
    private final UnzipListener listener;

    public interface UnzipListener {
        void onMessage(String message);

        /** percent of the entries done, and how many entries are done */
        void onProgress(int progress, int count);

        void onStart();
    }

    public UnzipUtil(Context context, File zip, String destDir, UnzipListener listener) {
        this.zip = zip;
        this.destDir = destDir;
        this.listener = listener;
    }

    public void unzip() {
        listener.onStart();
        // try-with-resources closes the archive on both the normal and the failing path.
        try (ZipFile zipFile = new ZipFile(zip)) {
            File dest = new File(destDir);
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                // An archive may lack directory entries, so file entries make their own parent
                // folders below.
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                done++;
                // size() counts directory entries too, so both kinds advance the count. Entry 3 of
                // 8 gives 3 * 100 / 8 = 37, and the last entry gives 100.
                listener.onProgress(done * 100 / zipFile.size(), done);
            }
        } catch (IOException e) {
            // No separate success message is sent. An empty archive yields onStart and nothing
            // else.
            listener.onMessage(e.toString());
        }
    }
}
