/*
 * Raises notifications for reminders whose time passed unseen and registers a daily broadcast
 * alarm. Each instance reads the user name from PrefsStore for every database and AlarmHandler
 * call. notifyDueReminders handles today's repeating reminders by weekday and flags them as shown.
 * checkMissedReminders handles one-time reminders whose expiry lies before now, archiving them
 * when the archive setting is on and then deleting them. Both build their notifications through
 * showMissedNotification, which uses the vibration pattern set up by the constructor.
 */
package drarinix.free.recall.startuproutine;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;

import drarinix.free.recall.R;
import drarinix.free.recall.ReminderDatabase;
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.hauptdateien.MainActivity;
import drarinix.free.recall.meldeservice.wiederholungen.SetDalyRepeatingBroadcast;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.time.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class StartupReminders {

	private Context context;
	private ReminderDatabase database;
	private DateTimeHelper dailyTimes;
	private AlarmHandler reminderMapper;
	private PrefsStore settings;

	/**
	 * Vibration pattern in milliseconds, alternating wait and vibrate: 100 ms delay, 150 ms buzz,
	 * 100 ms pause, 150 ms buzz.
	 */
	private long[] vibratePattern = { 100, 150, 100, 150 };


	public StartupReminders(Context context) {
		this.context = context;
		this.database = new ReminderDatabase(this.context);
		this.settings = new PrefsStore(this.context);
		this.reminderMapper = new AlarmHandler(context, settings.getUsername());
		this.dailyTimes = new DateTimeHelper(context,
				settings.getUsername());

		// With vibration disabled the pattern becomes null, so every notification from this
		// instance is built without one.
		if (!settings.isVibration()) {
			this.vibratePattern = null;
		}

	}

	/**
	 * Joins date and time without a separator and parses them as local time in the pattern
	 * dd.MM.yyyyHH:mm, returning epoch milliseconds; on a parse failure it logs and returns 0.
	 */
	private long parseDateTime(String date, String time) {
		GregorianCalendar now = new GregorianCalendar();
		SimpleDateFormat sdf;

		String dateAndTime = date + time;

		sdf = new SimpleDateFormat("dd.MM.yyyyHH:mm");

		try {
			now.setTime(sdf.parse(dateAndTime));
			Log.i(getClass().getName(),
					"TestZeit: " + now.getTimeInMillis());
			return now.getTimeInMillis();
		} catch (ParseException e) {
			Log.e(getClass().getName(),
					"getTimeAnddateTogether(): Konnte Datum nicht mit Uhrzeit vergleichen.");
		}

		return 0;
	}

	public void checkMissedReminders() {

		Cursor cursor = database.getActiveReminderDetails(settings
				.getUsername());
		Log.i(getClass().getName(), "Anzahl: " + cursor.getCount());

		for (ListIterator<Reminder> listItem = reminderMapper.readItems(
				cursor).listIterator(); listItem.hasNext();) {
			Reminder reminder = listItem.next();

			// Expiry and current moment both pass through the same parser and compare in
			// milliseconds; an expiry that fails to parse becomes 0 and so counts as earlier than
			// any parsable now.
			if (parseDateTime(reminder.getExpiryDate(),
					reminder.getExpiryTime()) < parseDateTime(
					dailyTimes.getDate(), dailyTimes.getTimeString())) {

				Log.i(getClass().getName(),
						"Verpasste Erinnerung wurde gefunden.");

				showMissedNotification(context, reminder.getTitle(),
						reminder.getDetails(), reminder.getCreationDate());
				// When archiving is enabled it is done first; in both branches the reminder is
				// deleted afterwards.
				if (settings.isArchive()) {
					this.database.archiveReminder(reminder);
					this.markReminderDone(reminder);

				} else {
					this.markReminderDone(reminder);
				}
			}
		}

		cursor.close();
	}

	public void notifyDueReminders() {

		GregorianCalendar aCalendar = new GregorianCalendar();
		aCalendar.setTimeInMillis(System.currentTimeMillis());
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7 and selects which repeating reminders
		// apply today.
		int weekDay = aCalendar.get(GregorianCalendar.DAY_OF_WEEK);
		
		Cursor cursor = this.database.getRepeatingRemindersForDay(settings.getUsername(), weekDay, 0);
		List<Reminder> repeatItems = reminderMapper.readItems(cursor);

		for (ListIterator<Reminder> listItem = repeatItems.listIterator(); listItem
				.hasNext();) {
			Reminder reminder = listItem.next();
			// Alarm time and current time are compared as plain numbers from DateTimeHelper, so
			// only repeats whose time of day has already passed today are notified.
			if (reminder.getAlarmTime() < dailyTimes.getTimeAsNumber()) {
				this.showMissedNotification(context, reminder.getTitle(),
						reminder.getDetails(), reminder.getCreationDate());
				if (settings.isArchive()) {
					this.database.archiveReminder(reminder);

				} 
				// Erinnerung als "Gelesen" markieren
				this.database.setShownToday(settings.getUsername(), reminder.getReminderId(), reminder.getAlarmTime(), true);
			} 
		}
		
	}
	
	/**
	 * Deletes the active reminder matched by user, title, alarm time and id together.
	 */
	private void markReminderDone(Reminder reminder) {



		this.database.deleteReminder(settings.getUsername(), reminder.getTitle(),
				reminder.getAlarmTime(), reminder.getReminderId());

	}

	private void showMissedNotification(Context context,
			String notificationTitle, String notificationMessage,
			String creationDate) {

		// nextInt(8999) + 1000 gives ids from 1000 to 9998, so successive missed notices usually
		// get separate slots; a repeated id overwrites the earlier notice.
		int notificationId = new Random().nextInt(9999 - 1000) + 1000;

		// Tapping opens MainActivity; request code 0 with no flags gives every missed notice the
		// same pending intent.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

		// With a non-empty message the text becomes message, a line break, then the creation date;
		// otherwise only the creation date precedes the fixed details string.
		if (!notificationMessage.isEmpty())
			creationDate = notificationMessage + "\n" + creationDate;
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this.context).setTicker("Recall: " + this.context.getString(R.string.txt_missed_notification))
				.setContentTitle(notificationTitle).setVisibility(settings.getNotificationVisibility())
				.setContentText(creationDate + this.context.getString(R.string.txt_missed_notification_details))
				.setContentIntent(resultPendingIntent);

		mBuilder.setSmallIcon(R.mipmap.ic_notification_missed);

		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_notification_missed));

		mBuilder.setSound(settings.getSoundUri());

		mBuilder.setVibrate(vibratePattern);

		mBuilder.setLights(Color.BLUE, 1000, 550);

		mBuilder.setAutoCancel(true);
		
		mBuilder.setStyle(new NotificationCompat.BigTextStyle()
		.bigText(creationDate + this.context.getString(R.string.txt_missed_notification_details)));

		Notification notification = mBuilder.build();

		// Auto-cancel is also set on the built notification's flags, so a tap dismisses it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(notificationId, notification);

	}

	// Täglicher Alarm, der die Nachrichten überprüft:
	public void scheduleDailyCheck() {
		// Targets today at a fixed late time: 23:59:55 from Android M on, 23:57:00 on older
		// versions, with milliseconds zeroed.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 55);
		}		else		{
			calendar.set(Calendar.MINUTE, 57);
		}
		

		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, SetDalyRepeatingBroadcast.class);

		intent.setAction("drarinix.action.synchmen.setrepeating");

		// The fixed request code 310306 with FLAG_UPDATE_CURRENT returns the same PendingIntent on
		// each call, so setRepeating replaces the earlier alarm instead of adding another.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 310306,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Log.i(getClass().getName(),
				"Daily Check wurde gesetzt: " + calendar.getTimeInMillis());

		// Repeating on everyday
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				(DateUtils.DAY_IN_MILLIS), pintent);
	}

}
