/*
 * Rebuilds a SignInConfiguration from a parcel by walking tagged fields up to the end offset from
 * rg.a. The low 16 bits of each header pick the field: id 2 is the string, id 5 the options, and
 * any other id is skipped.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.rg;

public final class x implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String str = null;
        int end = rg.a(parcel);
        GoogleSignInOptions googleSignInOptions = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Masking keeps only the field id. For example, header 131074 (0x20002) masks to 2 and
            // is read as the string.
            switch (65535 & readInt) {
                case 2:
                    str = rg.j(parcel, readInt);
                    break;
                case 5:
                    googleSignInOptions = rg.a(parcel, readInt, GoogleSignInOptions.CREATOR);
                    break;
                default:
                    rg.b(parcel, readInt);
                    break;
            }
        }
        // Fields absent from the parcel stay null in the built configuration.
        rg.q(parcel, end);
        return new SignInConfiguration(str, googleSignInOptions);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInConfiguration[size];
    }
}
