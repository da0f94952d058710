/*
 * Stand-in for the support-library ActionBarDrawerToggle:
 * ties the action bar's home button to a DrawerLayout and hears the drawer open and close.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDescription;
    private final int closeDescription;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
    }

    /** The drawer has opened. */
    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    /** The drawer has closed. */
    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    /** Shows the home button and describes what a tap on it does now. */
    public void syncState() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            // Only the up arrow shows; the library draws a drawer icon that turns as the drawer
            // slides.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(drawerLayout.isDrawerOpen() ? closeDescription : openDescription);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /** Toggles the drawer for the home item and says whether it handled the item. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        if (drawerLayout.isDrawerOpen()) {
            drawerLayout.closeDrawer();
        } else {
            drawerLayout.openDrawer();
        }
        return true;
    }
}
