/*
 * On boot, notifies today's repeating reminders whose time has passed and missed one-time
 * reminders, re-registers the daily check alarm, then starts the SetRepeatingAlarms and
 * UpdateAlarm services.
 */
package drarinix.free.recall.startuproutine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import drarinix.free.recall.meldeservice.UpdateAlarm;
import drarinix.free.recall.meldeservice.wiederholungen.SetRepeatingAlarms;

public class BootReceiver extends BroadcastReceiver {




	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i(getClass().getName(), "BOOTING");
		
		StartupReminders startup = new StartupReminders(context);
		// Repeating reminders are handled first, then one-time misses, so their archiving and
		// deletion finish before the alarm services start.
		startup.notifyDueReminders();
		startup.checkMissedReminders();
		startup.scheduleDailyCheck();
		
		Intent serviceIntent = new Intent(context, SetRepeatingAlarms.class);
		serviceIntent.setAction("SetWiederholenAlarm");
		context.startService(serviceIntent);
		
		context.startService(new Intent(context, UpdateAlarm.class));
		
		
	}

	
	
	
	
}
