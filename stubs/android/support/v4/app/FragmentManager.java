/*
 * Stand-in for the support-library FragmentManager. Puts fragment views into the activity's
 * containers, drives their lifecycle and keeps the back stack.
 */
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentManager {

    private final AppCompatActivity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FragmentTransaction> pending = new ArrayList<>();
    private final List<FragmentTransaction> backStack = new ArrayList<>();
    private final Map<Integer, Fragment> shown = new HashMap<>();
    private boolean started;

    public FragmentManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Runs the queued transactions now; off the main thread it leaves them to the main looper. */
    public boolean executePendingTransactions() {
        // Off the main thread this returns false and leaves the work to the posted runnable; the
        // support library throws instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        boolean ran = false;
        while (true) {
            FragmentTransaction transaction;
            synchronized (pending) {
                if (pending.isEmpty()) {
                    return ran;
                }
                transaction = pending.remove(0);
            }
            run(transaction);
            ran = true;
        }
    }

    /** Pops the last back-stack entry: its fragment leaves and the one it replaced comes back. */
    public boolean popBackStackImmediate() {
        executePendingTransactions();
        if (backStack.isEmpty()) {
            return false;
        }
        FragmentTransaction transaction = backStack.remove(backStack.size() - 1);
        Fragment current = shown.remove(transaction.containerId);
        if (current != null) {
            leave(current, transaction.containerId);
        }
        if (transaction.removed != null) {
            enter(transaction.removed, transaction.containerId);
        }
        return true;
    }

    public void dispatchStart() {
        started = true;
        for (Fragment fragment : new ArrayList<>(shown.values())) {
            if (!fragment.started) {
                fragment.started = true;
                fragment.onStart();
            }
        }
    }

    public void dispatchStop() {
        started = false;
        for (Fragment fragment : new ArrayList<>(shown.values())) {
            if (fragment.started) {
                fragment.started = false;
                fragment.onStop();
            }
        }
    }

    void enqueue(FragmentTransaction transaction) {
        synchronized (pending) {
            pending.add(transaction);
        }
        mainHandler.post(this::executePendingTransactions);
    }

    private void run(FragmentTransaction transaction) {
        Fragment previous = shown.remove(transaction.containerId);
        if (previous != null) {
            leave(previous, transaction.containerId);
        }
        transaction.removed = previous;
        enter(transaction.fragment, transaction.containerId);
        if (transaction.addToBackStack) {
            backStack.add(transaction);
        }
    }

    private void enter(Fragment fragment, int containerId) {
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        // Only the activity is set here; no onAttach is called.
        fragment.activity = activity;
        if (!fragment.created) {
            fragment.created = true;
            fragment.onCreate(null);
        }
        View view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        fragment.view = view;
        if (view != null) {
            container.addView(view);
            fragment.onViewCreated(view, null);
        }
        fragment.onActivityCreated(null);
        shown.put(containerId, fragment);
        if (started) {
            fragment.started = true;
            fragment.onStart();
        }
    }

    private void leave(Fragment fragment, int containerId) {
        if (fragment.started) {
            fragment.started = false;
            fragment.onStop();
        }
        fragment.onDestroyView();
        // Every fragment that leaves gets onDestroy, even one kept on the back stack. The support
        // library only destroys the view of such a fragment. Because created stays true, onCreate
        // is not called again when the fragment returns.
        fragment.onDestroy();
        if (fragment.view != null) {
            ((ViewGroup) activity.findViewById(containerId)).removeView(fragment.view);
            fragment.view = null;
        }
    }
}
