/*
 * Shows the reminders stored for one chosen day and lets the user open, complete, edit or delete
 * each one. The selected day starts as tomorrow, and a date picker can change it. The selected
 * date string, weekday and calendar go to loadReminders, which starts an EntryLoadTask with the
 * shared ReminderAdapter; days before today skip the load and show the empty view. The adapter's
 * addAll switches between the weekday badge and the empty text. bindRow draws each row and
 * installs the list's click and long-click handlers. Deleting or completing a reminder calls
 * ReminderDatabase, cancels its alarm through AlarmManager, notifies the home-screen widget and
 * drops the row.
 */
package drarinix.free.recall.reminders.list;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.recallwidget.RecallTodoList;
import drarinix.free.recall.tasks.EntryLoadTask;
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.reminder.dialog.DeleteReminderDialog;
import drarinix.free.recall.reminder.dialog.EditReminderDialog2;
import drarinix.free.recall.reminder.dialog.ReminderInfoDialog;
import drarinix.free.recall.reminder.dialog.ReminderLongPressDialog;
import drarinix.free.recall.time.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Shows the reminders of a selected date.
 */
public class SearchFragment extends Fragment {
    /**
     * Set by requestReload and cleared by every loadReminders call; the edit dialog's dismiss
     * listener reloads only while it is true. Being static, it is shared by all instances of this
     * fragment.
     */
    private static boolean reloadPending;
    /**
     * Static and replaced in onActivityCreated; its backing list is the same object as
     * ReminderAdapter.reminders, so removing through the adapter also shifts the positions in that
     * list.
     */
    private static ArrayAdapter<Reminder> adapter;
    private LayoutAnimationController layoutAnimation;
    private static ListView listView;
    private ImageView searchButton;
    private TextView weekdayTextView;
    private TextView dateTextView;
    /**
     * Selected day as a "dd.MM.yyyy" string; loadReminders only acts when its argument equals this
     * value.
     */
    private static String selectedDate;
    /**
     * Calendar.DAY_OF_WEEK of the selected day (1 = Sunday to 7 = Saturday), passed on to
     * EntryLoadTask.
     */
    private static int selectedWeekday;
    /**
     * Point in time of the selected day, compared with todayDate to tell past days from later
     * ones; it carries the time of day at which it was created, not midnight.
     */
    private static Calendar selectedCalendar;
    /**
     * Moment of onCreate, not midnight, so it stays fixed while the fragment lives.
     */
    private static Calendar todayDate;
    /**
     * Today's date in the same "dd.MM.yyyy" form as selectedDate, so the two can be compared as
     * strings.
     */
    private String todayString;
    private TextView emptyResultView;

    /**
     * Fades a tapped row from full to 80 percent opacity as click feedback.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);
    private PrefsStore userSettings;
    /**
     * Static and built twice, in onCreate and again in onActivityCreated, both times for the user
     * name stored in PrefsStore.
     */
    private static AlarmHandler reminderRepository;

    /**
     * Shared "dd.MM.yyyy" format used to parse and print selectedDate; it is created in onCreate,
     * so nothing may use it before then.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Needs dateTextView, so it may only run after onCreateView has looked up the views.
     */
    private void setSelectedDate(String selectedDate, int selectedWeekday) {
        this.selectedDate = selectedDate;
        this.dateTextView.setText(selectedDate);
        this.selectedWeekday = selectedWeekday;
    }

    /**
     * If parsing fails, c keeps the current time, so today's weekday is returned instead of an
     * error value.
     */
    private int getWeekday(String dateString) {
        Calendar c = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        try {
            c.setTime(sdf.parse(dateString));
        } catch (ParseException e) {
            // ERROR @ Date Cant Parse
        }
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public SearchFragment() {
    }

    /**
     * Source of today's date string, compared in bindRow with each reminder's expiry date to label
     * a row as "today".
     */
    private DateTimeHelper todayProvider;

    // Creating Widget updated message
    private void updateWidget() {
        Log.i("HHH: ", "Try to update Widget");
        // Creating Broadcast Intent in Order to update Widget
        Intent i = new Intent(getContext(), RecallTodoList.class);
        i.setAction("drarinix.widget.update");
        getContext().sendBroadcast(i);
    }

    /**
     * ArrayAdapter.remove drops the first equal element from the backing list, so afterwards the
     * later positions in reminders move down by one.
     */
    private void removeReminder(Reminder entry) {
        adapter.remove(entry);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the intent used when the alarm was scheduled: same receiver, action and request
     * code (the reminder id). AlarmManager then finds the matching PendingIntent and cancels it.
     * Extras do not count for that match, but FLAG_UPDATE_CURRENT rewrites them.
     */
    private void cancelAlarm(Reminder rm) {
        try {
            AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(getContext(), AlarmReceiver.class);
            Log.i(getClass().getName(), "CANCEL ALARM ID: " + rm.getReminderId());
            i.putExtra("piID", rm.getReminderId());
            i.setAction("drarinix.action.synchmen.receiveAlarm");
            Calendar targetCal = new GregorianCalendar();
            // The alarm time is an int such as 730; "%04d" pads it to "0730", and appended to the
            // "dd.MM.yyyy" expiry date the pattern "dd.MM.yyyyHHmm" parses it as 07:30 on that
            // day.
            String dateTime = rm.getExpiryDate() + String.format("%04d", rm.getAlarmTime());
            targetCal.setTime(new SimpleDateFormat("dd.MM.yyyyHHmm").parse(dateTime));
            targetCal.set(Calendar.SECOND, 0);
            targetCal.set(Calendar.MILLISECOND, 0);
            i.putExtra("ExtraTime", targetCal.getTimeInMillis());
            // A parse or service failure jumps to the catch and is only logged, and no alarm is
            // cancelled; the widget update below still runs either way.
            am.cancel(PendingIntent.getBroadcast(getContext(), rm.getReminderId(), i, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            Log.i(getClass().getName(), "deleteAlarm(): " + e);
        }
        updateWidget();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the static flag so a reload request from an earlier instance does not carry over.
        this.reloadPending = false;

        todayDate = new GregorianCalendar();
        todayDate.setTimeInMillis(System.currentTimeMillis());

        this.dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        this.todayString = dateFormat.format(System.currentTimeMillis());

        userSettings = new PrefsStore(getContext());
        reminderRepository = new AlarmHandler(getContext(), userSettings.getUsername());
        todayProvider = new DateTimeHelper(getContext(), userSettings.getUsername());

        // The fragment is rebuilt rather than kept across configuration changes, so onCreate
        // resets these fields each time.
        setRetainInstance(false);
    }

    /**
     * Picks the marked or plain drawable; setRepeatIcon and setActiveIcon below work the same way
     * for their icons.
     */
    private void setAlarmIcon(ImageView imageViewMark, boolean set) {
        if (set) {
            imageViewMark.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm_marked));
        } else {
            imageViewMark.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm));
        }
    }

    private void setRepeatIcon(ImageView imageViewMark, boolean set) {
        if (set) {
            imageViewMark.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_wochenwiederholung_marked));
        } else {
            imageViewMark.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_wochenwiederholung));
        }
    }

    private void setActiveIcon(ImageView imageViewMark, boolean set) {
        if (set) {
            imageViewMark.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv_marked));
        } else {
            imageViewMark.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv));
        }
    }

    /**
     * Marks one weekday label as white text on the primary colour; bindRow first resets all seven
     * labels to black on grey.
     */
    private void highlightWeekday(TextView weekday) {
        weekday.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        weekday.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    /**
     * Moves the given calendar forward by one day before formatting it, so the caller's calendar
     * changes too. For example, a calendar on the 31st of a month yields the 1st of the next
     * month.
     */
    private String getNextDayString(Calendar c) {
        c.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat dateForm = new SimpleDateFormat("dd.MM.yyyy");
        return dateForm.format(c.getTime());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up before setSelectedDate below, which writes to dateTextView.
        View rootView = inflater.inflate(R.layout.fragment_suche_erinnerungen, container, false);
        dateTextView = (TextView) rootView.findViewById(R.id.textViewAlleErinnerungenDatum);
        weekdayTextView = (TextView) rootView.findViewById(R.id.textViewAusgewahlterTag);
        searchButton = (ImageView) rootView.findViewById(R.id.imageViewSearchForMe);
        listView = (ListView) rootView.findViewById(R.id.listViewSearching);
        emptyResultView = (TextView) rootView.findViewById(R.id.textViewEmptyResult);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year, month, day;
                Calendar shownDate = new GregorianCalendar();

                try {
                    shownDate.setTime(dateFormat.parse(selectedDate));
                } catch (ParseException e) {
                    Log.e(getClass().getName(), "onClickImageViewDatePicker: " + e);
                }
                year = shownDate.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, and the same zero-based value comes back as
                // monthOfYear in onDateSetListener.
                month = shownDate.get(Calendar.MONTH);
                day = shownDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePicker = DatePickerDialog.newInstance(onDateSetListener, year, month, day);
                datePicker.setAccentColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                datePicker.show(getActivity().getFragmentManager(), "TimePickerDialog");
            }
        });

        // Default tomorrows date (Default Selected Date)
        final Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.DATE, 1);
        selectedCalendar = cal;

        setSelectedDate(dateFormat.format(cal.getTime()), cal.get(Calendar.DAY_OF_WEEK));
        Log.i(getClass().getName(), "Setting Tomorrow date to " + selectedDate);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userSettings is set in onCreate, which always runs before this method, so the user name
        // is available here.
        reminderRepository = new AlarmHandler(getContext(), userSettings.getUsername());

        ArrayList<Reminder> entriesList = new ArrayList<>();
        layoutAnimation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.left_slide_animation);

        listView.setLayoutAnimation(layoutAnimation);
        // Starts with an empty list; the rows come from the EntryLoadTask started in
        // loadReminders.
        adapter = new ReminderAdapter(getActivity(), R.layout.list_item_view_erledigen_standard, entriesList);

        listView.setAdapter(adapter);
        // selectedDate was set in onCreateView, so this call always passes the equality check and
        // loads the default day.
        loadReminders(selectedDate);
    }

    /**
     * Clears all rows, turns the weekday badge grey and shows the empty-result text;
     * ReminderAdapter.addAll also calls it when a load returns no rows.
     */
    private void showEmptyResult() {
        adapter.clear();
        weekdayTextView.setText(getWeekdayName(selectedDate));
        weekdayTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey));
        emptyResultView.setVisibility(View.VISIBLE);
    }

    private String getWeekdayName(String dateString) {
        // Returns "ERROR" if something is wrong
        try {
            Calendar c = new GregorianCalendar();
            c.setTime(dateFormat.parse(dateString));
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the short weekday array is
            // indexed by that value directly (arrays.xml gives it an unused index 0).
            return getContext().getResources().getStringArray(R.array.wochentage_short)[c.get(Calendar.DAY_OF_WEEK)];
        } catch (Exception e) {
            return "ERROR";
        }
    }

    /**
     * Only sets a flag; the reload itself happens when the edit dialog opened from a row is
     * dismissed.
     */
    public void requestReload() {
        reloadPending = true;
    }

    // Loads the reminders of the selected date; dates before today show the empty result.
    public void loadReminders(String dateString) {
        // Calls for any date other than the selected one only clear reloadPending. Today's date
        // gets the flag true. A later day gets false. A past day goes to showEmptyResult. For
        // example, with todayDate at 09:00, choosing yesterday puts selectedCalendar at yesterday
        // 09:xx, earlier than todayDate, so the empty result is shown.
        if (selectedDate.equals(dateString)) {
            // Old rows are removed at once, so a slow load never shows the previous day's
            // reminders.
            adapter.clear();
            Log.i(getClass().getName(), "DatetoSearch: Equals to my Date");

            if (selectedDate.equals(todayString)) {
                new EntryLoadTask(reminderRepository, adapter, selectedDate, selectedWeekday, true).execute();
            } else {
                if (todayDate.getTimeInMillis() < selectedCalendar.getTimeInMillis()) {
                    new EntryLoadTask(reminderRepository, adapter, selectedDate, selectedWeekday, false).execute();
                } else {
                    showEmptyResult();
                }
            }
        }
        // Cleared on every call, including calls for a non-matching date.
        reloadPending = false;
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // Set GUI to selected date and weekday
            Calendar date = new GregorianCalendar();
            date.set(Calendar.MONTH, monthOfYear);
            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            date.set(Calendar.YEAR, year);
            // The picked date replaces selectedCalendar, which loadReminders uses to tell past
            // days from later ones.
            selectedCalendar = date;

            setSelectedDate(dateFormat.format(date.getTime()), date.get(Calendar.DAY_OF_WEEK));
            loadReminders(selectedDate);
        }
    };

    /**
     * Inner class, so it can use the fragment's views, the static adapter and the fragment
     * helpers. Its reminders field is the same list the superclass shows.
     */
    private class ReminderAdapter extends ArrayAdapter<Reminder> {
        private int itemLayoutId;
        private List<Reminder> reminders;
        /**
         * One scratch field shared by all getView calls; each row's own holder is kept in the row
         * view's tag.
         */
        private ViewHolder holder;

        // Updates the empty view and the weekday label after adding items
        @Override
        public void addAll(Collection<? extends Reminder> collection) {
            super.addAll(collection);
            // Reads the ListView's count, which the adapter's change notification in super.addAll
            // has already updated.
            Log.i(getClass().getName(), "ARRAYCOUNT: " + listView.getCount());

            if (listView.getCount() == 0) {
                showEmptyResult();
            } else {
                // Hide TextEmptyResult
                emptyResultView.setVisibility(View.INVISIBLE);
                // Show weekday of the selected date
                weekdayTextView.setText(getWeekdayName(selectedDate));
                weekdayTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle));
            }

            // Show All items with Animation
            listView.setLayoutAnimation(layoutAnimation);
        }

        private ReminderAdapter(Context context, int itemLayoutId, List<Reminder> reminders) {
            super(context, itemLayoutId, reminders);

            this.reminders = reminders;
            this.itemLayoutId = itemLayoutId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //Loading Item Layout to Adapter
            if (convertView == null) {
                // A new row view is inflated only when the ListView has none to recycle; its child
                // views are found once and cached in a ViewHolder stored as the tag.
                convertView = LayoutInflater.from(getContext()).inflate(itemLayoutId, parent, false);

                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.listViewTextViewIDErledigenStandard);
                holder.timeView = (TextView) convertView.findViewById(R.id.listViewAblaufUhrzeitTimer);
                holder.expiryView = (TextView) convertView.findViewById(R.id.textViewListViewStandardAblaufUhrzeit);
                holder.dateView = (TextView) convertView.findViewById(R.id.textViewtextDatumTimeout);

                holder.alarmIcon = (ImageView) convertView.findViewById(R.id.imageViewListeAlarm);
                holder.repeatIcon = (ImageView) convertView.findViewById(R.id.imageViewListeWiederholen);
                holder.activeIcon = (ImageView) convertView.findViewById(R.id.imageViewListeAlarmAktiv);

                holder.mondayView = (TextView) convertView.findViewById(R.id.TextViewWochentagMontagNormal);
                holder.tuesdayView = (TextView) convertView.findViewById(R.id.TextViewWochentagDienstagNormal);
                holder.wednesdayView = (TextView) convertView.findViewById(R.id.TextViewWochentagMittwochNormal);
                holder.thursdayView = (TextView) convertView.findViewById(R.id.TextViewWochentagDonnerstagNormal);
                holder.fridayView = (TextView) convertView.findViewById(R.id.TextViewWochentagFreitagNormal);
                holder.saturdayView = (TextView) convertView.findViewById(R.id.TextViewWochentagSamstagNormal);
                holder.sundayView = (TextView) convertView.findViewById(R.id.TextViewWochentagSonntagNormal);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindRow(position, holder);
            return convertView;
        }

        /**
         * Rows are recycled, so every icon and weekday colour is reset before being set from this
         * reminder. Otherwise a row could still show state from the reminder it showed before.
         */
        private void bindRow(final int position, ViewHolder tag) {
            try {
                // Set all Icons to gray
                tag.alarmIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm));
                tag.activeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv));
                tag.repeatIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_wochenwiederholung));

                // A fresh calendar is needed because getNextDayString moves it forward by one day.
                Calendar c = new GregorianCalendar();
                c.setTimeInMillis(System.currentTimeMillis());

                // The date label is the "today" or "tomorrow" string when the expiry date matches
                // one of them, and the raw "dd.MM.yyyy" date otherwise.
                if (reminders.get(position).getExpiryDate().equals(todayProvider.getDate())) {
                    Log.e(getClass().getName(), "Heute");
                    tag.dateView.setText(getResources().getString(R.string.txt_Heute));
                } else if (reminders.get(position).getExpiryDate().equals(getNextDayString(c))) {
                    Log.e(getClass().getName(), "Morgen");
                    tag.dateView.setText(getResources().getString(R.string.txt_Morgen));
                } else {
                    Log.e(getClass().getName(), "Datum");
                    tag.dateView.setText(reminders.get(position).getExpiryDate());
                }

                // Set Title
                tag.titleView.setText(reminders.get(position).getTitle());
                // Set Timer
                tag.timeView.setText(reminders.get(position).getNote());
                // Set Time Until
                tag.expiryView.setText(reminders.get(position).getExpiryTime());

                // A recycled row may still show an earlier highlight, so all days are cleared first
                for (TextView day : new TextView[]{tag.mondayView, tag.tuesdayView, tag.wednesdayView, tag.thursdayView, tag.fridayView, tag.saturdayView, tag.sundayView}) {
                    day.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                    day.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGrey));
                }
                // Highlight actual day of week
                switch (getWeekday(reminders.get(position).getExpiryDate())) {
                    case Calendar.MONDAY: {
                        // Highlight Monday in the List of Weekdays
                        highlightWeekday(tag.mondayView);
                        break;
                    }
                    case Calendar.TUESDAY: {
                        // Highlight Tuesday in the List of Weekdays
                        highlightWeekday(tag.tuesdayView);
                        break;
                    }
                    case Calendar.WEDNESDAY: {
                        // Highlight Wednesday in the List of Weekdays
                        highlightWeekday(tag.wednesdayView);
                        break;
                    }
                    case Calendar.THURSDAY: {
                        // Highlight Thursday in the List of Weekdays
                        highlightWeekday(tag.thursdayView);
                        break;
                    }
                    case Calendar.FRIDAY: {
                        // Highlight Friday in the List of Weekdays
                        highlightWeekday(tag.fridayView);
                        break;
                    }
                    case Calendar.SATURDAY: {
                        // Highlight Saturday in the List of Weekdays
                        highlightWeekday(tag.saturdayView);
                        break;
                    }
                    case Calendar.SUNDAY: {
                        // Highlight Sunday in the List of Weekdays
                        highlightWeekday(tag.sundayView);
                        break;
                    }
                }

                // The repeat icon is marked only for repeating reminders; the active icon follows
                // getActive() the same way in both branches.
                if (reminders.get(position).getRepeat() == 1) {
                    // Activate Repeat day
                    setRepeatIcon(tag.repeatIcon, true);
                    if (reminders.get(position).getActive() == 1) {
                        // Alarm is active
                        setActiveIcon(tag.activeIcon, true);
                    } else {
                        // Alarm is not active
                        setActiveIcon(tag.activeIcon, false);
                    }
                } else {
                    // Normal Entry
                    if (reminders.get(position).getActive() == 1) {
                        // Alarm is active
                        setActiveIcon(tag.activeIcon, true);
                    } else {
                        // Alarm is not active
                        setActiveIcon(tag.activeIcon, false);
                    }
                }
                // Alarm Icon
                if (reminders.get(position).getAlarm() == 1) {
                    // Only the marked case is set here; the plain alarm icon was already drawn at
                    // the start of this method.
                    setAlarmIcon(tag.alarmIcon, true);
                }
            } catch (Exception e) {
                // Any exception leaves the row partly bound and is only logged, so one bad
                // reminder does not break the list.
                Log.i(getClass().getName(), "Setzte Liste: " + e);
            }


            // INFO DIALOG
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Start click animation
                    view.startAnimation(clickAnimation);
                    // Tapping a row opens a read-only info dialog for that reminder.
                    new ReminderInfoDialog(getContext(), reminders.get(position)).show();
                }
            });

            // OPTION DIALOG
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Start click animation
                    view.startAnimation(clickAnimation);
                    // Repeating reminders get only a delete dialog; non-repeating ones get the
                    // full menu below.
                    if (reminders.get(position).getRepeat() == 1) {
                        // Repeat Reminder
                        final DeleteReminderDialog dialog = new DeleteReminderDialog(getContext(), reminders.get(position));
                        TextView mTextViewDelete = (TextView) dialog.findViewById(R.id.textViewLongAuswahlDelete);
                        mTextViewDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Delete Repeat Reminder
                                ReminderDatabase db = new ReminderDatabase(getContext());
                                PrefsStore mPrefsStore = new PrefsStore(getContext());
                                // Deletion is matched by user name, title, alarm time and reminder
                                // id; only a successful delete cancels the alarm and drops the
                                // row.
                                if (db.deleteRepeatReminder(mPrefsStore.getUsername(), reminders.get(position).getTitle(), reminders.get(position).getAlarmTime(), reminders.get(position).getReminderId())) {
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_erinnerungdeleted), Toast.LENGTH_LONG).show();
                                    // Must run before removeReminder: after the removal,
                                    // reminders.get(position) returns the next reminder instead of
                                    // this one.
                                    cancelAlarm(reminders.get(position));
                                    removeReminder(reminders.get(position));
                                    dialog.dismiss();
                                    // getCount is the adapter's count after the removal, so
                                    // deleting the last row switches to the empty view.
                                    if (getCount() == 0) {
                                        showEmptyResult();
                                    }
                                } else {
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_erinnerungnotdeleted), Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();
                    }

                    if (reminders.get(position).getRepeat() == 0) {
                        // Normal Reminder, can be completed and / or deleted
                        final ReminderLongPressDialog longPressDialog = new ReminderLongPressDialog(getContext(), reminders.get(position));
                        // The dialog is shown before its views are looked up, and the click
                        // handlers are attached to those views.
                        longPressDialog.show();
                        TextView mTextViewDelete = (TextView) longPressDialog.findViewById(R.id.textViewLongAuswahlDelete);
                        TextView mTextViewEdit = (TextView) longPressDialog.findViewById(R.id.textViewLongAuswahlBearbeiten);
                        TextView mTextViewFinish = (TextView) longPressDialog.findViewById(R.id.textViewLongAuswahlAbschliessen);
                        // Marking Entry as done via click event on textViewFinish
                        mTextViewFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ReminderDatabase db = new ReminderDatabase(getContext());
                                // Marking Entry as done
                                // Save Reminder to History
                                if (userSettings.isArchive()) {
                                    db.archiveReminder(reminders.get(position));
                                }
                                // Remove Reminder from list
                                db.deleteReminder(userSettings.getUsername(), reminders.get(position).getTitle(), reminders.get(position).getAlarmTime(), reminders.get(position).getReminderId());
                                // Cancel Alarm
                                cancelAlarm(reminders.get(position));
                                // Remove Entry
                                removeReminder(reminders.get(position));
                                if (getCount() == 0) {
                                    showEmptyResult();
                                }
                                longPressDialog.dismiss();
                            }
                        });
                        // Deleting Entry from Reminderlist / click event on textViewDelete
                        mTextViewDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean deleted = false;
                                ReminderDatabase db = new ReminderDatabase(getContext());
                                PrefsStore mPrefsStore = new PrefsStore(getContext());
                                if (reminders.get(position).getRepeat() == 1) {
                                    // Repeat Reminder
                                    deleted = db.deleteRepeatReminder(mPrefsStore.getUsername(), reminders.get(position).getTitle(), reminders.get(position).getAlarmTime(), reminders.get(position).getReminderId());
                                } else {
                                    // Normal Reminder
                                    deleted = db.deleteReminder(mPrefsStore.getUsername(), reminders.get(position).getTitle(), reminders.get(position).getAlarmTime(), reminders.get(position).getReminderId());
                                }
                                if (deleted) {
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_erinnerungdeleted), Toast.LENGTH_LONG).show();
                                    // Cancel Alarm
                                    cancelAlarm(reminders.get(position));
                                    // Remove Entry from List
                                    adapter.remove(reminders.get(position));
                                    longPressDialog.dismiss();
                                    if (getCount() == 0) {
                                        showEmptyResult();
                                    }
                                } else {
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_erinnerungnotdeleted), Toast.LENGTH_LONG).show();
                                    // Cancel Alarm
                                    cancelAlarm(reminders.get(position));
                                    // Remove Entry from List
                                    adapter.remove(reminders.get(position));
                                    longPressDialog.dismiss();
                                }
                            }
                        });
                        mTextViewEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Editing happens in a separate dialog. The long-press menu closes
                                // at once, and the list reloads only if reloadPending is set by
                                // the time the edit dialog closes.
                                EditReminderDialog2 dialogEdit = new EditReminderDialog2(getContext(), reminders.get(position));
                                // Get a notifier when the Edit Reminder Dialog is closed
                                dialogEdit.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        Log.i(getClass().getName(), "Was dismissed");
                                        if (reloadPending) {
                                            Log.i(getClass().getName(), "CLEARY YES");
                                            // loadReminders clears reloadPending again, so one
                                            // request causes one reload.
                                            loadReminders(selectedDate);
                                        }
                                    }
                                });
                                dialogEdit.show();
                                longPressDialog.dismiss();
                            }
                        });
                    }
                    // Returning true consumes the long press, so the item click listener does not
                    // also fire and open the info dialog.
                    return true;
                }
            });
        }

        /**
         * Caches the child views of one row so recycled rows skip repeated findViewById lookups;
         * one field for each of the seven weekday labels.
         */
        public class ViewHolder {
            TextView titleView;
            TextView timeView;
            TextView expiryView;
            TextView dateView;
            ImageView repeatIcon;
            ImageView activeIcon;
            ImageView alarmIcon;
            TextView mondayView;
            TextView tuesdayView;
            TextView wednesdayView;
            TextView thursdayView;
            TextView fridayView;
            TextView saturdayView;
            TextView sundayView;
        }
    }
}
