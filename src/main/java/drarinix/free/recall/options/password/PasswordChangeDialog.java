/*
 * Dialog for changing the current user's password. The change button first compares the two
 * new-password fields. changePassword then checks the old password in ReminderDatabase for the
 * username from PrefsStore and stores the new one. On success this dialog closes and
 * PasswordChangedDialog takes over; otherwise a toast explains the failure and the dialog stays
 * open for another try. Cancel just closes the dialog.
 */
package drarinix.free.recall.options.password;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.options.PrefsStore;

public class PasswordChangeDialog extends Dialog {

    private final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

    public PasswordChangeDialog(Context context) {
        super(context);

        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.optionen_account_password_change);

        final TextView oldPasswordInput = (TextView) findViewById(R.id.edittext_optionen_old_password_input);
        final TextView passwordInput = (TextView) findViewById(R.id.edittext_optionen_new_password_input);
        final TextView passwordInputConfirm = (TextView) findViewById(R.id.edittext_optionen_new_password_inputSecond);
        final TextView changeButton = (TextView) findViewById(R.id.textViewOptionenPasswordOnChange);
        TextView cancleButton = (TextView) findViewById(R.id.textViewOptionenPasswordOnCancel);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(fadeAnimation);

                //Beiden eingaben des Neune Passwort checken
                if (passwordInput.getText().toString().equals(passwordInputConfirm.getText().toString())) {
                    //Prüfen ob das alte Passwort korrekt ist und das neue Passwort setzen
                    if (changePassword(oldPasswordInput.getText().toString(), passwordInput.getText().toString())) {
                        dismiss();
                        Dialog hinweis = new PasswordChangedDialog(getContext());
                        hinweis.setTitle(R.string.txt_opt_passwort_change);
                        hinweis.show();
                    } else {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_PasswortFalsch), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_NeuesPasswortNoMatching), Toast.LENGTH_LONG).show();
                }

            }
        });

        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(fadeAnimation);
                dismiss();
            }
        });


    }
    /**
     * Returns true only when checkPassword accepts aktPassword and updatePassword then succeeds.
     * Both calls use the username from PrefsStore, and each call of this method opens a new
     * ReminderDatabase.
     */
    private boolean changePassword(final String aktPassword, final String newPassword) {

        PrefsStore prefs = new PrefsStore(getContext());
        ReminderDatabase database = new ReminderDatabase(getContext());

        if (database.checkPassword(prefs.getUsername(), aktPassword)) {
            if (database.updatePassword(prefs.getUsername(), newPassword)) {
                return true;
            }

        } else {
            return false;
        }

        return false;
    }

}
