package drarinix.free.recall.meldeservice.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import drarinix.free.recall.R;
import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.options.PrefsStore;

/**
 * The alarm screen: shows the reminder's title and details, rings the alarm tone (when the
 * putExtraIngnoreSound flag, the reminder's sound value, is 1) and vibrates as set, until it is
 * dismissed or repeated in five minutes through AlarmReceiver.
 */
public class AlarmActivity extends Activity {
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long REPEAT_DELAY = 5 * 60 * 1000;
    /**
     * A 0 ms wait, then 1000 ms on and 1000 ms off; repeat index 0 in vibrate() loops the pattern
     * from the start until cancel().
     */
    private long[] vibratePattern = {0, 1000, 1000};
    private MediaPlayer player;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the screen show over the lock screen, switches the display on and keeps it on while
        // the alarm rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_alarm);

        final String title = getIntent().getStringExtra("putExtraAlarmTitle");
        final String details = getIntent().getStringExtra("putExtraAlarmDetails");
        // A missing extra counts as 1, so the tone rings unless the sender passes another value.
        final int sound = getIntent().getIntExtra("putExtraIngnoreSound", 1);
        ((TextView) findViewById(R.id.textViewAlarmTitel)).setText(title);
        ((TextView) findViewById(R.id.textViewAlarmDetails)).setText(details);

        PrefsStore settings = new PrefsStore(getApplicationContext());
        if (sound == 1) {
            startTone(settings);
        }
        if (settings.isVibrationAlarm()) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibratePattern, 0);
        }

        findViewById(R.id.buttonAlarmBeenden).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlarm();
                finish();
            }
        });
        findViewById(R.id.buttonAlarmWiederholen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlarm();
                scheduleRepeat(title, details, sound);
                finish();
            }
        });
    }

    /**
     * Loops the stored alarm tone on the alarm stream; the stored volume runs from 0 to 15. A
     * muted or unreadable tone leaves the alarm silent.
     */
    private void startTone(PrefsStore settings) {
        try {
            // A stored 15 gives full volume 1.0 and 0 mutes; for example 9 / 15f gives 0.6.
            float volume = settings.getVolume() / 15f;
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(this, settings.getRingtoneUri());
            player.setLooping(true);
            player.setVolume(volume, volume);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.i(getClass().getName(), "Alarmton: " + e);
            // Cleared so stopAlarm skips a player that never started.
            player = null;
        }
    }

    /**
     * Sets an alarm for AlarmReceiver's repeat branch, which opens this screen again with the same
     * extras. The request code comes from the repeat time, so each put-off screen keeps its own
     * alarm.
     */
    private void scheduleRepeat(String title, String details, int sound) {
        Intent repeat = new Intent(this, AlarmReceiver.class);
        repeat.setAction("drarinix.action.alarm.repeat");
        repeat.putExtra("putExtraAlarmTitle", title);
        repeat.putExtra("putExtraAlarmDetails", details);
        repeat.putExtra("putExtraIngnoreSound", sound);
        long at = System.currentTimeMillis() + REPEAT_DELAY;
        // (int) at keeps only the low 32 bits of the millisecond time. Two repeats set in the same
        // millisecond would share a code, and FLAG_UPDATE_CURRENT would give the second one's
        // extras to both.
        PendingIntent pi = PendingIntent.getBroadcast(this, (int) at, repeat, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // From API 23 the exact alarm also fires while the device is idle in Doze; older versions
        // use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
        } else {
            alarm.setExact(AlarmManager.RTC_WAKEUP, at, pi);
        }
    }

    /**
     * The fields are nulled after release, so a later call from onDestroy after a button press
     * does nothing.
     */
    private void stopAlarm() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops sound and vibration when the screen goes away without a button press.
        stopAlarm();
        super.onDestroy();
    }
}
