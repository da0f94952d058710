/*
 * Holds one reminder's fields for the dialogs and list code to read. One constructor takes the
 * basic fields and leaves active, timestamp and every weekday flag at zero. The other takes a full
 * row and keeps repeat and the seven weekday flags only when repeat is 1. After construction only
 * the expiry date and the note can change, through their setters; every other value is read
 * through getters.
 */
package drarinix.free.recall.alarm.handler;

import android.util.Log;

public class Reminder {

    private String title, details, note;
    private String expiryDate, expiryTime, creationDate;
    /**
     * alarm and active start at 0, so the first constructor, which never sets active, always
     * yields an active value of 0.
     */
    private int  sound, alarmTime, repeat,alarm = 0, reminderId, active = 0;
    private long timestamp;

    /**
     * The dialogs read a flag of 1 as a chosen day and 0 as not chosen, and style each day view
     * from that value.
     */
    private int mondayFlag = 0, tuesdayFlag = 0, wednesdayFlag = 0, thursdayFlag = 0,
                fridayFlag = 0, saturdayFlag = 0, sundayFlag = 0;


    /**
     * Leaves timestamp, active and every weekday flag at their defaults, so a reminder built
     * here always reports no days selected.
     */
    public Reminder(String title, String details, String expiryTime, int sound, int alarm, int alarmTime,
                    int repeat, String creationDate, String expiryDate, int reminderId){

                this.alarm = alarm;
                this.title = title;
                this.details  = details;
                this.expiryTime = expiryTime;
                this.alarmTime = alarmTime;
                this.repeat = repeat;
                this.creationDate = creationDate;
                this.expiryDate = expiryDate;
                this.sound = sound;
                this.reminderId = reminderId;


    }

    /**
     * With any repeat other than 1, repeat and all seven flags stay 0; for example repeat 2 with
     * mondayFlag 1 gives getRepeat() 0 and getMonday() 0.
     */
    public Reminder(String title, String creationDateStr, String detailsStr, int soundInt, long timestamp, int reminderId, int active,
                    int alarm, String expiryDateStr, String expiryTimeStr, int alarmTimeInFormat, int repeat,
                    int mondayFlag, int tuesdayFlag, int wednesdayFlag, int thursdayFlag,
                    int fridayFlag, int saturdayFlag, int sundayFlag) {

        this.title = title;
        this.creationDate = creationDateStr;
        this.details = detailsStr;
        this.active = active;
        this.alarm = alarm;
        this.expiryDate = expiryDateStr;
        this.expiryTime = expiryTimeStr;
        this.alarmTime = alarmTimeInFormat;
        this.reminderId = reminderId;
        this.timestamp = timestamp;
        this.sound = soundInt;


        // Weekday flags are only kept for repeating reminders
        if(repeat == 1){

            this.repeat = repeat;
            this.mondayFlag = mondayFlag;
            this.tuesdayFlag = tuesdayFlag;
            this.wednesdayFlag = wednesdayFlag;
            this.thursdayFlag = thursdayFlag;
            this.fridayFlag = fridayFlag;
            this.saturdayFlag = saturdayFlag;
            this.sundayFlag = sundayFlag;
        }

        // Logs the title, details, expiry date and expiry time at info level each time a reminder
        // is built this way.
        Log.i("ERKLASS: ", "Titel:" + title + "  Details:" + details + "  AblaufDatum: " + this.expiryDate + "  AblaufUhrzeit: " + this.expiryTime);
    }

    public int getSound() {return sound;}

    public int getReminderId() {
        return reminderId;
    }

    public int getAlarm() {return alarm;}

    /**
     * The row's Active column, as AlarmHandler.readItems passes it in.
     */
    public int getActive() {return active;}

    public void setExpiryDate(String date){this.expiryDate = date;}

    public int getRepeat() {return repeat;}

    public int getMonday() {return mondayFlag;}

    public int getTuesday() {return tuesdayFlag;}

    public int getWednesday() {return wednesdayFlag;}

    public int getThursday() {return thursdayFlag;}

    public int getFriday() {return fridayFlag;}

    public int getSaturday() {return saturdayFlag;}

    public int getSunday() {return sundayFlag;}

    public String getTitle() {
        return title;
    }

    public String getCreationDate() {return  creationDate;}

    public String getDetails() {
        return details;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getExpiryTime(){return expiryTime;}

    public int getAlarmTime() {return alarmTime;}

    /**
     * Null until setNote is called, since neither constructor sets it.
     */
    public String getNote() {return note;}

    public void setNote(String note) {this.note = note;}
}
