/*
 * Lets the user create a task or edit an existing one: a title, a due date and time, a semester
 * and course (or General), and an optional reminder that DorrolioReminders raises from the due
 * time on. The intent action tells an add launch from a modify launch. A modify launch returns the
 * task's list position under the key it received, so the caller can refresh that row.
 */
package com.dorrolio.android.activities;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorrolio.android.R;
import com.dorrolio.android.adapters.TasksRecyclerViewCursorAdapter;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.services.DorrolioReminders;
import com.dorrolio.android.util.GlobalActions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddModifyTask extends AppCompatActivity {
    public static final String ACTION_MODIFY_TASK = "com.dorrolio.android.notes.action.MODIFY_TASK";

    /**
     * Intervals for the entries of R.array.add_modify_task_reminder_options after the first one,
     * "No reminder": once, then every hour, day and week.
     */
    private static final long[] REMINDER_INTERVALS = {DorrolioReminders.ALARM_NO_REPEAT,
            AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_DAY, 7 * AlarmManager.INTERVAL_DAY};

    long taskID;
    int taskPosition;
    /**
     * The due date and time; the date and time pickers change it in place.
     */
    Calendar taskDate;
    /**
     * The semester title the course spinner was last built for, so that a selection callback for
     * the same semester keeps the chosen course.
     */
    String courseSpinnerSemester;
    DBAdapter databaseAdapter;
    EditText etTaskTitle;
    Button btnTaskDate, btnTaskTime;
    Spinner ddSemesterTitle, ddCourseTitle, ddReminder;
    FloatingActionButton fabSaveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_modify_task);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        databaseAdapter = new DBAdapter(getApplicationContext());
        databaseAdapter.open();

        etTaskTitle = (EditText) findViewById(R.id.etTaskTitle);
        btnTaskDate = (Button) findViewById(R.id.btnTaskDate);
        btnTaskTime = (Button) findViewById(R.id.btnTaskTime);
        ddSemesterTitle = (Spinner) findViewById(R.id.ddSemesterTitle);
        ddCourseTitle = (Spinner) findViewById(R.id.ddCourseTitle);
        ddReminder = (Spinner) findViewById(R.id.ddReminder);
        fabSaveTask = (FloatingActionButton) findViewById(R.id.fabSaveTask);

        // A new task is due now, to the minute, until the user picks another date or time.
        taskDate = Calendar.getInstance();
        taskDate.set(Calendar.SECOND, 0);
        taskDate.set(Calendar.MILLISECOND, 0);

        // -1 selects General; the "All" sentinel -2 has no entry, so it leaves General selected.
        long semesterID = -1L, courseID = -1L;

        if (ACTION_MODIFY_TASK.equals(getIntent().getAction())) {
            setTitle(R.string.add_modify_task_title_modify);
            taskID = getIntent().getLongExtra(Tasks.KEY_TASK_ID, -1L);
            taskPosition = getIntent().getIntExtra(TasksRecyclerViewCursorAdapter.KEY_TASK_POSITION_IN_RECYCLER_VIEW, 0);

            Cursor cursor = databaseAdapter.getFromTasks(taskID);
            semesterID = cursor.getLong(DBAdapter.COLUMN_NO_TASK_SEMESTER_ID);
            courseID = cursor.getLong(DBAdapter.COLUMN_NO_TASK_COURSE_ID);
            etTaskTitle.setText(cursor.getString(DBAdapter.COLUMN_NO_TASK_TITLE));
            taskDate.setTimeInMillis(cursor.getLong(DBAdapter.COLUMN_NO_TASK_DATE));
            cursor.close();
        } else {
            setTitle(R.string.add_modify_task_title_add);
            semesterID = getIntent().getLongExtra("semesterID", -1L);
            courseID = getIntent().getLongExtra("courseID", -1L);
        }

        showTaskDate();

        populateSemesterSpinner();
        ddSemesterTitle.setSelection(GlobalActions.getSpinnerIndexFor(ddSemesterTitle, databaseAdapter.getSemesterTitle(semesterID)), false);

        populateCourseSpinner();
        ddCourseTitle.setSelection(GlobalActions.getSpinnerIndexFor(ddCourseTitle, databaseAdapter.getCourseTitle(courseID)), false);

        ddSemesterTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!ddSemesterTitle.getSelectedItem().toString().equals(courseSpinnerSemester)) {
                    populateCourseSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        btnTaskDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddModifyTask.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        taskDate.set(year, month, dayOfMonth);
                        showTaskDate();
                    }
                }, taskDate.get(Calendar.YEAR), taskDate.get(Calendar.MONTH), taskDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        btnTaskTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(AddModifyTask.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        taskDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        taskDate.set(Calendar.MINUTE, minute);
                        showTaskDate();
                    }
                }, taskDate.get(Calendar.HOUR_OF_DAY), taskDate.get(Calendar.MINUTE), DateFormat.is24HourFormat(AddModifyTask.this)).show();
            }
        });

        fabSaveTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkay();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        databaseAdapter.close();
    }

    /**
     * The date follows the pref_entries_date_format setting, as in the task list.
     */
    private void showTaskDate() {
        String dateFormat = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_entries_date_format", "EEEE, MMMM d, yyyy");

        btnTaskDate.setText(new SimpleDateFormat(dateFormat).format(taskDate.getTime()));
        btnTaskTime.setText(DateFormat.getTimeFormat(this).format(taskDate.getTime()));
    }

    /**
     * "General" first, then every semester title from column 1.
     */
    private void populateSemesterSpinner() {
        Cursor cursor = databaseAdapter.getAllFromSemesters("semesterTitle");
        List<String> semesters = new ArrayList<>();
        semesters.add("General");

        if (cursor.moveToFirst()) {
            do {
                semesters.add(cursor.getString(DBAdapter.COLUMN_NO_SEMESTER_TITLE));
            } while (cursor.moveToNext());
        }
        cursor.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.template_spinner_semesters_large, semesters);
        dataAdapter.setDropDownViewResource(R.layout.template_quickcheck_spinner_grades_and_gpa_dropdown_list_item);
        ddSemesterTitle.setAdapter(dataAdapter);
    }

    /**
     * "General" (no course) first, then the titles of the selected semester's courses from column
     * 2. The spinner is hidden while it offers nothing but "General".
     */
    private void populateCourseSpinner() {
        courseSpinnerSemester = ddSemesterTitle.getSelectedItem().toString();
        List<String> courses = new ArrayList<>();
        courses.add("General");

        // "General" has ID -1, which also holds the courses added without a semester.
        Cursor cursor = databaseAdapter.getAllFromCourses(databaseAdapter.getSemesterID(courseSpinnerSemester));

        if (cursor.moveToFirst()) {
            do {
                courses.add(cursor.getString(DBAdapter.COLUMN_NO_COURSE_TITLE));
            } while (cursor.moveToNext());
        }
        cursor.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.template_spinner_notes_activity_courses, courses);
        dataAdapter.setDropDownViewResource(R.layout.template_quickcheck_spinner_grades_and_gpa_dropdown_list_item);
        ddCourseTitle.setAdapter(dataAdapter);

        ddCourseTitle.setVisibility(courses.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Refuses an empty title with a toast. Otherwise stores the task, schedules its reminder when
     * one was chosen (request code and notification ID are the task ID, so editing the reminder
     * replaces it), returns RESULT_OK and finishes.
     */
    private void onOkay() {
        String taskTitle = etTaskTitle.getText().toString().trim();

        if (taskTitle.equals("")) {
            Toast.makeText(this, R.string.add_modify_task_toast_no_title, Toast.LENGTH_LONG).show();
            return;
        }

        long semesterID = databaseAdapter.getSemesterID(ddSemesterTitle.getSelectedItem().toString());
        long courseID = -1L;
        // The reminder shows the course title, or its generic heading for "".
        String courseTitle = "";

        if (ddCourseTitle.getVisibility() == View.VISIBLE && ddCourseTitle.getSelectedItemPosition() > 0) {
            courseTitle = ddCourseTitle.getSelectedItem().toString();
            courseID = databaseAdapter.getCourseID(courseTitle);
        }

        Intent intent = new Intent();

        if (ACTION_MODIFY_TASK.equals(getIntent().getAction())) {
            databaseAdapter.updateInTasks(taskID, semesterID, courseID, taskTitle, taskDate.getTimeInMillis());
            intent.putExtra(TasksRecyclerViewCursorAdapter.KEY_TASK_POSITION_IN_RECYCLER_VIEW, taskPosition);
        } else {
            taskID = databaseAdapter.insertInTasks(semesterID, courseID, taskTitle, taskDate.getTimeInMillis());
        }

        int reminder = ddReminder.getSelectedItemPosition();
        if (reminder > 0) {
            DorrolioReminders.setReminder(this, (int) taskID, taskDate.getTimeInMillis(), REMINDER_INTERVALS[reminder - 1],
                    courseTitle, taskTitle, taskID);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_modify_task, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.action_cancel_task:
                finish();
                return true;
            case R.id.action_save_task:
                onOkay();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
