/*
 * Account settings screen that shows the stored username, with entries for changing the password
 * and deleting the account. onCreate opens PrefsStore, and onCreateView reads the username from
 * it; this works because the fragment lifecycle runs onCreate first. Each entry opens its dialog
 * with the fragment's context. The dialogs do their own database work and, on success, restart the
 * app.
 */
package drarinix.free.recall.options.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import drarinix.free.recall.R;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.options.deletion.AccountDeleteDialog;
import drarinix.free.recall.options.password.PasswordChangeDialog;

public class AccountFragment extends Fragment {

    private TextView accountNameView;
    private TextView passwordChangeView;
    private TextView deleteAccountView;
    /**
     * Set in onCreate; it must exist before onCreateView calls updateAccountName.
     */
    PrefsStore account;

    //Animation
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

    public AccountFragment() {
        //Empty Constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = new PrefsStore(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_optionen_account, container, false);

        accountNameView = (TextView) rootView.findViewById(R.id.textViewOptionenAccountRecallUser);
        passwordChangeView = (TextView) rootView.findViewById(R.id.textViewOptionenAccountKennwortChange);
        deleteAccountView = (TextView) rootView.findViewById(R.id.textViewOptionenAccountDelete);


        // The name is read once per view creation and is not refreshed while the view stays on
        // screen.
        updateAccountName();

        passwordChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordChangeView.setAnimation(fadeAnimation);
                Dialog passwortChange = new PasswordChangeDialog(getContext());
                passwortChange.setTitle(R.string.txt_opt_passwort_change);
                passwortChange.show();
            }
        });

        deleteAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccountView.setAnimation(fadeAnimation);
                // Each click builds a new dialog instance, so no state carries over from an
                // earlier attempt.
                Dialog deleteAccount = new AccountDeleteDialog(getContext());
                deleteAccount.setTitle(R.string.txt_opt_delete_account);
                deleteAccount.show();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Writes the username from preferences into the header view; accountNameView must be bound
     * first.
     */
    private void updateAccountName() {
        accountNameView.setText(account.getUsername());
    }

}
