// Stand-in for Google Play services, which can't be had here
// (reader of its field-tagged parcels: each field a header int, low 16 bits the field id, high 16
// bits the size, or 0xFFFF and the size in the next int).
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class rg {
    private static int size(Parcel parcel, int header) {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : parcel.readInt();
    }

    /** Reads the object header; returns the end position. */
    public static int a(Parcel parcel) {
        // No check that this header marks an object or that the end fits the parcel; Play
        // services' reader throws for either.
        int header = parcel.readInt();
        int size = size(parcel, header);
        return parcel.dataPosition() + size;
    }

    /** Reads a string field. */
    public static String j(Parcel parcel, int header) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Reads a parcelable field. */
    public static <T extends Parcelable> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Skips a field. */
    public static void b(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** Checks that the object was read to its end. */
    public static void q(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            // Play services' reader throws its own ParseException here.
            throw new IllegalStateException("Overread allowed size end=" + end);
        }
    }
}
