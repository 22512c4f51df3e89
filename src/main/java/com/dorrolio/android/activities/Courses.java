package com.dorrolio.android.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolio.android.R;
import com.dorrolio.android.adapters.CoursesRecyclerViewCursorAdapter;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.GlobalActions;
import com.dorrolio.android.util.NavigationDrawerClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the courses of one semester or of all semesters, searches them by title, and holds the
 * static helpers that add, modify, delete and open a course from any screen. The list uses the
 * courses adapter's own request codes: 0 all, 1 a semester by title, 2 search, 3 repopulate.
 */
public class Courses extends AppCompatActivity implements SearchView.OnQueryTextListener
{

    private SearchView mSearchView;

    /**
     * Opened in onCreate and closed in onDestroy; the adapter, the drawer listener and the delete
     * helper share it.
     */
    DBAdapter databaseAdapter;

    private boolean notificationsAllowed;
    private SharedPreferences getPrefs;

    public DrawerLayout Drawer;
    ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    NavigationView navigationView;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;

    FloatingActionButton FAB_actionAddCourse;

    TextView tvSearchNoOfCourses, tvNoOfCourses;

    CardView cvSuggestionMessage;
    TextView tvCoursesSuggestionMessage;

    /**
     * Holds "All" first, then one title per semester.
     */
    Spinner semesterTitleSpinner;

    private CoordinatorLayout coordinatorLayout;

    RecyclerView rvCoursesFromDB;
    CoursesRecyclerViewCursorAdapter coursesRecyclerViewCursorAdapter;

    //request codes for 'startActivityForResult'
    public static final int REQUEST_CODE_ADD_COURSE = 1,
                            REQUEST_CODE_MODIFY_COURSE = 2;

    //Key used for storing & retrieving the course ID
    public static final String KEY_COURSE_ID = "courseID";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorSchemeDark));
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.colorSchemeDarker));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.colorSchemeInvert));

        databaseAdapter = new DBAdapter(this);
        databaseAdapter.open();

        getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        notificationsAllowed = getPrefs.getBoolean("pref_notif_display_toasts", true);

        Drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationDrawerClickListener(this,
                                                                                           Drawer,
                                                                                           navigationView,
                                                                                           coordinatorLayout,
                                                                                           databaseAdapter));

        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        Drawer.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        FAB_actionAddCourse = (FloatingActionButton) findViewById(R.id.fabActionAddCourse);

        tvSearchNoOfCourses = (TextView) findViewById(R.id.tvSearchNoOfCourses);
        tvNoOfCourses = (TextView) findViewById(R.id.tvNoOfCourses);

        tvCoursesSuggestionMessage = (TextView) findViewById(R.id.tvCoursesSuggestionMessage);
        cvSuggestionMessage = (CardView) findViewById(R.id.cvSuggestionMessage);

        semesterTitleSpinner = (Spinner) findViewById(R.id.ddSemesterTitle);

        rvCoursesFromDB = (RecyclerView) findViewById(R.id.rvCoursesFromDB);
        rvCoursesFromDB.setHasFixedSize(true);
        rvCoursesFromDB.setLayoutManager(new LinearLayoutManager(this));
        rvCoursesFromDB.setItemAnimator(new DefaultItemAnimator());

        coursesRecyclerViewCursorAdapter =
                new CoursesRecyclerViewCursorAdapter(this,
                                                     databaseAdapter,
                                                     CoursesRecyclerViewCursorAdapter.REQUEST_ALL_COURSES,
                                                     null,
                                                     R.layout.template_course_list_item);
        rvCoursesFromDB.setAdapter(coursesRecyclerViewCursorAdapter);

        // The notify methods of the adapter, also those called by deleteCourseRecords, end here,
        // so the count, the suggestion card and the snackbars are kept in one place.
        coursesRecyclerViewCursorAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount)
            {
                showCount();
                if(notificationsAllowed)
                {
                    Snackbar.make(coordinatorLayout, R.string.snackbar_msg_successfully_deleted, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount)
            {
                if(notificationsAllowed)
                {
                    Snackbar.make(coordinatorLayout, R.string.snackbar_msg_successfully_modified, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        populateSemesterSpinner();

        // Opened for one semester (from the semester list) the spinner starts on that semester;
        // otherwise on "All".
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(Semesters.KEY_SEMESTER_ID))
        {
            String semesterTitle = databaseAdapter.getSemesterTitle(getIntent().getExtras().getLong(Semesters.KEY_SEMESTER_ID));
            semesterTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(semesterTitleSpinner, semesterTitle), false);
        }
        repopulateCoursesList();

        FAB_actionAddCourse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addCourse(Courses.this, getSelectedSemesterID());
            }
        });

        semesterTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                repopulateCoursesList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        navigationView.getMenu().findItem(R.id.drawer_courses).setChecked(true);

        // Courses changed or deleted on their own tabs show as they are now on return; code 3
        // reruns the list's current request, a search included.
        coursesRecyclerViewCursorAdapter.repopulateItems(CoursesRecyclerViewCursorAdapter.REQUEST_REPOPULATE_COURSES, null);
        showCount();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if(Drawer.isDrawerOpen(GravityCompat.START))
        {
            Drawer.closeDrawers();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        databaseAdapter.close();
    }

    /**
     * Builds the semester list as "All", then one title per semester, e.g. ["All", "Fall", "Spring"].
     */
    private void populateSemesterSpinner()
    {
        Cursor cursor = databaseAdapter.getAllFromSemesters("semesterTitle");
        List<String> semestersList = new ArrayList<>();
        semestersList.add("All");

        if(cursor.moveToFirst())
        {
            do
            {
                semestersList.add(cursor.getString(DBAdapter.COLUMN_NO_SEMESTER_TITLE));
            } while(cursor.moveToNext());
        }
        cursor.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                                                              R.layout.template_spinner_semesters_large,
                                                              semestersList);
        dataAdapter.setDropDownViewResource(R.layout.template_quickcheck_spinner_grades_and_gpa_dropdown_list_item);
        semesterTitleSpinner.setAdapter(dataAdapter);
    }

    /**
     * The semester a new course goes to: the selected one, or under "All" the current semester.
     */
    private long getSelectedSemesterID()
    {
        String selectedSemester = semesterTitleSpinner.getSelectedItem().toString();
        if(selectedSemester.equals("All"))
        {
            return Semesters.getCurrentSemesterID(this);
        }
        return databaseAdapter.getSemesterID(selectedSemester);
    }

    /**
     * Shows the courses of the selected semester: code 0 for "All", otherwise code 1 with the
     * semester title.
     */
    private void repopulateCoursesList()
    {
        String selectedSemester = semesterTitleSpinner.getSelectedItem().toString();
        if(selectedSemester.equals("All"))
        {
            coursesRecyclerViewCursorAdapter.repopulateItems(CoursesRecyclerViewCursorAdapter.REQUEST_ALL_COURSES, null);
        }
        else
        {
            coursesRecyclerViewCursorAdapter.repopulateItems(CoursesRecyclerViewCursorAdapter.REQUEST_SEMESTER_COURSES, selectedSemester);
        }
        showCount();
    }

    /**
     * Writes the number of listed courses and shows the suggestion card, with a message for the
     * current request code, when there are none.
     */
    private void showCount()
    {
        int noOfCourses = coursesRecyclerViewCursorAdapter.getItemCount();
        tvNoOfCourses.setText(String.valueOf(noOfCourses));
        tvSearchNoOfCourses.setText(getResources().getString(R.string.courses_search_count, noOfCourses));

        if(noOfCourses == 0)
        {
            cvSuggestionMessage.setVisibility(View.VISIBLE);
            switch(coursesRecyclerViewCursorAdapter.getCoursesRequestCode())
            {
                case CoursesRecyclerViewCursorAdapter.REQUEST_SEMESTER_COURSES:
                    tvCoursesSuggestionMessage.setText(R.string.courses_suggestion_message_semester_courses);
                    break;

                case CoursesRecyclerViewCursorAdapter.REQUEST_SEARCH_COURSES:
                    tvCoursesSuggestionMessage.setText(R.string.courses_suggestion_message_search_result);
                    break;

                default:
                    tvCoursesSuggestionMessage.setText(R.string.courses_suggestion_message_all_courses);
                    break;
            }
        }
        else
        {
            cvSuggestionMessage.setVisibility(View.GONE);
        }
    }

    //Starts the add course activity; the result comes back with request code 1
    public static void addCourse(Context context, long semesterID)
    {
        Intent intent = new Intent(context, AddModifyCourse.class);
        Bundle dataToSend = new Bundle();
        dataToSend.putLong(Semesters.KEY_SEMESTER_ID, semesterID);
        intent.putExtras(dataToSend);
        intent.setAction(AddModifyCourse.ACTION_ADD_COURSE);

        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_ADD_COURSE);
    }

    //Starts the modify course activity; the position (-1 outside a list) comes back in the result
    public static void modifyCourse(Context context, int coursePosition, long courseID)
    {
        Intent intent = new Intent(context, AddModifyCourse.class);
        Bundle dataToSend = new Bundle();
        dataToSend.putLong(KEY_COURSE_ID, courseID);
        dataToSend.putInt(CoursesRecyclerViewCursorAdapter.KEY_COURSE_POSITION_IN_RECYCLER_VIEW, coursePosition);
        intent.putExtras(dataToSend);
        intent.setAction(AddModifyCourse.ACTION_MODIFY_COURSE);

        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_MODIFY_COURSE);
    }

    /**
     * After a confirmation, deletes the course with everything keyed by it: weights and their
     * entries, tasks, notebooks, note elements, lectures, and its lecture and notes folders. A
     * null adapter means the course was shown on its own screen (its tabs), which is then closed.
     */
    public static void deleteCourseRecords(final Context context,
                                           final CoursesRecyclerViewCursorAdapter coursesRecyclerViewCursorAdapter, final int coursePosition, final long courseID,
                                           final DBAdapter databaseAdapter)
    {
        DialogFragment deleteCourseConfirmDialog =
                GlobalActions.StaticDialogFragment.newConfirmationInstance(
                        R.mipmap.ic_warning_black_24dp,
                        context.getResources().getString(R.string.courses_dialog_title_delete_course),
                        context.getResources().getString(R.string.courses_dialog_message_delete_course, databaseAdapter.getCourseTitle(courseID)),
                        context.getResources().getString(R.string.courses_dialog_positive_button_delete_course),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The folders are named after the course title, so they are found
                                // before the course row goes.
                                File lecturesFolder = new File(Lectures.getLecturesPathForCourse(context, courseID, databaseAdapter));
                                File notesFolder = new File(NoteElements.getNotesPathForCourse(context, courseID, databaseAdapter));

                                databaseAdapter.deleteFromCourses(courseID);
                                databaseAdapter.deleteAllFromCourseWeightsForCourse(courseID);
                                databaseAdapter.deleteAllFromCourseWeightEntriesForCourse(courseID);
                                databaseAdapter.deleteAllFromTasksForCourse(courseID);
                                databaseAdapter.deleteAllFromNotesForCourse(courseID);
                                databaseAdapter.deleteAllFromNoteElementsForCourse(courseID);
                                databaseAdapter.deleteAllFromLecturesForCourse(courseID);

                                GlobalActions.deleteDirectoryContents(lecturesFolder);
                                lecturesFolder.delete();
                                GlobalActions.deleteDirectoryContents(notesFolder);
                                notesFolder.delete();

                                if(coursesRecyclerViewCursorAdapter != null)
                                {
                                    coursesRecyclerViewCursorAdapter.notifyCourseRemoved(coursePosition);
                                }

                                //The Courses list tells the user through its snackbar; elsewhere a toast is used
                                if(!(context instanceof Courses))
                                {
                                    if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_notif_display_toasts", true))
                                    {
                                        Toast.makeText(context, context.getResources().getString(R.string.toast_successfully_deleted),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }

                                //The screen showing only this course has nothing left to show
                                if(coursesRecyclerViewCursorAdapter == null)
                                {
                                    ((Activity)context).finish();
                                }
                            }
                        },
                        context.getResources().getString(R.string.courses_dialog_negative_button_delete_course),
                        null
                );

        deleteCourseConfirmDialog.show(((AppCompatActivity)context).getFragmentManager(), "deleteCourseConfirmDialog");
    }

    //Opens the course's tabs
    public static void showCourseContents(Context context, long courseID)
    {
        Intent intent = new Intent(context, CourseTabs.class);
        Bundle dataToSend = new Bundle();
        dataToSend.putLong(KEY_COURSE_ID, courseID);
        intent.putExtras(dataToSend);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
        {
            switch(requestCode)
            {
                //Called after adding a course
                case REQUEST_CODE_ADD_COURSE:
                    // Under a single semester the list moves to the semester of the course, so
                    // the new row is seen.
                    if(!semesterTitleSpinner.getSelectedItem().toString().equals("All"))
                    {
                        semesterTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(semesterTitleSpinner,
                                databaseAdapter.getSemesterTitle(databaseAdapter.getCourseSemesterID(data.getExtras().getLong(KEY_COURSE_ID)))), false);
                    }
                    repopulateCoursesList();

                    if(notificationsAllowed)
                    {
                        Snackbar.make(coordinatorLayout, R.string.snackbar_msg_successfully_added, Snackbar.LENGTH_LONG).show();
                    }
                    break;

                //Called after modifying a course
                case REQUEST_CODE_MODIFY_COURSE:
                    int noOfCourses = coursesRecyclerViewCursorAdapter.getItemCount();
                    coursesRecyclerViewCursorAdapter.notifyCourseChanged(data.getExtras().getInt(CoursesRecyclerViewCursorAdapter.KEY_COURSE_POSITION_IN_RECYCLER_VIEW));

                    // A course moved to another semester leaves the shown semester's list
                    if(coursesRecyclerViewCursorAdapter.getItemCount() != noOfCourses)
                    {
                        repopulateCoursesList();
                    }
                    break;

                //Called after adding a semester
                case AddModifySemesterTerm.KEY_ADD_SEMESTER:
                    populateSemesterSpinner();
                    semesterTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(semesterTitleSpinner,
                            databaseAdapter.getSemesterTitle(data.getExtras().getLong(Semesters.KEY_SEMESTER_ID))), false);
                    repopulateCoursesList();

                    if(notificationsAllowed)
                    {
                        Snackbar.make(coordinatorLayout, R.string.snackbar_msg_successfully_added_set_current, Snackbar.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        if(Drawer.isDrawerOpen(GravityCompat.START))
        {
            Drawer.closeDrawers();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_courses, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                tvSearchNoOfCourses.setVisibility(View.GONE);
                FAB_actionAddCourse.show();
                GlobalActions.expandToolbar(appBarLayout, coordinatorLayout);
                collapsingToolbarLayout.setTitleEnabled(true);

                //Back from searching, the list shows the selected semester again. The query is
                //cleared first, so that the search box clearing itself on closing changes nothing.
                mSearchView.setQuery("", false);
                repopulateCoursesList();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                tvSearchNoOfCourses.setVisibility(View.VISIBLE);
                FAB_actionAddCourse.hide();
                GlobalActions.collapseToolbar(appBarLayout, coordinatorLayout);
                collapsingToolbarLayout.setTitleEnabled(false);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                Drawer.openDrawer(GravityCompat.START);
                break;

            case R.id.action_settings:
                GlobalActions.openSettings(this);
                break;

            case R.id.action_search:
                mSearchView.setIconified(false);
                break;

            case R.id.action_add_semester:
                Semesters.addSemester(Courses.this);
                break;

            case R.id.action_add_course:
                addCourse(Courses.this, getSelectedSemesterID());
                break;

            case R.id.action_exit:
                GlobalActions.exitApp(Courses.this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s)
    {
        return true;
    }

    /**
     * Each text change lists the courses whose title, or a word of it, starts with the text.
     */
    @Override
    public boolean onQueryTextChange(String searchQuery)
    {
        coursesRecyclerViewCursorAdapter.repopulateItems(CoursesRecyclerViewCursorAdapter.REQUEST_SEARCH_COURSES, searchQuery);
        showCount();
        return false;
    }

}
