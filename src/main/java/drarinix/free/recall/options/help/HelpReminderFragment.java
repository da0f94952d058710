/*
 * Static help page that inflates its layout and nothing else. The view is returned unattached,
 * since the fragment manager inserts it into the container.
 */
package drarinix.free.recall.options.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drarinix.free.recall.R;

public class HelpReminderFragment extends Fragment {

    public HelpReminderFragment() {
        //Empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment_hilfe_erinnerung_erstellen, container, false);
    }
}
