/*
 * Stores reminders and user accounts in a local SQLite database and schedules the AlarmManager
 * alarms that fire the reminders. Accounts keep a salted PBKDF2 hash, and checkPassword rehashes
 * any plain-text password it meets. The insert methods write a row to Erinnerungen with a fresh
 * time-based ID. They then pass that ID and the row's Millis to setAlarm, either directly or
 * through scheduleWeekdayAlarms, and broadcast a widget refresh. Archived copies go to Archiviert
 * with Active=0. The query methods filter by Autor, Active, Wiederholen and ShownToday and return
 * an open Cursor for the caller to read.
 */
package drarinix.free.recall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.meldeservice.AlarmReceiver;
import drarinix.free.recall.meldeservice.PreAlarmReceiver;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.recallwidget.RecallTodoList;
import drarinix.free.recall.time.DateTimeHelper;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Each method opens the database through getWritableDatabase. Most write methods close it
 * afterwards. The Cursor-returning methods leave it open because the returned Cursor still reads
 * from it.
 */
public class ReminderDatabase extends SQLiteOpenHelper {
    /**
     * Supplies the current username for the Autor column and the counter that is incremented after
     * each successful insert.
     */
    private PrefsStore session;
    private Context context;
    /**
     * Shared calendar, set to the current time at construction and again at the start of each
     * insert method; insertReminder formats its Erstellt date from it.
     */
    private Calendar calendar;
    public ReminderDatabase(Context context) {
        // Database file name and schema version 1; onUpgrade runs only when this version number is
        // raised.
        super(context, "ImportantInformationHa3k.db", null, 1);
        this.context =context;
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        session = new PrefsStore(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Erinnerungen and Archiviert share one column layout, so archiveReminder can copy a
        // reminder's fields across. Boolean values are stored as 0 or 1, which is what the queries
        // compare against with =1 and =0. Timeout_Uhrzeit is an INTEGER so that
        // getUpcomingReminders can compare it numerically.
        db.execSQL("create table if not exists Erinnerungen (Autor TEXT, Titel TEXT, Details TEXT, ALARM_MODE BOOLEAN, Timeout_Uhrzeit INTEGER, Timeout_Datum TEXT, Active INTEGER, Ablauf_Stunden INTEGER, Ablauf_Minuten INTEGER, Sound BOOLEAN, Millis INTEGER, ID INTEGER, ShownToday BOOLEAN, Wiederholen BOOLEAN, Montag BOOLEAN, Dienstag BOOLEAN, Mittwoch BOOLEAN, Donnerstag BOOLEAN, Freitag BOOLEAN, Samstag BOOLEAN, Sonntag BOOLEAN,Erstellt TEXT)");
        db.execSQL("create table if not exists Archiviert (Autor TEXT, Titel TEXT, Details TEXT, ALARM_MODE BOOLEAN, Timeout_Uhrzeit INTEGER, Timeout_Datum TEXT, Active INTEGER, Ablauf_Stunden INTEGER, Ablauf_Minuten INTEGER, Sound BOOLEAN, Millis INTEGER, ID INTEGER, ShownToday BOOLEAN, Wiederholen BOOLEAN, Montag BOOLEAN, Dienstag BOOLEAN, Mittwoch BOOLEAN, Donnerstag BOOLEAN, Freitag BOOLEAN, Samstag BOOLEAN, Sonntag BOOLEAN,Erstellt TEXT)");
        // No unique constraint is declared on username, so registerAccount checks for duplicates
        // with its own query before inserting.
        db.execSQL("create table if not exists Accounts (username TEXT, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Accounts");
        db.execSQL("DROP TABLE IF EXISTS Erinnerungen");
        db.execSQL("DROP TABLE IF EXISTS Archiviert");
    }

    /**
     * Returns true only when the username was not yet present and the insert succeeded. A
     * duplicate or a failed insert shows a toast and returns false. Any exception is swallowed and
     * also yields false.
     */
    public boolean registerAccount(String username, String password){
        boolean returnValue=false;
        ContentValues contv = new ContentValues();
        contv.put("username", username);
        // Passing null makes hashPassword draw a new random salt, so two accounts with the same
        // password get different stored values.
        contv.put("password", hashPassword(password, null));
        SQLiteDatabase db = super.getWritableDatabase();
        try {
            Cursor c = db.rawQuery("SELECT username FROM Accounts WHERE username=?", new String[]{String.valueOf(username)});
            // Any existing row with this username counts as taken; the check and the insert are
            // separate statements.
            if (c.getCount() >= 1) {
                Toast.makeText(context, context.getResources().getString(R.string.toast_AccountExistiertBereits), Toast.LENGTH_SHORT).show();
                db.close();
                c.close();
            } else {
                c.close();
                // SQLiteDatabase.insert returns -1 when the row could not be written.
                long v = db.insert("Accounts", null, contv);
                if (v == -1) {
                    Toast.makeText(context, "Speicherfehler(REGISTER)", Toast.LENGTH_LONG).show();
                    db.close();
                } else {
                    db.close();
                    returnValue=true;
                }
            }
        }catch (Exception e){}
        return returnValue;
    }

    /**
     * A password as it is stored: "salt:hash", both in Base64, the hash being PBKDF2 over the
     * password and a random salt. Given a stored value, its salt is taken again, so the same
     * password gives the same value.
     */
    private static String hashPassword(String password, String stored) {
        // The salt is 16 bytes, which is 24 Base64 characters with padding. The 256-bit key is 32
        // bytes, which is 44 characters. checkPassword's pattern relies on exactly these lengths.
        byte[] salt = new byte[16];
        if (stored == null) {
            new SecureRandom().nextBytes(salt);
        } else {
            // The stored value is cut at its first ':'. The Base64 alphabet contains no colon, so
            // everything before it is the salt.
            salt = Base64.decode(stored.substring(0, stored.indexOf(':')), Base64.NO_WRAP);
        }
        try {
            // Derivation uses 10000 iterations and a 256-bit output. Changing either number, or
            // the salt length, changes every stored value, and existing passwords would no longer
            // match.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Security exceptions, such as a missing algorithm, are turned into an unchecked
            // exception rather than returned as a null value.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the stored password of the first matching row, so a row for the username must exist.
     * On a match it returns true, and a legacy plain value is replaced with its hash. On a
     * mismatch it shows a toast and returns false.
     */
    public boolean checkPassword(String username, String password){
        boolean returnValue=false;
        SQLiteDatabase db = super.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT password FROM Accounts WHERE username=?",new String[]{String.valueOf(username)});
        c.moveToFirst();
        String pw = c.getString(0);
        // Accounts stored before passwords were hashed still hold the plain password
        boolean hashed = pw.matches("[A-Za-z0-9+/=]{24}:[A-Za-z0-9+/=]{44}");
        // For a hashed value, the entered password is hashed again with the stored salt and the
        // two strings are compared. Equal strings mean the same password.
        if(hashed ? pw.equals(hashPassword(password, pw)) : pw.equals(password)){
            c.close();
            // The database is closed before updatePassword runs, because updatePassword opens and
            // closes its own handle.
            db.close();
            if (!hashed) {
                updatePassword(username, password);
            }
           returnValue = true;
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.toast_falschenPasswort), Toast.LENGTH_SHORT).show();
            c.close();
            db.close();
        }
        return returnValue;
    }

    /**
     * Asks the widget to refresh its list
     */

    private void updateWidget(){
        Log.i("HHH: ","Try to update Widget");
        // An explicit broadcast to the widget provider with the action it listens for; the
        // listviewempty extra is always false here.
        Intent updateIntent=new Intent(context, RecallTodoList.class);
        updateIntent.setAction("drarinix.widget.update");
        updateIntent.putExtra("listviewempty",false);
        context.sendBroadcast(updateIntent);
    }

    private int generateId(){
        // Keeps the low 28 bits of the clock, giving a non-negative int from 0 to 268435455.
        // Example: a millis value of 0x123456789 becomes 0x3456789, which is 54880137. The value
        // wraps about every 3.1 days, and calls within the same millisecond return the same ID.
        long millis= System.currentTimeMillis();
        int id=(int)(millis&0XFFFFFFF);
        return id;
    }

    /**
     * Copies a Reminder into Archiviert as an inactive row. Active is set to 0 and ShownToday to
     * 1, the countdown is zeroed and Millis is left unset. The widget is refreshed only when the
     * insert succeeds.
     */
    public boolean archiveReminder(Reminder reminder){
        boolean returnValue=false;
        ContentValues contv = new ContentValues();
        contv.put("Autor", session.getUsername());
        contv.put("Titel",reminder.getTitle());
        contv.put("Details",reminder.getDetails() );
        contv.put("ALARM_MODE",reminder.getAlarm());
        contv.put("Timeout_Uhrzeit", reminder.getAlarmTime());
        contv.put("Timeout_Datum", reminder.getExpiryDate());
        contv.put("Active",0);
        contv.put("Ablauf_Stunden", 0);
        contv.put("Ablauf_Minuten", 0);
        contv.put("Sound", reminder.getSound());
        // The archived row gets a new ID rather than the source reminder's, and
        // deleteArchivedReminder matches on this new ID.
        contv.put("ID", generateId());
        contv.put("ShownToday",1);
        contv.put("Wiederholen",reminder.getRepeat());
        contv.put("Montag", reminder.getMonday());
        contv.put("Dienstag", reminder.getTuesday());
        contv.put("Mittwoch", reminder.getWednesday());
        contv.put("Donnerstag", reminder.getThursday());
        contv.put("Freitag", reminder.getFriday());
        contv.put("Samstag", reminder.getSaturday());
        contv.put("Sonntag", reminder.getSunday());
        contv.put("Erstellt", reminder.getCreationDate());
        SQLiteDatabase db = super.getWritableDatabase();
        long v = db.insert("Archiviert",null,contv);
        if(v==-1){
            db.close();
        }else {
            db.close();
            updateWidget();
            returnValue=true;
        }
        return returnValue;
    }

    /**
     * This method is used to insert new entry's into the local database
     * @param data A passed bundle with all needed information to store
     * @return returns true if insert was successful
     */
    public boolean insertReminder(Bundle data){
        // Inserts a repeating reminder: the weekday flags come from the bundle, and Wiederholen is
        // set to 1 whatever the bundle holds. On success it increments the add counter, schedules
        // alarms and refreshes the widget. On failure it shows a toast and returns false.
        boolean returnValue=false;
        //get current time
        calendar.setTimeInMillis(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        //Get value's
        values.put("Autor", session.getUsername());
        values.put("Titel", data.getString("BundleDataKeyAufgabeErstellenTitel"));
        values.put("Details", data.getString("BundleDataKeyAufgabeErstellenDetails"));
        values.put("ALARM_MODE", data.getBoolean("BundleKeyAlarmModes"));
        values.put("Timeout_Uhrzeit", data.getInt("passedData_TimeKey"));
        values.put("Timeout_Datum", data.getString("passedData_DateKey"));
        values.put("Active", 1);
        values.put("Ablauf_Stunden", data.getInt("passedData_timeKeyHours"));
        values.put("Ablauf_Minuten", data.getInt("passedData_timeKeyMinutes"));
        values.put("Sound", data.getBoolean("BundleKeySound"));
        values.put("Millis", data.getLong("ExecutionTime"));
        // This ID also becomes the alarm's PendingIntent request code, read back from values after
        // the insert.
        values.put("ID", generateId());
        //ShownToday 0=False (no) , 1=True (yes) :)
        values.put("ShownToday", 0);
        // Wiederholen=1 makes the row visible to getRepeatingReminders and
        // getRepeatingRemindersForDay, and hides it from every query that filters on
        // Wiederholen=0.
        values.put("Wiederholen", 1);

        values.put("Montag", data.getBoolean("passedDataMo"));
        values.put("Dienstag", data.getBoolean("passedDataDi"));
        values.put("Mittwoch", data.getBoolean("passedDataMi"));
        values.put("Donnerstag", data.getBoolean("passedDataDo"));
        values.put("Freitag", data.getBoolean("passedDataFr"));
        values.put("Samstag", data.getBoolean("passedDataSa"));
        values.put("Sonntag", data.getBoolean("passedDataSo"));
        //creation date
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        Date actualDate =calendar.getTime();
        values.put("Erstellt", dateFormat.format(actualDate));
        Log.i("(Autor)):",""+session.getUsername());
        Log.i("(Titel):", ""+data.getString("BundleDataKeyAufgabeErstellenTitel"));
        Log.i("(Details):", ""+data.getString("BundleDataKeyAufgabeErstellenDetails"));
        Log.i("(TimeoutDate):", data.getString("passedData_DateKey"));
        Log.i("(TimeoutTime):", ""+data.getInt("passedData_TimeKey"));
        Log.i("(Flag):", ""+1);
        Log.i("(Angelegt):",""+dateFormat.format(actualDate));

        //Open the database
        SQLiteDatabase db = super.getWritableDatabase();
        // Nothing is scheduled and the add counter is not incremented unless this insert returns a
        // row id.
        long v = db.insert("Erinnerungen",null,values);
        if(v==-1){
            Toast.makeText(context, "Speicherfehler(ERL)", Toast.LENGTH_LONG).show();
            db.close();
        }else {
            //New reminder added successful
            session.incrementAddCounter();
            db.close();
            // Alarms are set only after the row is stored, with the same ID and Millis that were
            // written, so the alarm's request code matches the row's ID.
            scheduleWeekdayAlarms(values.getAsInteger("ID"),values.getAsLong("Millis"),
                    data.getBoolean("passedDataMo"), data.getBoolean("passedDataDi"),
                    data.getBoolean("passedDataMi"), data.getBoolean("passedDataDo"),
                    data.getBoolean("passedDataFr"), data.getBoolean("passedDataSa"),
                    data.getBoolean("passedDataSo"));
            updateWidget();
            returnValue=true;
        }
        return returnValue;
    }

    /**
     * Schedules the alarm of a repeating reminder, starting at the weekday
     * of the given time and going on through the rest of the week
     *
     * @param id this is the id that was generated while creation the reminder
     * @param millis this is the time and date itself in millis
     * @param mo shows the reminder at mondays
     * @param di shows the reminder at tuesdays
     * @param mi shows the reminder at wednsdays
     * @param don shows the reminder at thursdays
     * @param fr shows the reminder at fridays
     * @param sa shows the reminder at saturdays
     * @param so shows the reminder at sundays
     */
    private void scheduleWeekdayAlarms(int id, long millis, boolean mo, boolean di, boolean mi, boolean don, boolean fr, boolean sa, boolean so) {
        //convert to date
        Calendar c = new GregorianCalendar();
        // Only milliseconds are cleared here; setAlarm zeroes the seconds itself.
        c.setTimeInMillis(millis);
        c.set(Calendar.MILLISECOND,0);
        //convert weekday
        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        //the cases fall through from the alarm's weekday to the end of the week
        switch(weekDay){
            // Calendar numbers Sunday first, so a Sunday time tests all seven flags while a
            // Saturday time tests only sa. Every branch passes the same time and id to setAlarm.
            case Calendar.SUNDAY :
                if(so) {
                    // With an AlarmReceiver, setAlarm ignores this extraTime argument and stores
                    // the alarm minute in ExtraTime instead.
                    setAlarm(c.getTimeInMillis(),id,new AlarmReceiver(),System.currentTimeMillis());
                }
            case Calendar.MONDAY:
                if(mo){
                    setAlarm(c.getTimeInMillis(),id,new AlarmReceiver(),System.currentTimeMillis());
                }
            case Calendar.TUESDAY:
                if(di){
                    setAlarm(c.getTimeInMillis(),id,new AlarmReceiver(),System.currentTimeMillis());
                }
            case Calendar.WEDNESDAY:
                if(mi) {
                    setAlarm(c.getTimeInMillis(),id,new AlarmReceiver(),System.currentTimeMillis());
                }
            case Calendar.THURSDAY:
                if(don) {
                    setAlarm(c.getTimeInMillis(),id,new AlarmReceiver(),System.currentTimeMillis());
                }
            case Calendar.FRIDAY:
                if(fr) {
                    setAlarm(c.getTimeInMillis(),id,new AlarmReceiver(),System.currentTimeMillis());
                }
            case Calendar.SATURDAY:
                if(sa) {
                    setAlarm(c.getTimeInMillis(),id,new AlarmReceiver(),System.currentTimeMillis());
                }
        }
    }

    /**
     * Inserts single reminder in local database
     * without any repetition
     * @param data A passed bundle with all needed information to store
     * @return returns true if insert was successful
     */
    public boolean insertSingleReminder(Bundle data) {
        // Inserts a one-off reminder: Wiederholen and all weekday flags are set to 0. Exactly one
        // alarm is set at Millis. Unlike insertReminder, a failed insert returns false without a
        // toast.
        boolean returnValue = false;
        //get current time
        calendar.setTimeInMillis(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        //Get value's
        values.put("Autor", session.getUsername());
        values.put("Titel", data.getString("BundleDataKeyAufgabeErstellenTitel"));
        values.put("Details", data.getString("BundleDataKeyAufgabeErstellenDetails"));
        values.put("ALARM_MODE", data.getBoolean("BundleKeyAlarmModes"));
        values.put("Timeout_Uhrzeit", data.getInt("passedData_TimeKey"));
        values.put("Timeout_Datum", data.getString("passedData_DateKey"));
        values.put("Active", 1);
        values.put("Ablauf_Stunden", data.getInt("passedData_timeKeyHours"));
        values.put("Ablauf_Minuten", data.getInt("passedData_timeKeyMinutes"));
        values.put("Sound", data.getBoolean("BundleKeySound"));
        values.put("Millis", data.getLong("ExecutionTime"));
        values.put("ID", generateId());
        //ShownToday 0=False (no) , 1=True (yes) :)
        values.put("ShownToday", 0);
        //Wiederholen
        values.put("Wiederholen", 0);
        values.put("Montag", 0);
        values.put("Dienstag", 0);
        values.put("Mittwoch", 0);
        values.put("Donnerstag", 0);
        values.put("Freitag", 0);
        values.put("Samstag", 0);
        values.put("Sonntag", 0);
        // The creation date here comes from DateTimeHelper for the current user, not from the
        // shared calendar.
        values.put("Erstellt", new DateTimeHelper(context, session.getUsername()).getDate());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        Log.i(getClass().getName(), "SSS: "+dateFormat.format(values.getAsLong("Millis")));
        Log.i("(Autor)):", "" + session.getUsername());
        Log.i("(Titel):", "" + data.getString("BundleDataKeyAufgabeErstellenTitel"));
        Log.i("(Details):", "" + data.getString("BundleDataKeyAufgabeErstellenDetails"));
        Log.i("(TimeoutDate):", data.getString("passedData_DateKey"));
        Log.i("(TimeoutTime):", "" + data.getInt("passedData_TimeKey"));
        Log.i("(Flag):", "" + 1);
        //Open the database
        SQLiteDatabase db = super.getWritableDatabase();
        long v = db.insert("Erinnerungen", null, values);
        if (v == -1) {
            db.close();
        } else {
            //New reminder added successful
            session.incrementAddCounter();
            db.close();
            // The stored ID is used as the request code, so a later setAlarm call with the same ID
            // and receiver replaces this alarm.
            setAlarm(values.getAsLong("Millis"),values.getAsInteger("ID"),new AlarmReceiver(),System.currentTimeMillis());
            updateWidget();
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * This method schedule or reschedule a reminder
     * @param alarmMilliSeconds the date and time itself in milliseconds
     * @param alarmId is needed to schedule the right alarm
     * @param receiver an instance of the receiver to fire (AlarmReceiver / PreAlarmReceiver)
     * @param extraTime is the date and time of the extra Time in milliseconds
     */
    public void setAlarm(long alarmMilliSeconds, int alarmId, Object receiver, long extraTime){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        Log.i(getClass().getName(), "SETTING ALARM WITH ID: "+alarmId);
        //get the passed class (pre alarm / alarm)
        Class<?> receiverClass = receiver.getClass();
        Log.i(getClass().getName(),"CLASS TO DISPLAY: "+receiverClass.getName());
        Calendar alarmD = new GregorianCalendar();
        alarmD.setTimeInMillis(alarmMilliSeconds);
        // Zeroing seconds and milliseconds makes the ExtraTime of an AlarmReceiver a whole minute.
        alarmD.set(Calendar.SECOND, 0);
        alarmD.set(Calendar.MILLISECOND, 0);
        Intent alIntent = new Intent(context, receiverClass);
        alIntent.putExtra("piID", alarmId);
        // The action, the target class and the request code alarmId together identify the
        // PendingIntent. An AlarmReceiver alarm and a PreAlarmReceiver alarm with the same id are
        // therefore separate alarms.
        alIntent.setAction("drarinix.action.synchmen.receiveAlarm");
        //creating the calendar
        Calendar cStartTime = new GregorianCalendar();
        cStartTime.setTimeInMillis(alarmMilliSeconds);
       //if fired class is AlarmReceiver... the ExtraTime must be the time duration
        if(receiverClass.equals(PreAlarmReceiver.class)){
            alIntent.putExtra("ExtraTime",extraTime);
        }else{
            // Example: an alarmMilliSeconds of 14:30:45 stores an ExtraTime of 14:30:00 and
            // triggers at 14:27:00.
            if(receiverClass.equals(AlarmReceiver.class)){
                //put time duration = beginning date and time
                alIntent.putExtra("ExtraTime",alarmD.getTimeInMillis());
                //fire 3 minutes before the alarm time itself
                cStartTime.set(Calendar.SECOND, 0);
                cStartTime.set(Calendar.MILLISECOND,0);
                cStartTime.add(Calendar.MINUTE, -3);

            }
        }
        // get the alarm manager from the system service
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        // Scheduling with an equal PendingIntent replaces the earlier alarm instead of adding a
        // second one.
        PendingIntent pi = PendingIntent.getBroadcast(context,alarmId,alIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Log.i(getClass().getName(), "SQLInformationAlarm: " + dateFormat.format(cStartTime.getTime()));
        Log.i(getClass().getName(), "SQLExtraTime: " + dateFormat.format(extraTime));

        //picks the alarm call that fits the device's API level
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarm.set(AlarmManager.RTC_WAKEUP, cStartTime.getTimeInMillis(), pi);
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
                // From KitKat on, plain set may be deferred by the system, so setExact is used for
                // an exact trigger time.
                alarm.setExact(AlarmManager.RTC_WAKEUP, cStartTime.getTimeInMillis(), pi);
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            // On Marshmallow and above this call follows setExact with the same PendingIntent and
            // replaces it. The alarm then also fires while the device is idle in Doze.
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cStartTime.getTimeInMillis(), pi);
        }
    }

    /**
     * Counts active one-off reminders of the user on pendingDate whose Timeout_Uhrzeit is later
     * than DateTimeHelper's current time number. It returns -1 if anything throws, for example
     * when the query Cursor is null.
     */
    public int countPendingReminders(String user,String pendingDate){
        int returnValue=-1;
        try {
            Log.i("ErledigenDatum:", pendingDate + "");
            Cursor doneData = getUpcomingReminders(user, new DateTimeHelper(context,user).getTimeAsNumber(), pendingDate);
            // AlarmHandler turns the Cursor rows into Reminder objects.
            List<Reminder> list = new AlarmHandler(context, user).readItems(doneData);
            Log.i(getClass().getName(), "LISTSIZE" + list.size());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getRepeat() == 1) {
                    Log.e(getClass().getName(), "Lösche erinnerung");
                    list.remove(i);
                }
            }
            returnValue=list.size();
        }catch (Exception e){
            Log.e(getClass().getName(), "Exception: " + e);
        }
        return returnValue;
    }

    public  Cursor getReminderByDateTime(String autor, String date, int dateTimeAsNumber){
        Cursor c = null;
        try{
            SQLiteDatabase db = super.getWritableDatabase();
            // Matches one exact date string and one exact time number, and returns only active
            // one-off reminders. It returns null if opening or querying fails.
            c = db.rawQuery("SELECT Sound, Millis, ID, Active, ALARM_MODE, Wiederholen, Montag, Dienstag, Mittwoch, Donnerstag, Freitag, Samstag, Sonntag, Titel, Details, Timeout_Datum, Timeout_Uhrzeit, Erstellt FROM Erinnerungen WHERE Autor=? AND Timeout_Datum=? AND Timeout_Uhrzeit="+dateTimeAsNumber+" AND Active=1 AND Wiederholen=0",new String[]{String.valueOf(autor), String.valueOf(date)});
        }catch (Exception e){}
        return c;
    }

    public Cursor getUpcomingReminders(String autor, int timeAsNumber, String date){
        Cursor c=null;
        try{
            SQLiteDatabase db = super.getWritableDatabase();
            // Uses a strictly greater comparison, so a reminder whose time equals timeAsNumber is
            // not counted as upcoming.
            c = db.rawQuery("SELECT * FROM Erinnerungen WHERE Autor=? AND Active=1 AND Timeout_Uhrzeit>"+timeAsNumber+" AND Timeout_Datum=? AND Wiederholen=0",new String[]{String.valueOf(autor), String.valueOf(date)});
        }catch (Exception e){
            Log.e(getClass().getName(), "getErledigenDataForHandler(): "+e);
        }
        return c;
    }


    public  Cursor getActiveReminders(String autor){
        Cursor c = null;
        SQLiteDatabase db;
        try {
            db = super.getWritableDatabase();
            // Same filter as getActiveReminderDetails, but with a fixed column list that, unlike
            // getReminderByDateTime, omits Sound and the countdown columns.
            c = db.rawQuery("SELECT Millis, ID, Active, ALARM_MODE, Wiederholen, Montag, Dienstag, Mittwoch, Donnerstag, Freitag, Samstag, Sonntag, Titel, Details, Timeout_Datum, Timeout_Uhrzeit, Erstellt FROM Erinnerungen WHERE Autor=? AND Active=1 AND Wiederholen=0",new String[]{String.valueOf(autor)});
        }catch(Exception e){}
        return c;
    }

    public Cursor getRepeatingReminders(String autor){
        Cursor c = null;
        try {
            //open db object
            SQLiteDatabase db = super.getWritableDatabase();
            //return all repeating reminders which were not displayed yet
            c = db.rawQuery("SELECT *  FROM Erinnerungen WHERE Autor=? AND Wiederholen=1 AND ShownToday=0", new String[]{String.valueOf(autor)});
        }catch (Exception e){}
        return c;
    }

    /**
     * This method is for repeating reminders
     * @param autor the user the reminders belong to
     * @param day as Integer day of week in logic sense of the Calendar object
     * @param i the ShownToday value to match
     * @return Cursor with all repeating reminders for intended day
     */
    public Cursor getRepeatingRemindersForDay(String autor, int day, int i){
        Cursor c = null;
        //open db object
        SQLiteDatabase db = super.getWritableDatabase();
        switch(day){
            case Calendar.MONDAY :
                c = db.rawQuery("SELECT *  FROM Erinnerungen WHERE Autor=? AND Wiederholen=1 AND Montag=1 AND ShownToday="+i+" AND Active=1",new String[]{String.valueOf(autor)});
                break;
            case Calendar.SUNDAY :
                c = db.rawQuery("SELECT *  FROM Erinnerungen WHERE Autor=? AND Wiederholen=1 AND Sonntag=1 AND ShownToday="+i+" AND Active=1",new String[]{String.valueOf(autor)});
                break;
            case Calendar.SATURDAY :
                c = db.rawQuery("SELECT *  FROM Erinnerungen WHERE Autor=? AND Wiederholen=1 AND Samstag=1 AND ShownToday="+i+" AND Active=1",new String[]{String.valueOf(autor)});
                break;
            case Calendar.FRIDAY :
                c = db.rawQuery("SELECT *  FROM Erinnerungen WHERE Autor=? AND Wiederholen=1 AND Freitag=1 AND ShownToday="+i+" AND Active=1",new String[]{String.valueOf(autor)});
                break;
            case Calendar.THURSDAY :
                c = db.rawQuery("SELECT *  FROM Erinnerungen WHERE Autor=? AND Wiederholen=1 AND Donnerstag=1 AND ShownToday="+i+" AND Active=1",new String[]{String.valueOf(autor)});
                break;
            case Calendar.WEDNESDAY :
                c = db.rawQuery("SELECT *  FROM Erinnerungen WHERE Autor=? AND Wiederholen=1 AND Mittwoch=1 AND ShownToday="+i+" AND Active=1",new String[]{String.valueOf(autor)});
                break;
            case Calendar.TUESDAY :
                c = db.rawQuery("SELECT *  FROM Erinnerungen WHERE Autor=? AND Wiederholen=1 AND Dienstag=1 AND ShownToday="+i+" AND Active=1",new String[]{String.valueOf(autor)});
                break;
        }
        return c;
    }

    public Cursor getRemindersByDate(String user, String date){
        Cursor cursor = null;
        try{
            SQLiteDatabase db = super.getWritableDatabase();
            // No Active filter, so both active and finished one-off reminders for that date are
            // returned.
            cursor = db.rawQuery("SELECT * FROM Erinnerungen WHERE Autor=? AND Timeout_Datum=? AND Wiederholen=0",new String[]{String.valueOf(user), String.valueOf(date)});
        }catch (Exception e){}
        return cursor;
    }

    public Cursor getArchivedReminders(String user, String date){
        Cursor cursor = null;
        try{
            SQLiteDatabase db = super.getWritableDatabase();
            // Active=0 matches the value archiveReminder writes, so every archived row for that
            // user and date qualifies.
            cursor = db.rawQuery("SELECT ID, Sound, ALARM_MODE, Erstellt, Wiederholen, Titel, Details, Timeout_Uhrzeit, Timeout_Datum FROM Archiviert WHERE Autor=? AND Active=0 AND Timeout_Datum=?",new String[]{String.valueOf(user), String.valueOf(date)});
        }catch (Exception e){}
        return cursor;
    }

    public Cursor getActiveReminderSchedule(String user){
        Cursor cursor = null;
        try{
            SQLiteDatabase db = super.getWritableDatabase();
            // Returns only what a countdown needs: the ID, the expiry date and the stored hours
            // and minutes.
            cursor = db.rawQuery("SELECT ID, Timeout_Datum, Ablauf_Stunden, Ablauf_Minuten FROM Erinnerungen WHERE Autor=? AND Active=1 AND Wiederholen=0", new String[]{String.valueOf(user)});
        }catch(Exception e){}
        return cursor;
    }

    public Cursor getActiveReminderDetails(String user){
        Cursor cursor = null;
        try{
            SQLiteDatabase db = super.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM Erinnerungen WHERE Autor=? AND Active=1 AND Wiederholen=0", new String[]{String.valueOf(user)});
        }catch(Exception e){}
        return cursor;
    }

    public Cursor getAllReminders(String user){
        Cursor cursor = null;
        try{
            SQLiteDatabase db = super.getWritableDatabase();
            // Returns every row of the user, including repeating and inactive reminders.
            cursor = db.rawQuery("SELECT *  FROM Erinnerungen WHERE Autor=?", new String[]{String.valueOf(user)});
        }catch(Exception e){}
        return cursor;
    }


    /**
     * Updates the ShownToday Entry of a specific reminder
     * @param user
     * @param id
     * @param time
     * @param updateState if TRUE =  1, if FALSE = 0
     */
    public void setShownToday(String user,int id ,int time, boolean updateState){
        // Matches by user, ID and Timeout_Uhrzeit together. Failures are swallowed, and the
        // database is left open.
        try {
            ContentValues cv = new ContentValues();
            if(updateState){
                //true means show
                cv.put("ShownToday",1);
            }else{
                //false means it must be showed
                cv.put("ShownToday",0);
            }
            SQLiteDatabase db = getWritableDatabase();
            db.update("Erinnerungen", cv, "Autor=? AND ID="+id+" AND Timeout_Uhrzeit="+time,new String[]{String.valueOf(user)});
        }catch(Exception e){}
    }

    /*
     * Deletes the user account and remove all related data's from database
     */
    public boolean deleteAccount(String username){
        // Removes the user's account, archived rows and reminder rows, then clears the stored
        // preferences and refreshes the widget. It returns true when no exception occurs, even if
        // nothing matched.
        boolean returnValue = false;
        try{
            SQLiteDatabase db = super.getWritableDatabase();
            db.delete("Accounts","username=?",new String[]{String.valueOf(username)});
            db.delete("Archiviert","Autor=?",new String[]{String.valueOf(username)});
            db.delete("Erinnerungen","Autor=?",new String[]{String.valueOf(username)});
            new PrefsStore(context).clearPreferences();
            updateWidget();

            db.close();
            returnValue=true;
        }catch (Exception e){}
        return returnValue;
    }
    /*
     * Updates the user's password in database
     */
    public boolean updatePassword(String username, String newPassword){
        boolean returnValue = false;
        try{
            ContentValues values = new ContentValues();
            // Each update draws a new salt, so the stored value changes even when the password is
            // the same.
            values.put("password",hashPassword(newPassword, null));
            SQLiteDatabase db = super.getWritableDatabase();
            // The number of updated rows is not checked; an unknown username still leads to a true
            // result.
            db. update("Accounts",values,"username=?",new String[]{String.valueOf(username)});
            updateWidget();
            db.close();
            returnValue = true;
        }catch (Exception d){}
        return returnValue;
    }
    /*
     * Deletes a specific entry from database
     */
    public boolean deleteReminder(String user, String title,int time,int id){
        boolean returnValue=false;
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            // Deletes only the row matching user, title, ID and time at once. It returns true
            // whenever no exception occurs, whether or not a row was removed.
            db.delete("Erinnerungen","Autor=? AND Titel=? AND ID="+id+" AND Timeout_Uhrzeit="+time, new String[]{String.valueOf(user), String.valueOf(title)});
            db.close();
            returnValue=true;
        }catch (Exception e){
            Log.i(getClass().getName(),"Exception: "+e);
        }
        return returnValue;
    }

    public boolean deleteRepeatReminder(String user, String title,int time,int id){
        boolean returnValue=false;
        try {
            Log.i(getClass().getName(),"Lösche erinnerung...");
            Log.i(getClass().getName(),"Benutzername: "+user);
            Log.i(getClass().getName(),"Titel: "+title);
            Log.i(getClass().getName(),"Ablaufuhrzeit: "+time);
            SQLiteDatabase db = super.getWritableDatabase();
            // Uses the same match as deleteReminder, with the conditions in a different order; the
            // logs record the user, title and time first.
            db.delete("Erinnerungen","Autor=? AND Titel=? AND Timeout_Uhrzeit="+time+" AND ID="+id, new String[]{String.valueOf(user), String.valueOf(title)});
            db.close();
            returnValue=true;
        }catch (Exception e){
            Log.i(getClass().getName(),"Exception: "+e);
        }
        return returnValue;
    }

    public boolean deleteArchivedReminder(String user, String title,int id){
        boolean returnValue=false;
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            // Matches on the ID that archiveReminder generated for the archived row, not the ID of
            // the original reminder.
            db.delete("Archiviert", "Autor=? AND Titel=? AND ID="+id+" AND Active=0", new String[]{String.valueOf(user), String.valueOf(title)});
            db.close();
            returnValue = true;
        }catch (Exception e){
            Log.i(getClass().getName(),"Exception: "+e);
        }
        return returnValue;
    }

    public boolean deleteArchivedReminderById(String user, String title, int id){
        boolean returnValue=false;
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            // Uses the same condition as deleteArchivedReminder, with the terms in a different
            // order.
            db.delete("Archiviert","Autor=? AND Titel=? AND Active=0 AND ID="+id,new String[]{String.valueOf(user), String.valueOf(title)});
            db.close();
            returnValue=true;

        }catch(Exception e){
            Log.i(getClass().getName(),"Exception: "+e);
        }
        return returnValue;
    }

    /*
     * Updates the weekday selection of an specific reminder
     */
    public boolean updateReminderRepetition(String user, String title, boolean sound, boolean alarm, int id, int timeoutTime, boolean mo, boolean di, boolean mi, boolean don, boolean fr, boolean sa, boolean so){
        // Updates only the sound, alarm mode and weekday flags of the rows matched by user, title,
        // time and ID; the title, time and ID stay as they are.
        boolean returnValue=false;
        try{
            SQLiteDatabase db = super.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Sound",sound);
            values.put("ALARM_MODE",alarm);
            values.put("Montag",mo);
            values.put("Dienstag",di);
            values.put("Mittwoch",mi);
            values.put("Donnerstag",don);
            values.put("Freitag",fr);
            values.put("Samstag",sa);
            values.put("Sonntag", so);
            db.update("Erinnerungen", values,"Autor=? AND Titel=? AND Timeout_Uhrzeit="+timeoutTime+" AND ID="+id,new String[]{String.valueOf(user), String.valueOf(title)});
            db.close();
            returnValue=true;
        }catch(Exception e){
            Log.e(getClass().getName(),"updateWiederholungen(): "+e);
        }
        return returnValue;
    }
}
