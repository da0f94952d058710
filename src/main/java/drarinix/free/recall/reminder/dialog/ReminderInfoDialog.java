/*
 * Shows a read-only summary of a reminder in a dialog with no title bar. The constructor finds the
 * views, copies the text fields, and picks on or off labels and icons for alarm, sound and repeat.
 * It then styles the seven day views through loadDays and setDayStyle. The expiry time view shows
 * the reminder's alarm time turned into clock text by formatTime, not its stored expiry time
 * string.
 */
package drarinix.free.recall.reminder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import drarinix.free.recall.R;
import drarinix.free.recall.alarm.handler.Reminder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ReminderInfoDialog extends Dialog {

    /**
     * Filled once in the constructor and only read afterwards by loadDays and setDayStyle.
     */
    TextView titleView, detailsView,
            creationDateView, expiryDateView, expiryTimeView,
            alarmTextView, soundTextView, repeatTextView;
    ImageView alarmImageView, soundImageView, repeatImageView;
    TextView mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView, sundayView;

    public ReminderInfoDialog(Context context, Reminder reminder){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_up_informationen_erinnerung);

        mondayView = findViewById(R.id.TextViewWochentagMontag);
        tuesdayView = findViewById(R.id.TextViewWochentagDienstag);
        wednesdayView = findViewById(R.id.TextViewWochentagMittwoch);
        thursdayView = findViewById(R.id.TextViewWochentagDonnerstagNormal);
        fridayView = findViewById(R.id.TextViewWochentagFreitagNormal);
        saturdayView = findViewById(R.id.TextViewWochentagSamstag);
        sundayView = findViewById(R.id.TextViewWochentagSonntag);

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

        titleView.setText(reminder.getTitle());
        detailsView.setText(reminder.getDetails());
        creationDateView.setText(reminder.getCreationDate());
        // This date stays only when no day flag is 1; otherwise setDayStyle, run later through
        // loadDays, replaces it with the weekly text, so this line must come before loadDays.
        expiryDateView.setText(reminder.getExpiryDate());
        // Uses alarmTime rather than getExpiryTime, so the shown time comes from the stored
        // integer.
        expiryTimeView.setText(formatTime(reminder.getAlarmTime()));

        // Alarm
        if(reminder.getAlarm() == 1){
            alarmTextView.setText(context.getString(R.string.txt_alarmON));
            alarmImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm_marked));
        }else{
            alarmTextView.setText(context.getString(R.string.txt_alarmOFF));
            alarmImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm));
        }

        // Sound
        if(reminder.getSound() == 1){
            soundTextView.setText(context.getString(R.string.txt_SoundON));
            soundImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv_marked));
        }else{
            soundTextView.setText(context.getString(R.string.txt_SoundOFF));
            soundImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv));
        }

        // Repeat
        if(reminder.getRepeat() == 1){
            repeatTextView.setText(context.getString(R.string.txt_woechentlichON));
            repeatImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_wochenwiederholung_marked));
        }else{
            repeatTextView.setText(context.getString(R.string.txt_woechentlichOFF));
            repeatImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_wochenwiederholung));
        }

        loadDays(reminder);
    }

    /**
     * Unlike the edit dialog, only styles the days; nothing here can change them.
     */
    private void loadDays(Reminder reminder){
        setDayStyle(reminder.getMonday(), mondayView);
        setDayStyle(reminder.getTuesday(), tuesdayView);
        setDayStyle(reminder.getWednesday(), wednesdayView);
        setDayStyle(reminder.getThursday(), thursdayView);
        setDayStyle(reminder.getFriday(), fridayView);
        setDayStyle(reminder.getSaturday(), saturdayView);
        setDayStyle(reminder.getSunday(), sundayView);
    }

    /**
     * Flag 1 styles the day as chosen and puts the weekly text into the expiry date view; flag 0
     * styles it as not chosen; other values leave the layout style.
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

    // The alarm time is stored as an int in HHMM / HMM form
    private String formatTime(int timeNumber){
            String s;
            // Logs the raw integer at error level on each call.
            Log.e("BerechneUhrzeit: ", ""+timeNumber);

                // Four-digit values split into two hour digits and two minute digits: 1430 gives
                // hour 14 and minute 30 and shows 14:30; s stays ERR if parsing throws.
                if(timeNumber >= 1000) {
                    s = "ERR";

                    try{
                        // The mm pattern pads the minute to two digits, so 1405 shows 14:05; the
                        // hour needs no padding because a four-digit value starts at 10.
                        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
                        Calendar calendar = new GregorianCalendar();
                        char[] teil = (timeNumber + "").toCharArray();
                        String stundeWert = "" + teil[0] + teil[1];
                        String minutenWert = "" + teil[2] + teil[3];
                        int stunde = Integer.parseInt(stundeWert);
                        int minute = Integer.parseInt(minutenWert);

                        // GregorianCalendar is lenient by default, so a minute part above 59 rolls
                        // into the hour: 1075 sets 10 and 75 and shows 11:15.
                        calendar.set(Calendar.HOUR_OF_DAY, stunde);
                        calendar.set(Calendar.MINUTE, minute);
                        s = calendar.get(Calendar.HOUR_OF_DAY) + ":" + minuteFormat.format(calendar.getTime());
                    }catch (NumberFormatException ignored){}

                }else{
                    s = "ERR";
                    try{
                        // Values up to 59 are minutes past midnight: 45 shows 00:45 through the
                        // HH:mm pattern.
                        if (timeNumber <= 59) {
                            SimpleDateFormat sd = new SimpleDateFormat("HH:mm");
                            Calendar calendar = new GregorianCalendar();
                            calendar.set(Calendar.MINUTE, timeNumber);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            s = sd.format(calendar.getTime());

                        } else {
                            SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
                            Calendar calendar = new GregorianCalendar();
                            // Three-digit values take one hour digit and two minute digits: 930
                            // gives hour 9 and minute 30, and the prefixed 0 yields 09:30.
                            char[] teil = (timeNumber + "").toCharArray();
                            String stundeWert = "" + teil[0];
                            String minutenWert = "" + teil[1] + teil[2];
                            int stunde = Integer.parseInt(stundeWert);
                            int minute = Integer.parseInt(minutenWert);

                            calendar.set(Calendar.HOUR_OF_DAY, stunde);
                            calendar.set(Calendar.MINUTE, minute);
                            s = "0" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + minuteFormat.format(calendar.getTime());

                        }
                    }catch (NumberFormatException ignored){}
                }
            // Still ERR when a NumberFormatException was caught in either branch.
            return s;
    }
}
