/*
 * Serves revocation binder calls, and each entry point rejects callers whose UID fails the Google
 * Play services check. a() builds a short-lived API client from the stored sign-in options or the
 * defaults, runs one call on it if f().b() is true, and always calls g() on it in finally. b()
 * hands off to o.a(context).a().
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.a_2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class w extends r {
    private final Context a;

    public w(Context context) {
        this.a = context;
    }

    // Only Google Play services may call into this binder.
    private final void c() {
        // Binder.getCallingUid() only reports the remote caller while a transaction is being
        // handled, so c() must run first in each entry point. A failing UID gets a
        // SecurityException before any stored state is read.
        if (!com.google.android.gms.common.f.b(this.a, Binder.getCallingUid())) {
            int callingUid = Binder.getCallingUid();
            StringBuilder sb = new StringBuilder(52);
            sb.append("Calling UID ");
            sb.append(callingUid);
            sb.append(" is not Google Play services.");
            throw new SecurityException(sb.toString());
        }
    }

    @Override
    public final void a() {
        c();
        b store = b.a(this.a);
        GoogleSignInAccount account = store.a();
        // With no stored account the default options f are used. Otherwise the stored options are
        // used, so the client matches the saved sign-in.
        GoogleSignInOptions googleSignInOptions = GoogleSignInOptions.f;
        if (account != null) {
            googleSignInOptions = store.b();
        }
        com.google.android.gms.common.api.f client = new com.google.android.gms.common.api.f.a(this.a).a(a_2.e_3, googleSignInOptions).b();
        try {
            // When f().b() is false no call is made, but the finally block still runs g().
            if (client.f().b()) {
                if (account != null) {
                    a_2.h.c(client);
                } else {
                    client.i();
                }
            }
        } finally {
            client.g();
        }
    }

    @Override
    public final void b() {
        c();
        o.a(this.a).a();
    }
}
