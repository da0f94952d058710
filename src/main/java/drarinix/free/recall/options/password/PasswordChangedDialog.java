/*
 * Notice shown after a successful password change; it forces an app restart. Outside touches and
 * Back are ignored. The done button dismisses the dialog, schedules MainActivity through
 * AlarmManager about 100 ms ahead and ends the process with System.exit(0), so the app comes back
 * up in a new process.
 */
package drarinix.free.recall.options.password;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import drarinix.free.recall.R;
import drarinix.free.recall.hauptdateien.MainActivity;

public class PasswordChangedDialog extends Dialog {

    //Design
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

    public PasswordChangedDialog(final Context context) {
        super(context);
        //Ein Klick auf das Hintergrund soll den Dialog nicht schließen!!
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.optionen_account_password_changed);
        ImageView doneButton = (ImageView)findViewById(R.id.imageViewAccountPasswortChangeDone);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(fadeAnimation);

                dismiss();

                Intent intent = new Intent(getContext(), MainActivity.class);
                // The pending activity launch survives the process exit; FLAG_CANCEL_CURRENT drops
                // an earlier pending intent with the same request code before creating this one.
                PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);

                mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, pendingIntent);
                System.exit(0);
            }
        });

    }

    /**
     * Empty override keeps Back from closing the notice and skipping the restart.
     */
    @Override
    public void onBackPressed() {
        //Nichts machen
    }
}
