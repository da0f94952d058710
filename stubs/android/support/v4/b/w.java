/*
 * Stand-in for the support-library FragmentTransaction (shrunk name android.support.v4.b.w; the
 * long name android.support.v4.app.FragmentTransaction extends it): one replace of the fragment
 * in a container, optionally on the back stack, run by its manager (r) on the main thread.
 */
package android.support.v4.b;

public class w {

    public static final int TRANSIT_FRAGMENT_OPEN = 4097;

    final r manager;
    int containerId;
    m fragment;
    /** The fragment this transaction took out of the container; shown again when popped. */
    m removed;
    boolean addToBackStack;

    public w(r manager) {
        this.manager = manager;
    }

    public w b(int containerViewId, m fragment) {
        this.containerId = containerViewId;
        this.fragment = fragment;
        return this;
    }

    public w replace(int containerViewId, m fragment) {
        return b(containerViewId, fragment);
    }

    public w a(String name) {
        addToBackStack = true;
        return this;
    }

    public w addToBackStack(String name) {
        return a(name);
    }

    public w a(int transit) {
        return this;
    }

    public w setTransition(int transit) {
        return a(transit);
    }

    /** Queues the transaction; it runs on the main thread, whichever thread commits. */
    public int a() {
        manager.enqueue(this);
        return 0;
    }

    public int commit() {
        return a();
    }
}
