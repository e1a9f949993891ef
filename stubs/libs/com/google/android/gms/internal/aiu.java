// Stand-in for Google Play services, which can't be had here
// (base of its binder stubs).
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class aiu extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Handles the system transactions and checks the interface token of the others. */
    protected boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return false;
    }
}
