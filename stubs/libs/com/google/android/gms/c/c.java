// Stand-in for Google Play services, which can't be had here
// (task OnSuccessListener).
package com.google.android.gms.c;

public interface c<TResult> {
    void a(TResult result);
}
