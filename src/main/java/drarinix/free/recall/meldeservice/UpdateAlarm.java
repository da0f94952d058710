/*
 * Registers an alarm again for each row of the stored user's active reminder schedule, holding a
 * partial wake lock while an intent is processed. For every row it builds the due moment from the
 * date column, parsed as day.month.four-digit year, and from the hour and minute columns. It then
 * passes that moment and the row ID to ReminderDatabase.setAlarm, with an AlarmReceiver as the
 * target. Nothing is scheduled while the stored username equals ERROR:USERNAME, and any exception
 * that escapes the update is reported with a toast.
 */
package drarinix.free.recall.meldeservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.options.PrefsStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class UpdateAlarm extends IntentService {
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private ReminderDatabase database;
    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    private PrefsStore settings;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public UpdateAlarm() {
        super("UpdateAlarmSupername");
    }

    @Override
    protected void onHandleIntent(Intent in) {
        database = new ReminderDatabase(getApplicationContext());
        settings = new PrefsStore(getApplicationContext());
        powerManager = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
        // The lock taken for the previous intent is released first; the last one in onDestroy.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLockUpdateAlarm");
        wakeLock.acquire();
        try {
            // When the username check skips scheduling, the wake lock is still held until the next
            // intent or onDestroy.
            if (!settings.getUsername().equals("ERROR:USERNAME")) {
                calendar = new GregorianCalendar();
                dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                updateAlarms();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.toast_AchtungAlarmUpdateError), Toast.LENGTH_LONG).show();
            Log.i(this.getClass().getName(), "try(): " + e);
        }
    }

    private void updateAlarms() {
        try {
            Cursor cursor = database.getActiveReminderSchedule(settings.getUsername());
            // On an empty cursor getCount is 0 and the loop body never runs.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                try {
                    calendar.setTime(dateFormat.parse(cursor.getString(cursor.getColumnIndex("Timeout_Datum"))));
                    // setTime leaves the parsed date at midnight, and these calls move it to the
                    // due minute: hour 7 and minute 30 give 07:30:00 on that day.
                    calendar.set(Calendar.HOUR_OF_DAY, cursor.getInt(cursor.getColumnIndex("Ablauf_Stunden")));
                    calendar.set(Calendar.MINUTE, cursor.getInt(cursor.getColumnIndex("Ablauf_Minuten")));
                    calendar.set(Calendar.SECOND, 0);
                } catch (ParseException e) {
                    Log.i(this.getClass().getName(), "updateAlarms(): " + e);
                }
                // The current time is passed as the last argument, whereas AlarmReceiver passes
                // the due time in the same position when it schedules the pre-alarm.
                database.setAlarm(calendar.getTimeInMillis(), cursor.getInt(cursor.getColumnIndex("ID")), new AlarmReceiver(), System.currentTimeMillis());
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.i(this.getClass().getName(), "UpdateAlarm_Neustart(): " + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lock taken for the last intent.
        wakeLock.release();
    }
}
