/*
 * launch drives the app through the main looper in 250 ms steps. It takes started intents from the
 * application or the current activity and builds each screen in turn. print walks the view tree
 * depth first, and save draws the decor view into an ARGB bitmap. The server is stopped in finally
 * even when a launch times out.
 */
package dictionary.english.keywords5000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.ReplacementServer;
import dictionary.english.keywords5000.view.SplashActivity;

/**
 * The start command (see README): runs the app in Robolectric from its launcher, SplashActivity, with
 * the replacement server up, follows the started activities to MainActivity, prints what the screen
 * shows and saves a picture of it to target/start.png. Then starts it a second time on the same data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h780dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // One server serves both launches, so the second meets the same backend state as the
        // first.
        ReplacementServer.start();
        try {
            Activity main = launch("First start");
            print(main.getWindow().getDecorView(), "");
            // Taken after launch has idled the new screen, so the view has a laid-out size. The
            // relative path resolves against the working directory.
            save(main.getWindow().getDecorView(), new File("target/start.png"));
            System.out.println("Picture: target/start.png");
            launch("Second start");
        } finally {
            ReplacementServer.stop();
        }
    }

    /** Starts SplashActivity and follows the activities it starts until one is not the splash. */
    private static Activity launch(String title) throws Exception {
        // setup runs create, start, resume and visible, so the splash's own start-up work begins
        // at once.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName());
        // Twenty seconds cover all hops. Each pass gives 250 ms of looper time and sleeps 50 ms of
        // real time so background threads can finish.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            // Starts made through the application context show up on the application's shadow, the
            // others on the activity's, so both are asked.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Built from the started intent, so its extras carry over. A further splash keeps
                // the loop going.
                activity = Robolectric.buildActivity(type, next).setup().get();
                // Prints whether db.sqlite exists in the app's database folder at the moment of
                // each hop.
                System.out.println("-> " + type.getSimpleName() + " (database file: "
                        + RuntimeEnvironment.getApplication().getDatabasePath("db.sqlite").exists() + ")");
                if (!(activity instanceof SplashActivity)) {
                    // Gives the new screen 2 s of looper time (20 x 100 ms) and 1 s of real sleep
                    // for its loads to land before it is returned.
                    for (int i = 0; i < 20; i++) {
                        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                        Thread.sleep(50);
                    }
                    return activity;
                }
            }
            Thread.sleep(50);
        }
        // Names the screen the app was stuck on when the twenty seconds ran out.
        throw new IllegalStateException("the app did not leave " + activity.getClass().getSimpleName());
    }

    /** Prints the texts of the visible views, one per line, indented by depth. */
    private static void print(View view, String indent) {
        // A hidden view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() + String.valueOf(((TextView) view).getHint()).length() > 0) {
            TextView text = (TextView) view;
            // Brackets the hint only for an empty text that has a hint, so an empty search box
            // prints its type followed by "[hint: ...]".
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.length() == 0 && text.getHint() != null ? "[hint: " + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Indents one space more per level of depth.
                print(group.getChildAt(i), indent + " ");
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // Uses the laid-out size. A view never measured has width 0, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
