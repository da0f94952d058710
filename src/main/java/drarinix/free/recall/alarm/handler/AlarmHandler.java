/*
 * Reads one user's reminders from ReminderDatabase through Cursors and turns each row into a
 * Reminder. It gives weekly repeating reminders a concrete date, drops entries whose date and time
 * are already past, orders the rest, and writes a human-readable "time left" note into each one.
 * Data moves from a query through readItems, then through date assignment (applyRepeatDate or
 * setWeekdayDate), then removePast and removeExpired, then one of the swap sorts, and last through
 * setRemainingTime. Ordering uses two keys: a long built by getSortTime from the date and time,
 * and the integer HHmm alarm time. The list helpers change the list they are given in place and
 * return that same list. "Now" is read both from the system clock and from DateTimeHelper.
 */
package drarinix.free.recall.alarm.handler;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.time.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Years;

/**
 * Manipulates reminders and derives them from the sql database. Processes Cursor data and performs
 * necessary queries.
 * <p>
 *     Methods available: <br/>
 *     - {@link AlarmHandler#loadForId(int) loadForId()} load repeat reminders <br/>
 *     - {@link AlarmHandler#loadCombined(String, int, boolean) loadCombined()} load repeat and once reminders<br/>
 *     - {@link AlarmHandler#buildSortedList(List, boolean, boolean, boolean) buildSortedList()} set up and sort list of reminders<br/>
 * </p>
 */

public class AlarmHandler {
    /**
     * Used to open a new ReminderDatabase in each loading method and to read the fallback string
     * resource in setRemainingTime.
     */
    private Context context;
    /**
     * Holds the most recent query result in getListForDate and getMyList. Each cursor is closed,
     * either by readItems or directly, before the method returns, so no cursor state carries over
     * between calls.
     */
    private Cursor cursor;
    /**
     * Passed as the user filter to every database query in this class.
     */
    private String username;
    PrefsStore prefs;
    /**
     * Supplies the "current" date string (dd.MM.yyyy) and the HHmm time number used by getMyList's
     * upcoming query, removePast, removeBeyondLimit and applyRepeatDate.
     */
    DateTimeHelper timeSettings;

    /**
     * Constructor
     * @param context Context as given by the parent activity
     * @param username the user whose reminders are read
     */

    public AlarmHandler(Context context, String username) {
        this.context = context;
        this.username = username;
        prefs = new PrefsStore(context);


        // The helper is built for the username stored in PrefsStore, not for the constructor's
        // username parameter, so the two values come from different sources.
        timeSettings = new DateTimeHelper(context, prefs.getUsername());
    }

    /**
     * Builds a new list by comparing each expiry date string with today's and tomorrow's
     * dd.MM.yyyy strings, and leaves data itself untouched. With plus true and notToday false the
     * result is today's items, then tomorrow's, then all others. With plus false it keeps today's
     * items only. If notToday is true, items dated neither today nor tomorrow are then appended,
     * ascending, or descending when inverted is true. With plus and notToday both true, only that
     * last group is returned.
     */
    private List<Reminder> buildSortedList(List<Reminder> data, boolean plus, boolean notToday, boolean inverted){
        List<Reminder> buildList = new ArrayList<Reminder>(); //Build a list with one day order
        List<Reminder> today = new ArrayList<Reminder>(); //Temporary, today
        List<Reminder> tomorrow = new ArrayList<Reminder>(); //Temporary, tomorrow
        List<Reminder> everyMoreFrom = new ArrayList<Reminder>(); //Temporary, from tomorrow
        Calendar myCalendar = new GregorianCalendar();
        myCalendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy"); //Build string out of time in ms
        Date myTime = myCalendar.getTime();
        if (plus == true && notToday == false) { //All item out for alarm should be shown, sorted
            Log.e("sortMyList: ", "Es werden alle Daten ausgegeben und geordnet.");
            for (int i = 0; i < data.size(); i++) {
                // Matching is exact string equality. An expiry date without zero padding, or the
                // literal "Datum", is never matched as today here.
                if (data.get(i).getExpiryDate().equals(sdf.format(myTime))) { //If today, generate list
                    today.add(data.get(i));
                }
            }
            myCalendar.setTimeInMillis(System.currentTimeMillis());
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getExpiryDate().equals(tomorrowDate())) { //If tomorrow, generate list
                    Log.i("MORGEN: ", "Gefunden.");
                    tomorrow.add(data.get(i));
                }
                Log.i("MORGEN: ", "Nicht gefunden.");
                myCalendar.setTimeInMillis(System.currentTimeMillis());
            }
            myCalendar.setTimeInMillis(System.currentTimeMillis());
            for (int i = 0; i < data.size(); i++) {
                Log.i("HandlerKlasse: ", "Searching for datecode");
                // This group gets everything that is neither today nor tomorrow, including earlier
                // dates and dates that cannot be parsed.
                if (!data.get(i).getExpiryDate().equals(sdf.format(myTime)) && !data.get(i).getExpiryDate().equals(tomorrowDate())) {
                    Log.i(data.get(i).getExpiryDate() + "", "Gefunden");
                    everyMoreFrom.add(data.get(i));
                }
                Log.e("ÜBERPRÜFUNG: ", "AblaufDatum: " +data.get(i).getExpiryDate());
                Log.e("ÜBERPRÜFUNG: ", "AktuelleUhrzeit: " +sdf.format(myTime));
                Log.e("ÜBERPRÜFUNG: ", "MorgigerTag: " +tomorrowDate());
            }
            myCalendar.setTimeInMillis(System.currentTimeMillis());
            //today and tomorrow sorted
            if (today.size() > 2) {
                today = sortByOrder(today);
                buildList.addAll(today);
            } else {
                buildList.addAll(today);
            }
            if (tomorrow.size() > 2) {
                tomorrow = sortByOrder(tomorrow);
                buildList.addAll(tomorrow);
            } else {
                buildList.addAll(tomorrow);
            }
            if (everyMoreFrom.size() > 2) {
                everyMoreFrom = sortAscendingByTime(everyMoreFrom);
                buildList.addAll(everyMoreFrom);
            } else {
                buildList.addAll(everyMoreFrom);
            }
        } else if (plus == false) { //Show only todays items
            Log.e("sortMyList: ", "Es werden nur die heutigen Daten ausgegeben.");
            for (int i = 0; i < data.size(); i++) {
                Log.e("sortMyList: ", "" + data.get(i).getExpiryDate());
                if (data.get(i).getExpiryDate().equals(sdf.format(myTime))) { //If today, generate list
                    today.add(data.get(i));
                }
            }
            // The threshold here is two or more, unlike the first branch.
            if (today.size() >= 2) {
                buildList.addAll(sortByOrder(today));
            } else {
                buildList.addAll(today);
            }
        }

        // This test is independent of plus. With plus false and notToday true, today's items come
        // first and later-dated items follow. Tomorrow's items are excluded from this group in
        // every mode.
        if (notToday == true) { //If current day is not wanted, make something useful out of unformated data
            Log.e("sortMyList: ", "Die Daten werden nur nach datum geordnet.");
            for (int i = 0; i < data.size(); i++) {
                Log.i("HandlerKlasse: ", "Searching for datecode");
                if (!data.get(i).getExpiryDate().equals(sdf.format(myTime)) && !data.get(i).getExpiryDate().equals(tomorrowDate())) {
                    Log.i(data.get(i).getExpiryDate() + "", "Gefunden");
                    everyMoreFrom.add(data.get(i));
                }
            }
            // A single item needs no ordering. An empty group adds nothing.
            if (everyMoreFrom.size() >= 2) {
                if (inverted == true) {
                    Log.e("sortMyList: ", "Daten werden invertiert.");
                    buildList.addAll(sortDescendingByTime(everyMoreFrom));
                } else {
                    Log.e("sortMyList: ", "Daten werden nicht invertiert.");
                    buildList.addAll(sortAscendingByTime(everyMoreFrom));
                }
            } else {
                Log.e("sortMyList: ", "Nur eine Element vorhanden.");
                buildList.addAll(everyMoreFrom);
            }
        }
        for (int i = 0; i < data.size(); i++) {
            Log.e("DEINE AUSGABE", ""+data.get(i).getAlarmTime());
        }
        // getMyList calls this only with plus, notToday and inverted all false, so that call keeps
        // only today's items, ordered by alarm time.
        return buildList;
    }

    /**
     * For every pair (i, j) the items swap when key(i) < key(j), which leaves the list ascending
     * by getSortTime. The work is in place and O(n²). Example with keys [300,100,200]: at i=1,
     * j=0, 100<300 swaps to [100,300,200]. At i=2, j=1, 200<300 swaps to [100,200,300].
     */
    private List<Reminder> sortAscendingByTime(List<Reminder> sorted) {
        List<Reminder> swapOne = new ArrayList<Reminder>();
        List<Reminder> swapTwo = new ArrayList<Reminder>();
        for (int nextElement = 0; nextElement < sorted.size(); nextElement++) {
            for (int lastElement = 0; lastElement < sorted.size(); lastElement++) {
                // Equal keys pass the outer test but fail the inner one, so reminders with the
                // same key are never swapped.
                if (getSortTime(sorted.get(nextElement)) <= getSortTime(sorted.get(lastElement))) {
                    if (getSortTime(sorted.get(nextElement)) < getSortTime(sorted.get(lastElement))) {
                        // swapOne and swapTwo each act as one-slot temporaries. Each is emptied
                        // right after the swap, so get(0) always returns the pair just added.
                        swapOne.add(sorted.get(nextElement));
                        swapTwo.add(sorted.get(lastElement));

                        sorted.set(lastElement, swapOne.get(0));
                        sorted.set(nextElement, swapTwo.get(0));

                        swapOne.remove(0);
                        swapTwo.remove(0);
                    }
                }
            }
        }
        for (int i = 0; i < sorted.size(); i++) {
            Log.e(getClass().getName(), "List: " + sorted.get(i).getExpiryDate());
        }
        return sorted;
    }

    /**
     * Removes reminders whose getSortTime key is strictly below "now" taken from the system clock.
     */
    private List<Reminder> removeExpired(List<Reminder> reminders) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        // Uses the same yyyyMMddHHmm layout as getSortTime, so the longs compare correctly. At
        // 7:05 on day D the value is D0705. A reminder due in that same minute is kept.
        long internalTimeRef = Long.parseLong(formatter.format(calendar.getTimeInMillis()));

        Iterator<Reminder> i = reminders.listIterator();
        while (i.hasNext()) {
            if (getSortTime(i.next()) < internalTimeRef) {
                i.remove();
            }
        }
        return reminders;
    }

    /**
     * Compares only the HHmm alarm time with timeSettings' HHmm time and ignores the date. For
     * example, with a current time of 930, a reminder at 1015 is removed and one at 930 is kept.
     * The given list is changed in place.
     */
    public List<Reminder> removeBeyondLimit(List<Reminder> input) {
        Iterator<Reminder> i = input.listIterator();
        while (i.hasNext()) {
            if (i.next().getAlarmTime() > timeSettings.getTimeAsNumber()) {
                i.remove();
            }
        }
        return input;
    }

    /**
     * Mirror of sortAscendingByTime: items swap when key(i) > key(j), which leaves the list in
     * descending order. The empty else-if branch has no effect.
     */
    private List<Reminder> sortDescendingByTime(List<Reminder> values){
        List<Reminder> swapOne = new ArrayList<Reminder>();
        List<Reminder> swapTwo = new ArrayList<Reminder>();
        for (int nextElement = 0; nextElement < values.size(); nextElement++) {
            for (int lastElement = 0; lastElement < values.size(); lastElement++) {
                if (getSortTime(values.get(nextElement)) > getSortTime(values.get(lastElement))) {
                    swapOne.add(values.get(nextElement));
                    swapTwo.add(values.get(lastElement));

                    values.set(lastElement, swapOne.get(0));
                    values.set(nextElement, swapTwo.get(0));

                    swapOne.remove(0);
                    swapTwo.remove(0);
                } else if (getSortTime(values.get(nextElement)) < getSortTime(values.get(lastElement))) {
                }
            }
        }
        for (int i = 0; i < values.size(); i++) {
            Log.e(getClass().getName(), "List: " + values.get(i).getExpiryDate());
        }
        return values;
    }

    /**
     * The expiry time, for example "07:05" or "14:30" from formatTime, is parsed with HH:mm and
     * re-emitted as four digits. The result is appended to the yyyyMMdd date key, giving
     * yyyyMMdd0705.
     */
    private long getSortTime(Reminder input) { //Builds a integer that can be compared
        long sortKey;
        Calendar time = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateCode = new SimpleDateFormat("HHmm");
        try {
            time.setTime(sdf.parse(input.getExpiryTime()));
            // Because the time part is always four digits here, comparing two keys as longs
            // compares the date first and the time second.
            sortKey = Long.parseLong(getDateKey(input) + dateCode.format(time.getTime()));
        } catch (ParseException fail) {
            Log.i(getClass().getName(), "Konnte Datum nicht mit Uhrzeit vergleichen.");
            // If the expiry time does not parse (for example "ERR" from formatTime), the raw
            // integer alarm time is appended without padding. For example, 705 yields yyyyMMdd705.
            String time1 = ""+getDateKey(input)+input.getAlarmTime();
            Log.i(getClass().getName(), "TIME: "+ time1);
            sortKey = Long.parseLong(time1);
        }

        return sortKey;
    }

    /**
     * Converts a dd.MM.yyyy expiry date into a yyyyMMdd number so that days compare numerically.
     */
    private long getDateKey(Reminder rem) { //Return unique identifier for days
        long dateKey;
        try {
            // The literal "Datum" is treated as today, taken from the system clock.
            if (rem.getExpiryDate().equals("Datum")) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(System.currentTimeMillis());
                dateKey = Long.parseLong(formatter.format(calendar.getTimeInMillis()));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                SimpleDateFormat code = new SimpleDateFormat("yyyyMMdd");
                Date myDate = sdf.parse(rem.getExpiryDate());
                Calendar myCalendar = new GregorianCalendar();
                myCalendar.setTime(myDate);
                dateKey = Long.parseLong(code.format(myCalendar.getTimeInMillis()));
            }
            Log.i("MEIN DATUM: ", dateKey+"");
        } catch (ParseException fail) {
            // An unparseable date gives 0. The sort key is then just the time digits, so the item
            // sorts before any dated item and counts as past in removePast and removeExpired.
            dateKey = 0;
        }
        return dateKey;
    }

    /**
     * Same dd.MM.yyyy to yyyyMMdd conversion as getDateKey but without the "Datum" case, and also
     * 0 on failure. removePast uses it on timeSettings' date.
     */
    private long dateKeyFromString(String input) { //Return unique identifier for days
        long dateKey;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat code = new SimpleDateFormat("yyyyMMdd");
            Date myDate = sdf.parse(input);
            Calendar myCalendar = new GregorianCalendar();
            myCalendar.setTime(myDate);
            dateKey = Long.parseLong(code.format(myCalendar.getTimeInMillis()));
        } catch (ParseException fail) {
            dateKey = 0;
        }
        return dateKey;
    }

    /**
     * Uses the same in-place swap scheme as sortAscendingByTime but is keyed only on the integer
     * alarm time, so dates are ignored. For example, a 900 alarm on a later day is placed before a
     * 1430 alarm today.
     */
    private List<Reminder> sortByOrder(List<Reminder> input) {
        List<Reminder> swapOne = new ArrayList<Reminder>();
        List<Reminder> swapTwo = new ArrayList<Reminder>();
        for (int current = 0; current < input.size(); current++) {
            for (int lastGen = 0; lastGen < input.size(); lastGen++) {
                if (input.get(current).getAlarmTime() <= input.get(lastGen).getAlarmTime()) {
                    if (input.get(current).getAlarmTime() < input.get(lastGen).getAlarmTime()) {
                        swapOne.add(input.get(current));
                        swapTwo.add(input.get(lastGen));

                        input.set(lastGen, swapOne.get(0));
                        input.set(current, swapTwo.get(0));

                        Log.i(getClass().getName(), "Removing item ...");
                        swapOne.remove(0);
                        swapTwo.remove(0);
                    }
                }
            }
        }
        for (int i = 0; i < input.size(); i++) {
            Log.e(getClass().getName(), "Sortierung: " + input.get(i).getExpiryTime());
        }
        return input;
    }

    /**
     * Calendar.add carries over month and year ends, and the output uses the same dd.MM.yyyy
     * pattern as the string comparisons in buildSortedList.
     */
    private String tomorrowDate() { //Create a date string for tomorrow
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.DATE, 1);
        return sdf.format(c.getTime());
    }

    /**
     * Builds a list from cursor data and formats output
     * @param dateCode Date to get items by
     * @return ReminderList
     */

    public List<Reminder> getListForDate(String dateCode) {
        // Rows are added in cursor order and then reordered by alarm time only.
        List<Reminder> RecordList = new ArrayList<Reminder>();
        cursor = new ReminderDatabase(context).getArchivedReminders(username, dateCode);

        //Next lines are for reading formatting
        cursor.moveToFirst();
        // An empty cursor gives a count of zero, so the loop is skipped and an empty list is
        // returned.
        for (int i = 0; i < cursor.getCount(); i++){
            // This ten-argument constructor takes its values in a different order from readItems.
            // Timeout_Uhrzeit is read twice: once formatted as text and once as the raw HHmm
            // number.
            RecordList.add(new Reminder(cursor.getString(cursor.getColumnIndex("Titel")),
                    cursor.getString(cursor.getColumnIndex("Details")),
                    formatTime(cursor.getInt(cursor.getColumnIndex("Timeout_Uhrzeit"))),
                    cursor.getInt(cursor.getColumnIndex("Sound")),
                    cursor.getInt(cursor.getColumnIndex("ALARM_MODE")),
                    cursor.getInt(cursor.getColumnIndex("Timeout_Uhrzeit")),
                    cursor.getInt(cursor.getColumnIndex("Wiederholen")),
                    cursor.getString(cursor.getColumnIndex("Erstellt")),
                    cursor.getString(cursor.getColumnIndex("Timeout_Datum")),
                    cursor.getInt(cursor.getColumnIndex("ID"))));
            Log.i("HandlerKlasse: ", "Objekt wurde erstellt");
            cursor.moveToNext();
        }
        // Closed here directly because this method does not go through readItems, which closes its
        // own cursors.
        cursor.close();
        RecordList = sortByOrder(RecordList);
        Log.i("HandlerKlasse", "giveMyList()_Size: " + RecordList.size());
        return RecordList;
    }

    /**
     * Merges one-off reminders stored for the date string with weekly repeats for the day index.
     * It then gives the repeats dates, drops past entries, sets the remaining time, and orders the
     * result.
     */
    public List<Reminder> loadCombined(String date, int day, boolean dailyRepeat) {
        List<Reminder> primary;
        ReminderDatabase db = new ReminderDatabase(context);

        primary = readItems(db.getRemindersByDate(username, date));

        List<Reminder> add; //Status & weekday

        // Variant 0 of the third argument is always read. Variant 1 is added only when dailyRepeat
        // is false.
        add = readItems(db.getRepeatingRemindersForDay(username, day, 0));
        if (!dailyRepeat) {
            add.addAll(readItems(db.getRepeatingRemindersForDay(username, day, 1)));
        }
        // Safe to close at this point because readItems has already read and closed each cursor.
        db.close();
        ListIterator<Reminder> iterator = add.listIterator();
        if (!dailyRepeat) {
            while (iterator.hasNext()) {
                // Every repeat gets the requested date, whatever its weekday flags are.
                iterator.next().setExpiryDate(date);
            }
        } else {
            while (iterator.hasNext()) {
                // Each repeat gets its next flagged weekday, 1 to 7 days after today, and the date
                // parameter is not used.
                setWeekdayDate(iterator.next()); //Only set Date for daily repeat
            }
        }

        primary.addAll(add);
        // Must run after the dates are assigned, because getSortTime builds its key from each
        // item's expiry date.
        primary = removePast(primary);
        ListIterator<Reminder> iteratorFull = primary.listIterator();
        while (iteratorFull.hasNext()) {
            // Done after filtering so that notes are computed only for the reminders that remain.
            setRemainingTime(iteratorFull.next());
        }
        primary = sortAscendingByTime(primary);

        // This final sort by alarm time alone replaces the date and time order produced just
        // above. The list is sorted in place.
        sortByOrder(primary);
        return primary;
    }

    /**
     * Returns both variants of the weekly repeats for the weekday, each dated to its next flagged
     * weekday after today. Unlike loadCombined, nothing is filtered out and no remaining-time note
     * is set.
     */
    public List<Reminder> loadForId(int weekday) {
        List<Reminder> primary;
        ReminderDatabase db = new ReminderDatabase(context);

        primary = readItems(db.getRepeatingRemindersForDay(username, weekday, 0));
        primary.addAll(readItems(db.getRepeatingRemindersForDay(username, weekday, 1)));
        db.close();

        ListIterator<Reminder> iterator = primary.listIterator();
        while (iterator.hasNext()) {
            setWeekdayDate(iterator.next());
        }

        primary = sortAscendingByTime(primary);

        // The final order is by alarm time alone. The date order produced just above is
        // overridden.
        return sortByOrder(primary);
    }

    /**
     * Maps every cursor row through the nineteen-argument Reminder constructor. The seven weekday
     * flags are passed in Monday-to-Sunday order. The column names must match the database schema
     * exactly. The cursor is closed once read.
     */
    public List<Reminder> readItems(Cursor cursor){
        // An empty cursor gives a count of zero, so the loop does not run and an empty list is
        // returned.
        List<Reminder> RecordList = new ArrayList<Reminder>();
        //Next lines are for reading formatting
        cursor.moveToFirst();
        for (int cursorIterator = 0; cursorIterator < cursor.getCount(); cursorIterator++){
            RecordList.add(new Reminder(cursor.getString(cursor.getColumnIndex("Titel")),
                    cursor.getString(cursor.getColumnIndex("Erstellt")),
                    cursor.getString(cursor.getColumnIndex("Details")),
                    cursor.getInt(cursor.getColumnIndex("Sound")),
                    cursor.getInt(cursor.getColumnIndex("Millis")),
                    cursor.getInt(cursor.getColumnIndex("ID")),
                    cursor.getInt(cursor.getColumnIndex("Active")),
                    cursor.getInt(cursor.getColumnIndex("ALARM_MODE")),
                    cursor.getString(cursor.getColumnIndex("Timeout_Datum")),
                    formatTime(cursor.getInt(cursor.getColumnIndex("Timeout_Uhrzeit"))),
                    cursor.getInt(cursor.getColumnIndex("Timeout_Uhrzeit")),
                    cursor.getInt(cursor.getColumnIndex("Wiederholen")),
                    cursor.getInt(cursor.getColumnIndex("Montag")),
                    cursor.getInt(cursor.getColumnIndex("Dienstag")),
                    cursor.getInt(cursor.getColumnIndex("Mittwoch")),
                    cursor.getInt(cursor.getColumnIndex("Donnerstag")),
                    cursor.getInt(cursor.getColumnIndex("Freitag")),
                    cursor.getInt(cursor.getColumnIndex("Samstag")),
                    cursor.getInt(cursor.getColumnIndex("Sonntag"))));
            Log.i("HandlerKlasse: ", "Objekt wurde erstellt");
            cursor.moveToNext();
        }
        // The cursor is closed here, so callers cannot read it again after this call.
        cursor.close();
        return RecordList;
    }

    /**
     * When allActive is false, the list is limited to upcoming reminders plus weekly repeats that
     * fall on today, ordered by buildSortedList. When allActive is true, all active reminders and
     * repeats are used, repeats are dated to their next weekday, and the list is ordered by date
     * and time.
     */
    public List<Reminder> getMyList(boolean allActive) {
        Log.i(getClass().getName(), "GIVEMYLIST: " + allActive);
        List<Reminder> objectList = new ArrayList<Reminder>();
        ReminderDatabase base = new ReminderDatabase(context);

        if (!allActive) {
            // The upcoming query is limited by timeSettings' current HHmm time and date string.
            cursor = base.getUpcomingReminders(username, timeSettings.getTimeAsNumber(), timeSettings.getDate());
            objectList.addAll(readItems(cursor));
            Log.i(getClass().getName(), "ObjectList: " + objectList.size());
        } else {
            cursor = base.getActiveReminders(username);
            objectList.addAll(readItems(cursor));
        }

        // Repeating reminders are always added, in both modes; the first query returns only
        // one-off reminders.
        cursor = base.getRepeatingReminders(username);
        objectList.addAll(readItems(cursor));
        base.close();
        Log.i(getClass().getName(), "ObjectList: " + objectList.size());
        if (!allActive) {
            // Weekly repeats not due today are removed, and those that remain are dated with
            // today. Reminders without the weekly repeat flag are kept as they are.
            objectList = removeNonRepeating(objectList);
            Log.i(getClass().getName(), "ObjectListDatumHinzugefügt: " + objectList.size());
        } else {
            // Only weekly repeats are changed. Each is dated to its next flagged weekday, 1 to 7
            // days ahead.
            objectList = setRepeatDates(objectList);
            Log.i("HandlerKlasse", "giveMyList()_Size: " + objectList.size());
        }
        // Both steps drop entries before "now": removePast measures now with timeSettings and
        // removeExpired with the system clock.
        objectList = removePast(objectList);
        objectList = removeExpired(objectList);

        Log.i(getClass().getName(), "ObjectList: " + objectList.size());
        if (allActive && objectList.size() >= 2 ){
            objectList = sortAscendingByTime(objectList);
        }
        if (objectList.size() >= 2 && !allActive){
            // Called with plus false, so only items dated today survive, ordered by alarm time.
            objectList = buildSortedList(objectList, allActive, false, false);
        }
        for (int i = 0; i < objectList.size(); i++) {
            // The note is computed last, on the final order and contents of the list.
            setRemainingTime(objectList.get(i));
        }
        Log.i("HandlerKlasse", "giveMyList()_Size: " + objectList.size());
        return objectList;
    }



    /**
     * Walks the list with its iterator so that removal during the loop does not throw
     * ConcurrentModificationException. Items whose repeat value is not 1 are always kept.
     */
    private List<Reminder> removeNonRepeating(List<Reminder> inputList) {
        ListIterator<Reminder> i = inputList.listIterator();
        while (i.hasNext()) {
            Reminder toCheck = i.next();
            if (toCheck.getRepeat() == 1) { //Repeating weekly
                // applyRepeatDate both tests today's weekday flag and, on success, writes today's
                // date into the item.
                if (!applyRepeatDate(toCheck)) { //If repeat flag is set but no reminder was issued today, remove item from the list
                    Log.i(getClass().getName(), "wochenWiederholungDatumHinzufügen(Deleting): "+toCheck.getTitle());
                    i.remove();
                }
            }
        }
        Log.i(getClass().getName(), "LISTSIZE_BABA: " + inputList.size());
        return inputList;
    }

    //Methods for repeating reminders

    private List<Reminder> setRepeatDates(List<Reminder> toDo) {
        for (int count = 0; count < toDo.size(); count++) {
            if (toDo.get(count).getRepeat() == 1) { //Repeating weekly
                setWeekdayDate(toDo.get(count));
            }
        }
        return toDo;
    }

    /**
     * Index 0 is Monday and index 6 is Sunday. setWeekdayDate's offset arithmetic depends on this
     * order.
     */
    private List<Integer> getWeekdayFlags(Reminder toDo) {
        List<Integer> weekdays = new ArrayList<Integer>();
        int[] days = {toDo.getMonday(), toDo.getTuesday(), toDo.getWednesday(),
                toDo.getThursday(), toDo.getFriday(), toDo.getSaturday(), toDo.getSunday()};
        for (int i = 0; i < days.length; i++){
            weekdays.add(days[i]);
        }
        return weekdays;
    }

    /**
     * Sets the expiry date to the next flagged weekday strictly after today, which is 1 to 7 days
     * ahead. A reminder whose only flag is today's weekday is moved to the same weekday next week.
     * With no flags set, none of the branches run and the date is unchanged.
     */
    public void setWeekdayDate(Reminder to) {
        List<Integer> dateList = getWeekdayFlags(to);

        Log.i("Before try Test:", ""+dateList.get(0));
        Log.i(getClass().getName(), "Trying to set Datum...");
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Calendar myCalendar = new GregorianCalendar();
        myCalendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar numbers the days Sunday=1, Monday=2 through Saturday=7.
        int day = myCalendar.get(Calendar.DAY_OF_WEEK);

        int send = 0;
        // send maps Sunday (1) to 0, Monday (2) to 1, and so on up to Saturday (7) to 6. Because
        // the flag list starts at Monday, index send is tomorrow's weekday: on Monday, send=1
        // points at Tuesday.
        if ((day - 1) == 0){
            send = 0; //Go back to sunday
        } else {
            send = day - 1;
        }
        boolean done = false;
        // Only the branch for the first set flag, in Monday-to-Sunday order, runs, because done
        // blocks the later ones. All seven loops are identical and scan every flag, so the date
        // that results does not depend on which branch runs.
        if (to.getMonday() == 1){ //Checks if Monday is set
            Log.i("SetzteDatum():", "Tag: Montag");
            boolean sameDay = true;
            int magicDifference = 0;
            // Worked example: today is Wednesday (send=3) and only Monday is flagged. Indices 3 to
            // 6 have no flag. At i=6 the offset becomes 4 and i is reset to -1, so the loop
            // continues at 0, where the flag gives 4+0+1=5. Wednesday plus 5 days is Monday.
            for (int i = send; i < dateList.size(); i++) {
                // A flag found before wrapping gives an offset of i-send+1. For example, on Monday
                // (send=1) a Tuesday flag at index 1 gives 1 day.
                if (dateList.get(i) == 1 && sameDay == true) { //Today or first value
                    int difference = 0;
                    difference = i - send;
                    Log.i("SetzteDatum():", "Differenz:" +difference);
                    magicDifference = difference + 1;
                    break;
                } else if (dateList.get(i) == 1 && sameDay == false) { //Neue Woche, tausche: i + send
                    Log.i("SetzteDatum():", "Montag, Woche wurde neu geladen");
                    magicDifference = magicDifference + i + 1;
                    break;
                }
                // This check runs after the flag test, so a flag at index 6 is taken before any
                // wrap. On Monday with only the Monday flag, the wrap gives 6 and the flag at
                // index 0 adds 1, making 7.
                if (i == 6 && sameDay == true) { //Sonntag, gehe ganze woche.
                    magicDifference = i - send;
                    magicDifference = magicDifference + 1;
                    Log.i("SetzteDatum():", "Montag: magicDifferenz: "+magicDifference);
                    i = -1;
                    sameDay = false;
                }
            }
            Log.i("SetzteDatum():", "Montag: Die magischen Differenz ist "+magicDifference);
            Calendar getToday = new GregorianCalendar();
            getToday.setTimeInMillis(System.currentTimeMillis());
            // Calendar.add carries over month and year ends, and the date is formatted as
            // dd.MM.yyyy.
            getToday.add(Calendar.DATE, magicDifference); //Counts in todays date
            to.setExpiryDate(sdf.format(getToday.getTime())); //Sets the day the reminder should fire up to todays date
            done = true;
        }
        if (to.getTuesday() == 1 && done == false){ //Checks if Tuesday is set
            Log.i("Tag:", "Dienstag");
            Log.i("SetzteDatum:", "Heute ist nicht Dienstag.");
            boolean sameDay = true;
            int magicDifference = 0;
            for (int i = send; i < dateList.size(); i++) {
                if (dateList.get(i) == 1 && sameDay == true) { //Today or first value
                    int difference = 0;
                    difference = i - send;
                    Log.i("Differenz:", "" + difference);
                    magicDifference = difference + 1;
                    break;
                } else if (dateList.get(i) == 1 && sameDay == false) { //Neue Woche, tausche: i + send
                    Log.i("Dienstag", "Woche wurde neu geladen");
                    magicDifference = magicDifference + i + 1;
                    break;
                }
                if (i == 6 && sameDay == true) { //Sonntag, gehe ganze woche.
                    magicDifference = i - send;
                    magicDifference = magicDifference + 1;
                    Log.i("Dienstag", "magicDifferenz: "+magicDifference);
                    i = -1;
                    sameDay = false;
                }
            }
            Log.i("Dienstag", "Die magischen Differenz ist "+magicDifference);
            Calendar getToday = new GregorianCalendar();
            getToday.setTimeInMillis(System.currentTimeMillis());
            getToday.add(Calendar.DATE, magicDifference); //Counts in todays date
            to.setExpiryDate(sdf.format(getToday.getTime())); //Sets the day the reminder should fire up to todays date
            done = true;
        }
        if (to.getWednesday() == 1 && done == false){ //Checks if Wednesday is set
            boolean sameDay = true;
            int magicDifference = 0;
            for (int i = send; i < dateList.size(); i++) {
                if (dateList.get(i) == 1 && sameDay == true) { //Today or first value
                    int difference = 0;
                    difference = i - send;
                    Log.i("Differenz:", "" + difference);
                    magicDifference = difference + 1;
                    break;
                } else if (dateList.get(i) == 1 && sameDay == false) { //Neue Woche, tausche: i + send
                    Log.i("Mittwoch", "Woche wurde neu geladen");
                    magicDifference = magicDifference + i + 1;
                    break;
                }
                if (i == 6 && sameDay == true) { //Sonntag, gehe ganze woche.
                    magicDifference = i - send;
                    magicDifference = magicDifference + 1;
                    Log.i("Mittwoch", "magicDifferenz: "+magicDifference);
                    i = -1;
                    sameDay = false;
                }
            }
            Log.i("Mittwoch", "Die magischen Differenz ist "+magicDifference);
            Calendar getToday = new GregorianCalendar();
            getToday.setTimeInMillis(System.currentTimeMillis());
            getToday.add(Calendar.DATE, magicDifference); //Counts in todays date
            to.setExpiryDate(sdf.format(getToday.getTime())); //Sets the day the reminder should fire up to todays date
            done = true;
        }
        if (to.getThursday() == 1 && done == false){ //Checks if Thursday is set
            Log.i("Tag:", "Donnerstag");
            Log.i("SetzteDatum:", "Heute ist nicht Donnerstag.");
            boolean sameDay = true;
            int magicDifference = 0;
            for (int i = send; i < dateList.size(); i++) {
                if (dateList.get(i) == 1 && sameDay == true) { //Today or first value
                    int difference = 0;
                    difference = i - send;
                    Log.i("Differenz:", "" + difference);
                    magicDifference = difference + 1;
                    break;
                } else if (dateList.get(i) == 1 && sameDay == false) { //Neue Woche, tausche: i + send
                    Log.i("Donnerstag", "Woche wurde neu geladen");
                    magicDifference = magicDifference + i + 1;
                    break;
                }
                if (i == 6 && sameDay == true) { //Sonntag, gehe ganze woche.
                    magicDifference = i - send;
                    magicDifference = magicDifference + 1;
                    Log.i("Donnerstag", "magicDifferenz: "+magicDifference);
                    i = -1;
                    sameDay = false;
                }
            }
            Log.i("Donnerstag", "Die magischen Differenz ist "+magicDifference);
            Calendar getToday = new GregorianCalendar();
            getToday.setTimeInMillis(System.currentTimeMillis());
            getToday.add(Calendar.DATE, magicDifference); //Counts in todays date
            to.setExpiryDate(sdf.format(getToday.getTime())); //Sets the day the reminder should fire up to todays date
            done = true;
        }
        if (to.getFriday() == 1 && done == false){ //Checks if Friday is set
            Log.i("Tag:", "Freitag");
            Log.i("SetzteDatum:", "Heute ist nicht Freitag.");
            boolean sameDay = true;
            int magicDifference = 0;
            for (int i = send; i < dateList.size(); i++) {
                if (dateList.get(i) == 1 && sameDay == true) { //Today or first value
                    int difference = 0;
                    difference = i - send;
                    Log.i("Differenz:", "" +difference);
                    magicDifference = difference + 1;
                    break;
                } else if (dateList.get(i) == 1 && sameDay == false) { //Neue Woche, tausche: i + send
                    Log.i("Freitag", "Woche wurde neu geladen");
                    magicDifference = magicDifference + i + 1;
                    break;
                }
                if (i == 6 && sameDay == true) { //Sonntag, gehe ganze woche.
                    magicDifference = i - send;
                    magicDifference = magicDifference + 1;
                    Log.i("Freitag", "magicDifferenz: "+magicDifference);
                    i = -1;
                    sameDay = false;
                }
            }
            Log.i("Freitag", "Die magischen Differenz ist "+magicDifference);
            Calendar getToday = new GregorianCalendar();
            getToday.setTimeInMillis(System.currentTimeMillis());
            getToday.add(Calendar.DATE, magicDifference); //Counts in todays date
            to.setExpiryDate(sdf.format(getToday.getTime())); //Sets the day the reminder should fire up to todays date
            done = true;
        }
        if (to.getSaturday() == 1 && done == false){ //Checks if Saturday is set
            Log.i("Tag:", "Samstag");
            Log.i("SetzteDatum:", "Heute ist nicht Samstag.");
            boolean sameDay = true;
            int magicDifference = 0;
            for (int i = send; i < dateList.size(); i++) {
                if (dateList.get(i) == 1 && sameDay == true) { //Today or first value
                    int difference = 0;
                    difference = i - send;
                    Log.i("Differenz:", "" +difference);
                    magicDifference = difference + 1;
                    break;
                } else if (dateList.get(i) == 1 && sameDay == false) { //Neue Woche, tausche: i + send
                    Log.i("Samstag", "Woche wurde neu geladen");
                    magicDifference = magicDifference + i + 1;
                    break;
                }
                if (i == 6 && sameDay == true) { //Sonntag, gehe ganze woche.
                    magicDifference = i - send;
                    magicDifference = magicDifference + 1;
                    Log.i("Samstag", "magicDifferenz: "+magicDifference);
                    i = -1;
                    sameDay = false;
                }
            }
            Log.i("Samstag", "Die magischen Differenz ist "+magicDifference);
            Calendar getToday = new GregorianCalendar();
            getToday.setTimeInMillis(System.currentTimeMillis());
            getToday.add(Calendar.DATE, magicDifference); //Counts in todays date
            to.setExpiryDate(sdf.format(getToday.getTime())); //Sets the day the reminder should fire up to todays date
            done = true;
        }
        if (to.getSunday() == 1 && done == false){ //Checks if Sunday is set
            Log.i("Tag:", "Sonntag");
            Log.i("SetzteDatum:", "Heute ist nicht Sonntag.");
            boolean sameDay = true;
            int magicDifference = 0;
            for (int i = send; i < dateList.size(); i++) {
                if (dateList.get(i) == 1 && sameDay == true) { //Today or first value
                    int difference = 0;
                    difference = i - send;
                    Log.i("Differenz:", "" +difference);
                    magicDifference = difference + 1;
                    break;
                } else if (dateList.get(i) == 1 && sameDay == false) { //Neue Woche, tausche: i + send
                    Log.i("Sonntag", "Woche wurde neu geladen");
                    magicDifference = magicDifference + i + 1;
                    break;
                }
                if (i == 6 && sameDay == true) { //Sonntag, gehe ganze woche.
                    magicDifference = i - send;
                    magicDifference = magicDifference + 1;
                    Log.i("Sonntag", "magicDifferenz: "+magicDifference);
                    i = -1;
                    sameDay = false;
                }
            }
            Log.i("Sonntag", "Die magischen Differenz ist "+magicDifference);
            Calendar getToday = new GregorianCalendar();
            getToday.setTimeInMillis(System.currentTimeMillis());
            getToday.add(Calendar.DATE, magicDifference); //Counts in todays date
            to.setExpiryDate(sdf.format(getToday.getTime())); //Sets the day the reminder should fire up to todays date
        }
    }

    //Next reminder select method

    public boolean applyRepeatDate(Reminder toDo) { //Adds DateCodes to repeating reminders
        boolean complete = false;
        Log.i(getClass().getName(), "Trying to set Datum...");

        Calendar myCalendar = new GregorianCalendar();
        myCalendar.setTimeInMillis(System.currentTimeMillis());

        int day = myCalendar.get(Calendar.DAY_OF_WEEK);
        Log.e(getClass().getName(), "AktuellerTagInDezimal: "+day);
        // Non-repeating reminders return false and keep their date.
        if (toDo.getRepeat() == 0) { //Not repeating weekly
            Log.i("Setzte Datum: ", "Datum wird nicht gesetzt, keine wiederholung");
        } else if (toDo.getMonday() == 1 && day == Calendar.MONDAY) { //Repeating reminder and monday
            toDo.setExpiryDate(timeSettings.getDate());
            Log.i("Setzte Datum: ", "Montag: " +toDo.getExpiryDate());
            complete = true;
        } else if (toDo.getTuesday() == 1 && day == Calendar.TUESDAY) { //Repeating reminder and tuesday
            toDo.setExpiryDate(timeSettings.getDate());
            Log.i("Setzte Datum: ", "Dienstag: " +toDo.getExpiryDate());
            complete = true;
        } else if (toDo.getWednesday() == 1 && day == Calendar.WEDNESDAY) { //Repeating reminder and wednesday
            toDo.setExpiryDate(timeSettings.getDate());
            Log.i("Setzte Datum: ", "Mittwoch: " +toDo.getExpiryDate());
            complete = true;
        } else if (toDo.getThursday() == 1 && day == Calendar.THURSDAY) { //Repeating reminder and thursday
            toDo.setExpiryDate(timeSettings.getDate());
            Log.i("Setzte Datum: ", "Donnerstag: " +toDo.getExpiryDate());
            complete = true;
        } else if (toDo.getFriday() == 1 && day == Calendar.FRIDAY) { //Repeating reminder and friday
            toDo.setExpiryDate(timeSettings.getDate());
            Log.i("Setzte Datum: ", "Freitag: " +toDo.getExpiryDate());
            complete = true;
        } else if (toDo.getSaturday() == 1 && day == Calendar.SATURDAY) { //Repeating reminder and saturday
            toDo.setExpiryDate(timeSettings.getDate());
            Log.i("Setzte Datum: ", "Samstag: " +toDo.getExpiryDate());
            complete = true;
        } else if (toDo.getSunday() == 1 && day == Calendar.SUNDAY) { //Repeating reminder and sunday
            Log.i(getClass().getName(), "Sonntag found, datum gesetzt.");
            toDo.setExpiryDate(timeSettings.getDate());
            Log.i("Setzte Datum: ", "Sonntag: " +toDo.getExpiryDate());
            complete = true;
        }
        return complete;
    }

    //Shared

    private List<Reminder> removePast(List<Reminder> inputList) { //Removes all which exceeded "reminded" state

        // The HHmm time is padded to four digits to match getSortTime's layout. For example, 705
        // becomes 0705 and the key becomes yyyyMMdd0705. If timeSettings' date cannot be parsed,
        // the date key is 0, and every item with a valid date stays.
        long nowKey = Long.parseLong("" + dateKeyFromString(timeSettings.getDate()) + String.format("%04d", timeSettings.getTimeAsNumber()));

        Iterator<Reminder> i = inputList.listIterator();
        while (i.hasNext()){
            long time = getSortTime(i.next());
            Log.i("HandlerKlasse", "AKTIME: " + nowKey);
            Log.i("HandlerKlasse", "ABTIME: " + time);
            if(time < nowKey) {
                i.remove();
            }
        }
        return inputList;
    }

    /**
     * Turns a stored HHmm integer into an H:mm or HH:mm string. Values of 1000 or more use their
     * first two digits as hours, values of 59 or less are minutes after midnight, and three-digit
     * values use their first digit as the hour.
     */
    private String formatTime(int timeNumber) { //Formats an input number to valid time string
        // "ERR" is returned if a NumberFormatException is thrown. getSortTime then falls back to
        // the raw alarm time.
        String timeFormated = "ERR";
        Log.e("BerechneUhrzeit: ", ""+timeNumber);
        // Example: 1430 gives hour 14 and minute 30, which yields "14:30". Any value of 1000 or
        // more has a two-digit hour, so no padding is needed.
        if (timeNumber >= 1000) {
            try {
                SimpleDateFormat myFormat = new SimpleDateFormat("mm");
                Calendar myCalendar = new GregorianCalendar();
                char[] characters2 = (timeNumber + "").toCharArray();
                String hour = "" + characters2[0] + characters2[1];
                String minute = "" + characters2[2] + characters2[3];
                myCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                myCalendar.set(Calendar.MINUTE, Integer.parseInt(minute));
                timeFormated = myCalendar.get(Calendar.HOUR_OF_DAY) + ":" + myFormat.format(myCalendar.getTime());
            } catch (NumberFormatException e) {
                Log.i(getClass().getName(), "HandlerKlasse(): " + e);
            }
        } else {
            try {
                // Example: 5 sets minute 5 and hour 0, which yields "00:05".
                if (timeNumber <= 59) { //Either clear minutes or whole entry
                    SimpleDateFormat myFormat = new SimpleDateFormat("HH:mm");
                    Calendar myCalendar = new GregorianCalendar();
                    myCalendar.set(Calendar.MINUTE, timeNumber);
                    myCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    timeFormated = myFormat.format(myCalendar.getTime());
                } else {
                    // Example: 705 gives hour "7" and minute "05", and the leading "0" makes it
                    // "07:05".
                    SimpleDateFormat myFormat = new SimpleDateFormat("mm");
                    Calendar myCalendar = new GregorianCalendar();
                    char[] characters2 = (timeNumber + "").toCharArray();
                    String hour = "" + characters2[0];
                    String minute = "" + characters2[1] + characters2[2];
                    myCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                    myCalendar.set(Calendar.MINUTE, Integer.parseInt(minute));
                    timeFormated = "0" + myCalendar.get(Calendar.HOUR_OF_DAY) + ":" + myFormat.format(myCalendar.getTime());
                }
            } catch (NumberFormatException e) {
                Log.i(getClass().getName(), "HandlerKlasse(): " + e);
            }
        }
        return timeFormated;
    }

    /**
     * Parses the expiry date and time joined without a separator (dd.MM.yyyy then HH:mm) and
     * writes a note such as "1T 2Std 5Min". On a ParseException the note is left unchanged.
     */
    private void setRemainingTime(Reminder reminder) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyyHH:mm");
            java.util.Date now = new Date();
            now.setTime(System.currentTimeMillis());
            java.util.Date then = formatter.parse(reminder.getExpiryDate() + reminder.getExpiryTime());

            DateTime start = new DateTime(now);
            DateTime end = new DateTime(then);

            // Years are not reduced. For example, 14 whole months give years=1 and months=2.
            int years = Years.yearsBetween(start, end).getYears();
            // Each unit is the total count between the two instants, reduced by modulo. For
            // example, 26 hours left gives days=1 and hours=2. Days are those left after the
            // whole months.
            int months = (Months.monthsBetween(start, end).getMonths()) % 12;
            int days  = Days.daysBetween(start.plusMonths(Months.monthsBetween(start, end).getMonths()), end).getDays();
            int hours = (Hours.hoursBetween(start, end).getHours()) % 24;
            int minutes = (Minutes.minutesBetween(start, end).getMinutes()) % 60;

            Log.i(getClass().getName(), "Tage:"+days);
            Log.i(getClass().getName(), "Stunden:"+hours);
            Log.i(getClass().getName(), "Minuten:"+minutes);

            String remaining = "";
            if (years > 0) {
                remaining = years + "J ";
            }
            if (months > 0) {
                remaining = remaining + months + "M ";
            }
            if (days > 0) {
                remaining = remaining + days + "T ";
            }
            if (hours > 0) {
                remaining = remaining + hours + "Std ";
            }

            if (minutes > 0){
                remaining = remaining + minutes + "Min ";
            }
            // Every unit is zero or less when the target is within the current minute or already
            // past (Joda's between counts drop partial units), so the note is the fallback string
            // resource.
            if (years <= 0 && months <= 0 && days <= 0 && hours <= 0 && minutes <= 0) {
                remaining = context.getResources().getString(R.string.txt_handler_paarSek);
            }
            reminder.setNote(remaining); //Sets time to be
        } catch (ParseException e) {}
    }

    /**
     * Show all items. To be used by adapters.
     */

    public List<Reminder> getAllItems() {
        // readItems closes the cursor after reading it. All reminders for the user are returned in
        // query order, with no dating, filtering or sorting.
        return readItems(new ReminderDatabase(context).getAllReminders(username));
    }
}
