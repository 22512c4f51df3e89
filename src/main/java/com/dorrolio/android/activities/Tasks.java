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
import com.dorrolio.android.adapters.TasksRecyclerViewCursorAdapter;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.GlobalActions;
import com.dorrolio.android.util.NavigationDrawerClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnQueryTextListener so that every change of the toolbar search text re-filters the
 * list with filter code 4, replacing whatever semester or course filter was active.
 */
public class Tasks extends AppCompatActivity implements SearchView.OnQueryTextListener
{

    /**
     * Assigned only in onCreateOptionsMenu, so it is null until the options menu has been created;
     * the action_search branch of onOptionsItemSelected relies on that having happened.
     */
    private SearchView mSearchView;

    /**
     * Opened in onCreate and closed in onDestroy; the same instance is passed to the cursor
     * adapter, the navigation drawer listener and the static delete helpers, so all of them depend
     * on it staying open while the activity lives.
     */
    DBAdapter databaseAdapter;

    /**
     * Read once in onCreate from "pref_notif_display_toasts" with a default of true and never
     * reassigned, so a settings change made while this activity exists is not seen here until it
     * is created again.
     */
    private boolean notificationsAllowed;
    private SharedPreferences getPrefs;

    /**
     * Closed on back press and in onStop, and opened from the toolbar home button.
     */
    public DrawerLayout Drawer;
    ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    NavigationView navigationView;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * Hidden while the search view is expanded and shown again when it collapses.
     */
    FloatingActionButton FAB_actionAddTask;

    /**
     * tvNoOfTasks holds the current adapter item count after every refresh; tvSearchNoOfTasks is
     * only visible while searching and shows the match count as "(n) Tasks".
     */
    TextView tvSearchNoOfTasks, tvNoOfTasks;

    /**
     * Shown only when the adapter holds zero items, with a message chosen from the adapter's
     * current filter code.
     */
    CardView cvSuggestionMessage;
    TextView tvTasksSuggestionMessage;

    /**
     * The semester spinner always starts with the fixed entries "All" and "General"; the course
     * spinner's content is rebuilt from whichever semester is selected.
     */
    Spinner semesterTitleSpinner, courseTitleSpinner;

    private CoordinatorLayout coordinatorLayout;

    RecyclerView rvTasksFromDB;
    /**
     * Holds the active filter code and query; getTasksRequestCode reads the code back so the
     * suggestion message can match the current filter.
     */
    TasksRecyclerViewCursorAdapter tasksRecyclerViewCursorAdapter;

    //request codes for 'startActivityForResult:'
    public static final int REQUEST_CODE_ADD_TASK = 45,
                            REQUEST_CODE_MODIFY_TASK = 56;

    //Key used for storing & retrieving data associated with the Tasks activity
    public static final String KEY_TASK_ID = "taskID";

    //Constants for representing the All or General tasks of the TASKS TABLE
    public static final int ALL_TASKS = -2;
    public static final int GENERAL_TASKS = -1;


    /**
     * Order matters here: the database is opened before anything queries it, the adapter and its
     * observer exist before any spinner selection triggers a refresh, and the semester spinner is
     * filled before populateCourseSpinner reads its selected item; the semester listener is
     * attached last, after all programmatic selections.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);

        //Initialize toolbar & set as support action bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Making the toolbar the support action bar is what lets onCreateOptionsMenu inflate into
        // it and delivers android.R.id.home to onOptionsItemSelected.
        setSupportActionBar(toolbar);

        // Anchor for every snackbar in this activity; it is also handed to the drawer listener and
        // to the toolbar expand and collapse helpers.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        //To hide/show the title of the collapsing toolbar when searching; on 'Expand' we hide, &
        //when 'Collapsed' we show.
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // The layout title is disabled while searching and enabled again when the search view
        // collapses.
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        //Set scrim colors for collapsingToolbarLayout
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorSchemeDark));
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.colorSchemeDarker));

        //Set title's expanded text color
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.colorSchemeInvert));

        // Opened before the drawer listener, cursor adapter and semester spinner are built, since
        // each of them queries through this adapter.
        databaseAdapter = new DBAdapter(this);
        databaseAdapter.open();

        getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Same preference key the static delete helpers read at click time when they run from
        // other activities.
        notificationsAllowed = getPrefs.getBoolean("pref_notif_display_toasts", true);

        Drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The listener receives the drawer, navigation view, coordinator and open database so it
        // can handle drawer item clicks without reaching back into this activity.
        navigationView.setNavigationItemSelectedListener(new NavigationDrawerClickListener(this,
                                                                                           Drawer,
                                                                                           navigationView,
                                                                                           coordinatorLayout,
                                                                                           databaseAdapter));

        // Both overridden callbacks only delegate to the toggle's own handling, so this behaves
        // like a plain toggle.
        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.drawer_open, R.string.drawer_close)
        {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // Registering the toggle as the drawer listener lets it track the drawer slide and keep
        // the toolbar icon in step.
        Drawer.setDrawerListener(mDrawerToggle);

        //call 'syncState' to make sure the toggle icon represents if the navigation is opened or closed.
        mDrawerToggle.syncState();

        // Hidden while searching and shown again on search collapse; its click handling is set up
        // in registerOnItemClicks.
        FAB_actionAddTask = (FloatingActionButton) findViewById(R.id.fabActionAddTask);

        tvSearchNoOfTasks = (TextView) findViewById(R.id.tvSearchNoOfTasks);
        tvNoOfTasks = (TextView) findViewById(R.id.tvNoOfTasks);

        tvTasksSuggestionMessage = (TextView) findViewById(R.id.tvTasksSuggestionMessage);
        cvSuggestionMessage = (CardView) findViewById(R.id.cvSuggestionMessage);

        // Both spinners are looked up here but filled later, semester first, because the course
        // list depends on the selected semester.
        courseTitleSpinner = (Spinner) findViewById(R.id.ddCourseTitle);
        semesterTitleSpinner = (Spinner) findViewById(R.id.ddSemesterTitle);

        //Adding recycler view
        rvTasksFromDB = (RecyclerView) findViewById(R.id.rvTasksFromDB);

        //If we know the changes in content will not change the layout, we set this true for performance.
        rvTasksFromDB.setHasFixedSize(true);

        //LinearLayoutManager specifies that this recycler view is a LinearLayout:
        // arrangement of items from top to bottom
        rvTasksFromDB.setLayoutManager(new LinearLayoutManager(this));

        //Setting item animator
        rvTasksFromDB.setItemAnimator(new DefaultItemAnimator());

        //Our Cursor Recycler View Adapter to populate this recycler view with the items from the DB
        tasksRecyclerViewCursorAdapter =
                new TasksRecyclerViewCursorAdapter(this,
                                                   databaseAdapter, TasksRecyclerViewCursorAdapter.REQUEST_ALL_TASKS,
                                                   null,
                                                   R.layout.template_course_todo_tasks_list_item);

        // The 0 and null given to the adapter constructor match the arguments repopulateTasksList
        // passes for the "All" semester, which is also the semester spinner's first entry and
        // default selection.
        rvTasksFromDB.setAdapter(tasksRecyclerViewCursorAdapter);

        // Run once right after attaching the adapter so the card reflects the initial item count
        // before any spinner selection changes it.
        manageSuggestionMessage();

        // notifyTaskRemoved and notifyTaskChanged on the adapter end up here, including calls made
        // from the static delete helpers, so count updates and snackbars live in one place.
        tasksRecyclerViewCursorAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount)
            {
                // The count is refreshed from the adapter, which has already dropped the removed
                // rows.
                tvNoOfTasks.setText(String.valueOf(tasksRecyclerViewCursorAdapter.getItemCount()));

                // A removal may empty the list, so the card visibility and message must be
                // recomputed.
                manageSuggestionMessage();

                if(notificationsAllowed)
                {
                    Snackbar.make(coordinatorLayout, R.string.snackbar_msg_successfully_deleted, Snackbar.LENGTH_LONG).show();
                }

                super.onItemRangeRemoved(positionStart, itemCount);
            }

            // A change does not alter the item count, so only the snackbar is needed here.
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount)
            {
                if(notificationsAllowed)
                {
                    Snackbar.make(coordinatorLayout, R.string.snackbar_msg_successfully_modified, Snackbar.LENGTH_LONG).show();
                }

                super.onItemRangeChanged(positionStart, itemCount);
            }
        });

        // Must run before the intent handling below, which selects a semester by title and needs
        // the entries in place.
        populateSemesterSpinner();

        // When launched with extras, the activity preselects the semester and course of the
        // "courseID" it was given; Bundle.getLong yields 0 when that key is absent.
        if(getIntent().getExtras() != null)
        {
            //Extract the received bundle
            Bundle bundle = getIntent().getExtras();
            long courseID = bundle.getLong("courseID");

            //Extract the ID of the parent semester
            long semesterID = databaseAdapter.getCourseSemesterID(courseID);
            // The semester is found through the course, so only a course ID has to be passed in
            // the launching intent.
            String semesterTitle = databaseAdapter.getSemesterTitle(semesterID);

            //The General (-1) & All (-2) semesters have no stored title
            if(semesterID == GENERAL_TASKS)
            {
                // These titles must match the fixed "All" and "General" entries added by
                // populateSemesterSpinner, otherwise getSpinnerIndexFor would not find them.
                semesterTitle = "General";
            }
            else if(semesterID == ALL_TASKS)
            {
                semesterTitle = "All";
            }

            //Set the current/active semester
            semesterTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(semesterTitleSpinner, semesterTitle), false);

            //The on item selected listener for the course title spinner is set here,
            //before the course spinner is populated.
            setItemSelectedListenerOnCoursesSpinner();

            //If provided semester is GENERAL, we don't need to show course tasks since the
            //course spinner will not be displayed
            if(semesterTitle.equals("General"))
            {
                // General tasks have no course level, so the course spinner is hidden instead of
                // filled, and the General tasks are loaded here.
                repopulateTasksList(TasksRecyclerViewCursorAdapter.REQUEST_GENERAL_TASKS, "General");

                courseTitleSpinner.setVisibility(View.GONE);
            }
            else
            {
                // populateCourseSpinner reads the semester spinner's current item, so the semester
                // selection above must come first; the course listener was attached just before so
                // that the course selection made next reaches it and loads that course's tasks
                // with code 3.
                populateCourseSpinner();

                //Set this course as the active course
                courseTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(courseTitleSpinner, databaseAdapter.getCourseTitle(courseID)), true);
            }
        }
        else
        {
            // Without extras the semester spinner sits on its first entry, "All", so this call
            // adds no courses, takes its else branch with repopulateTasksList(2, "All") and hides
            // the empty course spinner.
            populateCourseSpinner();

            setItemSelectedListenerOnCoursesSpinner();
        }

        // Wires the floating add button, which reads both spinners at click time.
        registerOnItemClicks();

        // Attached after all programmatic selections above.
        setItemSelectedListenerOnSemestersSpinner();
    }

    @Override
    protected void onResume()
    {
        // Re-checking the drawer entry on every resume keeps the drawer marking Tasks after
        // returning from another screen.
        super.onResume();

        //Set as the selected drawer item when activity resumes.
        navigationView.getMenu().findItem(R.id.drawer_tasks).setChecked(true);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Closing the drawer when the activity stops means it is closed when the user comes back.
        if(Drawer.isDrawerOpen(GravityCompat.START))
        {
            Drawer.closeDrawers();
        }
    }

    @Override
    protected void onDestroy()
    {
        // After this the cursor adapter, listeners and static helpers holding this database
        // adapter must not query it.
        super.onDestroy();

        //Close database connection
        databaseAdapter.close();
    }

    /**
     * Builds the semester list as "All", "General", then one title per database row. Example: with
     * semesters "Fall" and "Spring" the spinner holds ["All", "General", "Fall", "Spring"], and a
     * freshly set adapter starts on index 0, "All".
     */
    private void populateSemesterSpinner()
    {
        // The cursor is handed to the activity to manage, so it is not closed here.
        Cursor cursor = databaseAdapter.getAllFromSemesters("semesterTitle");

        //Notify the activity that it must manage the cursor for us but release it once it leaves the activity.
        startManagingCursor(cursor);

        // The fixed entries go first so their indices stay constant no matter how many semesters
        // exist.
        List<String> semestersList = new ArrayList<>();

        // Add two items for ALL & GENERAL
        semestersList.add("All");
        semestersList.add("General");

        // On an empty cursor moveToFirst returns false and only the two fixed entries remain.
        if(cursor.moveToFirst())
        {
            do
            {
                // Column index 1 of each row is taken as the semester title.
                semestersList.add(cursor.getString(DBAdapter.COLUMN_NO_SEMESTER_TITLE));
            }while(cursor.moveToNext());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                                                              R.layout.template_spinner_semesters_large,
                                                              semestersList);

        dataAdapter.setDropDownViewResource(R.layout.template_quickcheck_spinner_grades_and_gpa_dropdown_list_item);
        // Setting a new adapter replaces the previous entries, so this can be called again after a
        // semester is added.
        semesterTitleSpinner.setAdapter(dataAdapter);
    }

    //Populates the courses details depending on the selected item of the semester spinner:
    // General / All: nothing is added & the course spinner is hidden
    // constructed semester: add courses of that selected semester
    private void populateCourseSpinner()
    {
        // Made visible first; it is hidden again at the end when the rebuilt list turns out empty.
        courseTitleSpinner.setVisibility(View.VISIBLE);

        // The course list depends entirely on the title selected in the semester spinner, so that
        // spinner must already hold entries.
        String selectedSemester = semesterTitleSpinner.getSelectedItem().toString();

        // The cursor stays null for "General" and "All", which sends them through the else branch
        // below.
        Cursor cursor = null;
        List<String> coursesList = new ArrayList<>();

        // The course spinner is hidden if semester is GENERAL/ALL
        switch (selectedSemester)
        {
            case "General":
            case "All":
                break;

            default:
                // The semester ID is looked up from its title, so the query depends on the title
                // text shown in the spinner.
                cursor = databaseAdapter.getAllFromCourses(databaseAdapter.getSemesterID(selectedSemester));

                //Add 'All semester tasks' to this selected semester tasks list when we have
                //at least one course for the selected semester
                if(cursor != null && !cursor.isAfterLast() && cursor.getCount() > 0)
                {
                    // The header entry takes index 0, so it is the default selection and the
                    // course listener then loads the whole semester with code 2. Example: courses
                    // "Math" and "Physics" give ["All semester tasks", "Math", "Physics"].
                    coursesList.add("All semester tasks");
                }

                break;
        }

        // Column index 2 of each course row is taken as the course title.
        if(cursor != null && cursor.moveToFirst())
        {
            do
            {
                coursesList.add(cursor.getString(DBAdapter.COLUMN_NO_COURSE_TITLE));
            } while (cursor.moveToNext());
        }

        //We do not have a course for that semester
        else
        {
            // Reached for "General", "All" and a semester without courses; the list is loaded with
            // code 2 and the semester title. Only for a real semester is the user asked to add a
            // course first.
            repopulateTasksList(TasksRecyclerViewCursorAdapter.REQUEST_SEMESTER_TASKS, selectedSemester);

            if(!selectedSemester.equals("General") && !selectedSemester.equals("All"))
            {
                Snackbar.make(coordinatorLayout, R.string.toast_add_course_first, Snackbar.LENGTH_LONG).show();
            }
        }

        if(cursor != null)
        {
            cursor.close();
        }

        //Creating an adapter for spinner courses
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(Tasks.this,
                                                              R.layout.template_spinner_notes_activity_courses,
                                                              coursesList);

        //Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.template_quickcheck_spinner_grades_and_gpa_dropdown_list_item);

        //Attach data adapter to spinner
        courseTitleSpinner.setAdapter(dataAdapter);

        //Hide the course spinner when it holds at most one item
        if(dataAdapter.getCount() <= 1)
        {
            // Since the header entry is only added when the cursor has rows, this list ends up
            // either empty or with at least two entries, so the hidden case is the empty one.
            courseTitleSpinner.setVisibility(View.GONE);
        }
    }

    //Semester spinner listener to set the tasks & courses accordingly
    // General / All: the course spinner is hidden
    // constructed semester: add courses of that selected semester
    private void setItemSelectedListenerOnSemestersSpinner()
    {
        // "General" loads code 1 and "All" loads code 0, each hiding the course spinner; any other
        // title rebuilds the course spinner, leaving the task query to the course listener or,
        // when the semester has no courses, to populateCourseSpinner's else branch.
        semesterTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if(semesterTitleSpinner.getSelectedItem().toString().equals("General"))
                {
                    repopulateTasksList(TasksRecyclerViewCursorAdapter.REQUEST_GENERAL_TASKS, "General");

                    courseTitleSpinner.setVisibility(View.GONE);
                }
                else if(semesterTitleSpinner.getSelectedItem().toString().equals("All"))
                {
                    //'null' is passed because for the ALL option we do not have a Semester Title
                    repopulateTasksList(TasksRecyclerViewCursorAdapter.REQUEST_ALL_TASKS, null);

                    courseTitleSpinner.setVisibility(View.GONE);
                }
                else
                {
                    populateCourseSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }

    /**
     * Picks the filter from the selected course entry: the "All semester tasks" header loads code
     * 2 with the semester title, and any other entry loads code 3 with the course title, so tasks
     * are matched by title rather than by ID.
     */
    private void setItemSelectedListenerOnCoursesSpinner()
    {
        courseTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Both spinners are read at selection time, so they must hold entries whenever
                // this listener fires.
                String selectedSemesterTitle = semesterTitleSpinner.getSelectedItem().toString();
                String selectedCourseTitle = courseTitleSpinner.getSelectedItem().toString();

                if(selectedCourseTitle.equals("All semester tasks"))
                {
                    repopulateTasksList(TasksRecyclerViewCursorAdapter.REQUEST_SEMESTER_TASKS, selectedSemesterTitle);
                }
                else
                {
                    repopulateTasksList(TasksRecyclerViewCursorAdapter.REQUEST_COURSE_TASKS, selectedCourseTitle);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }

    //Repopulates tasks in recycler view depending on selected semester & course from the Spinner or search text
    private void repopulateTasksList(int tasksRecyclerRequestCode, String searchQuery)
    {
        //Specify the actions to be performed to repopulate this recycler view's items correctly.
        tasksRecyclerViewCursorAdapter.repopulateItems(tasksRecyclerRequestCode, searchQuery);

        //Determine if we should display the suggestion message
        manageSuggestionMessage();

        // The adapter must repopulate before the suggestion card and count are updated, since both
        // read its new item count and filter code. Example: switching to a semester with three
        // tasks sets the count text to "3" and hides the card.
        tvNoOfTasks.setText(String.valueOf(tasksRecyclerViewCursorAdapter.getItemCount()));
    }

    /**
     * Called after every repopulation and removal; with an empty list it shows the card with a
     * message matched to the current filter code.
     */
    private void manageSuggestionMessage()
    {
        //if there are no items in the recycler view
        if(tasksRecyclerViewCursorAdapter.getItemCount() == 0)
        {
            cvSuggestionMessage.setVisibility(View.VISIBLE);

            // The message resource is chosen from the adapter's filter code at this moment, so it
            // always describes the filter that produced the empty list.
            tvTasksSuggestionMessage.setText(getResources().getString(getAppropriateSuggestionMessage()));
        }
        else
        {
            cvSuggestionMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the adapter's filter code to a message: 1 general, 2 semester, 3 course, 4 search. The
     * default covers code 0, used for "All", and any other value. Example: typing a query with no
     * matches sets code 4 and selects the search-result message.
     */
    private int getAppropriateSuggestionMessage()
    {
        switch(tasksRecyclerViewCursorAdapter.getTasksRequestCode())
        {
            case TasksRecyclerViewCursorAdapter.REQUEST_GENERAL_TASKS:
                return R.string.tasks_suggestion_message_general_tasks;

            case TasksRecyclerViewCursorAdapter.REQUEST_SEMESTER_TASKS:
                return R.string.tasks_suggestion_message_semester_tasks;

            case TasksRecyclerViewCursorAdapter.REQUEST_COURSE_TASKS:
                return R.string.tasks_suggestion_message_course_tasks;

            case TasksRecyclerViewCursorAdapter.REQUEST_SEARCH_TASKS:
                return R.string.tasks_suggestion_message_search_result;

            default:
                return R.string.tasks_suggestion_message_all_tasks;
        }
    }

    /**
     * The add-task click repeats the same steps as the action_add_task menu item, so a change to
     * one must be made in the other.
     */
    private void registerOnItemClicks()
    {

        FAB_actionAddTask.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Stays empty whenever the course spinner is hidden, for example
                                // under "General", "All" or a semester without courses.
                                String selectedCourse = "";
                                if(courseTitleSpinner.getVisibility() == View.VISIBLE)
                                {
                                    selectedCourse = courseTitleSpinner.getSelectedItem().toString();
                                }

                                String selectedSemester = semesterTitleSpinner.getSelectedItem().toString();

                                // -2 is kept for "All"; every other title, including "General", is
                                // resolved through the database.
                                long semesterID = ALL_TASKS;
                                if(!selectedSemester.equals("All"))
                                {
                                    semesterID= databaseAdapter.getSemesterID(selectedSemester);
                                }

                                long courseID= databaseAdapter.getCourseID(selectedCourse);

                                //Start activity to add a task
                                addTask(Tasks.this, semesterID, courseID);
                            }
                        }
                );
    }

    //Starts the add task activity
    public static void addTask(Context context, long semesterID, long courseID)
    {
        //Launch 'AddModifyTask' activity for result using a special 'ADD' action and
        //sending key/value bundles with semester ID & course ID.
        Intent intent = new Intent(context, AddModifyTask.class);
        // The caller's context must be an Activity because of the cast below; the result returns
        // to its onActivityResult under REQUEST_CODE_ADD_TASK, which in this activity reloads the
        // list.
        Bundle dataToSend = new Bundle();

        dataToSend.putLong("semesterID", semesterID);
        dataToSend.putLong("courseID", courseID);

        intent.putExtras(dataToSend);
        // AddModifyTask receives both the add and the modify launches, and the action string is
        // what separates them.
        intent.setAction("com.dorrolio.android.notes.action.ADD_TASK");

        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_ADD_TASK);
    }

    //Starts the modify task activity
    public static void modifyTask(Context context, int taskPosition, long taskID)
    {
        //Launch 'AddModifyTask' activity for result using a special 'MODIFY' action and
        //sending the task ID & the position of the task
        Intent myIntent = new Intent(context, AddModifyTask.class);
        // The task's list position goes out with the ID and comes back in the result.
        Bundle dataToSend = new Bundle();

        dataToSend.putLong(KEY_TASK_ID, taskID);
        dataToSend.putInt("com.dorrolio.android.adapters.key.TASK_POSITION_IN_RECYCLER_VIEW", taskPosition);

        myIntent.putExtras(dataToSend);
        myIntent.setAction("com.dorrolio.android.notes.action.MODIFY_TASK");

        ((Activity)context).startActivityForResult(myIntent, REQUEST_CODE_MODIFY_TASK);
    }

    //Deletes a single task
    public static void deleteTask(final Context context,
                                  final TasksRecyclerViewCursorAdapter tasksRecyclerViewCursorAdapter, final int taskPosition, final long taskID,
                                  final DBAdapter databaseAdapter)
    {
        //Show alert dialog with a positive & a negative button;
        //positive is for deleting the task & negative for cancelling.
        DialogFragment deleteTaskConfirmDialog =
                GlobalActions.StaticDialogFragment.newConfirmationInstance(
                        R.mipmap.ic_warning_black_24dp,
                        context.getResources().getString(R.string.tasks_dialog_title_delete_task),
                        context.getResources().getString(R.string.tasks_dialog_message_delete_task),
                        context.getResources().getString(R.string.tasks_dialog_positive_button_delete_task),
                        new DialogInterface.OnClickListener()
                        {
                            // Nothing is deleted until the positive button is pressed; the row is
                            // removed from the database first and the adapter is notified
                            // afterwards, which in this activity triggers the data observer.
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                //Delete the task from database
                                databaseAdapter.deleteFromTasks(taskID);

                                //Update recycler view after deletion
                                tasksRecyclerViewCursorAdapter.notifyTaskRemoved(taskPosition);

                                //For the Tasks & Dashboard activities, we notify the user through the RecyclerView;
                                //for the other activities a toast is used (if the settings allow it) instead
                                if (!(context instanceof Tasks) && !(context instanceof Dashboard))
                                {
                                    // Static code cannot see this activity's field, so the
                                    // preference is read from the given context at click time.
                                    SharedPreferences getPrefs;
                                    boolean notificationsAllowed;

                                    //Retrieve notification settings to know if the user allowed toasts
                                    getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                                    notificationsAllowed = getPrefs.getBoolean("pref_notif_display_toasts", true);

                                    //Inform user that the selected task has been successfully deleted.
                                    if (notificationsAllowed)
                                    {
                                        Toast.makeText(context, context.getResources().getString(R.string.toast_successfully_deleted),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        },
                        context.getResources().getString(R.string.tasks_dialog_negative_button_delete_task),
                        null
                );

        // The context must be an AppCompatActivity; the framework fragment manager is used because
        // the dialog is an android.app.DialogFragment.
        deleteTaskConfirmDialog.show(((AppCompatActivity)context).getFragmentManager(), "deleteTaskConfirmDialog");
    }

    /**
     * Unlike the other delete helpers, this one accepts a null adapter and then only deletes from
     * the database and, outside Tasks and Dashboard, shows the toast.
     */
    public static void deleteAllTasksOfCourse(final Context context,
                                              final TasksRecyclerViewCursorAdapter tasksRecyclerViewCursorAdapter,
                                              final long courseID, final DBAdapter databaseAdapter)
    {
        //Show alert dialog with a positive & a negative button with the corresponding tasks;
        //positive is for deleting all tasks & negative for cancelling.
        DialogFragment deleteAllTasksOfCourseConfirmDialog =
                GlobalActions.StaticDialogFragment.newConfirmationInstance(
                        R.mipmap.ic_warning_black_24dp,
                        context.getResources().getString(R.string.tasks_dialog_title_delete_all_tasks),
                        context.getResources().getString(R.string.tasks_dialog_message_delete_all_tasks),
                        context.getResources().getString(R.string.tasks_dialog_positive_button_delete_all_tasks),
                        new DialogInterface.OnClickListener()
                        {
                            // The list is reloaded with code 3 and the course title, the same
                            // filter the course listener uses for one course.
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                //Delete all tasks from database of the selected course
                                databaseAdapter.deleteAllFromTasksForCourse(courseID);

                                //The adapter may be null when there is no recycler view to update
                                if (tasksRecyclerViewCursorAdapter != null)
                                {
                                    //Update recycler view after deletion
                                    tasksRecyclerViewCursorAdapter.notifyTasksDeleted(TasksRecyclerViewCursorAdapter.REQUEST_COURSE_TASKS,
                                            databaseAdapter.getCourseTitle(courseID));
                                }

                                //For the Tasks & Dashboard activities, we notify the user through the RecyclerView;
                                //for the other activities a toast is used (if the settings allow it) instead
                                if (!(context instanceof Tasks) && !(context instanceof Dashboard))
                                {
                                    // Preferences are read from the given context at click time,
                                    // as in the other helpers.
                                    SharedPreferences getPrefs;
                                    boolean notificationsAllowed;

                                    //Retrieve notification settings to know if the user allowed toasts
                                    getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                                    notificationsAllowed = getPrefs.getBoolean("pref_notif_display_toasts", true);

                                    //Inform user that the tasks have been successfully deleted.
                                    if (notificationsAllowed)
                                    {
                                        Toast.makeText(context, context.getResources().getString(R.string.toast_successfully_deleted),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        },
                        context.getResources().getString(R.string.tasks_dialog_negative_button_delete_all_tasks),
                        null
                );

        // As with the other delete dialogs, the context must be an AppCompatActivity.
        deleteAllTasksOfCourseConfirmDialog.show(((AppCompatActivity)context).getFragmentManager(), "deleteAllTasksOfCourseConfirmDialog");
    }

    /**
     * Deletes every task of semester -1 and reloads the list with code 1 and "General", the same
     * filter the semester listener uses for "General"; the adapter is used without a null check,
     * so callers must pass one.
     */
    public static void deleteAllGeneralTasks(final Context context,
                                             final TasksRecyclerViewCursorAdapter tasksRecyclerViewCursorAdapter,
                                             final DBAdapter databaseAdapter)
    {
        //Show alert dialog with a positive & a negative button with the corresponding tasks;
        //positive is for deleting all tasks & negative for cancelling.
        DialogFragment deleteAllGeneralTasksConfirmDialog =
                GlobalActions.StaticDialogFragment.newConfirmationInstance(
                        R.mipmap.ic_warning_black_24dp,
                        context.getResources().getString(R.string.tasks_dialog_title_delete_all_tasks),
                        context.getResources().getString(R.string.tasks_dialog_message_delete_all_tasks),
                        context.getResources().getString(R.string.tasks_dialog_positive_button_delete_all_tasks),
                        new DialogInterface.OnClickListener()
                        {
                            // The deletion and the adapter refresh run only inside the
                            // positive-button listener.
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                //Delete all general tasks from database
                                databaseAdapter.deleteAllFromTasksForSemester(GENERAL_TASKS);

                                //Update recycler view after deletion
                                tasksRecyclerViewCursorAdapter.notifyTasksDeleted(TasksRecyclerViewCursorAdapter.REQUEST_GENERAL_TASKS, "General");

                                //For the Tasks & Dashboard activities, we notify the user through the RecyclerView;
                                //for the other activities a toast is used (if the settings allow it) instead
                                if (!(context instanceof Tasks) && !(context instanceof Dashboard))
                                {
                                    // Toast branch for activities other than Tasks and Dashboard,
                                    // which get feedback through the list instead.
                                    SharedPreferences getPrefs;
                                    boolean notificationsAllowed;

                                    //Retrieve notification settings to know if the user allowed toasts
                                    getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                                    notificationsAllowed = getPrefs.getBoolean("pref_notif_display_toasts", true);

                                    //Inform user that the tasks have been successfully deleted.
                                    if (notificationsAllowed)
                                    {
                                        Toast.makeText(context, context.getResources().getString(R.string.toast_successfully_deleted),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        },
                        context.getResources().getString(R.string.tasks_dialog_negative_button_delete_all_tasks),
                        null
                );

        // The tag names this dialog in the fragment manager.
        deleteAllGeneralTasksConfirmDialog.show(((AppCompatActivity)context).getFragmentManager(), "deleteAllGeneralTasksConfirmDialog");
    }

    /**
     * Deletes the tasks of all courses and reloads the list with code 0 and a null query, the same
     * filter the semester listener uses for "All"; the adapter must not be null.
     */
    public static void deleteAllTasksOfAllCourses(final Context context,
                                                  final TasksRecyclerViewCursorAdapter tasksRecyclerViewCursorAdapter,
                                                  final DBAdapter databaseAdapter)
    {
        //Show alert dialog with a positive & a negative button with the corresponding tasks;
        //positive is for deleting all tasks & negative for cancelling.
        DialogFragment deleteAllTasksOfAllCoursesConfirmDialog =
                GlobalActions.StaticDialogFragment.newConfirmationInstance(
                        R.mipmap.ic_warning_black_24dp,
                        context.getResources().getString(R.string.tasks_dialog_title_delete_all_tasks),
                        context.getResources().getString(R.string.tasks_dialog_message_delete_all_tasks_of_all_courses),
                        context.getResources().getString(R.string.tasks_dialog_positive_button_delete_all_tasks),
                        new DialogInterface.OnClickListener()
                        {
                            // The deletion and the adapter refresh run only inside the
                            // positive-button listener.
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                //Delete all tasks of all courses from database
                                databaseAdapter.deleteAllFromTasksForAllCourses();

                                //Update recycler view after deletion
                                tasksRecyclerViewCursorAdapter.notifyTasksDeleted(TasksRecyclerViewCursorAdapter.REQUEST_ALL_TASKS, null);

                                //For the Tasks & Dashboard activities, we notify the user through the RecyclerView;
                                //for the other activities a toast is used (if the settings allow it) instead
                                if (!(context instanceof Tasks) && !(context instanceof Dashboard))
                                {
                                    // Toast branch for activities other than Tasks and Dashboard.
                                    SharedPreferences getPrefs;
                                    boolean notificationsAllowed;

                                    //Retrieve notification settings to know if the user allowed toasts
                                    getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                                    notificationsAllowed = getPrefs.getBoolean("pref_notif_display_toasts", true);

                                    //Inform user that the tasks have been successfully deleted.
                                    if (notificationsAllowed)
                                    {
                                        Toast.makeText(context, context.getResources().getString(R.string.toast_successfully_deleted),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        },
                        context.getResources().getString(R.string.tasks_dialog_negative_button_delete_all_tasks),
                        null
                );

        // The context must be an AppCompatActivity for the fragment manager lookup.
        deleteAllTasksOfAllCoursesConfirmDialog.show(((AppCompatActivity)context).getFragmentManager(), "deleteAllTasksOfAllCoursesConfirmDialog");
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled add or modify screen leaves the list as
     * it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
        {
            switch(requestCode)
            {
                //Called after adding a course
                case Courses.REQUEST_CODE_ADD_COURSE:
                    //Populate course spinner
                    populateCourseSpinner();

                    //Get the title of the course received by the bundle
                    String selectedCourseTitle = databaseAdapter.getCourseTitle(data.getExtras().getLong("courseID"));

                    //Set the received course as the selected one
                    courseTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(courseTitleSpinner, selectedCourseTitle), true);

                    // Adding a course sends no adapter notification, so the snackbar is shown here
                    // instead of by the data observer.
                    if(notificationsAllowed)
                    {
                        Snackbar.make(coordinatorLayout, R.string.snackbar_msg_successfully_added, Snackbar.LENGTH_LONG).show();
                    }
                    break;

                //Called after adding a semester
                case AddModifySemesterTerm.KEY_ADD_SEMESTER:
                    // The semester list is rebuilt so that the new title exists before it is
                    // selected by that title.
                    populateSemesterSpinner();

                    String selectedSemesterTitle = databaseAdapter.getSemesterTitle(data.getExtras().getLong("semesterID"));

                    // The new semester is selected without animation; the snackbar below tells the
                    // user it is now the current one.
                    semesterTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(semesterTitleSpinner, selectedSemesterTitle), false);

                    if(notificationsAllowed)
                    {
                        Snackbar.make(coordinatorLayout, R.string.snackbar_msg_successfully_added_set_current, Snackbar.LENGTH_LONG).show();
                    }
                    break;

                //Called after adding or modifying a task
                case REQUEST_CODE_ADD_TASK:
                case REQUEST_CODE_MODIFY_TASK:
                    // The list is sorted, so the added or modified task may sit anywhere in it (or
                    // leave it): the current request is reloaded rather than one position notified.
                    repopulateTasksList(tasksRecyclerViewCursorAdapter.getTasksRequestCode(), tasksRecyclerViewCursorAdapter.getTasksRequestQuery());

                    if(notificationsAllowed)
                    {
                        Snackbar.make(coordinatorLayout, requestCode == REQUEST_CODE_ADD_TASK ? R.string.snackbar_msg_successfully_added : R.string.snackbar_msg_successfully_modified, Snackbar.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * The first back press closes an open drawer; only when it is closed does back leave the
     * activity.
     */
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tasks, menu);

        //Search menu item
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The menu's search item must declare a support SearchView as its action view for this
        // cast to hold.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        //Register listener for detecting changes while typing
        mSearchView.setOnQueryTextListener(this);
        // Expanding the search hides the FAB and title and collapses the toolbar; collapsing
        // reverses each of these steps.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                //Hide the no. of results of search field
                tvSearchNoOfTasks.setVisibility(View.GONE);

                //On search view close, show the FAB again
                FAB_actionAddTask.show();

                //On 'Collapse', we expand the Toolbar again
                GlobalActions.expandToolbar(appBarLayout, coordinatorLayout);

                //Show the title of the activity again
                collapsingToolbarLayout.setTitleEnabled(true);

                //When exiting search, we set the semester spinner to ALL and in turn
                //this populates the recycler view with the tasks of all semesters
                semesterTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(semesterTitleSpinner, "All"));

                // Selecting "All" goes through the semester listener, which reloads code 0 and so
                // replaces the search results with all tasks.
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                //Show the no. of results of search field
                tvSearchNoOfTasks.setVisibility(View.VISIBLE);

                //Hide the FAB when searching
                FAB_actionAddTask.hide();

                //On 'Expand', we collapse the Toolbar
                GlobalActions.collapseToolbar(appBarLayout, coordinatorLayout);

                //Hide the title of the activity while searching
                collapsingToolbarLayout.setTitleEnabled(false);

                // While searching, the list follows onQueryTextChange with code 4.
                return true;  // Return true to expand action view
            }
        });

        // The menu is inflated before calling through, so it is shown by the action bar.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every branch falls through to the superclass call, so the return value comes from there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                /* Open navigation drawer */
                Drawer.openDrawer(GravityCompat.START);
                break;

            case R.id.action_settings:
                GlobalActions.openSettings(this);
                break;

            case R.id.action_search:
                // Opens the search field ready for typing instead of leaving it as an icon.
                mSearchView.setIconified(false);
                break;

            case R.id.action_add_semester:
                // Its result arrives in onActivityResult, where the new semester is added and
                // selected.
                Semesters.addSemester(Tasks.this);
                break;

            case R.id.action_add_course:
                //Selected semester's ID
                long semesterID;

                // The course goes to the selected semester when it is a real one; under "All" or
                // "General" it is added with semester ID -1.
                String selectedSemester = semesterTitleSpinner.getSelectedItem().toString();

                //A constructed semester is selected, so the course is added to it
                if(!selectedSemester.equals("All") && !selectedSemester.equals("General"))
                {
                    semesterID = databaseAdapter.getSemesterID(selectedSemester);
                    Courses.addCourse(Tasks.this, semesterID);
                }
                //Otherwise the course is added without a semester
                else
                {
                    Courses.addCourse(Tasks.this, -1L);
                }
                break;

            // Same semester and course resolution as the floating add button: an empty course
            // title when the course spinner is hidden and semester -2 for "All".
            case R.id.action_add_task:
                String selectedCourse = "";
                if(courseTitleSpinner.getVisibility() == View.VISIBLE)
                {
                    selectedCourse = courseTitleSpinner.getSelectedItem().toString();
                }

                String taskSemesterTitle = semesterTitleSpinner.getSelectedItem().toString();

                long taskSemesterID = ALL_TASKS;
                if(!taskSemesterTitle.equals("All"))
                {
                    taskSemesterID= databaseAdapter.getSemesterID(taskSemesterTitle);
                }

                long courseID = databaseAdapter.getCourseID(selectedCourse);

                //Start activity to add a task
                addTask(Tasks.this, taskSemesterID, courseID);
                break;

            // "General" clears the general tasks, "All" the tasks of all courses, and a specific
            // course title clears that course's tasks; when "All semester tasks" is selected, or
            // the semester has no courses (its course spinner is hidden and empty), no dialog is
            // shown.
            case R.id.action_delete_all_tasks:
                String selectedSemesterTitle = semesterTitleSpinner.getSelectedItem().toString();

                String selectedCourseTitle = courseTitleSpinner.getVisibility() == View.VISIBLE ? courseTitleSpinner.getSelectedItem().toString() : "All semester tasks";

                if(selectedSemesterTitle.equals("General"))
                {
                    deleteAllGeneralTasks(Tasks.this, tasksRecyclerViewCursorAdapter, databaseAdapter);
                }
                else if(selectedSemesterTitle.equals("All"))
                {
                    deleteAllTasksOfAllCourses(Tasks.this, tasksRecyclerViewCursorAdapter, databaseAdapter);
                }
                else if(!selectedCourseTitle.equals("All semester tasks"))
                {
                    deleteAllTasksOfCourse(Tasks.this, tasksRecyclerViewCursorAdapter, databaseAdapter.getCourseID(selectedCourseTitle), databaseAdapter);
                }

                break;

            case R.id.action_exit:
                // Exit is handled by GlobalActions rather than by finishing this activity
                // directly.
                GlobalActions.exitApp(Tasks.this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The list already follows every keystroke, so submitting only echoes the query as a toast
     * when allowed; returning true marks the submit as handled by this listener.
     */
    @Override
    public boolean onQueryTextSubmit(String s)
    {
        if(notificationsAllowed)
        {
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        }

        return true;
    }

    /**
     * Each text change reloads the list with code 4 and the current text. Returning false lets the
     * SearchView carry out its default handling.
     */
    @Override
    public boolean onQueryTextChange(String searchQuery)
    {
        repopulateTasksList(TasksRecyclerViewCursorAdapter.REQUEST_SEARCH_TASKS, searchQuery);

        // Example: three matching tasks show "(3) Tasks".
        tvSearchNoOfTasks.setText(String.format("(%d) Tasks", tasksRecyclerViewCursorAdapter.getItemCount()));

        return false;
    }

}
