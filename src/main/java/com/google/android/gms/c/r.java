package com.google.android.gms.c;

import com.google.android.gms.common.internal.ag;

import java.util.concurrent.Executor;

final class r<TResult> extends e<TResult> {
    private boolean c;
    private TResult d;
    private Exception e;
    private final Object a = new Object();
    private final p<TResult> b = new p<>();

    private final void e() {
        ag.a(this.c, "Task is not yet complete");
    }

    private final void f() {
        ag.a(!this.c, "Task is already complete");
    }

    // Flushes queued listeners once the task has completed.
    private final void g() {
        synchronized (this.a) {
            if (!this.c) {
                return;
            }
        }
        this.b.a(this);
    }

    @Override
    public final e<TResult> a(Executor executor, a<TResult> listener) {
        this.b.a(new i(executor, listener));
        g();
        return this;
    }

    @Override
    public final e<TResult> a(Executor executor, b listener) {
        this.b.a(new k(executor, listener));
        g();
        return this;
    }

    @Override
    public final e<TResult> a(Executor executor, c<? super TResult> listener) {
        this.b.a(new m(executor, listener));
        g();
        return this;
    }

    public final void a(Exception exc) {
        ag.a(exc, "Exception must not be null");
        synchronized (this.a) {
            f();
            this.c = true;
            this.e = exc;
        }
        this.b.a(this);
    }

    public final void a(TResult tresult) {
        synchronized (this.a) {
            f();
            this.c = true;
            this.d = tresult;
        }
        this.b.a(this);
    }

    @Override
    public final boolean a() {
        boolean z;
        synchronized (this.a) {
            z = this.c;
        }
        return z;
    }

    @Override
    public final boolean b() {
        boolean z;
        synchronized (this.a) {
            z = this.c && this.e == null;
        }
        return z;
    }

    public final boolean b(Exception exc) {
        ag.a(exc, "Exception must not be null");
        synchronized (this.a) {
            if (this.c) {
                return false;
            }
            this.c = true;
            this.e = exc;
        }
        this.b.a(this);
        return true;
    }

    public final boolean b(TResult tresult) {
        synchronized (this.a) {
            if (this.c) {
                return false;
            }
            this.c = true;
            this.d = tresult;
        }
        this.b.a(this);
        return true;
    }

    @Override
    public final TResult c() {
        TResult tresult;
        synchronized (this.a) {
            e();
            if (this.e == null) {
                tresult = this.d;
            } else {
                throw new d(this.e);
            }
        }
        return tresult;
    }

    @Override
    public final Exception d() {
        Exception exc;
        synchronized (this.a) {
            exc = this.e;
        }
        return exc;
    }
}
