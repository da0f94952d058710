/*
 * Loads the reminders for one date and weekday from an AlarmHandler on a background thread. It
 * then replaces the contents of a list adapter with them on the UI thread. doInBackground fills
 * the results field, and onPostExecute hands what it returns to showEntries.
 */
package drarinix.free.recall.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;

import java.util.ArrayList;
import java.util.List;

public class EntryLoadTask extends AsyncTask<Void,Void,List<Reminder>> {

    private AlarmHandler repository;
    private ArrayAdapter<Reminder> adapter;
    private List<Reminder> results = new ArrayList<>();
    private String date;
    private int weekday;
    private boolean isToday;

    public EntryLoadTask(AlarmHandler repository, ArrayAdapter<Reminder> adapter, String date, int weekday, boolean isToday) {
        this.repository = repository;
        this.adapter = adapter;
        this.date = date;
        this.weekday = weekday;
        this.isToday = isToday;
    }

    @Override
    protected List<Reminder> doInBackground(Void... params) {

        synchronized (this) {
            try {
                // Copying into a local list and assigning the field only afterwards means the
                // field never holds a half-filled list.
                List<Reminder> results = new ArrayList<>();
                results.addAll(repository.loadCombined(date,weekday,isToday));
                this.results = results;
            } catch (Exception ex) {
                // The error is logged and not rethrown, so onPostExecute still runs and the
                // adapter is still refreshed.
                Log.e(this.getClass().getName(), "Exception: " + ex);
            }
        }// End synchronized
        // If loading fails, results keeps its earlier value, which is an empty list on the first
        // run.
        return results;
    }// /END doInBackground

    @Override
    protected void onPostExecute(List<Reminder> data) {
        showEntries(data);
    }

    /**
     * Clearing before adding replaces the shown list rather than appending to it; an empty list
     * leaves the adapter empty.
     */
    protected void showEntries(List<Reminder> items){
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }
}
