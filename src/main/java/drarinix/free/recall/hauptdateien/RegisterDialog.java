/*
 * A dialog without a title that creates an account in ReminderDatabase from a username and a
 * password typed twice. The constructor builds the layout and the database helper, and wires the
 * register text to attemptRegister and the abort text to dismiss. attemptRegister checks, in
 * order, that all three fields are filled, that both passwords are equal, and then the result of
 * registerAccount.
 */
package drarinix.free.recall.hauptdateien;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;

public class RegisterDialog extends Dialog {

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText passwordReplyInput;


    private ReminderDatabase userDatabase;
    private AlphaAnimation clickAnimation = new AlphaAnimation(1f, 0.8f);

    public RegisterDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, because the platform rejects it
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_layout);

        userDatabase = new ReminderDatabase(getContext());

        usernameInput = (EditText) findViewById(R.id.inputUserRegister);
        passwordInput = (EditText) findViewById(R.id.inputPasswordRegister);
        passwordReplyInput = (EditText) findViewById(R.id.inputPasswordReplyRegister);

        TextView createAccountText = (TextView) findViewById(R.id.textViewRegisterMe);
        createAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setAnimation(clickAnimation);

                attemptRegister();
            }
        });

        TextView abortAccountText = (TextView) findViewById(R.id.textViewAbbrechen);
        abortAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No Account created yet.

                v.setAnimation(clickAnimation);
                // Abort closes the dialog without touching the database.
                dismiss();

            }
        });
    }


    private void attemptRegister (){
        if(usernameInput.getText().toString().isEmpty() || passwordInput.getText().toString().isEmpty() || passwordReplyInput.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_BitteFelderAusfullen), Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                // The comparison is exact; for example "abc" and "abd" give the mismatch toast and
                // leave all fields as typed.
                if (!(passwordInput.getText().toString().equals(passwordReplyInput.getText().toString()))) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_PasswortStimmtNicht), Toast.LENGTH_LONG).show();
                } else {
                    //Account successfull erstellt
                    if (userDatabase.registerAccount(usernameInput.getText().toString(), passwordInput.getText().toString())) {

                        // On success a toast is shown and the dialog closes, returning to the
                        // screen that opened it.
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_accountErstellt), Toast.LENGTH_LONG).show();

                        dismiss();
                    } else {
                        // When registerAccount returns false, all three fields are cleared with no
                        // message, and the dialog stays open for another try.
                        usernameInput.setText("");
                        passwordInput.setText("");
                        passwordReplyInput.setText("");
                    }
                }
            } catch (Exception e) {
                // Any exception from the checks or the database is shown as a toast with its text,
                // and the dialog stays open.
                Toast.makeText(getContext(), "Exception: " + e, Toast.LENGTH_LONG).show();
            }

        }

    }

}
