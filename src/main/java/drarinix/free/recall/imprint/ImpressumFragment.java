/*
 * Inflates a layout holding a WebView and loads a local HTML asset into it. The German page is
 * chosen when the device's default language is German, and the English page otherwise. Caching is
 * turned off, and the layer type depends on the Android version.
 */
package drarinix.free.recall.imprint;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import drarinix.free.recall.R;

import java.util.Locale;

public class ImpressumFragment extends Fragment {


    public ImpressumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(
                R.layout.fragment_fragment_impressum, container, false);

        // Impressum-Webview
        WebView impressumView = (WebView) v.findViewById(R.id.impressumWebView);
        // LOAD_NO_CACHE makes the WebView read the asset fresh on each load rather than from its
        // cache.
        impressumView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // KitKat and later draw the WebView on a hardware layer; older versions fall back to a
        // software layer.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impressumView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            impressumView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        String lang = Locale.getDefault().getLanguage();

        // Only the exact code "de" picks the German page; any other language, such as "fr", gets
        // the English one.
        if (lang.equals("de")) {
            impressumView.loadUrl("file:///android_asset/ImpressumFileRecall.html");
        } else {
            impressumView.loadUrl("file:///android_asset/ImpressumFileRecallEnglisch.html");
        }

        return v;



    }/* End a */
}
