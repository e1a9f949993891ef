// Stand-in for Google Play services, which can't be had here
// (task OnFailureListener).
package com.google.android.gms.c;

public interface b {
    void a(Exception exception);
}
