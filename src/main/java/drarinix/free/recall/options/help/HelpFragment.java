/*
 * Help menu screen with three entries, each opening its own help page fragment. Every click goes
 * through showFragment, which replaces the hosting activity's container and records the change on
 * the back stack, so Back returns to this menu.
 */
package drarinix.free.recall.options.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drarinix.free.recall.R;

public class HelpFragment extends Fragment {

    public HelpFragment() {
        //Empty Constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_optionen_hilfe, container, false);

        TextView keineErinnerungen = (TextView) rootView.findViewById(R.id.buttonHilfeKeineErinnerungen);
        TextView erinnerungErstellen = (TextView) rootView.findViewById(R.id.buttonHilfeErinnerungErstellen);
        TextView wiederholungErstellen = (TextView) rootView.findViewById(R.id.buttonHilfeWiederholungErstellen);

        keineErinnerungen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new HelpNoReminderFragment());
            }
        });

        erinnerungErstellen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new HelpReminderFragment());
            }
        });

        wiederholungErstellen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new HelpRepeatFragment());
            }
        });

        return rootView;
    }


    /**
     * Needs the fragment attached to an activity that has a view with id R.id.container. replace
     * removes whatever fragment is shown there, and addToBackStack(null) lets Back undo the
     * transaction. commit schedules the change rather than running it at once.
     */
    private void showFragment(Fragment nextFragment) {
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.container, nextFragment);
        trans.addToBackStack(null);
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.commit();
    }
}
