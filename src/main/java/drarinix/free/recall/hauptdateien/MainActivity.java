/*
 * Login screen. onCreate first runs checkLoginState, which may skip this screen and go straight to
 * HauptBoard; otherwise it wires the register, forgot-password and login controls. A login needs a
 * non-empty name and a password that ReminderDatabase.checkPassword accepts. It then stores the
 * stay-logged-in choice if asked, and opens HauptBoard with the name under the extra
 * "loggedAccountInSQL", which HauptBoard reads back as its account.
 */
package drarinix.free.recall.hauptdateien;

import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.agb.activityImpressum;

public class MainActivity extends AppCompatActivity {

    private TextView nameInput;
    private TextView passwordInput;
    private TextView registerText;
    private TextView forgotPasswordText;

    private CheckBox saveLoginCheckBox;

    private ReminderDatabase databaseHelper;

    private AlphaAnimation clickAnimation = new AlphaAnimation(1f, 0.8f);

    PrefsStore userPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        userPrefs = new PrefsStore(getApplicationContext());

        getWindow().setWindowAnimations(-1);

        // Runs before any view lookup; when it starts HauptBoard and finishes, the rest of
        // onCreate still runs on the finishing activity.
        checkLoginState();

        saveLoginCheckBox = (CheckBox) findViewById(R.id.checkBoxSaveLogin);

        registerText = (TextView) findViewById(R.id.textViewMainRegistrieren);
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setAnimation(clickAnimation);

                new RegisterDialog(MainActivity.this).show();

            }
        });

        forgotPasswordText = (TextView) findViewById(R.id.textViewMainPasswordForgotten);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password text only opens the activityImpressum screen; no reset
                // happens here.
                startActivity(new Intent(MainActivity.this, activityImpressum.class));

            }
        });

        final Button loginButton = (Button) findViewById(R.id.buttonMainActivityLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loginButton.setAnimation(clickAnimation);

                try {
                    // Both fields must be non-empty before the database is asked; for example a
                    // name with an empty password gives the fill-all-fields toast and no lookup.
                    if (!nameInput.getText().toString().isEmpty() && !passwordInput.getText().toString().isEmpty()) {

                        if (databaseHelper.checkPassword(nameInput.getText().toString(), passwordInput.getText().toString())) {
                            databaseHelper.close();
                            // Turning security off makes checkLoginState skip this screen on the
                            // next start and open HauptBoard with the saved name, until
                            // HauptBoard's logout button sets security on again.
                            if (saveLoginCheckBox.isChecked()) {
                                new PrefsStore(getApplicationContext(),nameInput.getText().toString()).setSecurity(false);
                            }
                            Intent mainBoardIntent = new Intent(MainActivity.this, HauptBoard.class);
                            mainBoardIntent.putExtra("loggedAccountInSQL", nameInput.getText().toString());
                            startActivity(mainBoardIntent);
                            finish();
                        } else {
                            // A rejected password only recolors the text highlight of both fields;
                            // no message is shown and the inputs stay as typed.
                            passwordInput.setHighlightColor(Color.RED);
                            nameInput.setHighlightColor(Color.RED);
                        }

                    } else {
                        Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.toast_BitteFelderAusfullen), Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException nfe) {
                    Toast.makeText(MainActivity.this, getApplication().getResources().getString(R.string.toast_BitteFelderAusfullen), Toast.LENGTH_LONG).show();

                } catch (CursorIndexOutOfBoundsException ciooe) {
                    // A CursorIndexOutOfBoundsException from the lookup gets the not-registered
                    // message; any other exception is shown with its own text.
                    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.toast_userNotRegistred), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Exception" + e, Toast.LENGTH_LONG).show();
                }
            }
        });

            // The inputs are looked up after the login listener is set, which works because that
            // listener reads them only on a click, after onCreate has returned.
            nameInput = (TextView)

            findViewById(R.id.mainNameInput);

            passwordInput = (TextView)

            findViewById(R.id.mainIDPasswordInput);

            // Created last in onCreate and used by the login listener; it is closed after a
            // successful login, just before this activity finishes.
            databaseHelper = new ReminderDatabase(this);

        }

        /**
         * Reads the stored username and security flag from PrefsStore. With security on, the login
         * layout stays; when no earlier case matches, HauptBoard opens with the stored name and
         * this activity finishes.
         */
        private void checkLoginState () {

            //Get the last logged in SQL Account ID
            String userName = userPrefs.getUsername();

            //Check if the login screen is required
            if (userPrefs.isSecurity()) {
                setContentView(R.layout.activity_main);
            } else if (userName == "ERROR:USERNAME"){
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.toast_Sicherheitsfehler),
                        Toast.LENGTH_LONG).show();

                // No normal start has happened with app yet, so no username was saved.
                finish();
            } else {
                // User want's to stay logged in, so start app in normal way.

                Intent boardIntent = new Intent(this, HauptBoard.class);
                boardIntent.putExtra("loggedAccountInSQL", userName);

                startActivity(boardIntent);
                finish();
            }

        }


    }
