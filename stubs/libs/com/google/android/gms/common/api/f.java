// Stand-in for Google Play services, which can't be had here
// (GoogleApiClient): it never connects.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.a_2;

public class f {
    /** Blocking connect: SERVICE_MISSING. */
    public a_2 f() {
        return new a_2(1);
    }

    /** Clear the default account. */
    public void i() {
    }

    /** Disconnect. */
    public void g() {
    }

    /** Builder. */
    public static class a {
        public a(Context context) {
        }

        /** Enable auto-manage. */
        public a a(FragmentActivity activity, c listener) {
            return this;
        }

        /** Add an API. */
        public a a(Object api, GoogleSignInOptions options) {
            return this;
        }

        /** Build. */
        public f b() {
            return new f();
        }
    }

    /** OnConnectionFailedListener. */
    public interface c {
        void a(a_2 result);
    }
}
