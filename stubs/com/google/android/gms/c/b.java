// Stand-in for Play services' task failure listener (shrunk name b), called by com.google.android.gms.c.e.
package com.google.android.gms.c;

public interface b {
    void a(Exception exception);
}
