package com.instabug.library.base;

/**
 * Contract between a fragment host and its presenter.
 */
public interface FragmentContract {
    // Host === View
    interface Host<C> {
        /**
         * Returns the object that hosts the view; the type is chosen by the implementer.
         */
        public C getHost();

        /**
         * Finish view
         */
        public void finish();
    }

    interface Presenter {
    }
}
