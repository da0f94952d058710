// Stand-in for the circular floating action menu library's FloatingActionMenu: a main button that
// toggles a column of sub buttons above it. Built by its Builder from the sub buttons and the main
// button it is attached to.
package com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FloatingActionMenu {
    private static final int ANIMATION_MS = 150;
    private final Activity activity;
    private final List<View> subButtons;
    private final View mainButton;
    private boolean open;

    private FloatingActionMenu(Activity activity, List<View> subButtons, View mainButton) {
        this.activity = activity;
        this.subButtons = subButtons;
        this.mainButton = mainButton;
        if (mainButton.getParent() == null) {
            FloatingActionButton.attach(activity, mainButton);
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        for (View sub : subButtons) {
            sub.setVisibility(View.GONE);
            root.addView(sub, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        }
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) {
                    close(true);
                } else {
                    open(true);
                }
            }
        });
    }

    /**
     * Opens the menu: shows the sub buttons stacked above the main button, their right edges on its right edge.
     */
    public void open(boolean animated) {
        if (open) {
            return;
        }
        open = true;
        int[] rootAt = new int[2];
        activity.findViewById(android.R.id.content).getLocationInWindow(rootAt);
        int[] mainAt = new int[2];
        mainButton.getLocationInWindow(mainAt);
        float right = mainAt[0] - rootAt[0] + mainButton.getWidth();
        float top = mainAt[1] - rootAt[1];
        int gap = FloatingActionButton.dp(activity, 8);
        for (View sub : subButtons) {
            sub.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            top -= sub.getMeasuredHeight() + gap;
            sub.setX(right - sub.getMeasuredWidth());
            sub.setY(top);
            sub.animate().cancel();
            sub.setVisibility(View.VISIBLE);
            sub.setAlpha(animated ? 0f : 1f);
            if (animated) {
                sub.animate().alpha(1f).setDuration(ANIMATION_MS);
            }
        }
    }

    /**
     * Closes the menu: hides the sub buttons.
     */
    public void close(boolean animated) {
        if (!open) {
            return;
        }
        open = false;
        for (final View sub : subButtons) {
            sub.animate().cancel();
            if (animated) {
                sub.animate().alpha(0f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!open) {
                            sub.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                sub.setVisibility(View.GONE);
            }
        }
    }

    public static class Builder {
        private final Activity activity;
        private final List<View> subButtons = new ArrayList<>();
        private View mainButton;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addSubActionView(View subButton) {
            subButtons.add(subButton);
            return this;
        }

        public Builder attachTo(View mainButton) {
            this.mainButton = mainButton;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(activity, subButtons, mainButton);
        }
    }
}
