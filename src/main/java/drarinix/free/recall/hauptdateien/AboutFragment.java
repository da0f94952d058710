/*
 * Shows the about screen. It inflates its layout and makes two text views clickable: one opens the
 * disclaimer activity and the other the privacy policy activity, each through a new explicit
 * Intent built from the fragment's context.
 */
package drarinix.free.recall.hauptdateien;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drarinix.free.recall.R;
import drarinix.free.recall.agb.activityDatenschutz;
import drarinix.free.recall.agb.activityHaftungsausschluss;

public class AboutFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change.
     */
    public AboutFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the field layout and set it to a local view
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // Both lookups go through the view just inflated, since the fragment has no view of its
        // own until onCreateView returns.
        TextView disclaimerText = (TextView) view.findViewById(R.id.textViewHaftung);
        TextView privacyPolicyText = (TextView) view.findViewById(R.id.textViewDatenschutz);

        disclaimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getContext(), activityHaftungsausschluss.class));

            }
        });

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getContext(), activityDatenschutz.class));

            }
        });

        //return the view of this fragment
        return view;

    }
}
