/*
 * Client-side proxy for the sign-in service: each method writes the callbacks binder and then the
 * options into the parcel from t(), and sends it to the remote binder under a fixed transaction
 * code.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.ait;
import com.google.android.gms.internal.aiv;

public final class v extends ait implements u {
    v(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }

    @Override
    public final void a(s callbacks, GoogleSignInOptions googleSignInOptions) {
        Parcel t = t();
        aiv.a(t, callbacks);
        aiv.a(t, googleSignInOptions);
        // Code 102 here and 103 in b() pick which remote operation runs. The argument layout is
        // the same for both.
        b(102, t);
    }

    @Override
    public final void b(s callbacks, GoogleSignInOptions googleSignInOptions) {
        Parcel t = t();
        aiv.a(t, callbacks);
        aiv.a(t, googleSignInOptions);
        b(103, t);
    }
}
