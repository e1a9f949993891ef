// Stand-in for Google sign-in's GoogleSignInResult (Google Play services), which can't be had
// here: never signed in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    public boolean isSuccess() {
        return false;
    }

    public GoogleSignInAccount getSignInAccount() {
        return null;
    }
}
