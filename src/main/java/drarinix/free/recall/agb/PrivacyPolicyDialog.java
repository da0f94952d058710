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

/**
 * Modal dialog that shows the privacy policy and only closes once the accept radio button is
 * checked and the confirm text is tapped; acceptance is then stored through PrefsStore.
 */
public class PrivacyPolicyDialog extends Dialog {
    /**
     * Fades a tapped text from full opacity to 0.8; one instance is shared by both click handlers.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

    public PrivacyPolicyDialog(Context context) {
        super(context);

        //Set the layout elements type und layout

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the empty onBackPressed, this leaves the confirm path as the only way to
        // close the dialog.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.datenschutz_layout);

        final WebView vw = (WebView) findViewById(R.id.agbPopupWebView);

        //Check which language is set then set the correct string for the WebView
        String language = Locale.getDefault().getLanguage();
        // Only a German default locale gets the German page; every other language, including an
        // empty one, falls back to the English file.
        if (language.equals("de")) {
            vw.loadUrl("file:///android_asset/Datenschutz.html");
        } else {
            vw.loadUrl("file:///android_asset/DatenschutzEnglisch.html");
        }

        final TextView confirmText = (TextView) findViewById(R.id.textViewAGBPopupOnChange);
        TextView cancelText = (TextView) findViewById(R.id.textViewAGBPopupOnCancel);
        final RadioButton agb_accept = (RadioButton) findViewById(R.id.radioButtonAGBAccept);

        /* Set the onClickListener for the confirm text and
        check if the data privacy policy is accepted or not.
         */
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The animation is set on the view but never started here, so it shows only if
                // something else starts it.
                confirmText.setAnimation(fadeAnimation);
                if (agb_accept.isChecked()) {
                    //store that the privacy policy is accepted
                    // The flag is written before dismiss, so it is already saved when the dialog
                    // closes.
                    new PrefsStore(getContext()).setDataPrivacy(true);
                    dismiss();
                } else {
                    //Inform the user that the privacy policy has not been accepted
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_datenschutz_noAccept), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Cancel never closes the dialog; it only repeats the not-accepted message, so the user
        // must still accept.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This animates the confirm text, not the cancel text that was tapped.
                confirmText.setAnimation(fadeAnimation);
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_datenschutz_noAccept), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        /* Disable the back button for this Dialog. This is only allowed to be closed with the
        given ways!
         */
    }
}
