/*
 * Dialog that collects a weekly recurring reminder: a title, optional details, a time from a
 * Material time picker, alarm and sound flags, and one or more weekdays toggled by tapping their
 * labels. The constructor sets the layout, and onCreate looks up the views, wires the listeners
 * and seeds date and time with the current moment through applyDate and applyTime. The picker
 * callback updates the instance calendar and, through applyTime, the display and the static time
 * fields. On submit the input is validated, packed into one Bundle, inserted through
 * ReminderDatabase, and the dialog is dismissed.
 */
package drarinix.free.recall.taskcreate;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.reminder.loader.WeeklyListFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

// Displays the dialog to create a weekly reminder

public class TaskCreateDialog extends Dialog {
    /**
     * Static, so these values and the two flags below are shared by every instance of this dialog
     * and keep their values after one is dismissed; applyTime writes them and submit reads them.
     */
    private static int hours;
    private static int minutes;
    private static int timeKey;
    private TextView timeDisplay;
    private static boolean dateSet = false;
    private static boolean timeSet = false;
    private FragmentManager fragmentManager;
    private Context context;
    private CheckBox alarmCheck;
    private CheckBox soundCheck;
    private EditText titleInput;
    private EditText detailsInput;
    /**
     * Recomputed on every submit press from the seven day flags; it only decides whether the
     * reminder is saved.
     */
    private Boolean daysChosen = false;
    /**
     * HH gives a 24-hour clock, which matches the 24-hour time picker; this format is used for the
     * on-screen time.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Produces day.month.year with a two-digit day and month; the result is stored in the bundle
     * as the date string.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private String dateText;
    /**
     * Each weekday flag starts false and is flipped by a tap on its label; together they form the
     * weekdays stored with the reminder, and at least one must be true for it to be saved.
     */
    private boolean mondaySelected = false;
    private boolean tuesdaySelected = false;
    private boolean wednesdaySelected = false;
    private boolean thursdaySelected = false;
    private boolean fridaySelected = false;
    private boolean saturdaySelected = false;
    private boolean sundaySelected = false;
    private WeeklyListFragment weeklyList;
    TextView mondayView;
    TextView tuesdayView;
    TextView wednesdayView;
    TextView thursdayView;
    TextView fridayView;
    TextView saturdayView;
    TextView sundayView;
    /**
     * Created in onCreate and filled on a successful submit before being handed to insertReminder.
     */
    private Bundle extras;

    /**
     * Created at construction with the current moment. The picker callback replaces only hour,
     * minute and second, so the date part always stays that of construction.
     */
    private Calendar calendar;
    final
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
            // Writes the picked time into the instance calendar, whose milliseconds become
            // ExecutionTime; seconds come from the picker and milliseconds are zeroed so the
            // stored time falls on a whole second.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, 0);
            // applyTime then refreshes the display and the static key, hours and minutes from the
            // same picked values.
            applyTime(hourOfDay, minute);

        }
    };


    /**
     * The content is set here rather than in onCreate, so the view lookups in onCreate, which the
     * dialog runs when it is first shown, already find the layout.
     */
    public TaskCreateDialog(Context context, FragmentManager fragmentManager) {
        super(context);

        // Setup the View and the calling FragmentManager
        this.setCanceledOnTouchOutside(false);
        // Android requires window features to be requested before any content is added, so this
        // call must stay ahead of setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        calendar = new GregorianCalendar();
        this.context = context;
        this.fragmentManager = fragmentManager;
        //Weekday selected Layout
        setContentView(R.layout.layout_fragment_optionen_aufgabe_erstellen_weekend);
    }

    // Saves the Time set with the time picker
    private void applyTime(int hourOfDay, int minute) {
        // Uses a fresh calendar with today's date instead of the instance field, so only the hour
        // and minute reach the display and the key.
        Calendar calendar = new GregorianCalendar();

        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        SimpleDateFormat formater = new SimpleDateFormat("mm");
        // The key is the unpadded hour followed by the two-digit minutes, parsed as a number: 9:05
        // gives "9" + "05" = 905, 14:30 gives 1430, and 0:07 gives 7.
        int recallKey = Integer.parseInt(calendar.get(Calendar.HOUR_OF_DAY) + formater.format(calendar.getTime()));

        timeDisplay.setText(timeFormat.format(calendar.getTime()));
        setTimeKey(recallKey);

        setHours(hourOfDay);
        setMinutes(minute);
        // Sets the static flag that submit checks; because onCreate calls this method, the flag is
        // already true before the picker is ever opened.
        timeSet = true;
    }

    /**
     * The month is Calendar's zero-based value, as read from Calendar.MONTH in onCreate; the
     * formatted result replaces dateText and sets the static dateSet flag.
     */
    private void applyDate(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        dateText = dateFormat.format(calendar.getTime());

        dateSet = true;
    }

    /**
     * Selected days get white text on the primary colour and unselected days get black text on
     * grey. The style depends only on the flag, so repeating a call with the same flag changes
     * nothing.
     */
    private void styleDayView(Boolean isSelected, TextView viewToStyle) {
        if (isSelected) {
            //Change the font color to white if day is selected
            viewToStyle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            viewToStyle.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            //Change the font color to black if day is not selected
            viewToStyle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            viewToStyle.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGrey));
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // A new bundle and a new list fragment are created each time onCreate runs; in this class
        // the fragment is used only for its selected day and its update calls at submit.
        extras = new Bundle();
        weeklyList = new WeeklyListFragment();

        mondayView = (TextView) findViewById(R.id.TextViewWochentagMontagNormal);
        tuesdayView = (TextView) findViewById(R.id.TextViewWochentagDienstagNormal);
        wednesdayView = (TextView) findViewById(R.id.TextViewWochentagMittwochNormal);
        thursdayView = (TextView) findViewById(R.id.TextViewWochentagDonnerstagNormal);
        fridayView = (TextView) findViewById(R.id.TextViewWochentagFreitagNormal);
        saturdayView = (TextView) findViewById(R.id.TextViewWochentagSamstagNormal);
        sundayView = (TextView) findViewById(R.id.TextViewWochentagSonntagNormal);

        mondayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggle the flag, then restyle the label to match; every weekday label below
                // follows the same pattern.
                mondaySelected = !mondaySelected;
                styleDayView(mondaySelected, mondayView);
            }
        });
        tuesdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuesdaySelected = !tuesdaySelected;
                styleDayView(tuesdaySelected, tuesdayView);

            }
        });
        wednesdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wednesdaySelected = !wednesdaySelected;
                styleDayView(wednesdaySelected, wednesdayView);

            }
        });
        thursdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thursdaySelected = !thursdaySelected;
                styleDayView(thursdaySelected, thursdayView);
            }
        });
        fridayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fridaySelected = !fridaySelected;
                styleDayView(fridaySelected, fridayView);
            }
        });
        saturdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saturdaySelected = !saturdaySelected;
                styleDayView(saturdaySelected, saturdayView);
            }
        });
        sundayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sundaySelected = !sundaySelected;
                styleDayView(sundaySelected, sundayView);

            }
        });

        // Find the View for the alarm checkbox
        alarmCheck = (CheckBox) findViewById(R.id.checkBoxAlarm);
        // The sound checkbox is only enabled while the alarm checkbox is checked
        alarmCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // soundCheck is assigned a few lines below, but this listener only runs on a later
                // tap, by which time it is set. Unchecking the alarm also clears and disables the
                // sound option, so it cannot stay checked once the alarm is turned off.
                if (alarmCheck.isChecked()) {
                    soundCheck.setEnabled(true);
                } else {
                    soundCheck.setChecked(false);
                    soundCheck.setEnabled(false);

                }
            }
        });

        //Find the View for the soundplayer checkbox
        soundCheck = (CheckBox) findViewById(R.id.checkBoxSoundplayer);


        titleInput = (EditText) findViewById(R.id.AufgabeErstellenTitelInput);
        detailsInput = (EditText) findViewById(R.id.AufgabeErstellenDetailsInput);
        timeDisplay= (TextView) findViewById(R.id.aufgabeErstellenUhrzeitAnzeige);

        // Both texts are seeded from the clock and then overwritten with the same values by
        // applyDate and applyTime just below.
        timeDisplay.setText(timeFormat.format(System.currentTimeMillis()));

        dateText = dateFormat.format(System.currentTimeMillis());

        Calendar now = new GregorianCalendar();
        now.setTimeInMillis(System.currentTimeMillis());

        applyDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        // Seeding through applyTime sets timeSet and gives the key, hours and minutes the opening
        // time, so submit accepts the reminder even if no time is ever picked.
        applyTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));

        // Set the ClickListener to display the TimePickerDialog and modify the time for the task
        timeDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar now = Calendar.getInstance();

                // The picker always opens at the current clock time, not at a time picked earlier;
                // the final true asks for 24-hour mode.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        timeSetListener, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                tpd.setAccentColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

                // The picker is a fragment, so it is shown through the FragmentManager passed to
                // the constructor.
                tpd.show(fragmentManager, "TimePickerDialog");


            }
        });

        //Set the ClickListener for the button to write this entry to the database
        Button submit = (Button) findViewById(R.id.AufgabeErstellenButtonHinzufuegen);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing weekday only shows a toast here. The checks below still run, so a
                // second toast about a length limit or empty fields may follow, but nothing is
                // saved.
                if (!mondaySelected && !tuesdaySelected && !wednesdaySelected && !thursdaySelected && !fridaySelected
                        && !saturdaySelected && !sundaySelected) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_EinTagMinAuswahl), Toast.LENGTH_LONG).show();
                    daysChosen = false;
                } else {
                    daysChosen = true;
                }
                // A title and a reminder time are required
                if (!titleInput.getText().toString().isEmpty() && TaskCreateDialog.timeSet) {
                    // Length limits are checked in order, and only the first one that fails is
                    // reported: a 25-character title passes and 26 is rejected, while details may
                    // have up to 150 characters.
                    if (titleInput.getText().toString().length() > 25) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_max25Zeichen), Toast.LENGTH_LONG).show();

                    } else if (detailsInput.getText().toString().length() > 150) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_max50Zeichen), Toast.LENGTH_LONG).show();
                    } else {

                        if (daysChosen) {
                            Log.i(getClass().getName(), "CURRENT: " + weeklyList.getSelectedDay());

                            // Pass on whether the currently selected day is one of the chosen weekdays
                            switch (weeklyList.getSelectedDay()) {
                                case Calendar.SUNDAY: if (sundaySelected) {
                                    weeklyList.setPendingUpdate(true);
                                } else {
                                    weeklyList.setPendingUpdate(false);
                                }
                                break;
                                case Calendar.MONDAY: if (mondaySelected) {
                                    Log.i(getClass().getName(), "Selected Montag");
                                    weeklyList.setPendingUpdate(true);
                                } else {
                                    weeklyList.setPendingUpdate(false);
                                }
                                break;
                                case Calendar.TUESDAY: if (tuesdaySelected) {
                                    weeklyList.setPendingUpdate(true);
                                } else {
                                    weeklyList.setPendingUpdate(false);
                                }
                                break;
                                case Calendar.WEDNESDAY: if (wednesdaySelected) {
                                    weeklyList.setPendingUpdate(true);
                                } else {
                                    weeklyList.setPendingUpdate(false);
                                }
                                break;
                                case Calendar.THURSDAY: if (thursdaySelected) {
                                    weeklyList.setPendingUpdate(true);
                                } else {
                                    weeklyList.setPendingUpdate(false);
                                }
                                break;
                                case Calendar.FRIDAY: if (fridaySelected) {
                                    weeklyList.setPendingUpdate(true);
                                } else {
                                    weeklyList.setPendingUpdate(false);
                                }
                                break;
                                case Calendar.SATURDAY: if (saturdaySelected) {
                                    weeklyList.setPendingUpdate(true);
                                } else {
                                    weeklyList.setPendingUpdate(false);
                                }
                                break;
                            }

                            // Puts all the given information into the Bundle extras

                            // Adds the Timekey
                            extras.putInt("passedData_TimeKey", timeKey);

                            //Adds the alarm and sound checkboxes informations
                            extras.putBoolean("BundleKeyAlarmModes", alarmCheck.isChecked());
                            extras.putBoolean("BundleKeySound", soundCheck.isChecked());

                            //Adds the date string
                            extras.putString("passedData_DateKey", dateText);

                            //Adds the title and description to the extras
                            extras.putString("BundleDataKeyAufgabeErstellenTitel", titleInput.getText().toString());
                            extras.putString("BundleDataKeyAufgabeErstellenDetails", detailsInput.getText().toString());

                            //Add hours and minutes to the extras
                            extras.putInt("passedData_timeKeyHours", hours);
                            extras.putInt("passedData_timeKeyMinutes", minutes);

                            // Milliseconds of the instance calendar: the construction date
                            // combined with the last picked time, or the construction moment if
                            // the picker was never used.
                            extras.putLong("ExecutionTime", calendar.getTimeInMillis());

                            //Ads the selected dayweek(s) to the extras
                            extras.putBoolean("passedDataMo", mondaySelected);
                            extras.putBoolean("passedDataDi", tuesdaySelected);
                            extras.putBoolean("passedDataMi", wednesdaySelected);
                            extras.putBoolean("passedDataDo", thursdaySelected);
                            extras.putBoolean("passedDataFr", fridaySelected);
                            extras.putBoolean("passedDataSa", saturdaySelected);
                            extras.putBoolean("passedDataSo", sundaySelected);


                            //Write the extras to the database
                            ReminderDatabase reminderDatabase = new ReminderDatabase(context.getApplicationContext());
                            // The database is opened on the application context and closed right
                            // after the insert; markDataChanged then notifies the list fragment
                            // before the dialog closes.
                            reminderDatabase.insertReminder(extras);
                            reminderDatabase.close();

                            weeklyList.markDataChanged();
                            //Closes the dialog after the task was added
                            dismiss();
                        }
                    }
                    // Inside this branch the title and timeSet are already known to be good, and
                    // onCreate fills the date and time, so this toast appears only if one of those
                    // texts was left empty.
                    if (!TaskCreateDialog.timeSet || !TaskCreateDialog.dateSet || timeDisplay.getText().toString().isEmpty()
                            || dateText.isEmpty() || titleInput.getText().toString().isEmpty()) {
                        Toast.makeText(context.getApplicationContext(), getContext().getResources().getString(R.string.toast_feldLeer), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Reached when the title is empty or no time has been set.
                    Toast.makeText(context.getApplicationContext(), getContext().getResources().getString(R.string.toast_feldLeer), Toast.LENGTH_LONG).show();
                }
            }

        });

    }

    /**
     * Writes the static key that submit reads; applyTime calls it, so the last time seeded or
     * picked in any instance is the one used.
     */
    public void setTimeKey(int recallKey) {
        TaskCreateDialog.timeKey = recallKey;

    }

    public void setHours(int hours) {
        TaskCreateDialog.hours = hours;
    }

    public void setMinutes(int minutes) {
        TaskCreateDialog.minutes = minutes;
    }

    @Override
    public void onBackPressed() {
        // Back cancels and closes this dialog and discards the unsaved input; nothing is written
        // to the database.
        super.onBackPressed();
        this.cancel();
    }
}
