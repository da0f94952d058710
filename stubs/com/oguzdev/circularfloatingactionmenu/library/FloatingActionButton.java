// Stand-in for the circular floating action menu library's FloatingActionButton: a round button
// floating at the bottom right over the activity's content, with the given view drawn in its
// middle. Built and attached by its Builder; detach() takes it away.
package com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatingActionButton extends FrameLayout {
    static final int SIZE_DP = 56;
    static final int MARGIN_DP = 16;

    FloatingActionButton(Context context, View content) {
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
    public void detach() {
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

    public static class Builder {
        private final Activity activity;
        private View content;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View content) {
            this.content = content;
            return this;
        }

        public FloatingActionButton build() {
            FloatingActionButton button = new FloatingActionButton(activity, content);
            attach(activity, button);
            return button;
        }
    }
}
