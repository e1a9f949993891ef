// Stand-in for Google sign-in (Google Play services), which can't be had here
// (IRevocationService).
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;

public interface q extends IInterface {
    void a();

    void b();
}
