// Stand-in for Google sign-in (Google Play services), which can't be had here: the sign-in
// screen is asked for, and its answer is never a signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;

public class GoogleSignInApi {
    /** Sign-in intent. */
    public Intent a(f client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Result from the sign-in screen's answer. */
    public GoogleSignInResult a(Intent data) {
        return new GoogleSignInResult();
    }

    /** Sign out. */
    public PendingResult<Status> b(f client) {
        // Succeeds at once without clearing anything; Google's sign-out clears the stored sign-in.
        return new PendingResult<Status>(new Status(0));
    }

    /** Revoke access. */
    public void c(f client) {
    }
}
