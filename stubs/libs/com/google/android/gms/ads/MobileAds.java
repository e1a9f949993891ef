// Stand-in for AdMob's MobileAds, which can't be had here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty here; AdMob's starts the SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
