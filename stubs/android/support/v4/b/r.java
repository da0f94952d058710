/*
 * Stand-in for the support-library FragmentManager (shrunk name android.support.v4.b.r; the long
 * name android.support.v4.app.FragmentManager extends it). Puts fragment views into the
 * activity's containers, drives their lifecycle and keeps the back stack.
 */
package android.support.v4.b;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.e;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class r {

    private final e activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<w> pending = new ArrayList<>();
    private final List<w> backStack = new ArrayList<>();
    private final Map<Integer, m> shown = new HashMap<>();
    private boolean started;

    public r(e activity) {
        this.activity = activity;
    }

    public w a() {
        return beginTransaction();
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean b() {
        return executePendingTransactions();
    }

    /** Runs the queued transactions now; off the main thread it leaves them to the main looper. */
    public boolean executePendingTransactions() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        boolean ran = false;
        while (true) {
            w transaction;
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
        w transaction = backStack.remove(backStack.size() - 1);
        m current = shown.remove(transaction.containerId);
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
        for (m fragment : new ArrayList<>(shown.values())) {
            if (!fragment.started) {
                fragment.started = true;
                fragment.p_();
            }
        }
    }

    public void dispatchStop() {
        started = false;
        for (m fragment : new ArrayList<>(shown.values())) {
            if (fragment.started) {
                fragment.started = false;
                fragment.q_();
            }
        }
    }

    void enqueue(w transaction) {
        synchronized (pending) {
            pending.add(transaction);
        }
        mainHandler.post(this::executePendingTransactions);
    }

    private void run(w transaction) {
        m previous = shown.remove(transaction.containerId);
        if (previous != null) {
            leave(previous, transaction.containerId);
        }
        transaction.removed = previous;
        enter(transaction.fragment, transaction.containerId);
        if (transaction.addToBackStack) {
            backStack.add(transaction);
        }
    }

    private void enter(m fragment, int containerId) {
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        fragment.activity = activity;
        if (!fragment.created) {
            fragment.created = true;
            fragment.a((android.os.Bundle) null);
        }
        View view = fragment.a(activity.getLayoutInflater(), container, null);
        fragment.view = view;
        if (view != null) {
            container.addView(view);
            fragment.a(view, null);
        }
        fragment.d(null);
        shown.put(containerId, fragment);
        if (started) {
            fragment.started = true;
            fragment.p_();
        }
    }

    private void leave(m fragment, int containerId) {
        if (fragment.started) {
            fragment.started = false;
            fragment.q_();
        }
        fragment.s();
        fragment.j_();
        if (fragment.view != null) {
            ((ViewGroup) activity.findViewById(containerId)).removeView(fragment.view);
            fragment.view = null;
        }
    }
}
