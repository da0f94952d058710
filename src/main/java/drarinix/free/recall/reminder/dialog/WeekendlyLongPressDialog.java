/*
 * Shows a title-less dialog from the weekendly long-press layout and puts the selected entry's
 * title into its title view; apart from that title, all content comes from the layout.
 */
package drarinix.free.recall.reminder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import drarinix.free.recall.R;
import drarinix.free.recall.alarm.handler.Reminder;

@SuppressWarnings("Annotator")
public class WeekendlyLongPressDialog extends Dialog {

    public WeekendlyLongPressDialog(Context activity, Reminder selectedEntry) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.erinnerungen_list_long_auswahl_weekendly);
        TextView title = (TextView) findViewById(R.id.textViewDeleteTitel);
        title.setText(selectedEntry.getTitle());
    }
}
