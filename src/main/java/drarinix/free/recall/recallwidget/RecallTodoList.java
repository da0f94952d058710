/*
 * Home-screen widget provider that shows the logged-in user's reminder list and count, a login
 * prompt, or a deactivated notice. The "drarinix.widget.update" broadcast, sent by
 * widgetAktualisieren, is routed to onUpdate for all of this provider's widget ids. onUpdate
 * builds entryCounter for the stored username and redraws every widget through refreshWidgets. It
 * then marks the list data as changed so WidgetListFactory reloads its rows, which come from
 * RemoteViewServiceWidget.
 */
package drarinix.free.recall.recallwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import drarinix.free.recall.R;
import drarinix.free.recall.hauptdateien.welcomeScreen;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.time.DateTimeHelper;

/**
 * Implementation of App Widget functionality.
 */
public class RecallTodoList extends AppWidgetProvider {
/**
 * Created anew in each onUpdate for the current username and read in refreshWidgets for the task
 * count shown on the widget.
 */
private DateTimeHelper entryCounter;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the app's own refresh action is handled here. Every action, this one included, is
        // then passed to the base class, which handles the standard widget broadcasts.
        if(action.equals("drarinix.widget.update")){
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, RecallTodoList.class);
            int[] appWidgetIds = mgr.getAppWidgetIds(cn);
            Log.i(getClass().getName(),"onUpdate(): Trying to Refresh list");
            // onUpdate must run before refreshWidgets, since it creates entryCounter, which
            // refreshWidgets reads.
            onUpdate(context, mgr, appWidgetIds);
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        PrefsStore settings = new PrefsStore(context);
        entryCounter = new DateTimeHelper(context,settings.getUsername());
        Log.i(getClass().getName(),"onUpdate(): First");
        refreshWidgets(context,appWidgetManager,appWidgetIds);
        // This makes the list's factory run onDataSetChanged, so the rows are reloaded after the
        // outer views have been redrawn.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,R.id.recallTodoListListview);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
    public void refreshWidgets(Context context, AppWidgetManager appWidgetManager,
                                       int[] appWidgetIds){
        final int N = appWidgetIds.length;
        RemoteViews views;
        PrefsStore settings = new PrefsStore(context);

        // Each widget id gets its own RemoteViews. The layout depends on the widget-disabled
        // setting and on whether a real username is stored.
        for (int i=0; i<N; i++) {
            Log.i(getClass().getName(), "onUpdate()");
            Intent intent = new Intent(context, ErinnerungErstellenQuickActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // These pending intents open the quick-create activity, open welcomeScreen, or
            // broadcast to widgetAktualisieren, which sends the refresh action back to this
            // provider.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            final PendingIntent welcomeScreenPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, welcomeScreen.class), 0);
            final PendingIntent sendRefreshPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, widgetAktualisieren.class), 0);
            Intent myIntent = new Intent(context, RemoteViewServiceWidget.class);
            myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Intent equality ignores extras, so the extras are written into the data URI. This
            // makes each widget id's intent distinct, and the service keeps a separate factory per
            // widget.
            myIntent.setData(Uri.parse(myIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // A true isWidgetDisabled value selects the deactivated layout, the else branch below.
            if(settings.isWidgetDisabled()==false) {
                // A stored username equal to "ERROR:USERNAME" selects the login-prompt layout. The
                // second test is its exact complement, so one of the two branches always runs.
                if (settings.getUsername().equals("ERROR:USERNAME")) {
                    views = new RemoteViews(context.getPackageName(), R.layout.recall_todo_list_please_login);
                    views.setOnClickPendingIntent(R.id.textViewWidgetUsername, welcomeScreenPendingIntent);
                    appWidgetManager.updateAppWidget(appWidgetIds[i], views);
                } else if (settings.getUsername().equals("ERROR:USERNAME")==false) {
                    views = new RemoteViews(context.getPackageName(), R.layout.recall_todo_list);
                    views.setRemoteAdapter(R.id.recallTodoListListview, myIntent);
                    // entryCounter must be set by onUpdate first; calling this method directly
                    // with it null fails here.
                    views.setTextViewText(R.id.textViewWidgetAktuelleAnzahlvonAufgaben, entryCounter.countEntries() + "");
                    views.setTextViewText(R.id.textViewWidgetUsername, settings.getUsername());
                    // The refresh icon broadcasts to widgetAktualisieren, the username opens
                    // welcomeScreen, and the create icon opens ErinnerungErstellenQuickActivity
                    // with no history.
                    views.setOnClickPendingIntent(R.id.imageViewWidgetUpdateMe, sendRefreshPendingIntent);
                    views.setOnClickPendingIntent(R.id.textViewWidgetUsername, welcomeScreenPendingIntent);
                    views.setOnClickPendingIntent(R.id.imageViewWidgetAufgabeErstellen, pendingIntent);
                    appWidgetManager.updateAppWidget(appWidgetIds[i], views);
                }
            }else {
                // The deactivated layout keeps only the username tap to welcomeScreen and sets no
                // list adapter.
                views = new RemoteViews(context.getPackageName(), R.layout.recall_todo_list_widget_deaktiviert);
                views.setOnClickPendingIntent(R.id.textViewWidgetUsername, welcomeScreenPendingIntent);
                appWidgetManager.updateAppWidget(appWidgetIds[i], views);
            }
        }
    }

}
