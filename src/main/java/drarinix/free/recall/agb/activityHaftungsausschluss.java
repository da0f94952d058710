/*
 * Activity that loads one of two bundled asset HTML pages into its WebView, picked once in
 * onCreate by the default locale's language code.
 */
package drarinix.free.recall.agb;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import drarinix.free.recall.R;

import java.util.Locale;

public class activityHaftungsausschluss extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_haftungsausschluss);

        WebView wv = (WebView) findViewById(R.id.webViewHaftung);

        //Display the disclaimer in the matching language
        String language = Locale.getDefault().getLanguage();
        // A language code of exactly "de" selects the first page, whatever the region; any other
        // language, or an unknown one, falls to the second page.
        if (language.equals("de")) {
            wv.loadUrl("file:///android_asset/Haftungsausschluss.html");
        }else {
            wv.loadUrl("file:///android_asset/HaftungsausschlussEnglisch.html");
        }
    }
}
