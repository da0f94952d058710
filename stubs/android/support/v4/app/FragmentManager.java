/*
 * Stand-in for android.support.v4.app.FragmentManager: the long name of the shrunk fragment
 * manager android.support.v4.b.r, which holds the implementation.
 */
package android.support.v4.app;

import android.support.v7.app.e;

public class FragmentManager extends android.support.v4.b.r {

    public FragmentManager(e activity) {
        super(activity);
    }
}
