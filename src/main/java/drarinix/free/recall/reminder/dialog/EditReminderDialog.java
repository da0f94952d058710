/*
 * Lets the user change a reminder's alarm, sound and weekday settings in a dialog and writes the
 * result back to the database. The constructor finds the views and wires click listeners that flip
 * the boolean fields and restyle the tapped view. It then fills the views from the reminder and
 * seeds those booleans through loadDays. The booleans are the only edit state: the done button
 * checks that at least one day is chosen, and saveReminder sends them with the reminder's id,
 * title and alarm time to ReminderDatabase, then dismisses.
 */
package drarinix.free.recall.reminder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.reminder.loader.WeeklyListFragment;

public class EditReminderDialog extends Dialog {

    /**
     * Kept so saveReminder can pass the original title, id and alarm time, none of which this
     * dialog edits.
     */
    private Reminder reminder;
    TextView titleView, detailsView,
             creationDateView, expiryDateView, expiryTimeView,
             alarmTextView, soundTextView, repeatTextView;
    ImageView alarmImageView, soundImageView, repeatImageView;
    /**
     * Edit state; each starts false, is set from the reminder in the constructor and flipped by
     * taps, and saveReminder reads them as they stand when the done button is tapped.
     */
    private boolean mondayChecked = false, tuesdayChecked = false,
                    wednesdayChecked = false, thursdayChecked = false,
                    fridayChecked = false, saturdayChecked = false,
                    sundayChecked = false, alarmOn = false, soundOn = false;
    TextView mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView, sundayView;

    public EditReminderDialog(Context context, final Reminder reminder){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.erinnerungen_bearbeiten_pop_up);
        this.reminder = reminder;

        Button button = findViewById(R.id.buttonErinnerungBearbeitenFertig);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs at least one weekday; with none chosen a long toast is shown and
                // the dialog stays open, so the user can pick a day and tap again.
                if(mondayChecked || tuesdayChecked || wednesdayChecked || thursdayChecked || fridayChecked || saturdayChecked ||
                sundayChecked)
                    saveReminder();
                else{
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_EinTagMinAuswahl), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Setup
         titleView = findViewById(R.id.textViewErinnerungAnzeigenTitel);
         detailsView = findViewById(R.id.textViewErinnerungAnzeigenDetails);
         creationDateView = findViewById(R.id.textViewErinnerungAnzeigenDatumErstellt);
         expiryDateView = findViewById(R.id.textViewErinnerungAnzeigenAblaufDatum);
         expiryTimeView = findViewById(R.id.textViewErinnerungAnzeigenAblaufUhrzeit);
         alarmTextView = findViewById(R.id.textViewErinnerungAnzeigeAlarm);
         soundTextView = findViewById(R.id.textViewErinnerungAnzeigenTon);
         repeatTextView = findViewById(R.id.textViewErinnerungAnzeigeWiederholen);

         alarmImageView = findViewById(R.id.imageViewErinnerungAnzeigeAlarm);
         soundImageView = findViewById(R.id.imageViewErinnerungAnzeigenTon);
         repeatImageView = findViewById(R.id.imageViewErinnerungAnzeigeWiederholen);

         alarmTextView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 // Each tap flips alarmOn and swaps the label and icon to match, so the saved
                 // value is whatever the view shows at save time.
                 if(alarmOn){
                     alarmTextView.setText(getContext().getString(R.string.txt_alarmOFF));
                     alarmImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm));
                     alarmOn = false;
                 }else{
                     alarmTextView.setText(getContext().getString(R.string.txt_alarmON));
                     alarmImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm_marked));
                     alarmOn = true;
                 }
             }
         });

         soundTextView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 // Works like the alarm toggle, with its own strings and icons, and drives the
                 // sound value passed to saveReminder.
                 if(soundOn){
                     soundTextView.setText(getContext().getString(R.string.txt_SoundOFF));
                     soundImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv));
                     soundOn = false;
                 }else{
                     soundTextView.setText(getContext().getString(R.string.txt_SoundON));
                     soundImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv_marked));
                     soundOn = true;
                 }
             }
         });

         // The listeners below capture these fields, and loadDays styles the same views once the
         // reminder's values are set.
         mondayView = findViewById(R.id.TextViewWochentagMontag);
         tuesdayView = findViewById(R.id.TextViewWochentagDienstag);
         wednesdayView = findViewById(R.id.TextViewWochentagMittwoch);
         thursdayView = findViewById(R.id.TextViewWochentagDonnerstagNormal);
         fridayView = findViewById(R.id.TextViewWochentagFreitagNormal);
         saturdayView = findViewById(R.id.TextViewWochentagSamstag);
         sundayView = findViewById(R.id.TextViewWochentagSonntag);

         mondayView = findViewById(R.id.TextViewWochentagMontag);
         // Each day view toggles its own boolean and restyles itself through setDaySelected; the
         // same pattern repeats for the other six days below.
         mondayView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 mondayChecked = !mondayChecked;
                 setDaySelected(mondayChecked, mondayView);
             }
         });

         tuesdayView = findViewById(R.id.TextViewWochentagDienstag);
         tuesdayView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 tuesdayChecked = !tuesdayChecked;
                 setDaySelected(tuesdayChecked, tuesdayView);
             }
         });

         wednesdayView = findViewById(R.id.TextViewWochentagMittwoch);
         wednesdayView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 wednesdayChecked = !wednesdayChecked;
                 setDaySelected(wednesdayChecked, wednesdayView);
             }
         });

         thursdayView = findViewById(R.id.TextViewWochentagDonnerstagNormal);
         thursdayView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 thursdayChecked = !thursdayChecked;
                 setDaySelected(thursdayChecked, thursdayView);
             }
         });

         fridayView = findViewById(R.id.TextViewWochentagFreitagNormal);
         fridayView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 fridayChecked = !fridayChecked;
                 setDaySelected(fridayChecked, fridayView);
             }
         });

         saturdayView = findViewById(R.id.TextViewWochentagSamstag);
         saturdayView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 saturdayChecked = !saturdayChecked;
                 setDaySelected(saturdayChecked, saturdayView);
             }
         });

         sundayView = findViewById(R.id.TextViewWochentagSonntag);
         sundayView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 sundayChecked = !sundayChecked;
                 setDaySelected(sundayChecked, sundayView);
             }
         });

         // set values

        titleView.setText(reminder.getTitle());
        // Title, details, creation date and expiry time are shown as stored; the expiry date view
        // is only filled by setDayStyle, with the weekly text, when some day flag is 1.
        detailsView.setText(reminder.getDetails());
        creationDateView.setText(reminder.getCreationDate());
        expiryTimeView.setText(reminder.getExpiryTime());

        // Alarm
        if(reminder.getAlarm() == 1){
            // alarmOn and soundOn are set here so the first tap on each toggle turns it off; in
            // the off branches they keep their false default.
            alarmTextView.setText(context.getString(R.string.txt_alarmON));
            alarmImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm_marked));
            alarmOn = true;
        }else{
            alarmTextView.setText(context.getString(R.string.txt_alarmOFF));
            alarmImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm));
        }

        // Sound
        if(reminder.getSound() == 1){
            soundTextView.setText(context.getString(R.string.txt_SoundON));
            soundImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv_marked));
            soundOn = true;
        }else{
            soundTextView.setText(context.getString(R.string.txt_SoundOFF));
            soundImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv));
        }

        // Repeat
        if(reminder.getRepeat() == 1){
            // Repeat is only displayed; no listener changes it and saveReminder does not send it.
            repeatTextView.setText(context.getString(R.string.txt_woechentlichON));
             repeatImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_wochenwiederholung_marked));
        }else{
            repeatTextView.setText(context.getString(R.string.txt_woechentlichOFF));
            repeatImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_wochenwiederholung));
        }

        // Must run after the day views are found, since it styles them and seeds the day booleans
        // that the done button checks.
        loadDays(reminder);
    }

    private void saveReminder(){

        // Opens a database helper and reads the username from PrefsStore on each save; the helper
        // is closed right after the update, before any toast is shown.
        ReminderDatabase database = new ReminderDatabase(getContext());
        String username = new PrefsStore(getContext()).getUsername();

        // Passes the current toggle and day booleans together with the unchanged title, id and
        // alarm time; the returned flag picks which toast follows.
        boolean updated = database.updateReminderRepetition(username, reminder.getTitle(), soundOn, alarmOn,
                                reminder.getReminderId(), reminder.getAlarmTime(),
                                mondayChecked, tuesdayChecked,
                                wednesdayChecked, thursdayChecked,
                                fridayChecked, saturdayChecked, sundayChecked);

        database.close();

        if(updated){
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_ErinnerungAktuelisiert), Toast.LENGTH_SHORT).show();
        }else
            Toast.makeText(getContext(),getContext().getResources().getString(R.string.toast_ErinnerungNichtAktualisiert), Toast.LENGTH_SHORT).show();

        // Calls markDataChanged on a new WeeklyListFragment and then dismisses, whether or not the
        // update succeeded.
        new WeeklyListFragment().markDataChanged();
        dismiss();
    }

    /**
     * Selected days get white text on the primary colour and unselected ones black on grey, the
     * same pair setDayStyle uses for flags 1 and 0.
     */
    private void setDaySelected(boolean selected, TextView dayView){
        if(selected){
            dayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            dayView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }else{
            dayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            dayView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGrey));
        }
    }

    /**
     * A flag of 1 marks the day checked; any other value leaves its boolean false, so a reminder
     * with no flag set opens with nothing chosen and cannot be saved until a day is tapped.
     */
    private void loadDays(Reminder reminder){
        setDayStyle(reminder.getMonday(), mondayView);
        if(reminder.getMonday() == 1)
            mondayChecked = true;
        setDayStyle(reminder.getTuesday(), tuesdayView);
        if(reminder.getTuesday() == 1)
            tuesdayChecked = true;
        setDayStyle(reminder.getWednesday(), wednesdayView);
        if(reminder.getWednesday() == 1)
            wednesdayChecked = true;
        setDayStyle(reminder.getThursday(), thursdayView);
        if(reminder.getThursday() == 1)
            thursdayChecked = true;
        setDayStyle(reminder.getFriday(), fridayView);
        if(reminder.getFriday() == 1)
            fridayChecked = true;
        setDayStyle(reminder.getSaturday(), saturdayView);
        if(reminder.getSaturday() == 1)
            saturdayChecked = true;
        setDayStyle(reminder.getSunday(), sundayView);
        if(reminder.getSunday() == 1)
            sundayChecked = true;
    }

    /**
     * Besides styling the day, a flag of 1 sets the expiry date view to the weekly text; a flag
     * that is neither 0 nor 1 leaves the view with its layout style.
     */
    private void setDayStyle(int flag, TextView dayView){
        if(flag == 1){
            expiryDateView.setText(getContext().getResources().getString(R.string.txt_woechentlich));
            dayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            dayView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }else if(flag == 0){
            dayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            dayView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGrey));
        }
    }
}
