/*
 * Stand-in for the support-library FragmentTransaction: one replace of the fragment in a
 * container, optionally on the back stack, run by its manager on the main thread.
 */
package android.support.v4.app;

public class FragmentTransaction {

    public static final int TRANSIT_FRAGMENT_OPEN = 4097;

    final FragmentManager manager;
    int containerId;
    Fragment fragment;
    /** The fragment this transaction took out of the container; shown again when popped. */
    Fragment removed;
    boolean addToBackStack;

    public FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        this.containerId = containerViewId;
        this.fragment = fragment;
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    public FragmentTransaction setTransition(int transit) {
        return this;
    }

    /** Queues the transaction; it runs on the main thread, whichever thread commits. */
    public int commit() {
        manager.enqueue(this);
        // Always 0, unlike the library's back-stack id or negative number.
        return 0;
    }
}
