/*
 * Stand-in for the support-library ActionBarDrawerToggle (shrunk name android.support.v7.app.b):
 * ties the action bar's home button to a DrawerLayout and hears the drawer open and close.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class b implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDescription;
    private final int closeDescription;

    public b(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
    }

    /** The drawer has opened. */
    @Override
    public void a(View drawerView) {
        a();
    }

    /** The drawer has closed. */
    @Override
    public void b(View drawerView) {
        a();
    }

    /** Shows the home button and describes what a tap on it does now. */
    public void a() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(drawerLayout.isDrawerOpen() ? closeDescription : openDescription);
        }
    }

    public void a(Configuration newConfig) {
        a();
    }

    /** Toggles the drawer for the home item and says whether it handled the item. */
    public boolean a(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        if (drawerLayout.isDrawerOpen()) {
            drawerLayout.b();
        } else {
            drawerLayout.openDrawer();
        }
        return true;
    }
}
