/*
 * Reacts to a time zone change by re-registering the daily check alarm, whose trigger time is
 * computed in local time, and restarting the repeating-alarm and UpdateAlarm services, the same
 * steps BootReceiver takes after its notifications.
 */
package drarinix.free.recall.startuproutine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import drarinix.free.recall.R;
import drarinix.free.recall.meldeservice.UpdateAlarm;
import drarinix.free.recall.meldeservice.wiederholungen.SetRepeatingAlarms;

public class timeZoneChanging extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		
		try {
			if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				new StartupReminders(context).scheduleDailyCheck();

				Intent serviceIntent = new Intent(context,
						SetRepeatingAlarms.class);
				serviceIntent.setAction("SetWiederholenAlarm");
				context.startService(serviceIntent);

				context.startService(new Intent(context, UpdateAlarm.class));
			}
		} catch (Exception e) {
			Toast.makeText(context, context.getResources().getString(R.string.toast_timeZoneChanged), Toast.LENGTH_LONG).show();
		}
	}

}
