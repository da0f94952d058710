/*
 * Robolectric tests for what happens at boot, on the setup action, at the daily check and on a
 * time-zone change. Each test saves reminders through AlarmJobsTest.save with times built by
 * day(), sends a broadcast and idles the looper. Where services are started, it runs them through
 * AlarmJobsTest.run. It then checks notifications, database columns and the alarms scheduled for
 * AlarmReceiver and SetDalyRepeatingBroadcast. clearAlarms stands for the alarms a reboot loses,
 * so tests can see which ones are set again.
 */
package drarinix.free.recall;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.format.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.meldeservice.SetupUpdate;
import drarinix.free.recall.meldeservice.UpdateAlarm;
import drarinix.free.recall.meldeservice.wiederholungen.SetDalyRepeatingBroadcast;
import drarinix.free.recall.meldeservice.wiederholungen.SetRepeatingAlarms;
import drarinix.free.recall.startuproutine.BootReceiver;
import drarinix.free.recall.startuproutine.timeZoneChanging;

import static drarinix.free.recall.AlarmJobsTest.alarmFor;
import static drarinix.free.recall.AlarmJobsTest.column;
import static drarinix.free.recall.AlarmJobsTest.notifications;
import static drarinix.free.recall.AlarmJobsTest.save;
import static drarinix.free.recall.TestSupport.alarmsFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Boot (and the setup action), the daily check and the time-zone change. */
@RunWith(RobolectricTestRunner.class)
public class BootJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws InterruptedException {
        TestSupport.account("anna", "pw");
        AlarmJobsTest.awaitFreshMinute();
    }

    @Test
    public void bootNotifiesMissedAndPassedRemindersAndSetsDailyCheck() throws Exception {
        // Alt lies at 10:00 yesterday and is past; Sport is at today's midnight with the last flag
        // set.
        save("Alt", "Karte", false, day(-1, 10), false);
        save("Sport", "", false, day(0, 0), true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();

        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        // Both reminders raise a missed-reminder notification. Alt leaves Erinnerungen for
        // Archiviert with its details kept, while Sport stays and is marked ShownToday "1".
        assertEquals(2, shown.size());
        List<String> titles = new ArrayList<>();
        for (Notification n : shown) {
            assertEquals("Recall: Verpasste Erinnerung", n.tickerText.toString());
            titles.add(shadowOf(n).getContentTitle().toString());
        }
        assertTrue(titles.containsAll(Arrays.asList("Alt", "Sport")));
        assertNull(column("Erinnerungen", "Alt", "ID"));
        assertEquals("Karte", column("Archiviert", "Alt", "Details"));
        assertEquals("1", column("Erinnerungen", "Sport", "ShownToday"));

        ScheduledAlarm daily = alarmFor(SetDalyRepeatingBroadcast.class);
        // day(0, 23) plus 3,595,000 ms is 23:59:55 today, when the daily check fires, repeating
        // every day.
        assertEquals(day(0, 23).getTimeInMillis() + (59 * 60 + 55) * 1000, daily.getTriggerAtMs());
        assertEquals(DateUtils.DAY_IN_MILLIS, daily.getIntervalMs());
        // getNextStartedService hands out services in start order, so SetRepeatingAlarms is
        // expected before UpdateAlarm.
        Intent repeating = shadowOf(app).getNextStartedService();
        assertEquals(SetRepeatingAlarms.class.getName(), repeating.getComponent().getClassName());
        assertEquals("SetWiederholenAlarm", repeating.getAction());
        assertEquals(UpdateAlarm.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void setupActionSetsLostAlarmsAgain() throws Exception {
        save("Termin", "", false, day(1, 8), false);
        save("Sport", "", false, day(1, 9), true);
        // Saving already set both alarms; clearing them means any alarm found later was set by the
        // setup action.
        clearAlarms();
        app.sendBroadcast(new Intent(app, BootReceiver.class).setAction("drarinix.free.recall.action.setup"));
        TestSupport.idle();
        runStartedServices();

        // Each alarm is set 180,000 ms (3 minutes) before its reminder, so tomorrow's 08:00 gives
        // 07:57. The sorted list makes the comparison independent of the order the alarms were
        // set.
        assertEquals(Arrays.asList(day(1, 8).getTimeInMillis() - 180000, day(1, 9).getTimeInMillis() - 180000), alarmTimes());
        // Neither reminder is due, so the setup action shows nothing.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void dailyCheckSetsNextDaysWeeklyAlarms() throws Exception {
        save("Sport", "", false, day(0, 0), true);
        save("Lauf", "", false, day(1, 8), true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();
        // The empty body discards the services started at boot without running them.
        while (shadowOf(app).getNextStartedService() != null) {
            // the lost alarms are not this test's job
        }
        clearAlarms();

        AlarmJobsTest.fire(alarmFor(SetDalyRepeatingBroadcast.class));
        runStartedServices();

        // The daily check resets Sport's ShownToday from "1" back to "0".
        assertEquals("0", column("Erinnerungen", "Sport", "ShownToday"));
        // Lauf keeps tomorrow 08:00 minus 3 minutes. Sport, set for today, gets its next alarm in
        // seven days at midnight minus 3 minutes.
        assertEquals(Arrays.asList(day(1, 8).getTimeInMillis() - 180000, day(7, 0).getTimeInMillis() - 180000), alarmTimes());
    }

    @Test
    public void timeZoneChangeSetsDailyCheckAndAlarmsAgain() throws Exception {
        save("Alt", "", false, day(-1, 10), false);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        TestSupport.idle();

        assertEquals(DateUtils.DAY_IN_MILLIS, alarmFor(SetDalyRepeatingBroadcast.class).getIntervalMs());
        assertEquals(SetRepeatingAlarms.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(UpdateAlarm.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Unlike boot, the time-zone change leaves past reminders alone: no notification, and Alt
        // stays in Erinnerungen with its empty details.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals("", column("Erinnerungen", "Alt", "Details"));
    }

    @Test
    public void timeZoneBroadcastWithoutActionOnlyShowsToast() {
        // The broadcast is explicit to the receiver but has no action, so only the toast follows:
        // no daily check and no service.
        app.sendBroadcast(new Intent(app, timeZoneChanging.class));
        TestSupport.idle();

        assertEquals(app.getString(R.string.toast_timeZoneChanged), ShadowToast.getTextOfLatestToast());
        assertNull(alarmFor(SetDalyRepeatingBroadcast.class));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void alarmUpdateRunTwiceAndSetupReceiverReleaseTheirWakeLocks() throws Exception {
        // Two start commands go to one service instance. The lock seen after the first run and the
        // latest lock after the second must both be released once the service is destroyed.
        ServiceController<UpdateAlarm> update = Robolectric.buildService(UpdateAlarm.class).create().startCommand(0, 1);
        AlarmJobsTest.idleWorkers();
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        update.startCommand(0, 2);
        AlarmJobsTest.idleWorkers();
        update.destroy();
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Calls the receiver directly with an empty intent; its wake lock must be released by the
        // time onReceive returns.
        new SetupUpdate().onReceive(app, new Intent());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Midnight plus hours, days from today. */
    private static Calendar day(int days, int hour) {
        // add on DATE rolls over months and years, so day(-1, 10) on the first of a month gives
        // the previous month's last day at 10:00:00.000 local time.
        Calendar c = new GregorianCalendar();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** A reboot loses the reminders' alarms. */
    private void clearAlarms() {
        // Cancels the pending intent of each alarm aimed at AlarmReceiver.
        for (ScheduledAlarm a : alarmsFor(AlarmReceiver.class)) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        }
    }

    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm a : alarmsFor(AlarmReceiver.class)) {
            times.add(a.getTriggerAtMs());
        }
        // Sorting with a null comparator uses the natural order of Long, so the result is
        // ascending trigger time.
        times.sort(null);
        return times;
    }

    private void runStartedServices() throws Exception {
        Intent started;
        // Keeps taking services until the queue is empty, so services started while running
        // earlier ones are run too.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            AlarmJobsTest.run(started);
        }
    }
}
