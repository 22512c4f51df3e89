/*
 * Robolectric tests of the Dashboard screen and of the AddModifySemesterTerm form it opens, run
 * against a DBAdapter database opened before each test and closed after it. Each test seeds
 * semesters, courses, notes, lectures and tasks through db, sets preferences, starts the Dashboard
 * through its whole lifecycle and then acts as a user would, with taps, long presses and dialog
 * options, menu items and drawer items. It then checks the rows, text and visibility on screen,
 * the intents the screen started and the rows left in the database. The helpers run the main
 * looper's queued tasks before reading views, so that posted list updates, dialogs and snackbars
 * have taken effect.
 */
package com.dorrolio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Robolectric runner lets activities, views, dialogs and the SQLite database behind DBAdapter
 * run on the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Opened before each test and closed after it; tests use it both to seed rows and to check
     * what the screens wrote.
     */
    private DBAdapter db;
    /**
     * Default preferences of the test application; the grid and recent-items tests write keys here
     * before the Dashboard reads them.
     */
    private SharedPreferences prefs;

    @Before
    public void openDatabase() {
        // open() returns the adapter itself, so the field holds the already opened adapter.
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    private static void idle() {
        // Runs every task queued on the main looper without moving the clock; animations and
        // delayed tasks still wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dashboard start() {
        // setup() drives create, start, resume and makes the window visible, so the lists are
        // built before the test reads them.
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    private static View row(Activity a, int list, int position) {
        // findViewHolderForAdapterPosition only finds rows that have been laid out and returns
        // null otherwise, so pending layout work has to run first.
        idle();
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> titles(Activity a) {
        idle();
        List<String> titles = new ArrayList<>();
        // Reads each row's title in adapter order; seeding Fall and Spring gives ["Fall",
        // "Spring"].
        for (int i = 0; i < ((RecyclerView) a.findViewById(R.id.rvSemesters)).getAdapter().getItemCount(); i++)
            titles.add(text(row(a, R.id.rvSemesters, i), R.id.tvSemesterTitle));
        return titles;
    }

    private static int count(Activity a, int list) {
        // Reads the adapter's item count, not the number of laid-out children, so a row kept off
        // screen still counts.
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    /** Long-presses a row and picks an option of its dialog. */
    private static void option(Activity a, int list, int position, int which) {
        row(a, list, position).performLongClick();
        idle();
        // Semester option indexes as the tests use them: 0 opens its courses, 1 Quick Check, 2
        // makes it current, 3 toggles CGPA inclusion, 4 renames, 5 deletes after confirmation; on
        // task, lecture and notebook rows, 1 deletes after confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    private static void confirm() {
        // Presses the positive button of the newest dialog, then idles so the deletion and its
        // list updates have run before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Saves the AddModifySemesterTerm screen the Dashboard started, and returns its result. */
    private static void saveSemesterTerm(Dashboard d, String title) {
        // Taking the started intent removes it from the shadow's queue; building the form from
        // that same intent gives it the extras that choose adding or renaming.
        ShadowActivity.IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
        AddModifySemesterTerm term = Robolectric.buildActivity(AddModifySemesterTerm.class, started.intent).setup().get();
        ((EditText) term.findViewById(R.id.etSemesterTitle)).setText(title);
        term.findViewById(R.id.fabSaveSemester).performClick();
        // A refused title leaves the form open, so this fails first when the save was rejected.
        assertTrue(term.isFinishing());
        // Hands the form's result code and intent back under the original request code, which runs
        // the Dashboard's onActivityResult as if the form had returned.
        shadowOf(d).receiveResult(started.intent, shadowOf(term).getResultCode(), shadowOf(term).getResultIntent());
    }

    private static String snackbar(Activity a) {
        idle();
        // The snackbar is shown inside coordinatorLayout, so its text view is looked up there.
        return text(a.findViewById(R.id.coordinatorLayout), R.id.snackbar_text);
    }

    /**
     * Fall GPA is (3×4.0 + 1×2.0) / 4 credits = 3.50; Spring is 1.00 but excluded, so the CGPA is
     * Fall's 3.50 instead of (14 + 4) / 8 = 2.25.
     */
    @Test
    public void gridShowsEachSemesterWithItsGPACoursesMarkerAndTheCGPAOfIncludedOnes() {
        // "courses" asks the grid for the course count only, so the credits line stays hidden.
        prefs.edit().putString("pref_semester_grid_items", "courses").commit();
        long fall = db.insertInSemesters("Fall");
        db.insertInCourses(fall, "Maths", 3, 90, 100, "A", 4.0);
        db.insertInCourses(fall, "Art", 1, 60, 100, "C", 2.0);
        long spring = db.insertInSemesters("Spring");
        db.insertInCourses(spring, "Physics", 4, 50, 100, "D", 1.0);
        db.setSemesterInclusionInCGPACalculation(spring, false);

        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
        Dashboard d = controller.get();

        assertEquals(Arrays.asList("Fall", "Spring"), titles(d));
        View first = row(d, R.id.rvSemesters, 0), second = row(d, R.id.rvSemesters, 1);
        assertEquals("3.50", text(first, R.id.tvSemesterGPAValue));
        assertEquals("Courses: 2", text(first, R.id.tvSemesterNoOfCourses));
        assertEquals(View.GONE, first.findViewById(R.id.tvSemesterNoOfCredits).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tvSemesterNotIncludedInCGPA).getVisibility());
        assertEquals("1.00", text(second, R.id.tvSemesterGPAValue));
        assertEquals(View.VISIBLE, second.findViewById(R.id.tvSemesterNotIncludedInCGPA).getVisibility());
        // tvCGPA is looked up through the coordinator layout that holds it.
        assertEquals("3.50", text(d.findViewById(R.id.coordinatorLayout), R.id.tvCGPA));

        // Coming back from Settings with the credits asked for again shows them.
        prefs.edit().putString("pref_semester_grid_items", "courses|credits").commit();
        // This is the lifecycle path of coming back to the Dashboard from Settings; the new grid
        // preference is read again on this path.
        controller.pause().stop().restart().start().resume();
        // Credits of Fall are 3 + 1 = 4.
        assertEquals("Credits: 4", text(row(d, R.id.rvSemesters, 0), R.id.tvSemesterNoOfCredits));
        assertEquals(View.VISIBLE, row(d, R.id.rvSemesters, 0).findViewById(R.id.tvSemesterNoOfCredits).getVisibility());

        // Emptied, then asked for again, the block and the course count come back.
        for (String items : new String[] {"", "credits", "courses"}) {
            // The last value set is "courses"; the empty value before it hides the whole block,
            // which must show again afterwards.
            prefs.edit().putString("pref_semester_grid_items", items).commit();
            controller.pause().stop().restart().start().resume();
            idle();
        }
        assertEquals(View.VISIBLE, row(d, R.id.rvSemesters, 0).findViewById(R.id.semesterCoursesCreditsContainer).getVisibility());
        assertEquals(View.VISIBLE, row(d, R.id.rvSemesters, 0).findViewById(R.id.tvSemesterNoOfCourses).getVisibility());
    }

    /**
     * Winter is seeded first, yet the added Autumn is listed before it because the grid sorts by
     * title.
     */
    @Test
    public void addedSemesterAppearsInTitleOrderAndBecomesCurrent() {
        db.insertInSemesters("Winter");
        Dashboard d = start();

        d.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_semester));
        // Taking this menu-started intent off the queue leaves the one the button starts next for
        // saveSemesterTerm.
        assertEquals(3, shadowOf(d).getNextStartedActivityForResult().requestCode);

        d.findViewById(R.id.fabActionAddSemester).performClick();
        saveSemesterTerm(d, "Autumn");

        assertEquals(Arrays.asList("Autumn", "Winter"), titles(d));
        // The new semester becomes the stored current semester, and the header and snackbar both
        // say so.
        assertEquals(db.getSemesterID("Autumn"), Semesters.getCurrentSemesterID(d));
        assertEquals("Current semester: Autumn", text(d.findViewById(R.id.coordinatorLayout), R.id.tvCurrentSemester));
        assertEquals(d.getString(R.string.snackbar_msg_successfully_added_set_current), snackbar(d));
    }

    /**
     * Option 0 starts an activity with the same semesterID extra as a tap; the undo of option 2
     * restores the earlier current semester, -1 for none.
     */
    @Test
    public void tapAndOptionsOpenCoursesAndQuickCheckAndSetTheCurrentSemesterWithUndo() {
        long fall = db.insertInSemesters("Fall");
        Dashboard d = start();

        row(d, R.id.rvSemesters, 0).performClick();
        Intent courses = shadowOf(d).getNextStartedActivity();
        assertEquals(Courses.class.getName(), courses.getComponent().getClassName());
        // The default of 0 can't match a semester ID returned by the insert, so a missing extra
        // fails the check.
        assertEquals(fall, courses.getLongExtra("semesterID", 0));

        option(d, R.id.rvSemesters, 0, 0);
        assertEquals(fall, shadowOf(d).getNextStartedActivity().getLongExtra("semesterID", 0));

        option(d, R.id.rvSemesters, 0, 1);
        Intent quickCheck = shadowOf(d).getNextStartedActivity();
        assertEquals(QuickCheck.class.getName(), quickCheck.getComponent().getClassName());
        assertEquals("com.dorrolio.android.activities.action.LOAD_SEMESTER_COURSES", quickCheck.getAction());
        assertEquals(fall, quickCheck.getLongExtra("semesterID", 0));

        option(d, R.id.rvSemesters, 0, 2);
        assertEquals(fall, Semesters.getCurrentSemesterID(d));
        assertEquals("Current semester: Fall", text(d.findViewById(R.id.coordinatorLayout), R.id.tvCurrentSemester));

        // The snackbar and its action view are posted, so they exist only after idling.
        idle();
        d.findViewById(R.id.snackbar_action).performClick();
        assertEquals(-1, Semesters.getCurrentSemesterID(d));
        assertEquals("No current semester", text(d.findViewById(R.id.coordinatorLayout), R.id.tvCurrentSemester));
    }

    @Test
    public void aTapBeforeTheReloadedListsAreLaidOutDoesNothing() {
        db.insertInSemesters("Fall");
        // Tasks with -1 as both semester and course, so they still show among pending tasks.
        db.insertInTasks(-1, -1, "Essay", 1000000000000L);
        db.insertInTasks(-1, -1, "Report", 1100000000000L);
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
        Dashboard d = controller.get();

        // A tap before the reloaded lists are laid out again does nothing.
        View semester = row(d, R.id.rvSemesters, 0), task = row(d, R.id.rvPendingTasks, 0);
        // No idle between the restart and the clicks, so the reloaded adapters haven't laid out
        // the captured views again; the null check shows neither row started an activity.
        controller.pause().stop().restart().start().resume();
        semester.performClick();
        task.performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    /**
     * Fall is 3 credits at 4.0 and Spring 3 credits at 2.0, so the CGPA is (12 + 6) / 6 = 3.00;
     * leaving Spring out gives 12 / 3 = 4.00.
     */
    @Test
    public void togglingInclusionUpdatesTheCGPAAndTheMarkerBothWays() {
        long fall = db.insertInSemesters("Fall");
        db.insertInCourses(fall, "Maths", 3, 90, 100, "A", 4.0);
        long spring = db.insertInSemesters("Spring");
        db.insertInCourses(spring, "Art", 3, 60, 100, "C", 2.0);
        Dashboard d = start();
        TextView cgpa = d.findViewById(R.id.tvCGPA);
        assertEquals("3.00", cgpa.getText().toString());

        // Option 3 on Spring's row flips its inclusion; running it twice returns to the first
        // state.
        option(d, R.id.rvSemesters, 1, 3);
        assertFalse(db.isSemesterIncludedInCGPACalculation(spring));
        assertEquals("4.00", cgpa.getText().toString());
        assertEquals(View.VISIBLE, row(d, R.id.rvSemesters, 1).findViewById(R.id.tvSemesterNotIncludedInCGPA).getVisibility());

        option(d, R.id.rvSemesters, 1, 3);
        assertEquals("3.00", cgpa.getText().toString());
        assertEquals(View.GONE, row(d, R.id.rvSemesters, 1).findViewById(R.id.tvSemesterNotIncludedInCGPA).getVisibility());

        // Once the change animations end, the rows they replaced are reused for later items: a
        // newly added semester is included, so no row may show the marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        d.findViewById(R.id.fabActionAddSemester).performClick();
        saveSemesterTerm(d, "Winter");
        // Fall, Spring and the added Winter make three rows, so every bound row is checked.
        for (int i = 0; i < 3; i++)
            assertEquals(View.GONE, row(d, R.id.rvSemesters, i).findViewById(R.id.tvSemesterNotIncludedInCGPA).getVisibility());
    }

    /**
     * Option 4 opens the form for a rename; the request code goes both in the start and in the
     * extras, since the form reads its mode from the intent.
     */
    @Test
    public void modifiedNameIsSavedAndShownInTheGrid() {
        long alpha = db.insertInSemesters("Alpha");
        db.insertInSemesters("Beta");
        Dashboard d = start();

        option(d, R.id.rvSemesters, 0, 4);
        // peek leaves the started intent queued so that saveSemesterTerm can take it afterwards.
        Intent sent = shadowOf(d).peekNextStartedActivityForResult().intent;
        assertEquals(4, shadowOf(d).peekNextStartedActivityForResult().requestCode);
        assertEquals(4, sent.getIntExtra("requestCode", 0));
        assertEquals(alpha, sent.getLongExtra("semesterID", 0));
        saveSemesterTerm(d, "Gamma");

        assertEquals("Gamma", db.getSemesterTitle(alpha));
        // After the rename the titles are sorted again, so Gamma now comes after Beta.
        assertEquals(Arrays.asList("Beta", "Gamma"), titles(d));
    }

    /**
     * Fall gets a row in every dependent table and is made current; Spring's course and task must
     * outlive the deletion.
     */
    @Test
    public void deletingASemesterRemovesAllItsDataAfterConfirmation() {
        long fall = db.insertInSemesters("Fall");
        long maths = db.insertInCourses(fall, "Maths", 3, 90, 100, "A", 4.0);
        long quiz = db.insertInCourseWeights(fall, maths, "Quiz", 100);
        db.insertInCourseWeightEntries(fall, maths, quiz, 1L, 1, "", 9, 10);
        long note = db.insertInNotes(fall, maths, "Limits", 1000000000000L, "");
        db.insertInNoteElements(fall, maths, note, 0, "text", "");
        db.insertInTasks(fall, maths, "Homework", 1000000000000L);
        db.insertInLectures(fall, maths, 1, "Lecture 1", 1000000000000L, "", "Audio", "l1.3gp");
        long spring = db.insertInSemesters("Spring");
        db.insertInCourses(spring, "Art", 3, 60, 100, "C", 2.0);
        db.insertInTasks(spring, -1, "Essay", 1000000000000L);
        Semesters.setCurrentSemesterID(RuntimeEnvironment.getApplication(), fall);
        Dashboard d = start();
        // Fall's Homework and Spring's Essay are both pending.
        assertEquals(2, count(d, R.id.rvPendingTasks));

        option(d, R.id.rvSemesters, 0, 5);
        // Nothing is removed until the dialog is confirmed.
        assertEquals("Fall", db.getSemesterTitle(fall));
        confirm();

        assertNull(db.getSemesterTitle(fall));
        assertEquals(0, db.getAllFromCourses(fall).getCount());
        assertEquals(0, db.getAllFromCourseWeightsForSemester(fall).getCount());
        assertEquals(0, db.getAllFromCourseWeightEntriesForSemester(fall).getCount());
        assertEquals(0, db.getAllFromNotesForSemester(fall).getCount());
        assertEquals(0, db.getAllFromNoteElementsForSemester(fall).getCount());
        assertEquals(0, db.getAllFromTasksForSemester(fall).getCount());
        assertEquals(0, db.getAllFromLecturesForSemester(fall).getCount());
        assertEquals(1, db.getAllFromTasksForSemester(spring).getCount());
        assertEquals(Arrays.asList("Spring"), titles(d));
        // Only Spring's Art course is left, so the CGPA becomes its 2.00.
        assertEquals("2.00", ((TextView) d.findViewById(R.id.tvCGPA)).getText().toString());
        assertEquals("No current semester", ((TextView) d.findViewById(R.id.tvCurrentSemester)).getText().toString());
        // The pending list keeps Spring's Essay, and the recent notebooks list loses Fall's only
        // notebook.
        assertEquals(1, count(d, R.id.rvPendingTasks));
        assertEquals(0, count(d, R.id.rvRecentNotes));
        assertEquals(d.getString(R.string.dashboard_snackbar_semester_deleted), snackbar(d));
    }

    /**
     * At most two recent notebooks show: of the three seeded, the two latest, Mid and New, show in
     * that order, so New is row 1.
     */
    @Test
    public void recentNotebooksLecturesAndPendingTasksShowAndUpdateInPlace() {
        prefs.edit().putString("pref_number_of_recent_items", "2").commit();
        long fall = db.insertInSemesters("Fall");
        long maths = db.insertInCourses(fall, "Maths", 3, 90, 100, "A", 4.0);
        db.insertInNotes(fall, maths, "Old notebook", 1000000000000L, "");
        db.insertInNotes(fall, maths, "Mid notebook", 1050000000000L, "");
        db.insertInNotes(fall, maths, "New notebook", 1100000000000L, "");
        db.insertInLectures(fall, maths, 1, "Limits", 1000000000000L, "", "Audio", "l1.3gp");
        db.insertInTasks(fall, maths, "Homework", 1000000000000L);
        // Marked as done, so the pending list leaves it out and shows only Homework.
        long done = db.insertInTasks(fall, maths, "Done already", 1000000000000L);
        db.setTaskStatus(done, true);
        Dashboard d = start();

        assertEquals(2, count(d, R.id.rvRecentNotes));
        assertEquals("New notebook", text(row(d, R.id.rvRecentNotes, 1), R.id.tvTemplateNoteTitle));
        assertEquals("Limits", text(row(d, R.id.rvRecentLectures, 0), R.id.tvTemplateLectureTitle));
        assertEquals(1, count(d, R.id.rvPendingTasks));
        assertEquals("Homework", text(row(d, R.id.rvPendingTasks, 0), R.id.tvTemplateTaskTitle));

        row(d, R.id.rvPendingTasks, 0).performClick();
        Intent tasks = shadowOf(d).getNextStartedActivity();
        assertEquals(Tasks.class.getName(), tasks.getComponent().getClassName());
        // A tapped task opens Tasks for its course, not for its semester.
        assertEquals(maths, tasks.getLongExtra("courseID", 0));

        option(d, R.id.rvPendingTasks, 0, 1);
        confirm();
        assertEquals(0, count(d, R.id.rvPendingTasks));
        // The deletion reports nothing by toast.
        assertNull(ShadowToast.getLatestToast());

        option(d, R.id.rvRecentLectures, 0, 1);
        confirm();
        assertEquals(0, count(d, R.id.rvRecentLectures));

        // Deleting a recent notebook brings the next one in.
        option(d, R.id.rvRecentNotes, 0, 1);
        confirm();
        // With Mid deleted, Old is the next most recent and shows before New.
        assertEquals("Old notebook", text(row(d, R.id.rvRecentNotes, 0), R.id.tvTemplateNoteTitle));
        assertEquals("New notebook", text(row(d, R.id.rvRecentNotes, 1), R.id.tvTemplateNoteTitle));
    }

    /**
     * items and screens are parallel arrays; the checked drawer item is items[0] for the Dashboard
     * and items[h + 1] for Tasks (h 1, items[2]) and Lectures (h 2, items[3]).
     */
    @Test
    public void drawerReachesEveryScreenFromDashboardTasksAndLecturesAndMarksTheCurrentOne() {
        int[] items = {R.id.drawer_dashboard, R.id.drawer_courses, R.id.drawer_tasks, R.id.drawer_lectures, R.id.drawer_notebooks, R.id.drawer_quick_check, R.id.drawer_settings};
        Class<?>[] screens = {Dashboard.class, Courses.class, Tasks.class, Lectures.class, Notebooks.class, QuickCheck.class, SettingsActivity.class};
        Class<?>[] hosts = {Dashboard.class, Tasks.class, Lectures.class};
        for (int h = 0; h < hosts.length; h++) {
            Activity host = Robolectric.buildActivity(hosts[h].asSubclass(Activity.class)).setup().get();
            NavigationView drawer = host.findViewById(R.id.navigation_view);
            assertTrue(drawer.getMenu().findItem(items[h == 0 ? 0 : h + 1]).isChecked());
            for (int i = 0; i < items.length; i++) {
                drawer.getMenu().performIdentifierAction(items[i], 0);
                Intent next = shadowOf(host).getNextStartedActivity();
                // Picking the drawer item of the host screen itself starts nothing.
                if (screens[i] == hosts[h])
                    assertNull(next);
                else
                    assertEquals(screens[i].getName(), next.getComponent().getClassName());
            }
        }
    }

    /**
     * The rename case sends the semesterID and requestCode 4 extras the Dashboard sends, and the
     * refusal must leave both stored titles as they were.
     */
    @Test
    public void emptyOrDuplicateSemesterTitleIsRefusedAndNothingIsStored() {
        long fall = db.insertInSemesters("Fall");
        long spring = db.insertInSemesters("Spring");

        AddModifySemesterTerm add = Robolectric.buildActivity(AddModifySemesterTerm.class).setup().get();
        add.findViewById(R.id.fabSaveSemester).performClick();
        assertEquals("Please give the semester/term a title first!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etSemesterTitle)).setText("Fall");
        add.findViewById(R.id.fabSaveSemester).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("'Fall' already exists"));
        assertFalse(add.isFinishing());
        // Only the two seeded semesters remain, so neither refused save stored a row.
        assertEquals(2, db.getAllFromSemesters().getCount());

        Intent rename = new Intent().putExtra("semesterID", spring).putExtra("requestCode", 4);
        AddModifySemesterTerm modify = Robolectric.buildActivity(AddModifySemesterTerm.class, rename).setup().get();
        ((EditText) modify.findViewById(R.id.etSemesterTitle)).setText("Fall");
        modify.findViewById(R.id.fabSaveSemester).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("'Fall' already exists"));
        assertFalse(modify.isFinishing());
        assertEquals("Spring", db.getSemesterTitle(spring));
        assertEquals("Fall", db.getSemesterTitle(fall));
    }
}
