// Stand-in for AdMob (InterstitialAd), which can't be had here: as on a network without ads,
// every load fails, reported to the listener on the main looper, and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    static final int ERROR_CODE_NO_FILL = 3;

    private a_2 listener;
    private boolean loading;

    public h(Context context) {
    }

    /** Ad unit id. */
    public void a(String adUnitId) {
    }

    /** Listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Load. */
    public void a(c_2 request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.a(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Loaded. */
    public boolean a() {
        return false;
    }

    /** Loading. */
    public boolean b() {
        return loading;
    }

    /** Show. */
    public void c() {
    }
}
