/*
 * Turns the pre-alarm broadcast into a start of FinalMessageService. Only the receiveAlarm action
 * is handled; its ExtraTime is passed on unchanged under the startsynch action, and other actions
 * are ignored.
 */
package drarinix.free.recall.meldeservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PreAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("drarinix.action.synchmen.receiveAlarm")) {
            Intent in = new Intent(context, FinalMessageService.class);
            in.setAction("drarinix.action.synchmen.startsynch");
            in.putExtra("ExtraTime", intent.getExtras().getLong("ExtraTime"));
            context.startService(in);
        }
    }
}
