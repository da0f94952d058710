/*
 * Runs the reminder alarm code under Robolectric. A saved reminder sets an AlarmReceiver alarm.
 * Firing it sets a PreAlarmReceiver alarm, which starts FinalMessageService, which starts SynchMen
 * with the due minute. SynchMen then shows a notification or opens AlarmActivity, and deletes,
 * archives or marks the reminders. Other tests start SynchMen directly, check wake locks, and
 * press the alarm screen's buttons. The static helpers keep the order each step needs: a reminder
 * is saved, pending work is idled, and then alarms are fired or services run.
 */
package drarinix.free.recall;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.meldeservice.FinalMessageService;
import drarinix.free.recall.meldeservice.PreAlarmReceiver;
import drarinix.free.recall.meldeservice.SynchMen;
import drarinix.free.recall.meldeservice.alarm.AlarmActivity;
import drarinix.free.recall.options.PrefsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A saved reminder's alarm chain, the due reminder's notification or alarm screen, and the alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    /**
     * Robolectric's application; its shadow records every started service and activity that the
     * tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PrefsStore prefs;

    @Before
    public void setUp() throws InterruptedException {
        // Logs in a test account through TestSupport, so PrefsStore has a username for every job.
        prefs = TestSupport.account("anna", "pw");
        // Runs before each test, so a reminder due now is still due when SynchMen runs.
        awaitFreshMinute();
    }

    @Test
    public void alarmChainRunsSynchMenAtDueTime() throws Exception {
        Calendar due = new GregorianCalendar();
        save("Zahnarzt", "Karte", false, due, false);
        // Cuts the time to the start of its minute: 3,725,000 ms becomes 3,720,000.
        long target = due.getTimeInMillis() / 60000 * 60000;

        ScheduledAlarm alarm = alarmFor(AlarmReceiver.class);
        // The first alarm fires three minutes before the due minute.
        assertEquals(target - 3 * 60000, alarm.getTriggerAtMs());
        fire(alarm);
        ScheduledAlarm preAlarm = alarmFor(PreAlarmReceiver.class);
        // The pre-alarm fires five seconds before the due minute.
        assertEquals(target - 5000, preAlarm.getTriggerAtMs());
        fire(preAlarm);

        Intent waiting = shadowOf(app).getNextStartedService();
        assertEquals(FinalMessageService.class.getName(), waiting.getComponent().getClassName());
        // The service is run by hand, since the shadow only records that it was started.
        Robolectric.buildService(FinalMessageService.class, waiting).create().startCommand(0, 1);
        // Polled for, because SynchMen is not started before this point.
        Intent synch = awaitStartedService();
        assertEquals(SynchMen.class.getName(), synch.getComponent().getClassName());
        // ExtraTime carries the due minute from the chain through to SynchMen.
        assertEquals(target, synch.getLongExtra("ExtraTime", 0));
        run(synch);

        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Recall: Zahnarzt", shown.tickerText.toString());
    }

    @Test
    public void dueReminderIsNotifiedArchivedAndDeleted() throws Exception {
        // Both settings are expected to appear unchanged on the notification below.
        prefs.setNotificationVisibility(Notification.VISIBILITY_PUBLIC);
        prefs.setSound("content://media/internal/audio/media/7");
        save("Zahnarzt", "Karte", false, new GregorianCalendar(), false);
        runSynchMen();

        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Recall: Zahnarzt", n.tickerText.toString());
        assertEquals("Zahnarzt", shadowOf(n).getContentTitle().toString());
        String today = TestSupport.today();
        // The notification body is the details, a newline, today's date and " - Recall".
        assertEquals("Karte\n" + today + " - Recall", shadowOf(n).getContentText().toString());
        assertEquals("content://media/internal/audio/media/7", n.sound.toString());
        assertEquals(Notification.VISIBILITY_PUBLIC, n.visibility);
        assertNull(column("Erinnerungen", "Zahnarzt", "ID"));
        assertEquals("Karte", column("Archiviert", "Zahnarzt", "Details"));
        // A reminder without an alarm opens no alarm screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dueAlarmReminderOpensAlarmScreenAndIsDeletedUnarchived() throws Exception {
        // With archiving off, the due reminder leaves no row in Archiviert.
        prefs.setArchive(false);
        save("Wecken", "Aufstehen", true, new GregorianCalendar(), false);
        runSynchMen();

        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("Wecken", screen.getStringExtra("putExtraAlarmTitle"));
        assertEquals("Aufstehen", screen.getStringExtra("putExtraAlarmDetails"));
        // 1 because save always sets BundleKeySound.
        assertEquals(1, screen.getIntExtra("putExtraIngnoreSound", -1));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertNull(column("Erinnerungen", "Wecken", "ID"));
        assertNull(column("Archiviert", "Wecken", "ID"));
    }

    @Test
    public void severalDueAlarmsOpenOneScreenAndAreAllArchivedAndDeleted() throws Exception {
        save("Wecken", "a", true, new GregorianCalendar(), false);
        save("Tabletten", "b", true, new GregorianCalendar(), false);
        runSynchMen();

        String title = shadowOf(app).getNextStartedActivity().getStringExtra("putExtraAlarmTitle");
        // Both due alarm reminders share a single screen whose title holds both names.
        assertTrue(title.contains("Wecken") && title.contains("Tabletten"));
        // Nothing further was started, so there was only one screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(column("Erinnerungen", "Wecken", "ID"));
        assertNull(column("Erinnerungen", "Tabletten", "ID"));
        assertEquals(TestSupport.today(), column("Archiviert", "Wecken", "Timeout_Datum"));
        assertEquals(TestSupport.today(), column("Archiviert", "Tabletten", "Timeout_Datum"));
        assertEquals(2, ReminderJobsTest.rows("SELECT * FROM Archiviert"));
    }

    @Test
    public void dueWeeklyRemindersAreKeptAndMarkedShownToday() throws Exception {
        Calendar earlier = new GregorianCalendar();
        // Due one minute before the run's minute, so this reminder is not due when SynchMen runs.
        earlier.add(Calendar.MINUTE, -1);
        save("Sport", "", false, new GregorianCalendar(), true);
        save("Laufen", "", true, new GregorianCalendar(), true);
        save("Früh", "", true, earlier, true);
        runSynchMen();

        assertEquals("Recall: Sport", shadowOf(notifications()).getAllNotifications().get(0).tickerText.toString());
        // Only one alarm reminder is due, so the title is its name plus a trailing newline.
        assertEquals("Laufen\n", shadowOf(app).getNextStartedActivity().getStringExtra("putExtraAlarmTitle"));
        // Weekly reminders stay in Erinnerungen and are marked as shown, not deleted.
        assertEquals("1", column("Erinnerungen", "Sport", "ShownToday"));
        assertEquals("1", column("Erinnerungen", "Laufen", "ShownToday"));
        assertEquals("0", column("Erinnerungen", "Früh", "ShownToday"));
        assertEquals(TestSupport.today(), column("Archiviert", "Laufen", "Timeout_Datum"));
        assertEquals(2, ReminderJobsTest.rows("SELECT * FROM Archiviert"));
    }

    @Test
    public void synchMenRunTwiceReleasesTheFirstRunsWakeLocks() throws Exception {
        Intent first = new Intent(app, SynchMen.class);
        // startWakefulService acquires a wake lock before starting the service.
        AlarmReceiver.startWakefulService(app, first);
        PowerManager.WakeLock firstHold = ShadowPowerManager.getLatestWakeLock();
        ServiceController<SynchMen> service = Robolectric.buildService(SynchMen.class, first).create().startCommand(0, 1);
        idleWorkers();
        // Read after the first run, so this covers any lock acquired during that run.
        PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
        Intent second = new Intent(app, SynchMen.class);
        AlarmReceiver.startWakefulService(app, second);
        // The same service instance gets a second start with startId 2.
        service.withIntent(second).startCommand(0, 2);
        idleWorkers();
        service.destroy();

        assertFalse(firstHold.isHeld());
        assertFalse(firstLock.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void alarmScreenRingsUntilDismissed() {
        // Registers the ringtone as playable media with a duration of 1000 ms and no preparation
        // delay. The shadow player can then prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, prefs.getRingtoneUri()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so the test can inspect the one AlarmActivity made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, alarmIntent(1)).setup().get();

        assertEquals("Wecken", ((TextView) screen.findViewById(R.id.textViewAlarmTitel)).getText().toString());
        assertEquals("Aufstehen", ((TextView) screen.findViewById(R.id.textViewAlarmDetails)).getText().toString());
        // Ringing, because the screen was opened with a sound extra of 1.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // Expects the account's vibration setting to be on.
        assertTrue(vibrator.isVibrating());

        screen.findViewById(R.id.buttonAlarmBeenden).performClick();
        // END follows release() in stopAlarm.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(vibrator.isVibrating());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void silentAlarmScreensComeBackInFiveMinutesEach() {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        long before = System.currentTimeMillis();
        for (Intent shown : new Intent[]{alarmIntent(0), alarmIntent(0).putExtra("putExtraAlarmTitle", "Tabletten")}) {
            AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, shown).setup().get();
            screen.findViewById(R.id.buttonAlarmWiederholen).performClick();
            assertTrue(screen.isFinishing());
        }
        assertTrue(players.isEmpty());

        List<String> back = new ArrayList<>();
        for (ScheduledAlarm repeat : TestSupport.alarmsFor(AlarmReceiver.class)) {
            // Trigger time must lie five minutes after some moment between the loop's start and
            // now.
            assertTrue(repeat.getTriggerAtMs() >= before + 5 * 60000 && repeat.getTriggerAtMs() <= System.currentTimeMillis() + 5 * 60000);
            fire(repeat);
            Intent again = shadowOf(app).getNextStartedActivity();
            assertEquals(AlarmActivity.class.getName(), again.getComponent().getClassName());
            back.add(again.getStringExtra("putExtraAlarmTitle") + "/" + again.getStringExtra("putExtraAlarmDetails")
                    + "/" + again.getIntExtra("putExtraIngnoreSound", -1));
        }
        // Sorted because the order of the fired alarms is not fixed.
        back.sort(null);
        assertEquals("[Tabletten/Aufstehen/0, Wecken/Aufstehen/0]", back.toString());
    }

    // --- shared steps (also used by BootJobsTest) ---

    private Intent alarmIntent(int sound) {
        return new Intent(app, AlarmActivity.class).putExtra("putExtraAlarmTitle", "Wecken")
                .putExtra("putExtraAlarmDetails", "Aufstehen").putExtra("putExtraIngnoreSound", sound);
    }

    private Intent awaitStartedService() throws InterruptedException {
        Intent started = null;
        // Up to 100 polls 100 ms apart, so about 10 s; returns null if nothing started.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    private void runSynchMen() throws Exception {
        // ExtraTime is the current minute, cut as in the alarm chain, so reminders due now are
        // picked up.
        run(new Intent(app, SynchMen.class).putExtra("ExtraTime", System.currentTimeMillis() / 60000 * 60000));
    }

    /** Saves a reminder as the create dialog does: one-off, or weekly on the due day's weekday. */
    static void save(String title, String details, boolean alarm, Calendar due, boolean weekly) throws InterruptedException {
        // TestSupport builds the same bundle the create dialog hands to the database.
        Bundle b = TestSupport.reminderData(title, details, alarm, due.getTimeInMillis());
        b.putBoolean("BundleKeySound", true);
        ReminderDatabase db = new ReminderDatabase(RuntimeEnvironment.getApplication());
        if (weekly) {
            // DAY_KEYS is indexed by DAY_OF_WEEK - 1: Sunday is 0.
            b.putBoolean(TestSupport.DAY_KEYS[due.get(Calendar.DAY_OF_WEEK) - 1], true);
            db.insertReminder(b);
        } else {
            db.insertSingleReminder(b);
        }
        Thread.sleep(2); // the reminder id is taken from the clock
        TestSupport.idle();
    }

    /** A column of the first row with this title, or null when there is none. */
    static String column(String table, String title, String column) {
        // The title is bound as a parameter; table and column are joined into the SQL as given.
        Cursor c = new ReminderDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM " + table + " WHERE Titel=?", new String[]{title});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Waits out the end of a minute (and 00:00), so a reminder due now stays due while the test runs. */
    static void awaitFreshMinute() throws InterruptedException {
        Calendar now = new GregorianCalendar();
        // Waits while the second is past 50, or at 00:00, the only time hour plus minute is 0. At
        // second 55 it waits about 5 s.
        while (now.get(Calendar.SECOND) > 50 || now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) == 0) {
            Thread.sleep(500);
            now = new GregorianCalendar();
        }
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static ScheduledAlarm alarmFor(Class<?> receiver) {
        List<ScheduledAlarm> found = TestSupport.alarmsFor(receiver);
        // The first alarm for that receiver, or null if none is set.
        return found.isEmpty() ? null : found.get(0);
    }

    static void fire(ScheduledAlarm alarm) {
        alarms().fireAlarm(alarm);
        TestSupport.idle();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs a started IntentService: created, started, its worker looper run out, destroyed. */
    @SuppressWarnings("unchecked")
    static void run(Intent intent) throws Exception {
        // Picks the service class from the intent's component, so any started service intent can
        // be run.
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> c = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        // Runs the IntentService's queued work on its worker looper before destroy, so the work
        // finishes first.
        idleWorkers();
        c.destroy();
        TestSupport.idle();
    }

    /** Runs out the loopers of started IntentServices' workers. */
    static void idleWorkers() {
        // Iterates a copy, since running a looper can add new ones while the loop goes on.
        for (Looper l : new ArrayList<>(ShadowLooper.getAllLoopers())) {
            // The main looper is left to TestSupport.idle; loopers of finished threads are
            // skipped.
            if (l != Looper.getMainLooper() && l.getThread().isAlive()) {
                shadowOf(l).idle();
            }
        }
    }
}
