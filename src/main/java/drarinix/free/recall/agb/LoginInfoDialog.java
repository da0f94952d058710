package drarinix.free.recall.agb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import drarinix.free.recall.R;
import drarinix.free.recall.options.PrefsStore;

/**
 * Modal info dialog shown at login; it can set a preference so it is not shown again.
 */
public class LoginInfoDialog extends Dialog {

    public LoginInfoDialog(Context context) {
        super(context);

        //Set the layout elements
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The button is the only way out, since touch outside and back are both disabled.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_login_info);
        final PrefsStore prefs = new PrefsStore(context);

        Button acceptButton = (Button) findViewById(R.id.buttonAnmeldInfoAkzeptieren);
        final CheckBox dontShowAgainCheck = (CheckBox) findViewById(R.id.checkBoxAnmeldInfoNotShowAgain);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check if the checkox is set to not show this information again
                if (dontShowAgainCheck.isChecked()) {
                    // An unchecked box leaves the stored preference untouched, so it is never
                    // switched back to true here.
                    prefs.setShowLoginInfo(false);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //Disable the back button, this dialog needs to be used only with a button click response.
    }
}
