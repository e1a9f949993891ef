// Stand-in for Google Play services, which can't be had here
// (a waiting OnFailureListener).
package com.google.android.gms.c;

import java.util.concurrent.Executor;

final class k<TResult> implements q<TResult> {
    private final Executor executor;
    private final b listener;

    k(Executor executor, b listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(final e<TResult> task) {
        if (task.b()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(task.d());
            }
        });
    }
}
