// Stand-in for Google sign-in (Google Play services), which can't be had here
// (ISignInCallbacks).
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public interface s extends IInterface {
    void a(GoogleSignInAccount account, Status status);

    void a(Status status);

    void b(Status status);
}
