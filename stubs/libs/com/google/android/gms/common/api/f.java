// Stand-in for Google Play services' GoogleApiClient, which can't be had here: it never connects.
// It and its Builder keep the names that the library's own classes under src/main/java/com/google call.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class f {
    /** Blocking connect: SERVICE_MISSING. */
    public ConnectionResult f() {
        return new ConnectionResult(1);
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
        public a a(FragmentActivity activity, OnConnectionFailedListener listener) {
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

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
