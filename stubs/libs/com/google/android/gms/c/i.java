// Stand-in for Google Play services, which can't be had here
// (a waiting OnCompleteListener).
package com.google.android.gms.c;

import java.util.concurrent.Executor;

final class i<TResult> implements q<TResult> {
    private final Executor executor;
    private final a<TResult> listener;

    i(Executor executor, a<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(final e<TResult> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(task);
            }
        });
    }
}
