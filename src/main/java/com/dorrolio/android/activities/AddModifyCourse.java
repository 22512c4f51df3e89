/*
 * Lets the user add a new course or edit an existing one, depending on the launching intent's
 * action, and saves it through the database adapter before handing the course and semester ids
 * back to the caller as the activity result. onCreate first loads the grading criteria from
 * preferences into four parallel lists. It then fills the semester, grade and GPA spinners, and
 * prefills the form either from the stored course or from the default weights. Marks, total marks,
 * percentage, grade and GPA are linked by listeners, so editing one updates the next. A course is
 * graded either by one overall mark or by named weight rows, each made of a checkbox, a number
 * field and a seek bar held in the list field. onOkay checks and writes whichever scheme the radio
 * group shows, and asks the user what to do when an added title already exists.
 */
package com.dorrolio.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorrolio.android.R;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.fragments.CourseWeightsFragment;
import com.dorrolio.android.settings.GradingCriteria;
import com.dorrolio.android.settings.SettingsDefaultCourseWeights;
import com.dorrolio.android.util.GlobalActions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The activity is its own radio group listener, so onCheckedChanged here switches between the
 * overall and weights sections.
 */
public class AddModifyCourse extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Tag for the error logs written when the intent names no course or carries an unknown action.
     */
    public static final String AddModifyCourseLogTag = "Dorrolio_Course";
    /**
     * Intent action that opens the form on a stored course; the caller also supplies the courseID
     * extra and the list-position extra read in onCreate.
     */
    public static final String ACTION_MODIFY_COURSE = "com.dorrolio.android.notes.action.MODIFY_COURSE";
    /**
     * Intent action that opens an empty form; an optional semesterID extra preselects that
     * semester in the spinner.
     */
    public static final String ACTION_ADD_COURSE = "com.dorrolio.android.notes.action.ADD_COURSE";
    TextView tvActivityTitle;
    private Toolbar toolbar;
    /**
     * Marks, total marks and percentage are chained by text watchers set in
     * setTextChangeListenersOnFields; the percentage is always derived and never saved.
     */
    private EditText courseTitleField, courseCreditsField, courseMarksField, coursePercentageField, courseTotalMarksField;
    private Spinner courseSemesterSpinner, courseGradeSpinner, courseGPASpinner;
    private FloatingActionButton fabSaveCourse;
    private Button addCustomEntry;
    private LinearLayout overallMarksSection;
    private RelativeLayout weightagesSection;
    private LinearLayout courseEntriesLayout, courseEntriesRow;
    /**
     * Opened in onCreate and closed in onDestroy; every read and write in this activity goes
     * through this one adapter.
     */
    private DBAdapter myDB;
    /**
     * Set only from the modify intent's extras and used by onOkay's modify branch; the add branch
     * declares its own local courseID instead.
     */
    private long courseID;
    private RadioGroup weightagesVsOverallChoice;
    private RadioButton rbOverall, rbWeightages;
    private SharedPreferences getPrefs;
    private TextView tvGradingSchemeSegmentedDescription, tvGradingSchemeAccumulatedDescription;
    /**
     * One CourseWeight per row added to courseEntriesLayout, in creation order; onOkay sums,
     * validates and saves the checked rows from here.
     */
    private List<CourseWeight> list;
    /**
     * Alternating name and value strings parsed from the default-weights preference, so index i is
     * a name and i + 1 its value.
     */
    private List<String> allWeights;
    /**
     * grades, gradeGPAs, gradeFroms and gradeTos are parallel lists filled by getPrefs; index i of
     * each list belongs to the same criterion, so they are only ever added to together.
     */
    private List<String> grades;
    private List<String> gradeGPAs;
    private List<String> gradeFroms;
    private List<String> gradeTos;
    /**
     * Values read from the stored course in modify mode; currentCourseTitle is kept so onOkay can
     * tell whether the title changed and the course folders must be renamed.
     */
    private String courseGrade, courseGPA, courseCredits, courseMarks, courseTotalMarks, cSemester, currentCourseTitle;
    /**
     * Position of the course in the caller's list, passed back unchanged in the modify result so
     * the caller can refresh that item.
     */
    private int coursePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_modify_course);

        // Assign the toolbar as the action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The screen title goes into tvActivityTitle instead, so the action bar only keeps the Up
        // arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must run before the grade and GPA spinners are filled, because it builds the lists their
        // adapters show; with no criteria it opens the criteria screen and finishes this one.
        getPrefs();

        // The ad view is hidden when loading fails and shown once an ad arrives, so a failed
        // request takes up no room on the form.
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
        mAdView.loadAd(adRequest);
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

        // Initialise all the fields...
        tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
        courseSemesterSpinner = (Spinner) findViewById(R.id.ddSemesterNumber);
        courseTitleField = (EditText) findViewById(R.id.etCourseTitle);
        courseCreditsField = (EditText) findViewById(R.id.etCredits);
        courseMarksField = (EditText) findViewById(R.id.etMarks);
        courseTotalMarksField = (EditText) findViewById(R.id.etMarksTotal);
        coursePercentageField = (EditText) findViewById(R.id.etPercentage);
        courseGradeSpinner = (Spinner) findViewById(R.id.ddCourseGrade);
        courseGPASpinner = (Spinner) findViewById(R.id.ddCourseGPA);
        fabSaveCourse = (FloatingActionButton) findViewById(R.id.fabSaveCourse);
        addCustomEntry = (Button) findViewById(R.id.addCustomEntry);

        overallMarksSection = (LinearLayout) findViewById(R.id.overallMarksSection);
        weightagesSection = (RelativeLayout) findViewById(R.id.weightagesSection);

        rbOverall = (RadioButton) findViewById(R.id.rbOverall);
        rbWeightages = (RadioButton) findViewById(R.id.rbWeightages);

        tvGradingSchemeSegmentedDescription = (TextView) findViewById(R.id.tvGradingSchemeSegmentedDescription);
        tvGradingSchemeAccumulatedDescription = (TextView) findViewById(R.id.tvGradingSchemeAccumulatedDescription);
        // Both scheme descriptions start hidden; onCheckedChanged shows the one that matches the
        // checked radio button.
        tvGradingSchemeSegmentedDescription.setVisibility(View.GONE);
        tvGradingSchemeAccumulatedDescription.setVisibility(View.GONE);

        weightagesVsOverallChoice = (RadioGroup) findViewById(R.id.weightagesVsOverallChoice);

        // Registered before the modify branch calls check() below, so that call already runs
        // onCheckedChanged and shows the right section for the stored course.
        weightagesVsOverallChoice.setOnCheckedChangeListener(this);

        // The button only asks for a name; the row itself is built when the dialog's OK is
        // pressed.
        addCustomEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewEntryNameFromUser();
            }
        });

        // The following LinearLayout holds all custom entries that the user creates.
        courseEntriesLayout = (LinearLayout) findViewById(R.id.newEntries);

        // The floating button and the menu's okay item both save through onOkay.
        fabSaveCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkay();
            }
        });

        // The list must exist before any row is added by onUserSetNewEntryName further down.
        list = new ArrayList<>();
        myDB = new DBAdapter(this);
        myDB.open();

        // Spinners are filled before any setSelection call below, because the selection indexes
        // refer to their adapters' items.
        populateCourseSemesterSpinner();
        populateGradeSpinner();
        populateGPASpinner();

        // Total marks default to the preference value, "100" when unset; in modify mode the stored
        // value replaces it a few lines down.
        courseTotalMarksField.setText(getPrefs.getString("pref_default_total_marks", "100"));

        // With no action at all, no branch runs and the form stays empty; an unknown action logs
        // an error and closes.
        if (getIntent().getAction() != null) {
            switch (getIntent().getAction()) {
                case ACTION_MODIFY_COURSE:
                    tvActivityTitle.setText("Edit course");

                    if (getIntent().getExtras() != null) {
                        // Bundle.getLong gives 0 when the extra is absent, so courseID is 0 in
                        // that case.
                        courseID = getIntent().getExtras().getLong("courseID");

                        coursePosition = getIntent().getExtras().getInt("com.dorrolio.android.adapters.key.COURSE_POSITION_IN_RECYCLER_VIEW");
                        // Column 1 is read as the semester id, and columns 2 to 7 as title,
                        // credits, marks, total marks, grade and GPA, in that order.
                        Cursor course = myDB.getFromCourses(courseID);

                        // The stored semester id is turned into a title because the semester
                        // spinner holds titles, not ids.
                        cSemester = myDB.getSemesterTitle(course.getLong(DBAdapter.COLUMN_NO_COURSE_SEMESTER_ID));

                        currentCourseTitle = course.getString(DBAdapter.COLUMN_NO_COURSE_TITLE);

                        courseCredits = course.getString(DBAdapter.COLUMN_NO_COURSE_CREDIT_HOURS);

                        courseMarks = course.getString(DBAdapter.COLUMN_NO_COURSE_MARKS);

                        courseTotalMarks = course.getString(DBAdapter.COLUMN_NO_COURSE_TOTAL_MARKS);

                        courseGrade = course.getString(DBAdapter.COLUMN_NO_COURSE_GRADE);
                        courseGPA = course.getString(DBAdapter.COLUMN_NO_COURSE_GPA);

                        // Closed before the next query; every value needed was copied into fields
                        // above.
                        course.close();

                        // Now we see if the course has weightwise marking, or simply overall marking
                        Cursor courseWeightages = myDB.getAllFromCourseWeightsForCourse(courseID);
                        // Any stored weight means the course uses the weight scheme; none means
                        // overall marking.
                        if (courseWeightages.getCount() != 0) { // If it has weightage marking
                            weightagesVsOverallChoice.check(R.id.rbWeightages);

                            // Each stored weight becomes a checked row with its saved title and
                            // value; column 3 holds the weight title and column 4 its value.
                            do {
                                String weightTitle = courseWeightages.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_TITLE);
                                String weightValue = courseWeightages.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_VALUE);
                                onUserSetNewEntryName(weightTitle, weightValue);
                                // onUserSetNewEntryName appends to list, so the last element is
                                // the row just built for this weight.
                                CourseWeight entry = list.get(list.size() - 1);
                                entry.entryCheckbox.setChecked(true);
                                entry.entryEditText.setText(weightValue);
                            } while (courseWeightages.moveToNext());
                        } else { // if it has the overall scheme
                            // Checking the overall button runs onCheckedChanged, which shows the
                            // overall marks section.
                            weightagesVsOverallChoice.check(R.id.rbOverall);

                            // An overall course still gets the default weight rows, so switching
                            // to the weight scheme while editing starts from the preferred
                            // defaults.
                            String commaSeparatedWeights = getPrefs.getString(SettingsDefaultCourseWeights.KEY_PREF_DEFAULT_COURSE_WEIGHTS,
                                    getResources().getString(R.string.pref_default_value_default_course_weights));

                            // If there any preferred weights set
                            if (commaSeparatedWeights.length() > 4) {
                                // The first and last characters are dropped and the rest is split
                                // on commas with any surrounding spaces; for example "[Quiz, 20,
                                // Final, 80]" gives a Quiz row at 20 and a Final row at 80.
                                allWeights = Arrays.asList(commaSeparatedWeights.substring(1, commaSeparatedWeights.length() - 1).split("\\s*,\\s*"));
                                // Steps two at a time because names and values alternate in
                                // allWeights.
                                for (int i = 0; i < allWeights.size(); i += 2) {
                                    onUserSetNewEntryName(allWeights.get(i), allWeights.get(i + 1));
                                }
                            }
                        }

                        // Closed on both branches, after the rows have been built from it.
                        courseWeightages.close();

                        // Selects the spinner item whose text matches the stored semester title.
                        courseSemesterSpinner.setSelection(GlobalActions.getSpinnerIndexFor(courseSemesterSpinner, cSemester));

                        courseTitleField.setText(currentCourseTitle);
                        courseCreditsField.setText(courseCredits);
                        courseMarksField.setText(courseMarks);

                        courseTotalMarksField.setText(courseTotalMarks);

                        // The percentage is recomputed from the restored marks rather than stored;
                        // the percentage watcher is not attached yet, so this does not overwrite
                        // the restored grade.
                        calculatePercentageFromMarks();

                        // Grade and GPA are restored from their stored strings; a value not found
                        // among the current criteria falls back to index 0.
                        courseGradeSpinner.setSelection(getGradeSpinnerIndexFor(courseGrade), true);
                        courseGPASpinner.setSelection(getGPASpinnerIndexFor(courseGPA), true);
                    } else {
                        Log.e(AddModifyCourseLogTag, "Not specified which course to modify!");
                        // finish() only schedules the close; the rest of onCreate still runs.
                        finish();
                    }

                    break;

                case ACTION_ADD_COURSE:
                    tvActivityTitle.setText("Add course");

                    // Without extras the semester spinner keeps its first item.
                    if (getIntent().getExtras() != null) {
                        Bundle bundledData = getIntent().getExtras();
                        long semesterID = bundledData.getLong("semesterID");

                        // The semester id from the caller is turned into a title so the spinner
                        // can be matched by text.
                        cSemester = myDB.getSemesterTitle(semesterID);

                        courseSemesterSpinner.setSelection(GlobalActions.getSpinnerIndexFor(courseSemesterSpinner, cSemester));
                    }
                    // New courses get the same default weight rows as the modify branch, parsed
                    // the same way.
                    String commaSeparatedWeightages = getPrefs.getString(SettingsDefaultCourseWeights.KEY_PREF_DEFAULT_COURSE_WEIGHTS,
                            getResources().getString(R.string.pref_default_value_default_course_weights));

                    // If there any preferred weights set
                    if (commaSeparatedWeightages.length() > 4) {
                        allWeights = Arrays.asList(commaSeparatedWeightages.substring(1, commaSeparatedWeightages.length() - 1).split("\\s*,\\s*"));
                        for (int i = 0; i < allWeights.size(); i += 2) {
                            onUserSetNewEntryName(allWeights.get(i), allWeights.get(i + 1));
                        }

                    }
                    break;

                default:
                    Log.e(AddModifyCourseLogTag, "Invalid Intent Action!");
                    finish();
                    break;
            }
        }

        // Attached last so the setText calls above do not start the marks-to-grade chain while the
        // form is being filled.
        setTextChangeListenersOnFields();
    }

    /**
     * Shared by every instance; starts at 1 so no generated id is 0.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link android.view.View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Lock-free retry: read the counter, work out its successor, and return the read value
        // only if no other thread changed the counter in between; otherwise loop. Example: at
        // 0x00FFFFFF the successor 0x01000000 is past the limit, so the counter wraps to 1 and
        // 0x00FFFFFF itself is returned.
        for (; ; ) {
            final int result = sNextGeneratedId.get();

            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // compareAndSet fails if another caller took this value first, and the loop then reads
            // the new counter and tries again.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Adds one weight row starting at value, for both typed names (value "0") and stored or
     * default weights. The name is compared exactly, case included, with each row's checkbox text;
     * an empty or repeated name only shows a toast and adds nothing.
     */
    private void onUserSetNewEntryName(String name, String value) {
        boolean nameIsUnique = true;

        for (int i = 0; i < list.size(); i++) {
            CourseWeight entry = list.get(i);
            if (entry.getEntryTitle().equals(name)) {
                nameIsUnique = false;
                break;
            }
        }

        if (!name.equals("") && nameIsUnique) { // if the user has given a unique name for the weightage
            // courseEntriesRow only holds the row being built; it is replaced on every call and
            // read nowhere else.
            courseEntriesRow = new LinearLayout(this);
            courseEntriesRow.setBaselineAligned(false);
            LinearLayout.LayoutParams courseEntriesRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 10 dp gap above each row, converted to pixels for the current screen.
            courseEntriesRowParams.setMargins(0, dpToPx(10), 0, 0);
            courseEntriesLayout.addView(courseEntriesRow, courseEntriesRowParams);

            final CheckBox cbCustomEntry = new CheckBox(this);
            final EditText etCustomEntry = new EditText(this);
            final SeekBar sbCustomEntry = new SeekBar(this);

            cbCustomEntry.setText(name);
            // Each dynamic view gets an id from generateViewId, so it cannot collide with ids
            // declared in layouts.
            cbCustomEntry.setId(AddModifyCourse.generateViewId());
            cbCustomEntry.setEms(8);
            // New rows start checked, so they count towards the weight sum until the user unticks
            // them.
            cbCustomEntry.setChecked(true);
            cbCustomEntry.setGravity(Gravity.CENTER_VERTICAL);
            cbCustomEntry.setTextColor(getResources().getColor(R.color.colorSchemeInvert));
            cbCustomEntry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unticking disables the value field and the seek bar; onOkay then leaves the
                    // row out of the sum and, in modify mode, deletes its stored weight.
                    if (isChecked) {
                        etCustomEntry.setEnabled(true);
                        sbCustomEntry.setEnabled(true);
                    } else {
                        etCustomEntry.setEnabled(false);
                        sbCustomEntry.setEnabled(false);
                    }
                }
            });

            etCustomEntry.setId(AddModifyCourse.generateViewId());
            etCustomEntry.setEms(2);
            etCustomEntry.setGravity(Gravity.CENTER);
            etCustomEntry.setBackgroundColor(getResources().getColor(R.color.colorSchemeInvert));
            etCustomEntry.setTextColor(getResources().getColor(R.color.colorSchemeTextBody));
            // Number-only input, so the text that onOkay parses with Integer.parseInt holds
            // digits.
            etCustomEntry.setInputType(InputType.TYPE_CLASS_NUMBER);
            etCustomEntry.setPadding(5, 2, 5, 2);
            etCustomEntry.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typed text drives the seek bar, with an empty field counting as 0. The caret
                    // is moved to the end because the seek bar listener rewrites the whole text,
                    // which would otherwise leave the caret at the start.
                    sbCustomEntry.setProgress(Integer.parseInt(etCustomEntry.getText().toString().equals("") ? "0" : etCustomEntry.getText().toString()));
                    etCustomEntry.setSelection(etCustomEntry.getText().length());
                }
            });
            // Set after the watcher is attached so the seek bar starts at the given value too.
            etCustomEntry.setText(value);

            sbCustomEntry.setId(AddModifyCourse.generateViewId());
            sbCustomEntry.setPadding(dpToPx(15), 0, dpToPx(15), 0);
            sbCustomEntry.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Seek bar moves write the number back into the field, so both controls show
                    // the same weight.
                    etCustomEntry.setText(progress + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Checkbox and field wrap their content; the seek bar takes the rest of the row width.
            LinearLayout.LayoutParams cbCustomEntryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cbCustomEntryParams.setMargins(0, 0, 2, 0);
            courseEntriesRow.addView(cbCustomEntry, cbCustomEntryParams);

            LinearLayout.LayoutParams etCustomEntryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            etCustomEntryParams.setMargins(0, 0, 2, 0);
            courseEntriesRow.addView(etCustomEntry, etCustomEntryParams);

            LinearLayout.LayoutParams sbCustomEntryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            courseEntriesRow.addView(sbCustomEntry, sbCustomEntryParams);

            // Only rows that passed the name check reach the list; their views are later reached
            // through this holder.
            list.add(new CourseWeight(cbCustomEntry, etCustomEntry, sbCustomEntry));
        } else { // if the user didn't give a unique name for the weightage
            Toast.makeText(getApplicationContext(), "You must give course weights a unique name!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a dialog with a text field; OK passes its text to onUserSetNewEntryName with a
     * starting value of 0, and Cancel has no listener, so it only closes the dialog.
     */
    public void getNewEntryNameFromUser() {
        final EditText entryName = new EditText(this);
        entryName.setInputType(InputType.TYPE_CLASS_TEXT);
        entryName.setTextColor(getResources().getColor(R.color.colorSchemeTextBody));

        DialogFragment getNewEntryNameFromUserCustomViewDialog = GlobalActions.StaticDialogFragment
                .newCustomViewInstance(R.mipmap.ic_edit_black_24dp,
                        "Add course weight",
                        entryName,
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onUserSetNewEntryName(entryName.getText().toString(), "0");
                            }
                        },
                        "Cancel", null);

        getNewEntryNameFromUserCustomViewDialog.show(getFragmentManager(), "getNewEntryNameFromUserCustomViewDialog");
    }

    /**
     * Converts density-independent pixels using the system display metrics: px = densityDpi * dp /
     * 160, truncated. At 480 dpi, 10 dp gives 30 px; at 160 dpi the value is unchanged.
     */
    public static int dpToPx(int dp) {
        return (int) (Resources.getSystem().getDisplayMetrics().densityDpi * dp / 160f);
    }

    /**
     * Linear search over the criteria grades; returns the first match, or 0 when nothing matches,
     * so an unknown grade selects the first item.
     */
    private int getGradeSpinnerIndexFor(String grade) {
        int index = 0;

        for (int i = 0; i < grades.size(); i++) {
            if (grades.get(i).contentEquals(grade)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Compares numbers, so a stored "2" matches a criterion "2.0"; nothing matching falls back to
     * index 0.
     */
    private int getGPASpinnerIndexFor(String gpa) {
        int index = 0;

        for (int i = 0; i < gradeGPAs.size(); i++) {
            if (Double.parseDouble(gradeGPAs.get(i)) == Double.parseDouble(gpa)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Fills the semester spinner with column 1 of each semester row, in the order the query
     * returns; startManagingCursor ties the cursor to this activity's lifecycle. With no semesters
     * there is nothing to attach a course to, so the activity closes.
     */
    private void populateCourseSemesterSpinner() {
        Cursor cursor = myDB.getAllFromSemesters("semesterTitle");
        startManagingCursor(cursor);
        //make sure there is data in the cursor then loop through it
        if (cursor.moveToFirst()) {
            //create a list to hold the semester titles
            List<String> semesters = new ArrayList<String>();
            do {
                String value = cursor.getString(DBAdapter.COLUMN_NO_SEMESTER_TITLE);

                //add each value to our spinner values list
                semesters.add(value);
            }
            //exit the loop when there is no next value
            while (cursor.moveToNext());

            //now create a new array adapter and set it to display using our row

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, semesters);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            //set the adapter to populate our spinner
            courseSemesterSpinner.setAdapter(dataAdapter);

        } else {
            Toast.makeText(getApplicationContext(), "Please add a semester first!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * The adapter shows the grades list built by getPrefs, so spinner positions match the parallel
     * list indexes.
     */
    private void populateGradeSpinner() {
        // Create an ArrayAdapter using the grades list and a default spinner layout
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, grades);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        courseGradeSpinner.setAdapter(dataAdapter);
    }

    /**
     * Same layout for the GPA list, whose positions also line up with grades.
     */
    private void populateGPASpinner() {
        // Create an ArrayAdapter using the GPA list and a default spinner layout
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gradeGPAs);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        courseGPASpinner.setAdapter(dataAdapter);
    }

    /**
     * Wires the cascade: marks or total marks set the percentage, the percentage picks a grade,
     * and the grade and GPA spinners set each other. Example: 45 of 60 marks gives 75.00, a
     * criterion covering 70 to 79 selects its grade, and that grade's GPA is then selected.
     */
    private void setTextChangeListenersOnFields() {
        courseMarksField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calculatePercentageFromMarks();
            }
        });
        courseTotalMarksField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calculatePercentageFromMarks();
            }
        });

        coursePercentageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateGradeFromPercentage();
            }
        });

        // Choosing a GPA selects the first grade that has it; when two grades share a GPA, the
        // earlier one wins.
        courseGPASpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calculateGradeFromGPA();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a grade selects its GPA, which fires the GPA listener in turn; that selects the
        // first grade with the same GPA, which is the same grade when GPAs are distinct.
        courseGradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calculateGPAFromGrade();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Loads the default preferences and rebuilds the four criteria lists from the
     * "gradingCriteria" string. The first and last characters are dropped, the rest is split on
     * commas, and items are read in groups of four: grade, lower bound, upper bound, GPA. For
     * example "[A, 80, 100, 4.0, B, 70, 79, 3.0]" gives grades A and B with their ranges and GPAs.
     * Strings of ten characters or fewer count as no criteria.
     */
    private void getPrefs() {
        getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        grades = new ArrayList<String>();
        gradeGPAs = new ArrayList<String>();
        gradeFroms = new ArrayList<String>();
        gradeTos = new ArrayList<String>();

        String commaSeparatedGradingCriteriaEntries = getPrefs.getString("gradingCriteria",
                getResources().getString(R.string.pref_default_value_grading_criteria));

        // If there any set grading criteria
        if (commaSeparatedGradingCriteriaEntries.length() > 10) {
            List<String> allGradingCriteriaEntries = Arrays.asList(commaSeparatedGradingCriteriaEntries.substring(1, commaSeparatedGradingCriteriaEntries.length() - 1).split("\\s*,\\s*"));
            for (int i = 0; i < allGradingCriteriaEntries.size(); i += 4) {
                grades.add(allGradingCriteriaEntries.get(i));
                gradeFroms.add(allGradingCriteriaEntries.get(i+1));
                gradeTos.add(allGradingCriteriaEntries.get(i+2));
                gradeGPAs.add(allGradingCriteriaEntries.get(i+3));
            }
        }

        // Without criteria the grade and GPA spinners would be empty, so the user is sent to the
        // criteria screen and this activity closes.
        if (grades.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please set grading criteria first!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, GradingCriteria.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the open call in onCreate.
        myDB.close();
    }

    /**
     * Parses the percentage field, with an empty field meaning 0 and unparseable text leaving 0.
     * It rounds to a whole number unless the round-off preference is off, then selects the first
     * grade whose range holds the value, bounds included. Example with ranges 70 to 79 and 80 to
     * 100: 79.6 rounds to 80 and picks the second; with rounding off it lies in neither range and
     * the grade spinner stays as it was.
     */
    private void calculateGradeFromPercentage() {
        double coursePercentage = 0d;
        try {
            coursePercentage = Double.parseDouble(coursePercentageField.getText().toString().contentEquals("") ? "0" : coursePercentageField.getText().toString());
            if (getPrefs.getBoolean("pref_round_off_percentage", true)) {
                coursePercentage = (double) StrictMath.round(coursePercentage);
            }
        } catch (NumberFormatException e) {

        }


        for (int i = 0; i < grades.size(); i++) {
            // Bounds are parsed from the criteria strings on every call; overlapping ranges
            // resolve to the earlier criterion.
            if (coursePercentage >= Double.parseDouble(gradeFroms.get(i)) && coursePercentage <= Double.parseDouble(gradeTos.get(i))) {
                courseGradeSpinner.setSelection(getGradeSpinnerIndexFor(grades.get(i)));
                break;
            }
        }
    }

    /**
     * Finds the selected grade's index in grades and selects the GPA at the same index in the
     * parallel gradeGPAs list.
     */
    private void calculateGPAFromGrade() {
        String courseGrade = courseGradeSpinner.getSelectedItem().toString();
        for (int i = 0; i < grades.size(); i++) {
            if (courseGrade.contentEquals(grades.get(i))) {
                courseGPASpinner.setSelection(getGPASpinnerIndexFor(gradeGPAs.get(i)));
                break;
            }
        }
    }

    /**
     * Reverse lookup: compares the selected GPA text with each criterion's GPA and selects the
     * first grade that matches.
     */
    private void calculateGradeFromGPA() {
        String courseGPA = courseGPASpinner.getSelectedItem().toString();
        for (int i = 0; i < grades.size(); i++) {
            if (courseGPA.equals(gradeGPAs.get(i))) {
                courseGradeSpinner.setSelection(getGradeSpinnerIndexFor(grades.get(i)));
                break;
            }
        }
    }

    /**
     * Writes marks divided by total marks times 100 into the percentage field with two decimals
     * and a decimal point in every locale, so the percentage watcher can parse it back, with each
     * empty field counting as 0; 45 and 60 give 75.00. Once the watchers are attached,
     * setting this text fires the percentage watcher, which then picks the grade.
     */
    private void calculatePercentageFromMarks() {
        double courseMarks = Double.parseDouble(courseMarksField.getText().toString().contentEquals("") ? "0" : courseMarksField.getText().toString()),
                courseTotalMarks = Double.parseDouble(courseTotalMarksField.getText().toString().contentEquals("") ? "0" : courseTotalMarksField.getText().toString());
        coursePercentageField.setText(String.format(Locale.US, "%.02f", (courseMarks / courseTotalMarks) * 100.0));
    }

    /**
     * The overall scheme needs title, credits and marks; total marks may be left empty and is then
     * saved as 0.
     */
    private boolean checkIfAllFieldsAreSetForOverall() {
        return !(courseTitleField.length() == 0 || courseCreditsField.length() == 0 || courseMarksField.length() == 0);
    }

    /**
     * The weight scheme needs title and credits, plus a value in every checked row; unchecked rows
     * may be empty. An empty list passes here, and the sum check in onOkay then rejects it
     * whenever the required total is not 0.
     */
    private boolean checkIfAllFieldsAreSetForWeightages() {
        boolean someFieldIsEmpty = false;
        if (courseTitleField.length() == 0 || courseCreditsField.length() == 0) {
            someFieldIsEmpty = true;
        } else if (!list.isEmpty()) {
            for (CourseWeight c : list) {
                if (c.entryCheckbox.isChecked()) {
                    if (c.entryEditText.length() == 0) { // if any of the weightages is not filled in...
                        someFieldIsEmpty = true;
                        break;
                    }
                }
            }
        }

        return !someFieldIsEmpty;
    }

    /**
     * Reads the whole form once, then branches on the intent action and the checked scheme. Adding
     * inserts a course; when the insert fails it looks the title up and asks whether to update
     * that course in place or move it to the chosen semester. Modifying updates the course by
     * courseID and reconciles its weights. Every successful path sets RESULT_OK with the ids and
     * finishes, while failed checks only show a toast and keep the form open.
     */
    private void onOkay() {
        String newSemesterTitle = courseSemesterSpinner.getSelectedItem().toString();
        // Semester ids are looked up by title, so the spinner's text is the key.
        long newSemesterID = myDB.getSemesterID(newSemesterTitle);

        String newCourseTitle = courseTitleField.getText().toString();
        // Empty numeric fields become 0 instead of being parsed.
        int newCreditHours = courseCreditsField.getText().toString().equals("") ? 0 : Integer.parseInt(courseCreditsField.getText().toString());

        double newMarks = courseMarksField.getText().toString().equals("") ? 0d : Double.parseDouble(courseMarksField.getText().toString());
        double newTotalMarks = courseTotalMarksField.getText().toString().equals("") ? 0d : Double.parseDouble(courseTotalMarksField.getText().toString());

        String newGrade = courseGradeSpinner.getSelectedItem().toString();
        // The GPA spinner holds text, which is parsed into a number here for storage.
        double newGPA = Double.parseDouble(courseGPASpinner.getSelectedItem().toString());

        if (getIntent().getAction() != null) {
            switch (getIntent().getAction()) {
                case ACTION_ADD_COURSE:
                    if (rbOverall.isChecked()) {
                        if (!checkIfAllFieldsAreSetForOverall()) {
                            Toast.makeText(this, getResources().getString(R.string.toast_fill_in_all_fields), Toast.LENGTH_LONG).show();
                        } else {
                            // -1 marks a failed insert, whether the adapter returns it or the
                            // constraint exception is caught and leaves it unchanged; the code
                            // then treats the title as already taken.
                            long courseID = -1;
                            try {
                                courseID = myDB.insertInCourses(newSemesterID,
                                        newCourseTitle,
                                        newCreditHours,
                                        newMarks,
                                        newTotalMarks,
                                        newGrade,
                                        newGPA);
                            } catch (SQLiteConstraintException ignored) {}

                            if (courseID == -1) {
                                Cursor alreadyExistingCourse = myDB.getFromCourses(newCourseTitle);

                                if (alreadyExistingCourse.getCount() > 0) {
                                    // Column 1 of the existing course is its semester id and
                                    // column 0 its course id, as the inline notes say.
                                    long alreadyExistingSemesterID = alreadyExistingCourse.getLong(DBAdapter.COLUMN_NO_COURSE_SEMESTER_ID), // semesterID
                                            alreadyExistingCourseID = alreadyExistingCourse.getLong(DBAdapter.COLUMN_NO_ROW_ID); // CourseID
                                    alreadyExistingCourse.close();

                                    String alreadyExistingCourseSemester = myDB.getSemesterTitle(alreadyExistingSemesterID);
                                    String promptMessage;

                                    // When the existing course is already in the selected
                                    // semester, the message offers only an update; otherwise it
                                    // also offers a transfer.
                                    if (alreadyExistingCourseSemester.equals(newSemesterTitle)) {
                                        promptMessage = "\"" + newCourseTitle + "\" already exists in \"" + alreadyExistingCourseSemester + "\"\n\n" +
                                                "Do you want to update the already existing course in " + alreadyExistingCourseSemester + "\n\n" +
                                                "Any existing course weight records will be deleted!";
                                    } else {
                                        promptMessage = "\"" + newCourseTitle + "\" already exists in \"" + alreadyExistingCourseSemester + "\"\n\n" +
                                                "Do you want to update the already existing course in " + alreadyExistingCourseSemester + ", " +
                                                "or transfer the course here in " + newSemesterTitle + " along with all it's Lectures, Notebooks & Tasks?\n\n" +
                                                "Any existing course weight records will be deleted!";
                                    }

                                    AlertDialog.Builder prompt;
                                    prompt = new AlertDialog.Builder(this);
                                    // Final copies so the dialog's click listeners can capture
                                    // them.
                                    final int creditHours = newCreditHours;
                                    final double marks = newMarks, totalMarks = newTotalMarks;
                                    prompt.setTitle("Course already exists!")
                                            .setMessage(promptMessage)
                                            .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton("Update", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Update keeps the existing course in its own
                                                    // semester and overwrites its fields, then deletes
                                                    // its stored weights and their entries, because the
                                                    // course is now saved with overall marking. A false
                                                    // result shows the duplicate-title toast and leaves
                                                    // the dialog's outcome to the user.
                                                    if (myDB.updateInCourses(alreadyExistingCourseID,
                                                            alreadyExistingSemesterID,
                                                            newCourseTitle,
                                                            creditHours,
                                                            marks,
                                                            totalMarks,
                                                            newGrade,
                                                            newGPA)) {
                                                        // Update was successful...

                                                        // Delete course weights and it's entries
                                                        myDB.deleteAllFromCourseWeightsForCourse(alreadyExistingCourseID);
                                                        myDB.deleteAllFromCourseWeightEntriesForCourse(alreadyExistingCourseID);

                                                        Intent intent = new Intent();
                                                        Bundle dataToSendBack = new Bundle();
                                                        dataToSendBack.putLong("courseID", alreadyExistingCourseID);
                                                        dataToSendBack.putString("TitleCourseKey", newCourseTitle);
                                                        dataToSendBack.putLong("semesterID", alreadyExistingSemesterID);
                                                        intent.putExtras(dataToSendBack);
                                                        setResult(Activity.RESULT_OK, intent);
                                                        finish();
                                                    } else {
                                                        Toast.makeText(AddModifyCourse.this, "Course with title '" + newCourseTitle + "' already exists...\n" +
                                                                "Please choose a unique title for the course", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });

                                    // Transfer is offered only when the semesters differ, and it
                                    // stores the chosen semester id, which moves the course.
                                    if (!alreadyExistingCourseSemester.equals(newSemesterTitle)) {
                                        prompt.setPositiveButton("Transfer", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Same as Update, except the course is written with
                                                // the chosen semester id, and its tasks, notebooks,
                                                // note elements and lectures follow it there.
                                                if (myDB.updateInCourses(alreadyExistingCourseID,
                                                        newSemesterID,
                                                        newCourseTitle,
                                                        creditHours,
                                                        marks,
                                                        totalMarks,
                                                        newGrade,
                                                        newGPA)) {
                                                    // Update was successful...
                                                    myDB.updateSemesterInTasksForCourse(alreadyExistingCourseID, newSemesterID);
                                                    myDB.updateSemesterInNotesForCourse(alreadyExistingCourseID, newSemesterID);
                                                    myDB.updateSemesterInNoteElementsForCourse(alreadyExistingCourseID, newSemesterID);
                                                    myDB.updateSemesterInLecturesForCourse(alreadyExistingCourseID, newSemesterID);

                                                    // Delete course weights and it's entries
                                                    myDB.deleteAllFromCourseWeightsForCourse(alreadyExistingCourseID);
                                                    myDB.deleteAllFromCourseWeightEntriesForCourse(alreadyExistingCourseID);

                                                    Intent intent = new Intent();
                                                    Bundle dataToSendBack = new Bundle();
                                                    dataToSendBack.putLong("courseID", alreadyExistingCourseID);
                                                    dataToSendBack.putString("TitleCourseKey", newCourseTitle);
                                                    dataToSendBack.putLong("semesterID", newSemesterID);
                                                    intent.putExtras(dataToSendBack);
                                                    setResult(Activity.RESULT_OK, intent);
                                                    finish();
                                                } else {
                                                    Toast.makeText(AddModifyCourse.this, "Course with title '" + newCourseTitle + "' already exists...\n" +
                                                            "Please choose a unique title for the course", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    }
                                    prompt.create().show();
                                    // Leaves the switch so the code below, which would return the
                                    // failed id and finish, does not run while the dialog waits;
                                    // the dialog's buttons do the finishing instead.
                                    break;
                                }
                                alreadyExistingCourse.close();
                            }

                            // Reached after a successful insert: returns the new course id, title
                            // and semester id.
                            Intent intent = new Intent();
                            Bundle dataToSendBack = new Bundle();

                            dataToSendBack.putLong("courseID", courseID);
                            dataToSendBack.putString("TitleCourseKey", newCourseTitle);
                            dataToSendBack.putLong("semesterID", newSemesterID);

                            intent.putExtras(dataToSendBack);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else if (rbWeightages.isChecked()) {
                        if (!checkIfAllFieldsAreSetForWeightages()) {
                            Toast.makeText(this, getResources().getString(R.string.toast_fill_in_all_fields), Toast.LENGTH_LONG).show();
                        } else {
                            // Sums only checked rows; unchecked rows are ignored even if they hold
                            // a number.
                            int entriesWeightagesSum = 0;

                            if (!list.isEmpty()) {
                                for (CourseWeight c : list) {
                                    if (c.entryCheckbox.isChecked()) {
                                        entriesWeightagesSum += Integer.parseInt(c.getWeightage());
                                    }
                                }
                            }

                            // The checked weights must add up exactly to the total-marks
                            // preference, 100 when unset. Example: 20 + 30 + 50 = 100 passes,
                            // while 20 + 30 = 50 is refused with a toast giving both numbers.
                            if (entriesWeightagesSum != Integer.parseInt(getPrefs.getString("pref_default_total_marks", "100"))) {
                                Toast.makeText(getApplicationContext(), "The sum of all weights is " + entriesWeightagesSum + ". " +
                                        "It must be equal to " + Integer.parseInt(getPrefs.getString("pref_default_total_marks", "100")) + "." +
                                        "\n You can change this in settings...", Toast.LENGTH_LONG).show();
                            } else {
                                long courseID = -1;
                                try {
                                    courseID = myDB.insertInCourses(newSemesterID,
                                            newCourseTitle,
                                            newCreditHours,
                                            newMarks,
                                            newTotalMarks,
                                            newGrade,
                                            newGPA);
                                } catch (SQLiteConstraintException ignored) {}

                                if (courseID == -1) {
                                    Cursor alreadyExistingCourse = myDB.getFromCourses(newCourseTitle);

                                    if (alreadyExistingCourse.getCount() > 0) {
                                        long alreadyExistingSemesterID = alreadyExistingCourse.getLong(DBAdapter.COLUMN_NO_COURSE_SEMESTER_ID), // semesterID
                                                alreadyExistingCourseID = alreadyExistingCourse.getLong(DBAdapter.COLUMN_NO_ROW_ID); // CourseID
                                        alreadyExistingCourse.close();

                                        String alreadyExistingCourseSemester = myDB.getSemesterTitle(alreadyExistingSemesterID);
                                        String promptMessage;

                                        if (alreadyExistingCourseSemester.equals(newSemesterTitle)) {
                                            promptMessage = "\"" + newCourseTitle + "\" already exists in \"" + alreadyExistingCourseSemester + "\"\n\n" +
                                                    "Do you want to update the already existing course in " + alreadyExistingCourseSemester + "\n\n" +
                                                    "Any existing course weight records will be deleted!";
                                        } else {
                                            promptMessage = "\"" + newCourseTitle + "\" already exists in \"" + alreadyExistingCourseSemester + "\"\n\n" +
                                                    "Do you want to update the already existing course in " + alreadyExistingCourseSemester + ", " +
                                                    "or transfer the course here in " + newSemesterTitle + " along with all it's Lectures, Notebooks & Tasks?\n\n" +
                                                    "Any existing course weight records will be deleted!";
                                        }

                                        AlertDialog.Builder prompt;
                                        prompt = new AlertDialog.Builder(this);
                                        final int creditHours = newCreditHours;
                                        final double marks = newMarks, totalMarks = newTotalMarks;
                                        prompt.setTitle("Course already exists!")
                                                .setMessage(promptMessage)
                                                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton("Update", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Same as the overall Update, but after the old
                                                        // weights are cleared it inserts one weight per
                                                        // checked row, under the existing course and its own
                                                        // semester.
                                                        if (myDB.updateInCourses(alreadyExistingCourseID,
                                                                alreadyExistingSemesterID,
                                                                newCourseTitle,
                                                                creditHours,
                                                                marks,
                                                                totalMarks,
                                                                newGrade,
                                                                newGPA)) {
                                                            // Update was successful...

                                                            // Delete course weights and it's entries
                                                            myDB.deleteAllFromCourseWeightsForCourse(alreadyExistingCourseID);
                                                            myDB.deleteAllFromCourseWeightEntriesForCourse(alreadyExistingCourseID);

                                                            // Now that all existing entries are deleted, add the new ones:
                                                            for (CourseWeight c : list) { // For all the weightage entries provided by the user...
                                                                if (c.entryCheckbox.isChecked()) { // For all the weightage entries that the user selected...
                                                                    // Add weightage entry
                                                                    myDB.insertInCourseWeights(alreadyExistingSemesterID,
                                                                            alreadyExistingCourseID,
                                                                            c.getEntryTitle(),
                                                                            Integer.parseInt(c.getWeightage()));
                                                                }
                                                            }
                                                            CourseWeightsFragment.updateCourseMarksGradeAndGPA(AddModifyCourse.this, alreadyExistingCourseID, myDB);

                                                            Intent intent = new Intent();
                                                            Bundle dataToSendBack = new Bundle();
                                                            dataToSendBack.putLong("courseID", alreadyExistingCourseID);
                                                            dataToSendBack.putString("TitleCourseKey", newCourseTitle);
                                                            dataToSendBack.putLong("semesterID", alreadyExistingSemesterID);
                                                            intent.putExtras(dataToSendBack);
                                                            setResult(Activity.RESULT_OK, intent);
                                                            finish();
                                                        } else {
                                                            Toast.makeText(AddModifyCourse.this, "Course with title '" + newCourseTitle + "' already exists...\n" +
                                                                    "Please choose a unique title for the course", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });

                                        if (!alreadyExistingCourseSemester.equals(newSemesterTitle)) {
                                            prompt.setPositiveButton("Transfer", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Transfer variant: the course and its new weights
                                                    // are written under the chosen semester, where its
                                                    // tasks, notebooks, note elements and lectures follow.
                                                    if (myDB.updateInCourses(alreadyExistingCourseID,
                                                            newSemesterID,
                                                            newCourseTitle,
                                                            creditHours,
                                                            marks,
                                                            totalMarks,
                                                            newGrade,
                                                            newGPA)) {
                                                        // Update was successful...
                                                        myDB.updateSemesterInTasksForCourse(alreadyExistingCourseID, newSemesterID);
                                                        myDB.updateSemesterInNotesForCourse(alreadyExistingCourseID, newSemesterID);
                                                        myDB.updateSemesterInNoteElementsForCourse(alreadyExistingCourseID, newSemesterID);
                                                        myDB.updateSemesterInLecturesForCourse(alreadyExistingCourseID, newSemesterID);

                                                        // Delete course weights and it's entries
                                                        myDB.deleteAllFromCourseWeightsForCourse(alreadyExistingCourseID);
                                                        myDB.deleteAllFromCourseWeightEntriesForCourse(alreadyExistingCourseID);

                                                        // Now that all existing entries are deleted, add the new ones:
                                                        for (CourseWeight c : list) { // For all the weightage entries provided by the user...
                                                            if (c.entryCheckbox.isChecked()) { // For all the weightage entries that the user selected...
                                                                // Add weightage entry
                                                                myDB.insertInCourseWeights(newSemesterID,
                                                                        alreadyExistingCourseID,
                                                                        c.getEntryTitle(),
                                                                        Integer.parseInt(c.getWeightage()));
                                                            }
                                                        }
                                                        CourseWeightsFragment.updateCourseMarksGradeAndGPA(AddModifyCourse.this, alreadyExistingCourseID, myDB);

                                                        Intent intent = new Intent();
                                                        Bundle dataToSendBack = new Bundle();
                                                        dataToSendBack.putLong("courseID", alreadyExistingCourseID);
                                                        dataToSendBack.putString("TitleCourseKey", newCourseTitle);
                                                        dataToSendBack.putLong("semesterID", newSemesterID);
                                                        intent.putExtras(dataToSendBack);
                                                        setResult(Activity.RESULT_OK, intent);
                                                        finish();
                                                    } else {
                                                        Toast.makeText(AddModifyCourse.this, "Course with title '" + newCourseTitle + "' already exists...\n" +
                                                                "Please choose a unique title for the course", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        }
                                        prompt.create().show();
                                        // Exits the switch so no weights are written under the
                                        // failed id while the dialog is open.
                                        break;
                                    }
                                    alreadyExistingCourse.close();
                                }

                                // New course inserted: store one weight record per checked row
                                // under its id.
                                for (CourseWeight c : list) { // For all the weightage entries provided by the user
                                    if (c.entryCheckbox.isChecked()) { // For all the weightage entries that the user selected
                                        // Add weightage record
                                        myDB.insertInCourseWeights(newSemesterID,
                                                courseID,
                                                c.getEntryTitle(),
                                                Integer.parseInt(c.getWeightage()));
                                    }
                                }
                                // Marks, grade and GPA follow from the (still empty) weight entries.
                                CourseWeightsFragment.updateCourseMarksGradeAndGPA(this, courseID, myDB);

                                Intent intent = new Intent();
                                Bundle dataToSendBack = new Bundle();
                                dataToSendBack.putLong("courseID", courseID);
                                dataToSendBack.putString("TitleCourseKey", newCourseTitle);
                                dataToSendBack.putLong("semesterID", newSemesterID);
                                intent.putExtras(dataToSendBack);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.toast_choose_weightages_or_overall), Toast.LENGTH_LONG).show();
                    }
                    break;

                case ACTION_MODIFY_COURSE:
                    if (rbOverall.isChecked()) {
                        if (!checkIfAllFieldsAreSetForOverall()) {
                            Toast.makeText(this, getResources().getString(R.string.toast_fill_in_all_fields), Toast.LENGTH_LONG).show();
                        } else {
                            // Full update by the id from the intent; a false result is reported to
                            // the user as a duplicate title.
                            if (myDB.updateInCourses(courseID,
                                    newSemesterID,
                                    newCourseTitle,
                                    newCreditHours,
                                    newMarks,
                                    newTotalMarks,
                                    newGrade,
                                    newGPA)) {
                                // update was successful

                                myDB.updateSemesterInTasksForCourse(courseID, newSemesterID);
                                // Together with the tasks call above, every record tied to the
                                // course follows it to the chosen semester; when the semester is
                                // unchanged these calls write the same id again.
                                myDB.updateSemesterInNotesForCourse(courseID, newSemesterID);
                                myDB.updateSemesterInNoteElementsForCourse(courseID, newSemesterID);
                                myDB.updateSemesterInLecturesForCourse(courseID, newSemesterID);

                                // Folders under the lectures and notes paths are named after the
                                // course title, so a rename must move them. The outcome is only
                                // logged, and a failed rename does not undo the database update.
                                if (!currentCourseTitle.equals(newCourseTitle)) { // If the user has changed the course title!
                                    // Rename the lectures course folder
                                    File oldLecturesFolder = new File(Lectures.getLecturesPath(this), currentCourseTitle);
                                    File newLecturesFolder = new File(Lectures.getLecturesPath(this), newCourseTitle);
                                    boolean lecturesRenamed = oldLecturesFolder.renameTo(newLecturesFolder);

                                    // Rename the notes course folder
                                    File oldNotesFolder = new File(NoteElements.getNotesPath(this), currentCourseTitle);
                                    File newNotesFolder = new File(NoteElements.getNotesPath(this), newCourseTitle);
                                    boolean notesRenamed = oldNotesFolder.renameTo(newNotesFolder);

                                    Log.w("COURSE_RENAME", "Lectures rename: " + lecturesRenamed + " Notebooks rename: " + notesRenamed);
                                }

                                // Overall marking keeps no weights, so any stored weights are
                                // removed along with their entries; entries are deleted before the
                                // weights here.
                                Cursor courseWeightages = myDB.getAllFromCourseWeightsForCourse(courseID);
                                if (courseWeightages.getCount() > 0) {
                                    myDB.deleteAllFromCourseWeightEntriesForCourse(courseID);
                                    myDB.deleteAllFromCourseWeightsForCourse(courseID);
                                }
                                courseWeightages.close();

                                // This result identifies the course by its list position and
                                // carries no course id.
                                Intent intent = new Intent();
                                Bundle dataToSendBack = new Bundle();
                                dataToSendBack.putString("TitleCourseKey", newCourseTitle);
                                dataToSendBack.putLong("semesterID", newSemesterID);
                                dataToSendBack.putInt("com.dorrolio.android.adapters.key.COURSE_POSITION_IN_RECYCLER_VIEW", coursePosition);
                                intent.putExtras(dataToSendBack);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(AddModifyCourse.this, "Course with title '" + newCourseTitle + "' already exists...\n" +
                                        "Please choose a unique title for the course", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (rbWeightages.isChecked()) {
                        if (!checkIfAllFieldsAreSetForWeightages()) {
                            Toast.makeText(this, getResources().getString(R.string.toast_fill_in_all_fields), Toast.LENGTH_LONG).show();
                        } else {
                            int entriesWeightagesSum = 0;

                            if (!list.isEmpty()) {
                                for (CourseWeight c : list) {
                                    if (c.entryCheckbox.isChecked()) {
                                        entriesWeightagesSum += Integer.parseInt(c.getWeightage());
                                    }
                                }
                            }

                            if (entriesWeightagesSum != Integer.parseInt(getPrefs.getString("pref_default_total_marks", "100"))) {
                                Toast.makeText(getApplicationContext(), "The sum of all weights is " + entriesWeightagesSum + ". " +
                                        "It must be equal to " + Integer.parseInt(getPrefs.getString("pref_default_total_marks", "100")) + "." +
                                        "\n You can change this in settings...", Toast.LENGTH_LONG).show();
                            } else {
                                // This update passes only semester, title and credits; marks,
                                // total marks, grade and GPA are recomputed once the weights are saved.
                                if (myDB.updateInCourses(courseID, newSemesterID, newCourseTitle, newCreditHours)) { // update was successful
                                    // Move the course's tasks, notes and lectures to the new semester
                                    myDB.updateSemesterInTasksForCourse(courseID, newSemesterID);
                                    myDB.updateSemesterInNotesForCourse(courseID, newSemesterID);
                                    myDB.updateSemesterInNoteElementsForCourse(courseID, newSemesterID);
                                    myDB.updateSemesterInLecturesForCourse(courseID, newSemesterID);

                                    if (!currentCourseTitle.equals(newCourseTitle)) { // If the user has changed the course title!
                                        // Rename the lectures course folder
                                        File oldLecturesFolder = new File(Lectures.getLecturesPath(this), currentCourseTitle);
                                        File newLecturesFolder = new File(Lectures.getLecturesPath(this), newCourseTitle);
                                        boolean lecturesRenamed = oldLecturesFolder.renameTo(newLecturesFolder);

                                        // Rename the notes course folder
                                        File oldNotesFolder = new File(NoteElements.getNotesPath(this), currentCourseTitle);
                                        File newNotesFolder = new File(NoteElements.getNotesPath(this), newCourseTitle);
                                        boolean notesRenamed = oldNotesFolder.renameTo(newNotesFolder);

                                        Log.w("COURSE_RENAME", "Lectures rename: " + lecturesRenamed + " Notebooks rename: " + notesRenamed);
                                    }

                                    // Update, add or delete the weightage entries:
                                    for (CourseWeight c : list) { // For all the weightage entries provided by the user...
                                        // Search if the weightage entry already exists
                                        Cursor alreadyExistingCourseWeight = myDB.getFromCourseWeights(c.getEntryTitle(), courseID);

                                        // Each row was matched to a stored weight by title within
                                        // this course. Checked and stored means update its value
                                        // and semester and move its entries; checked and new means
                                        // insert; unchecked and stored means delete the weight and
                                        // its entries; unchecked and new means do nothing.
                                        if (c.entryCheckbox.isChecked()) { // For all the weightage entries that the user selected...
                                            if (alreadyExistingCourseWeight.getCount() > 0) {
                                                // Update the weightage in course Weights
                                                long courseWeightID = alreadyExistingCourseWeight.getLong(DBAdapter.COLUMN_NO_ROW_ID);
                                                // The weight id is column 0 of the lookup; the value
                                                // and the semester change together, and its entries
                                                // follow to the same semester.
                                                myDB.updateInCourseWeights(courseWeightID,
                                                        newSemesterID,
                                                        Integer.parseInt(c.getWeightage()));

                                                // Update entries for the course weight for the Semester
                                                myDB.updateInCourseWeightEntries(courseWeightID,
                                                        newSemesterID);
                                            } else {
                                                // Add course weight record
                                                myDB.insertInCourseWeights(newSemesterID,
                                                        courseID,
                                                        c.getEntryTitle(),
                                                        Integer.parseInt(c.getWeightage()));
                                            }
                                        } else { // if it isn't selected but exists, delete the weightage entry
                                            if (alreadyExistingCourseWeight.getCount() > 0) {
                                                long courseWeightID = alreadyExistingCourseWeight.getLong(DBAdapter.COLUMN_NO_ROW_ID);
                                                // Weight and entries are both removed by the
                                                // weight's id, so other weights of the course are
                                                // untouched.
                                                myDB.deleteFromCourseWeights(courseWeightID);
                                                myDB.deleteAllFromCourseWeightEntriesForCourseWeight(courseWeightID);
                                            }
                                        }
                                        alreadyExistingCourseWeight.close();
                                    }
                                    // The weights' values changed, so the course's marks, grade and GPA are
                                    // recomputed from its entries.
                                    CourseWeightsFragment.updateCourseMarksGradeAndGPA(this, courseID, myDB);

                                    // The result carries the id, semester and list position, then
                                    // the activity closes.
                                    Intent intent = new Intent();
                                    Bundle dataToSendBack = new Bundle();
                                    dataToSendBack.putLong("courseID", courseID);
                                    dataToSendBack.putLong("semesterID", newSemesterID);
                                    dataToSendBack.putInt("com.dorrolio.android.adapters.key.COURSE_POSITION_IN_RECYCLER_VIEW", coursePosition);
                                    intent.putExtras(dataToSendBack);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                } else {
                                    Toast.makeText(AddModifyCourse.this, "Course with title '" + newCourseTitle + "' already exists...\n" +
                                            "Please choose a unique title for the course", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.toast_choose_weightages_or_overall), Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_modify_course, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    /**
     * The okay action runs the same save as the floating button, and cancel closes without setting
     * a result. Every case still falls through to the superclass call for the return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this one, rather than just finishing.
                NavUtils.navigateUpFromSameTask(this); // Respond to the action bar's Up/Home button
                break;
            case R.id.action_add_modify_course_okay:
                onOkay();
                break;
            case R.id.action_cancel:
                finish();
                break;
            case R.id.action_settings:
                GlobalActions.openSettings(this);
                break;
            case R.id.action_grading_criteria:
                Intent intentGradingCriteria = new Intent(this, GradingCriteria.class);
                startActivity(intentGradingCriteria);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the overall marks section or the weights section, never both, with the matching
     * description. In add mode nothing is checked at first, so onOkay asks the user to pick a
     * scheme before saving.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.weightagesVsOverallChoice:
                switch (checkedId) {
                    case R.id.rbOverall:
                        overallMarksSection.setVisibility(View.VISIBLE);
                        weightagesSection.setVisibility(View.GONE);

                        tvGradingSchemeSegmentedDescription.setVisibility(View.GONE);
                        tvGradingSchemeAccumulatedDescription.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbWeightages:
                        weightagesSection.setVisibility(View.VISIBLE);
                        overallMarksSection.setVisibility(View.GONE);

                        tvGradingSchemeSegmentedDescription.setVisibility(View.VISIBLE);
                        tvGradingSchemeAccumulatedDescription.setVisibility(View.GONE);
                        break;
                }
                break;
        }
    }

    /**
     * Holder for one weight row's views. The title is the checkbox label and the weight is the
     * field's raw text, which onOkay parses as an integer.
     */
    private class CourseWeight {
        private CheckBox entryCheckbox;
        private EditText entryEditText;
        private SeekBar entrySeekBar;

        CourseWeight(CheckBox cbCustomEntry, EditText etCustomEntry, SeekBar sbCustomEntry) {
            entryCheckbox = cbCustomEntry;
            entryEditText = etCustomEntry;
            entrySeekBar = sbCustomEntry;
        }

        /**
         * Compared exactly in onUserSetNewEntryName and used as the lookup key for stored weights
         * in onOkay.
         */
        String getEntryTitle() {
            return entryCheckbox.getText().toString();
        }

        /**
         * Raw field text; it may be empty on unchecked rows, which onOkay never parses.
         */
        String getWeightage() {
            return entryEditText.getText().toString();
        }
    }
}
