/*
 * Waits in a background thread until two seconds after the time in the ExtraTime extra, then hands
 * that time to SynchMen through AlarmReceiver.startWakefulService. Each start command spawns its
 * own DelayedAlarmTask. A static counter tracks tasks not yet finished, and the task that brings
 * it back to zero stops the service. One partial wake lock, created in onCreate and acquired on
 * the first start, keeps the CPU running during the wait and is released in onDestroy.
 */
package drarinix.free.recall.meldeservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import drarinix.free.recall.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicInteger;

public class FinalMessageService extends Service {


    private PowerManager.WakeLock wakeLock;
    private Calendar calendar;
    /**
     * Static, yet recreated in onCreate, so each service instance counts its own tasks from zero.
     */
    private static AtomicInteger threadCounter;

    public FinalMessageService() {
        Log.i(this.getClass().getName(), "FinalMessageService() -- Contructor");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(this.getClass().getName(), "onCreated()");
        threadCounter = new AtomicInteger();
        calendar = new GregorianCalendar();
        PowerManager pwm = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
        wakeLock = pwm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FinalMessageWakelock");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            // The lock is acquired only while not held, so repeated start commands share one hold,
            // which onDestroy releases once.
            if (wakeLock != null) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                    Log.i(this.getClass().getName(), "Lock aquired");
                }
            }
        } catch (Exception e) {
        }
        // The shared calendar is overwritten on each start; each task receives its delay as a
        // number computed here, not the calendar itself.
        calendar.setTimeInMillis(intent.getExtras().getLong("ExtraTime"));
        if (System.currentTimeMillis() < calendar.getTimeInMillis()) {
            Log.i(this.getClass().getName(), "Zukunft");
            // For a due time ten seconds ahead the task gets 10000 ms, which its constructor
            // raises to 12000 ms; a past due time gives 0, raised to 2000 ms.
            new Thread(new DelayedAlarmTask(calendar.getTimeInMillis() - System.currentTimeMillis(), intent)).start();
        } else if (System.currentTimeMillis() >= calendar.getTimeInMillis()) {
            Log.i(this.getClass().getName(), "Vergangenheit");
            new Thread(new DelayedAlarmTask(0, intent)).start();
        } else {
            Log.i(this.getClass().getName(), "Timer error.");
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.toast_Zeitfehler), Toast.LENGTH_LONG).show();
        }
        // REDELIVER_INTENT makes the system restart the service with the same intent if its
        // process is killed before the command finishes, so the wait resumes instead of being
        // lost.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(this.getClass().getName(), "Service zerstört");
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Worker Thread
     */
    private class DelayedAlarmTask implements Runnable {
        private long delayMillis;
        private Intent intent;

        DelayedAlarmTask(long delayMillis, Intent intent) {
            Log.i(this.getClass().getName(), "new warteschlange()");
            Log.i(this.getClass().getName(), "Created: " + this);
            threadCounter.incrementAndGet();
            this.delayMillis = delayMillis + 2000;
            this.intent = intent;
        }

        public void run() {
            try {
                Thread.sleep(delayMillis);
                Log.i(this.getClass().getName(), "Starting runnable");
                Intent i = new Intent(getApplicationContext(), SynchMen.class);
                i.putExtra("ExtraTime", intent.getExtras().getLong("ExtraTime"));
                // startWakefulService takes a wake lock for SynchMen that lasts until
                // completeWakefulIntent is called with this intent; SynchMen does that on its next
                // intent or in onDestroy.
                AlarmReceiver.startWakefulService(getApplicationContext(), i);
                Log.i(this.getClass().getName(), "Destroyed: " + this);
                // With two pending alarms, the first task to finish leaves the service running and
                // the second stops it.
                if (threadCounter.decrementAndGet() == 0) {
                    Log.i(this.getClass().getName(), "ThreadCounter: " + threadCounter);
                    stopSelf();
                }
            } catch (Exception e) {
                Log.i(this.getClass().getName(), "" + e);
            }
        }
    }
}
