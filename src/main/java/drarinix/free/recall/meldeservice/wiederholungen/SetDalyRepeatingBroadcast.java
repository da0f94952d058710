/*
 * Clears the shown-today mark of the weekly reminders the database returns for today's weekday,
 * then starts SetRepeatingAlarms to set alarms again. The database query and AlarmHandler both use
 * the username stored in PrefsStore.
 */
package drarinix.free.recall.meldeservice.wiederholungen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.options.PrefsStore;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Receives the daily check just before midnight: the weekly reminders shown today are marked to
 * be shown again, and SetRepeatingAlarms sets the alarms of their next days.
 */
public class SetDalyRepeatingBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action returns at once, so only this receiver's own broadcast does work.
        if (!"drarinix.action.synchmen.setrepeating".equals(intent.getAction())) {
            return;
        }
        String username = new PrefsStore(context).getUsername();
        ReminderDatabase database = new ReminderDatabase(context);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        int today = new GregorianCalendar().get(Calendar.DAY_OF_WEEK);
        Cursor cursor = database.getRepeatingRemindersForDay(username, today, 1);
        for (Reminder reminder : new AlarmHandler(context, username).readItems(cursor)) {
            database.setShownToday(username, reminder.getReminderId(), reminder.getAlarmTime(), false);
        }
        // readItems has walked the whole cursor by now, so it can be closed.
        cursor.close();

        Intent serviceIntent = new Intent(context, SetRepeatingAlarms.class);
        // SetRepeatingAlarms returns at once for any other action, so this string must match its
        // check exactly.
        serviceIntent.setAction("SetWiederholenAlarm");
        context.startService(serviceIntent);
    }
}
