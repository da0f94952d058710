/*
 * Notice shown after an account has been deleted; its done button is the only way out, and that
 * button restarts the app. Touches outside the dialog and Back are both ignored. On the click, the
 * dialog schedules MainActivity to launch about 100 ms later through AlarmManager, then ends the
 * process with System.exit(0).
 */
package drarinix.free.recall.options.deletion;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import drarinix.free.recall.R;
import drarinix.free.recall.hauptdateien.MainActivity;

public class AccountDeletedDialog extends Dialog {

    //Design
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

    public AccountDeletedDialog(final Context context) {
        super(context);

        //Ein Klick auf das Hintergrund soll den Dialog nicht schließen!!
        setCanceledOnTouchOutside(false);

        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_optionen_account_deleted_popup);

        ImageView deletedDone = (ImageView)findViewById(R.id.imageViewAccountDeletedDone);

        deletedDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(fadeAnimation);

                dismiss();

                // The scheduled activity launch outlives the process, so MainActivity starts fresh
                // after the exit; FLAG_CANCEL_CURRENT first discards any earlier pending intent
                // with the same request code.
                Intent intent = new Intent(context, MainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 137456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, pendingIntent);
                System.exit(0);
            }
        });

    }

    /**
     * Left empty so Back cannot close the notice and skip the restart.
     */
    @Override
    public void onBackPressed() {
        //Nichts machen
    }
}
