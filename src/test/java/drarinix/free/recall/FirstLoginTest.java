/*
 * Robolectric tests for the dialogs that appear on the main board after a login. logIn goes
 * through the real login screen and opens the board for the account name that screen passes on.
 * showing checks the most recent dialog's type and that it is up, and accept walks an agreement
 * dialog through refusing, back and accepting. The tests change PrefsStore flags between logins to
 * control which dialogs must come back.
 */
package drarinix.free.recall;

import android.app.Application;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import drarinix.free.recall.agb.DisclaimerDialog;
import drarinix.free.recall.agb.LoginInfoDialog;
import drarinix.free.recall.agb.PrivacyPolicyDialog;
import drarinix.free.recall.agb.WelcomeDialog;
import drarinix.free.recall.hauptdateien.MainActivity;
import drarinix.free.recall.options.PrefsStore;

import static drarinix.free.recall.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dialogs a login brings up on the main board: the first login's welcome, privacy policy,
 * disclaimer and login info chain, and the agreements asked again while not accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in on the login screen and opens the board it hands over to. */
    private void logIn(String name, String password) {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.mainNameInput)).setText(name);
        ((TextView) screen.findViewById(R.id.mainIDPasswordInput)).setText(password);
        screen.findViewById(R.id.buttonMainActivityLogin).performClick();
        idle();
        // The login screen hands the account over in the "loggedAccountInSQL" extra, and the board
        // is opened from that value.
        TestSupport.openBoard(shadowOf(app).getNextStartedActivity().getStringExtra("loggedAccountInSQL"));
    }

    private static Dialog showing(Class<? extends Dialog> type) {
        // Only the most recent dialog is inspected, so a chain is checked one dialog at a time,
        // each after the previous one closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(type, dialog.getClass());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Refuses, presses back, then ticks and confirms; the next dialog may come up. */
    private void accept(Dialog dialog) {
        // Confirming without ticking Accept shows the refusal toast and keeps the dialog open, and
        // back does not close it either. Only ticking and confirming again closes it.
        dialog.findViewById(R.id.textViewAGBPopupOnChange).performClick();
        assertEquals(app.getString(R.string.toast_datenschutz_noAccept), ShadowToast.getTextOfLatestToast());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        ((RadioButton) dialog.findViewById(R.id.radioButtonAGBAccept)).setChecked(true);
        dialog.findViewById(R.id.textViewAGBPopupOnChange).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void firstLoginRunsTheAgreementChainOnce() {
        // Registered directly rather than through TestSupport.account, so the account starts with
        // no agreements and the first login shows the welcome dialog.
        new ReminderDatabase(app).registerAccount("hanna", "pw");
        logIn("hanna", "pw");

        Dialog welcome = showing(WelcomeDialog.class);
        welcome.onBackPressed();
        assertTrue(welcome.isShowing());
        welcome.findViewById(R.id.agb_fragment_wilkommen_restartyourlife).performClick();
        idle();
        accept(showing(PrivacyPolicyDialog.class));
        accept(showing(DisclaimerDialog.class));
        Dialog info = showing(LoginInfoDialog.class);
        info.onBackPressed();
        assertTrue(info.isShowing());
        ((CheckBox) info.findViewById(R.id.checkBoxAnmeldInfoNotShowAgain)).setChecked(true);
        info.findViewById(R.id.buttonAnmeldInfoAkzeptieren).performClick();
        idle();
        assertFalse(info.isShowing());

        PrefsStore prefs = new PrefsStore(app, "hanna");
        assertTrue(prefs.isPrivacyAccepted() && prefs.isDisclaimerAccepted());
        assertFalse(prefs.isLoginInfoEnabled());
        logIn("hanna", "pw");
        // The second login opens no new dialog: the latest is still the closed login info from the
        // first login.
        assertSame(info, ShadowDialog.getLatestDialog());
    }

    @Test
    public void missingAgreementsAndLoginInfoComeBackAtTheNextLogin() {
        PrefsStore prefs = TestSupport.account("ida", "pw");
        // Clearing both flags on an existing account brings back the two agreement dialogs,
        // without the welcome.
        prefs.setDataPrivacy(false);
        prefs.setDisclaimerAccepted(false);
        logIn("ida", "pw");
        accept(showing(PrivacyPolicyDialog.class));
        accept(showing(DisclaimerDialog.class));

        // Only the disclaimer is reset, so only that dialog comes back while privacy stays
        // accepted.
        prefs.setDisclaimerAccepted(false);
        logIn("ida", "pw");
        accept(showing(DisclaimerDialog.class));
        assertTrue(prefs.isPrivacyAccepted() && prefs.isDisclaimerAccepted());

        // Confirmed without "don't show again", the login info stays on.
        prefs.setShowLoginInfo(true);
        logIn("ida", "pw");
        Dialog info = showing(LoginInfoDialog.class);
        info.findViewById(R.id.buttonAnmeldInfoAkzeptieren).performClick();
        idle();
        assertFalse(info.isShowing());
        logIn("ida", "pw");
        // Confirmed without the tick, the login info shows again at the next login as a new dialog
        // instance.
        assertNotSame(info, showing(LoginInfoDialog.class));
    }
}
