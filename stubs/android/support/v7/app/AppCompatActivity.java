/*
 * Stand-in for android.support.v7.app.AppCompatActivity: the long name of the shrunk activity
 * base android.support.v7.app.e, which holds the implementation.
 */
package android.support.v7.app;

public class AppCompatActivity extends e {
}
