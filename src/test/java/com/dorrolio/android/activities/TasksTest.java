/*
 * Tests the Tasks activity and the AddModifyTask form it starts for a result. The database holds
 * two semesters, two Fall courses and three tasks: one with -1 for semester and course, listed
 * under General, and one each for Math and Physics. The static helpers are package-visible. row
 * forces a RecyclerView layout so view holders exist, longPress opens a row's dialog and clicks an
 * item, open builds the form from the intent the caller started, and save submits the form and
 * hands its result back through the shadow so Tasks reloads. The tests cover filtering by the
 * spinners and by search, the count and suggestion card, and adding, modifying, toggling, sharing
 * and deleting tasks. They also cover the menu and drawer routes.
 */
package com.dorrolio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.adapters.TasksRecyclerViewCursorAdapter;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.settings.SettingsActivity;
import com.dorrolio.android.util.GlobalActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    private DBAdapter db;
    /**
     * IDs kept for later assertions; the Physics ID stays local and is looked up by title where it
     * is needed.
     */
    private long fall, math, books, homework;

    @Before
    public void setUp() {
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        fall = db.insertInSemesters("Fall");
        db.insertInSemesters("Spring");
        math = db.insertInCourses(fall, "Math", 3, 0, 100, "A", 4);
        long physics = db.insertInCourses(fall, "Physics", 3, 0, 100, "A", 4);
        // The last argument is the due time in milliseconds. The list sorts by it in ascending
        // order, so these three tasks sit at positions 0, 1 and 2.
        books = db.insertInTasks(-1, -1, "Buy books", 1000L);
        homework = db.insertInTasks(fall, math, "Homework one", 2000L);
        db.insertInTasks(fall, physics, "Lab report", 3000L);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void select(Spinner spinner, String title) {
        // Selects by title and then drains the looper, so the selection listener has reloaded the
        // list before the caller reads it.
        spinner.setSelection(GlobalActions.getSpinnerIndexFor(spinner, title));
        idle();
    }

    /** The row view at a list position, after a layout pass. */
    static View row(Activity a, int position) {
        // View holders exist only after a measure and layout pass; without one,
        // findViewHolderForAdapterPosition returns null. The height spec of 0 means UNSPECIFIED.
        idle();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rvTasksFromDB);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowTitle(Activity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.tvTemplateTaskTitle)).getText().toString();
    }

    static AlertDialog longPress(Activity a, int position, int option) {
        row(a, position).performLongClick();
        idle();
        // Clicks the option at the given index in the list dialog that the long press showed. The
        // dialog returned is whichever is latest afterwards, such as the delete confirmation for
        // option 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Tasks start() {
        Tasks tasks = Robolectric.buildActivity(Tasks.class).setup().get();
        idle();
        return tasks;
    }

    /** Opens the AddModifyTask screen the caller started for the given request code. */
    static AddModifyTask open(Activity caller, int requestCode) {
        // Takes the next for-result intent, checks its request code and builds the form from that
        // same intent.
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return Robolectric.buildActivity(AddModifyTask.class, next.intent).setup().get();
    }

    /** Saves the form with the user's title and feeds its result back to the caller. */
    static void save(Activity caller, AddModifyTask form, String title) {
        ((EditText) form.findViewById(R.id.etTaskTitle)).setText(title);
        form.findViewById(R.id.fabSaveTask).performClick();
        assertTrue(form.isFinishing());
        // receiveResult matches the form's intent to the earlier request to recover its code, then
        // delivers RESULT_OK with the form's result intent.
        shadowOf(caller).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
    }

    @Test
    public void listsBySemesterAndCourseWithCountAndSuggestionCard() {
        Tasks tasks = start();
        Spinner semesters = (Spinner) tasks.findViewById(R.id.ddSemesterTitle);
        Spinner courses = (Spinner) tasks.findViewById(R.id.ddCourseTitle);
        View card = tasks.findViewById(R.id.cvSuggestionMessage);
        // By default all three tasks are counted and the suggestion card is hidden.
        assertEquals("3", text(tasks, R.id.tvNoOfTasks));
        assertEquals(View.GONE, card.getVisibility());

        // General lists only the task stored with -1 IDs.
        select(semesters, "General");
        assertEquals("1", text(tasks, R.id.tvNoOfTasks));
        assertEquals("Buy books", rowTitle(tasks, 0));

        select(semesters, "Fall");
        // Picking a semester shows the course spinner set to its catch-all entry, with both Fall
        // tasks counted.
        assertEquals(View.VISIBLE, courses.getVisibility());
        assertEquals("All semester tasks", courses.getSelectedItem());
        assertEquals("2", text(tasks, R.id.tvNoOfTasks));
        select(courses, "Math");
        assertEquals("1", text(tasks, R.id.tvNoOfTasks));
        assertEquals("Homework one", rowTitle(tasks, 0));

        // Spring has no courses or tasks, so the course spinner hides and the card shows the
        // semester message.
        select(semesters, "Spring");
        assertEquals(View.GONE, courses.getVisibility());
        assertEquals("0", text(tasks, R.id.tvNoOfTasks));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(tasks.getString(R.string.tasks_suggestion_message_semester_tasks), text(tasks, R.id.tvTasksSuggestionMessage));
    }

    @Test
    public void searchFiltersAsYouTypeWithMatchCount() {
        Tasks tasks = start();
        MenuItem search = ((Toolbar) tasks.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The action view is usable only once expanded. setQuery with submit false filters as the
        // text changes, and "rep" matches only Lab report.
        search.expandActionView();
        idle();
        ((SearchView) search.getActionView()).setQuery("rep", false);
        assertEquals("(1) Tasks", text(tasks, R.id.tvSearchNoOfTasks));
        assertEquals("Lab report", rowTitle(tasks, 0));
        ((SearchView) search.getActionView()).setQuery("zzz", false);
        assertEquals("(0) Tasks", text(tasks, R.id.tvSearchNoOfTasks));
        assertEquals(tasks.getString(R.string.tasks_suggestion_message_search_result), text(tasks, R.id.tvTasksSuggestionMessage));
    }

    @Test
    public void addFromButtonAndMenuShowsTheRowWhereItSortsAndGrowsTheCount() {
        db.insertInTasks(-1, -1, "Renew card", 4102444800000L); // due in 2100
        Tasks tasks = start();
        assertEquals("Renew card", rowTitle(tasks, 3));
        tasks.findViewById(R.id.fabActionAddTask).performClick();
        // The add button uses request code 45 with the ADD_TASK action, and passes -2 as
        // semesterID while no semester is chosen.
        AddModifyTask form = open(tasks, 45);
        assertEquals("com.dorrolio.android.notes.action.ADD_TASK", form.getIntent().getAction());
        assertEquals(-2L, form.getIntent().getLongExtra("semesterID", 0));
        save(tasks, form, "Read chapter 2"); // due now
        assertEquals("5", text(tasks, R.id.tvNoOfTasks));
        // A task due now sorts after the three past tasks and before the one due later.
        assertEquals("Read chapter 2", rowTitle(tasks, 3));
        assertEquals("Renew card", rowTitle(tasks, 4));
        assertEquals(tasks.getString(R.string.snackbar_msg_successfully_added), LecturesTest.snackbar(tasks));

        select((Spinner) tasks.findViewById(R.id.ddSemesterTitle), "Fall");
        select((Spinner) tasks.findViewById(R.id.ddCourseTitle), "Math");
        // With Fall and Math selected, the menu item adds to Math; the new task follows Homework
        // one, which is due earlier.
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_task));
        save(tasks, open(tasks, 45), "Quiz prep");
        assertEquals("2", text(tasks, R.id.tvNoOfTasks));
        assertEquals("Quiz prep", rowTitle(tasks, 1));
        assertEquals(2, db.getAllFromTasksForCourse(math).getCount());
    }

    @Test
    public void modifyToggleDeleteAndShareFromTheRow() throws Exception {
        Tasks tasks = start();
        longPress(tasks, 1, 0);
        AddModifyTask form = open(tasks, 56);
        // Option 0 modifies: request code 56 carries the task ID, and the form opens filled with
        // its title and course.
        assertEquals(homework, form.getIntent().getLongExtra(Tasks.KEY_TASK_ID, 0));
        assertEquals("Homework one", ((EditText) form.findViewById(R.id.etTaskTitle)).getText().toString());
        assertEquals("Math", ((Spinner) form.findViewById(R.id.ddCourseTitle)).getSelectedItem());
        save(tasks, form, "Homework two");
        // The result carries the edited row's position, which here is 1.
        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra(TasksRecyclerViewCursorAdapter.KEY_TASK_POSITION_IN_RECYCLER_VIEW, -1));
        assertEquals("Homework two", rowTitle(tasks, 1));

        // The reload after a toggle closes the cursor it replaces.
        Field items = TasksRecyclerViewCursorAdapter.class.getDeclaredField("items");
        items.setAccessible(true);
        Cursor before = (Cursor) items.get(((RecyclerView) tasks.findViewById(R.id.rvTasksFromDB)).getAdapter());
        // A row click toggles the stored status between 0 and 1 and reloads the list; a done task
        // shows its icon.
        row(tasks, 1).performClick();
        assertEquals(1, db.getTaskStatus(homework));
        assertTrue(before.isClosed());
        assertEquals(View.VISIBLE, row(tasks, 1).findViewById(R.id.ivTaskDone).getVisibility());
        row(tasks, 1).performClick();
        assertEquals(0, db.getTaskStatus(homework));

        // Option 2 shares through ACTION_SEND, with text that starts with the task title line.
        longPress(tasks, 1, 2);
        Intent share = shadowOf(tasks).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Task: Homework two\n"));

        // Option 1 only asks; nothing is removed until the positive button is clicked.
        AlertDialog confirm = longPress(tasks, 0, 1);
        assertEquals(3, db.getAllFromTasks().getCount());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.getFromTasks(books).getCount());
        assertEquals("2", text(tasks, R.id.tvNoOfTasks));
    }

    @Test
    public void taskMovedToAnotherCourseLeavesTheCourseList() {
        Tasks tasks = start();
        select((Spinner) tasks.findViewById(R.id.ddSemesterTitle), "Fall");
        select((Spinner) tasks.findViewById(R.id.ddCourseTitle), "Math");
        longPress(tasks, 0, 0);
        AddModifyTask form = open(tasks, 56);
        select((Spinner) form.findViewById(R.id.ddCourseTitle), "Physics");
        save(tasks, form, "Homework one");
        // Column 2 of the task row now holds the Physics ID.
        assertEquals(db.getCourseID("Physics"), db.getFromTasks(homework).getLong(2));
        // The filter is still Math, so the moved task drops out and the empty-list card appears.
        assertEquals("0", text(tasks, R.id.tvNoOfTasks));
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.cvSuggestionMessage).getVisibility());
        assertEquals(tasks.getString(R.string.snackbar_msg_successfully_modified), LecturesTest.snackbar(tasks));
    }

    /** Confirms "Delete all tasks" and returns what the confirmation said. */
    private String deleteAll(Tasks tasks) {
        // Opens the delete-all confirmation, accepts it and returns its message text.
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all_tasks));
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(confirm).getMessage().toString();
    }

    @Test
    public void deleteAllRemovesWhatIsSelected() {
        // Under General and All the course spinner is hidden and empty.
        Tasks tasks = start();
        Spinner semesters = (Spinner) tasks.findViewById(R.id.ddSemesterTitle);
        select(semesters, "General");
        deleteAll(tasks);
        // Under General, delete-all removes the general task and the count falls to 0.
        assertEquals(0, db.getFromTasks(books).getCount());
        assertEquals("0", text(tasks, R.id.tvNoOfTasks));

        select(semesters, "Fall");
        select((Spinner) tasks.findViewById(R.id.ddCourseTitle), "Math");
        deleteAll(tasks);
        // With Math chosen, only Math's task goes and the Physics task is left.
        assertEquals(1, db.getAllFromTasks().getCount());
        assertEquals(0, db.getAllFromTasksForCourse(math).getCount());

        // "All semester tasks" asks nothing and deletes nothing.
        select((Spinner) tasks.findViewById(R.id.ddCourseTitle), "All semester tasks");
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all_tasks));
        idle();
        assertEquals(1, db.getAllFromTasks().getCount());

        select(semesters, "All");
        // Under All the confirmation uses the all-courses wording and every task is removed.
        assertEquals(tasks.getString(R.string.tasks_dialog_message_delete_all_tasks_of_all_courses), deleteAll(tasks));
        assertEquals(0, db.getAllFromTasks().getCount());
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.cvSuggestionMessage).getVisibility());
    }

    @Test
    public void menuAddsSemesterAndCourseOpensSettingsDrawerAndExits() {
        Tasks tasks = start();
        Spinner semesters = (Spinner) tasks.findViewById(R.id.ddSemesterTitle);
        // Adding a semester uses request code 3; the saved result makes Tasks select the new
        // semester.
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_semester));
        ShadowActivity.IntentForResult next = shadowOf(tasks).getNextStartedActivityForResult();
        assertEquals(3, next.requestCode);
        AddModifySemesterTerm term = Robolectric.buildActivity(AddModifySemesterTerm.class, next.intent).setup().get();
        ((EditText) term.findViewById(R.id.etSemesterTitle)).setText("Winter");
        term.findViewById(R.id.fabSaveSemester).performClick();
        shadowOf(tasks).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(term).getResultIntent());
        idle();
        assertEquals("Winter", semesters.getSelectedItem());

        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_course));
        next = shadowOf(tasks).getNextStartedActivityForResult();
        assertEquals(AddModifyCourse.class.getName(), next.intent.getComponent().getClassName());
        long winter = db.getSemesterID("Winter");
        assertEquals(winter, next.intent.getLongExtra("semesterID", 0));
        // What AddModifyCourse stores and returns for a new course.
        long art = db.insertInCourses(winter, "Art", 3, 0, 100, "A", 4);
        // The courseID and semesterID extras make Tasks select the new course in its spinner.
        shadowOf(tasks).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("courseID", art).putExtra("semesterID", winter));
        idle();
        assertEquals("Art", ((Spinner) tasks.findViewById(R.id.ddCourseTitle)).getSelectedItem());

        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());

        // The home item opens the navigation drawer.
        tasks.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        DrawerLayout drawer = (DrawerLayout) tasks.findViewById(R.id.drawerLayout);
        for (int i = 0; i < 40; i++) { // let the slide animation run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // computeScroll advances the drawer's settle animation at each step; without it the
            // drawer never reports itself open.
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) tasks.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_lectures, 0);
        assertEquals(Lectures.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());

        // A fresh Tasks instance, which the exit item finishes.
        tasks = start();
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
        assertTrue(tasks.isFinishing());
    }
}
