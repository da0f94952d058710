/*
 * Shows a modal dialog with a locale-selected HTML page from the app's assets and an accept radio
 * button. Confirming with the button checked stores the acceptance through PrefsStore and
 * dismisses the dialog; confirming unchecked or pressing cancel only shows a toast.
 */
package drarinix.free.recall.agb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import drarinix.free.recall.R;
import drarinix.free.recall.options.PrefsStore;

import java.util.Locale;

//Shows the popup window for the Disclaimer-Text

public class DisclaimerDialog extends Dialog {
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

    public DisclaimerDialog(Context context) {
        super(context);

        //set the layout elements
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the empty onBackPressed below, this leaves the confirm text as the only
        // way to close the dialog.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_haftungsausschluss);

        final WebView vw = (WebView) findViewById(R.id.haftungsausschlussWebView);

        //select the right WebView link to display.
        String language = Locale.getDefault().getLanguage();
        // getLanguage returns only the language code, so any German regional locale loads the
        // first asset page and every other language loads the second.
        if (language.equals("de")) {
            vw.loadUrl("file:///android_asset/Haftungsausschluss.html");
        } else {
            vw.loadUrl("file:///android_asset/HaftungsausschlussEnglisch.html");
        }

        final TextView confirmText = (TextView) findViewById(R.id.textViewAGBPopupOnChange);
        TextView cancelText = (TextView) findViewById(R.id.textViewAGBPopupOnCancel);
        final RadioButton agb_accept = (RadioButton) findViewById(R.id.radioButtonAGBAccept);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmText.setAnimation(fadeAnimation);
                if (agb_accept.isChecked()) {
                    // The acceptance is stored before dismiss, so it is already saved by the time
                    // the dialog closes.
                    new PrefsStore(getContext()).setDisclaimerAccepted(true);
                    dismiss();
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_datenschutz_noAccept), Toast.LENGTH_LONG).show();
                }

            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmText.setAnimation(fadeAnimation);
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_datenschutz_noAccept), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Empty override, so the back key does nothing while this dialog is showing.
     */
    @Override
    public void onBackPressed() {
        //Disable the back button, because this dialog needs to respond with accept or cancel
    }
}
