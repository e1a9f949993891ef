package dictionary.english.keywords5000.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void recordingMovedUnderItsNameKeepsContentAndTimesShowAsMinutesSeconds() throws Exception {
        HashMap<String, String> created = RecordFileUtils.createRecordFile(context);
        File recorded = new File(created.get("path"));
        assertEquals(recorded.getName(), created.get("filename"));
        Files.write(recorded.toPath(), "voice".getBytes());

        HashMap<String, String> moved = RecordFileUtils.moveToRecordFile(context, recorded, "hello");
        assertEquals("hello.m4a", moved.get("filename"));
        assertEquals("voice", new String(Files.readAllBytes(new File(moved.get("path")).toPath())));
        assertFalse(recorded.exists());

        assertEquals("00:00", RecordFileUtils.formatSeconds(0));
        assertEquals("01:15", RecordFileUtils.formatSeconds(75));
        assertEquals("00:00", RecordFileUtils.formatMillis(0L));
    }

    @Test
    public void mediaPackUnzipsWhereTheViewsLookAndReportsProgress() throws Exception {
        StoragePaths.ensureDirectory(context);
        File zip = new File(StoragePaths.getFilePath(context, "media.zip"));
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("media/mp3/a.mp3"));
            out.write("sound".getBytes());
            out.putNextEntry(new ZipEntry("media/images/b.jpg"));
            out.write("image".getBytes());
        }
        final List<String> events = new ArrayList<>();
        new UnzipUtil(context, zip, StoragePaths.getDirectoryPath(context), new UnzipUtil.UnzipListener() {
            @Override
            public void onMessage(String message) {
                events.add(message);
            }

            @Override
            public void onProgress(int progress, int count) {
                events.add(progress + "/" + count);
            }

            @Override
            public void onStart() {
                events.add("start");
            }
        }).unzip();

        assertEquals("[start, 50/1, 100/2]", events.toString());
        assertEquals("sound", new String(Files.readAllBytes(StoragePaths.getFile(context, "media/mp3/a.mp3").toPath())));
        assertEquals("image", new String(Files.readAllBytes(StoragePaths.getFile(context, "media/images/b.jpg").toPath())));
    }
}
