/*
 * Lets the user create a notebook or edit an existing one, and stores it through DBAdapter.
 * onCreate reads the intent action and fills the title, tags, semester spinner and course spinner
 * from the database. After that, a deferred listener rebuilds the course spinner whenever the
 * semester changes. onOkay checks the choices, inserts or updates the notes row, and moves or
 * renames the note's folder on disk. It then records every tag, returns the semester and course
 * IDs as the activity result, and finishes. The database is opened in onCreate and closed in
 * onDestroy, so every helper relies on that open connection.
 */
package com.dorrolio.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorrolio.android.R;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.GlobalActions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddModifyNotebook extends AppCompatActivity {
    public static final String AddModifyNoteLogTag = "Dorrolio_AddModifyNote";
    public static final String ACTION_ADD_NOTE = "com.dorrolio.android.notes.action.ADD_NOTE";
    public static final String ACTION_MODIFY_NOTE = "com.dorrolio.android.notes.action.MODIFY_NOTE";

    /**
     * oldCourseID is the course the note belonged to when the screen opened; onOkay compares it
     * with the newly chosen course to decide whether the note folder has to move.
     */
    long noteID, noteDate, oldCourseID;
    /**
     * noteTitle keeps the title loaded for an edited note, because the existing folder on disk is
     * named after it.
     */
    String noteTitle, noteTags;
    int notePosition;
    DBAdapter databaseAdapter;
    /**
     * Starts empty and is filled only for an edited note with stored tags; onOkay replaces it with
     * whatever the tag field holds when saving.
     */
    List<String> tags;
    /**
     * Every tag already in the note tags table, used as autocomplete suggestions for the tag
     * field.
     */
    ArrayList<String> tagsHistory;
    TextView tvActivityTitle;
    EditText etNoteTitle, etQuickNote;
    TextView tvQuickNote;
    Spinner ddSemesterTitle, ddCourseTitle;
    MultiAutoCompleteTextView mactvNoteTags;
    FloatingActionButton fabSaveNote;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_modify_notebook);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorSchemeDark));
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.colorSchemeDarker));

        // The adapter stays open for the whole life of the activity and is closed only in
        // onDestroy.
        databaseAdapter = new DBAdapter(getApplicationContext());
        databaseAdapter.open();

        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B40A87D2F139C1422C435F8148BFB5F9")
                .build();
        mAdView.loadAd(adRequest);
        // The ad view is hidden when loading fails and shown again when an ad arrives.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        fabSaveNote = (FloatingActionButton) findViewById(R.id.fabSaveNote);
        tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
        etNoteTitle = (EditText) findViewById(R.id.etNoteTitle);
        ddSemesterTitle = (Spinner) findViewById(R.id.ddSemesterTitle);
        ddCourseTitle = (Spinner) findViewById(R.id.ddCourseTitle);
        mactvNoteTags = (MultiAutoCompleteTextView) findViewById(R.id.mactvNoteTags);
        tvQuickNote = (TextView) findViewById(R.id.tvQuickNote);
        etQuickNote = (EditText) findViewById(R.id.etQuickNote);

        tags = new ArrayList<>();
        tagsHistory = new ArrayList<>();

        fabSaveNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkay();
            }
        });

        // The semester spinner must be filled before the course spinner, because
        // populateCourseSpinner reads the semester spinner's selected item. Right after filling,
        // that item is the first entry, "All".
        populateTagsSuggestions();

        populateSemesterSpinner();
        populateCourseSpinner();

        if (getIntent().getAction() != null) {

            // -1 stands for the General semester further down, so an add intent without extras, or
            // an unknown action, ends up with General selected.
            long semesterID = -1L;
            oldCourseID = -1L;

            switch (getIntent().getAction()) {
                case ACTION_ADD_NOTE:
                    tvActivityTitle.setText("Add notebook");
                    if (getIntent().getExtras() != null) {
                        semesterID = getIntent().getExtras().getLong("semesterID");
                        oldCourseID = getIntent().getExtras().getLong("courseID");
                    }
                    break;

                case ACTION_MODIFY_NOTE:
                    tvActivityTitle.setText("Edit notebook");
                    etQuickNote.setVisibility(View.GONE);
                    tvQuickNote.setVisibility(View.GONE);
                    if (getIntent().getExtras() != null) {
                        noteID = getIntent().getExtras().getLong("noteID");
                        // Remembered so onOkay can send the note's list position back to the
                        // caller.
                        notePosition = getIntent().getExtras().getInt("com.dorrolio.android.adapters.key.NOTE_POSITION_IN_RECYCLER_VIEW");
                        // Columns are read by index: 1 semester ID, 2 course ID, 3 title, 4 date,
                        // 5 comma-separated tags.
                        Cursor cursor = databaseAdapter.getFromNotes(noteID);
                        noteDate = cursor.getLong(DBAdapter.COLUMN_NO_NOTE_DATE);
                        noteTitle = cursor.getString(DBAdapter.COLUMN_NO_NOTE_TITLE);
                        noteTags = cursor.getString(DBAdapter.COLUMN_NO_NOTE_TAGS);
                        semesterID = cursor.getLong(DBAdapter.COLUMN_NO_NOTE_SEMESTER_ID);
                        oldCourseID = cursor.getLong(DBAdapter.COLUMN_NO_NOTE_COURSE_ID);
                        cursor.close();

                        // A tag string of one character leaves tags empty. Otherwise the split
                        // also trims spaces around commas, so "math , exam" becomes ["math",
                        // "exam"].
                        if (noteTags != null)
                            if (!noteTags.equals("") && noteTags.length() > 1) {
                                tags = new ArrayList<>(Arrays.asList(noteTags.split("\\s*,\\s*")));
                            }


                        etNoteTitle.setText(noteTitle);
                        mactvNoteTags.setText(noteTags);
                    } else {
                        Log.e(AddModifyNoteLogTag, "Not specified which notebook to modify!");
                        finish();
                    }
                    break;

                default:
                    Log.e(AddModifyNoteLogTag, "Invalid Intent Action!");
            }

            // The title looked up for -1 or -2 is overwritten below: -1 maps to "General" and -2
            // maps to "All".
            String semesterTitle = databaseAdapter.getSemesterTitle(semesterID);

            if (semesterID == -1L)
                semesterTitle = "General";
            else if (semesterID == -2L)
                semesterTitle = "All";

            ddSemesterTitle.setSelection(GlobalActions.getSpinnerIndexFor(ddSemesterTitle, semesterTitle), false);

            // General notes have no course, so the course spinner is hidden. Otherwise it is
            // rebuilt for the semester just selected, and the note's course is selected in it.
            if (semesterTitle.equals("General")) {
                ddCourseTitle.setVisibility(View.GONE);
            } else {
                populateCourseSpinner();
                String courseTitle = databaseAdapter.getCourseTitle(oldCourseID);

                ddCourseTitle.setSelection(GlobalActions.getSpinnerIndexFor(ddCourseTitle, courseTitle), false);
            }
        }

        // Must come after the initial selections above, so that setting them does not trigger a
        // rebuild of the course spinner.
        setItemSelectedListenerOnSemestersSpinner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        databaseAdapter.close();
    }

    /**
     * Reads the tag text from column 1 of every stored tag row. A CommaTokenizer offers a
     * suggestion again after each comma, which lets several tags share one field.
     */
    private void populateTagsSuggestions() {
        Cursor tagsFromDB = databaseAdapter.getAllFromNoteTags();

        if (tagsFromDB.moveToFirst()) {
            do {
                tagsHistory.add(tagsFromDB.getString(DBAdapter.COLUMN_NO_NOTE_TAG_TITLE));
            } while (tagsFromDB.moveToNext());
        }
        tagsFromDB.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.template_quickcheck_spinner_grades_and_gpa_dropdown_list_item, tagsHistory);

        mactvNoteTags.setAdapter(dataAdapter);
        mactvNoteTags.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
    }

    /**
     * Builds the semester list with two fixed entries, then every stored semester title, read from
     * column 1 of a cursor sorted by semesterTitle. Other code compares against the strings "All"
     * and "General", so they must stay exactly as written here.
     */
    private void populateSemesterSpinner() {
        Cursor semestersCursor = databaseAdapter.getAllFromSemesters("semesterTitle");
        startManagingCursor(semestersCursor);

        List<String> semesters = new ArrayList<>();

        // fixed entries ahead of the semesters from the cursor
        semesters.add("All");
        semesters.add("General");

        if (semestersCursor.moveToFirst()) {
            do {
                semesters.add(semestersCursor.getString(DBAdapter.COLUMN_NO_SEMESTER_TITLE));
            } while (semestersCursor.moveToNext());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.template_spinner_semesters_large, semesters);
        dataAdapter.setDropDownViewResource(R.layout.template_quickcheck_spinner_grades_and_gpa_dropdown_list_item);
        ddSemesterTitle.setAdapter(dataAdapter);
    }

    /**
     * Rebuilds the course spinner for the currently selected semester. "All" lists "All courses"
     * followed by every course. "General" lists nothing. Any other semester lists "All semester
     * notes" followed by that semester's courses, with course titles read from cursor column 2.
     */
    private void populateCourseSpinner() {
        ddCourseTitle.setVisibility(View.VISIBLE);

        String semester = ddSemesterTitle.getSelectedItem().toString();

        Cursor coursesCursor = null;
        List<String> courses = new ArrayList<>();
        // Maps the semester text to a case: 0 for All, 1 for General, and -1 for a real semester,
        // which the default branch handles.
        int semesterChoice = -1;

        switch (semester) {
            case "All": { semesterChoice = 0; break; }

            case "General": { semesterChoice = 1; break; }
        }

        switch (semesterChoice) {
            case 0: {
                courses.add("All courses");
                coursesCursor = databaseAdapter.getAllFromCourses();
                break;
            }

            case 1:
                break;

            default:
                coursesCursor = databaseAdapter.getAllFromCourses(databaseAdapter.getSemesterID(semester));

                // The "All semester notes" entry is added only when the semester has at least one
                // course.
                if(coursesCursor != null)
                    if (!coursesCursor.isAfterLast())
                        if (coursesCursor.getCount() > 0) {
                            courses.add("All semester notes");
                        }
                break;
        }

        if (coursesCursor != null) {
            if (coursesCursor.moveToFirst()) {
                do {
                    courses.add(coursesCursor.getString(DBAdapter.COLUMN_NO_COURSE_TITLE));
                } while (coursesCursor.moveToNext());
            }
            coursesCursor.close();
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.template_spinner_notes_activity_courses, courses);
        dataAdapter.setDropDownViewResource(R.layout.template_quickcheck_spinner_grades_and_gpa_dropdown_list_item);
        ddCourseTitle.setAdapter(dataAdapter);

        // The spinner is hidden when it holds no real choice. An empty General list, or "All
        // courses" with no courses behind it, both give at most one item. One course under a real
        // semester gives two items, so the spinner stays visible.
        if (dataAdapter.getCount() <= 1)
            ddCourseTitle.setVisibility(View.GONE);
    }

    private void setItemSelectedListenerOnSemestersSpinner() {
        // Attaching the listener is deferred to a posted runnable, which runs after onCreate has
        // applied its initial selections.
        ddSemesterTitle.post(new Runnable() {
            public void run() {
                ddSemesterTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing General only hides the course spinner. Any other semester
                        // rebuilds the list, and the rebuild makes the spinner visible again when
                        // it has more than one item.
                        if (ddSemesterTitle.getSelectedItem().toString().equals("General")) {
                            ddCourseTitle.setVisibility(View.GONE);
                        } else {
                            populateCourseSpinner();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {}
                });
            }
        });
    }

    /**
     * Saves the notebook only when a specific course is chosen, or when General is chosen; for
     * General, courseTitle stays "". The stored semester comes from the course through
     * getCourseSemesterID, not from the semester spinner. The activity stays open with a Snackbar
     * when the choice or the title is missing.
     */
    private void onOkay() {
        String semesterTitle = ddSemesterTitle.getSelectedItem().toString();
        String courseTitle = "";

        if (!semesterTitle.equals("General")) {
            // a hidden course spinner means no specific course was chosen
            if (ddCourseTitle.getVisibility() == View.VISIBLE) {
                courseTitle = ddCourseTitle.getSelectedItem().toString();
            } else {
                // A hidden course spinner under a non-General semester means the semester has no
                // courses; "All courses" then leads to the same rejection as choosing it by hand.
                courseTitle = "All courses";
            }
        }

        if(!courseTitle.equals("All semester notes")) {
            if (!courseTitle.equals("All courses")) {
                long newCourseID = databaseAdapter.getCourseID(courseTitle);
                long semesterID = databaseAdapter.getCourseSemesterID(newCourseID);
                String newNoteTitle = etNoteTitle.getText().toString();
                String quickNote = etQuickNote.getText().toString();

                if (!newNoteTitle.equals("")) {
                    if (getIntent().getAction() != null) {
                        Intent intent = new Intent();
                        Bundle dataToSendBack = new Bundle();
                        // Reads the tag field again on save. Later, tags.toString() turns ["math",
                        // "exam"] into "[math, exam]", and the substring strips the brackets to
                        // store "math, exam". An empty field gives [""], which is stored as an
                        // empty string.
                        tags = Arrays.asList(mactvNoteTags.getText().toString().split("\\s*,\\s*"));

                        switch (getIntent().getAction()) {
                            case ACTION_ADD_NOTE:
                                long newNoteID = databaseAdapter.insertInNotes(semesterID, newCourseID, newNoteTitle, System.currentTimeMillis(), tags.toString().substring(1, tags.toString().length() - 1));

                                if(!quickNote.equals("")) {
                                    databaseAdapter.insertInNoteElements(semesterID, newCourseID, newNoteID, 0, quickNote, null);
                                }
                                break;

                            case ACTION_MODIFY_NOTE:
                                // When the course changes, the note folder is copied into the new
                                // course's folder under the old title, and the original folder is
                                // deleted. The rename below then looks for the folder in the
                                // new course, so the copy has to happen first.
                                if (oldCourseID != newCourseID) {
                                    GlobalActions.copyFolder(new File(NoteElements.getNotesPathForNote(this, noteID, databaseAdapter)),
                                                             new File(NoteElements.getNotesPathForCourse(this, newCourseID, databaseAdapter) + File.separator + noteTitle));

                                    GlobalActions.deleteDirectoryContents(new File(NoteElements.getNotesPathForNote(this, noteID, databaseAdapter)));
                                    new File(NoteElements.getNotesPathForNote(this, noteID, databaseAdapter)).delete();
                                }

                                databaseAdapter.updateInNotes(noteID, semesterID, newCourseID, newNoteTitle, System.currentTimeMillis(), tags.toString().substring(1, tags.toString().length() - 1));

                                // The note's elements follow it to its new course and semester.
                                Cursor elements = databaseAdapter.getAllFromNoteElementsForNote(noteID);
                                for (elements.moveToFirst(); !elements.isAfterLast(); elements.moveToNext())
                                    databaseAdapter.updateInNoteElements(elements.getLong(DBAdapter.COLUMN_NO_ROW_ID), semesterID, newCourseID, noteID, elements.getInt(DBAdapter.COLUMN_NO_NOTE_ELEMENT_TYPE), elements.getString(DBAdapter.COLUMN_NO_NOTE_ELEMENT_TEXT));
                                elements.close();

                                if(!noteTitle.equals(newNoteTitle)) {
                                    // Both paths are under the new course's folder: after a move,
                                    // the folder still carries the old title until this rename.
                                    File oldNotesFolder = new File(NoteElements.getNotesPathForCourse(this, newCourseID, databaseAdapter), noteTitle);
                                    File newNotesFolder = new File(NoteElements.getNotesPathForCourse(this, newCourseID, databaseAdapter), newNoteTitle);

                                    boolean success = oldNotesFolder.renameTo(newNotesFolder);

                                    // The result of renameTo is only logged; the database row has
                                    // already been updated whether or not the rename succeeds.
                                    Log.w("NOTE_RENAME", "Note folder rename: " + success);
                                }

                                dataToSendBack.putInt("com.dorrolio.android.adapters.key.NOTE_POSITION_IN_RECYCLER_VIEW", notePosition);

                                break;

                            default:
                                Log.e(AddModifyNoteLogTag, "Invalid Intent Action");
                        }

                        // Both IDs are sent back for either action, so the caller can show the
                        // course the note now belongs to.
                        dataToSendBack.putLong("semesterID", semesterID);
                        dataToSendBack.putLong("courseID", newCourseID);

                        intent.putExtras(dataToSendBack);
                        setResult(RESULT_OK, intent);
                    }

                    // Each non-empty tag is inserted separately, even when no action was set. A
                    // constraint violation on one tag is printed and the loop moves on to the next
                    // tag.
                    for (String tag : tags) {
                        if (tag.equals(""))
                            continue;
                        try {
                            databaseAdapter.insertInNoteTags(tag);
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }

                    this.finish();
                } else {
                    Snackbar.make(coordinatorLayout, "Please give the notebook a title...", Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(coordinatorLayout, "Select a course first or choose General from the dropdown menu...", Snackbar.LENGTH_LONG).show();
            }
        }else{
            Snackbar.make(coordinatorLayout, "Select a course first or choose General from the dropdown menu...", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_modify_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_add_modify_note_okay:
                onOkay();
                break;
            case R.id.action_cancel:
                finish();
                break;
        }

        // Every item still reaches the superclass after the actions above, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
