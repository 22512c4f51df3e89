/*
 * Shows one course as swipeable tabs: detail tabs chosen from a preference, then one tab per
 * weight category read from the database, and it routes the option menu for whichever tab is
 * current. onCreate opens the DBAdapter and builds the pager and tabs, and onDestroy closes that
 * same adapter, so every handler in between relies on it being open. In landscape the menu lives
 * in the top toolbar and in portrait in a bottom ActionMenuView. Both paths inflate through
 * onCreateOptionsMenu and send clicks to onOptionsItemSelected. onActivityResult turns results
 * from child activities into toasts, gated by a notification preference read once at creation,
 * and rebuilds the screen after the course was edited.
 */
package com.dorrolio.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolio.android.R;
import com.dorrolio.android.adapters.ViewPagerAdapter;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.fragments.CourseLecturesFragment;
import com.dorrolio.android.fragments.CourseNotesFragment;
import com.dorrolio.android.fragments.CourseOverviewFragment;
import com.dorrolio.android.fragments.CourseTasksFragment;
import com.dorrolio.android.fragments.CourseWeightsFragment;
import com.dorrolio.android.fragments.NoTabsSelectedFragment;
import com.dorrolio.android.util.SlidingTabLayout;

import java.util.Arrays;
import java.util.List;

public class CourseTabs extends AppCompatActivity {

    //region PRIVATE CLASS VARIABLE DECLARATIONS

    ViewPagerAdapter adapter;
    /**
     * Cursor over this course's weight categories; it is handed to startManagingCursor so its
     * lifecycle follows the activity's.
     */
    Cursor cursor;
    private ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Read once in onCreate from pref_notif_display_toasts (default true); a later change to the
     * preference is not seen until the activity is created again.
     */
    private boolean notificationsAllowed;
    SharedPreferences getPrefs;
    private ActionMenuView amvMenu;

    //endregion

    //region PUBLIC VARIABLE DECLARATIONS

    SlidingTabLayout tabs;
    /**
     * Opened in onCreate and closed in onDestroy; the static helpers called from the menu receive
     * this same instance, so it must stay open for the activity's whole life.
     */
    public DBAdapter databaseAdapter;
    public Toolbar toolbarBottom;
    /**
     * Taken from the launching intent; semesterID is looked up from it, and both are passed to the
     * add and delete helpers.
     */
    long courseID;
    long semesterID;

    //endregion

    //region ON CREATE - Creates all of the Tabs and Tab Fragments

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.course_tabs);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarBottom = (Toolbar) findViewById(R.id.toolbarBottom);
        amvMenu = (ActionMenuView) toolbarBottom.findViewById(R.id.amvMenu);
        // Clicks on the bottom bar's menu go to the same handler as the top toolbar, so portrait
        // and landscape share one set of actions.
        amvMenu.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });

        /* Retrieve the ID of the course to display */
        Bundle b = getIntent().getExtras();
        // Requires the launching intent to carry extras; if the courseID key is absent, getLong
        // gives 0.
        courseID = b.getLong("courseID");
        databaseAdapter = new DBAdapter(this);
        // Opened before the first query; every later lookup in this activity, including those in
        // the menu handlers, uses this open adapter.
        databaseAdapter.open();
        semesterID = databaseAdapter.getCourseSemesterID(courseID);

        String courseTitle = databaseAdapter.getCourseTitle(courseID);
        TextView titleView = (TextView) findViewById(R.id.activityTitle);
        titleView.setText(courseTitle);
        setSupportActionBar(toolbar);
        // The android.R.id.home click from the Up arrow is handled in onOptionsItemSelected
        // through NavUtils. The built-in title is hidden because the course title is shown in the
        // activityTitle view instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        /* Get Shared Preferences Regarding Notifications */
        getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        notificationsAllowed = getPrefs.getBoolean("pref_notif_display_toasts", true);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // In portrait the bottom bar's menu is rebuilt directly for the new page; in
                // landscape invalidateOptionsMenu makes the framework call onCreateOptionsMenu
                // again with the toolbar menu.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    onCreateOptionsMenu(amvMenu.getMenu());
                }
                else {
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Tabs are added to this adapter one after another, so the order of the addTab calls below
        // is the page order.
        adapter = new ViewPagerAdapter(CourseTabs.this, viewPager);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab uses the same indicator colour, whatever its position.
                return getResources().getColor(R.color.colorSchemeInvert);
            }
        });

        /* Create a List of the Details Tabs from Preferences */
        List<String> detailsTabsPrefItems = Arrays.asList(getPrefs.getString("pref_courses_details_tabs", "overview|tasks|notes|lectures").split("\\|"));

        /* Add the Details Page Tabs */
        if (detailsTabsPrefItems.contains("")) {
            // Splitting an empty preference string yields a single empty element, so an empty
            // selection lands here and shows one placeholder tab in place of all detail tabs.
            adapter.addTab("Nothing to display", NoTabsSelectedFragment.class, null);
        }
        else {
            // Tabs are added in this fixed order whatever order the preference stores them in; for
            // example "notes|overview" gives OVERVIEW, then NOTEBOOKS.
            if (detailsTabsPrefItems.contains("overview")) {
                adapter.addTab("OVERVIEW", CourseOverviewFragment.class, null);
            }

            if (detailsTabsPrefItems.contains("tasks")) {
                adapter.addTab("TASKS", CourseTasksFragment.class, null);
            }

            if (detailsTabsPrefItems.contains("notes")) {
                adapter.addTab("NOTEBOOKS", CourseNotesFragment.class, null);
            }

            if (detailsTabsPrefItems.contains("lectures")) {
                adapter.addTab("LECTURES", CourseLecturesFragment.class, null);
            }
        }

        /* Obtain the Weight Categories for Tabs */
        cursor = databaseAdapter.getAllFromCourseWeightsForCourse(courseID);
        startManagingCursor(cursor);

        // moveToFirst returns false for a course with no weight categories, so only the detail
        // tabs appear.
        if (cursor.moveToFirst()) {
            /* Iterate through result set and obtain details about each element */
            do {
                String courseWeightTitle = cursor.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_TITLE); // Title of the Weight Category
                long courseWeightID = cursor.getLong(DBAdapter.COLUMN_NO_ROW_ID); // ID of the Weight Category

                Bundle dataToSet = new Bundle(); // Create a Bundle for Data to be sent with Weight Categories Fragments
                // The weight ID and title travel to each CourseWeightsFragment in its arguments
                // bundle under these keys.
                dataToSet.putLong("com.dorrolio.android.key.COURSE_WEIGHT_ID", courseWeightID);
                dataToSet.putString("com.dorrolio.android.key.COURSE_WEIGHT_TITLE", courseWeightTitle);

                // The label is upper-cased, and onCreateOptionsMenu and onOptionsItemSelected
                // later read this same label back through getPageTitle.
                adapter.addTab(courseWeightTitle.toUpperCase(), CourseWeightsFragment.class, dataToSet);

            } while (cursor.moveToNext());
        }

        // Called after every addTab, once the page list is complete.
        tabs.setViewPager(viewPager);

        // Fills the bottom bar for the first page before any swipe happens, once the pages exist;
        // in landscape the framework creates the menu itself.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            onCreateOptionsMenu(amvMenu.getMenu());
        }
    }

    //endregion

    //region ON DESTROY - Closes Database Connection when Activity is Destroyed

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter opened in onCreate; the managed cursor is left to the activity.
        databaseAdapter.close();
    }

    //endregion

    //region PROVIDE INTERFACE REFERENCE TO PERFORM ACTIONS AFTER THE CHILD ACTIVITY HAS BEEN FINISHED
        // Receives results from the video capture and child activities and displays the matching toasts

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            /* Course Overview: Edit Course Activity Finished */
            if (requestCode == Courses.REQUEST_CODE_MODIFY_COURSE && notificationsAllowed) {
                Toast.makeText(this, getResources().getString(R.string.toast_successfully_modified), Toast.LENGTH_LONG).show();
            }

            /* The edited course is built anew: its title, overview and weight tabs may have changed */
            if (requestCode == Courses.REQUEST_CODE_MODIFY_COURSE) {
                recreate();
            }

            /* Notebooks: Add Notebook Activity Finished */
            if (requestCode == Notebooks.REQUEST_CODE_ADD_NOTE && notificationsAllowed) {
                Toast.makeText(this, "Notebook saved successfully!", Toast.LENGTH_LONG).show();
            }

            /* Notebooks: Modify Notebook Activity Finished */
            if (requestCode == Notebooks.REQUEST_CODE_MODIFY_NOTE && notificationsAllowed) {
                Toast.makeText(this, "Notebook modified successfully!", Toast.LENGTH_LONG).show();
            }
        }

        /* Lecture video capture finished */
        if (requestCode == Lectures.REQUEST_CODE_RECORD_VIDEO_LECTURE) {
            if (resultCode == RESULT_OK) {
                if (notificationsAllowed) {
                    Toast.makeText(this, "Video saved!", Toast.LENGTH_LONG).show();
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "User cancelled the video capture", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this, "Video capture failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    //endregion

    //region ON CREATE OPTIONS MENU - Creates the Course Details Page Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In portrait the passed menu is cleared first, because each page change inflates into it
        // again and items would otherwise pile up. This is the bottom bar's menu, or the toolbar's
        // when the framework calls in.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            menu.clear();
            toolbarBottom.setVisibility(View.VISIBLE);
        }
        else {
            toolbarBottom.setVisibility(View.GONE);
        }

        MenuInflater inflater = getMenuInflater();
        // The menu follows the kind of page shown, not its position, since detail tabs can be
        // turned off in settings; the placeholder page gets none, weight-category tabs the default.
        switch (Arrays.asList(CourseOverviewFragment.class, CourseTasksFragment.class, CourseNotesFragment.class, CourseLecturesFragment.class, NoTabsSelectedFragment.class)
                .indexOf(adapter.getItem(viewPager.getCurrentItem()).getClass())) {
            case 0: // Course Overview Menu
                inflater.inflate(R.menu.menu_course_overview_fragment, menu);
                break;
            case 1: // Course To-Do Tasks Menu
                inflater.inflate(R.menu.menu_course_todo_tasks_fragment, menu);
                break;
            case 2: // Course Notes Menu
                inflater.inflate(R.menu.menu_course_notebooks_fragment, menu);
                break;
            case 3: // Course Lectures Menu
                inflater.inflate(R.menu.menu_course_lectures_fragment, menu);
                break;
            case 4: // Placeholder page: no menu
                break;
            default: // Default to Weight Category Menu
                inflater.inflate(R.menu.menu_course_elements_fragment, menu);

                /* Display in the Action Bar the Title of the Current Page Category */
                String courseWeightTitle = CourseWeightsFragment.getElementSingularName(adapter.getPageTitle(viewPager.getCurrentItem()).toString().toLowerCase());
                // The first two items of the weights menu are retitled from the tab label. For
                // example, a tab ASSIGNMENTS gives "Delete all assignments", and "Add " plus
                // whatever getElementSingularName returns for "assignments". This relies on those
                // two items being the add and delete-all entries, in that order.
                menu.getItem(0).setTitle("Add " + courseWeightTitle);
                menu.getItem(1).setTitle("Delete all " + adapter.getPageTitle(viewPager.getCurrentItem()).toString().toLowerCase());
                break;
        }

        // Returning false in portrait keeps the framework from showing this menu in the top
        // toolbar, leaving it to the bottom bar; landscape returns true so the toolbar shows it.
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? false : true;
    }

    //endregion

    //region ON OPTIONS ITEM SELECTED - Handles the Actions for the Course Details Page Menu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /* Handle Menu Item Actions */
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_edit_course:
                Courses.modifyCourse(this, -1, courseID);
                break;
            case R.id.action_delete_course:
                Courses.deleteCourseRecords(this, null, -1, courseID, databaseAdapter);
                break;
            case R.id.action_add_element:
                // The current tab's upper-cased label and the course ID select the weight row.
                // Column 0 holds its ID, and the cursor is closed before the dialog opens.
                Cursor weightCursor = databaseAdapter.getFromCourseWeights(adapter.getPageTitle(viewPager.getCurrentItem()).toString(), courseID);
                long weightID = weightCursor.getLong(DBAdapter.COLUMN_NO_ROW_ID);
                weightCursor.close();

                /* Show the 'Add Element' Dialog Box */
                CourseWeightsFragment.addCourseWeightElement(this, weightID, databaseAdapter);
                break;
            case R.id.action_delete_all_elements:
                // Same lookup as for adding, then the delete-all dialog is shown for that weight
                // ID.
                Cursor deleteAllWeightCursor = databaseAdapter.getFromCourseWeights(adapter.getPageTitle(viewPager.getCurrentItem()).toString(), courseID);
                long deleteAllWeightID = deleteAllWeightCursor.getLong(DBAdapter.COLUMN_NO_ROW_ID);
                deleteAllWeightCursor.close();

                /* Show the 'Delete All Elements' Dialog Box */
                CourseWeightsFragment.deleteAllCourseElements(this, deleteAllWeightID, databaseAdapter);
                break;
            case R.id.action_add_todo_task:
                Tasks.addTask(CourseTabs.this, semesterID, courseID);
                break;
            case R.id.action_record_lecture:
                Lectures.addLecture(this, semesterID, courseID);
                break;
            case R.id.action_add_notebook:
                Notebooks.addNote(this, semesterID, courseID);
                break;
            case R.id.action_delete_all_todo_tasks:
            case R.id.action_delete_all_lectures:
            case R.id.action_delete_all_notebooks:
                // The page's own handler hands its list adapter to the delete helper, so the
                // list shown empties once the deletion is confirmed.
                ((Fragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).onOptionsItemSelected(item);
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    //endregion

}
