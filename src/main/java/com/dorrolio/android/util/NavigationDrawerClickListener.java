/*
 * Handles taps on the navigation drawer items shared by the drawer screens. Every tap closes the
 * drawer. Picking the screen that is already shown does nothing more; Settings opens on top of the
 * current screen; any other item starts its screen and finishes the current one, except the
 * Dashboard, which stays below as the home screen.
 */
package com.dorrolio.android.util;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.Courses;
import com.dorrolio.android.activities.Dashboard;
import com.dorrolio.android.activities.Lectures;
import com.dorrolio.android.activities.Notebooks;
import com.dorrolio.android.activities.QuickCheck;
import com.dorrolio.android.activities.Tasks;
import com.dorrolio.android.db.DBAdapter;

public class NavigationDrawerClickListener implements NavigationView.OnNavigationItemSelectedListener {
    private Activity activity;
    private DrawerLayout drawerLayout;

    /**
     * The navigation view, coordinator and database are accepted from the drawer screens but are
     * not needed to move between screens.
     */
    public NavigationDrawerClickListener(Activity activity, DrawerLayout drawerLayout, NavigationView navigationView, CoordinatorLayout coordinatorLayout, DBAdapter databaseAdapter) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    /**
     * Returns true when the item is a screen, so the drawer marks it; Settings returns false and
     * the current screen stays marked.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);

        Class<? extends Activity> screen;
        switch (item.getItemId()) {
            case R.id.drawer_dashboard:
                screen = Dashboard.class;
                break;
            case R.id.drawer_courses:
                screen = Courses.class;
                break;
            case R.id.drawer_tasks:
                screen = Tasks.class;
                break;
            case R.id.drawer_lectures:
                screen = Lectures.class;
                break;
            case R.id.drawer_notebooks:
                screen = Notebooks.class;
                break;
            case R.id.drawer_quick_check:
                screen = QuickCheck.class;
                break;
            case R.id.drawer_settings:
                GlobalActions.openSettings(activity);
                return false;
            default:
                return false;
        }

        if (activity.getClass() != screen) {
            Intent intent = new Intent(activity, screen);
            if (screen == Dashboard.class) {
                // Goes back to the Dashboard below instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            activity.startActivity(intent);
            if (!(activity instanceof Dashboard)) {
                activity.finish();
            }
        }

        return true;
    }
}
