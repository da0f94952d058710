/*
 * Stand-in for android.support.v4.content.ContextCompat: the long name of the shrunk
 * android.support.v4.c.a_2, which holds the implementation.
 */
package android.support.v4.content;

public class ContextCompat extends android.support.v4.c.a_2 {
}
