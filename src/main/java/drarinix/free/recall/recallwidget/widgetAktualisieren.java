/*
 * Turns a tap on the widget's refresh icon into the "drarinix.widget.update" broadcast sent to
 * RecallTodoList, whose onReceive then redraws every widget.
 */
package drarinix.free.recall.recallwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class widgetAktualisieren extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("HHH: ","Try to update Widget");
                Intent update = new Intent(context, RecallTodoList.class);
                update.setAction("drarinix.widget.update");
                update.putExtra("listviewempty", false);
                context.sendBroadcast(update);
    }
}
