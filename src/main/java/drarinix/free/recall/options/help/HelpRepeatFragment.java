/*
 * Static help page made of one inflated layout. The layout is not attached to the container here,
 * because the fragment manager does that with the returned view.
 */
package drarinix.free.recall.options.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drarinix.free.recall.R;

public class HelpRepeatFragment extends Fragment {

    public HelpRepeatFragment() {
        //Empty Constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment_hilfe_wiederholung_erstellen, container, false);
    }
}
