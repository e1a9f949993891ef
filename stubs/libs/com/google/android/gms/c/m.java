// Stand-in for Google Play services, which can't be had here
// (a waiting OnSuccessListener).
package com.google.android.gms.c;

import java.util.concurrent.Executor;

final class m<TResult> implements q<TResult> {
    private final Executor executor;
    private final c<? super TResult> listener;

    m(Executor executor, c<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(final e<TResult> task) {
        if (!task.b()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(task.c());
            }
        });
    }
}
