/*
 * Inflates each app layout listed in the generated R.layout class into a fresh AppCompatActivity,
 * and fails with the layout's name on the first error. The support library's own layouts are
 * skipped by prefix. At least 92 must inflate, so an emptied R class or too broad a filter also
 * fails.
 */
package dictionary.english.keywords5000;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every app layout (not the support library's own) inflates in an activity of the app's theme. */
    @Test
    public void everyLayoutInflates() {
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            String name = f.getName();
            // These prefixes belong to the support and design libraries, whose layouts are not the
            // app's to test.
            if (name.matches("(abc|design|mtrl|notification|select_dialog|support_simple)_.*")) continue;
            try {
                // a new host each time: a layout's <fragment> id may be used by another layout too
                Robolectric.buildActivity(AppCompatActivity.class).create().get().setContentView(f.getInt(null));
            } catch (Throwable e) {
                throw new AssertionError("layout " + name + ": " + e, e);
            }
            count++;
        }
        // Guards against a loop that passes because it checked almost nothing.
        assertTrue(count >= 92);
    }
}
