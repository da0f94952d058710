// Stand-in for a floating action button library (shrunk name a_2): a round button floating at the
// bottom right over the activity's content, with the given view drawn in its middle. Built and
// attached by new a_2.a_3(activity).a(content).a(); a() detaches it.
package com.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class a_2 extends FrameLayout {
    static final int SIZE_DP = 56;
    static final int MARGIN_DP = 16;

    a_2(Context context, View content) {
        super(context);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(colorPrimary(context));
        setBackground(circle);
        setClickable(true);
        setElevation(dp(context, 6));
        int padding = dp(context, 16);
        setPadding(padding, padding, padding, padding);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Removes the button from the activity's content.
     */
    public void a() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Adds the view at the bottom right of the activity's content.
     */
    static void attach(Activity activity, View view) {
        int size = dp(activity, SIZE_DP);
        LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
        int margin = dp(activity, MARGIN_DP);
        params.setMargins(margin, margin, margin, margin);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
    }

    /**
     * The app's colorPrimary, looked up by name, or a plain blue without it.
     */
    private static int colorPrimary(Context context) {
        int id = context.getResources().getIdentifier("colorPrimary", "color", context.getPackageName());
        return id != 0 ? context.getResources().getColor(id, context.getTheme()) : Color.rgb(33, 150, 243);
    }

    public static class a_3 {
        private final Activity activity;
        private View content;

        public a_3(Activity activity) {
            this.activity = activity;
        }

        public a_3 a(View content) {
            this.content = content;
            return this;
        }

        public a_2 a() {
            a_2 button = new a_2(activity, content);
            attach(activity, button);
            return button;
        }
    }
}
