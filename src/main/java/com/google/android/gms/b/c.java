/*
 * Proxy that writes a Message into a parcel and sends it across the binder under transaction code
 * 1.
 */
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;

import com.google.android.gms.internal.ait;
import com.google.android.gms.internal.aiv;

public final class c extends ait implements a {
    c(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.iid.IMessengerCompat");
    }

    @Override
    public final void a(Message message) {
        Parcel t = t();
        aiv.a(t, message);
        // This sends through c() rather than b(), which the sign-in proxy uses.
        c(1, t);
    }
}
