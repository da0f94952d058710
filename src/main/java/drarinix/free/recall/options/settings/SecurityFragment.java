/*
 * Security settings with two checkboxes, one for the security display option and one for disabling
 * the home-screen widget. Both are loaded from PrefsStore when the view is created and written
 * back on click. Toggling the widget option also sends an update broadcast to RecallTodoList so
 * the widget can react to the new setting.
 */
package drarinix.free.recall.options.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;

import drarinix.free.recall.R;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.recallwidget.RecallTodoList;

public class SecurityFragment extends Fragment {

    private CheckBox showSecurityCheck;
    private CheckBox widgetDisableCheck;

    //Design
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.8f);

    /**
     * Static, so every instance shares it; each onCreate replaces it with a PrefsStore built from
     * that fragment's context.
     */
    private static PrefsStore preferences;

    public SecurityFragment() {
        //Empty Constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PrefsStore(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_optionen_sicherheit, container, false);

        showSecurityCheck = (CheckBox) rootView.findViewById(R.id.textViewOptionenSicherheitAnzeige);
        widgetDisableCheck = (CheckBox) rootView.findViewById(R.id.checkBoxWidgetDeaktivieren);

        // Checkbox states are set before the click listeners are attached; setChecked does not
        // fire a click, so loading writes nothing back.
        loadSecuritySettings();

        showSecurityCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(fadeAnimation);
                preferences.setSecurity(showSecurityCheck.isChecked());
            }
        });

        widgetDisableCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setAnimation(fadeAnimation);
                // The preference is saved before the update broadcast is sent.
                preferences.setWidgetDisabled(widgetDisableCheck.isChecked());
                updateWidget();
            }
        });

        return rootView;
    }

    private void loadSecuritySettings() {
        showSecurityCheck.setChecked(preferences.isSecurity());
        widgetDisableCheck.setChecked(preferences.isWidgetDisabled());
    }

    /**
     * Explicit broadcast addressed to the RecallTodoList class with the action
     * drarinix.widget.update; it uses getContext, so the fragment must be attached.
     */
    private void updateWidget() {
        Log.i("HHH: ", "Try to update Widget");
        Intent updateIntent = new Intent(getContext(), RecallTodoList.class);
        updateIntent.setAction("drarinix.widget.update");
        getContext().sendBroadcast(updateIntent);
    }
}
