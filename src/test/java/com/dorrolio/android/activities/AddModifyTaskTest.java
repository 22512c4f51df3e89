/*
 * Robolectric tests of the task form, each starting from a database holding the semester "Fall"
 * with the courses Math and Physics. Each test opens the form from an intent carrying semester and
 * course ids, fills it in, saves it through the menu item or the floating button, and then reads
 * the tasks table back to check what was stored. The idle and select helpers come from TasksTest.
 */
package com.dorrolio.android.activities;

import static com.dorrolio.android.activities.TasksTest.idle;
import static com.dorrolio.android.activities.TasksTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.db.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddModifyTaskTest {

    /**
     * Opened on the same application as the activities, so the rows inserted here are the ones the
     * form lists, and the form's saves show up in this adapter's queries.
     */
    private DBAdapter db;
    private long fall, math;

    @Before
    public void setUp() {
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        fall = db.insertInSemesters("Fall");
        math = db.insertInCourses(fall, "Math", 3, 0, 100, "A", 4);
        db.insertInCourses(fall, "Physics", 3, 0, 100, "A", 4);
    }

    /**
     * The tests pass negative ids here; the third test checks what -2 as the semester does to the
     * spinners.
     */
    private static Intent add(long semesterID, long courseID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddModifyTask.class);
        intent.setAction("com.dorrolio.android.notes.action.ADD_TASK");
        intent.putExtra("semesterID", semesterID);
        intent.putExtra("courseID", courseID);
        return intent;
    }

    @Test
    public void emptyTitleIsRefusedAndNothingStored() {
        AddModifyTask form = Robolectric.buildActivity(AddModifyTask.class, add(-1, -1)).setup().get();
        ((EditText) form.findViewById(R.id.etTaskTitle)).setText("   ");
        // A title of only spaces counts as empty, so saving shows the no-title toast, keeps the
        // form open and stores no task.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_task));
        assertEquals(form.getString(R.string.add_modify_task_toast_no_title), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, db.getAllFromTasks().getCount());
    }

    @Test
    public void addFromACourseTasksTabFilesItUnderThatCourseWithThePickedDueTime() {
        // The form below is built from the very intent CourseTabs started, so the Fall and Math
        // preselection it checks comes from the Math course screen.
        ActivityController<CourseTabs> controller = Robolectric.buildActivity(CourseTabs.class, new Intent().putExtra("courseID", math)).setup();
        CourseTabs tabs = controller.get();
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_todo_task));
        Intent started = shadowOf(tabs).getNextStartedActivityForResult().intent;
        AddModifyTask form = Robolectric.buildActivity(AddModifyTask.class, started).setup().get();
        assertEquals("Fall", ((Spinner) form.findViewById(R.id.ddSemesterTitle)).getSelectedItem());
        assertEquals("Math", ((Spinner) form.findViewById(R.id.ddCourseTitle)).getSelectedItem());

        ((EditText) form.findViewById(R.id.etTaskTitle)).setText("Problem set");
        form.findViewById(R.id.btnTaskDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, Calendar.MARCH, 14);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        form.findViewById(R.id.btnTaskTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // March 14, 2030 is a Thursday; the button shows the picked date as weekday, month name,
        // day and year.
        assertEquals("Thursday, March 14, 2030", ((Button) form.findViewById(R.id.btnTaskDate)).getText().toString());
        form.findViewById(R.id.fabSaveTask).performClick();
        assertTrue(form.isFinishing());
        // The task count is read after CourseTabs goes through a pause and resume, when it shows
        // the task just saved.
        controller.pause().resume();
        idle();
        assertEquals("(1) Tasks", ((TextView) tabs.findViewById(R.id.tvNoOfToDoTasks)).getText().toString());

        // clear() zeroes the seconds and milliseconds, so the expected time equals the stored one
        // exactly for 9:30 in the default time zone.
        Calendar due = Calendar.getInstance();
        due.clear();
        due.set(2030, Calendar.MARCH, 14, 9, 30);
        // Columns 1, 3 and 4 are read as the task's semester id, title and due time.
        Cursor c = db.getAllFromTasksForCourse(math);
        assertEquals(1, c.getCount());
        assertEquals(fall, c.getLong(1));
        assertEquals("Problem set", c.getString(3));
        assertEquals(due.getTimeInMillis(), c.getLong(4));
        c.close();
    }

    @Test
    public void allPreselectsNothingAndTheCourseListFollowsTheSemester() {
        AddModifyTask form = Robolectric.buildActivity(AddModifyTask.class, add(-2, -1)).setup().get();
        Spinner semesters = (Spinner) form.findViewById(R.id.ddSemesterTitle);
        Spinner courses = (Spinner) form.findViewById(R.id.ddCourseTitle);
        assertEquals("General", semesters.getSelectedItem());
        assertEquals(View.GONE, courses.getVisibility());

        select(semesters, "Fall");
        assertEquals(View.VISIBLE, courses.getVisibility());
        // Fall has two courses, so the list holds one entry more than the courses once Fall is
        // picked.
        assertEquals(3, courses.getCount());
        select(courses, "Physics");
        ((EditText) form.findViewById(R.id.etTaskTitle)).setText("Lab");
        form.findViewById(R.id.fabSaveTask).performClick();

        Cursor c = db.getAllFromTasksForSemester(fall);
        // Column 2 holds the course id, which must be that of Physics, the course picked.
        assertEquals(db.getCourseID("Physics"), c.getLong(2));
        c.close();
        // The task is filed under Fall only, and nothing is stored under the id -2 that the form
        // was opened with.
        assertEquals(0, db.getAllFromTasksForSemester(-2).getCount());
    }
}
