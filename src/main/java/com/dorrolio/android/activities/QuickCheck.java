/*
 * A "what-if" GPA calculator for one semester. Each course of the semester is listed with its
 * credit hours and a grade spinner set to its stored grade; the GPA shown is credit-weighted over
 * the grades selected, the way DBAdapter.calculateGPA weighs the stored ones. Changing a grade only
 * recomputes the GPA shown, nothing is stored. Opened with ACTION_LOAD_SEMESTER_COURSES the
 * semester comes from the "semesterID" extra; opened plainly, a semester spinner chooses it.
 */
package com.dorrolio.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolio.android.R;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.settings.GradingCriteria;
import com.dorrolio.android.util.GlobalActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickCheck extends AppCompatActivity {

    public static final String ACTION_LOAD_SEMESTER_COURSES = "com.dorrolio.android.activities.action.LOAD_SEMESTER_COURSES";

    private DBAdapter myDB;
    private Spinner semesterSpinner;
    private TextView gpaText;
    private LinearLayout coursesContainer;

    /**
     * The grades of the grading criteria and their GPAs, at the same indices.
     */
    private List<String> grades = new ArrayList<>();
    private List<Double> gradeGPAs = new ArrayList<>();

    /**
     * Credit hours and grade spinner of each listed course, in list order.
     */
    private List<Integer> courseCredits = new ArrayList<>();
    private List<Spinner> courseGradeSpinners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_check);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.quick_check_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        myDB = new DBAdapter(this);
        myDB.open();

        semesterSpinner = (Spinner) findViewById(R.id.ddQuickCheckSemester);
        gpaText = (TextView) findViewById(R.id.tvQuickCheckGPA);
        coursesContainer = (LinearLayout) findViewById(R.id.llQuickCheckCourses);

        readGradingCriteria();
        if (grades.isEmpty()) {
            // Without criteria the grade spinners would be empty, so, as AddModifyCourse does, the
            // user is sent to the criteria screen and this activity closes.
            Toast.makeText(getApplicationContext(), R.string.quick_check_toast_no_grading_criteria, Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, GradingCriteria.class));
            finish();
            return;
        }

        if (ACTION_LOAD_SEMESTER_COURSES.equals(getIntent().getAction())) {
            loadSemesterCourses(getIntent().getLongExtra("semesterID", -1));
        } else {
            populateSemesterSpinner();
        }
    }

    /**
     * Reads the "gradingCriteria" preference as AddModifyCourse does: the brackets are dropped, the
     * rest is split on commas and read in groups of four (grade, from, to, GPA). Strings of ten
     * characters or fewer count as no criteria.
     */
    private void readGradingCriteria() {
        String criteria = PreferenceManager.getDefaultSharedPreferences(this).getString("gradingCriteria",
                getResources().getString(R.string.pref_default_value_grading_criteria));

        if (criteria.length() > 10) {
            List<String> entries = Arrays.asList(criteria.substring(1, criteria.length() - 1).split("\\s*,\\s*"));
            for (int i = 0; i < entries.size(); i += 4) {
                grades.add(entries.get(i));
                gradeGPAs.add(Double.parseDouble(entries.get(i + 3)));
            }
        }
    }

    /**
     * Shows the semester spinner with every semester title; choosing one lists its courses.
     */
    private void populateSemesterSpinner() {
        List<String> semesterTitles = new ArrayList<>();
        Cursor cursor = myDB.getAllFromSemesters("semesterTitle");
        if (cursor.moveToFirst()) {
            do {
                semesterTitles.add(cursor.getString(DBAdapter.COLUMN_NO_SEMESTER_TITLE));
            } while (cursor.moveToNext());
        }
        cursor.close();

        if (semesterTitles.isEmpty()) {
            gpaText.setText(R.string.quick_check_no_semesters);
            return;
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.template_spinner_semesters_large, semesterTitles);
        dataAdapter.setDropDownViewResource(R.layout.template_quickcheck_spinner_grades_and_gpa_dropdown_list_item);
        semesterSpinner.setAdapter(dataAdapter);
        semesterSpinner.setVisibility(View.VISIBLE);
        semesterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadSemesterCourses(myDB.getSemesterID(semesterSpinner.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Replaces the listed courses with those of the given semester, each grade spinner set to the
     * course's stored grade, then shows the GPA.
     */
    private void loadSemesterCourses(long semesterID) {
        coursesContainer.removeAllViews();
        courseCredits.clear();
        courseGradeSpinners.clear();

        AdapterView.OnItemSelectedListener recalculate = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showGPA();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        Cursor cursor = myDB.getAllFromCourses(semesterID);
        if (cursor.moveToFirst()) {
            do {
                View row = getLayoutInflater().inflate(R.layout.template_quickcheck_course_list_item, coursesContainer, false);
                int credits = cursor.getInt(DBAdapter.COLUMN_NO_COURSE_CREDIT_HOURS);
                ((TextView) row.findViewById(R.id.tvQuickCheckCourseTitle)).setText(cursor.getString(DBAdapter.COLUMN_NO_COURSE_TITLE));
                ((TextView) row.findViewById(R.id.tvQuickCheckCourseCredits)).setText(getString(R.string.quick_check_credits, credits));

                Spinner gradeSpinner = (Spinner) row.findViewById(R.id.ddQuickCheckCourseGrade);
                ArrayAdapter<String> gradesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, grades);
                gradesAdapter.setDropDownViewResource(R.layout.template_quickcheck_spinner_grades_and_gpa_dropdown_list_item);
                gradeSpinner.setAdapter(gradesAdapter);
                gradeSpinner.setSelection(GlobalActions.getSpinnerIndexFor(gradeSpinner, cursor.getString(DBAdapter.COLUMN_NO_COURSE_GRADE)), false);
                gradeSpinner.setOnItemSelectedListener(recalculate);

                courseCredits.add(credits);
                courseGradeSpinners.add(gradeSpinner);
                coursesContainer.addView(row);
            } while (cursor.moveToNext());
        }
        cursor.close();

        showGPA();
    }

    /**
     * Shows the credit-weighted GPA of the selected grades, or a message when there are no courses.
     * As in DBAdapter.calculateGPA, courses whose credit hours are all zero give 0.0.
     */
    private void showGPA() {
        if (courseGradeSpinners.isEmpty()) {
            gpaText.setText(R.string.quick_check_no_courses);
            return;
        }

        double gpaNumerator = 0, gpaDenominator = 0;
        for (int i = 0; i < courseGradeSpinners.size(); i++) {
            gpaNumerator += courseCredits.get(i) * gradeGPAs.get(courseGradeSpinners.get(i).getSelectedItemPosition());
            gpaDenominator += courseCredits.get(i);
        }
        gpaText.setText(getString(R.string.quick_check_gpa, gpaDenominator == 0 ? 0.0 : gpaNumerator / gpaDenominator));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myDB.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
