// Stand-in for Facebook Audience Network, which can't be had here.
package com.facebook.ads;

public class AdError {
    /**
     * Carries no error code or message, unlike the library's NO_FILL.
     */
    public static final AdError NO_FILL = new AdError();
}
