/*
 * Loads reminders from an AlarmHandler on a background thread and replaces a list adapter's
 * contents with them on the UI thread. One mode loads the full list, with or without hidden
 * entries. The other mode keeps only reminders with a nonzero repeat value. The results field
 * carries the list from doInBackground to onPostExecute and showEntries.
 */
package drarinix.free.recall.tasks;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class EntryRefreshTask extends AsyncTask<Void,Void,List<Reminder>> {

    private AlarmHandler repository;
    private Boolean includeHidden;
    private ArrayAdapter<Reminder> adapter;
    private Boolean repeatingOnly;
    private List<Reminder> results = new ArrayList<>();

    public EntryRefreshTask(AlarmHandler repository, Boolean includeHidden, ArrayAdapter<Reminder> adapter, Boolean repeatingOnly) {
        this.repository = repository;
        this.includeHidden = includeHidden;
        this.adapter = adapter;
        this.repeatingOnly = repeatingOnly;
    }

    @Override
    protected List<Reminder> doInBackground(Void... params) {
        synchronized (this)   {
            try {
                // repeatingOnly ignores includeHidden and always asks getMyList for true, then
                // drops the entries whose repeat value is 0.
                if(repeatingOnly){
                    // This branch stores the list returned by loadRepeatingEntries directly in the
                    // field.
                    results = loadRepeatingEntries();
                } else{
                    List<Reminder> results = new ArrayList<>();
                    results.addAll(repository.getMyList(includeHidden));
                    this.results = results;
                }
            } catch(Exception ex)    {
                // The exception is printed and not rethrown, so onPostExecute still runs with
                // whatever results holds.
                ex.printStackTrace();
            }}// /END synchronized {
        // If an exception is thrown, results keeps its earlier value, which is an empty list the
        // first time the task runs.
        return results;
    }

    @Override
    protected void onPostExecute(List<Reminder> data) {
        showEntries(data);
    }

    /**
     * Clears the adapter first so the list is replaced rather than appended to, then notifies
     * observers to redraw.
     */
    protected void showEntries(List<Reminder> data){
        adapter.clear();
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Filters in place with a ListIterator, so entries can be removed while traversing; this needs
     * the list from getMyList to support remove. Repeat values 0, 2, 0, 7 leave the two entries
     * with 2 and 7.
     */
    private List<Reminder> loadRepeatingEntries(){
        List<Reminder> results = repository.getMyList(true);
        ListIterator<Reminder> iterator = results.listIterator();
        while(iterator.hasNext()){
            Reminder item = iterator.next();
            if(item.getRepeat()==0){
                iterator.remove();
            }
        }
        return results;
    }
}// End class
