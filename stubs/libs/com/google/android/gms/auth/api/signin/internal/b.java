// Stand-in for Google sign-in (Google Play services), which can't be had here
// (the stored sign-in): nobody is signed in.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class b {
    public static b a(Context context) {
        return new b();
    }

    /** Saved account. */
    public GoogleSignInAccount a() {
        return null;
    }

    /** Saved options. */
    public GoogleSignInOptions b() {
        return null;
    }
}
