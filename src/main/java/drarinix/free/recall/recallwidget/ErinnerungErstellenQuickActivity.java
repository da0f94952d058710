/*
 * Hosts the quick reminder dialog and has no content of its own: onCreate builds and shows the
 * dialog, and the activity ends when the dialog is dismissed.
 */
package drarinix.free.recall.recallwidget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class ErinnerungErstellenQuickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuickReminderDialog quickReminderDialog = new QuickReminderDialog(this,getFragmentManager());
        quickReminderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.i(getClass().getName(),"Dismissed!!");
                // Finishing here ties the activity's lifetime to the dialog, so a save, a back
                // press or any other dismissal closes it.
                finish();
            }
        });
        quickReminderDialog.show();
    }
}
