// Stand-in for Google Play services, which can't be had here
// (the task's failure, rethrown).
package com.google.android.gms.c;

public class d extends RuntimeException {
    public d(Throwable cause) {
        super(cause);
    }
}
