/*
 * Stand-in for the support-library Fragment. Its fragment manager drives the lifecycle: create,
 * view, activity created, start and stop, then view destroyed and destroyed when it leaves.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    AppCompatActivity activity;
    View view;
    boolean created;
    boolean started;

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    /**
     * Arguments are dropped in this stub; the support Fragment keeps them for getArguments.
     */
    public void setArguments(Bundle args) {
    }

    public void setHasOptionsMenu(boolean hasMenu) {
    }

    public void setRetainInstance(boolean retain) {
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /** The result comes back to this fragment's onActivityResult with the same request code. */
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityFromFragment(this, intent, requestCode);
    }
}
