// Stand-in for Google Play services, which can't be had here
// (ResultCallback).
package com.google.android.gms.common.api;

public interface k<R> {
    void a(R result);
}
