// Stand-in for AdMob (AdRequest and its Builder), which can't be had here.
package com.google.android.gms.ads;

public class c_2 {
    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
