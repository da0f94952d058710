/*
 * Checks the rules under the reminder jobs: the label and date that a single weekday gives in
 * TaskCreateDialog2 hosted on a plain Activity, and AlarmHandler's next-weekday dating and repeat
 * dating. It also checks which reminders the list keeps and their order, and that times are stored
 * as hour-minute numbers. Expected dates are built from Calendar offsets of today and formatted
 * with TestSupport.DATE, so they compare as strings with the stored Timeout_Datum. mondayFirst
 * converts Calendar's Sunday-first weekdays to Monday 1 … Sunday 7, which is the order of the
 * weekday name array and of the Reminder flags.
 */
package drarinix.free.recall;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.reminder.dialog.ReminderInfoDialog;
import drarinix.free.recall.taskcreate.TaskCreateDialog2;
import drarinix.free.recall.time.DateTimeHelper;

import static drarinix.free.recall.ReminderJobsTest.rows;
import static drarinix.free.recall.TestSupport.DATE;
import static drarinix.free.recall.TestSupport.at;
import static drarinix.free.recall.TestSupport.reminderData;
import static drarinix.free.recall.TestSupport.saveOneOff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The date, time, weekday and validation rules the reminder jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws InterruptedException {
        TestSupport.awayFromMidnight();
        app = RuntimeEnvironment.getApplication();
        TestSupport.account("anna", "pw");
        // A bare Activity hosts the dialogs, so they are built without opening the board.
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void oneWeekdayShowsItsLabelAndSavesItsNextDate() throws InterruptedException {
        AlarmJobsTest.awaitFreshMinute(); // 00:00 has not passed yet at 00:00
        String[] names = app.getResources().getStringArray(R.array.wochentage_erinnerungErstellen);
        int today = mondayFirst(0);
        for (int offset = 0; offset < 7; offset++) {
            int chosen = mondayFirst(offset);
            TaskCreateDialog2 dialog = createDialog("Tag" + offset);
            // chosen % 7 maps Monday 1 … Saturday 6 to the same indices of the Sunday-first
            // WEEKDAY_VIEWS and maps Sunday 7 to index 0.
            dialog.findViewById(ReminderJobsTest.WEEKDAY_VIEWS[chosen % 7]).performClick();
            // A later weekday in this week gets txt_diesen and an earlier one gets txt_naechsten.
            // For example, on a Wednesday (3), offset 1 gives Thursday (4), which is txt_diesen
            // with names[3]; offset 5 gives Monday (1), which is txt_naechsten with names[0].
            String label = offset == 0 ? app.getString(R.string.txt_HEUTE)
                    : app.getString(chosen < today ? R.string.txt_naechsten : R.string.txt_diesen) + " " + names[chosen - 1];
            assertEquals(label, ((TextView) dialog.findViewById(R.id.aufgabeErstellenDatumAnzeige)).getText().toString());
            // Once a weekday is chosen, the date display is disabled.
            assertFalse(dialog.findViewById(R.id.aufgabeErstellenDatumAnzeige).isEnabled());
            dialog.findViewById(R.id.AufgabeErstellenButtonHinzufuegen).performClick();
            // The single weekday is saved as a one-off row (Wiederholen 0) dated offset days
            // ahead; the title serves as the failure message.
            assertEquals("Tag" + offset, 1, rows("SELECT * FROM Erinnerungen WHERE Titel=? AND Wiederholen=? AND Timeout_Datum=?",
                    "Tag" + offset, "0", date(offset)));
        }
        // today's weekday at a time already past today goes to next week
        TaskCreateDialog2 dialog = createDialog("vorbei");
        dialog.findViewById(ReminderJobsTest.WEEKDAY_VIEWS[today % 7]).performClick();
        ReminderJobsTest.pickTime(dialog, 0, 0);
        dialog.findViewById(R.id.AufgabeErstellenButtonHinzufuegen).performClick();
        assertEquals(1, rows("SELECT * FROM Erinnerungen WHERE Titel=? AND Timeout_Datum=?", "vorbei", date(7)));
    }

    @Test
    public void longestTextsAndALaterDayAtMidnightAreSaved() {
        // A 25-character title and 150 characters of details are the longest accepted.
        TaskCreateDialog2 dialog = createDialog("1234567890123456789012345");
        ((EditText) dialog.findViewById(R.id.AufgabeErstellenDetailsInput)).setText(new String(new char[150]).replace('\0', 'x'));
        Calendar tomorrow = plusDays(1);
        ReminderJobsTest.pickDate(dialog, tomorrow);
        ReminderJobsTest.pickTime(dialog, 0, 0);
        dialog.findViewById(R.id.AufgabeErstellenButtonHinzufuegen).performClick();

        assertFalse(dialog.isShowing());
        // 00:00 is stored as Timeout_Uhrzeit 0.
        assertEquals(1, rows("SELECT * FROM Erinnerungen WHERE Timeout_Uhrzeit=? AND Timeout_Datum=?", "0", date(1)));
        // The alarm is three minutes before the due time, passed to at() as minute -3 of
        // tomorrow's midnight.
        assertEquals(at(tomorrow, 0, -3), TestSupport.alarmsFor(AlarmReceiver.class).get(0).getTriggerAtMs());
    }

    @Test
    public void weekdayFlagsGiveTheNextMatchingDate() {
        AlarmHandler handler = new AlarmHandler(app, "anna");
        for (int offset = 0; offset < 7; offset++) {
            int[] flags = new int[7];
            // Two weekdays are flagged, today plus offset and three days later; the index is
            // mondayFirst minus 1 because the flags run Monday first.
            flags[mondayFirst(offset) - 1] = 1;
            flags[mondayFirst(offset + 3) - 1] = 1;
            Reminder weekly = weekly(flags, 1);
            handler.setWeekdayDate(weekly);
            // The search starts at 1, so today never counts for setWeekdayDate. With offset 0,
            // today and today+3 are flagged and the expected date is 3 days ahead.
            int next = 1;
            while (flags[mondayFirst(next) - 1] == 0) {
                next++;
            }
            assertEquals("offset " + offset, date(next), weekly.getExpiryDate());
            // Only a flag for today dates a repeating reminder today
            boolean today = offset == 0 || offset == 4;
            Reminder dated = weekly(flags, 1);
            assertEquals(today, handler.applyRepeatDate(dated));
            assertEquals(today ? date(0) : "", dated.getExpiryDate());
        }
        int[] todayOnly = new int[7];
        todayOnly[mondayFirst(0) - 1] = 1;
        // With the repeat value 0, a flag for today does not date the reminder.
        assertFalse(handler.applyRepeatDate(weekly(todayOnly, 0)));
    }

    @Test
    public void listHoldsTodaysComingRemindersInTimeOrder() {
        ReminderDatabase db = new ReminderDatabase(app);
        saveOneOff("B", "Kontrolle", true, 2359);
        saveOneOff("A", "Kontrolle", true, 2358);
        saveOneOff("passed", "Kontrolle", true, 0);
        Bundle tomorrow = reminderData("tomorrow", "Kontrolle", true, at(Calendar.getInstance(), 23, 59));
        // The "passedData_DateKey" entry dates this reminder tomorrow.
        tomorrow.putString("passedData_DateKey", date(1));
        db.insertSingleReminder(tomorrow);
        for (int offset = 0; offset < 2; offset++) {
            Bundle weekly = reminderData("W" + offset, "Kontrolle", true, at(Calendar.getInstance(), 23, 57));
            // mondayFirst % 7 converts to the Sunday-first index of DAY_KEYS; offset 0 flags today
            // and offset 1 flags tomorrow.
            weekly.putBoolean(TestSupport.DAY_KEYS[mondayFirst(offset) % 7], true);
            db.insertReminder(weekly);
        }
        List<String> titles = new ArrayList<>();
        for (Reminder reminder : new AlarmHandler(app, "anna").getMyList(false)) {
            titles.add(reminder.getTitle());
        }
        // The list keeps only today's reminders that are still ahead, sorted by time: W0 at 2357,
        // A at 2358, B at 2359. The passed reminder, the one dated tomorrow and W1 are left out.
        assertEquals(Arrays.asList("W0", "A", "B"), titles);
    }

    @Test
    public void timesAreStoredAsHourMinuteNumbersAndShownAsHourColonMinute() {
        ReminderDatabase db = new ReminderDatabase(app);
        int[] stored = {905, 45, 1430};
        String[] shown = {"09:05", "00:45", "14:30"};
        for (int time : stored) {
            saveOneOff("T" + time, "Kontrolle", true, time);
        }
        // The reminders are read back in the order they were saved, so index i matches stored[i].
        List<Reminder> read = new AlarmHandler(app, "anna").readItems(db.getAllReminders("anna"));
        for (int i = 0; i < stored.length; i++) {
            assertEquals(stored[i], read.get(i).getAlarmTime());
            assertEquals(shown[i], read.get(i).getExpiryTime());
            // The info dialog shows the same hour-colon-minute text, for example 905 as 09:05.
            TextView time = new ReminderInfoDialog(activity, read.get(i)).findViewById(R.id.textViewErinnerungAnzeigenAblaufUhrzeit);
            assertEquals(shown[i], time.getText().toString());
        }
        // The clock reads the same way: 9:05 now is 905
        Calendar now;
        int number;
        do {
            now = Calendar.getInstance();
            number = new DateTimeHelper(app, "anna").getTimeAsNumber();
        } while (now.get(Calendar.MINUTE) != Calendar.getInstance().get(Calendar.MINUTE));
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE), number);
    }

    // --- steps

    private TaskCreateDialog2 createDialog(String title) {
        TaskCreateDialog2 dialog = new TaskCreateDialog2(activity, activity.getFragmentManager());
        dialog.show();
        ((EditText) dialog.findViewById(R.id.AufgabeErstellenTitelInput)).setText(title);
        return dialog;
    }

    /**
     * Builds a reminder due at 2359 with the given repeat value and seven weekday flags in
     * Monday-first order.
     */
    private static Reminder weekly(int[] flags, int repeat) {
        return new Reminder("W", "", "", 0, 0, 0, 1, 0, "", "", 2359, repeat,
                flags[0], flags[1], flags[2], flags[3], flags[4], flags[5], flags[6]);
    }

    private static Calendar plusDays(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so an offset near a month's end still gives
        // the right date.
        day.add(Calendar.DATE, days);
        return day;
    }

    private static String date(int days) {
        return DATE.format(plusDays(days).getTime());
    }

    /** The weekday in some days, Monday 1 … Sunday 7. */
    private static int mondayFirst(int days) {
        // DAY_OF_WEEK runs Sunday 1 … Saturday 7, and (d + 5) % 7 + 1 shifts it: Monday 2 becomes
        // 1, Saturday 7 becomes 6 and Sunday 1 becomes 7.
        return (plusDays(days).get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }
}
