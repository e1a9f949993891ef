// Stand-in for Google Play services, which can't be had here
// (Preconditions).
package com.google.android.gms.common.internal;

public final class ag {
    /** Check state. */
    public static void a(boolean state, Object message) {
        if (!state) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    /** Check not null. */
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
