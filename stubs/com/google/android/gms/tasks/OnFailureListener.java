// Stand-in for Play services' OnFailureListener, called by com.google.android.gms.tasks.Task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
