/*
 * A RelativeLayout that only keeps the ad type string it was built with and adds no layout
 * behaviour of its own.
 */
package dictionary.english.keywords5000.AdMinh;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdLayout extends RelativeLayout {

    String adType;

    public AdLayout(Context context, String adType) {
        super(context);
        this.adType = adType;
    }
}
