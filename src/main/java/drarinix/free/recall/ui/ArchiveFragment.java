/*
 * Shows the archived reminders for one chosen day in a list and lets the user pick another day,
 * open a reminder's details or delete it. onCreate builds the dd.MM.yyyy formatter and the
 * AlarmHandler, onCreateView wires the views and the date button, and onActivityCreated attaches
 * the custom adapter and starts the first load for today. Every load goes through
 * ReminderLoadTask, which clears and refills the adapter. The adapter's addAll override then
 * switches the empty-state text and the weekday badge. The selected date lives in a static field,
 * so all instances share it, and reloads and the date picker start from it.
 */
package drarinix.free.recall.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.reminder.dialog.DeleteReminderDialog;
import drarinix.free.recall.reminder.dialog.ReminderInfoDialog;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.task.ReminderLoadTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Dies ist das Fragment für das Archiv.
 * Hier wird die mit den Erinnerungen beschriebenen Liste
 * angezeigt und aktualisiert.
 */

public class ArchiveFragment extends Fragment
{
    private ListView listView;
    private ArrayAdapter<Reminder> adapter;
    private LayoutAnimationController animation;
    private TextView dateView, dayView;
    private ImageView searchButton;
    private TextView noResultView;
    private AlarmHandler handler;
    private PrefsStore prefs;
    private SimpleDateFormat dateFormat;
    /**
     * Because this field is static, its value is shared by every instance of the fragment within
     * the process. It is always in the dateFormat pattern, since every assignment formats through
     * dateFormat.
     */
    private static String selectedDate;
    private static int dayOfWeek;
    /**
     * Callers pass a date already formatted with dateFormat. The visible date text and the static
     * field change together, so the header and later reloads agree.
     */
    private void setSelectedDate(String date, int dayOfWeek)
    {
        selectedDate = date;
        dateView.setText(date);
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * DatePickerDialogListener wird aufgerufen der User einen neues Datum aus auswählt.
     * */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int month, int day)
        {

            // This starts from the current moment and overwrites only year, month and day, so the
            // time of day stays current and formatting keeps only the date. Calendar.MONTH counts
            // January as 0, so month 4, day 3, year 2021 formats as 03.05.2021.
            Calendar calendarDate = new GregorianCalendar();
            calendarDate.set(Calendar.MONTH,month);
            calendarDate.set(Calendar.DAY_OF_MONTH,day);
            calendarDate.set(Calendar.YEAR,year);
            setSelectedDate(dateFormat.format(calendarDate.getTime()),calendarDate.get(Calendar.DAY_OF_WEEK));
            // The header and selectedDate are updated before the load starts. This way addAll,
            // which reads selectedDate for the weekday badge, sees the newly picked day.
            loadReminders(dateFormat.format(calendarDate.getTime()),true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_abgeschlossen_aufgaben,container,false);
        listView = (ListView) view.findViewById(R.id.listViewArchiv);
        dateView = (TextView) view.findViewById(R.id.textViewAlleErinnerungenDatum);
        dayView = (TextView) view.findViewById(R.id.textViewAusgewahlterTag);
        searchButton = (ImageView) view.findViewById(R.id.imageViewSearchForMe);
        noResultView = (TextView) view.findViewById(R.id.textViewArchivNoResult);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The picker opens on the currently selected day instead of always on today.
                Calendar shownDate = new GregorianCalendar();
                try
                {
                    // On a parse failure shownDate keeps the current time, so the picker opens on
                    // today.
                    shownDate.setTime(dateFormat.parse(selectedDate));
                } catch (ParseException e)
                {
                    // Cant happen
                }
                int year = shownDate.get(Calendar.YEAR);
                int month = shownDate.get(Calendar.MONTH);
                int day = shownDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(dateSetListener, year, month, day);
                datePickerDialog.setAccentColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                datePickerDialog.show(getActivity().getFragmentManager(), "TimePickerDialog");
            }
        });
        //Aktuelle Datum wird beim ersten Aufruf gesetzt.
        Calendar rightNow = new GregorianCalendar();
        rightNow.setTimeInMillis(System.currentTimeMillis());
        // dateFormat must already exist here. It is created in onCreate, which the fragment
        // lifecycle runs before onCreateView.
        setSelectedDate(dateFormat.format(rightNow.getTime()), rightNow.get(Calendar.DAY_OF_WEEK));
        Log.i(this.getClass().getName(), "Setting Date to " + selectedDate);
        return view;
    }

    /**
     * Startet den AsyncTask, der die Erinnerungen für das Datum in den Adapter lädt.
     * */
    private void loadReminders(String date, Boolean showDialog)
    {
        // Each call creates and executes a fresh task, because an AsyncTask instance can only be
        // executed once.
        new ReminderLoadTask(this.getActivity(),this.handler,this.adapter,showDialog,date).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // One fixed day.month.year pattern is used for the header, for parsing in the date picker
        // and for the weekday lookup. Changing it changes the format of the static selectedDate
        // everywhere.
        this.dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        this.prefs = new PrefsStore(getContext());
        // The handler is created once per fragment with the stored username. It is handed to every
        // load task this fragment starts.
        this.handler = new AlarmHandler(getContext(),prefs.getUsername());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts over an empty list. It must be assigned before the first load,
        // because ReminderLoadTask captures this field when it is constructed.
        this.adapter = new ReminderAdapter(this.getActivity(), R.layout.list_item_view_archiv, new ArrayList<Reminder>());
        this.animation = AnimationUtils.loadLayoutAnimation(this.getContext(), R.anim.left_slide_animation);
        this.listView.setLayoutAnimation(animation);
        this.listView.setAdapter(adapter);
        // Sets the day back to today, overwriting whatever onCreateView or an earlier instance
        // left in the static field. So each activity creation starts on today's reminders.
        selectedDate = dateFormat.format(System.currentTimeMillis());
        Log.i(this.getClass().getName(), "Datum wurde auf " + selectedDate + " gesetzt.");
        // The first load shows the progress dialog. Its result reaches the list through
        // ReminderAdapter.addAll.
        loadReminders(selectedDate,true);
    }

    /**
     * Liefert den Wochentag zurück als String aus Zahlen
     * */
    private String getWeekdayName(String date)
    {
        // This text is returned unchanged if parsing, the resource lookup or the array index
        // fails. The badge then shows it instead of the app crashing.
        String result = "ERROR";
        try 
        {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(dateFormat.parse(date));
            String[] wochentage = getContext().getResources().getStringArray(R.array.wochentage_short);
            // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday) and is used unshifted, so the array
            // needs eight entries (index 0 unused, as in arrays.xml).
            result = wochentage[calendar.get(Calendar.DAY_OF_WEEK)];
        } catch (Exception e)
        {
            return result;
        }
        return result;
    }
    
    /**
     * Zeigt den Anzeigetext wenn keine Erinnerungen fpr das ausgewählte Datum vorliegen an
     * ausgeblendet werden sollen diese; wenn Erinnerungen enthalten sind
     * */
    public void showEmptyState()
    {
        // The adapter itself is left alone; only the placeholder, the weekday text and a grey
        // badge change. addAll reverses all three when a later load brings results.
        noResultView.setVisibility(View.VISIBLE);
        dayView.setText(this.getWeekdayName(selectedDate));
        dayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey));
    }

    /**
     * Zeichnet das gesetzte Icon an Items in der Liste der Erinnerungen
     * Die Methode wechselt zwischen aktivem und inaktivem Alarm
     * */
    private void setAlarmIcon(ImageView view, boolean active)
    {
        // In bind all icons are first reset to their unmarked drawables, so these helpers only
        // change something there in the true case. The false branch keeps each helper complete
        // when used on its own.
        if(active)
        {
            view.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_liste_alarm_marked));
        }
        else
        {
            view.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_alarm));
        }
    }

    /**
     * Zeichnet das gesetzte Icon an Items in der Liste der Erinnerungen
     * Die Methode wechselt zwischen aktivem und inaktivem Wiederholen
     * */
    private void setRepeatIcon(ImageView view, boolean active)
    {
        if(active)
        {
            view.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_liste_wochenwiederholung_marked));
        }
        else
        {
            view.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_wochenwiederholung));
        }
    }

    /**
     * Zeichnet das gesetzte Icon an Items in der Liste der Erinnerungen
     * Die Methode wechselt zwischan aktivem und inaktivem Sound
     */
    private void setActiveIcon(ImageView view, boolean active)
    {
        if(active)
        {
            view.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_liste_aktiv_marked));
        }
        else
        {
            view.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_liste_aktiv));
        }
    }

    /**
     * Eigener Adapter für die Liste des Archivs.
     */
    private class ReminderAdapter extends ArrayAdapter<Reminder>
    {
        /**
         * This is the same list object handed to super, which ArrayAdapter keeps as its backing
         * list. So clear, addAll and remove from the load task and the delete handler change what
         * reminders.get(position) returns.
         */
        private List<Reminder> reminders;
        private int layoutResId;
        /**
         * A single holder field is shared by getView and bind. getView reassigns it on every call
         * before bind reads it.
         */
        private ViewHolder holder;
        private ReminderAdapter(Context context, int layoutResource, List<Reminder> objects)
        {
            super(context, layoutResource, objects);
            Log.i(this.getClass().getName(),"Adapter created");
            this.reminders = objects;
            this.layoutResId = layoutResource;
        }

        @Override
        public int getCount()
        {
            Log.i(this.getClass().getName(), "COUNT: " + super.getCount());
            return super.getCount();
        }

        /**
         * Wenn die Liste leer ist wird angezeigt das diese leer ist und kein Wochentag
         * Indikator wird angezeigt.
         */
        @Override
        public void addAll(Collection<? extends Reminder> collection) {
            super.addAll(collection);
            // The count is checked after super.addAll has added the items and notified the list
            // view. So it reflects the freshly loaded day: zero shows the placeholder, anything
            // else hides it and shows the coloured weekday badge.
            if(listView.getCount() == 0) 
            {
                Log.i("EMPTY:","EMPTY LIST");
                showEmptyState();
            }
            else
            {
                noResultView.setVisibility(View.INVISIBLE);
                dayView.setText(getWeekdayName(selectedDate));
                dayView.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.floating_circle));
            }
            listView.setLayoutAnimation(animation);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // A null convertView means no recycled row is available. A new row is then inflated
            // and its child views are cached in a holder stored as the tag, and recycled rows
            // reuse that tag instead of searching again.
            if (view == null)
            {
                view = LayoutInflater.from(this.getContext()).inflate(layoutResId, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.listViewTextViewIDErledigen);
                holder.expiryTimeView = (TextView) view.findViewById(R.id.listViewTextViewAblaufUhrzeit);
                holder.expiryDateView = (TextView) view.findViewById(R.id.erledigenListeTimeout);
                holder.repeatIcon = (ImageView) view.findViewById(R.id.imageViewListeWiederholen);
                holder.alarmIcon = (ImageView) view.findViewById(R.id.imageViewListeAlarm);
                holder.activeIcon = (ImageView) view.findViewById(R.id.imageViewListeAlarmAktiv);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }
            this.bind(position, holder);
            return view;
        }

        /**
         * Hier werden den UI Elementen ihre Pendants aus der Erinnerungsliste übergeben.
         */
        private void bind(final int position, final ViewHolder holder) 
        {
            try 
            {
                // Recycled rows may still carry marked icons from another reminder, so all three
                // are reset to unmarked first. The alarm icon depends on this reset, because it is
                // only set when getAlarm() is 1.
                holder.alarmIcon.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_liste_alarm));
                holder.repeatIcon.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_liste_wochenwiederholung));
                holder.activeIcon.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_liste_aktiv));
                holder.titleView.setText(reminders.get(position).getTitle());
                holder.expiryTimeView.setText(reminders.get(position).getExpiryTime());
                holder.expiryDateView.setText(reminders.get(position).getExpiryDate());
                // Flags are compared with 1, and any other value counts as off. The sound icon is
                // set the same way in both branches, so only the repeat icon depends on
                // getRepeat().
                if (reminders.get(position).getRepeat() == 1) 
                {
                    setRepeatIcon(holder.repeatIcon, true);
                    if (reminders.get(position).getSound() == 1) 
                    {
                        setActiveIcon(holder.activeIcon, true);
                    } 
                    else 
                    {
                        setActiveIcon(holder.activeIcon, false);
                    }
                }
                else 
                {
                    if (reminders.get(position).getSound() == 1) 
                    {
                         Log.i(this.getClass().getName(),"Sound");
                         setActiveIcon(holder.activeIcon, true);
                    } 
                    else 
                    {
                        Log.i(this.getClass().getName(),"Kein Sound");
                        setActiveIcon(holder.activeIcon, false);
                    }
                }
                if (reminders.get(position).getAlarm() == 1) 
                {
                    setAlarmIcon(holder.alarmIcon, true);
                }
            } 
            catch (Exception e)
            {
                // Any failure while binding is only logged. The row keeps whatever the steps
                // before the failing one had set.
                Log.e(this.getClass().getName(), "" + e);
            }
            // Both list listeners are installed again on every bind, each replacing the previous
            // one. They use the position delivered with the click, not the position of the row
            // being bound.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    new ReminderInfoDialog(ReminderAdapter.this.getContext(), reminders.get(position)).show();
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
                {
                    final Dialog deleteDialog = new DeleteReminderDialog(ReminderAdapter.this.getContext(), reminders.get(position));
                    // show() runs before the delete text is looked up, so the dialog's views are
                    // already built when findViewById searches them.
                    deleteDialog.show();
                    TextView deleteText = (TextView) deleteDialog.findViewById(R.id.textViewLongAuswahlDelete);
                    deleteText.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ReminderDatabase database = new ReminderDatabase(ReminderAdapter.this.getContext());
                            PrefsStore prefs = new PrefsStore(ReminderAdapter.this.getContext());
                            // Repeating reminders are deleted through deleteArchivedReminderById
                            // and all others through deleteArchivedReminder. Both calls get the
                            // stored username, the title and the reminder id.
                            if(reminders.get(position).getRepeat() == 1)
                            {
                                if (database.deleteArchivedReminderById(prefs.getUsername(),reminders.get(position).getTitle(),reminders.get(position).getReminderId()))
                                {
                                    Toast.makeText(ReminderAdapter.this.getContext(),ReminderAdapter.this.getContext().getResources().getString(R.string.toast_erinnerungdeleted), Toast.LENGTH_LONG).show();
                                    // On success only this entry is removed from the adapter,
                                    // which also drops it from reminders and refreshes the list
                                    // without a reload.
                                    adapter.remove(reminders.get(position));
                                    deleteDialog.dismiss();
                                }
                                else
                                {
                                    Toast.makeText(ReminderAdapter.this.getContext(),ReminderAdapter.this.getContext().getResources().getString(R.string.toast_erinnerungnotdeleted),Toast.LENGTH_LONG).show();
                                    // On failure the whole selected day is reloaded from the
                                    // handler, so the list matches the stored data again.
                                    loadReminders(selectedDate,true);
                                    deleteDialog.dismiss();
                                }
                            }
                            else
                            {
                                if (database.deleteArchivedReminder(prefs.getUsername(),reminders.get(position).getTitle(),reminders.get(position).getReminderId()))
                                {
                                    Toast.makeText(ReminderAdapter.this.getContext(),ReminderAdapter.this.getContext().getResources().getString(R.string.toast_erinnerungdeleted), Toast.LENGTH_LONG).show();
                                    adapter.remove(reminders.get(position));
                                    deleteDialog.dismiss();
                                }
                                else
                                {
                                    Toast.makeText(ReminderAdapter.this.getContext(),ReminderAdapter.this.getContext().getResources().getString(R.string.toast_erinnerungnotdeleted),Toast.LENGTH_LONG).show();
                                    loadReminders(selectedDate,true);
                                    deleteDialog.dismiss();
                                }
                            }
                        }
                    });
                    return true;
                }
            });
        }
        /**
         * Holds the cached child views of one row, stored as the row's tag so findViewById runs
         * once per inflated row.
         */
        public class ViewHolder 
        {
            TextView titleView,expiryTimeView,expiryDateView;
            ImageView alarmIcon,repeatIcon,activeIcon;
        }
    }
}
