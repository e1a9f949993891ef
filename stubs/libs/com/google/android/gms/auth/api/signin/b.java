// Stand-in for Google sign-in (Google Play services), which can't be had here
// (GoogleSignInResult): never signed in.
package com.google.android.gms.auth.api.signin;

public class b {
    /** Success. */
    public boolean c() {
        return false;
    }

    /** Account. */
    public GoogleSignInAccount a() {
        return null;
    }
}
