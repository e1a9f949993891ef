// Stand-in for AdMob (AdView), which can't be had here: as on a network without ads, every load
// fails, reported to the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class e extends View {
    private a_2 listener;

    public e(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(d adSize) {
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** Load. */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(h.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
