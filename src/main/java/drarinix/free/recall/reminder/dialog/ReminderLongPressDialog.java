/*
 * Shows a title-less dialog from the long-press choice layout with the given reminder's title put
 * into its title view; the class sets only that title, and the layout supplies everything else.
 */
package drarinix.free.recall.reminder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import drarinix.free.recall.R;
import drarinix.free.recall.alarm.handler.Reminder;

@SuppressWarnings("Annotator")
public class ReminderLongPressDialog extends Dialog {

    public ReminderLongPressDialog(Context activity, Reminder reminder) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.erinnerungen_list_long_auswahl);
        TextView titleView = (TextView) findViewById(R.id.textViewDeleteTitel);
        titleView.setText(reminder.getTitle());
    }

}
