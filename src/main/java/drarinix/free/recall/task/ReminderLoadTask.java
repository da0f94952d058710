/*
 * Loads the reminders for one date string off the UI thread and puts them into a list adapter. The
 * constructor runs on the calling thread and, when asked, shows a cancelable progress dialog.
 * doInBackground asks the AlarmHandler for that date's list and reports 10 percent. onPostExecute
 * then replaces the adapter's contents and closes the dialog. Cancelling the dialog cancels the
 * task, so AsyncTask calls onCancelled instead of onPostExecute and the adapter is left as it was.
 */
package drarinix.free.recall.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.ArrayAdapter;

import drarinix.free.recall.R;
import drarinix.free.recall.alarm.handler.AlarmHandler;
import drarinix.free.recall.alarm.handler.Reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Sobald diese Klasse ausgeführt wird sind ein Progreessdialog und ein AsyncTask.
 * Der ProgressDialog zeigt den fortschritt des gesamten Ladevorgangs und der asynchrone
 * die aktuell zu ladende Erinnerung.
 */

public class ReminderLoadTask extends AsyncTask<Void, Integer, List<Reminder>>
{
    private ProgressDialog progressDialog;
    private Context context;
    private AlarmHandler handler;
    private ArrayAdapter<Reminder> adapter;
    private String date;
    private boolean active;
    private Boolean showDialog;
    private List<Reminder> reminders = new ArrayList<>();

    public ReminderLoadTask(Context context, AlarmHandler handler, ArrayAdapter<Reminder> adapter, boolean showDialog, String date)
    {
        Log.i(this.getClass().getName(), "CONTRUCTOR CALLED");
        this.active = true;
        this.context = context;
        this.handler = handler;
        this.adapter = adapter;
        this.date = date;
        this.showDialog = showDialog;

        // The dialog is only created when showDialog is true, and the field stays null otherwise.
        // Every later use of progressDialog is guarded by the same flag for that reason.
        if(showDialog) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Passing true allows the running background work to be interrupted. A
                    // cancelled task never reaches onPostExecute, so in that case the dialog is
                    // closed by the cancel itself and not by that method.
                    cancel(true);
                }
            });
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(context.getString(R.string.txt_asynchTaskLaden));
            progressDialog.setProgress(0);
            progressDialog.show();
        }
    }

    @Override
    protected List<Reminder> doInBackground(Void... voids)
    {
        synchronized (this)
        {
            try
            {
                // If getListForDate throws, reminders stays as it was (empty on the first run) and
                // that value is still returned.
                this.reminders = this.handler.getListForDate(date);
                publishProgress(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return reminders;
        }
    }

    @Override
    protected void onPreExecute()
    {

    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        Log.i(this.getClass().getName(), "Canecling");
    }

    @Override
    protected void onCancelled(List<Reminder> reminders)
    {
        super.onCancelled(reminders);
        Log.i(this.getClass().getName(), "Canecling");
    }

    @Override
    protected void onPostExecute(List<Reminder> reminders)
    {
        // This runs on the UI thread. Clearing before addAll makes the adapter show exactly the
        // loaded list instead of adding it to the previous date's entries.
        this.adapter.clear();
        this.adapter.addAll(reminders);
        this.adapter.notifyDataSetChanged();
        if(showDialog) {
            progressDialog.setProgress(100);
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        // Only the first value is read. doInBackground publishes a single 10, which against the
        // dialog's default maximum of 100 shows as ten percent.
        int progress = values[0].intValue();
        if(showDialog)
        progressDialog.setProgress(progress);
    }
}
