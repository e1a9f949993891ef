// Stand-in for AdMob (MobileAds), which can't be had here.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    /** Initialize. */
    public static void a(Context context, String appId) {
    }
}
