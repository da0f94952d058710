/*
 * Shows the reminders EntryRefreshTask loads through AlarmHandler and lets the user act on them.
 * onCreate builds the handler and date helper for the stored username. onCreateView creates the
 * list views and the floating menu. onActivityCreated needs those views: it sets up the adapter
 * and click handlers, then starts the first load. A long press opens the delete, finish or edit
 * dialogs. A successful delete goes through removeEntry, which cancels the alarm, drops the row
 * and updates the widget. The create and edit dialogs reload the list on dismissal only if
 * requestRefresh set the static flag.
 */
package drarinix.free.recall.reminders.list;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.recallwidget.RecallTodoList;
import drarinix.free.recall.reminder.dialog.DeleteReminderDialog;
import drarinix.free.recall.reminder.dialog.EditReminderDialog2;
import drarinix.free.recall.reminder.dialog.ReminderInfoDialog;
import drarinix.free.recall.reminder.dialog.ReminderLongPressDialog;
import drarinix.free.recall.taskcreate.TaskCreateDialog2;
import drarinix.free.recall.tasks.EntryRefreshTask;
import drarinix.free.recall.time.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The reminder list: the logged-in user's reminders due today, with a floating menu that creates
 * a reminder or opens the date search. As in SearchFragment the shared state is static, so the
 * instances HauptBoard and the dialogs create reach the list and menu on screen.
 */
public class TodoListFragment extends Fragment {
    /**
     * Set by requestRefresh; cleared by onCreate and loadReminders. reloadOnDismiss reloads only
     * while it is true.
     */
    private static boolean refreshPending;
    private static String selectedDate;
    /**
     * Static, so ReminderAdapter.addAll and every instance reach the views of the fragment created
     * last; each onCreateView and onActivityCreated replaces them.
     */
    private static ArrayAdapter<Reminder> adapter;
    private static ListView listView;
    private static TextView emptyView;
    private static FloatingActionButton actionButton;
    private static FloatingActionMenu actionMenu;
    /**
     * Built in onCreate from the username stored at that moment. Every load passes through it.
     */
    private static AlarmHandler reminderRepository;
    private PrefsStore userSettings;
    private DateTimeHelper todayProvider;
    private LayoutAnimationController layoutAnimation;
    /**
     * Fades a touched row to 80 % opacity as feedback before a dialog opens.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.8F);

    // Weekday views of a row, indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first)
    private static final int[] WEEKDAY_VIEWS = {R.id.TextViewWochentagSonntagNormal,
            R.id.TextViewWochentagMontagNormal, R.id.TextViewWochentagDienstagNormal,
            R.id.TextViewWochentagMittwochNormal, R.id.TextViewWochentagDonnerstagNormal,
            R.id.TextViewWochentagFreitagNormal, R.id.TextViewWochentagSamstagNormal};

    public TodoListFragment() {
    }

    /**
     * Returns the static menu of the latest view; it is null until onCreateView has run once.
     */
    public FloatingActionMenu getActionMenu() {
        return actionMenu;
    }

    /**
     * Only marks a reload; it runs when the create or edit dialog closes.
     */
    public void requestRefresh() {
        refreshPending = true;
    }

    /**
     * Keeps the date the create dialog saved a reminder for.
     */
    public void setSelectedDate(String date) {
        selectedDate = date;
    }

    /**
     * Shared by the create and edit dialogs. Closing one reloads the whole list, but only if
     * requestRefresh was called while it was open.
     */
    private DialogInterface.OnDismissListener reloadOnDismiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (refreshPending) {
                loadReminders();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static, so a value left by an earlier instance is cleared before any dialog
        // can read it.
        refreshPending = false;
        userSettings = new PrefsStore(getContext());
        // The username is read once here; a later change of login reaches the list only through a
        // new fragment.
        reminderRepository = new AlarmHandler(getContext(), userSettings.getUsername());
        todayProvider = new DateTimeHelper(getContext(), userSettings.getUsername());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_todo_list, container, false);
        // Both views must be set here, before onActivityCreated and ReminderAdapter.addAll use
        // them.
        listView = (ListView) rootView.findViewById(R.id.listViewTodoListe);
        emptyView = (TextView) rootView.findViewById(R.id.textViewTodoListeLeer);

        TextView createButton = menuButton(R.string.txt_todo_neue_erinnerung);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu with its animation before the dialog opens over it.
                actionMenu.close(true);
                TaskCreateDialog2 dialog = new TaskCreateDialog2(getContext(), getActivity().getFragmentManager());
                dialog.setOnDismissListener(reloadOnDismiss);
                dialog.show();
            }
        });
        TextView searchButton = menuButton(R.string.txt_todo_datum_suchen);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.close(true);
                // Swaps the list for SearchFragment in the activity's container. It is kept on the
                // back stack, so Back returns to the list.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new SearchFragment());
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        });

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_add_list);
        // The button is built on the activity, not inside rootView, which is why onDestroyView
        // detaches it.
        actionButton = new FloatingActionButton.Builder(getActivity()).setContentView(icon).build();
        // The sub-actions appear in the order added: create first, then search.
        actionMenu = new FloatingActionMenu.Builder(getActivity()).addSubActionView(createButton).addSubActionView(searchButton).attachTo(actionButton).build();
        return rootView;
    }

    /**
     * Builds one round label with white text for the menu. The padding is in pixels: 32 left and
     * right, 24 top and bottom.
     */
    private TextView menuButton(int textId) {
        TextView button = new TextView(getContext());
        button.setText(getString(textId));
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle));
        button.setPadding(32, 24, 32, 24);
        button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept in a field so that addAll can apply it again, and each load slides the rows in
        // anew.
        layoutAnimation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.left_slide_animation);
        listView.setLayoutAnimation(layoutAnimation);
        // Starts with an empty list; every load is handed this same adapter.
        adapter = new ReminderAdapter(getActivity(), new ArrayList<Reminder>());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.startAnimation(clickAnimation);
                new ReminderInfoDialog(getContext(), adapter.getItem(position)).show();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                view.startAnimation(clickAnimation);
                showOptions(adapter.getItem(position));
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        loadReminders();
    }

    private void loadReminders() {
        // Cleared before the load starts, so a requestRefresh that arrives during the load counts
        // for the next dismissal.
        refreshPending = false;
        new EntryRefreshTask(reminderRepository, false, adapter, false).execute();
    }

    /**
     * A repeating reminder can only be deleted; a one-off one can also be finished or edited.
     */
    private void showOptions(final Reminder reminder) {
        final String user = userSettings.getUsername();
        // A repeat value of 1 marks a weekly reminder, the same test getView uses for the repeat
        // icon.
        if (reminder.getRepeat() == 1) {
            final DeleteReminderDialog dialog = new DeleteReminderDialog(getContext(), reminder);
            dialog.findViewById(R.id.textViewLongAuswahlDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // deleteRepeatReminder's boolean result decides both the toast text and
                    // whether removeEntry does anything.
                    reportDelete(reminder, new ReminderDatabase(getContext()).deleteRepeatReminder(user, reminder.getTitle(), reminder.getAlarmTime(), reminder.getReminderId()));
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        final ReminderLongPressDialog dialog = new ReminderLongPressDialog(getContext(), reminder);
        dialog.show();
        dialog.findViewById(R.id.textViewLongAuswahlAbschliessen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderDatabase db = new ReminderDatabase(getContext());
                // Archives a copy before deleting, and only when the archive option is on.
                if (userSettings.isArchive()) {
                    db.archiveReminder(reminder);
                }
                db.deleteReminder(user, reminder.getTitle(), reminder.getAlarmTime(), reminder.getReminderId());
                removeEntry(reminder, true);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.textViewLongAuswahlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDelete(reminder, new ReminderDatabase(getContext()).deleteReminder(user, reminder.getTitle(), reminder.getAlarmTime(), reminder.getReminderId()));
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.textViewLongAuswahlBearbeiten).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditReminderDialog2 dialogEdit = new EditReminderDialog2(getContext(), reminder);
                // The edit dialog shares reloadOnDismiss, so saving an edit reloads the list once
                // it closes.
                dialogEdit.setOnDismissListener(reloadOnDismiss);
                dialogEdit.show();
                dialog.dismiss();
            }
        });
    }

    private void reportDelete(Reminder reminder, boolean deleted) {
        // Shows the toast in both cases; removeEntry then returns early on a failed delete.
        Toast.makeText(getContext(), getString(deleted ? R.string.toast_erinnerungdeleted : R.string.toast_erinnerungnotdeleted), Toast.LENGTH_LONG).show();
        removeEntry(reminder, deleted);
    }

    /**
     * After a successful delete the alarm is cancelled (same receiver, action and id as when it
     * was set), the row removed and the widget refreshed.
     */
    private void removeEntry(Reminder reminder, boolean deleted) {
        // A failed delete leaves the alarm, the row and the widget as they were.
        if (!deleted) {
            return;
        }
        Intent alarmIntent = new Intent(getContext(), AlarmReceiver.class);
        alarmIntent.setAction("drarinix.action.synchmen.receiveAlarm");
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel matches on an equal PendingIntent; with the same receiver, action
        // and request code, getBroadcast returns one that matches the stored alarm.
        am.cancel(PendingIntent.getBroadcast(getContext(), reminder.getReminderId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        adapter.remove(reminder);
        // INVISIBLE keeps the empty text's space in the layout; the text shows once the last row
        // is gone.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
        Intent widgetIntent = new Intent(getContext(), RecallTodoList.class);
        widgetIntent.setAction("drarinix.widget.update");
        // Tells the RecallTodoList widget provider to redraw after a row has gone.
        getContext().sendBroadcast(widgetIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The button sits on the activity, not on rootView, so it is closed without animation and
        // detached here.
        actionMenu.close(false);
        actionButton.detach();
    }

    private class ReminderAdapter extends ArrayAdapter<Reminder> {

        private ReminderAdapter(Context context, List<Reminder> reminders) {
            super(context, R.layout.list_item_view_erledigen_standard, reminders);
        }

        @Override
        public void addAll(Collection<? extends Reminder> collection) {
            super.addAll(collection);
            // Each load that adds rows also updates the empty text and sets the slide animation
            // again. These are the static views of the current fragment.
            emptyView.setVisibility(getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
            listView.setLayoutAnimation(layoutAnimation);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row is reused as is, which is why every field below is set again.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_view_erledigen_standard, parent, false);
            }
            Reminder reminder = getItem(position);
            ((TextView) row.findViewById(R.id.listViewTextViewIDErledigenStandard)).setText(reminder.getTitle());
            ((TextView) row.findViewById(R.id.listViewAblaufUhrzeitTimer)).setText(reminder.getNote());
            ((TextView) row.findViewById(R.id.textViewListViewStandardAblaufUhrzeit)).setText(reminder.getExpiryTime());

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            Calendar date = new GregorianCalendar();
            // Calendar.add rolls over month and year ends, so on the last day of a month tomorrow
            // is the 1st of the next.
            date.add(Calendar.DATE, 1);
            String tomorrow = dateFormat.format(date.getTime());
            TextView dateView = (TextView) row.findViewById(R.id.textViewtextDatumTimeout);
            // A plain string match, so "today" shows only when getDate yields the same dd.MM.yyyy
            // form.
            if (reminder.getExpiryDate().equals(todayProvider.getDate())) {
                dateView.setText(getString(R.string.txt_Heute));
            } else if (reminder.getExpiryDate().equals(tomorrow)) {
                dateView.setText(getString(R.string.txt_Morgen));
            } else {
                dateView.setText(reminder.getExpiryDate());
            }

            // A flag value of 1 gives the marked icon; any other value gives the plain one.
            setIcon(row, R.id.imageViewListeAlarm, reminder.getAlarm() == 1, R.drawable.ic_liste_alarm_marked, R.drawable.ic_liste_alarm);
            setIcon(row, R.id.imageViewListeWiederholen, reminder.getRepeat() == 1, R.drawable.ic_liste_wochenwiederholung_marked, R.drawable.ic_liste_wochenwiederholung);
            setIcon(row, R.id.imageViewListeAlarmAktiv, reminder.getActive() == 1, R.drawable.ic_liste_aktiv_marked, R.drawable.ic_liste_aktiv);

            // Highlight the weekday of the reminder's date
            int weekday = 0;
            try {
                // Reuses the calendar from the tomorrow check; the parsed date replaces its whole
                // time.
                date.setTime(dateFormat.parse(reminder.getExpiryDate()));
                weekday = date.get(Calendar.DAY_OF_WEEK);
            } catch (ParseException e) {
                // No weekday highlighted
            }
            // Every day is set on every call, because a recycled row keeps the colours of its last
            // reminder. With weekday still 0, no day is highlighted.
            for (int day = 1; day <= 7; day++) {
                // day 1 (Sunday) maps to index 0, day 7 (Saturday) to index 6.
                TextView dayView = (TextView) row.findViewById(WEEKDAY_VIEWS[day - 1]);
                dayView.setTextColor(ContextCompat.getColor(getContext(), day == weekday ? R.color.colorWhite : R.color.colorBlack));
                dayView.setBackgroundColor(ContextCompat.getColor(getContext(), day == weekday ? R.color.colorPrimary : R.color.colorGrey));
            }
            return row;
        }

        /**
         * Swaps the icon in one image view by its marked state.
         */
        private void setIcon(View row, int viewId, boolean marked, int markedIcon, int icon) {
            ((ImageView) row.findViewById(viewId)).setImageDrawable(ContextCompat.getDrawable(getContext(), marked ? markedIcon : icon));
        }
    }
}
