/*
 * Loads the reminders for one filter id off the main thread and then replaces an ArrayAdapter's
 * contents with them. doInBackground fetches from AlarmHandler.loadForId and stores the result,
 * and onPostExecute, on the main thread, clears the adapter, adds the list and notifies it.
 */
package drarinix.free.recall.reminder.loader;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;

public class ReminderLoadTask extends AsyncTask<Void, Void, List<Reminder>> {

    private AlarmHandler repository;
    private ArrayAdapter<Reminder> adapter;
    private List<Reminder> reminders = new ArrayList<>();
    private int filter;

    public ReminderLoadTask(AlarmHandler repository, ArrayAdapter<Reminder> adapter, int filter) {
        this.repository = repository;
        this.adapter = adapter;
        this.filter = filter;
    }

    @Override
    protected List<Reminder> doInBackground(Void... voids) {
        synchronized (this) {
            try {
                List<Reminder> reminders = new ArrayList<>();
                // Fetched into a fresh list that is assigned only after loading succeeds, so on an
                // exception the previous list, empty at first, is returned and shown instead.
                reminders.addAll(repository.loadForId(filter));
                this.reminders = reminders;
            } catch (Exception e) {
                Log.e(getClass().getName(), "Exception: " + e);
            }
        }
        return this.reminders;
    }

    @Override
    protected void onPostExecute(List<Reminder> reminders) {
        adapter.clear();
        adapter.addAll(reminders);
        adapter.notifyDataSetChanged();
    }

}
