/*
 * Stand-in for android.support.design.widget.NavigationView: a drawer panel with the header
 * layout (app:headerLayout) on top and one row per item of its menu (app:menu) below; a tap on a
 * row hands the item to the listener.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends LinearLayout {

    /** Hears taps on the menu items. */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem menuItem);
    }

    private final List<View> headers = new ArrayList<>();
    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        menu = new PopupMenu(context, this).getMenu();
        int headerLayout = appResource(attrs, "headerLayout");
        if (headerLayout != 0) {
            View header = LayoutInflater.from(context).inflate(headerLayout, this, false);
            headers.add(header);
            addView(header);
        }
        int menuRes = appResource(attrs, "menu");
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        for (int i = 0; i < menu.size(); i++) {
            // Rows are built once, from the menu as inflated here. Items added to getMenu() later
            // get no row in this stub, unlike the support library's NavigationView, which shows
            // menu changes.
            addView(row(menu.getItem(i)));
        }
    }

    public View getHeaderView(int index) {
        return headers.get(index);
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    private TextView row(final MenuItem item) {
        TextView row = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(Color.BLACK);
        row.setText(item.getTitle());
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener's return value is dropped here; in the support library, a true
                    // return marks the item as checked.
                    listener.onNavigationItemSelected(item);
                }
            }
        });
        return row;
    }

    /** The resource named by one of the app's own attributes on this view, or 0. */
    private int appResource(AttributeSet attrs, String attrName) {
        int attr = getResources().getIdentifier(attrName, "attr", getContext().getPackageName());
        if (attr == 0) {
            return 0;
        }
        TypedArray values = getContext().obtainStyledAttributes(attrs, new int[]{attr});
        int resId = values.getResourceId(0, 0);
        values.recycle();
        return resId;
    }
}
