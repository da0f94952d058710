/*
 * Sets an alarm for each weekly reminder of the stored user, after moving the reminder to its next
 * due date. AlarmHandler picks the date and the database sets the alarm. The loop reads every
 * reminder and skips those whose repeat value is not 1. The alarm time is an HHMM number, compared
 * directly with the current time from DateTimeHelper. SetDalyRepeatingBroadcast starts this
 * service with the action checked below.
 */
package drarinix.free.recall.meldeservice.wiederholungen;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.time.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Alarms are lost at boot: sets the alarm of each of the logged-in user's weekly reminders again,
 * for its next due weekday and time.
 */
public class SetRepeatingAlarms extends IntentService {

    public SetRepeatingAlarms() {
        super("SetRepeatingAlarms");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action does nothing.
        if (intent == null || !"SetWiederholenAlarm".equals(intent.getAction())) {
            return;
        }
        String username = new PrefsStore(getApplicationContext()).getUsername();
        // This string stands for "no user"; nothing is scheduled then.
        if (username.equals("ERROR:USERNAME")) {
            return;
        }
        ReminderDatabase database = new ReminderDatabase(getApplicationContext());
        AlarmHandler handler = new AlarmHandler(getApplicationContext(), username);
        // Same HHMM form as getAlarmTime, so the two compare as plain ints: 14:30 is 1430.
        int now = new DateTimeHelper(getApplicationContext(), username).getTimeAsNumber();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

        Cursor cursor = database.getAllReminders(username);
        for (Reminder reminder : handler.readItems(cursor)) {
            if (reminder.getRepeat() != 1) {
                continue;
            }
            // Today if it is one of its weekdays and its time is still ahead, else its next weekday
            if (!handler.applyRepeatDate(reminder) || reminder.getAlarmTime() <= now) {
                // Runs when applyRepeatDate returns false, or when the time is not still ahead; an
                // equal time counts as passed. Example: now 1430 and alarm 1430 moves the reminder
                // to its next weekday.
                handler.setWeekdayDate(reminder);
            }
            try {
                Calendar due = new GregorianCalendar();
                // A date that is not dd.MM.yyyy throws ParseException; only that reminder is
                // skipped and the loop goes on.
                due.setTime(dateFormat.parse(reminder.getExpiryDate()));
                // Splits HHMM: 730 gives hour 7, minute 30. Seconds and milliseconds stay 0 from
                // the parsed midnight.
                due.set(Calendar.HOUR_OF_DAY, reminder.getAlarmTime() / 100);
                due.set(Calendar.MINUTE, reminder.getAlarmTime() % 100);
                // A due time that is not in the future gets no alarm.
                if (due.getTimeInMillis() > System.currentTimeMillis()) {
                    database.setAlarm(due.getTimeInMillis(), reminder.getReminderId(), new AlarmReceiver(), System.currentTimeMillis());
                }
            } catch (ParseException e) {
                Log.i(getClass().getName(), "setRepeatingAlarms(): " + e);
            }
        }
        // Both are closed only after the loop, since readItems and setAlarm use them.
        cursor.close();
        database.close();
    }
}
