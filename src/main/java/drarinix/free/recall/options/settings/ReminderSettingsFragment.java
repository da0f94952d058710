/*
 * Settings screen for reminder notifications and alarms: the notification and alarm sounds,
 * vibration for each, archiving, the alarm volume and whether notification content is hidden.
 * onCreate opens PrefsStore. onCreateView binds the views, fills them from stored values through
 * the load and update helpers, then attaches listeners that write each change straight back. The
 * two sound entries launch the system ringtone picker with request codes 5 and 6. onActivityResult
 * uses those codes to decide which preference to store and which label to refresh.
 */
package drarinix.free.recall.options.settings;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import drarinix.free.recall.R;
import drarinix.free.recall.options.PrefsStore;

public class ReminderSettingsFragment extends Fragment {

    private TextView ringtoneText;
    private CheckBox archiveCheck;
    private CheckBox vibrationCheck;

    private TextView alarmSoundText;
    private CheckBox alarmVibrationCheck;

    private TextView volumeText;
    private SeekBar volumeSeekBar;

    private CheckBox hideRemindersCheck;

    //Design
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

    /**
     * Created in onCreate and read by every load and update helper, so onCreateView relies on
     * onCreate having run first.
     */
    private PrefsStore preferences;

    public ReminderSettingsFragment() {
        //Empty Constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PrefsStore(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_optionen_erinnerungen, container, false);

        ringtoneText = (TextView) rootView.findViewById(R.id.textViewOptionenErinnerungenTon);
        archiveCheck = (CheckBox) rootView.findViewById(R.id.checkboxArchivieren);
        vibrationCheck = (CheckBox) rootView.findViewById(R.id.checkBoxVibration);

        alarmSoundText = (TextView) rootView.findViewById(R.id.textViewSoundAlarm);
        alarmVibrationCheck = (CheckBox) rootView.findViewById(R.id.checkBoxVibrationAlarm);

        volumeText = (TextView) rootView.findViewById(R.id.seekBarText);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.seekBarErinnerungeOptions);

        hideRemindersCheck = (CheckBox) rootView.findViewById(R.id.checkBoxErinnerungenAusblenden);


        // Initial values are set before any listener is attached, so the setProgress call in
        // loadVolume does not reach the seekbar listener.
        updateRingtone();
        loadArchive();
        loadVibration();

        updateAlarmRingtone();
        loadAlarmVibration();

        loadVolume();

        loadHideReminders();


        ringtoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ringtoneText.setAnimation(fadeAnimation);

                // Request code 5 marks the notification-sound picker. Only notification sounds are
                // listed, and a null existing URI opens the picker with nothing preselected.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                startActivityForResult(intent, 5);
            }
        });


        // Click listeners rather than change listeners, so only user taps store a value, not the
        // setChecked calls in the load helpers.
        archiveCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.setArchive(archiveCheck.isChecked());
            }
        });

        vibrationCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.setVibration(vibrationCheck.isChecked());
            }
        });

        alarmVibrationCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                preferences.setVibrationAlarm(alarmVibrationCheck.isChecked());

            }
        });

        alarmSoundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmSoundText.setAnimation(fadeAnimation);

                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // Request code 6 marks the alarm-sound picker, which lists every ringtone type.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                startActivityForResult(intent, 6);
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // While the user drags, only the label follows the thumb; nothing is stored here.
                volumeText.setText(getString(R.string.txt_opt_seekBarTextVolumen) + " " + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is saved only when the thumb is released, so one drag produces a
                // single write.
                preferences.setVolume(seekBar.getProgress());
                volumeText.setText(getString(R.string.txt_opt_seekBarTextVolumen) + " " + seekBar.getProgress());
            }
        });

        hideRemindersCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked stores VISIBILITY_PRIVATE, under which a secure lock screen shows the
                // notification but hides its content; unchecked stores VISIBILITY_PUBLIC.
                if (hideRemindersCheck.isChecked()) {
                    preferences.setNotificationVisibility(Notification.VISIBILITY_PRIVATE);
                } else {
                    preferences.setNotificationVisibility(Notification.VISIBILITY_PUBLIC);
                }

            }
        });

        return rootView;
    }

    //Launched from startActivityForResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any OK result for code 5 or 6 first stores "MUTED". The block below overwrites it with
        // the picked URI when the picker returned one. Choosing Silent in the picker gives a null
        // URI, so "MUTED" stays stored.
        if (resultCode == Activity.RESULT_OK) {
            Log.i(this.getClass().getName(), "UriCode: Muted");

            if (requestCode == 5) {
                preferences.setSound("MUTED");
                updateRingtone();
            }

            if (requestCode == 6) {
                preferences.setRingtone("MUTED");
                updateAlarmRingtone();
            }

        }

        // Runs after the MUTED default above, so a non-null picked URI always replaces it.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 5 || requestCode == 6) {
                Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                if (uri != null) {
                    if (requestCode == 5) {
                        preferences.setSound(uri.toString());
                        updateRingtone();
                    } else if (requestCode == 6) {
                        preferences.setRingtone(uri.toString());
                        updateAlarmRingtone();
                    }
                    Log.i("PREFERENCES:", "Sound: " + uri.toString());
                }
            }
        }
    }

    /**
     * Resolves the stored notification-sound URI to a Ringtone and shows its title, or the silent
     * text when there is none.
     */
    private void updateRingtone() {
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), preferences.getSoundUri());

        // A stored "MUTED" value yields no playable ringtone (or one titled "MUTED"), which is
        // shown as the localized silent text.
        if (ringtone == null || ringtone.getTitle(getActivity()).equals("MUTED")) {
            ringtoneText.setText(R.string.txt_stumm);
        } else {
            ringtoneText.setText(ringtone.getTitle(getActivity()));
        }
    }

    private void loadArchive() {
        archiveCheck.setChecked(preferences.isArchive());
    }

    private void loadVibration() {
        vibrationCheck.setChecked(preferences.isVibration());
    }


    private void loadAlarmVibration() {
        alarmVibrationCheck.setChecked(preferences.isVibrationAlarm());
    }

    /**
     * Same lookup as updateRingtone, but for the alarm sound saved through setRingtone.
     */
    private void updateAlarmRingtone() {
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), preferences.getRingtoneUri());

        if (ringtone == null || ringtone.getTitle(getActivity()).equals("MUTED")) {
            alarmSoundText.setText(R.string.txt_stumm);
        } else {
            alarmSoundText.setText(ringtone.getTitle(getActivity()));
        }
    }

    private void loadVolume() {
        // The stored volume is narrowed to int because SeekBar progress is an int.
        int localVolume = (int) preferences.getVolume();

        volumeText.setText(getString(R.string.txt_opt_seekBarTextVolumen) + " " + localVolume);
        volumeSeekBar.setProgress(localVolume);
    }

    private void loadHideReminders() {
        // If the stored value is neither PRIVATE nor PUBLIC, the checkbox keeps the state set by
        // its layout.
        if (preferences.getNotificationVisibility() == Notification.VISIBILITY_PRIVATE) {
            hideRemindersCheck.setChecked(true);
        } else if (preferences.getNotificationVisibility() == Notification.VISIBILITY_PUBLIC) {
            hideRemindersCheck.setChecked(false);
        }
    }
}
