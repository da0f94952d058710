/*
 * Reads and writes one user's app settings in a private SharedPreferences file named from a fixed
 * prefix plus the username, and keeps the logged-in name in a second, shared file. The
 * one-argument constructor looks up that logged-in name first, so saveUsername must have run for
 * the right per-user file to be opened; the two-argument constructor takes the name directly.
 * Every setter stages its change on the single editor made in the constructor and applies it at
 * once, which writes asynchronously. setDefaultTones seeds the per-user keys for a new user and
 * clearPreferences removes the same set.
 */
package drarinix.free.recall.options;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

@SuppressWarnings("WeakerAccess")
public class PrefsStore {

    /**
     * Per-user file names are this prefix joined directly to the username, e.g. user42 gives
     * RecallPrefsuser42.
     */
    private static String prefsName = "RecallPrefs";
    /**
     * Name of the one file holding the logged-in username, shared by all users.
     */
    private static String loggedInPrefsName = "CurrentlyLogged";
    private static String vibration = "Vibration";
    private static String username = "Username";
    private static String security = "Security";
    private static String sound = "Sound";
    private static String firstRun = "FirstRun";
    private static String agb = "AGB";
    private static String disclaimer = "Haftungsauschluss";
    private static String showMode = "ShowMode";
    private static String archive = "Archivieren";
    private static String vibrationAlarm = "VibrationAlarm";
    private static String ringtone = "Klingelton";
    private static String volume = "Volume";
    private static String showLoginInfo = "ShowLoginInfo";
    private static String notificationVisibility = "NotificationVisibility";
    private static String widgetActive = "WidgetAktiv";
    private static String dataPrivacy = "Datenschutz";
    private static String addCounter = "addCounter";

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PrefsStore(Context mContext) {
        this.context = mContext;
        // If no name was saved yet, getLoggedUsername returns ERROR:USERNAME, so the file opened
        // is RecallPrefsERROR:USERNAME rather than a real user's file.
        prefs = context.getSharedPreferences(prefsName + getLoggedUsername(), Context.MODE_PRIVATE);
        // One editor lives for the whole object; each setter puts onto it and then calls apply, so
        // every change is committed right after it is staged.
        editor = prefs.edit();
        editor.apply();
    }

    public PrefsStore(Context mContext, String username) {
        this.context = mContext;
        prefs = context.getSharedPreferences(prefsName + username, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.apply();
    }

    /**
     * Writes a full set of starting values in one apply. The security flag keeps any value already
     * stored and falls back to true only when absent, while every other key is overwritten, so
     * calling this again resets first-run, acceptance and counter values.
     */
    public void setDefaultTones(String username, String soundUri, String ringtoneUri) {
        editor.putString(PrefsStore.username, username);
        editor.putBoolean(security, prefs.getBoolean(security, true));
        editor.putString(sound, soundUri);
        editor.putBoolean(firstRun, true);
        editor.putBoolean(agb, false);
        editor.putBoolean(disclaimer, false);
        editor.putBoolean(showMode, true);
        editor.putBoolean(archive, true);
        editor.putBoolean(vibration, true);
        editor.putBoolean(vibrationAlarm, true);
        editor.putString(ringtone, ringtoneUri);
        editor.putFloat(volume, 15);
        editor.putBoolean(showLoginInfo, true);
        editor.putInt(notificationVisibility, Notification.VISIBILITY_PRIVATE);
        editor.putBoolean(widgetActive, false);
        editor.putBoolean(dataPrivacy, false);
        editor.putInt(addCounter, 0);
        editor.apply();
    }


    //Counter
    public int getAddCounter() {
        return prefs.getInt(addCounter, 0);
    }

    /**
     * Counts 0 up to 6 and then wraps: a stored 5 becomes 6, and a stored 6 is above 5 so it is
     * reset to 0. A missing key counts as 0 and becomes 1.
     */
    public void incrementAddCounter() {
        if (prefs.getInt(addCounter, 0) > 5) {
            editor.putInt(addCounter, 0);
        } else {
            editor.putInt(addCounter, prefs.getInt(addCounter, 0) + 1);
        }
        editor.apply();
    }

    //Data privacy
    public boolean isPrivacyAccepted() {
        return prefs.getBoolean(dataPrivacy, false);
    }

    public void setDataPrivacy(boolean dataPrivacyVal) {
        editor.putBoolean(dataPrivacy, dataPrivacyVal);
        editor.apply();
    }

    //Widget: despite its name, the "WidgetAktiv" key holds true when the widget is disabled.
    public boolean isWidgetDisabled() {
        return prefs.getBoolean(widgetActive, false);
    }

    public void setWidgetDisabled(boolean disabled) {
        editor.putBoolean(widgetActive, disabled);
        editor.apply();
    }

    public int getNotificationVisibility() {
        // Falls back to private visibility, the same value setDefaultTones stores.
        return prefs.getInt(notificationVisibility, Notification.VISIBILITY_PRIVATE);
    }

    public void setNotificationVisibility(int notificationVisibilityVal) {
        editor.putInt(notificationVisibility, notificationVisibilityVal);
        editor.apply();
    }

    public boolean isLoginInfoEnabled() {
        return prefs.getBoolean(showLoginInfo, true);
    }

    public void setShowLoginInfo(Boolean showLoginInfoVal) {
        editor.putBoolean(showLoginInfo, showLoginInfoVal);
        editor.apply();
    }

    public float getVolume() {
        // 15 is both this fallback and the value seeded by setDefaultTones.
        return prefs.getFloat(volume, 15);
    }

    public void setVolume(float volumeVal) {
        editor.putFloat(volume, volumeVal);
        editor.apply();
    }

    //Vibration
    public boolean isVibration() {
        return prefs.getBoolean(vibration, true);
    }

    public void setVibration(Boolean vibrationVal) {
        editor.putBoolean(vibration, vibrationVal);
        editor.apply();
    }

    //Archive
    public boolean isArchive() {
        return prefs.getBoolean(archive, true);
    }

    public void setArchive(boolean archiveVal) {
        editor.putBoolean(archive, archiveVal);
        editor.apply();
    }

    /**
     * Username
     */
    public void saveUsername(String usernameVal) {
        // Opened by name on each call instead of using prefs, because prefs points at the per-user
        // file, not the shared logged-in file.
        SharedPreferences localPrefs = context.getSharedPreferences(loggedInPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localPrefs.edit();
        localEditor.putString(username, usernameVal);
        localEditor.apply();
    }

    private String getLoggedUsername() {
        SharedPreferences localPrefs = context.getSharedPreferences(loggedInPrefsName, Context.MODE_PRIVATE);
        // Returns ERROR:USERNAME when nothing has been saved, and the constructor then uses that
        // text as part of a file name.
        return localPrefs.getString(username, "ERROR:USERNAME");
    }

    /**
     * Read from the per-user file, as written by setDefaultTones. This is not the logged-in name.
     */
    public String getUsername() {
        return prefs.getString(username, "ERROR:USERNAME");
    }

    public boolean isSecurity() {
        return prefs.getBoolean(security, true);
    }

    public void setSecurity(boolean securityVal) {
        editor.putBoolean(security, securityVal);
        editor.apply();
    }

    //Sound
    public Uri getSoundUri() {
        // If no sound was stored, the fallback text ERROR:SOUNDKEY is parsed, so callers get a Uri
        // built from that text rather than null.
        return Uri.parse(prefs.getString(sound, "ERROR:SOUNDKEY"));
    }

    public void setSound(String soundVal) {
        editor.putString(sound, soundVal);
        editor.apply();
    }

    //Vibration Alarm
    public boolean isVibrationAlarm() {
        return prefs.getBoolean(vibrationAlarm, true);
    }

    public void setVibrationAlarm(boolean vibrationAlarmVal) {
        editor.putBoolean(vibrationAlarm, vibrationAlarmVal);
        editor.apply();
    }

    /**
     * Alarm ringtone
     */
    public Uri getRingtoneUri() {
        return Uri.parse(prefs.getString(ringtone, "ERROR:SOUNDKEY"));
    }

    public void setRingtone(String ringtoneVal) {
        editor.putString(ringtone, ringtoneVal);
        editor.apply();
    }

    /**
     * Disclaimer
     */
    public boolean isDisclaimerAccepted() {
        return prefs.getBoolean(disclaimer, false);
    }

    public void setDisclaimerAccepted(Boolean disclaimerVal) {
        editor.putBoolean(disclaimer, disclaimerVal);
        editor.apply();
    }

    /**
     * Show Mode
     */
    public void setShowMode(Boolean showModeVal) {
        editor.putBoolean(showMode, showModeVal);
        Log.e(getClass().getName(), "setTodoListShow:" + showModeVal);
        editor.apply();
    }

    /**
     * Removes every per-user key that setDefaultTones writes. The logged-in name in the shared file
     * is left as it is.
     */
    public void clearPreferences() {
        editor.remove(username);
        editor.remove(security);
        editor.remove(sound);
        editor.remove(firstRun);
        editor.remove(agb);
        editor.remove(disclaimer);
        editor.remove(showMode);
        editor.remove(vibration);
        editor.remove(vibrationAlarm);
        editor.remove(archive);
        editor.remove(ringtone);
        editor.remove(volume);
        editor.remove(showLoginInfo);
        editor.remove(notificationVisibility);
        editor.remove(widgetActive);
        editor.remove(dataPrivacy);
        editor.remove(addCounter);
        // One apply commits all removals together; afterwards each getter returns its built-in
        // default.
        editor.apply();
    }

}
