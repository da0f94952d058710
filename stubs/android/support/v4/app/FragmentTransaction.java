/*
 * Stand-in for android.support.v4.app.FragmentTransaction: the long name of the shrunk
 * transaction android.support.v4.b.w, which holds the implementation.
 */
package android.support.v4.app;

public class FragmentTransaction extends android.support.v4.b.w {

    public FragmentTransaction(android.support.v4.b.r manager) {
        super(manager);
    }
}
