// Stand-in for Facebook Audience Network, which can't be had here.
package com.facebook.ads;

public class AdSize {
    /**
     * Holds no dimensions, unlike the library's constant, which has a height of 50.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
