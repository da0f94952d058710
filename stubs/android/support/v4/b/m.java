/*
 * Stand-in for the support-library Fragment (shrunk name android.support.v4.b.m; the long name
 * android.support.v4.app.Fragment extends it). Its fragment manager (r) drives the lifecycle under
 * the shrunk names, and each passes on to the long name that unshrunk fragments override.
 */
package android.support.v4.b;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class m {

    e activity;
    View view;
    boolean created;
    boolean started;

    // Lifecycle steps, shrunk names.
    public void a(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState);
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    public void d(Bundle savedInstanceState) {
        onActivityCreated(savedInstanceState);
    }

    public void p_() {
    }

    public void q_() {
    }

    /** Called when the fragment leaves the screen, between stop and view destroyed. */
    public void s() {
    }

    public void j_() {
    }

    // Lifecycle steps, long names.
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // Host access.
    public e m_() {
        return activity;
    }

    public e getActivity() {
        return activity;
    }

    public Context l_() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    public String a(int resId) {
        return activity.getString(resId);
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public void g(Bundle args) {
    }

    public void b_(boolean hasMenu) {
    }

    public void setRetainInstance(boolean retain) {
    }

    public void a(Intent intent) {
        activity.startActivity(intent);
    }

    /** The result comes back to this fragment's onActivityResult with the same request code. */
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityFromFragment(this, intent, requestCode);
    }
}
