/*
 * Stand-in for android.support.v4.app.Fragment: the long name of the shrunk fragment
 * android.support.v4.b.m, which holds the implementation.
 */
package android.support.v4.app;

public class Fragment extends android.support.v4.b.m {
}
