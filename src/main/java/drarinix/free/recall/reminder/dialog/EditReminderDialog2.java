/*
 * Presents one reminder in a dialog, lets the user flip its alarm and sound flags, and saves them
 * on the done button. The constructor fills the text views from the reminder, then sets each
 * toggle's text, icon and flag from the reminder's stored values. The toggle listeners flip their
 * flag, swap text and icon together, and mark the dialog as modified. saveReminder writes the
 * flags and the weekday set copied from the reminder to the database under the username from
 * PrefsStore, reports the outcome in a toast and closes the dialog.
 */
package drarinix.free.recall.reminder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.reminders.list.SearchFragment;
import drarinix.free.recall.reminders.list.TodoListFragment;

@SuppressWarnings({"ConstantConditions", "Annotator"})
public class EditReminderDialog2 extends Dialog {

    private Reminder reminder;
    private boolean mondayChecked = false;
    private boolean tuesdayChecked = false;
    private boolean wednesdayChecked = false;
    private boolean thursdayChecked = false;
    private boolean fridayChecked = false;
    private boolean saturdayChecked = false;
    private boolean sundayChecked = false;
    // These flags mirror the on-screen toggles and are what saveReminder writes; they start false
    // and are set from the reminder further down in the constructor.
    private boolean alarmEnabled = false;
    private boolean soundEnabled = false;
    // Set by any alarm or sound tap, even if a second tap restores the first state; it only
    // decides whether saveReminder sends refresh requests.
    private boolean modified = false;

    TextView titleView, detailsView, createdView, expiryDateView, expiryTimeView, alarmToggleView, soundToggleView, repeatToggleView;
    ImageView alarmImage, soundImage, repeatImage;
    TextView mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView, sundayView;

    public EditReminderDialog2(Context context, Reminder reminder) {
        super(context);
        // Must come before setContentView, since Android only accepts window feature requests
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.erinnerungen_bearbeiten_pop_up_normale);

        this.reminder = reminder;
        // The weekday flags start as the reminder's own, so a save keeps its repeat days.
        mondayChecked = reminder.getMonday() == 1;
        tuesdayChecked = reminder.getTuesday() == 1;
        wednesdayChecked = reminder.getWednesday() == 1;
        thursdayChecked = reminder.getThursday() == 1;
        fridayChecked = reminder.getFriday() == 1;
        saturdayChecked = reminder.getSaturday() == 1;
        sundayChecked = reminder.getSunday() == 1;

        // Saving is wired to this button; the toggles by themselves change only the dialog's
        // fields.
        findViewById(R.id.buttonErinnerungBearbeitenFertig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReminder();
            }
        });

        titleView = (TextView) findViewById(R.id.textViewErinnerungAnzeigenTitel);
        detailsView = (TextView) findViewById(R.id.textViewErinnerungAnzeigenDetails);
        createdView = (TextView) findViewById(R.id.textViewErinnerungAnzeigenDatumErstellt);
        expiryDateView = (TextView) findViewById(R.id.textViewErinnerungAnzeigenAblaufDatum);
        expiryTimeView = (TextView) findViewById(R.id.textViewErinnerungAnzeigenAblaufUhrzeit);
        alarmToggleView = (TextView) findViewById(R.id.textViewErinnerungAnzeigeAlarm);
        soundToggleView = (TextView) findViewById(R.id.textViewErinnerungAnzeigenTon);
        repeatToggleView = (TextView) findViewById(R.id.textViewErinnerungAnzeigeWiederholen);
        alarmImage = (ImageView) findViewById(R.id.imageViewErinnerungAnzeigeAlarm);
        soundImage = (ImageView) findViewById(R.id.imageViewErinnerungAnzeigenTon);
        repeatImage = (ImageView) findViewById(R.id.imageViewErinnerungAnzeigeWiederholen);

        // Each tap inverts alarmEnabled and keeps text and icon in step with it: with the alarm
        // on, a tap shows the OFF text and plain icon and stores false.
        alarmToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modified = true;
                if (alarmEnabled) {
                    alarmToggleView.setText(getContext().getString(R.string.txt_alarmOFF));
                    alarmImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm));
                    alarmEnabled = false;
                } else {
                    alarmToggleView.setText(getContext().getString(R.string.txt_alarmON));
                    alarmImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm_marked));
                    alarmEnabled = true;
                }
            }
        });

        // Same scheme as the alarm toggle, using the active icons for the sound state.
        soundToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modified = true;
                if (soundEnabled) {
                    soundToggleView.setText(getContext().getString(R.string.txt_SoundOFF));
                    soundImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv));
                    soundEnabled = false;
                } else {
                    soundToggleView.setText(getContext().getString(R.string.txt_SoundON));
                    soundImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv_marked));
                    soundEnabled = true;
                }
            }
        });

        mondayView = (TextView) findViewById(R.id.TextViewWochentagMontag);
        tuesdayView = (TextView) findViewById(R.id.TextViewWochentagDienstag);
        wednesdayView = (TextView) findViewById(R.id.TextViewWochentagMittwoch);
        thursdayView = (TextView) findViewById(R.id.TextViewWochentagDonnerstagNormal);
        fridayView = (TextView) findViewById(R.id.TextViewWochentagFreitagNormal);
        saturdayView = (TextView) findViewById(R.id.TextViewWochentagSamstag);
        sundayView = (TextView) findViewById(R.id.TextViewWochentagSonntag);

        titleView.setText(reminder.getTitle());
        detailsView.setText(reminder.getDetails());
        createdView.setText(reminder.getCreationDate());
        expiryTimeView.setText(reminder.getExpiryTime());
        expiryDateView.setText(reminder.getExpiryDate());

        // Only a stored value of exactly 1 counts as on; any other value leaves the flag false and
        // shows the OFF text and plain icon.
        if (reminder.getAlarm() == 1) {
            alarmToggleView.setText(context.getString(R.string.txt_alarmON));
            alarmImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm_marked));
            alarmEnabled = true;
        } else {
            alarmToggleView.setText(context.getString(R.string.txt_alarmOFF));
            alarmImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm));
        }

        if (reminder.getSound() == 1) {
            soundToggleView.setText(context.getString(R.string.txt_SoundON));
            soundImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv_marked));
            soundEnabled = true;
        } else {
            soundToggleView.setText(context.getString(R.string.txt_SoundOFF));
            soundImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv));
        }

        // The repeat state is shown here but held in no field, so nothing in this dialog changes
        // it.
        if (reminder.getRepeat() == 1) {
            repeatToggleView.setText(context.getString(R.string.txt_woechentlichON));
            repeatImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_wochenwiederholung_marked));
        } else {
            repeatToggleView.setText(context.getString(R.string.txt_woechentlichOFF));
            repeatImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_wochenwiederholung));
        }

    }

    private void saveReminder() {
        // A database object is opened per save and closed right after the update, before any toast
        // or refresh.
        ReminderDatabase database = new ReminderDatabase(getContext());
        // The username comes from the logged-in user's own file via the one-argument PrefsStore
        // constructor. Title, id and alarm time are passed from the reminder unchanged and the
        // weekday flags are those copied in the constructor, so only sound and alarm can differ
        // from what was loaded.
        boolean result = database.updateReminderRepetition(new PrefsStore(getContext()).getUsername(), reminder.getTitle(),
                soundEnabled, alarmEnabled, reminder.getReminderId(), reminder.getAlarmTime(), mondayChecked, tuesdayChecked,
                wednesdayChecked, thursdayChecked, fridayChecked, saturdayChecked, sundayChecked);
        database.close();

        TodoListFragment todoListFragment = new TodoListFragment();
        SearchFragment searchFragment = new SearchFragment();

        // The boolean from updateReminderRepetition picks the toast text; the refresh step below
        // runs whatever that result is.
        if (result) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_ErinnerungAktuelisiert), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_ErinnerungNichtAktualisiert), Toast.LENGTH_SHORT).show();
        }

        // Refresh and reload are requested on the fragment instances built just above, and only
        // when a toggle was tapped.
        if (modified) {
            todoListFragment.requestRefresh();
            searchFragment.requestReload();
        }
        dismiss();
    }
}
