// Stand-in for the Google Mobile Ads banner view. No ads are fetched: loading a request shows a
// plain grey placeholder banner in the standard 320x50 dp banner size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the request: shows the placeholder banner.
     */
    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(320 * density));
        setMinHeight(Math.round(50 * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Anzeige");
    }
}
