// Stand-in for Play services' task completion listener (shrunk name c), called by com.google.android.gms.c.e.
package com.google.android.gms.c;

public interface c<TResult> {
    void a(e<? extends TResult> task);
}
