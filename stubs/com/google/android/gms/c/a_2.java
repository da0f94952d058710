// Stand-in for Play services' task success listener (shrunk name a_2), called by com.google.android.gms.c.e.
package com.google.android.gms.c;

public interface a_2<TResult> {
    void a(TResult result);
}
