// Stand-in for Google sign-in (Google Play services), which can't be had here.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class a_2 {
    /** GOOGLE_SIGN_IN_API. */
    public static final Object e_3 = new Object();

    /** GoogleSignInApi. */
    public static final GoogleSignInApi h = new GoogleSignInApi();
}
