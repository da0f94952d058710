// Stand-in for Play services' task implementation, made by com.google.android.gms.tasks.Tasks:
// a task that is failed once and then calls its failure and complete listeners on their executors.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

class TaskImpl<TResult> extends Task<TResult> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean done;
    private Exception exception;

    /**
     * Fails the task with the given exception and runs the listeners added so far.
     */
    void setException(Exception exception) {
        List<Runnable> toRun;
        synchronized (this) {
            if (done) {
                throw new IllegalStateException("Task is already complete");
            }
            this.exception = exception;
            done = true;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }

    @Override
    public synchronized boolean isComplete() {
        return done;
    }

    /**
     * Always null here; the library throws IllegalStateException before completion and
     * RuntimeExecutionException on failure.
     */
    @Override
    public TResult getResult() {
        // A failed task has no result.
        return null;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor executor, final OnFailureListener onFailureListener) {
        whenDone(executor, new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    onFailureListener.onFailure(exception);
                }
            }
        });
        return this;
    }

    @Override
    public Task<TResult> addOnCompleteListener(Executor executor, final OnCompleteListener<? super TResult> listener) {
        whenDone(executor, new Runnable() {
            @Override
            public void run() {
                listener.onComplete(TaskImpl.this);
            }
        });
        return this;
    }

    /** Runs the listener on its executor once the task is done, or now when it already is. */
    private void whenDone(final Executor executor, final Runnable listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                executor.execute(listener);
            }
        };
        synchronized (this) {
            if (!done) {
                pending.add(r);
                return;
            }
        }
        r.run();
    }
}
