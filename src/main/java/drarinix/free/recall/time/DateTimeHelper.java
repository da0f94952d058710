/*
 * Turns the current system time into display strings and numbers, and counts the reminders still
 * due today for one user. The methods share a single Calendar field. Each method reloads that
 * field with the current time before reading it, so no call order is needed. countEntries adds a
 * database count to the number of repeating reminders that pass a filter built on AlarmHandler and
 * getTimeAsNumber.
 */
package drarinix.free.recall.time;

import android.content.Context;
import android.util.Log;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class DateTimeHelper {

    /**
     * Used for string resources and to open the database and the AlarmHandler, so it must be
     * non-null before those calls.
     */
    private Context context = null;
    private Calendar calendar;
    /**
     * The user whose reminders countEntries counts; it is passed to both the database and the
     * AlarmHandler.
     */
    private String username;

    public DateTimeHelper(Context context, String username) {
        this.context = context;
        calendar = new GregorianCalendar();
        this.username = username;
    }

    /**
     ************************************************************************************
     * Returns weekday as string
     ************************************************************************************
     */
    public String getWeekdayName() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        String[] names = context.getResources().getStringArray(R.array.wochentage_real2);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is used directly as the index, so
        // the array needs at least eight entries and index 0 is never read here.
        return names[calendar.get(Calendar.DAY_OF_WEEK)];
    } /* Ende getWeekdayName() */

    /**
     ************************************************************************************
     * Returns date
     ************************************************************************************
     */
    public String getDate() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Day and month are zero-padded, so day 5 of month 3 is written as 05.03 followed by the
        // four-digit year.
        SimpleDateFormat sdfr = new SimpleDateFormat("dd.MM.yyyy");
        return sdfr.format(calendar.getTime());
    }


    /**
     *********************************************************************************
     * Returns Time as String
     *********************************************************************************
     */
    public String getTimeString() {

        // Calendar für die aktuelle Systemzeit.
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Für Minuten
        Calendar calendar2 = new GregorianCalendar();
        // Only the minute is copied into calendar2, and the "mm" pattern pads it to two digits, so
        // minute 5 becomes "05".
        calendar2.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        SimpleDateFormat minutenFormat = new SimpleDateFormat("mm");
        String sMinute = minutenFormat.format(calendar2.getTime());

        // Stunden als String
        // Stunden setzen
        // Hours are not padded, so 9:05 gives "9:05" rather than "09:05".
        String sStunden = "" + calendar.get(Calendar.HOUR_OF_DAY);
        String returnzeit = sStunden + ":" + sMinute;
        Log.i("AKTULLEUHRZEIT(): ", returnzeit);
        return returnzeit;
    }

    /**
     *********************************************************************************
     * Returns Integer for database
     *********************************************************************************
     */
    public int getTimeAsNumber() {

        calendar.setTimeInMillis(System.currentTimeMillis());

        // Für Minuten
        Calendar calendar2 = new GregorianCalendar();
        calendar2.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        SimpleDateFormat minutenFormat = new SimpleDateFormat("mm");
        String sMinute = minutenFormat.format(calendar2.getTime());

        // Stunden als String
        // Stunden setzen
        String sStunden = "" + calendar.get(Calendar.HOUR_OF_DAY);
        // Hour and padded minute are joined and parsed, so 9:05 gives 905 and 14:30 gives 1430.
        // Values run from 0 to 2359 and compare in time order.
        return Integer.parseInt(sStunden + sMinute);
    }


    /**
     ************************************************************************************
     * Counts total entries
     ************************************************************************************
     */
    public String countEntries() {

        String returnString = "";

        // Datenbankzugriff
        ReminderDatabase db = new ReminderDatabase(context);

        calendar.setTimeInMillis(System.currentTimeMillis());

        SimpleDateFormat sdfr = new SimpleDateFormat("dd.MM.yyyy");
        String today = sdfr.format(calendar.getTime());
        // Counts the user's entries in the database for today's date, written in the same
        // dd.MM.yyyy form.
        int pendingCount = db.countPendingReminders(username,today);

        // Wiederholungen
        AlarmHandler alarmHandler = new AlarmHandler(context,username);
        // Repeating reminders are read into Reminder objects so that each one can be checked
        // against today and the current time.
        List<Reminder> wCountInhalt = alarmHandler.readItems(db.getRepeatingReminders(username));

        for (int i=0;wCountInhalt.size()>i;i++){
            Log.e(this.getClass().getName(), "wCountInhalt: " + wCountInhalt.get(i).getAlarmTime());
        }

        // Datenabgleich: keep only active reminders whose alarm time is not yet reached
        for (Iterator<Reminder> it = wCountInhalt.iterator(); it.hasNext();){

            Reminder reminder = it.next();

            // An entry stays only if applyRepeatDate returns true and its alarm time is not
            // earlier than now. At 14:30 an alarm at 1500 stays and one at 1400 is removed.
            // getTimeAsNumber is read afresh on each pass.
            if(alarmHandler.applyRepeatDate(reminder) && reminder.getAlarmTime()>=getTimeAsNumber()){
                continue;
            }

            it.remove();
        }

        int repeatingCount = wCountInhalt.size();
        Log.i(this.getClass().getName(), "myCount:" + pendingCount);
        Log.i(this.getClass().getName(), "wCount:" + repeatingCount);

        for (int i=0;wCountInhalt.size()>i;i++){
            Log.e(this.getClass().getName(), "wCountInhalt: " + wCountInhalt.get(i).getExpiryTime());
        }

        // The two ints are added before the empty string is appended, so 3 repeating and 2 pending
        // give "5", not "32".
        returnString = repeatingCount + pendingCount + "";

        // A negative pending count makes the method return "0" instead of the sum; the database is
        // closed on both paths.
        if (pendingCount > -1) {
            db.close();
        } else {
            db.close();
            returnString = "0";
        }

        return returnString;
    } /* ENDE countEntries() */



}
