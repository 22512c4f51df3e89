/*
 * Shows the user's recorded lectures in a RecyclerView, narrowed by a semester spinner, a course
 * spinner, audio/video buttons and a toolbar search box, and offers static helpers that other
 * screens reuse to play, add, edit and delete lectures. Every filter change goes through
 * repopulateLecturesList, which passes an integer request code and a query string to the cursor
 * adapter, then updates the empty-list suggestion card and the audio/video counters from the
 * adapter's current code. The semester spinner must be filled before the course spinner, because
 * the course spinner reads the current semester. One DBAdapter is opened in onCreate, shared with
 * the adapter, the drawer listener and the static helpers, and closed in onDestroy. Lecture files
 * sit under external storage in one folder per course, and their paths are rebuilt from database
 * rows.
 */
package com.dorrolio.android.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolio.android.R;
import com.dorrolio.android.adapters.LecturesRecyclerViewCursorAdapter;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.GlobalActions;
import com.dorrolio.android.util.NavigationDrawerClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnQueryTextListener so the toolbar search box drives the list directly through
 * onQueryTextChange and onQueryTextSubmit below.
 */
public class Lectures extends AppCompatActivity implements SearchView.OnQueryTextListener {
    public static final String ACTION_RECORD_AUDIO_LECTURE = "recordAudioLecture";

    /**
     * playLecture and refreshNoOfLectures compare the stored type against these exact strings, so
     * a lecture whose type matches neither is never played and never counted.
     */
    public static final String LECTURE_TYPE_AUDIO = "Audio";
    public static final String LECTURE_TYPE_VIDEO = "Video";
    /**
     * File name suffixes for the two lecture types; playLecture sends the matching MIME types
     * audio/3gp and video/mp4.
     */
    public static final String LECTURE_AUDIO_FILE_FORMAT = ".3gp";
    public static final String LECTURE_VIDEO_FILE_FORMAT = ".mp4";
    public static final String KEY_LECTURE_TITLE = "lectureTitle";
    public static final String KEY_LECTURE_TIME = "lectureTime";
    public static final String KEY_LECTURE_TYPE = "lectureType";
    public static final String KEY_LECTURE_NO = "lectureNo";
    public static final String KEY_LECTURE_FILEPATH = "lectureFilePath";
    public static final String KEY_LECTURE_DESCRIPTION = "lectureDescription";
    public static final String KEY_LECTURE_ID = "lectureID";

    /**
     * Codes handed to startActivityForResult. onActivityResult tells results apart only by these
     * numbers, so they must stay distinct from each other and from the codes 1 and 3 that it also
     * handles.
     */
    public static final int REQUEST_CODE_ADD_LECTURE = 217;
    public static final int REQUEST_CODE_MODIFY_LECTURE = 225;
    public static final int REQUEST_CODE_RECORD_AUDIO_LECTURE = 748;
    public static final int REQUEST_CODE_RECORD_VIDEO_LECTURE = 384;
    /**
     * Negative sentinels that stand in for database IDs. ALL_LECTURES is sent as the semester ID
     * when 'All' is selected, and GENERAL_LECTURES marks lectures without a course and maps to the
     * fixed 'General' folder in getLecturesPathForCourse.
     */
    public static final int ALL_LECTURES = -2;
    public static final int GENERAL_LECTURES = -1;
    public DrawerLayout Drawer;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ActionBarDrawerToggle mDrawerToggle;
    private SearchView mSearchView;
    private Toolbar toolbar;
    NavigationView navigationView;
    /**
     * Read once in onCreate, so a change to the toast preference reaches the snackbars here only
     * after the activity is recreated; the static delete helpers read the preference again on
     * every call.
     */
    private SharedPreferences getPrefs;
    private boolean notificationsAllowed;
    //UI References
    private CoordinatorLayout coordinatorLayout;
    FloatingActionButton FAB_actionAddLecture;
    TextView tvSearchNoOfLectures, tvNoOfAudioLectures, tvNoOfVideoLectures;
    Spinner semesterTitleSpinner, courseTitleSpinner;
    CardView cvSuggestionMessage;
    TextView tvLecturesSuggestionMessage;
    RelativeLayout bShowVideoLectures, bShowAudioLectures;


    /**
     * True while an unfiltered view (request code 0, 2 or 3) is shown. onBackPressed uses it to
     * choose between undoing a filter and leaving the activity.
     */
    private boolean areAllLecturesShown;

    /**
     * Opened in onCreate and closed in onDestroy. The cursor adapter and the navigation listener
     * get this same instance, so none of them may query it after the activity is destroyed.
     */
    DBAdapter databaseAdapter;

    RecyclerView rvLecturesFromDB;
    /**
     * Holds the current request code and query; getLecturesRequestCode() and
     * getLecturesRequestQuery() are read back to pick the suggestion text and which counters to
     * show.
     */
    LecturesRecyclerViewCursorAdapter lecturesRecyclerViewCursorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lectures);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);

        /* Collapsing toolbar layout */
        appBarLayout = (AppBarLayout)findViewById(R.id.appbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorSchemeDark));
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.colorSchemeDarker));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.colorSchemeInvert));

        // Opened before the navigation listener and the cursor adapter below receive it, since
        // both are given the open instance.
        databaseAdapter = new DBAdapter(this);
        databaseAdapter.open();

        getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so feedback snackbars show until the user turns the preference off.
        notificationsAllowed = getPrefs.getBoolean("pref_notif_display_toasts", true);

        Drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationDrawerClickListener(this, Drawer, navigationView, coordinatorLayout, databaseAdapter));

        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        Drawer.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();  //for displaying hamburger icon to show navigation drawer

        FAB_actionAddLecture = (FloatingActionButton)findViewById(R.id.fabActionAddLecture);

        tvSearchNoOfLectures = (TextView)findViewById(R.id.tvSearchNoOfLectures);
        bShowVideoLectures = (RelativeLayout)findViewById(R.id.bShowVideoLectures);
        bShowAudioLectures = (RelativeLayout)findViewById(R.id.bShowAudioLectures);
        tvNoOfAudioLectures = (TextView)findViewById(R.id.tvNoOfAudioLectures);
        tvNoOfVideoLectures = (TextView)findViewById(R.id.tvNoOfVideoLectures);
        tvLecturesSuggestionMessage = (TextView)findViewById(R.id.tvLecturesSuggestionMessage);
        cvSuggestionMessage = (CardView)findViewById(R.id.cvSuggestionMessage);

        courseTitleSpinner = (Spinner)findViewById(R.id.ddCourseTitle);
        semesterTitleSpinner = (Spinner)findViewById(R.id.ddSemesterTitle);

        rvLecturesFromDB = (RecyclerView)findViewById(R.id.rvLecturesFromDB);

        rvLecturesFromDB.setHasFixedSize(true);
        rvLecturesFromDB.setLayoutManager(new LinearLayoutManager(this));
        rvLecturesFromDB.setItemAnimator(new DefaultItemAnimator());

        // Created before the data observer and the spinners are set up, because each of them
        // repopulates or observes this adapter.
        lecturesRecyclerViewCursorAdapter = new LecturesRecyclerViewCursorAdapter(this, databaseAdapter, LecturesRecyclerViewCursorAdapter.REQUEST_ALL_LECTURES, null, com.dorrolio.android.R.layout.template_course_lecture_list_item);

        rvLecturesFromDB.setAdapter(lecturesRecyclerViewCursorAdapter);

        // Runs before any spinner filter is applied, so the card reflects whatever the adapter
        // holds right after construction.
        manageSuggestionMessage();
        areAllLecturesShown = true;

        // Turns adapter notifications into UI feedback: counters, suggestion card and a snackbar
        // for each removal or change. Removal checks the card again, because the last row may
        // just have gone.
        lecturesRecyclerViewCursorAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                refreshNoOfLectures();
                manageSuggestionMessage();
                if(notificationsAllowed)
                    Snackbar.make(coordinatorLayout, R.string.snackbar_msg_successfully_deleted, Snackbar.LENGTH_LONG).show();
                super.onItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                if(notificationsAllowed)
                    Snackbar.make(coordinatorLayout, R.string.snackbar_msg_successfully_modified, Snackbar.LENGTH_LONG).show();
                super.onItemRangeChanged(positionStart, itemCount);
            }
        });

        // The semester spinner is filled first because populateCourseSpinner reads its selected
        // item; its fixed first entry 'All' makes that selection non-null.
        populateSemesterSpinner(); //Populate the semester spinner with semesters from database.
        populateCourseSpinner();

        // If a course title was passed in through the Intent, pre-select it; its semester is
        // selected first, since the course spinner lists only that semester's courses.
        if(getIntent().getExtras() != null)
        {
            String courseTitle = getIntent().getExtras().getString("TitleCourseKey");
            semesterTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(semesterTitleSpinner, databaseAdapter.getSemesterTitle(databaseAdapter.getCourseSemesterID(databaseAdapter.getCourseID(courseTitle)))), false);
            populateCourseSpinner();
            courseTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(courseTitleSpinner, courseTitle));
        }

        // Listeners are attached only after both spinners are filled and any course passed in the
        // Intent has been pre-selected.
        setItemSelectedListenerOnSemestersSpinner(); //listen to changes made to spinner item selections
        setItemSelectedListenerOnCoursesSpinner();

        registerOnItemClicks(); //listen to view clicks
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen in the drawer menu each time it comes back to the foreground.
        navigationView.getMenu().findItem(R.id.drawer_lectures).setChecked(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(Drawer.isDrawerOpen(GravityCompat.START)) //if drawer is open, close it
            Drawer.closeDrawers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the adapter is closed, so the static helpers that were given it must not run
        // any more.
        databaseAdapter.close();
    }

    /**
     * Populates the semestersTitle spinner with 'All', 'General' and the semester titles in the database.
     */
    private void populateSemesterSpinner() {
        // Column 1 of each returned row holds the semester title, read in the loop below.
        Cursor semestersCursor = databaseAdapter.getAllFromSemesters("semesterTitle");
        // Lets the activity deactivate and close the cursor along with its own lifecycle, which is
        // why it is not closed here.
        startManagingCursor(semestersCursor); //let this activity manage the cursor

        List<String> semesters = new ArrayList<String>();
        // 'All' and 'General' always take positions 0 and 1, so the spinner is never empty and
        // starts on 'All'; stored titles follow from position 2. Elsewhere these two entries are
        // recognised only by comparing strings, so a stored semester with either title is handled
        // as the fixed entry.
        semesters.add("All");
        semesters.add("General");
        // With an empty cursor the spinner holds just the two fixed entries.
        if(semestersCursor.moveToFirst()) {
            do
            {
                semesters.add(semestersCursor.getString(DBAdapter.COLUMN_NO_SEMESTER_TITLE));
            } while(semestersCursor.moveToNext());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.template_spinner_semesters_large, semesters);
        dataAdapter.setDropDownViewResource(R.layout.template_quickcheck_spinner_grades_and_gpa_dropdown_list_item);

        semesterTitleSpinner.setAdapter(dataAdapter);
    }

    /**
     * Populates the Course title spinner with course titles in the selected Semester.
     * This method should be called after selecting a semester from the Semester spinner.
     * If there are no courses for the semester, the lectures of the semester are shown and the spinner is hidden.
     */
    private void populateCourseSpinner() {
        // Made visible first to undo an earlier hide; the end of the method hides it again if no
        // course entries result.
        courseTitleSpinner.setVisibility(View.VISIBLE);

        Cursor coursesCursor = null;
        // Precondition: the semester spinner already has an adapter, otherwise getSelectedItem
        // returns null and toString throws.
        String semester = semesterTitleSpinner.getSelectedItem().toString();

        List<String> courses = new ArrayList<String>();
        // 'All' and 'General' have no course rows, so the cursor stays null for them and the
        // course list stays empty.
        switch(semester) {
            case "All":
            case "General":
                break;
            default:
                coursesCursor = databaseAdapter.getAllFromCourses(databaseAdapter.getSemesterID(semester));
                // The leading entry is added only when the semester has at least one course.
                // Example: a semester with courses A and B gives ['All semester lectures', 'A',
                // 'B'], and a semester without courses gives an empty list.
                if(coursesCursor != null && !coursesCursor.isAfterLast() && coursesCursor.getCount() > 0) //if the cursor has content
                    courses.add("All semester lectures");
                break;
        }
        // moveToFirst also fails on an empty cursor, so a semester without courses takes the else
        // branch just like 'All' and 'General'.
        if(coursesCursor != null && coursesCursor.moveToFirst()) {
            do
            {
                // Column 2 of a course row holds the course title.
                courses.add(coursesCursor.getString(DBAdapter.COLUMN_NO_COURSE_TITLE));
            } while(coursesCursor.moveToNext());
        }
        else {
            // With nothing to choose in the course spinner, the list shows the whole selection
            // with code 2. The hint to add a course first appears only for a real semester, not
            // for the two fixed entries.
            repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_LECTURES, semester);
            if(!semester.equals("General") && !semester.equals("All"))
                Snackbar.make(coordinatorLayout, R.string.toast_add_course_first, Snackbar.LENGTH_LONG).show();
        }
        if(coursesCursor != null)
            coursesCursor.close();


        // Setting a new adapter puts the selection on position 0, which for a semester with
        // courses is 'All semester lectures'; once the spinner reports that selection, the course
        // listener loads the semester's lectures.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.template_spinner_notes_activity_courses, courses);
        dataAdapter.setDropDownViewResource(R.layout.template_quickcheck_spinner_grades_and_gpa_dropdown_list_item);

        courseTitleSpinner.setAdapter(dataAdapter);

        // The count is either 0 or at least 2, since the leading entry is only added together with
        // at least one course, so in practice the spinner is hidden only when it is empty.
        if(dataAdapter.getCount() <= 1)
            courseTitleSpinner.setVisibility(View.GONE);
    }

    /**
     * Listen to changes to the semesterSpinner item selection.
     * Changing the semester selection causes items to be repopulated. When the semester is 'All', ALL lectures are displayed;
     * when the semester is 'General', general lecs are displayed; and when a particular semester is selected,
     * the course spinner is repopulated for that semester.
     */
    private void setItemSelectedListenerOnSemestersSpinner() {
        semesterTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                if(semesterTitleSpinner.getSelectedItem().toString().equals("General")) //repopulate recycler with all lec's in general
                {
                    // 'General' uses code 1, which repopulateLecturesList counts as a filtered
                    // view, so Back from here reloads the list instead of leaving.
                    repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_GENERAL_LECTURES, "General");
                    courseTitleSpinner.setVisibility(View.GONE);
                }
                else if(semesterTitleSpinner.getSelectedItem().toString().equals("All")) //repopulate recycler with ALL lec's
                {
                    // Code 0 with a null query lists every lecture; 'All' has no courses to offer,
                    // so the course spinner is hidden.
                    repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_ALL_LECTURES, null);
                    courseTitleSpinner.setVisibility(View.GONE);
                }
                else {
                    // For a real semester the course spinner is rebuilt; the list is then reloaded
                    // either by the course listener or by populateCourseSpinner itself when the
                    // semester has no courses.
                    populateCourseSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Listen to changes to the courseSpinner item selection.
     * Changing the course selection causes lectures shown in the RecyclerView to be repopulated according to the course selection.
     */
    private void setItemSelectedListenerOnCoursesSpinner() {
        courseTitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                String semester = semesterTitleSpinner.getSelectedItem().toString();
                String course = courseTitleSpinner.getSelectedItem().toString();

                // The leading entry is recognised by its exact text. Any other entry is treated as
                // a course title and passed on with code 3.
                if(course.equals("All semester lectures")) {
                    repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_LECTURES, semester);
                }
                else {
                    repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_LECTURES, course);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Single entry point for changing what the list shows. Codes as used in this class: 0 all, 1
     * general, 2 semester, 3 course, 4 search, 6/7 all audio/video, 8/9 semester audio/video,
     * 10/11 course audio/video. searchQuery carries the semester title, course title or search
     * text that the code needs, and is null for 0, 6 and 7.
     */
    private void repopulateLecturesList(int lecturesRecyclerRequestCode, String searchQuery) {
        switch(lecturesRecyclerRequestCode)
        {
            case LecturesRecyclerViewCursorAdapter.REQUEST_ALL_LECTURES:
            case LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_LECTURES:
            case LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_LECTURES:
                // Only the unfiltered views 0, 2 and 3 count as showing everything. General,
                // search and every audio/video filter set the flag to false, so Back first undoes
                // them.
                areAllLecturesShown = true;
                break;
            default:
                areAllLecturesShown = false;
                break;
        }
        // The adapter is reloaded first because the card and the counters both read its new item
        // count and request code.
        lecturesRecyclerViewCursorAdapter.repopulateItems(lecturesRecyclerRequestCode, searchQuery);
        manageSuggestionMessage();
        refreshNoOfLectures();
    }

    /**
     * When the list is empty the card shows a text chosen for the current request code, otherwise
     * it is hidden. Example: an empty course video filter (code 11) shows the course-video hint.
     */
    private void manageSuggestionMessage() {
        if(lecturesRecyclerViewCursorAdapter.getItemCount() == 0) {
            cvSuggestionMessage.setVisibility(View.VISIBLE);
            tvLecturesSuggestionMessage.setText(getResources().getString(getAppropriateSuggestionMessage()));
        }
        else
            cvSuggestionMessage.setVisibility(View.GONE);
    }

    /**
     * Maps the adapter's current request code to a string resource. Codes with no case, such as 5
     * or 12 used by deleteLecture, fall back to the all-lectures message.
     */
    private int getAppropriateSuggestionMessage() {
        int suggestionMessageResource;
        switch(lecturesRecyclerViewCursorAdapter.getLecturesRequestCode())
        {
            case LecturesRecyclerViewCursorAdapter.REQUEST_ALL_LECTURES:
                suggestionMessageResource = R.string.lectures_suggestion_message_all_lectures;
                break;
            case LecturesRecyclerViewCursorAdapter.REQUEST_ALL_AUDIO_LECTURES:
                suggestionMessageResource = R.string.lectures_suggestion_message_all_audio_lectures;
                break;
            case LecturesRecyclerViewCursorAdapter.REQUEST_ALL_VIDEO_LECTURES:
                suggestionMessageResource = R.string.lectures_suggestion_message_all_video_lectures;
                break;
            case LecturesRecyclerViewCursorAdapter.REQUEST_GENERAL_LECTURES:
                suggestionMessageResource = R.string.lectures_suggestion_message_general_lectures;
                break;
            case LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_LECTURES:
                suggestionMessageResource = R.string.lectures_suggestion_message_semester_lectures;
                break;
            case LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_AUDIO_LECTURES:
                suggestionMessageResource = R.string.lectures_suggestion_message_semester_audio_lectures;
                break;
            case LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_VIDEO_LECTURES:
                suggestionMessageResource = R.string.lectures_suggestion_message_semester_video_lectures;
                break;
            case LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_LECTURES:
                suggestionMessageResource = R.string.lectures_suggestion_message_course_lectures;
                break;
            case LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_AUDIO_LECTURES:
                suggestionMessageResource = R.string.lectures_suggestion_message_course_audio_lectures;
                break;
            case LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_VIDEO_LECTURES:
                suggestionMessageResource = R.string.lectures_suggestion_message_course_video_lectures;
                break;
            case LecturesRecyclerViewCursorAdapter.REQUEST_SEARCH_LECTURES:
                suggestionMessageResource = R.string.lectures_suggestion_message_search_result;
                break;
            default:
                suggestionMessageResource = R.string.lectures_suggestion_message_all_lectures;
                break;
        }
        return suggestionMessageResource;
    }

    private void registerOnItemClicks() {
        FAB_actionAddLecture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title is used when the course spinner is hidden, that is for 'All',
                // 'General' or a semester without courses; whatever getCourseID returns for it
                // becomes the course ID sent to the add screen.
                String course = "";
                if(courseTitleSpinner.getVisibility() == View.VISIBLE) //if spinner not hidden
                    course = courseTitleSpinner.getSelectedItem().toString(); //pick the new course.
                String semester = semesterTitleSpinner.getSelectedItem().toString();
                // 'All' has no database row, so the ALL_LECTURES sentinel (-2) stands in for its
                // ID; 'General' is still looked up by its title.
                long semesterID = ALL_LECTURES;
                if(!semester.equals("All"))
                    semesterID = databaseAdapter.getSemesterID(semester);
                addLecture(Lectures.this, semesterID, databaseAdapter.getCourseID(course));
            }
        });

        // The video and audio buttons reapply the current spinner scope with a type filter.
        // 'General' uses the semester code with 'General' as query, 'All' uses the global code,
        // and a real semester uses either the semester or the course code, depending on the course
        // selection (the semester code when its course spinner is hidden for want of courses).
        // Video uses 7, 9 and 11; audio uses 6, 8 and 10.
        bShowVideoLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String semesterTitle = semesterTitleSpinner.getSelectedItem().toString();
                if(semesterTitle.equals("General")) //if 'General' is selected on the semesters spinner, show general lectures
                    repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_VIDEO_LECTURES, "General");
                else if(semesterTitle.equals("All")) {
                    repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_ALL_VIDEO_LECTURES, null);
                }
                else {
                    try {
                        String courseTitle = courseTitleSpinner.getVisibility() == View.VISIBLE ? courseTitleSpinner.getSelectedItem().toString() : "All semester lectures";
                        if(courseTitle.equals("All semester lectures")) {
                            repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_VIDEO_LECTURES, semesterTitle);
                        }
                        else {
                            repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_VIDEO_LECTURES, courseTitle);
                        }

                    } catch (NullPointerException ignored) { }
                }
            }
        });

        bShowAudioLectures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String semesterTitle = semesterTitleSpinner.getSelectedItem().toString();
                if(semesterTitle.equals("General")) //if 'General' is selected on the semesters spinner, show general lectures
                    repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_AUDIO_LECTURES, "General");
                else if(semesterTitle.equals("All")) {
                    repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_ALL_AUDIO_LECTURES, null);
                }
                else {
                    try {
                        String courseTitle = courseTitleSpinner.getVisibility() == View.VISIBLE ? courseTitleSpinner.getSelectedItem().toString() : "All semester lectures";
                        if(courseTitle.equals("All semester lectures")) {
                            repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_AUDIO_LECTURES, semesterTitle);
                        }
                        else {
                            repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_AUDIO_LECTURES, courseTitle);
                        }
                    } catch (NullPointerException ignored) { }
                }
            }
        });
    }

    /**
     * Opens a stored lecture in an external player chosen by the system. The path comes from the
     * lecture's row, the file is wrapped in a content URI through the FileProvider authority, and
     * the intent grants the receiving app read access to that URI. Types other than Audio and
     * Video do nothing.
     */
    public static void playLecture(Context context, long lectureID, String lectureType, DBAdapter databaseAdapter) {
        // When external storage is not mounted, a toast is shown and nothing is played, since the
        // lecture's file cannot be reached.
        String sdPathState = Environment.getExternalStorageState();
        if(!sdPathState.equals(Environment.MEDIA_MOUNTED)) {
            try
            {
                throw new IOException("SD Card is not mounted.  It is " + sdPathState + ".");
            } catch (IOException e) {
                Toast.makeText(context, "SD Card is not found", Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (lectureType.equals(LECTURE_TYPE_AUDIO)) {
            File audio = new File(getLecturesPathForLecture(context, lectureID, databaseAdapter));
            audio.setReadable(true, false); //make file readable to other apps
            // The authority must match a FileProvider declared for the app whose configured paths
            // cover this file, otherwise getUriForFile throws IllegalArgumentException.
            Uri audioUri = FileProvider.getUriForFile(context, "com.dorrolio.android.fileprovider", audio);
            Intent audioOpeningIntent = new Intent();
            // Without this flag the receiving player would have no permission to open the content
            // URI.
            audioOpeningIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            audioOpeningIntent.setAction(android.content.Intent.ACTION_VIEW);
            audioOpeningIntent.setDataAndType(audioUri, "audio/3gp");
            // If no installed app accepts this MIME type, startActivity throws
            // ActivityNotFoundException to the caller.
            context.startActivity(audioOpeningIntent);
        }

        else if (lectureType.equals(LECTURE_TYPE_VIDEO)) {
            File video = new File(getLecturesPathForLecture(context, lectureID, databaseAdapter));
            video.setReadable(true, false); //make file readable to other apps
            Uri videoUri = FileProvider.getUriForFile(context, "com.dorrolio.android.fileprovider", video);
            Intent videoOpeningIntent = new Intent();
            videoOpeningIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            videoOpeningIntent.setAction(android.content.Intent.ACTION_VIEW);
            videoOpeningIntent.setDataAndType(videoUri, "video/mp4");
            context.startActivity(videoOpeningIntent);
        }
    }

    /**
     * Returns a string representing the path to the Lectures folder in device storage for this app.
     */
    @NonNull
    protected static String getLecturesPath(Context context) {
        // Example: with external storage at /storage/emulated/0, this gives
        // /storage/emulated/0/<app_name>/Lectures. The folder name comes from the app_name string
        // resource, so changing that resource changes where lectures are looked for.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getResources().getString(R.string.app_name) + File.separator + "Lectures";
    }

    /**
     * Returns a string representing the path to a course in the Lectures folder.
     * @param courseID the course for which the path should be returned
     */
    @NonNull
    protected static String getLecturesPathForCourse(Context context, long courseID, DBAdapter databaseAdapter) {
        // GENERAL_LECTURES (-1) maps to the fixed 'General' folder; any other ID becomes a folder
        // named after the course's current title, looked up at call time.
        return courseID == GENERAL_LECTURES ? getLecturesPath(context) + File.separator + "General" : getLecturesPath(context) + File.separator + databaseAdapter.getCourseTitle(courseID);
    }

    /**
     * Returns a string representing the path to a lecture in the Lectures folder.
     * @param lectureID the ID of the lecture for which the path should be returned
     */
    @NonNull
    public static String getLecturesPathForLecture(Context context, long lectureID, DBAdapter databaseAdapter) {
        // The cursor is read without being moved, so getFromLectures must return it already on the
        // lecture's row; column 2 holds the course ID and column 8 the stored file name.
        Cursor lecture = databaseAdapter.getFromLectures(lectureID);
        long courseID = lecture.getLong(DBAdapter.COLUMN_NO_LECTURE_COURSE_ID);
        String lectureFileName = lecture.getString(DBAdapter.COLUMN_NO_LECTURE_FILEPATH);
        // Closed before getLecturesPathForCourse runs, since that call runs its own query for the
        // course title.
        lecture.close();
        return getLecturesPathForCourse(context, courseID, databaseAdapter) + File.separator + lectureFileName;
    }

    /**
     * Starts an AddModifyLecture activity and passes the semesterID and courseID to the activity as data.
     *
     * @param semesterID
     *            The ID of the semester the lecture is added to.
     * @param courseID
     *            The ID of the course the lecture is added to.
     */
    public static void addLecture(Context context, long semesterID, long courseID)
    {
        // context must be an Activity because of the cast below; the result returns to that
        // activity's onActivityResult under REQUEST_CODE_ADD_LECTURE.
        Intent myIntent = new Intent(context, AddModifyLecture.class);

        Bundle dataToSend = new Bundle();
        dataToSend.putLong("semesterID", semesterID);
        dataToSend.putLong("courseID", courseID);
        myIntent.putExtras(dataToSend);

        // Adding and modifying start the same activity and differ only in this action string and
        // in the extras sent.
        myIntent.setAction("com.dorrolio.android.notes.action.ADD_LECTURE");
        ((Activity)context).startActivityForResult(myIntent, REQUEST_CODE_ADD_LECTURE);
    }

    /**
     * Modifies the lecture whose position in the RecyclerView is passed here.
     *
     * @param lecturePosition
     *            The lecture to be edited's position in the RecyclerView.
     */
    public static void modifyLecture(Context context, int lecturePosition, long lectureID)
    {
        Intent myIntent = new Intent(context, AddModifyLecture.class);

        Bundle dataToSend = new Bundle();
        dataToSend.putLong("lectureID", lectureID);
        // The position comes back in the result extras under this same key.
        dataToSend.putInt("com.dorrolio.android.adapters.key.LECTURE_POSITION_IN_RECYCLER_VIEW", lecturePosition);
        myIntent.putExtras(dataToSend);

        myIntent.setAction("com.dorrolio.android.notes.action.MODIFY_LECTURE");
        ((Activity)context).startActivityForResult(myIntent, REQUEST_CODE_MODIFY_LECTURE);
    }

    /**
     * After confirmation, deletes the lecture file and its database entry and notifies the Adapter
     * that the lecture at position [lecturePosition] has been removed.
     *
     * @param lecturePosition The position of the lecture to be deleted in the RecyclerView.
     */

    public static void deleteLecture(final Context context, final LecturesRecyclerViewCursorAdapter lecturesRecyclerViewCursorAdapter, final int lecturePosition, final long lectureID, final DBAdapter databaseAdapter) {
        // Nothing is deleted until the positive button is pressed; the negative button is given no
        // listener.
        DialogFragment deleteLectureConfirmDialog = GlobalActions.StaticDialogFragment.newConfirmationInstance(R.mipmap.ic_warning_black_24dp, context.getResources().getString(R.string.lectures_dialog_title_delete_lecture), context.getResources().getString(R.string.lectures_dialog_message_delete_lecture), context.getResources().getString(R.string.lectures_dialog_positive_button_delete_lecture), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The file path is worked out before the database row is removed, because
                // getLecturesPathForLecture reads the course ID and file name from that row.
                File lectureFile = new File(getLecturesPathForLecture(context, lectureID, databaseAdapter));
                // A missing file is skipped, so the row is still removed when the file is already
                // gone.
                if(lectureFile.exists())
                    lectureFile.delete();

                databaseAdapter.deleteFromLectures(lectureID); //delete from the database
                boolean notificationsAllowed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_notif_display_toasts", true); // Give feedback
                if(notificationsAllowed)
                    Toast.makeText(context, R.string.toast_successfully_deleted, Toast.LENGTH_LONG).show();

                // For code 5 the whole list is reloaded with code 12 instead of removing a single
                // row. Otherwise only the given position is removed, which the Lectures observer
                // turns into a counter refresh and a snackbar.
                if (lecturesRecyclerViewCursorAdapter.getLecturesRequestCode() == LecturesRecyclerViewCursorAdapter.REQUEST_RECENT_LECTURES) //repopulate the list to reflect the data change
                    lecturesRecyclerViewCursorAdapter.repopulateItems(LecturesRecyclerViewCursorAdapter.REQUEST_REPOPULATE_LECTURES, null);
                else {
                    lecturesRecyclerViewCursorAdapter.notifyLectureRemoved(lecturePosition); //tell the Adapter of the data change
                }
            }
        }, context.getResources().getString(R.string.lectures_dialog_negative_button_delete_lecture), null);

        // context must be an AppCompatActivity; the dialog is shown through its framework
        // FragmentManager under a fixed tag.
        deleteLectureConfirmDialog.show(((AppCompatActivity)context).getFragmentManager(), "deleteLectureConfirmDialog");
    }

    public static void deleteAllLecturesOfCourse(final Context context, final LecturesRecyclerViewCursorAdapter lecturesRecyclerViewCursorAdapter, final long courseID, final DBAdapter databaseAdapter) {
        // The title is looked up once, before confirmation, and later used as the query when the
        // adapter is told about the deletion.
        final String courseTitle = databaseAdapter.getCourseTitle(courseID);
        DialogFragment deleteAllLecturesOfCourseConfirmDialog = GlobalActions.StaticDialogFragment.newConfirmationInstance(R.mipmap.ic_warning_black_24dp, context.getResources().getString(R.string.lectures_dialog_title_delete_all_lectures), context.getResources().getString(R.string.lectures_dialog_message_delete_all_lectures), context.getResources().getString(R.string.lectures_dialog_positive_button_delete_all_lectures), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empties the course's folder, whose path depends on the course title as built by
                // getLecturesPathForCourse.
                File folder = new File(getLecturesPathForCourse(context, courseID, databaseAdapter));
                GlobalActions.deleteDirectoryContents(folder);

                // Files go first and rows second, matching the order in deleteLecture.
                databaseAdapter.deleteAllFromLecturesForCourse(courseID);

                // The adapter may be null when the caller has no lecture list; then only files and
                // rows change.
                if(lecturesRecyclerViewCursorAdapter != null)
                    lecturesRecyclerViewCursorAdapter.notifyLecturesDeleted(LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_LECTURES, courseTitle);
                //if delete was not done from Lectures activity or Dashboard, indicate with toast
                if(!(context instanceof Lectures || context instanceof Dashboard)) {
                    boolean notificationsAllowed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_notif_display_toasts", true);
                    if (notificationsAllowed)
                        Toast.makeText(context, R.string.toast_successfully_deleted, Toast.LENGTH_LONG).show();
                }

            }
        }, context.getResources().getString(R.string.lectures_dialog_negative_button_delete_all_lectures), null);
        deleteAllLecturesOfCourseConfirmDialog.show(((AppCompatActivity)context).getFragmentManager(), "deleteAllLecturesOfCourseConfirmDialog");
    }

    public static void deleteAllGeneralLectures(final Context context, final LecturesRecyclerViewCursorAdapter lecturesRecyclerViewCursorAdapter, final DBAdapter databaseAdapter) {
        DialogFragment deleteAllGeneralLecturesConfirmDialog = GlobalActions.StaticDialogFragment.newConfirmationInstance(R.mipmap.ic_warning_black_24dp, context.getResources().getString(R.string.lectures_dialog_title_delete_all_lectures), context.getResources().getString(R.string.lectures_dialog_message_delete_all_lectures), context.getResources().getString(R.string.lectures_dialog_positive_button_delete_all_lectures), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File folder = new File(getLecturesPathForCourse(context, GENERAL_LECTURES, databaseAdapter));
                GlobalActions.deleteDirectoryContents(folder);

                // General lectures are removed using GENERAL_LECTURES as a semester ID, while
                // their folder was found using the same value as a course ID.
                databaseAdapter.deleteAllFromLecturesForSemester(GENERAL_LECTURES);

                lecturesRecyclerViewCursorAdapter.notifyLecturesDeleted(LecturesRecyclerViewCursorAdapter.REQUEST_GENERAL_LECTURES, "General");
                //if delete was not done from Lectures activity or Dashboard, indicate with toast
                if(!(context instanceof Lectures || context instanceof Dashboard)) {
                    boolean notificationsAllowed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_notif_display_toasts", true);
                    if (notificationsAllowed)
                        Toast.makeText(context, R.string.toast_successfully_deleted, Toast.LENGTH_LONG).show();
                }
            }
        }, context.getResources().getString(R.string.lectures_dialog_negative_button_delete_all_lectures), null);
        deleteAllGeneralLecturesConfirmDialog.show(((AppCompatActivity)context).getFragmentManager(), "deleteAllGeneralLecturesConfirmDialog");
    }

    public static void deleteAllLecturesOfAllCourses(final Context context, final LecturesRecyclerViewCursorAdapter lecturesRecyclerViewCursorAdapter, final DBAdapter databaseAdapter) {
        DialogFragment deleteAllLecturesOfAllCoursesConfirmDialog = GlobalActions.StaticDialogFragment.newConfirmationInstance(R.mipmap.ic_warning_black_24dp, context.getResources().getString(R.string.lectures_dialog_title_delete_all_lectures), context.getResources().getString(R.string.lectures_dialog_message_delete_all_lectures), context.getResources().getString(R.string.lectures_dialog_positive_button_delete_all_lectures), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the whole Lectures folder, which holds the General folder and every
                // course folder.
                File folder = new File(getLecturesPath(context));
                GlobalActions.deleteDirectoryContents(folder);

                databaseAdapter.deleteAllFromLectures();

                lecturesRecyclerViewCursorAdapter.notifyLecturesDeleted(LecturesRecyclerViewCursorAdapter.REQUEST_ALL_LECTURES, null); //repopulate with all lectures, as 'All' is selected
                //if delete was not done from Lectures activity or Dashboard, indicate with toast
                if(!(context instanceof Lectures || context instanceof Dashboard)) {
                    boolean notificationsAllowed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_notif_display_toasts", true);
                    if (notificationsAllowed)
                        Toast.makeText(context, R.string.toast_successfully_deleted, Toast.LENGTH_LONG).show();
                }
            }
        }, context.getResources().getString(R.string.lectures_dialog_negative_button_delete_all_lectures), null);
        deleteAllLecturesOfAllCoursesConfirmDialog.show(((AppCompatActivity)context).getFragmentManager(), "deleteAllLecturesOfAllCoursesConfirmDialog");
    }

    /**
     * Counters follow the scope of the current request code, not its type filter: 0, 6 and 7 count
     * all lectures; 1, 2, 8 and 9 count a semester found by the query title; 3, 10 and 11 count a
     * course found by the query title. Example: under a course video filter (11) both counters
     * show that course's totals. Codes 4, 5 and 12 match no case and leave the counters unchanged.
     */
    private void refreshNoOfLectures() {
        switch(lecturesRecyclerViewCursorAdapter.getLecturesRequestCode())
        {
            case LecturesRecyclerViewCursorAdapter.REQUEST_ALL_AUDIO_LECTURES:
            case LecturesRecyclerViewCursorAdapter.REQUEST_ALL_VIDEO_LECTURES:
            case LecturesRecyclerViewCursorAdapter.REQUEST_ALL_LECTURES:
                tvNoOfAudioLectures.setText(String.valueOf(databaseAdapter.getCountFromLecturesForLectureOfType(LECTURE_TYPE_AUDIO)));
                tvNoOfVideoLectures.setText(String.valueOf(databaseAdapter.getCountFromLecturesForLectureOfType(LECTURE_TYPE_VIDEO)));
                break;

            case LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_AUDIO_LECTURES:
            case LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_VIDEO_LECTURES:
            case LecturesRecyclerViewCursorAdapter.REQUEST_GENERAL_LECTURES:
            case LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_LECTURES:
            {
                // The query is a title, not an ID, so the semester is looked up by title here;
                // under 'General' the title looked up is 'General'.
                long semesterID = databaseAdapter.getSemesterID(lecturesRecyclerViewCursorAdapter.getLecturesRequestQuery());
                tvNoOfAudioLectures.setText(String.valueOf(databaseAdapter.getCountFromLecturesInSemesterForLectureOfType(semesterID, LECTURE_TYPE_AUDIO)));
                tvNoOfVideoLectures.setText(String.valueOf(databaseAdapter.getCountFromLecturesInSemesterForLectureOfType(semesterID, LECTURE_TYPE_VIDEO)));
                break;
            }

            case LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_AUDIO_LECTURES:
            case LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_VIDEO_LECTURES:
            case LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_LECTURES:
            {
                long courseID = databaseAdapter.getCourseID(lecturesRecyclerViewCursorAdapter.getLecturesRequestQuery());
                tvNoOfAudioLectures.setText(String.valueOf(databaseAdapter.getCountFromLecturesInCourseForLectureOfType(courseID, LECTURE_TYPE_AUDIO)));
                tvNoOfVideoLectures.setText(String.valueOf(databaseAdapter.getCountFromLecturesInCourseForLectureOfType(courseID, LECTURE_TYPE_VIDEO)));
                break;
            }
        }
    }

    @Override
    public void onBackPressed() { //revert the recyclerView to the unfiltered list of the current selection
        if(!areAllLecturesShown) { //repopulate only if a filtered list is currently displayed
            String semesterTitle = semesterTitleSpinner.getSelectedItem().toString();
            // Reverting follows the spinner scope: 'General' reloads with code 2 and 'General' as
            // query, 'All' with code 0, and a real semester with code 2 or 3 depending on the
            // course selection (2 when it has no courses). Each of these sets areAllLecturesShown
            // to true, so the next Back leaves the activity.
            if(semesterTitle.equals("General"))
                repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_LECTURES, "General");
            else if(semesterTitle.equals("All"))
                repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_ALL_LECTURES, null);
            else {
                try {
                    String courseTitle =  courseTitleSpinner.getVisibility() == View.VISIBLE ? courseTitleSpinner.getSelectedItem().toString() : "All semester lectures";
                    if(courseTitle.equals("All semester lectures"))
                        repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_SEMESTER_LECTURES, semesterTitle);
                    else
                        repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_LECTURES, courseTitle);

                } catch (NullPointerException ignored) { }
            }
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results change the list or the spinners.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_LECTURE:
                case REQUEST_CODE_MODIFY_LECTURE:
                    // The list is sorted, so the added or modified lecture may sit anywhere in it
                    // (or leave it): the current request is reloaded rather than one position
                    // notified.
                    repopulateLecturesList(lecturesRecyclerViewCursorAdapter.getLecturesRequestCode(), lecturesRecyclerViewCursorAdapter.getLecturesRequestQuery());
                    if(notificationsAllowed)
                        Snackbar.make(coordinatorLayout, requestCode == REQUEST_CODE_ADD_LECTURE ? R.string.snackbar_msg_successfully_added : R.string.snackbar_msg_successfully_modified, Snackbar.LENGTH_LONG).show();
                    break;

                case AddModifySemesterTerm.KEY_ADD_SEMESTER: //after adding a semester, call populateSemesterSpinner() to reflect the change, and also set it as selected via data.
                {
                    // Rebuilding the semester spinner resets its selection, so the new semester is
                    // selected afterwards by title, without animation; that change then reaches
                    // the semester listener, which rebuilds the course spinner.
                    populateSemesterSpinner();
                    String addedSemesterTitle = databaseAdapter.getSemesterTitle(data.getExtras().getLong("semesterID"));
                    semesterTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(semesterTitleSpinner, addedSemesterTitle), false);
                    if (notificationsAllowed)
                        Snackbar.make(coordinatorLayout, R.string.snackbar_msg_successfully_added_set_current, Snackbar.LENGTH_LONG).show();
                    break;
                }
                case Courses.REQUEST_CODE_ADD_COURSE: //after adding a course, call populateCourseSpinner() to reflect the change, and also set it as selected via data.
                {
                    // The course spinner is rebuilt for the semester that is still selected, so
                    // the new course can only be found by title if it belongs to that semester.
                    populateCourseSpinner();
                    String addedCourseTitle = databaseAdapter.getCourseTitle(data.getExtras().getLong("courseID"));
                    courseTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(courseTitleSpinner, addedCourseTitle), true);
                    if (notificationsAllowed)
                        Snackbar.make(coordinatorLayout, R.string.snackbar_msg_successfully_added, Snackbar.LENGTH_LONG).show();
                    break;
                }
            }
        }
        else if(resultCode == RESULT_CANCELED) {
            if (requestCode == REQUEST_CODE_ADD_LECTURE)
                Snackbar.make(coordinatorLayout, "You cancelled the lecture recording", Snackbar.LENGTH_LONG).show();
        }
        else if(requestCode == REQUEST_CODE_ADD_LECTURE) {
            Snackbar.make(coordinatorLayout, "Lecture recording failed", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_lectures, menu);

        final MenuItem myActionMenuItem  = menu.findItem(R.id.action_search);

        // Get the search menu action item.
        mSearchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);

        // Listen to search query changes.
        mSearchView.setOnQueryTextListener(this);


        MenuItemCompat.setOnActionExpandListener(myActionMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                // Do something when collapsed
                tvSearchNoOfLectures.setVisibility(View.GONE);
                FAB_actionAddLecture.show();
                // ToolBar animation
                GlobalActions.expandToolbar(appBarLayout, coordinatorLayout);
                collapsingToolbarLayout.setTitleEnabled(true);
                // Reset spinner selection for semester to "All"
                semesterTitleSpinner.setSelection(GlobalActions.getSpinnerIndexFor(semesterTitleSpinner, "All"));
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                // Do something when expanded
                tvSearchNoOfLectures.setVisibility(View.VISIBLE);
                FAB_actionAddLecture.hide();
                //ToolBar collapse animation
                GlobalActions.collapseToolbar(appBarLayout, coordinatorLayout);
                collapsingToolbarLayout.setTitleEnabled(false);
                return true; // Return true to expand action view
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
            {
                Drawer.openDrawer(GravityCompat.START);  // Open Drawer on icon click
                break;
            }
            case R.id.action_add_semester:
            {
                Semesters.addSemester(this);
                break;
            }
            case R.id.action_add_course:
            {
                String selectedSemesterTitle = semesterTitleSpinner.getSelectedItem().toString();
                /*
                 * if the selected semester title is not "All" or "General", add a course to a semester;
                 * else add a general course (semesterID should be Lectures.GENERAL_LECTURES).
                 * */
                if(!selectedSemesterTitle.equals("All") && !selectedSemesterTitle.equals("General"))
                    Courses.addCourse(this, databaseAdapter.getSemesterID(selectedSemesterTitle));
                else
                    Courses.addCourse(this, GENERAL_LECTURES);
                break;
            }
            case R.id.action_record_lecture:
            {
                String selectedSemesterTitle = semesterTitleSpinner.getSelectedItem().toString();
                /*
                 * if the selected semester title is not "All" or "General", add a lecture to a semester;
                 * else add a general lecture (courseID should be Lectures.GENERAL_LECTURES).
                 * */
                // A semester without courses hides its empty course spinner; its lecture then
                // starts with no course chosen, as from the add button.
                if(!selectedSemesterTitle.equals("General") && !selectedSemesterTitle.equals("All"))
                    addLecture(this, databaseAdapter.getSemesterID(selectedSemesterTitle), databaseAdapter.getCourseID(courseTitleSpinner.getVisibility() == View.VISIBLE ? courseTitleSpinner.getSelectedItem().toString() : ""));
                else
                    addLecture(this, databaseAdapter.getSemesterID(selectedSemesterTitle), GENERAL_LECTURES);
                break;
            }
            case R.id.action_delete_all_lectures:
            {
                String semesterTitle = semesterTitleSpinner.getSelectedItem().toString(); //delete lectures from currently selected semester/general
                // Checks run in order: 'General', then 'All' (every lecture); otherwise the course
                // entry decides. It is read only then, since the course spinner is empty under
                // 'General', 'All' or a semester without courses, which, like 'All semester
                // lectures', leads to no deletion at all.
                if(semesterTitle.equals("General"))
                    deleteAllGeneralLectures(this, lecturesRecyclerViewCursorAdapter, databaseAdapter);
                else if(semesterTitle.equals("All"))
                    deleteAllLecturesOfAllCourses(this, lecturesRecyclerViewCursorAdapter, databaseAdapter);
                else if(courseTitleSpinner.getSelectedItem() != null && !courseTitleSpinner.getSelectedItem().toString().equals("All semester lectures"))
                    deleteAllLecturesOfCourse(this, lecturesRecyclerViewCursorAdapter, databaseAdapter.getCourseID(courseTitleSpinner.getSelectedItem().toString()), databaseAdapter);
                break;
            }
            case R.id.action_search:
            {
                mSearchView.setIconified(false); //open the search bar
                break;
            }


            case R.id.action_settings:
            {
                GlobalActions.openSettings(this);
                break;
            }
            case R.id.action_exit:
            {
                GlobalActions.exitApp(this);
            }
        }

        // The superclass result is returned for every item, whether or not a case above handled
        // it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only echoes the query as a toast; the filtering already happened in
        // onQueryTextChange.
        if(notificationsAllowed)
            Toast.makeText(this, query, Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Every keystroke reloads the list with code 4 and the current text, which also marks the
        // view as filtered for Back.
        repopulateLecturesList(LecturesRecyclerViewCursorAdapter.REQUEST_SEARCH_LECTURES, query);
        // The count is read after repopulateLecturesList, so it reflects the new query. Example:
        // three matches give '(3) Lectures'.
        tvSearchNoOfLectures.setText(String.format("(%d) Lectures", lecturesRecyclerViewCursorAdapter.getItemCount()));

        // Returning false leaves the SearchView's default handling in place.
        return false;
    }
}
