// Stand-in for Google Play services, which can't be had here
// (task OnCompleteListener).
package com.google.android.gms.c;

public interface a<TResult> {
    void a(e<TResult> task);
}
