/*
 * Drives the board's date search, weekly repeat list and archive screens through their views under
 * Robolectric, with reminders written straight into ReminderDatabase first. setUp makes AsyncTask
 * work run inline and creates account "sam", and each test then opens the board for that account.
 * Helpers find and tap shown views by text, pick dates in the date picker, long-press rows to open
 * their menus, and lay out lists so row views exist for colour checks. After each action, query
 * and alarmOf read the database and the scheduled AlarmReceiver alarms back to check what was
 * stored or cancelled.
 */
package drarinix.free.recall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Predicate;

import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.hauptdateien.HauptBoard;
import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.reminder.dialog.EditReminderDialog;

import static drarinix.free.recall.TestSupport.DATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchWeeklyArchiveTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask work on the calling thread, so lists loaded in the background are filled
        // before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.account("sam", "pw");
    }

    private static Calendar day(int offset) {
        // Today moved by offset days, keeping the current time of day.
        Calendar c = new GregorianCalendar();
        c.add(Calendar.DATE, offset);
        return c;
    }

    private Bundle reminder(String title, Calendar date, int time, boolean... days) {
        // Builds the extras a reminder is saved from. Time is hours * 100 + minutes, so 2358 is
        // 23:58 and 30 is 00:30. The days flags go Monday first, so reminder(t, d, 1200, true)
        // ticks only Monday, and days beyond the flags given are left out of the bundle.
        Bundle b = new Bundle();
        b.putString("BundleDataKeyAufgabeErstellenTitel", title);
        b.putString("BundleDataKeyAufgabeErstellenDetails", "d");
        b.putString("passedData_DateKey", DATE.format(date.getTime()));
        b.putInt("passedData_TimeKey", time);
        b.putLong("ExecutionTime", date.getTimeInMillis());
        String[] keys = {"passedDataMo", "passedDataDi", "passedDataMi", "passedDataDo", "passedDataFr", "passedDataSa", "passedDataSo"};
        for (int i = 0; i < days.length; i++) {
            b.putBoolean(keys[i], days[i]);
        }
        return b;
    }

    private static View find(View v, Predicate<View> test) {
        // Depth-first search that checks each view before its children and returns the first
        // match, or null.
        if (test.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), test);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with this text, or the floating button when text is null. */
    private static void click(Activity board, String text) {
        click(board.getWindow().getDecorView(), text);
    }

    private static void click(Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        // Only shown views match. With no match, find returns null and performClick throws, so the
        // test fails at the missing view. Idling afterwards lets the work started by the click
        // finish.
        find(root, v -> v.isShown() && (text == null ? v instanceof FloatingActionButton
                : v instanceof TextView && text.contentEquals(((TextView) v).getText()))).performClick();
        TestSupport.idle();
    }

    private static List<String> titles(ListView list) {
        // Items are cast to Reminder, so this suits only adapters of reminders; titles come out in
        // display order.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((Reminder) list.getAdapter().getItem(i)).getTitle());
        }
        return out;
    }

    private static void pick(HauptBoard board, Calendar date) {
        // The search icon shows a DialogFragment tagged "TimePickerDialog" that holds a date
        // picker. Calendar.MONTH is zero-based, as updateDate expects, so it passes straight
        // through, and the positive button applies the date.
        board.findViewById(R.id.imageViewSearchForMe).performClick();
        TestSupport.idle();
        DialogFragment f = (DialogFragment) board.getFragmentManager().findFragmentByTag("TimePickerDialog");
        android.app.DatePickerDialog d = (android.app.DatePickerDialog) f.getDialog();
        d.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }


    /**
     * Indexed by Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY is 7, so
     * DAY[Calendar.MONDAY] is "Mo"; index 0 is never used.
     */
    private static final String[] DAY = {"", "So", "Mo", "Di", "Mi", "Do", "Fr", "Sa"};

    /** Opens the drawer and taps the entry with this title; the board switches after 300 ms. */
    private static void nav(HauptBoard board, int title) throws InterruptedException {
        ((android.support.v4.widget.DrawerLayout) board.findViewById(R.id.main_content)).openDrawer();
        TestSupport.idle();
        click(board, board.getString(title));
        // Sleeping 600 ms, twice the switch delay, lets the delayed board change be due before the
        // final idle runs it.
        Thread.sleep(600);
        TestSupport.idle();
    }

    private static View row(ListView list, int position) {
        // A ListView creates row views only once it is measured and laid out, so it gets an exact
        // 720 by 2000 px size first. getChildAt then matches the position only while the list is
        // scrolled to its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.getChildAt(position);
    }

    /** The weekday labels of a row that are highlighted (white text), Monday first. */
    private static String highlighted(View row) {
        // Monday first, to match the order of the returned labels; for example, only the Tuesday
        // label in white gives "Di".
        int[] ids = {R.id.TextViewWochentagMontagNormal, R.id.TextViewWochentagDienstagNormal, R.id.TextViewWochentagMittwochNormal,
                R.id.TextViewWochentagDonnerstagNormal, R.id.TextViewWochentagFreitagNormal, R.id.TextViewWochentagSamstagNormal, R.id.TextViewWochentagSonntagNormal};
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            TextView day = row.findViewById(id);
            if (day.getCurrentTextColor() == android.graphics.Color.WHITE) {
                out.append(day.getText());
            }
        }
        return out.toString();
    }

    private static Dialog longPress(ListView list, int position) {
        // Calls the long-click listener directly, passing the position as the row id too, and
        // returns whichever dialog was opened last.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        TestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** The first column of the first row the query gives, or -1 if it gives none. */
    private int query(String sql, String... args) {
        // Opens a new helper for each query; the value is read before the cursor is closed.
        android.database.Cursor c = new ReminderDatabase(app).getReadableDatabase().rawQuery(sql, args);
        int n = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return n;
    }

    /** The alarm set for AlarmReceiver under the id of the reminder with this title, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarmOf(int id) {
        for (ShadowAlarmManager.ScheduledAlarm a : TestSupport.alarmsFor(AlarmReceiver.class)) {
            // Matches on the "piID" extra of each saved intent, with 0 when the extra is absent,
            // so an id of 0 would also match alarms that lack it.
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("piID", 0) == id) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void searchListsThePickedDatesReminders() {
        ReminderDatabase db = new ReminderDatabase(app);
        Calendar target = day(9);
        boolean[] days = new boolean[7], next = new boolean[7];
        // (dow + 5) % 7 turns Calendar.DAY_OF_WEEK into the Monday-first index that reminder uses:
        // MONDAY 2 gives 0 and SUNDAY 1 gives 6. The + 6 form gives the next weekday, so "sonst"
        // repeats on the day after the target.
        days[(target.get(Calendar.DAY_OF_WEEK) + 5) % 7] = true;
        next[(target.get(Calendar.DAY_OF_WEEK) + 6) % 7] = true;
        // Only "einmal" is dated on the target and only "woche" repeats on its weekday, so these
        // two alone are expected; "anders" is a day later and "sonst" a weekday later.
        db.insertSingleReminder(reminder("einmal", target, 1000));
        db.insertSingleReminder(reminder("anders", day(10), 1000));
        db.insertReminder(reminder("woche", day(0), 1100, days));
        db.insertReminder(reminder("sonst", day(0), 1100, next));
        HauptBoard board = TestSupport.openBoard("sam");
        // The floating button opens the menu whose "Datum suchen" entry shows the search screen.
        click(board, null);
        click(board, "Datum suchen");
        TextView date = board.findViewById(R.id.textViewAlleErinnerungenDatum);
        // Before any pick, the search shows tomorrow's date.
        assertEquals(DATE.format(day(1).getTime()), date.getText().toString());
        pick(board, target);
        assertEquals(DATE.format(target.getTime()), date.getText().toString());
        ListView list = board.findViewById(R.id.listViewSearching);
        assertEquals("[einmal, woche]", titles(list).toString());
        assertEquals(DAY[target.get(Calendar.DAY_OF_WEEK)], ((TextView) board.findViewById(R.id.textViewAusgewahlterTag)).getText().toString());
        // Yesterday matches nothing, so the list is empty and the empty-result text is shown.
        pick(board, day(-1));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, board.findViewById(R.id.textViewEmptyResult).getVisibility());
    }

    @Test
    public void searchRowKeepsOnlyItsOwnWeekdayHighlighted() throws InterruptedException {
        TestSupport.awayFromMidnight();
        ReminderDatabase db = new ReminderDatabase(app);
        boolean[] days = new boolean[7];
        // Ticks today's and tomorrow's weekdays in Monday-first order; the chained assignment sets
        // both flags.
        days[(day(0).get(Calendar.DAY_OF_WEEK) + 5) % 7] = days[(day(1).get(Calendar.DAY_OF_WEEK) + 5) % 7] = true;
        // saved today, the weekly reminder is listed once, as a repeat
        db.insertReminder(reminder("woche", day(0), 2358, days));
        db.insertSingleReminder(reminder("heute", day(0), 2359));
        HauptBoard board = TestSupport.openBoard("sam");
        click(board, null);
        click(board, "Datum suchen");
        pick(board, day(0));
        ListView list = board.findViewById(R.id.listViewSearching);
        assertEquals("[woche, heute]", titles(list).toString());
        // the weekly row is due tomorrow; once it is deleted, today's row takes over its view
        assertEquals(DAY[day(1).get(Calendar.DAY_OF_WEEK)], highlighted(row(list, 0)));
        // Deletes the weekly row through its long-press menu.
        tap(longPress(list, 0), R.id.textViewLongAuswahlDelete);
        assertEquals("[heute]", titles(list).toString());
        assertEquals(DAY[day(0).get(Calendar.DAY_OF_WEEK)], highlighted(row(list, 0)));
    }

    @Test
    public void weeklyListsCreatesEditsAndDeletes() throws Exception {
        int today = day(0).get(Calendar.DAY_OF_WEEK);
        // The next weekday in Calendar numbering, wrapping SATURDAY 7 round to SUNDAY 1, so it is
        // never today.
        int other = today % 7 + 1;
        boolean[] days = new boolean[7];
        // Only today's weekday is ticked, so "alt" is listed under today and not under other.
        days[(today + 5) % 7] = true;
        new ReminderDatabase(app).insertReminder(reminder("alt", day(0), 800, days));
        HauptBoard board = TestSupport.openBoard("sam");
        nav(board, R.string.txt_woechentlich);
        ListView list = board.findViewById(R.id.wiederholenListe);
        TextView hint = board.findViewById(R.id.textViewSearchText);
        click(board, DAY[other]);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Keine Wiederholungen an diesem Tag", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        click(board, DAY[today]);
        assertEquals("[alt]", titles(list).toString());
        assertEquals(View.INVISIBLE, hint.getVisibility());

        // create: none ticked gives the toast, then today ticked saves and sets the alarm
        click(board, null);
        Dialog create = ShadowDialog.getLatestDialog();
        ((TextView) create.findViewById(R.id.AufgabeErstellenTitelInput)).setText("neu");
        tap(create, R.id.AufgabeErstellenButtonHinzufuegen);
        assertEquals("Bitte mindestens einen Tag auswählen", ShadowToast.getTextOfLatestToast());
        // Still one row: the refused save wrote nothing.
        assertEquals(1, query("SELECT COUNT(*) FROM Erinnerungen"));
        tap(create, R.id.aufgabeErstellenUhrzeitAnzeige);
        // The time picker sits in a DialogFragment with the same "TimePickerDialog" tag as the
        // date picker.
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ((DialogFragment) board.getFragmentManager().findFragmentByTag("TimePickerDialog")).getDialog();
        time.updateTime(23, 58);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        click(create, DAY[today]);
        tap(create, R.id.AufgabeErstellenButtonHinzufuegen);
        assertFalse(create.isShowing());
        assertEquals("[alt, neu]", titles(list).toString());
        // The alarm is expected at 23:55 today, three minutes before the picked 23:58, with
        // seconds and milliseconds zeroed.
        Calendar due = day(0);
        due.set(Calendar.HOUR_OF_DAY, 23);
        due.set(Calendar.MINUTE, 55);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        int id = query("SELECT ID FROM Erinnerungen WHERE Titel=?", "neu");
        assertEquals(due.getTimeInMillis(), alarmOf(id).triggerAtTime);

        // edit: untick today, tick the next day, sound on; the list reloads without the row
        Dialog menu = longPress(list, 0);
        // The menu header names row 0, which is "alt".
        assertEquals("alt", ((TextView) menu.findViewById(R.id.textViewDeleteTitel)).getText().toString());
        tap(menu, R.id.textViewLongAuswahlBearbeiten);
        Dialog edit = ShadowDialog.getLatestDialog();
        click(edit, DAY[today]);
        click(edit, DAY[other]);
        tap(edit, R.id.textViewErinnerungAnzeigenTon);
        tap(edit, R.id.buttonErinnerungBearbeitenFertig);
        assertEquals("Erinnerung aktualisiert", ShadowToast.getTextOfLatestToast());
        // Column names indexed by Calendar.DAY_OF_WEEK, like DAY, with index 0 unused.
        String[] column = {"", "Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag"};
        // Sound is returned only when the other day is stored as "1" and today as "0", and the
        // expected 1 is the sound switched on; with no such row the query gives -1.
        assertEquals(1, query("SELECT Sound FROM Erinnerungen WHERE Titel=? AND " + column[other] + "=? AND " + column[today] + "=?", "alt", "1", "0"));
        // Having left today, "alt" drops from today's list when it reloads.
        assertEquals("[neu]", titles(list).toString());

        // long-press delete
        tap(longPress(list, 0), R.id.textViewLongAuswahlDelete);
        assertEquals("Erinnerung gelöscht", ShadowToast.getTextOfLatestToast());
        // -1 means no row is left for "neu", and the alarm under its id is gone as well.
        assertEquals(-1, query("SELECT ID FROM Erinnerungen WHERE Titel=?", "neu"));
        assertEquals(null, alarmOf(id));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, hint.getVisibility());

        // a reminder at 00:30 loses its alarm as well
        new ReminderDatabase(app).insertReminder(reminder("nachts", day(0), 30, days));
        click(board, DAY[today]);
        int night = query("SELECT ID FROM Erinnerungen WHERE Titel=?", "nachts");
        assertTrue(alarmOf(night) != null);
        tap(longPress(list, 0), R.id.textViewLongAuswahlDelete);
        assertEquals(null, alarmOf(night));
    }

    @Test
    public void archiveListsThePickedDateWithInfoAndDelete() throws Exception {
        ReminderDatabase db = new ReminderDatabase(app);
        // Two archived entries: one dated today and one three days ago.
        String today = DATE.format(day(0).getTime()), earlier = DATE.format(day(-3).getTime());
        db.archiveReminder(new Reminder("heute", "x", "9:30", 1, 1, 930, 0, today, today, 1));
        db.archiveReminder(new Reminder("frueh", "fruehe Details", "7:15", 0, 1, 715, 0, earlier, earlier, 2));
        HauptBoard board = TestSupport.openBoard("sam");
        nav(board, R.string.txt_archiv_heute);
        ListView list = board.findViewById(R.id.listViewArchiv);
        // The archive opens on today's date, showing only today's entry.
        assertEquals(today, ((TextView) board.findViewById(R.id.textViewAlleErinnerungenDatum)).getText().toString());
        assertEquals("[heute]", titles(list).toString());
        pick(board, day(-3));
        assertEquals("[frueh]", titles(list).toString());
        assertEquals(DAY[day(-3).get(Calendar.DAY_OF_WEEK)], ((TextView) board.findViewById(R.id.textViewAusgewahlterTag)).getText().toString());

        // A plain tap opens the info dialog, where the stored time 715 shows zero-padded as
        // "07:15".
        list.performItemClick(row(list, 0), 0, 0);
        TestSupport.idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("fruehe Details", ((TextView) info.findViewById(R.id.textViewErinnerungAnzeigenDetails)).getText().toString());
        assertEquals(earlier, ((TextView) info.findViewById(R.id.textViewErinnerungAnzeigenAblaufDatum)).getText().toString());
        assertEquals("07:15", ((TextView) info.findViewById(R.id.textViewErinnerungAnzeigenAblaufUhrzeit)).getText().toString());
        info.dismiss();

        tap(longPress(list, 0), R.id.textViewLongAuswahlDelete);
        assertEquals("Erinnerung gelöscht", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        // One row is left in Archiviert: the entry dated today.
        assertEquals(1, query("SELECT COUNT(*) FROM Archiviert"));
    }

    @Test
    public void weeklyDialogsRefuseIncompleteInput() throws Exception {
        HauptBoard board = TestSupport.openBoard("sam");
        nav(board, R.string.txt_woechentlich);
        click(board, null);
        Dialog create = ShadowDialog.getLatestDialog();
        TextView title = create.findViewById(R.id.AufgabeErstellenTitelInput);
        TextView details = create.findViewById(R.id.AufgabeErstellenDetailsInput);
        // Monday is ticked before the loop, so each case fails on its title or details and not on
        // the day.
        click(create, "Mo");
        // The cases are an empty title, a 26-character title against the limit of 25, and 151
        // characters of details against 150; the array of 151 zero chars turns into 151 "x".
        String[][] cases = {{"", "", "Bitte Titel, Datum und Uhrzeit angeben"},
                {"12345678901234567890123456", "", "Der Titel darf höchstens 25 Zeichen lang sein"},
                {"titel", new String(new char[151]).replace('\0', 'x'), "Die Details dürfen höchstens 150 Zeichen lang sein"}};
        for (String[] c : cases) {
            title.setText(c[0]);
            details.setText(c[1]);
            tap(create, R.id.AufgabeErstellenButtonHinzufuegen);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // the day ticked before no longer counts once it is unticked
        details.setText("");
        // The title still holds "titel" from the last case and the details are cleared, so only
        // the unticked day is left wrong.
        click(create, "Mo");
        tap(create, R.id.AufgabeErstellenButtonHinzufuegen);
        assertEquals("Bitte mindestens einen Tag auswählen", ShadowToast.getTextOfLatestToast());
        assertEquals(0, query("SELECT COUNT(*) FROM Erinnerungen"));
        // Nothing was saved and the dialog stays open.
        assertTrue(create.isShowing());

        // editing away the last weekday is refused as well
        create.dismiss();
        // The single true flag ticks only Monday.
        new ReminderDatabase(app).insertReminder(reminder("mo", day(0), 1200, true));
        // loadForId with Calendar.MONDAY gives the reminder just inserted as its first item, and
        // the edit dialog opens on it.
        Dialog edit = new EditReminderDialog(board, new AlarmHandler(app, "sam").loadForId(Calendar.MONDAY).get(0));
        edit.show();
        click(edit, "Mo");
        tap(edit, R.id.buttonErinnerungBearbeitenFertig);
        assertEquals("Bitte mindestens einen Tag auswählen", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        // Montag is still 1, so the refused edit stored nothing.
        assertEquals(1, query("SELECT Montag FROM Erinnerungen"));
    }
}
