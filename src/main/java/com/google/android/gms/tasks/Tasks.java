package com.google.android.gms.tasks;

/**
 * A final holder of static factory methods; it keeps no state of its own.
 */
public final class Tasks {
    /**
     * Creates a task that has already failed with the given exception.
     */
    public static <TResult> Task<TResult> forException(Exception exception) {
        // The task is failed before it is returned, so callers never see it pending.
        TaskImpl<TResult> t = new TaskImpl<>();
        t.setException(exception);

        return t;
    }
}
