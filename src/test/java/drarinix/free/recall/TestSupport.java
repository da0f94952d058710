package drarinix.free.recall;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import drarinix.free.recall.hauptdateien.HauptBoard;
import drarinix.free.recall.options.PrefsStore;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the tests share: an account that has logged in before, the main board opened for it
 * the way the login screen opens it, reminders saved as the create dialog saves them, and their alarms.
 */
public final class TestSupport {

    /** The format the app stores and shows dates in. */
    public static final SimpleDateFormat DATE = new SimpleDateFormat("dd.MM.yyyy");
    /** The create dialog's weekday keys, Sunday first as Calendar.DAY_OF_WEEK counts. */
    public static final String[] DAY_KEYS = {"passedDataSo", "passedDataMo", "passedDataDi", "passedDataMi", "passedDataDo", "passedDataFr", "passedDataSa"};

    private TestSupport() {
    }

    /**
     * Registers the account and leaves it as a finished first login does: its defaults written,
     * privacy policy and disclaimer accepted, login info off, and it is the logged-in account.
     */
    public static PrefsStore account(String name, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // The account is registered before its preferences are written under the same name.
        new ReminderDatabase(app).registerAccount(name, password);
        PrefsStore prefs = new PrefsStore(app, name);
        prefs.setDefaultTones(name, "" + Settings.System.DEFAULT_NOTIFICATION_URI, "" + Settings.System.DEFAULT_ALARM_ALERT_URI);
        prefs.setDataPrivacy(true);
        prefs.setDisclaimerAccepted(true);
        prefs.setShowLoginInfo(false);
        // Saved last, this makes the name the logged-in account. Calling account again switches
        // it, which WidgetJobsTest relies on when it expects only the second account's reminders.
        prefs.saveUsername(name);
        return prefs;
    }

    /**
     * Opens the main board for the account with the login screen's extra and lets its first
     * fragment come up.
     */
    public static HauptBoard openBoard(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HauptBoard.class);
        // The board takes the account from this extra.
        intent.putExtra("loggedAccountInSQL", name);
        HauptBoard board = Robolectric.buildActivity(HauptBoard.class, intent).setup().get();
        // Lets the posted work of the first fragment run before the board is returned.
        idle();
        return board;
    }

    /** Runs what is due on the main looper (posted commits, listener calls). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tests that save reminders for later today wait out a day's last minutes. */
    public static void awayFromMidnight() throws InterruptedException {
        // Loops while four minutes from now (240000 ms) falls on another date. At 23:57, for
        // example, it sleeps until midnight, so a reminder for 23:59 today saved afterwards is
        // still ahead.
        while (!DATE.format(System.currentTimeMillis() + 240000).equals(DATE.format(System.currentTimeMillis()))) {
            Thread.sleep(1000);
        }
    }

    /** Today's date in the app's format. */
    public static String today() {
        return DATE.format(Calendar.getInstance().getTime());
    }

    /** The day at this hour and minute, seconds cleared, in milliseconds. */
    public static long at(Calendar day, int hour, int minute) {
        // Works on a copy, so the caller's calendar is left unchanged.
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at.getTimeInMillis();
    }

    /** A reminder due at this time (in milliseconds), bundled as the create dialog bundles it. */
    public static Bundle reminderData(String title, String details, boolean alarm, long due) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(due);
        Bundle data = new Bundle();
        data.putString("BundleDataKeyAufgabeErstellenTitel", title);
        data.putString("BundleDataKeyAufgabeErstellenDetails", details);
        data.putBoolean("BundleKeyAlarmModes", alarm);
        // Hour and minute packed as one number: 23:59 gives 2359, 9:05 gives 905.
        data.putInt("passedData_TimeKey", at.get(Calendar.HOUR_OF_DAY) * 100 + at.get(Calendar.MINUTE));
        data.putString("passedData_DateKey", DATE.format(at.getTime()));
        data.putInt("passedData_timeKeyHours", at.get(Calendar.HOUR_OF_DAY));
        data.putInt("passedData_timeKeyMinutes", at.get(Calendar.MINUTE));
        // The full due time in milliseconds, alongside the split fields above.
        data.putLong("ExecutionTime", due);
        return data;
    }

    /** Saves a one-off reminder for today at hhmm through ReminderDatabase.insertSingleReminder. */
    public static boolean saveOneOff(String title, String details, boolean alarm, int time) {
        // time is hhmm, so 2359 gives hour 23, minute 59. Nothing checks the range: the lenient
        // default Calendar turns 2399 (23:99) into 00:39 the next day.
        long due = at(Calendar.getInstance(), time / 100, time % 100);
        return new ReminderDatabase(RuntimeEnvironment.getApplication()).insertSingleReminder(reminderData(title, details, alarm, due));
    }

    /** The alarms scheduled for this receiver (or activity). */
    public static List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // The intent the alarm's PendingIntent was made from.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Matching uses the component's class name only, so activities match as well as
            // receivers. Alarms with an implicit intent never match.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }
}
