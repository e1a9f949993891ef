/*
 * Plays a view animation: loads the animation resource through the given context and starts it on
 * the view at once, keeping no state between calls.
 */
package dictionary.english.keywords5000.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

public class AnimationHelper {

    public void startAnimation(Context context, View view, int animRes) {
        view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
    }
}
