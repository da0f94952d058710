/*
 * Collects a title, details and alarm and sound options for one reminder, asks for a time of day,
 * and stores the reminder for today. The add button opens a 24-hour time picker. Its listener
 * checks the text and builds the reminder's date and time from today plus the picked time. It then
 * fills a Bundle with the reminder's fields and passes it to saveReminder, which writes it to the
 * database and dismisses the dialog. The calendar and resultBundle fields are written by that
 * listener and read when the reminder is saved.
 */
package drarinix.free.recall.recallwidget;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class QuickReminderDialog extends Dialog {
private Button addButton;

private Bundle resultBundle;
private TextView titleInput;
private TextView detailsInput;
private CheckBox soundCheckBox;
private CheckBox alarmCheckBox;
private Calendar calendar;
public QuickReminderDialog(final Context context, final FragmentManager fragmentManager){
    super(context);
    // The window feature has to be requested before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.erinnerung_erstellen_quick);
    calendar = new GregorianCalendar();
    addButton = (Button)findViewById(R.id.AufgabeErstellenButtonHinzufuegen);
    titleInput = (TextView)findViewById(R.id.AufgabeErstellenTitelInput);
    detailsInput = (TextView)findViewById(R.id.AufgabeErstellenDetailsInput);
    alarmCheckBox = (CheckBox)findViewById(R.id.checkBoxAlarm);
    soundCheckBox = (CheckBox)findViewById(R.id.checkBoxSoundplayer);

    alarmCheckBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sound is enabled only while alarm is checked, and unchecking alarm also clears
            // sound.
            if(alarmCheckBox.isChecked()){
                soundCheckBox.setEnabled(true);
            }else{
                soundCheckBox.setEnabled(false);
                soundCheckBox.setChecked(false);
            }
        }
    });
    final TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int seconds) {

            resultBundle = new Bundle();
            // A title must be non-empty and at most 25 characters, and details at most 150; empty
            // details pass. An empty title also gets the "too long" toast in the else branch.
            if (titleInput.getText().toString().length() <= 25 && detailsInput.getText().toString().length() <= 150 && titleInput.getText().toString().isEmpty() == false) {
                // calendar gets today's date with the picked hour, minute and seconds; its
                // milliseconds stay from the current time. This value is stored as ExecutionTime.
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, seconds);
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                // myCalendar repeats this without setting seconds, so it keeps the current second
                // and millisecond. It drives the past-time check, the time code and the date
                // string.
                final Calendar myCalendar = new GregorianCalendar();
                myCalendar.setTimeInMillis(System.currentTimeMillis());
                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                myCalendar.set(Calendar.MINUTE, minute);
                final SimpleDateFormat sdfMinuten = new SimpleDateFormat("mm");
                // Hour followed by two-digit minutes, e.g. 9:05 -> 905
                int time = Integer.parseInt(myCalendar.get(Calendar.HOUR_OF_DAY) + sdfMinuten.format(myCalendar.getTime()));


                // Only today is considered. A time already past is rejected with a toast and not
                // moved to tomorrow, and the dialog stays open. For example, at 14:30 a pick of
                // 09:05 is earlier than now and is rejected.
                if (myCalendar.getTimeInMillis() < System.currentTimeMillis()) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_erinnerungWirdNiemalsGemeldet), Toast.LENGTH_LONG).show();
                } else {
                    final SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");

                    // These keys are what ReminderDatabase.insertSingleReminder receives. The date
                    // is day.month.year with a two-digit day and month, and the hour and minute
                    // are also stored apart from the combined time code.
                    resultBundle.putBoolean("BundleKeyAlarmModes",alarmCheckBox.isChecked());
                    resultBundle.putBoolean("BundleKeySound",soundCheckBox.isChecked());
                    resultBundle.putInt("passedData_TimeKey", time);
                    resultBundle.putString("passedData_DateKey", sdfDate.format(myCalendar.getTime()));
                    resultBundle.putString("BundleDataKeyAufgabeErstellenTitel", titleInput.getText().toString());
                    resultBundle.putString("BundleDataKeyAufgabeErstellenDetails", detailsInput.getText().toString());
                    resultBundle.putInt("passedData_timeKeyHours", hourOfDay);
                    resultBundle.putInt("passedData_timeKeyMinutes", minute);
                    resultBundle.putLong("ExecutionTime", calendar.getTimeInMillis());
                    saveReminder(resultBundle);
                }
            } else {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_widgetEingabeZuLang), Toast.LENGTH_LONG).show();
            }
        }
    };
    addButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Calendar now = Calendar.getInstance();
            // The picker opens at the current hour and minute in 24-hour mode (the true argument)
            // and reports the choice through listener.
            TimePickerDialog tpd = TimePickerDialog.newInstance(
                    listener,
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    true
            );

            tpd.setAccentColor(ContextCompat.getColor(context, R.color.colorPrimary));

            tpd.show(fragmentManager, "TimePickerDialog");
        }
    });
}

    @Override
    public void onBackPressed() {
        // Dismissing lets any dismiss listener run, such as the one in
        // ErinnerungErstellenQuickActivity that finishes the host activity.
        dismiss();
    }

    /**
     * A new database helper is made for each save. The toast reports whether insertSingleReminder
     * succeeded, and the dialog is dismissed in either case.
     */
    private void saveReminder(Bundle resultBundle){
        final ReminderDatabase database = new ReminderDatabase(getContext());
        if(database.insertSingleReminder(resultBundle)){
            Toast.makeText(getContext(),getContext().getResources().getString(R.string.toast_ErinnerungErstellt),Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(getContext(),getContext().getResources().getString(R.string.toast_ErinnerungKonnteNichtErstelltWerden),Toast.LENGTH_LONG).show();
        }
        dismiss();
    }
}
