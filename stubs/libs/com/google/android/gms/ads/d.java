// Stand-in for AdMob (AdSize), which can't be had here.
package com.google.android.gms.ads;

public class d {
    /** Smart banner. */
    public static final d g = new d();
}
