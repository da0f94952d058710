/*
 * Runs the reminder list's jobs through the board's own views and dialogs. setUp calls
 * TestSupport.awayFromMidnight, runs AsyncTask work inline on the calling thread and creates the
 * account that every board here is opened for. Each test opens the board through
 * TestSupport.openBoard and reaches a dialog by clicking or by long-pressing the first list row.
 * It then checks the result in four places: the Erinnerungen and Archiviert tables through rows(),
 * the list adapter, the alarms registered for AlarmReceiver, and the latest toast. pickDate,
 * pickTime and rows are package-visible and are reused by ReminderRulesTest.
 */
package drarinix.free.recall;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.reminder.dialog.DeleteReminderDialog;
import drarinix.free.recall.reminder.dialog.EditReminderDialog2;
import drarinix.free.recall.reminder.dialog.ReminderInfoDialog;
import drarinix.free.recall.reminder.dialog.ReminderLongPressDialog;
import drarinix.free.recall.taskcreate.TaskCreateDialog2;

import static drarinix.free.recall.TestSupport.DAY_KEYS;
import static drarinix.free.recall.TestSupport.alarmsFor;
import static drarinix.free.recall.TestSupport.at;
import static drarinix.free.recall.TestSupport.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminder list's jobs as a logged-in user runs them: create a one-off reminder (on a date or
 * on one weekday), look at it, edit it, delete or finish it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    /** The weekday views of the create dialog, Sunday first as Calendar.DAY_OF_WEEK counts. */
    static final int[] WEEKDAY_VIEWS = {R.id.TextViewWochentagSonntagNormal, R.id.TextViewWochentagMontagNormal,
            R.id.TextViewWochentagDienstagNormal, R.id.TextViewWochentagMittwochNormal,
            R.id.TextViewWochentagDonnerstagNormal, R.id.TextViewWochentagFreitagNormal, R.id.TextViewWochentagSamstagNormal};
    /**
     * board is set by openCreateDialog and read after a save, because the new reminder appears in
     * that board's list.
     */
    private Application app;
    private android.app.Activity board;

    @Before
    public void setUp() throws InterruptedException {
        TestSupport.awayFromMidnight();
        app = RuntimeEnvironment.getApplication();
        // With the executor replaced by Runnable::run, AsyncTask work runs synchronously inside
        // the click that starts it. Database writes and list reloads are therefore finished when
        // the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.account("anna", "pw");
    }

    @Test
    public void createOneOffFromTheListMenu() {
        TaskCreateDialog2 dialog = openCreateDialog();
        // a weekday ticked for a refused save and unticked again leaves a one-off reminder
        dialog.findViewById(WEEKDAY_VIEWS[Calendar.MONDAY - 1]).performClick();
        // The title is still empty, so the save is refused with the empty-field toast while Monday
        // is ticked.
        assertSaveRefused(dialog, R.string.toast_feldLeer);
        dialog.findViewById(WEEKDAY_VIEWS[Calendar.MONDAY - 1]).performClick();
        ((EditText) dialog.findViewById(R.id.AufgabeErstellenTitelInput)).setText("Zahnarzt");
        ((EditText) dialog.findViewById(R.id.AufgabeErstellenDetailsInput)).setText("Kontrolle");
        pickDate(dialog, Calendar.getInstance());
        // 23:59 on today's date keeps the due time ahead of the current time.
        pickTime(dialog, 23, 59);
        // The sound box stays disabled until the alarm box is ticked, so the alarm box is clicked
        // first.
        assertFalse(dialog.findViewById(R.id.checkBoxSoundplayer).isEnabled());
        dialog.findViewById(R.id.checkBoxAlarm).performClick();
        dialog.findViewById(R.id.checkBoxSoundplayer).performClick();
        dialog.findViewById(R.id.AufgabeErstellenButtonHinzufuegen).performClick();
        TestSupport.idle();

        assertFalse(dialog.isShowing());
        Reminder row = (Reminder) ((ListView) board.findViewById(R.id.listViewTodoListe)).getAdapter().getItem(0);
        // One string compares title, due date, due time as the number 2359, alarm flag 1 and sound
        // flag 1, so a mismatch shows every field at once.
        assertEquals("Zahnarzt " + today() + " 2359 1 1", row.getTitle() + " " + row.getExpiryDate() + " " + row.getAlarmTime() + " " + row.getAlarm() + " " + row.getSound());
        ScheduledAlarm alarm = alarmsFor(AlarmReceiver.class).get(0);
        // The alarm fires three minutes before the due time: 23:59 is scheduled as 23:56 today.
        assertEquals(at(Calendar.getInstance(), 23, 56), alarm.getTriggerAtMs());
        // The PendingIntent request code equals the reminder's id, which ties each alarm to its
        // row.
        assertEquals(row.getReminderId(), shadowOf(alarm.operation).getRequestCode());
        assertTrue(alarm.isAllowWhileIdle());
    }

    @Test
    public void invalidInputGivesItsToastAndSavesNothing() {
        // The invalid cases are tried in order on one dialog, and each field is reset before the
        // next case, so each save hits exactly one rule.
        TaskCreateDialog2 dialog = openCreateDialog();
        EditText title = dialog.findViewById(R.id.AufgabeErstellenTitelInput);
        EditText details = dialog.findViewById(R.id.AufgabeErstellenDetailsInput);
        pickTime(dialog, 23, 59);
        assertSaveRefused(dialog, R.string.toast_feldLeer);
        // A 26-character title is one over the 25 that ReminderRulesTest saves.
        title.setText("12345678901234567890123456");
        assertSaveRefused(dialog, R.string.toast_max25Zeichen);
        title.setText("Zahnarzt");
        // 151 x characters are one over the 150 that ReminderRulesTest saves; the toast shown for
        // this case is the one named toast_max50Zeichen.
        details.setText(new String(new char[151]).replace('\0', 'x'));
        assertSaveRefused(dialog, R.string.toast_max50Zeichen);
        details.setText("");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        pickDate(dialog, yesterday);
        assertSaveRefused(dialog, R.string.toast_erinnerungWirdNiemalsGemeldet);
        pickDate(dialog, Calendar.getInstance());
        // Today at 00:00 has already passed, so it gets the same never-reported toast as
        // yesterday.
        pickTime(dialog, 0, 0);
        assertSaveRefused(dialog, R.string.toast_erinnerungWirdNiemalsGemeldet);

        // No row and no alarm remain after all the refused saves.
        assertEquals(0, rows("SELECT * FROM Erinnerungen"));
        assertTrue(alarmsFor(AlarmReceiver.class).isEmpty());
    }

    @Test
    public void listShowsRemindersTapGivesInfoLongPressGivesOptions() {
        TestSupport.saveOneOff("Zahnarzt", "Kontrolle", true, 2359);
        ListView list = openList();
        assertEquals(1, list.getAdapter().getCount());
        // populateItems creates the row views, so getChildAt(0) returns a real row instead of
        // null.
        shadowOf(list).populateItems();
        assertEquals("Zahnarzt", text(list.getChildAt(0), R.id.listViewTextViewIDErledigenStandard));
        // A reminder due today shows the "today" text in place of its date.
        assertEquals(app.getString(R.string.txt_Heute), text(list.getChildAt(0), R.id.textViewtextDatumTimeout));

        shadowOf(list).performItemClick(0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof ReminderInfoDialog);
        View v = info.getWindow().getDecorView();
        // The stored time 2359 is shown as 23:59 in the info dialog.
        assertEquals("Kontrolle " + today() + " 23:59", text(v, R.id.textViewErinnerungAnzeigenDetails) + " "
                + text(v, R.id.textViewErinnerungAnzeigenAblaufDatum) + " " + text(v, R.id.textViewErinnerungAnzeigenAblaufUhrzeit));
        // The three status texts are concatenated: alarm on, sound off and weekly off for this
        // one-off row.
        assertEquals(app.getString(R.string.txt_alarmON) + app.getString(R.string.txt_SoundOFF) + app.getString(R.string.txt_woechentlichOFF),
                text(v, R.id.textViewErinnerungAnzeigeAlarm) + text(v, R.id.textViewErinnerungAnzeigenTon) + text(v, R.id.textViewErinnerungAnzeigeWiederholen));

        Dialog options = longPress(list);
        // A one-off row's long press gives ReminderLongPressDialog with both edit and delete
        // visible.
        assertTrue(options instanceof ReminderLongPressDialog);
        assertTrue(options.findViewById(R.id.textViewLongAuswahlBearbeiten).isShown());
        assertTrue(options.findViewById(R.id.textViewLongAuswahlDelete).isShown());
    }

    @Test
    public void editTogglesAlarmAndSoundAndTheListReloads() {
        TestSupport.saveOneOff("Zahnarzt", "Kontrolle", true, 2359);
        ListView list = openList();
        longPress(list).findViewById(R.id.textViewLongAuswahlBearbeiten).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof EditReminderDialog2);
        // Each click toggles its setting, so alarm 1 becomes 0 and sound 0 becomes 1 once saved.
        edit.findViewById(R.id.textViewErinnerungAnzeigeAlarm).performClick();
        edit.findViewById(R.id.textViewErinnerungAnzeigenTon).performClick();
        edit.findViewById(R.id.buttonErinnerungBearbeitenFertig).performClick();
        TestSupport.idle();

        assertEquals(app.getString(R.string.toast_ErinnerungAktuelisiert), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isShowing());
        assertEquals(1, rows("SELECT * FROM Erinnerungen WHERE ALARM_MODE=? AND Sound=?", "0", "1"));
        Reminder shown = (Reminder) list.getAdapter().getItem(0);
        // The adapter's item carries the new flags, so the list reloaded from the database after
        // the save.
        assertEquals("0 1", shown.getAlarm() + " " + shown.getSound());

        // a weekly reminder keeps its days through the edit dialog's save
        Bundle data = TestSupport.reminderData("Yoga", "Kontrolle", true, at(Calendar.getInstance(), 23, 59));
        data.putBoolean(DAY_KEYS[Calendar.MONDAY - 1], true);
        new ReminderDatabase(app).insertReminder(data);
        // The weekly row is opened directly in the edit dialog and saved unchanged; the query
        // below shows that its Monday flag is still set.
        edit = new EditReminderDialog2(list.getContext(), new AlarmHandler(app, "anna").loadForId(Calendar.MONDAY).get(0));
        edit.show();
        edit.findViewById(R.id.buttonErinnerungBearbeitenFertig).performClick();
        assertEquals(1, rows("SELECT * FROM Erinnerungen WHERE Titel=? AND Montag=?", "Yoga", "1"));
    }

    @Test
    public void deleteRemovesRowCancelsAlarmAndTellsTheWidget() {
        TestSupport.saveOneOff("Zahnarzt", "Kontrolle", true, 2359);
        ListView list = openList();
        // Clearing the earlier broadcasts makes index 0 the broadcast sent by the delete.
        shadowOf(app).clearBroadcastIntents();
        longPress(list).findViewById(R.id.textViewLongAuswahlDelete).performClick();

        assertEquals(app.getString(R.string.toast_erinnerungdeleted), ShadowToast.getTextOfLatestToast());
        assertDeleted(list);
        Intent widget = shadowOf(app).getBroadcastIntents().get(0);
        // The regex strips everything up to the last dot of the short class name, so only the
        // receiver's simple name is compared.
        assertEquals("drarinix.widget.update RecallTodoList", widget.getAction() + " " + widget.getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    @Test
    public void weeklyRowIsDeletedThroughDeleteReminderDialog() {
        Bundle data = TestSupport.reminderData("Yoga", "Kontrolle", true, at(Calendar.getInstance(), 23, 59));
        // The flag for today's weekday makes the weekly row appear in today's list.
        data.putBoolean(DAY_KEYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], true);
        new ReminderDatabase(app).insertReminder(data);
        ListView list = openList();
        Dialog dialog = longPress(list);
        // A weekly row's long press gives DeleteReminderDialog, which has its own delete action.
        assertTrue(dialog instanceof DeleteReminderDialog);
        dialog.findViewById(R.id.textViewLongAuswahlDelete).performClick();
        assertDeleted(list);
    }

    @Test
    public void finishingArchivesOnlyWithTheArchiveSetting() {
        // The list is in time order, so the 23:58 reminder is row 0 for the first long press and
        // the 23:59 reminder for the second.
        TestSupport.saveOneOff("Zahnarzt", "Kontrolle", true, 2358);
        TestSupport.saveOneOff("Bank", "Kontrolle", true, 2359);
        ListView list = openList();
        // The archive setting is read when finishing, so it is switched between the two presses.
        // Only the first finished reminder is archived.
        new PrefsStore(app).setArchive(true);
        longPress(list).findViewById(R.id.textViewLongAuswahlAbschliessen).performClick();
        new PrefsStore(app).setArchive(false);
        longPress(list).findViewById(R.id.textViewLongAuswahlAbschliessen).performClick();

        assertDeleted(list);
        assertEquals(1, rows("SELECT * FROM Archiviert"));
        assertEquals(1, rows("SELECT * FROM Archiviert WHERE Titel=? AND Timeout_Datum=?", "Zahnarzt", today()));
    }

    // --- steps

    private TaskCreateDialog2 openCreateDialog() {
        // Clicking each FloatingActionButton among the content children opens the menu. The count
        // is then re-read, so items that appeared in the content are found. Only a shown TextView
        // with the new-reminder text is clicked, and the latest dialog is returned as the create
        // dialog.
        board = TestSupport.openBoard("anna");
        ViewGroup content = board.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatingActionButton) {
                content.getChildAt(i).performClick();
            }
        }
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child.isShown() && child instanceof TextView && app.getString(R.string.txt_todo_neue_erinnerung).equals(((TextView) child).getText().toString())) {
                child.performClick();
            }
        }
        return (TaskCreateDialog2) ShadowDialog.getLatestDialog();
    }

    /**
     * The date display opens a DatePickerDialog. updateDate takes Calendar's zero-based month as
     * it stands, and the positive button applies the date to the create dialog. Idling after each
     * click lets the picker appear and the chosen value reach the create dialog.
     */
    static void pickDate(TaskCreateDialog2 dialog, Calendar day) {
        dialog.findViewById(R.id.aufgabeErstellenDatumAnzeige).performClick();
        TestSupport.idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Same path as pickDate with a TimePickerDialog; hour is 0–23.
     */
    static void pickTime(TaskCreateDialog2 dialog, int hour, int minute) {
        dialog.findViewById(R.id.aufgabeErstellenUhrzeitAnzeige).performClick();
        TestSupport.idle();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * The refusal toast appears without idling, and the dialog must still be showing so the next
     * case can reuse it.
     */
    private void assertSaveRefused(TaskCreateDialog2 dialog, int toast) {
        dialog.findViewById(R.id.AufgabeErstellenButtonHinzufuegen).performClick();
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    private ListView openList() {
        return TestSupport.openBoard("anna").findViewById(R.id.listViewTodoListe);
    }

    /**
     * Calls the long-click listener directly for position 0 with id 0 after creating the row
     * views, then returns the dialog that opened.
     */
    private static Dialog longPress(ListView list) {
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idles first so posted reloads finish. A delete must then leave no row, no list entry and no
     * AlarmReceiver alarm.
     */
    private static void assertDeleted(ListView list) {
        TestSupport.idle();
        assertEquals(0, rows("SELECT * FROM Erinnerungen"));
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(alarmsFor(AlarmReceiver.class).isEmpty());
    }

    /**
     * Opens the app's database, binds args to the query's ? marks in order and counts the rows.
     * The cursor is closed by try-with-resources.
     */
    static int rows(String query, String... args) {
        try (Cursor cursor = new ReminderDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(query, args)) {
            return cursor.getCount();
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
