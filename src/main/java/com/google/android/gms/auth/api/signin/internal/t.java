/*
 * Receives incoming binder calls for the sign-in callbacks interface and turns each known
 * transaction code into a call on the abstract callback methods, reading the arguments in the
 * order the sender wrote them.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.aiu;
import com.google.android.gms.internal.aiv;

public abstract class t extends aiu implements s {
    /**
     * Registering this object under the descriptor lets a same-process queryLocalInterface for
     * that name return it directly.
     */
    public t() {
        attachInterface(this, "com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // zza gets the first chance at every transaction, and a true result ends dispatch here.
        if (zza(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 101:
                // Code 101 carries two values, the account first and then the status, so the read
                // order must match.
                a(aiv.a(data, GoogleSignInAccount.CREATOR), aiv.a(data, Status.CREATOR));
                break;
            case 102:
                a(aiv.a(data, Status.CREATOR));
                break;
            case 103:
                b(aiv.a(data, Status.CREATOR));
                break;
            // Unknown codes return false, so Binder treats the transaction as not handled.
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
