/*
 * Turns an IBinder into the messenger interface. A null binder gives null, and a binder whose
 * local interface under the descriptor is already an `a` is returned as is. Any other binder is
 * wrapped in the c proxy.
 */
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.aiu;

public abstract class b extends aiu implements a {
    public static a a(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.iid.IMessengerCompat");
        if (queryLocalInterface instanceof a) {
            return (a) queryLocalInterface;
        }
        return new c(iBinder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // This stub never serves incoming transactions, and any call throws NoSuchMethodError.
        throw new NoSuchMethodError();
    }
}
