/*
 * Drives the login flow through Robolectric by building the launcher activity or MainActivity,
 * setting text on their views, clicking, and then draining the main looper with idle(). Each test
 * then checks what the code left behind: the next activity intent recorded on the application's
 * shadow, the latest toast or dialog, and the accounts in ReminderDatabase. loginScreen, type and
 * logIn form the common path. nextStarted consumes recorded intents one at a time, so the order of
 * calls to it matters within a test. Accounts are seeded through TestSupport.account or
 * ReminderDatabase.registerAccount before a screen is built, because the screen reads the stored
 * state when it starts.
 */
package drarinix.free.recall;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import drarinix.free.recall.agb.activityImpressum;
import drarinix.free.recall.hauptdateien.HauptBoard;
import drarinix.free.recall.hauptdateien.MainActivity;
import drarinix.free.recall.hauptdateien.RegisterDialog;

import static drarinix.free.recall.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, register, log in (with saved login and log-out) and the forgotten-password link, run on
 * the login screen's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The application's shadow records every started activity intent, which nextStarted reads; the
     * application also resolves the string resources that toasts are compared against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, and idle() then runs any work posted during start-up.
     * A saved login has therefore already handed over to the board, and finished this screen,
     * before the caller looks at it.
     */
    private MainActivity loginScreen() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return screen;
    }

    /**
     * The cast to TextView also covers EditText, so one helper fills any input; an id of a view
     * that is not a TextView fails with ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Callers read the outcome afterwards, either from nextStarted() on success or from the latest
     * toast on refusal.
     */
    private void logIn(MainActivity screen, String name, String password) {
        type(screen, R.id.mainNameInput, name);
        type(screen, R.id.mainIDPasswordInput, password);
        screen.findViewById(R.id.buttonMainActivityLogin).performClick();
        idle();
    }

    /**
     * getNextStartedActivity removes and returns the oldest recorded intent, or null when none is
     * left. A second call therefore sees the following start, and assertNull means nothing further
     * was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void splashHandsOverToTheLoginScreen() throws Exception {
        // The launcher intent comes from the manifest, so the splash class is found without naming
        // it here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        // Polls in 100 ms steps for up to 5 s of real time, idling the looper each round, until
        // the splash has started something. If nothing starts in time, next stays null and the
        // following line fails.
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            idle();
            next = nextStarted();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void registerCreatesTheAccount() {
        MainActivity screen = loginScreen();
        screen.findViewById(R.id.textViewMainRegistrieren).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // instanceof is false for null, so a missing dialog fails here rather than in fill.
        assertTrue(dialog instanceof RegisterDialog && dialog.isShowing());
        fill(dialog, "anna", "geheim", "geheim");
        assertEquals(app.getString(R.string.toast_accountErstellt), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(new ReminderDatabase(app).checkPassword("anna", "geheim"));
        // No row has the typed password as its stored value, so the password column does not hold
        // the plain text.
        assertEquals(0, ReminderJobsTest.rows("SELECT * FROM Accounts WHERE password=?", "geheim"));
    }

    /**
     * Fills the three fields and clicks register, then idles so the toast and any dismissal have
     * happened. A refused attempt leaves the dialog showing, so it can be refilled.
     */
    private static void fill(Dialog dialog, String name, String password, String again) {
        ((EditText) dialog.findViewById(R.id.inputUserRegister)).setText(name);
        ((EditText) dialog.findViewById(R.id.inputPasswordRegister)).setText(password);
        ((EditText) dialog.findViewById(R.id.inputPasswordReplyRegister)).setText(again);
        dialog.findViewById(R.id.textViewRegisterMe).performClick();
        idle();
    }

    @Test
    public void registerRefusesEmptyFieldsDifferentPasswordsAndATakenName() {
        // The pre-existing account gives the taken-name case; its password is checked below to be
        // unchanged.
        TestSupport.account("bert", "alt");
        Dialog dialog = new RegisterDialog(loginScreen());
        dialog.show();

        // An empty repeat field is caught as an empty field before the two passwords are compared.
        fill(dialog, "carla", "pw", "");
        assertEquals(app.getString(R.string.toast_BitteFelderAusfullen), ShadowToast.getTextOfLatestToast());
        // "pw" and "Pw" differ only in case, and they are refused as different.
        fill(dialog, "carla", "pw", "Pw");
        assertEquals(app.getString(R.string.toast_PasswortStimmtNicht), ShadowToast.getTextOfLatestToast());
        fill(dialog, "bert", "neu", "neu");
        assertEquals(app.getString(R.string.toast_AccountExistiertBereits), ShadowToast.getTextOfLatestToast());

        assertTrue(dialog.isShowing());
        ReminderDatabase db = new ReminderDatabase(app);
        assertTrue(db.checkPassword("bert", "alt"));
        assertFalse(db.checkPassword("bert", "neu"));
        assertUnknown(db, "carla");
    }

    /**
     * checkPassword throws CursorIndexOutOfBoundsException for a name with no row, so that
     * exception is the proof of absence. A normal return fails, and any other exception
     * propagates.
     */
    private static void assertUnknown(ReminderDatabase db, String name) {
        try {
            db.checkPassword(name, "pw");
            throw new AssertionError(name + " was registered");
        } catch (android.database.CursorIndexOutOfBoundsException expected) {
            // no such account
        }
    }

    @Test
    public void loginOpensTheBoardForTheAccount() {
        TestSupport.account("dora", "pw1");
        MainActivity screen = loginScreen();
        logIn(screen, "dora", "pw1");
        Intent next = nextStarted();
        assertEquals(HauptBoard.class.getName(), next.getComponent().getClassName());
        // The account name travels to the board in the "loggedAccountInSQL" extra.
        assertEquals("dora", next.getStringExtra("loggedAccountInSQL"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginRefusesWrongPasswordUnknownNameAndEmptyFields() {
        TestSupport.account("emil", "richtig");
        MainActivity screen = loginScreen();

        logIn(screen, "emil", "falsch");
        assertEquals(app.getString(R.string.toast_falschenPasswort), ShadowToast.getTextOfLatestToast());
        logIn(screen, "niemand", "richtig");
        assertEquals(app.getString(R.string.toast_userNotRegistred), ShadowToast.getTextOfLatestToast());
        logIn(screen, "emil", "");
        assertEquals(app.getString(R.string.toast_BitteFelderAusfullen), ShadowToast.getTextOfLatestToast());

        // None of the three refused attempts started an activity or closed the login screen.
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void savedLoginSkipsTheLoginScreenUntilLogOut() {
        // A first login: the board then writes the account's defaults, which must keep the tick.
        new ReminderDatabase(app).registerAccount("fritz", "pw");
        // Ticking the save-login box before logging in is what makes later login screens skip
        // ahead.
        MainActivity screen = loginScreen();
        ((CheckBox) screen.findViewById(R.id.checkBoxSaveLogin)).setChecked(true);
        logIn(screen, "fritz", "pw");
        // Opening the board for the name carried in the intent also consumes that intent, so the
        // next nextStarted() sees only the second screen's hand-over.
        HauptBoard board = TestSupport.openBoard(nextStarted().getStringExtra("loggedAccountInSQL"));

        MainActivity again = loginScreen();
        // With the login saved, a fresh login screen finishes itself during start-up and starts
        // the board for the same account.
        assertTrue(again.isFinishing());
        Intent skipped = nextStarted();
        assertEquals(HauptBoard.class.getName(), skipped.getComponent().getClassName());
        assertEquals("fritz", skipped.getStringExtra("loggedAccountInSQL"));

        // Logging out from the board returns to MainActivity and clears the saved login. The login
        // screen built afterwards stays open and starts nothing.
        board.findViewById(R.id.buttonAbmelden).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(board.isFinishing());
        MainActivity asksAgain = loginScreen();
        assertFalse(asksAgain.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void forgottenPasswordOpensTheImprint() {
        MainActivity screen = loginScreen();
        screen.findViewById(R.id.textViewMainPasswordForgotten).performClick();
        Intent next = nextStarted();
        assertEquals(activityImpressum.class.getName(), next.getComponent().getClassName());
        Activity imprint = Robolectric.buildActivity(activityImpressum.class, next).setup().get();
        // The URL is read from the imprint WebView's shadow and is passed as the assertion
        // message, so a mismatch shows what was loaded.
        String url = shadowOf((android.webkit.WebView) imprint.findViewById(R.id.webViewImpressum)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/ImpressumFileRecall"));
    }
}
