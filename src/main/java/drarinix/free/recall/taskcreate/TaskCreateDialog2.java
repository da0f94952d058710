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

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.reminders.list.TodoListFragment;
import drarinix.free.recall.time.DateTimeHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Reminder-creation dialog. It collects a title, details, a date or a single repeating weekday, a
 * time, and alarm and sound flags, then stores the reminder through ReminderDatabase. The fields
 * marked static are shared by every instance and keep their values after a dialog is dismissed.
 */
public class TaskCreateDialog2 extends Dialog {

    /**
     * Hour and minute of the chosen time, written only by updateTime through the setters and saved
     * under the timeKeyHours and timeKeyMinutes keys; being static, later dialogs see the last
     * values.
     */
    private static int alarmHour;
    private static int alarmMinute;
    /**
     * The chosen time packed as one number, hour times 100 plus minute, so 09:05 is 905 and 14:30
     * is 1430, which lets it be compared with the current time in the same form using plain
     * integer comparisons.
     */
    private static int alarmTime;
    /**
     * Set by updateTime, which onCreate calls with the current time, so it is already true by the
     * time OK can be pressed, and as a static it stays true for every later dialog.
     */
    private static boolean timeChosen = false;
    /**
     * The same time as alarmTime but as the four-digit HHmm string, for example "0905"; the
     * repeating save appends it to a dd.MM.yyyy date to parse a full execution time.
     */
    private static String dateSuffix;
    private TextView timeDisplay;
    private TextView dateDisplay;
    /**
     * Set by updateDate, which onCreate also calls, so like timeChosen it is true before OK can be
     * pressed.
     */
    private static boolean dateChosen = false;
    /**
     * Recomputed from the weekday flags on every OK press, so it never carries over from an
     * earlier press.
     */
    private Boolean repeatEnabled = false;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEd, MMMyyyy");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * The form selectedDate is kept and stored in, and the form isDateTodayOrLater parses.
     */
    private DateFormat storageDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * The weekday click handlers keep at most one of these true, because each handler clears the
     * other six.
     */
    private boolean mondaySelected = false, tuesdaySelected = false, wednesdaySelected = false, thursdaySelected = false, fridaySelected = false, saturdaySelected = false, sundaySelected = false;
    /**
     * Holds the day to store in dd.MM.yyyy form; the repeating save replaces it with the date
     * AlarmHandler works out.
     */
    private String selectedDate;
    private Context context;
    /**
     * Created once in onCreate and reused, so each save overwrites the same keys before
     * insertSingleReminder reads the Bundle.
     */
    private Bundle extras;
    TextView mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView, sundayView;
    private CheckBox alarmCheckBox;
    private CheckBox soundCheckBox;
    private EditText titleField;
    private EditText detailsField;
    /**
     * The pickers are fragments, so they are shown through this manager rather than as child
     * dialogs.
     */
    private FragmentManager fragmentManager;
    /**
     * Reset to the current time before each use in showWeekdayLabel and in the repeating save, so
     * a stale value is never read.
     */
    private Calendar currentCalendar;
    /**
     * Starts at the moment of construction, seconds and milliseconds included. The pickers
     * overwrite only the date or the time fields, and the one-off save stores its millis as
     * ExecutionTime, so if only the time picker is used the date stays the day of construction.
     */
    private Calendar alarmCalendar;
    private TodoListFragment todoList;


    /**
     * Writes only the date fields into alarmCalendar, leaving any time already picked, then
     * updates selectedDate and the label through updateDate.
     */
    final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

            alarmCalendar.set(Calendar.MONTH, monthOfYear);
            alarmCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            alarmCalendar.set(Calendar.YEAR, year);

            updateDate(year, monthOfYear, dayOfMonth);
        }
    };
    /**
     * Seconds come from the picker and milliseconds are cleared, so the stored ExecutionTime falls
     * on a whole second; updateTime then updates alarmTime, dateSuffix and the label.
     */
    final TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

            alarmCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            alarmCalendar.set(Calendar.MINUTE, minute);
            alarmCalendar.set(Calendar.SECOND, second);
            alarmCalendar.set(Calendar.MILLISECOND, 0);

            updateTime(hourOfDay, minute);
        }
    };

    /**
     * Loads the layout here so that onCreate, which runs when the dialog is first shown, can look
     * up its views.
     */
    public TaskCreateDialog2(Context context, FragmentManager fragmentManager) {
        super(context);
        // Taps outside the dialog do not close it and lose the input; the back button still closes
        // it through onBackPressed.
        setCanceledOnTouchOutside(false);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        alarmCalendar = new GregorianCalendar();
        currentCalendar = new GregorianCalendar();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        this.context = context;
        this.fragmentManager = fragmentManager;
        setContentView(R.layout.layout_fragment_optionen_aufgabe_erstellen);
    }

    /**
     * Uses a throwaway calendar on today's date only to format the hour and minute; alarmCalendar
     * is not touched, so a caller that wants ExecutionTime to change must set it first, as
     * timeListener does. timeDisplay must already be looked up.
     */
    private void updateTime(int hour, int minute) {

        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm");
        String strDate = simpleDateFormat.format(calendar.getTime());
        // For 9:05, strDate is "0905" and timeKey is 905; the number loses the leading zero, but
        // strDate keeps it for use as dateSuffix.
        int timeKey = Integer.parseInt(strDate);

        timeDisplay.setText(timeFormat.format(calendar.getTime()) + "");
        setAlarmTime(strDate, timeKey);
        setAlarmHour(hour);
        setAlarmMinute(minute);
        timeChosen = true;
    }

    /**
     * Like updateTime, it formats through a throwaway calendar and leaves alarmCalendar alone;
     * dateDisplay must already be looked up.
     */
    private void updateDate(int year, int month, int day) {

        Calendar calendar = new GregorianCalendar();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        selectedDate = storageDateFormat.format(calendar.getTime());
        dateDisplay.setText(dateFormat.format(calendar.getTime()) + "");
        dateChosen = true;
    }

    private void styleDayView(Boolean isSelected, TextView view) {

        if (isSelected) {
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGrey));
        }
    }

    /**
     * The parsed date lands at the start of that day and is compared with the current moment, time
     * included. So today's date gives false except at exactly midnight, and only later days give
     * true. An unparseable string also gives false. The OK handler covers today through its
     * separate time check.
     */
    private boolean isDateTodayOrLater(String date) {

        boolean todayOrLater = false;
        Calendar todayDate = new GregorianCalendar();
        todayDate.setTimeInMillis(System.currentTimeMillis());

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
            Calendar parsedDate = new GregorianCalendar();
            parsedDate.setTime(simpleDateFormat.parse(date));
            Log.i(getClass().getName(), "CALLED");
            if (todayDate.getTimeInMillis() <= parsedDate.getTimeInMillis()) {
                todayOrLater = true;
            } else {
                todayOrLater = false;
            }
        } catch (ParseException e) {
        }
        return todayOrLater;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh Bundle per creation, so no keys carry over from an earlier showing of this
        // instance.
        extras = new Bundle();
        // The saves call requestRefresh and setSelectedDate on this instance created here.
        todoList = new TodoListFragment();
        // findViewById only works after setContentView, which the constructor has already called.
        mondayView = (TextView) findViewById(R.id.TextViewWochentagMontagNormal);
        tuesdayView = (TextView) findViewById(R.id.TextViewWochentagDienstagNormal);
        wednesdayView = (TextView) findViewById(R.id.TextViewWochentagMittwochNormal);
        thursdayView = (TextView) findViewById(R.id.TextViewWochentagDonnerstagNormal);
        fridayView = (TextView) findViewById(R.id.TextViewWochentagFreitagNormal);
        saturdayView = (TextView) findViewById(R.id.TextViewWochentagSamstagNormal);
        sundayView = (TextView) findViewById(R.id.TextViewWochentagSonntagNormal);

        // The seven weekday handlers behave the same way. A click toggles that day and resets the
        // other six. Selecting a day locks the date field and shows a relative weekday label.
        // Deselecting unlocks the field and shows the date in alarmCalendar again, which is the
        // date a one-off save stores.
        mondayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mondaySelected) {
                    mondaySelected = false;
                    styleDayView(false, mondayView);
                    dateDisplay.setClickable(true);
                    dateDisplay.setEnabled(true);
                    dateDisplay.setText(dateFormat.format(alarmCalendar.getTime()) + "");
                } else {
                    mondaySelected = true;
                    styleDayView(true, mondayView);
                    dateDisplay.setClickable(false);
                    dateDisplay.setEnabled(false);
                    // Passes the Calendar constant; showWeekdayLabel converts it to its own
                    // Monday-first numbering.
                    showWeekdayLabel(GregorianCalendar.MONDAY);
                }
                // Clearing the other six keeps a single day selected, which the save relies on,
                // because its if-else chain takes only the first true flag.
                tuesdaySelected = false;
                wednesdaySelected = false;
                thursdaySelected = false;
                fridaySelected = false;
                saturdaySelected = false;
                sundaySelected = false;

                styleDayView(false, tuesdayView);
                styleDayView(false, wednesdayView);
                styleDayView(false, thursdayView);
                styleDayView(false, fridayView);
                styleDayView(false, saturdayView);
                styleDayView(false, sundayView);
            }
        });
        tuesdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tuesdaySelected) {
                    tuesdaySelected = false;
                    styleDayView(false, tuesdayView);
                    dateDisplay.setClickable(true);
                    dateDisplay.setEnabled(true);
                    dateDisplay.setText(dateFormat.format(alarmCalendar.getTime()) + "");
                } else {
                    tuesdaySelected = true;
                    styleDayView(true, tuesdayView);
                    dateDisplay.setClickable(false);
                    dateDisplay.setEnabled(false);
                    showWeekdayLabel(GregorianCalendar.TUESDAY);
                }
                mondaySelected = false;
                wednesdaySelected = false;
                thursdaySelected = false;
                fridaySelected = false;
                saturdaySelected = false;
                sundaySelected = false;

                styleDayView(false, mondayView);
                styleDayView(false, wednesdayView);
                styleDayView(false, thursdayView);
                styleDayView(false, fridayView);
                styleDayView(false, saturdayView);
                styleDayView(false, sundayView);
            }
        });
        wednesdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wednesdaySelected) {
                    wednesdaySelected = false;
                    styleDayView(false, wednesdayView);
                    dateDisplay.setClickable(true);
                    dateDisplay.setEnabled(true);
                    dateDisplay.setText(dateFormat.format(alarmCalendar.getTime()) + "");
                } else {
                    wednesdaySelected = true;
                    styleDayView(true, wednesdayView);
                    dateDisplay.setClickable(false);
                    dateDisplay.setEnabled(false);
                    showWeekdayLabel(GregorianCalendar.WEDNESDAY);
                }
                mondaySelected = false;
                tuesdaySelected = false;
                thursdaySelected = false;
                fridaySelected = false;
                saturdaySelected = false;
                sundaySelected = false;

                styleDayView(false, mondayView);
                styleDayView(false, tuesdayView);
                styleDayView(false, thursdayView);
                styleDayView(false, fridayView);
                styleDayView(false, saturdayView);
                styleDayView(false, sundayView);
            }
        });
        thursdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thursdaySelected) {
                    thursdaySelected = false;
                    styleDayView(false, thursdayView);
                    dateDisplay.setClickable(true);
                    dateDisplay.setEnabled(true);
                    dateDisplay.setText(dateFormat.format(alarmCalendar.getTime()) + "");
                } else {
                    thursdaySelected = true;
                    styleDayView(true, thursdayView);
                    dateDisplay.setClickable(false);
                    dateDisplay.setEnabled(false);
                    showWeekdayLabel(GregorianCalendar.THURSDAY);
                }
                mondaySelected = false;
                tuesdaySelected = false;
                wednesdaySelected = false;
                fridaySelected = false;
                saturdaySelected = false;
                sundaySelected = false;

                styleDayView(false, mondayView);
                styleDayView(false, tuesdayView);
                styleDayView(false, wednesdayView);
                styleDayView(false, fridayView);
                styleDayView(false, saturdayView);
                styleDayView(false, sundayView);
            }
        });
        fridayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fridaySelected) {
                    fridaySelected = false;
                    styleDayView(false, fridayView);
                    dateDisplay.setClickable(true);
                    dateDisplay.setEnabled(true);
                    dateDisplay.setText(dateFormat.format(alarmCalendar.getTime()) + "");
                } else {
                    fridaySelected = true;
                    styleDayView(true, fridayView);
                    dateDisplay.setClickable(false);
                    dateDisplay.setEnabled(false);
                    showWeekdayLabel(GregorianCalendar.FRIDAY);
                }
                mondaySelected = false;
                tuesdaySelected = false;
                wednesdaySelected = false;
                thursdaySelected = false;
                saturdaySelected = false;
                sundaySelected = false;

                styleDayView(false, mondayView);
                styleDayView(false, tuesdayView);
                styleDayView(false, wednesdayView);
                styleDayView(false, thursdayView);
                styleDayView(false, saturdayView);
                styleDayView(false, sundayView);
            }
        });
        saturdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saturdaySelected) {
                    saturdaySelected = false;
                    styleDayView(false, saturdayView);
                    dateDisplay.setClickable(true);
                    dateDisplay.setEnabled(true);
                    dateDisplay.setText(dateFormat.format(alarmCalendar.getTime()) + "");
                } else {
                    saturdaySelected = true;
                    styleDayView(true, saturdayView);
                    dateDisplay.setClickable(false);
                    dateDisplay.setEnabled(false);
                    showWeekdayLabel(GregorianCalendar.SATURDAY);
                }
                mondaySelected = false;
                tuesdaySelected = false;
                wednesdaySelected = false;
                thursdaySelected = false;
                fridaySelected = false;
                sundaySelected = false;

                styleDayView(false, mondayView);
                styleDayView(false, tuesdayView);
                styleDayView(false, wednesdayView);
                styleDayView(false, thursdayView);
                styleDayView(false, fridayView);
                styleDayView(false, sundayView);
            }
        });
        sundayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sundaySelected) {
                    sundaySelected = false;
                    styleDayView(false, sundayView);
                    dateDisplay.setClickable(true);
                    dateDisplay.setEnabled(true);
                    dateDisplay.setText(dateFormat.format(alarmCalendar.getTime()) + "");
                } else {
                    sundaySelected = true;
                    styleDayView(true, sundayView);
                    dateDisplay.setClickable(false);
                    dateDisplay.setEnabled(false);
                    showWeekdayLabel(GregorianCalendar.SUNDAY);
                }
                mondaySelected = false;
                tuesdaySelected = false;
                wednesdaySelected = false;
                thursdaySelected = false;
                fridaySelected = false;
                saturdaySelected = false;

                styleDayView(false, mondayView);
                styleDayView(false, tuesdayView);
                styleDayView(false, wednesdayView);
                styleDayView(false, thursdayView);
                styleDayView(false, fridayView);
                styleDayView(false, saturdayView);
            }
        });
        // Sound only applies together with the alarm, so unchecking the alarm also unchecks and
        // disables sound. The listener uses soundCheckBox, which is looked up just below, before
        // any click can arrive.
        alarmCheckBox = (CheckBox) findViewById(R.id.checkBoxAlarm);
        alarmCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alarmCheckBox.isChecked()) soundCheckBox.setEnabled(true);
                else {
                    soundCheckBox.setChecked(false);
                    soundCheckBox.setEnabled(false);
                }
            }
        });
        soundCheckBox = (CheckBox) findViewById(R.id.checkBoxSoundplayer);
        titleField = (EditText) findViewById(R.id.AufgabeErstellenTitelInput);
        detailsField = (EditText) findViewById(R.id.AufgabeErstellenDetailsInput);
        dateDisplay = (TextView) findViewById(R.id.aufgabeErstellenDatumAnzeige);
        timeDisplay = (TextView) findViewById(R.id.aufgabeErstellenUhrzeitAnzeige);
        // These first texts are overwritten by the updateDate and updateTime calls below. Those
        // calls also set timeChosen, dateChosen, alarmTime, dateSuffix and the hour and minute, so
        // a save works without opening a picker.
        dateDisplay.setText(dateFormat.format(System.currentTimeMillis()));
        timeDisplay.setText(timeFormat.format(System.currentTimeMillis()));
        selectedDate = storageDateFormat.format(System.currentTimeMillis());
        Calendar todayDate = new GregorianCalendar();
        todayDate.setTimeInMillis(System.currentTimeMillis());

        updateDate(todayDate.get(Calendar.YEAR), todayDate.get(Calendar.MONTH), todayDate.get(Calendar.DAY_OF_MONTH));
        updateTime(todayDate.get(Calendar.HOUR_OF_DAY), todayDate.get(Calendar.MINUTE));

        dateDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // The picker opens on today each time, not on the date picked before.
                DatePickerDialog dpd = DatePickerDialog.newInstance(dateListener, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.setAccentColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                dpd.show(fragmentManager, "DatePickerDialog");
            }
        });
        timeDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar now = Calendar.getInstance();
                // The final true selects 24-hour mode, matching the HH:mm label.
                TimePickerDialog tpd = TimePickerDialog.newInstance(timeListener, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                tpd.setAccentColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                tpd.show(fragmentManager, "TimePickerDialog");
            }
        });
        Button okButton = (Button) findViewById(R.id.AufgabeErstellenButtonHinzufuegen);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any selected weekday switches this dialog onto the repeating path; none switches
                // it back to the one-off path.
                repeatEnabled = mondaySelected || tuesdaySelected || wednesdaySelected || thursdaySelected || fridaySelected || saturdaySelected || sundaySelected;
                // Both the title and a chosen time are required; otherwise the empty-field toast
                // at the bottom is shown and the dialog stays open.
                if (!titleField.getText().toString().isEmpty() && timeChosen) {


                    // The title limit is checked first, so only one of the two length toasts can
                    // show per press, and nothing is saved while either limit is exceeded.
                    if (titleField.getText().toString().length() > 25) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_max25Zeichen), Toast.LENGTH_LONG).show();
                    } else if (detailsField.getText().toString().length() > 150) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_max50Zeichen), Toast.LENGTH_LONG).show();
                    } else {

                        // This local shadows the field of the same name, which is why the
                        // repeating path reaches the field through TaskCreateDialog2.this, while
                        // the one-off path below reassigns this local.
                        Calendar currentCalendar = new GregorianCalendar();
                        currentCalendar.setTimeInMillis(System.currentTimeMillis());
                        PrefsStore prefsStore = new PrefsStore(getContext());
                        // The username from PrefsStore is passed to both AlarmHandler and
                        // DateTimeHelper here.
                        AlarmHandler alarmHandler = new AlarmHandler(getContext(), prefsStore.getUsername());


                        if (repeatEnabled) {
                            TaskCreateDialog2.this.currentCalendar.setTimeInMillis(System.currentTimeMillis());
                            boolean isExecutionToday = false;


                            Reminder reminder;
                            // The last seven arguments carry a single 1 at the position of the
                            // chosen day, Monday first; isExecutionToday records whether that day
                            // is today.
                            if (mondaySelected) {
                                reminder = new Reminder("", "", "", 0, 0, 0, 1, 0, "", "", 0, 1, 1, 0, 0, 0, 0, 0, 0);
                                if (TaskCreateDialog2.this.currentCalendar.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.MONDAY)
                                    isExecutionToday = true;
                            } else if (tuesdaySelected) {
                                reminder = new Reminder("", "", "", 0, 0, 0, 1, 0, "", "", 0, 1, 0, 1, 0, 0, 0, 0, 0);
                                if (TaskCreateDialog2.this.currentCalendar.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.TUESDAY)
                                    isExecutionToday = true;
                            } else if (wednesdaySelected) {
                                reminder = new Reminder("", "", "", 0, 0, 0, 1, 0, "", "", 0, 1, 0, 0, 1, 0, 0, 0, 0);
                                if (TaskCreateDialog2.this.currentCalendar.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.WEDNESDAY)
                                    isExecutionToday = true;
                            } else if (thursdaySelected) {
                                reminder = new Reminder("", "", "", 0, 0, 0, 1, 0, "", "", 0, 1, 0, 0, 0, 1, 0, 0, 0);
                                if (TaskCreateDialog2.this.currentCalendar.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.THURSDAY)
                                    isExecutionToday = true;
                            } else if (fridaySelected) {
                                reminder = new Reminder("", "", "", 0, 0, 0, 1, 0, "", "", 0, 1, 0, 0, 0, 0, 1, 0, 0);
                                if (TaskCreateDialog2.this.currentCalendar.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.FRIDAY)
                                    isExecutionToday = true;
                            } else if (saturdaySelected) {
                                reminder = new Reminder("", "", "", 0, 0, 0, 1, 0, "", "", 0, 1, 0, 0, 0, 0, 0, 1, 0);
                                if (TaskCreateDialog2.this.currentCalendar.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SATURDAY)
                                    isExecutionToday = true;
                            } else if (sundaySelected) {
                                reminder = new Reminder("", "", "", 0, 0, 0, 1, 0, "", "", 0, 1, 0, 0, 0, 0, 0, 0, 1);
                                if (TaskCreateDialog2.this.currentCalendar.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY)
                                    isExecutionToday = true;
                            } else
                                reminder = new Reminder("", "", "", 0, 0, 0, 1, 0, "", "", 0, 1, 0, 0, 0, 0, 0, 0, 0);
                            // When today is the chosen weekday and the time has not passed yet, the
                            // reminder is scheduled for today. Otherwise it goes to the next time
                            // that weekday comes round. Either way, the handler sets the date that
                            // is read back below.
                            if (isExecutionToday && alarmTime >= new DateTimeHelper(getContext(), prefsStore.getUsername()).getTimeAsNumber()) alarmHandler.applyRepeatDate(reminder);
                            else
                                alarmHandler.setWeekdayDate(reminder);


                            Log.i(getClass().getName(), "Das Datum des Tages ist: " + reminder.getExpiryDate());


                            selectedDate = reminder.getExpiryDate();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyyHHmm");
                            // For example, an expiry date in dd.MM.yyyy form followed by "0905"
                            // parses to 09:05 on that day under the combined pattern below.
                            String dateTime = selectedDate + dateSuffix;
                            Calendar execTimeCalendar = new GregorianCalendar();
                            // If parsing fails, execTimeCalendar keeps the current moment from its
                            // creation, and that value is stored as ExecutionTime.
                            try {
                                execTimeCalendar.setTime(simpleDateFormat.parse(dateTime));
                            } catch (ParseException pe) {
                                Log.e(getClass().getName(), "ExceptionWochentagAuswahlErstellen: " + pe);
                            }
                            extras.putInt("passedData_TimeKey", alarmTime);
                            extras.putBoolean("BundleKeyAlarmModes", alarmCheckBox.isChecked());
                            extras.putBoolean("BundleKeySound", soundCheckBox.isChecked());
                            extras.putString("passedData_DateKey", selectedDate);
                            extras.putString("BundleDataKeyAufgabeErstellenTitel", titleField.getText().toString());
                            extras.putString("BundleDataKeyAufgabeErstellenDetails", detailsField.getText().toString());
                            extras.putInt("passedData_timeKeyHours", alarmHour);
                            extras.putInt("passedData_timeKeyMinutes", alarmMinute);
                            extras.putLong("ExecutionTime", execTimeCalendar.getTimeInMillis());
                            // The database is opened for this one insert and closed right after
                            // it.
                            ReminderDatabase reminderDatabase = new ReminderDatabase(context.getApplicationContext());
                            reminderDatabase.insertSingleReminder(extras);
                            reminderDatabase.close();
                            todoList.requestRefresh();
                            todoList.setSelectedDate(selectedDate);

                            // The method does not return here, so control still reaches the check
                            // below, where the !repeatEnabled test stops a second insert.
                            dismiss();
                        }
                        // When any of these checks fails, the empty-field toast at the end of this
                        // block is shown instead of a save.
                        if (timeChosen && dateChosen && !timeDisplay.getText().toString().isEmpty() && !selectedDate.isEmpty() && !titleField.getText().toString().isEmpty()) {
                            if (!repeatEnabled) {


                                DateTimeHelper dateTimeHelper = new DateTimeHelper(getContext(), new PrefsStore(getContext()).getUsername());
                                // This reassigns the local declared above, not the field, so
                                // showWeekdayLabel's calendar is untouched.
                                currentCalendar = new GregorianCalendar();
                                currentCalendar.setTimeInMillis(System.currentTimeMillis());
                                SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
                                // The hour is joined unpadded with the two-digit minute, so 9:05
                                // gives "9" plus "05", which is 905, and 14:30 gives 1430, the
                                // same form as alarmTime.
                                int nowTime = Integer.parseInt(currentCalendar.get(GregorianCalendar.HOUR_OF_DAY) + minuteFormat.format(currentCalendar.getTime()));

                                // Accepted when the date is after today, or when it equals
                                // DateTimeHelper's current date and the time is strictly later
                                // than now; a time equal to the current minute, or any past date,
                                // falls to the toast below.
                                if (isDateTodayOrLater(selectedDate) || (alarmTime > nowTime && selectedDate.equals(dateTimeHelper.getDate()))) {
                                    extras.putInt("passedData_TimeKey", alarmTime);
                                    extras.putBoolean("BundleKeyAlarmModes", alarmCheckBox.isChecked());
                                    extras.putBoolean("BundleKeySound", soundCheckBox.isChecked());
                                    extras.putString("passedData_DateKey", selectedDate);
                                    extras.putString("BundleDataKeyAufgabeErstellenTitel", titleField.getText().toString());
                                    extras.putString("BundleDataKeyAufgabeErstellenDetails", detailsField.getText().toString());
                                    extras.putInt("passedData_timeKeyHours", alarmHour);
                                    extras.putInt("passedData_timeKeyMinutes", alarmMinute);
                                    // The one-off save takes ExecutionTime from alarmCalendar, not
                                    // from selectedDate and dateSuffix as the repeating save does.
                                    extras.putLong("ExecutionTime", alarmCalendar.getTimeInMillis());

                                    ReminderDatabase reminderDatabase = new ReminderDatabase(context.getApplicationContext());
                                    reminderDatabase.insertSingleReminder(extras);
                                    reminderDatabase.close();
                                    todoList.requestRefresh();
                                    todoList.setSelectedDate(selectedDate);
                                    dismiss();

                                } else {
                                    // A rejected reminder leaves the dialog open with its input,
                                    // so the user can pick another date or time.
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_erinnerungWirdNiemalsGemeldet), Toast.LENGTH_LONG).show();
                                }

                            }

                        } else {
                            Toast.makeText(context.getApplicationContext(), getContext().getResources().getString(R.string.toast_feldLeer), Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    Toast.makeText(context.getApplicationContext(), getContext().getResources().getString(R.string.toast_feldLeer), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Dialog's own handling cancels only when the dialog is cancelable, so this cancel closes
        // it in either case.
        cancel();
    }

    /**
     * Both forms must describe the same time: the string is used as the parse suffix and the
     * number in the comparisons, for example "0905" together with 905.
     */
    public void setAlarmTime(String hhmm, int timeNumber) {
        dateSuffix = hhmm;
        alarmTime = timeNumber;
    }

    public void setAlarmHour(int hours) {
        alarmHour = hours;
    }

    public void setAlarmMinute(int minutes) {
        alarmMinute = minutes;
    }

    /**
     * Gives a relative label for the chosen weekday against today. For example, if today is
     * Wednesday (3 after conversion), Monday (1) shows the txt_naechsten word plus weekdays[0],
     * Friday (5) shows the txt_diesen word plus weekdays[4], and Wednesday shows txt_HEUTE.
     */
    private void showWeekdayLabel(int selectedWeekdayFromCalendar) {

        // The field is reset to now first, because it may hold a time set at construction or by an
        // earlier save.
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        int currentDay = currentCalendar.get(Calendar.DAY_OF_WEEK);

        // Convert Calendar day numbers (Sunday = 1) to a Monday-based week (Monday = 1, Sunday = 7)
        if (currentCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            currentDay = 7;
        } else {
            currentDay--;
        }
        if (selectedWeekdayFromCalendar != Calendar.SUNDAY) {
            selectedWeekdayFromCalendar--;
        } else
            selectedWeekdayFromCalendar = 7;

        // Indexed from 0 for Monday to 6 for Sunday, so the array must hold at least seven entries
        // in that order.
        String[] weekdays = context.getResources().getStringArray(R.array.wochentage_erinnerungErstellen);

        if (currentDay == selectedWeekdayFromCalendar)
            dateDisplay.setText(getContext().getString(R.string.txt_HEUTE));
        else if (currentDay > selectedWeekdayFromCalendar)
            dateDisplay.setText(getContext().getString(R.string.txt_naechsten) + " " + weekdays[selectedWeekdayFromCalendar - 1]);
        else if (currentDay < selectedWeekdayFromCalendar)
            dateDisplay.setText(getContext().getString(R.string.txt_diesen) + " " + weekdays[selectedWeekdayFromCalendar - 1]);
    }
}
