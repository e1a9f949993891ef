// Stand-in for Google Play services, which can't be had here (Task).
package com.google.android.gms.c;

import java.util.concurrent.Executor;

public abstract class e<TResult> {
    /** Add an OnCompleteListener. */
    public abstract e<TResult> a(Executor executor, a<TResult> listener);

    /** Add an OnFailureListener. */
    public abstract e<TResult> a(Executor executor, b listener);

    /** Add an OnSuccessListener. */
    public abstract e<TResult> a(Executor executor, c<? super TResult> listener);

    /** Complete. */
    public abstract boolean a();

    /** Successful. */
    public abstract boolean b();

    /** Result. */
    public abstract TResult c();

    /** Failure. */
    public abstract Exception d();
}
