/*
 * Stand-in for the support-library AppCompatActivity (shrunk name android.support.v7.app.e; the
 * long name android.support.v7.app.AppCompatActivity extends it), on android.app.Activity:
 * a toolbar as the action bar, a support fragment manager, Back popping its back stack first,
 * and activity results routed back to the fragment that asked.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.util.SparseArray;

public class e extends Activity {

    /** Request codes handed to the framework for fragments, above any code a fragment uses. */
    private static final int FRAGMENT_REQUEST_BASE = 0x10000;

    private FragmentManager fragmentManager;
    private final SparseArray<Pair<m, Integer>> fragmentRequests = new SparseArray<>();
    private int nextFragmentRequest = FRAGMENT_REQUEST_BASE;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }

    public r e() {
        return getSupportFragmentManager();
    }

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public void startActivityFromFragment(m fragment, Intent intent, int requestCode) {
        int code = nextFragmentRequest++;
        fragmentRequests.put(code, new Pair<>(fragment, requestCode));
        startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Pair<m, Integer> request = fragmentRequests.get(requestCode);
        if (request == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        fragmentRequests.remove(requestCode);
        request.first.onActivityResult(request.second, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportFragmentManager().dispatchStart();
    }

    @Override
    protected void onStop() {
        getSupportFragmentManager().dispatchStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
