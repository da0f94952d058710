/*
 * Shows the reminders due now. On each intent it takes a fresh partial wake lock and reads the
 * user's settings, then handles the repeating reminders for the current weekday and afterwards the
 * one-off reminders for the current date and time. Alarm-type reminders (getAlarm() == 1) open
 * AlarmActivity; the others post a notification. When a query returns two or more reminders, the
 * alarm-type ones among them are merged into one AlarmActivity. One-off reminders are deleted
 * after showing and repeating ones are marked as shown today; both are archived first when
 * archiving is on.
 */
package drarinix.free.recall.meldeservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.time.DateTimeHelper;
import drarinix.free.recall.hauptdateien.MainActivity;
import drarinix.free.recall.meldeservice.alarm.AlarmActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SynchMen extends IntentService {
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Pattern in milliseconds: wait 100, vibrate 2000, pause 500, vibrate 2000. Once it is set to
     * null because vibration is off, it stays null for later intents handled by the same instance.
     */
    long vibratePattern[] = {100, 2000, 500, 2000};
    private String username;
    public int cursorCount = 0;
    private ReminderDatabase database;
    private DateTimeHelper timeSettings;
    /**
     * Holds the previous intent so its wakeful hold can be completed when the next intent arrives
     * or the service is destroyed.
     */
    private Intent intent;
    private PrefsStore settings;

    public SynchMen() {
        super("SynchMenDoWork");
    }

    @Override
    protected void onHandleIntent(Intent in) {
        powerManager = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
        // A new lock is created on every intent; the one taken for the previous intent, and its
        // wakeful hold, are released first, and the last ones in onDestroy.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (intent != null) {
            // completeWakefulIntent ends the wake lock that startWakefulService took for that
            // earlier intent.
            AlarmReceiver.completeWakefulIntent(intent);
        }
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MainActivity");
        try {
            intent = in;
            if (wakeLock != null) {
                wakeLock.acquire();
                Log.i(this.getClass().getName(), "Lock aquired");
            }
        } catch (Exception e) {
        }
        Log.i("RCService: ", "Service started.");

        //Einstellungen
        settings = new PrefsStore(getApplicationContext());
        username = settings.getUsername();

        //Init. Datenbank
        database = new ReminderDatabase(getApplicationContext());
        timeSettings = new DateTimeHelper(getApplicationContext(),username);
        Log.i(this.getClass().getName(), "SynchMen started.");

        if (!settings.isVibration()) {
            vibratePattern = null;
        }
        // The order matters: checkReminders closes the database at its end, so the repeating
        // check, which still writes to it, has to run first.
        checkRepeatReminders();
        checkReminders();
    }

    public void checkReminders() {
        Log.i(this.getClass().getName(), "checkErinnerungenData()");
        Cursor cursor = database.getReminderByDateTime(username,timeSettings.getDate(),timeSettings.getTimeAsNumber());
        List<Reminder> reminderList = new AlarmHandler(getApplicationContext(),username).readItems(cursor);

        // Merging starts only at two results. A single result is left to the loop below. With two
        // or more, every alarm-type reminder is pulled out, even when it is the only alarm among
        // them, and shown in one combined AlarmActivity.
        if (reminderList.size() >= 2) {
            String title = "";
            String detail = "";
            int sound = 0;
            List<Reminder> alarms = new ArrayList<>();
            Iterator<Reminder> iterator = reminderList.iterator();
            while (iterator.hasNext()) {
                Reminder current = iterator.next();
                if (current.getAlarm() == 1) {
                    alarms.add(current);
                    iterator.remove();
                }
            }
            for (Reminder alarm : alarms) {
                // Each title and detail gets a trailing newline, so alarms titled A and B give A,
                // newline, B, newline; the sound flag is taken from the last alarm.
                title += alarm.getTitle() + "\n";
                detail += alarm.getDetails() + "\n";
                sound = alarm.getSound();
                // Each merged one-off is shown now, so it is archived (when set) and deleted here,
                // as in the loop below.
                if (settings.isArchive()) {
                    database.archiveReminder(alarm);
                }
                updateReminder(alarm);
            }
            if (!alarms.isEmpty()){
                startAlarmActivity(getApplicationContext(),title,detail,sound);
            }
        }
        // After a merge only non-alarm reminders remain here; with fewer than two results, an
        // alarm reaches this loop and gets its own AlarmActivity.
        for (Reminder reminder : reminderList) {
            try {
                Log.i("RCService: ", "Notification(true)");
                Log.i("RCService: ", "CursorCount: " + reminderList.size());
                if (reminder.getAlarm() == 1) {
                    startAlarmActivity(getApplicationContext(),reminder.getTitle(),reminder.getDetails(),reminder.getSound());
                } else {
                    showNotification(getApplicationContext(),reminder.getTitle(),reminder.getDetails(),reminder.getCreationDate() + " - Recall");
                }

                // Archiving has to come before updateReminder, because that call deletes the row;
                // both branches delete it.
                if (settings.isArchive()) {
                    database.archiveReminder(reminder);
                    updateReminder(reminder);
                }else{
                    updateReminder(reminder);
                }
            } catch (IndexOutOfBoundsException e) {
                Log.i(this.getClass().getName(), "checkErinnerungsData(): " + e);
            }
        }
        cursor.close();
        // The database is closed here and reopened at the start of the next intent.
        database.close();
    }

    /**
     * Deletes the reminder row matched by username, title, alarm time and ID.
     */
    void updateReminder(Reminder reminder){
        database.deleteReminder(username,reminder.getTitle(),reminder.getAlarmTime(),reminder.getReminderId());
    }

    private void checkRepeatReminders() {
        Log.i(this.getClass().getName(), "checkErinnerungenDataWiederholen()");
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Log.i(this.getClass().getName(), "Wochentag: " + calendar.get(Calendar.DAY_OF_WEEK));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the query receives the weekday
        // of the current moment.
        Cursor cursor = database.getRepeatingRemindersForDay(username,calendar.get(Calendar.DAY_OF_WEEK),0);
        AlarmHandler alarmHandler = new AlarmHandler(getApplicationContext(),username);
        // The query gets no time argument, so the current minute is checked in code, both in the
        // merge step and again in the loop below.
        List<Reminder> remindersRepeat = alarmHandler.removeBeyondLimit(alarmHandler.readItems(cursor));

        if (remindersRepeat.size() >= 2) {
            String title = "";
            String detail = "";
            int sound = 0;
            List<Reminder> alarms = new ArrayList<>();
            Iterator<Reminder> iterator = remindersRepeat.iterator();
            while (iterator.hasNext()) {
                Reminder current = iterator.next();
                // Only alarms due this minute are merged, as the loop below fires only those.
                if (current.getAlarm() == 1 && current.getAlarmTime() == timeSettings.getTimeAsNumber()) {
                    alarms.add(current);
                    iterator.remove();
                }
            }
            for (Reminder alarm : alarms) {
                title += alarm.getTitle() + "\n";
                detail += alarm.getDetails() + "\n";
                sound = alarm.getSound();
                // As in the loop below, applyRepeatDate gives the archive copy today's date.
                if (settings.isArchive() && alarmHandler.applyRepeatDate(alarm)) {
                    database.archiveReminder(alarm);
                }
                // Every merged alarm is marked as shown today, whether or not it was archived.
                database.setShownToday(username, alarm.getReminderId(), alarm.getAlarmTime(), true);
            }
            if (!alarms.isEmpty()){
                startAlarmActivity(getApplicationContext(),title,detail,sound);
            }
        }
        for (Reminder reminder : remindersRepeat) {
            try {
                // A reminder fires only when applyRepeatDate returns true and its alarm time
                // equals the current time number. Merged alarms were already removed from this
                // list, so they do not fire twice.
                if (alarmHandler.applyRepeatDate(reminder)) {
                    Log.i("RCService: ", "Notification(true) WIEDERHOLUNG");
                    Log.i("RCService: ", "Cursor: " + cursorCount);
                    if (reminder.getAlarmTime() == timeSettings.getTimeAsNumber()){
                        if (reminder.getAlarm() == 1) {
                            startAlarmActivity(getApplicationContext(),reminder.getTitle(),reminder.getDetails(),reminder.getSound());
                        } else {
                            showNotification(getApplicationContext(),reminder.getTitle(),reminder.getDetails(),reminder.getCreationDate() + " - Recall");
                        }
                        if (settings.isArchive()){
                            database.archiveReminder(reminder);
                        }
                        // Only reminders that actually fired here are marked as shown today.
                        database.setShownToday(username,reminder.getReminderId(),reminder.getAlarmTime(),true);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                Log.i(this.getClass().getName(), "Wiederholen Fehler: " + e);
            }
        }
        // Only the cursor is closed; the database stays open for checkReminders.
        cursor.close();
    }

    private void startAlarmActivity(Context context,String title, String details, int sound) {
        Intent intent = new Intent(context, AlarmActivity.class);
        // These extra keys match the ones AlarmReceiver copies for its repeat action.
        intent.putExtra("putExtraIngnoreSound", sound);
        intent.putExtra("putExtraAlarmTitle", title);
        intent.putExtra("putExtraAlarmDetails", details);
        // NEW_TASK is required to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void showNotification(Context context, String title, String details, String description) {
        // nextInt(8999) gives 0 to 8998, so IDs range from 1000 to 9998. A random ID keeps earlier
        // notifications visible, while a repeated ID replaces the notification that holds it.
        int notificationID = new Random().nextInt(8999) + 1000;
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        // Non-empty details go on top: details Buy milk with description X - Recall give Buy milk,
        // newline, X - Recall.
        if (!details.isEmpty()) {
            description = details + "\n" + description;
        }

        Notification noti = new NotificationCompat.Builder(context)
                .setTicker("Recall: " + title)
                .setContentTitle(title).setContentText(description)
                .setVisibility(settings.getNotificationVisibility())
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.ic_noti_white_blue)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification_calendar))
                .setSound(settings.getSoundUri())
                .setVibrate(vibratePattern)
                .setLights(Color.BLUE, 1000, 550)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .build();

        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        noti.flags |= Notification.FLAG_SHOW_LIGHTS;
        noti.flags = settings.getNotificationVisibility() | noti.flags;
        noti.priority = Notification.PRIORITY_HIGH;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, noti);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lock for the last handled intent and completes its wakeful hold; earlier
        // ones were ended in onHandleIntent.
        wakeLock.release();
        AlarmReceiver.completeWakefulIntent(intent);
        Log.i(this.getClass().getName(), "Service wird zerstört");
    }
}
