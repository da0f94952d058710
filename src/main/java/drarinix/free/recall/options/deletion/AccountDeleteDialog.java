/*
 * Confirmation dialog that removes the current user's account. On confirm it reads the username
 * from PrefsStore and lists that user's reminders through AlarmHandler. It cancels each reminder's
 * pending alarm broadcast, then asks ReminderDatabase to delete the account. On success this
 * dialog gives way to AccountDeletedDialog; on failure it stays open, shows a toast and logs an
 * error. The cancel loop runs before deleteAccount, so the reminders are listed before the account
 * is removed.
 */
package drarinix.free.recall.options.deletion;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.options.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AccountDeleteDialog extends Dialog {

    //Database
    private ReminderDatabase reminderDatabase;

    //Design
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

    public AccountDeleteDialog(final Context context) {
        super(context);

        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_optionen_account_delete_popup);

        //Initialize Database
        reminderDatabase = new ReminderDatabase(context);

        ImageView accountDelete = (ImageView) findViewById(R.id.optionen_account_delete_confirm);

        accountDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(fadeAnimation);

                PrefsStore prefs = new PrefsStore(getContext());

                //Alle Erinnerungen dieses Accounts finden und den Alarm löschen
                AlarmHandler handler = new AlarmHandler(getContext(), prefs.getUsername());
                // Each reminder is cancelled on its own, so a reminder whose cancel throws is
                // skipped without stopping the loop.
                for (Reminder reminder : handler.getAllItems()) {
                    cancelAlarm(reminder);
                }

                //Account Löschen
                if (reminderDatabase.deleteAccount(prefs.getUsername())) {

                    //Benachrichtigung das der Account gelöscht wurde
                    Dialog hinweis = new AccountDeletedDialog(getContext());
                    hinweis.setTitle(R.string.txt_opt_delete_account);
                    hinweis.show();

                    // The follow-up notice is shown before this dialog is dismissed, so the notice
                    // takes its place on screen.
                    dismiss();
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_ErrorAccountDelete), Toast.LENGTH_LONG).show();
                    Log.e(this.getClass().getName(), "Fehler beim löschen des Accounts");
                }
            }
        });
    }

    /**
     * Rebuilds the broadcast PendingIntent for a reminder's alarm and cancels it in AlarmManager.
     * AlarmManager matches on the intent's action, component and data plus the request code, which
     * here is the reminder id; extras are not part of the match. Any exception, such as an expiry
     * date that fails to parse, is caught, and that reminder's alarm is left as it was.
     */
    private void cancelAlarm(Reminder reminder) {
        try {
            AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(getContext(), AlarmReceiver.class);

            Log.i(this.getClass().getName(), "CANCEL ALARM ID: " + reminder.getReminderId());

            intent.putExtra("piID", reminder.getReminderId());
            intent.setAction("drarinix.action.synchmen.receiveAlarm");

            //ExtraTime mitgeben
            Calendar alarmTime = new GregorianCalendar();
            // Joins the expiry date, expected as dd.MM.yyyy, with the alarm time padded to four
            // digits, so an alarm time of 930 becomes "0930" and parses as 09:30.
            String tempDateTime = reminder.getExpiryDate() + String.format("%04d", reminder.getAlarmTime());

            SimpleDateFormat datFormat = new SimpleDateFormat("dd.MM.yyyyHHmm");

            alarmTime.setTime(datFormat.parse(tempDateTime));

            //Sekunden und Millisekunden Löschen
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);

            // ExtraTime carries the alarm instant in epoch milliseconds; with FLAG_UPDATE_CURRENT
            // it replaces the extras of a matching pending intent just before that intent is
            // cancelled.
            intent.putExtra("ExtraTime", alarmTime.getTimeInMillis());

            alarmManager.cancel(PendingIntent.getBroadcast(getContext(), reminder.getReminderId(), intent, PendingIntent.FLAG_UPDATE_CURRENT));

        } catch (Exception e) {
            //Nichts machen
        }
    }

}
