/*
 * Shows a dialog with no title bar and the delete layout, and puts the given reminder's title into
 * its title text view; it reads nothing else from the reminder.
 */
package drarinix.free.recall.reminder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import drarinix.free.recall.R;
import drarinix.free.recall.alarm.handler.Reminder;

public class DeleteReminderDialog extends Dialog {

    public DeleteReminderDialog(Context context, final Reminder reminder){
        super(context);

        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.erinnerungen_list_long_auswahl_only_delete);

        TextView titelTextView = findViewById(R.id.textViewDeleteTitel);
        titelTextView.setText(reminder.getTitle());
    }

}
