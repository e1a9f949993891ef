/*
 * Shadows MediaRecorder for tests that enable it through Config: stop always throws, and release
 * counts its calls before handing over to the normal shadow.
 */
package dictionary.english.keywords5000.view;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** A recorder stopped before it captured any audio, as on a device: stop() throws; counts the releases. */
@Implements(MediaRecorder.class)
public class RecorderStopFails extends ShadowMediaRecorder {
    /**
     * Static, so it keeps counting across every recorder in the process; nothing here resets it.
     */
    static int released;

    @Implementation
    protected void stop() {
        throw new RuntimeException("stop failed");
    }

    @Implementation
    protected void release() {
        released++;
        super.release();
    }
}
