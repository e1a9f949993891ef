// Stand-in for Google Play services, which can't be had here
// (a listener waiting for a task to complete).
package com.google.android.gms.c;

interface q<TResult> {
    void a(e<TResult> task);
}
