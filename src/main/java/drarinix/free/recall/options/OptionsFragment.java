/*
 * Shows the options menu and opens one of four settings or help screens when its entry is tapped.
 * onCreateView inflates the menu layout and gives each of the four text entries a click listener.
 * Each listener builds a new screen instance and hands it to showFragment, which swaps it into the
 * activity's container view and records the swap on the back stack.
 */
package drarinix.free.recall.options;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drarinix.free.recall.R;
import drarinix.free.recall.options.help.HelpFragment;
import drarinix.free.recall.options.settings.AccountFragment;
import drarinix.free.recall.options.settings.ReminderSettingsFragment;
import drarinix.free.recall.options.settings.SecurityFragment;

@SuppressWarnings("Annotator")
public class OptionsFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Replaces whatever fills R.id.container in the hosting activity with the given fragment.
     * Because the transaction is added to the back stack, pressing Back reverses the replace and
     * shows this menu again. getActivity() must be non-null here, which holds while the click
     * listeners below fire on an attached fragment.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_optionen_main, container, false);

        TextView accountButton = (TextView) rootView.findViewById(R.id.buttonOptionenMainAccount);
        TextView reminderButton = (TextView) rootView.findViewById(R.id.buttonOptionenMainErinnerungen);
        TextView securityButton = (TextView) rootView.findViewById(R.id.buttonOptionenMainSicherheit);
        TextView helpButton = (TextView) rootView.findViewById(R.id.buttonOptionenMainOverHelp);

        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new instance is built on every tap, so each opening starts from a fresh screen
                // object.
                showFragment(new AccountFragment());
            }
        });

        reminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new ReminderSettingsFragment());
            }
        });

        securityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new SecurityFragment());
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new HelpFragment());
            }
        });

        return rootView;
    }

}
