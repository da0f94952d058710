/*
 * Gives fragments a base that inflates the layout resource a subclass supplies, passes the
 * inflated root to the subclass's initView, and logs each lifecycle callback it overrides at debug
 * level before calling the superclass. The inflated root is kept in rootView so that findView can
 * look up child views. getHost returns the fragment itself, and finish closes the enclosing
 * activity.
 */
package com.instabug.library.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instabug.library.util.InstabugSDKLogger;

/**
 * Base fragment that inflates its layout and logs its lifecycle calls.
 */
public abstract class BaseFragment<P extends FragmentContract.Presenter> extends Fragment implements FragmentContract.Host {

    protected View rootView;
    /**
     * This class never assigns it, so subclasses must set it themselves.
     */
    protected P presenter;

    /**
     * @return this fragment
     */
    @Override
    public Object getHost() {
        return asFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InstabugSDKLogger.d(this, "onCreate called");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InstabugSDKLogger.d(this, "onCreateView called");
        // Passing false leaves the view unattached because the fragment manager adds the returned
        // view to the container itself.
        rootView = inflater.inflate(getLayoutRes(), container, false);
        initView(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        InstabugSDKLogger.d(this, "onViewCreated called");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        InstabugSDKLogger.d(this, "onStart called");
        super.onStart();
    }

    @Override
    public void onStop() {
        InstabugSDKLogger.d(this, "onStop called");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        InstabugSDKLogger.d(this, "onDestroyView called");
        super.onDestroyView();
    }

    public Fragment asFragment() {
        return this;
    }

    @Override
    public void finish() {
        // getActivity returns null while the fragment is detached, so calling this then throws a
        // NullPointerException.
        getActivity().finish();
    }

    protected View findView(int resId) {
        // rootView is null until onCreateView runs, so this throws if it is called earlier or from
        // initView's caller before inflation.
        return rootView.findViewById(resId);
    }

    protected abstract int getLayoutRes();

    protected abstract void initView(View view, Bundle savedInstanceState);

}
