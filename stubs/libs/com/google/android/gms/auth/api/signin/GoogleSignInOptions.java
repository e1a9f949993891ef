// Stand-in for Google sign-in (Google Play services), which can't be had here.
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

public class GoogleSignInOptions implements Parcelable {
    public static final Parcelable.Creator<GoogleSignInOptions> CREATOR = new Parcelable.Creator<GoogleSignInOptions>() {
        @Override
        public GoogleSignInOptions createFromParcel(Parcel in) {
            return new GoogleSignInOptions();
        }

        @Override
        public GoogleSignInOptions[] newArray(int size) {
            return new GoogleSignInOptions[size];
        }
    };

    /** DEFAULT_SIGN_IN. */
    public static final GoogleSignInOptions f = new GoogleSignInOptions();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so options read back are blank; Google's options parcel their scopes and
     * account.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
