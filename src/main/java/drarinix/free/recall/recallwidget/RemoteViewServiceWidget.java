/*
 * Supplies the widget list's row factory. Each call of onGetViewFactory loads the current user's
 * reminders through AlarmHandler and hands them, with the calling intent, to a new
 * WidgetListFactory.
 */
package drarinix.free.recall.recallwidget;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.options.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class RemoteViewServiceWidget extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
            Log.i(getClass().getName(),"Service started");
        return new WidgetListFactory(this.getApplicationContext(), intent,loadReminders());
    }
    private List<Reminder> loadReminders (){
        List<Reminder> myReminderList = new ArrayList<>();
        PrefsStore settings = new PrefsStore(getApplicationContext());
        AlarmHandler alarmHandler = new AlarmHandler(getApplicationContext(),settings.getUsername());
        // The results of getMyList(false) are added to a new list, so the factory gets its own
        // list object.
        myReminderList.addAll(alarmHandler.getMyList(false));
        return myReminderList;
    }
}
