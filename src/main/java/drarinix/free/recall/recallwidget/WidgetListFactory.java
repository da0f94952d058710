/*
 * Builds the widget's list rows from a list of reminders. The constructor takes a first list from
 * the service, and onDataSetChanged replaces it with a fresh load for the stored username.
 * getCount and getViewAt read that list and fill one row layout per reminder with its note, title
 * and expiry time.
 */
package drarinix.free.recall.recallwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import drarinix.free.recall.R;
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;
import drarinix.free.recall.options.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Static, so all instances share it. Each call of the three-argument constructor overwrites
     * it, and loadReminders and getViewAt read it.
     */
    private static Context context = null;
    private int appWidgetId;
    private List<Reminder> reminders;

    public WidgetListFactory(Context context, Intent intent, List<Reminder> reminders) {
        Log.i(getClass().getName(),"WidgetDisplay()");
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent has no widget id extra.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        this.reminders = reminders;
    }
    public WidgetListFactory(){}

    private List<Reminder> loadReminders(){
        Log.i("ERINNERUNGS LISTE:","Wird aufgerufen");
        List<Reminder> myReminderList = new ArrayList<>();
        PrefsStore settings = new PrefsStore(context);
        AlarmHandler alarmHandler = new AlarmHandler(context,settings.getUsername());
        myReminderList.addAll(alarmHandler.getMyList(false));

       return myReminderList;
    }
    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Runs after RecallTodoList calls notifyAppWidgetViewDataChanged. It replaces the list, so
        // later getCount and getViewAt calls see the new reminders.
        reminders = loadReminders();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return reminders.size();
    }

    @Override
    public RemoteViews getViewAt(int i) {
        Log.i(getClass().getName(),"getViewAt()");
        // Each row uses the same layout, which matches getViewTypeCount returning 1. Index i must
        // be below getCount.
        RemoteViews rowView = new RemoteViews(context.getPackageName(),R.layout.recall_widget_list_layout);

        rowView.setTextViewText(R.id.textViewWidgetListLayout, reminders.get(i).getNote());
        rowView.setTextViewText(R.id.textViewWidgetTitel, reminders.get(i).getTitle());
        rowView.setTextViewText(R.id.textViewWidgetUhrzeit, reminders.get(i).getExpiryTime());

        return rowView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the system show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

}
