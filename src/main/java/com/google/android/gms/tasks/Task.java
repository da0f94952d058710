/*
 * Abstract handle on a value of type TResult that may still be pending: callers check isComplete,
 * then read getResult or getException, or register listeners that run on the given Executor.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract TResult getResult();

    public abstract Exception getException();

    /**
     * Not abstract: a subclass that does not override it throws UnsupportedOperationException on
     * every success registration.
     */
    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> onSuccessListener) {
        throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
    }

    public abstract Task<TResult> addOnFailureListener(Executor executor, OnFailureListener onFailureListener);

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<? super TResult> listener);
}
