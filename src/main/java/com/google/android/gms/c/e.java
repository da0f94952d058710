package com.google.android.gms.c;

import java.util.concurrent.Executor;

public abstract class e<TResult> {
    public abstract boolean a();

    public abstract TResult b();

    public abstract Exception c();

    /**
     * This default always throws, so a subclass must override it before success listeners can be
     * registered.
     */
    public e<TResult> a(Executor executor, a_2<TResult> onSuccessListener) {
        throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
    }

    public abstract e<TResult> a(Executor executor, b onFailureListener);

    public abstract e<TResult> a(Executor executor, c<? super TResult> listener);
}
