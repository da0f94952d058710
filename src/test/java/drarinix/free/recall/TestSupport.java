package drarinix.free.recall;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

import drarinix.free.recall.hauptdateien.HauptBoard;
import drarinix.free.recall.options.PrefsStore;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the tests share: an account that has logged in before, and the main board opened for it
 * the way the login screen opens it.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Registers the account and leaves it as a finished first login does: its defaults written,
     * privacy policy and disclaimer accepted, login info off, and it is the logged-in account.
     */
    public static PrefsStore account(String name, String password) {
        Application app = RuntimeEnvironment.getApplication();
        new ReminderDatabase(app).registerAccount(name, password);
        PrefsStore prefs = new PrefsStore(app, name);
        prefs.setDefaultTones(name, "" + Settings.System.DEFAULT_NOTIFICATION_URI, "" + Settings.System.DEFAULT_ALARM_ALERT_URI);
        prefs.setDataPrivacy(true);
        prefs.setDisclaimerAccepted(true);
        prefs.setShowLoginInfo(false);
        prefs.saveUsername(name);
        return prefs;
    }

    /**
     * Opens the main board for the account with the login screen's extra and lets its first
     * fragment come up.
     */
    public static HauptBoard openBoard(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HauptBoard.class);
        intent.putExtra("loggedAccountInSQL", name);
        HauptBoard board = Robolectric.buildActivity(HauptBoard.class, intent).setup().get();
        idle();
        return board;
    }

    /** Runs what is due on the main looper (posted commits, listener calls). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tests that save reminders for later today wait out a day's last minutes. */
    public static void awayFromMidnight() throws InterruptedException {
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
        while (!day.format(System.currentTimeMillis() + 240000).equals(day.format(System.currentTimeMillis()))) {
            Thread.sleep(1000);
        }
    }
}
