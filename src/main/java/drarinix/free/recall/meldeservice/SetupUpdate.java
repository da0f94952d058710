/*
 * Takes a partial wake lock and releases it again at once for any broadcast it receives. It reads
 * nothing from the intent and schedules nothing.
 */
package drarinix.free.recall.meldeservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class SetupUpdate extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SetupUpdateWakeLock");
        // The lock is released before the method returns, which drops the reference.
        wakeLock.acquire();
        wakeLock.release();
    }
}
