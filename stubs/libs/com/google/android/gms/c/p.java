// Stand-in for Google Play services, which can't be had here
// (the queue of listeners waiting for a task).
package com.google.android.gms.c;

import java.util.ArrayDeque;
import java.util.Queue;

final class p<TResult> {
    private final Queue<q<TResult>> waiting = new ArrayDeque<>();

    /** Add a listener. */
    void a(q<TResult> listener) {
        synchronized (waiting) {
            waiting.add(listener);
        }
    }

    /** Tell every waiting listener that the task is complete. */
    void a(e<TResult> task) {
        while (true) {
            q<TResult> listener;
            synchronized (waiting) {
                listener = waiting.poll();
            }
            if (listener == null) {
                return;
            }
            listener.a(task);
        }
    }
}
