// Stand-in for Google Play services' ConnectionResult, which can't be had here.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    /** isSuccess, under the name the library's own code calls. */
    public boolean b() {
        return statusCode == 0;
    }
}
