// Stand-in for Play services' OnCompleteListener, called by com.google.android.gms.tasks.Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<? extends TResult> task);
}
