/*
 * Drives the board's settings screens for account "anna" and checks what each control writes to
 * PrefsStore, the database, the app widget and the scheduled alarms. It also checks what each
 * screen shows when opened again. setUp gives three tone URIs media info in ShadowMediaPlayer and
 * creates the account whose store the tests read. openSettings opens the board, waits for the
 * settings list and taps an entry. reopen goes back and enters again, so the shown values come
 * from what was stored.
 */
package drarinix.free.recall;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.security.Permission;
import drarinix.free.recall.hauptdateien.HauptBoard;
import drarinix.free.recall.hauptdateien.MainActivity;
import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.options.deletion.AccountDeletedDialog;
import drarinix.free.recall.options.password.PasswordChangedDialog;
import drarinix.free.recall.recallwidget.RecallTodoList;

import static drarinix.free.recall.TestSupport.alarmsFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The board's settings (Einstellungen): reminder settings, security, password change and account
 * deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Its last segment, "Glocke", is the name the tone row shows once this tone is picked.
     */
    private static final Uri BELL = Uri.parse("content://media/internal/audio/media/Glocke");

    private Application app;
    private PrefsStore prefs;
    /**
     * Set by openSettings; the helpers below read it, so each test calls openSettings first.
     */
    private HauptBoard board;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tones the device holds.
        for (Uri tone : new Uri[]{Settings.System.DEFAULT_NOTIFICATION_URI, Settings.System.DEFAULT_ALARM_ALERT_URI, BELL}) {
            // MediaInfo(1000, 0) gives each tone a 1000 ms duration and no preparation delay, so
            // media players can be prepared on these URIs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        prefs = TestSupport.account("anna", "pw");
    }

    /** Opens the drawer's Einstellungen, waits for the delayed switch and taps one entry. */
    private void openSettings(int entry) throws InterruptedException {
        board = TestSupport.openBoard("anna");
        ((android.view.ViewGroup) board.findViewById(R.id.nvView)).getChildAt(1 + 3).performClick();
        // Polls every 50 ms, for up to 3000 ms, until the account entry exists, which shows that
        // the settings list is up after the drawer's delayed switch.
        for (int waited = 0; waited < 3000 && board.findViewById(R.id.buttonOptionenMainAccount) == null; waited += 50) {
            Thread.sleep(50);
            TestSupport.idle();
        }
        board.findViewById(entry).performClick();
        TestSupport.idle();
    }

    /** Back to the settings list and into the same entry again. */
    private void reopen(int entry) {
        // Back returns to the settings list, so the entry is built again from stored values.
        board.onBackPressed();
        TestSupport.idle();
        board.findViewById(entry).performClick();
        TestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    private CheckBox box(int id) {
        return board.findViewById(id);
    }

    /** Taps a tone row and answers the system ringtone picker with the given result. */
    private void pickTone(int row, int result, Uri picked) {
        board.findViewById(row).performClick();
        // The row must start the system ringtone picker for a result, and the reply is delivered
        // to the board as that result.
        ShadowActivity.IntentForResult request = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.intent.getAction());
        Intent data = new Intent();
        // With no picked Uri the extra is left out; together with RESULT_OK this stores "MUTED".
        if (picked != null) {
            data.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked);
        }
        shadowOf(board).receiveResult(request.intent, result, data);
        TestSupport.idle();
    }

    @Test
    public void reminderSettingsAreKeptAndShownAgain() throws Exception {
        openSettings(R.id.buttonOptionenMainErinnerungen);

        pickTone(R.id.textViewOptionenErinnerungenTon, Activity.RESULT_OK, BELL);
        pickTone(R.id.textViewSoundAlarm, Activity.RESULT_OK, null);
        SeekBar volume = board.findViewById(R.id.seekBarErinnerungeOptions);
        volume.setProgress(7);
        // setProgress alone does not end a drag, so the stop-tracking callback is called by hand
        // to make the screen store the value.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // Each click flips a box from its default. The checks below show that vibration, alarm
        // vibration and archiving end off, and that an unchecked hiding box stores visibility 1.
        box(R.id.checkBoxVibration).performClick();
        box(R.id.checkBoxVibrationAlarm).performClick();
        box(R.id.checkboxArchivieren).performClick();
        box(R.id.checkBoxErinnerungenAusblenden).performClick();

        assertEquals(BELL, prefs.getSoundUri());
        assertEquals("MUTED", prefs.getRingtoneUri().toString());
        assertEquals(7f, prefs.getVolume(), 0f);
        assertFalse(prefs.isVibration() || prefs.isVibrationAlarm() || prefs.isArchive());
        assertEquals(1, prefs.getNotificationVisibility());

        reopen(R.id.buttonOptionenMainErinnerungen);
        // When reopened, the screen shows the tone's name, the muted label, progress 7 with its
        // text, and all four boxes unchecked.
        assertEquals("Glocke", text(R.id.textViewOptionenErinnerungenTon));
        assertEquals(app.getString(R.string.txt_stumm), text(R.id.textViewSoundAlarm));
        assertEquals(7, ((SeekBar) board.findViewById(R.id.seekBarErinnerungeOptions)).getProgress());
        assertEquals(app.getString(R.string.txt_opt_seekBarTextVolumen) + " 7", text(R.id.seekBarText));
        assertFalse(box(R.id.checkBoxVibration).isChecked() || box(R.id.checkBoxVibrationAlarm).isChecked()
                || box(R.id.checkboxArchivieren).isChecked() || box(R.id.checkBoxErinnerungenAusblenden).isChecked());
    }

    @Test
    public void cancelledPickerKeepsToneAndHidingMapsToZero() throws Exception {
        // Visibility 1 shows as an unchecked hiding box, and checking that box stores 0.
        prefs.setNotificationVisibility(1);
        openSettings(R.id.buttonOptionenMainErinnerungen);
        String shown = text(R.id.textViewOptionenErinnerungenTon);

        pickTone(R.id.textViewOptionenErinnerungenTon, Activity.RESULT_CANCELED, null);
        // A cancelled picker keeps the default notification tone and the name shown for it.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, prefs.getSoundUri());
        assertEquals(shown, text(R.id.textViewOptionenErinnerungenTon));

        assertFalse(box(R.id.checkBoxErinnerungenAusblenden).isChecked());
        box(R.id.checkBoxErinnerungenAusblenden).performClick();
        assertEquals(0, prefs.getNotificationVisibility());
    }

    /** Starts the login screen as the next app start does; true when it stays for a login. */
    private static boolean startAsksForLogin() {
        // Fully creates MainActivity; if it finishes itself during setup, it has skipped the
        // login.
        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return !login.isFinishing();
    }

    private static String widgetText(ShadowAppWidgetManager widgets, int widget) {
        return ((TextView) widgets.getViewFor(widget).findViewById(R.id.textViewWidgetUsername)).getText().toString();
    }

    @Test
    public void securitySwitchesAreKeptDecideLoginAndTellWidget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A widget from the RecallTodoList provider, whose username text follows the security
        // settings.
        int widget = widgets.createWidget(RecallTodoList.class, R.layout.recall_todo_list);
        openSettings(R.id.buttonOptionenMainSicherheit);
        // Security starts switched on for a new account.
        assertTrue(box(R.id.textViewOptionenSicherheitAnzeige).isChecked());

        box(R.id.textViewOptionenSicherheitAnzeige).performClick();
        box(R.id.checkBoxWidgetDeaktivieren).performClick();
        TestSupport.idle();
        assertFalse(prefs.isSecurity());
        assertTrue(prefs.isWidgetDisabled());
        // With the widget disabled, it shows the disabled text in place of the username, and with
        // security off the next start skips the login.
        assertEquals("Das Widget ist deaktiviert.", widgetText(widgets, widget));
        assertFalse(startAsksForLogin());

        reopen(R.id.buttonOptionenMainSicherheit);
        assertFalse(box(R.id.textViewOptionenSicherheitAnzeige).isChecked());
        assertTrue(box(R.id.checkBoxWidgetDeaktivieren).isChecked());
        // Switching both back on brings the login back and puts the username on the widget again.
        box(R.id.textViewOptionenSicherheitAnzeige).performClick();
        box(R.id.checkBoxWidgetDeaktivieren).performClick();
        TestSupport.idle();
        assertTrue(startAsksForLogin());
        assertEquals("anna", widgetText(widgets, widget));
    }

    /** Fills the password change dialog and taps Ändern. */
    private void changePassword(Dialog dialog, String old, String first, String second) {
        ((TextView) dialog.findViewById(R.id.edittext_optionen_old_password_input)).setText(old);
        ((TextView) dialog.findViewById(R.id.edittext_optionen_new_password_input)).setText(first);
        ((TextView) dialog.findViewById(R.id.edittext_optionen_new_password_inputSecond)).setText(second);
        // Each call overwrites all three fields, so nothing typed in an earlier attempt carries
        // over.
        dialog.findViewById(R.id.textViewOptionenPasswordOnChange).performClick();
        TestSupport.idle();
    }

    @Test
    public void passwordChangeNeedsOldPasswordAndMatchingNewOnes() throws Exception {
        openSettings(R.id.buttonOptionenMainAccount);
        assertEquals("anna", text(R.id.textViewOptionenAccountRecallUser));
        board.findViewById(R.id.textViewOptionenAccountKennwortChange).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        changePassword(dialog, "falsch", "neu", "neu");
        // A wrong old password and unequal new ones are each refused with a toast, and the dialog
        // stays open.
        assertEquals(app.getString(R.string.toast_PasswortFalsch), ShadowToast.getTextOfLatestToast());
        changePassword(dialog, "pw", "neu", "anders");
        assertEquals(app.getString(R.string.toast_NeuesPasswortNoMatching), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        changePassword(dialog, "pw", "neu", "neu");
        // The successful change closes the dialog and shows PasswordChangedDialog.
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordChangedDialog);
        ReminderDatabase database = new ReminderDatabase(app);
        assertTrue(database.checkPassword("anna", "neu"));
        assertFalse(database.checkPassword("anna", "pw"));
        // No Accounts row holds the typed "neu" unchanged in its password column, although
        // checkPassword accepts it.
        assertEquals(0, ReminderJobsTest.rows("SELECT * FROM Accounts WHERE password=?", "neu"));
    }

    @Test
    public void deleteAccountRemovesEverythingAndReturnsToLogin() throws Exception {
        // One saved reminder gives one alarm, so the deletion below has an alarm to cancel.
        assertTrue(TestSupport.saveOneOff("Milch", "", false, 2359));
        assertEquals(1, alarmsFor(AlarmReceiver.class).size());
        openSettings(R.id.buttonOptionenMainAccount);
        board.findViewById(R.id.textViewOptionenAccountDelete).performClick();
        // Taps the confirm button of the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.optionen_account_delete_confirm).performClick();
        TestSupport.idle();

        Dialog deleted = ShadowDialog.getLatestDialog();
        assertTrue(deleted instanceof AccountDeletedDialog);
        // Deletion cancels the reminder's alarm and removes the account's reminders and its
        // Accounts row.
        assertEquals(0, alarmsFor(AlarmReceiver.class).size());
        ReminderDatabase database = new ReminderDatabase(app);
        assertEquals(0, database.getAllReminders("anna").getCount());
        Cursor accounts = database.getReadableDatabase().rawQuery("SELECT * FROM Accounts WHERE username=?", new String[]{"anna"});
        assertEquals(0, accounts.getCount());
        accounts.close();

        // Its button schedules the login screen and ends the process; the end is held back here.
        System.setSecurityManager(new SecurityManager() {
            // Permitting every permission lets the setSecurityManager(null) call in finally
            // restore the default. Only checkExit refuses, so System.exit throws SecurityException
            // instead of stopping the test JVM.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            deleted.findViewById(R.id.imageViewAccountDeletedDone).performClick();
            // Reached only if the button never calls System.exit.
            fail("the app did not end");
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally, so no later test runs under this manager.
            System.setSecurityManager(null);
        }
        // The first alarm aimed at MainActivity carries the intent that starts the login screen;
        // started with that intent, MainActivity stays open for a login.
        Intent next = shadowOf(alarmsFor(MainActivity.class).get(0).operation).getSavedIntent();
        assertFalse(Robolectric.buildActivity(MainActivity.class, next).setup().get().isFinishing());
    }
}
