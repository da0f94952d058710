package com.google.android.gms.c;

public final class g {
    /**
     * Creates a task that has already failed with the given exception.
     */
    public static <TResult> e<TResult> a(Exception exception) {
        // The task is failed before it is returned, so callers never see it pending.
        m<TResult> t = new m<>();
        t.a(exception);

        return t;
    }
}
