/*
 * Stand-in for the support-library AppCompatActivity, on android.app.Activity: a toolbar as the
 * action bar, a support fragment manager, Back popping its back stack first, and activity
 * results routed back to the fragment that asked.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.util.SparseArray;

public class AppCompatActivity extends Activity {

    /** Request codes handed to the framework for fragments, above any code a fragment uses. */
    private static final int FRAGMENT_REQUEST_BASE = 0x10000;

    private FragmentManager fragmentManager;
    private final SparseArray<Pair<Fragment, Integer>> fragmentRequests = new SparseArray<>();
    private int nextFragmentRequest = FRAGMENT_REQUEST_BASE;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // Codes above 16 bits are accepted here; the library throws for them.
        int code = nextFragmentRequest++;
        fragmentRequests.put(code, new Pair<>(fragment, requestCode));
        startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Pair<Fragment, Integer> request = fragmentRequests.get(requestCode);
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
