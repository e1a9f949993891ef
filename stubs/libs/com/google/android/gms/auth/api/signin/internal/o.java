// Stand-in for Google sign-in (Google Play services), which can't be had here.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

public class o {
    public static o a(Context context) {
        return new o();
    }

    /** Clear the stored sign-in: there is none. */
    public void a() {
    }
}
