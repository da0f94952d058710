package drarinix.free.recall.agb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import drarinix.free.recall.R;

/**
 * Welcome dialog that only closes when the image is tapped.
 */
public class WelcomeDialog extends Dialog {
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

    public WelcomeDialog(Context context, int themeResID) {
        super(context, themeResID);

        //Set the layout elements
        setCanceledOnTouchOutside(false);
        // The title is set after the content view, and this dialog keeps its title bar for it.
        setContentView(R.layout.agb_fragment_willkommen);

        //Set the titles for the Dialog
        setTitle(R.string.txt_willkommen);
        ImageView imgs_leben = (ImageView) findViewById(R.id.agb_fragment_wilkommen_restartyourlife);
        imgs_leben.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation is attached right before dismiss, so it may never be seen.
                v.setAnimation(fadeAnimation);
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //Disable the back button, the dialog is closed with the image only
    }
}
