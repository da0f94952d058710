// Stand-in for Play services' OnSuccessListener, called by com.google.android.gms.tasks.Task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
