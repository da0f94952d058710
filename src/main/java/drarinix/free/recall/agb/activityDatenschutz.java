/*
 * Activity that fills its layout's WebView with a bundled HTML page from the assets folder,
 * choosing the page once in onCreate from the device's default locale language.
 */
package drarinix.free.recall.agb;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import drarinix.free.recall.R;

import java.util.Locale;

public class activityDatenschutz extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_datenschutz);

        WebView wv = (WebView) findViewById(R.id.webViewDatenschutz);

        //Display the privacy policy in the matching language
        String language = Locale.getDefault().getLanguage();
        // Only the language code is compared, so any "de" regional variant takes this branch and
        // all other languages get the second page.
        if (language.equals("de")) {
            wv.loadUrl("file:///android_asset/Datenschutz.html");
        }else {
            wv.loadUrl("file:///android_asset/DatenschutzEnglisch.html");
        }
    }
}
