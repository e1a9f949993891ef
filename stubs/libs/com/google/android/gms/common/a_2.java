// Stand-in for Google Play services, which can't be had here
// (ConnectionResult).
package com.google.android.gms.common;

public class a_2 {
    private final int statusCode;

    public a_2(int statusCode) {
        this.statusCode = statusCode;
    }

    /** Success. */
    public boolean b() {
        return statusCode == 0;
    }
}
