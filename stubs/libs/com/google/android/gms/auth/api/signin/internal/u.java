// Stand-in for Google sign-in (Google Play services), which can't be had here
// (ISignInService).
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public interface u extends IInterface {
    void a(s callbacks, GoogleSignInOptions options);

    void b(s callbacks, GoogleSignInOptions options);
}
