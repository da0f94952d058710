/*
 * Handles the two alarm broadcasts under a partial wake lock held only for the length of
 * onReceive. For the receiveAlarm action it schedules a PreAlarmReceiver through
 * ReminderDatabase.setAlarm a few seconds before the time in the ExtraTime extra, passing along
 * the piID extra and the unshifted ExtraTime. For the repeat action it opens AlarmActivity
 * directly, copying the title, details and sound flag from the incoming intent. Any other action
 * only logs.
 */
package drarinix.free.recall.meldeservice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.meldeservice.alarm.AlarmActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmReceiverWakeLock");
        wakeLock.acquire();
        Log.i(this.getClass().getName(), "Received Broadcast");
        Log.i("Final:", "Deine uhrzeit: " + intent.getExtras().getLong("ExtraTime"));

        if (intent.getAction().equals("drarinix.action.synchmen.receiveAlarm")) {
            Log.i(this.getClass().getName(), "Setzte onShotMin Alarm");
            ReminderDatabase reminderDatabase = new ReminderDatabase(context);
            Calendar alarmTime = new GregorianCalendar();
            // The lead time depends on the platform: with ExtraTime at 12:00:00, Marshmallow and
            // later get the pre-alarm at 11:59:55, and older releases at 11:59:35.
            alarmTime.setTimeInMillis(intent.getExtras().getLong("ExtraTime"));
            Log.i(this.getClass().getName(), "EndZeit: " + alarmTime.get(Calendar.SECOND));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   //Marshmallow
                alarmTime.add(Calendar.SECOND, -5);
            } else {
                alarmTime.add(Calendar.SECOND, -25);
            }
            Log.i(this.getClass().getName(), "EndZeit(Neu): " + alarmTime.get(Calendar.SECOND));
            // The shifted time only decides when the pre-alarm fires; the last argument keeps the
            // original ExtraTime, so later stages still aim at the real due time.
            reminderDatabase.setAlarm(alarmTime.getTimeInMillis(), intent.getExtras().getInt("piID"), new PreAlarmReceiver(),intent.getExtras().getLong("ExtraTime"));
        } else if (intent.getAction().equals("drarinix.action.alarm.repeat")) {
            Log.i(this.getClass().getName(), "5 Minuten-Alarm");
            Intent alarmActIntent = new Intent(context, AlarmActivity.class);
            alarmActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alarmActIntent.putExtra("putExtraAlarmTitle", intent.getStringExtra("putExtraAlarmTitle"));
            alarmActIntent.putExtra("putExtraAlarmDetails", intent.getStringExtra("putExtraAlarmDetails"));
            // When the extra is absent, the sound flag defaults to 1.
            alarmActIntent.putExtra("putExtraIngnoreSound", intent.getIntExtra("putExtraIngnoreSound", 1));
            context.startActivity(alarmActIntent);
        }
        wakeLock.release();
    }
}
