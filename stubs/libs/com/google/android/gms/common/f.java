// Stand-in for Google Play services, which can't be had here.
package com.google.android.gms.common;

import android.content.Context;

public class f {
    /** Whether uid is Google Play services': it is not here. */
    public static boolean b(Context context, int uid) {
        return false;
    }
}
