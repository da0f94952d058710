/*
 * Shows the weekly repeating reminders for one weekday at a time and lets the user add, inspect,
 * edit and delete them. onCreate reads the username, onCreateView wires the floating add button
 * and the seven day buttons, and onActivityCreated builds the AlarmHandler and an empty
 * WeeklyAdapter, so day clicks work only after that last step. Each day click calls loadEntries
 * with a Calendar weekday constant, which starts a ReminderLoadTask on the shared adapter and
 * records the day in the static selectedDay. The adapter's addAll switches between the list and an
 * empty-state icon and text. Long-press delete removes the database row, cancels the alarm and
 * drops the entry, while edit and add reload selectedDay when the static flags say data changed.
 */
package drarinix.free.recall.reminder.loader;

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

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.reminder.dialog.EditReminderDialog;
import drarinix.free.recall.reminder.dialog.ReminderInfoDialog;
import drarinix.free.recall.reminder.dialog.WeekendlyLongPressDialog;
import drarinix.free.recall.taskcreate.TaskCreateDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Holds a list of weekly repeating reminders filtered by one weekday, chosen with the seven day
 * buttons. The fields actionButton, pendingUpdate, dataChanged and selectedDay are static, so
 * every instance of this fragment shares them.
 */
public class WeeklyListFragment extends Fragment {

    /**
     * The seven weekday buttons at the top; each click handler in onCreateView restyles all seven,
     * so adding or removing a day means editing every handler.
     */
    private TextView sundayView, mondayView, tuesdayView,wednesdayView, thursdayView, fridayView, saturdayView;
    private TextView searchText;
    private ImageView searchIcon;
    /**
     * Created in onActivityCreated and null before it; loadEntries hands this instance to
     * ReminderLoadTask, and the delete and empty-state paths clear or shrink it.
     */
    private ArrayAdapter<Reminder> adapter;
    /**
     * Read in onCreate and passed to the AlarmHandler in onActivityCreated, so onCreate must run
     * first.
     */
    private String userName;
    private AlarmHandler entryStore;
    private PrefsStore userPrefs;
    private ListView listView;
    private LayoutAnimationController listAnimation;
    /**
     * Assigned each time onCreateView runs and detached in onDestroy.
     */
    private static FloatingActionButton actionButton;
    /**
     * pendingUpdate is reset to false in every onCreate and set through setPendingUpdate;
     * dataChanged is set to true only by markDataChanged. The add dialog reloads only when both
     * are true, the edit dialog only needs dataChanged.
     */
    private static boolean pendingUpdate,dataChanged;
    /**
     * Holds the Calendar weekday constant last passed to loadEntries (SUNDAY is 1 up to SATURDAY
     * 7); as a static int it starts at 0 before any day is chosen, and the dismiss listeners
     * reload whatever value it holds.
     */
    private static int selectedDay;
    /**
     * One animation object shared by every item click and long press, fading the touched row from
     * full to 0.8 opacity.
     */
    private AlphaAnimation clickAnimation = new AlphaAnimation(1f, 0.8f);

    /**
     * Because pendingUpdate is static, this reset affects every instance of the fragment, not just
     * the new one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingUpdate = false;
        // getContext is valid here because onCreate runs after the fragment is attached.
        userPrefs = new PrefsStore(getContext());
        userName = userPrefs.getUsername();
        setHasOptionsMenu(false);
    }

    /**
     * Inflates the layout, caches the views, creates the floating add button and installs all
     * click handlers; the list itself is filled later through loadEntries.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_liste_woechentlich, container, false);
        searchText = (TextView)rootView.findViewById(R.id.textViewSearchText);
        searchIcon = (ImageView)rootView.findViewById(R.id.iamgeViewSearchIcon);
        listView = (ListView)rootView.findViewById(R.id.wiederholenListe);
        mondayView = (TextView)rootView.findViewById(R.id.textViewMontag);
        tuesdayView = (TextView)rootView.findViewById(R.id.textViewDienstag);
        wednesdayView = (TextView)rootView.findViewById(R.id.textViewMittwoch);
        thursdayView = (TextView)rootView.findViewById(R.id.textViewDonnerstag);
        fridayView = (TextView)rootView.findViewById(R.id.textViewFreitag);
        saturdayView = (TextView)rootView.findViewById(R.id.textViewSamstag);
        sundayView = (TextView)rootView.findViewById(R.id.textViewSonntag);

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_add_list);
        // The builder receives the activity rather than the fragment's view, and the button is
        // kept in the static field so onDestroy can detach it.
        actionButton = new FloatingActionButton.Builder(getActivity()).setContentView(icon).build();

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TaskCreateDialog gets the activity's framework FragmentManager, not the support
                // one this fragment belongs to.
                TaskCreateDialog dialog = new TaskCreateDialog(getContext(), getActivity().getFragmentManager());
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Both flags must be true to reload. For example, if markDataChanged was
                        // called but setPendingUpdate(true) was not, closing the add dialog leaves
                        // the list as it is.
                        if (dataChanged && pendingUpdate) {
                            loadEntries(selectedDay);
                        }
                    }
                });
                dialog.show();
            }
        });

        // Each day handler marks its own button as selected, greys out the other six, and loads
        // that day.
        mondayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mondayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle));
                tuesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                wednesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                thursdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                fridayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                saturdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                sundayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));

                mondayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                tuesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                wednesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                thursdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                fridayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                saturdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                sundayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));

                // Calendar.MONDAY is 2; loadEntries stores this value in selectedDay so later
                // dialog dismissals reload Monday.
                loadEntries(Calendar.MONDAY);
            }
        });

        tuesdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mondayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                tuesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle));
                wednesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                thursdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                fridayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                saturdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                sundayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));

                mondayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                tuesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                wednesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                thursdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                fridayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                saturdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                sundayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));

                loadEntries(Calendar.TUESDAY);
            }
        });

        wednesdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mondayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                tuesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                wednesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle));
                thursdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                fridayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                saturdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                sundayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));

                mondayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                tuesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                wednesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                thursdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                fridayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                saturdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                sundayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));

                loadEntries(Calendar.WEDNESDAY);
            }
        });

        thursdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mondayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                tuesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                wednesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                thursdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle));
                fridayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                saturdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                sundayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));

                mondayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                tuesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                wednesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                thursdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                fridayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                saturdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                sundayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));

                loadEntries(Calendar.THURSDAY);
            }
        });

        fridayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mondayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                tuesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                wednesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                thursdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                fridayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle));
                saturdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                sundayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));

                mondayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                tuesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                wednesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                thursdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                fridayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                saturdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                sundayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));

                loadEntries(Calendar.FRIDAY);
            }
        });

        saturdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mondayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                tuesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                wednesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                thursdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                fridayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                saturdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle));
                sundayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));

                mondayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                tuesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                wednesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                thursdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                fridayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                saturdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                sundayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));

                loadEntries(Calendar.SATURDAY);
            }
        });

        sundayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mondayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                tuesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                wednesdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                thursdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                fridayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                saturdayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle_grey_lite));
                sundayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.floating_circle));

                mondayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                tuesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                wednesdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                thursdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                fridayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                saturdayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                sundayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

                // Calendar.SUNDAY is 1, the lowest weekday constant, even though the Sunday button
                // is wired last here.
                loadEntries(Calendar.SUNDAY);
            }
        });

        return rootView;

    }

    /**
     * Runs after onCreateView, so listView already exists; the adapter and AlarmHandler built here
     * are what loadEntries needs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        entryStore = new AlarmHandler(getContext(),userName);
        // This list is the adapter's backing list: ArrayAdapter keeps the reference it is given,
        // so its add, remove and clear change listdata, and the adapter's entries field sees the
        // same contents.
        ArrayList<Reminder>listdata = new ArrayList<>();
        // The left slide layout animation plays when the list lays out its rows; addAll sets it
        // again so new rows slide in too.
        listAnimation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.left_slide_animation);
        listView.setLayoutAnimation(listAnimation);
        adapter = new WeeklyAdapter(getActivity(), R.layout.list_item_view_wiederholen, listdata);
        listView.setAdapter(adapter);
    }

    /**
     * ArrayAdapter over Reminder that draws a title, an expiry time and seven weekday markers per
     * row, and installs the list's click and long-click handlers while binding.
     */
    private class WeeklyAdapter extends ArrayAdapter<Reminder> {
        private int layoutResId;
        private List<Reminder> entries;
        /**
         * One holder field reused by every getView call; it only describes the row being bound in
         * the current call.
         */
        private ViewHolder holder ;

        /**
         * Keeps the same list passed to super, so entries.get(pos) always matches the adapter
         * position.
         */
        private WeeklyAdapter(Context context, int layoutResourceId, List<Reminder> listEntries) {
            super(context, layoutResourceId,listEntries);
            this.entries = listEntries;
            this.layoutResId = layoutResourceId;
        }

        /**
         * Appends the reminders, then reads the ListView's count, which follows the adapter once
         * super.addAll has notified it. A count of 0 shows the empty state (clearing the adapter,
         * which is already empty); any other count hides the search icon and text.
         */
        @Override
        public void addAll(Collection<? extends Reminder> collection) {
            super.addAll(collection);
            Log.i(getClass().getName(), "ARRAYCOUNT: " + listView.getCount());
            if (listView.getCount() == 0) {
                showEmptyState();
            } else {
                searchIcon.setVisibility(View.INVISIBLE);
                searchText.setVisibility(View.INVISIBLE);
            }
            listView.setLayoutAnimation(listAnimation);
        }

        /**
         * View-holder pattern: a new row is inflated and its nine text views looked up once and
         * stored in the tag; a recycled row gets its holder back from the tag, and both paths then
         * bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null){
                // Passing parent with attachToRoot false gives the row the parent's layout params
                // while leaving it to the ListView to add the row.
                convertView = LayoutInflater.from(getContext()).inflate(layoutResId,parent,false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.listViewTextViewIDErledigenStandard);
                holder.timeView = (TextView) convertView.findViewById(R.id.textViewUhrzeit);
                holder.mondayView = (TextView)convertView.findViewById(R.id.TextViewWochentagMontagNormal);
                holder.tuesdayView = (TextView)convertView.findViewById(R.id.TextViewWochentagDienstagNormal);
                holder.wednesdayView = (TextView)convertView.findViewById(R.id.TextViewWochentagMittwochNormal);
                holder.thursdayView = (TextView)convertView.findViewById(R.id.TextViewWochentagDonnerstagNormal);
                holder.fridayView = (TextView)convertView.findViewById(R.id.TextViewWochentagFreitagNormal);
                holder.saturdayView = (TextView)convertView.findViewById(R.id.TextViewWochentagSamstagNormal);
                holder.sundayView = (TextView)convertView.findViewById(R.id.TextViewWochentagSonntagNormal);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            bindView(position,holder);
            return convertView;
        }

        /**
         * Sets title and expiry time, then colors each weekday marker: a flag equal to 1
         * highlights it and any other value dims it. For example, a reminder with getMonday() and
         * getFriday() both 1 shows Monday and Friday in the primary color and the other five grey.
         */
        private void bindView(final int pos, ViewHolder pHolder){
            Log.i(getClass().getName(), entries.get(pos).getTitle());
            pHolder.titleView.setText(entries.get(pos).getTitle());
            pHolder.timeView.setText(entries.get(pos).getExpiryTime());

            // Only the exact value 1 counts as set; 0 or any other number dims the marker.
            if (entries.get(pos).getMonday() == 1){
                highlightDay(pHolder.mondayView);
            }else{
                dimDay(pHolder.mondayView);
            }

            if (entries.get(pos).getTuesday() == 1){
                highlightDay(pHolder.tuesdayView);
            }else{
                dimDay(pHolder.tuesdayView);
            }

            if (entries.get(pos).getWednesday() == 1){
                highlightDay(pHolder.wednesdayView);
            }else{
                dimDay(pHolder.wednesdayView);
            }

            if (entries.get(pos).getThursday() == 1){
                highlightDay(pHolder.thursdayView);
            }else{
                dimDay(pHolder.thursdayView);
            }

            if (entries.get(pos).getFriday() == 1){
                highlightDay(pHolder.fridayView);
            }else{
                dimDay(pHolder.fridayView);
            }

            if (entries.get(pos).getSaturday() == 1){
                highlightDay(pHolder.saturdayView);
            }else{
                dimDay(pHolder.saturdayView);
            }

            if (entries.get(pos).getSunday() == 1){
                highlightDay(pHolder.sundayView);
            }else{
                dimDay(pHolder.sundayView);
            }

            // Installed on the whole ListView during every bind, each call replacing the previous
            // listener; the handler uses the position from the click, not pos.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.startAnimation(clickAnimation);
                    // position indexes entries directly, which holds because the list has no
                    // header rows.
                    new ReminderInfoDialog(getContext(),entries.get(position)).show();
                }
            });

            // The long press opens a small dialog whose delete and edit texts get handlers here,
            // both closing over the pressed position.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    view.startAnimation(clickAnimation);
                    final WeekendlyLongPressDialog dialog = new WeekendlyLongPressDialog(getContext(),entries.get(position));
                    dialog.show();
                    TextView tvDelete = (TextView)dialog.findViewById(R.id.textViewLongAuswahlDelete);
                    TextView tvEdit = (TextView)dialog.findViewById(R.id.textViewLongAuswahlBearbeiten);
                    tvDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletes by username, title, alarm time and reminder id; the username
                            // is read fresh from PrefsStore rather than from the fragment's
                            // userName field.
                            ReminderDatabase db = new ReminderDatabase(getContext());
                            boolean result = db.deleteRepeatReminder(new PrefsStore(getContext()).getUsername(), entries.get(position).getTitle(), entries.get(position).getAlarmTime(), entries.get(position).getReminderId());
                            if (result) {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_erinnerungdeleted), Toast.LENGTH_LONG).show();
                                // The alarm is cancelled before removeEntry, because after removal
                                // entries.get(position) would return the next reminder or go out
                                // of range.
                                cancelAlarm(entries.get(position));
                                removeEntry(entries.get(position));
                                dialog.dismiss();
                                Log.i(getClass().getName(), "SIZE: " + getCount());
                                // getCount here is the adapter's count after removal; when the
                                // last reminder of the day goes, the empty-state icon and text
                                // appear.
                                if (getCount() == 0){
                                    showEmptyState();
                                }
                            } else {
                                // On failure nothing is cancelled or removed, so the row stays
                                // visible.
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_erinnerungnotdeleted), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        }
                    });
                    tvEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The edit dialog gets the pressed reminder; its dismiss listener
                            // reloads selectedDay only when dataChanged is true.
                            final EditReminderDialog editRemindertDialog = new EditReminderDialog(getContext(),entries.get(position));
                            editRemindertDialog.show();
                            editRemindertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if(dataChanged) {
                                        loadEntries(selectedDay);
                                    }
                                }
                            });
                            // The long-press dialog closes right after the edit dialog opens, so
                            // only the edit dialog stays on screen.
                            dialog.dismiss();
                        }
                    });
                    // Returning true consumes the long press, so the normal item click and info
                    // dialog do not fire as well.
                    return true;
                }
            });
        }

        /**
         * Marks a weekday the reminder repeats on: white text on the primary color.
         */
        private void highlightDay(TextView pText){
            pText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            pText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        /**
         * Marks a weekday the reminder skips: black text on grey.
         */
        private void dimDay(TextView pText){
            pText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            pText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGrey));
        }

        /**
         * Caches the title, time and seven weekday views of one row so binding avoids
         * findViewById.
         */
        public class ViewHolder {
            TextView titleView, timeView;
            TextView mondayView, tuesdayView,wednesdayView, thursdayView, fridayView, saturdayView, sundayView;
        }

    }

    /**
     * Starts a ReminderLoadTask with the AlarmHandler, the shared adapter and the day, then stores
     * the day in the static selectedDay for later reloads. entryStore and adapter come from
     * onActivityCreated, so this must not run before it.
     */
    private void loadEntries(int pDay){
        Log.i(getClass().getName(),"Setting listdata to: "+pDay);
        new ReminderLoadTask(entryStore, adapter, pDay).execute();
        selectedDay = pDay;
    }

    /**
     * Clears the adapter, then shows the search icon and the no-repeats text; the addAll and
     * delete paths call it when the list ends up empty.
     */
    private void showEmptyState(){
        adapter.clear();
        searchIcon.setVisibility(View.VISIBLE);
        searchText.setText(getString(R.string.txt_keineWiederholungen));
        searchText.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the static flag, so calling it on any instance affects every instance of the
     * fragment.
     */
    public void setPendingUpdate(boolean pending){
        pendingUpdate = pending;
    }

    /**
     * Sets the static flag that the add and edit dialog dismiss listeners check before reloading
     * selectedDay.
     */
    public void markDataChanged(){
        dataChanged = true;
    }

    /**
     * Returns the static Calendar weekday last loaded, or 0 if no day has been chosen yet.
     */
    public int getSelectedDay(){
        return selectedDay;
    }

    /**
     * Builds a broadcast Intent for AlarmReceiver with the reminder id and action, wraps it in a
     * PendingIntent whose request code is the reminder id, and cancels it. PendingIntents match on
     * action, component and request code, not on extras, so the extras added here do not affect
     * which alarm is cancelled.
     */
    private void cancelAlarm(Reminder pEntry){
        try {
            AlarmManager remindAlarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(getContext(), AlarmReceiver.class);
            Log.i(getClass().getName(),"CANCEL ALARM ID: "+pEntry.getReminderId());
            alarmIntent.putExtra("piID", pEntry.getReminderId());
            alarmIntent.setAction("drarinix.action.synchmen.receiveAlarm");
            Calendar c = new GregorianCalendar();
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            // The time is zero-padded to four digits before the date is prefixed. For example, an
            // alarm time of 930 becomes "0930" and 5 becomes "0005", so the HHmm part parses as
            // 09:30 or 00:05.
            String dateString = pEntry.getExpiryDate() + String.format("%04d", pEntry.getAlarmTime());
            // If the string does not fit the pattern, the ParseException is caught below and the
            // method ends before cancel runs.
            c.setTime(new SimpleDateFormat("dd.MM.yyyyHHmm").parse(dateString));
            // Calendar is Serializable, so this uses the Serializable putExtra overload.
            alarmIntent.putExtra("ExtraTime",c);

            // FLAG_UPDATE_CURRENT lets getBroadcast return the PendingIntent with the same id and
            // action, which is then passed to cancel.
            remindAlarmManager.cancel(PendingIntent.getBroadcast(getContext(), pEntry.getReminderId(),
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
        }
    }

    /**
     * ArrayAdapter.remove drops the first element equal to pEntry under Reminder's equals, and
     * notifyDataSetChanged then redraws the list.
     */
    private void removeEntry(Reminder pEntry) {
        adapter.remove(pEntry);
        adapter.notifyDataSetChanged();
    }

    /**
     * Detaches the floating add button held in the static field when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        actionButton.detach();
    }
}
