/*
 * Robolectric tests for the course screens: the course list, the form that adds or modifies a
 * course, and the detail tabs of one course. Each test seeds a database through DBAdapter, starts
 * activities with Robolectric controllers and drives them with clicks, typed text and spinner
 * selections. After each step the helpers idle the main looper so posted work runs before anything
 * is asserted. When a form is started for a result, its result is handed back to the calling
 * activity by hand. The test then checks both the rows stored in the database and what the screens
 * show.
 */
package com.dorrolio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.GlobalActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

/**
 * Every test starts from the same seeded data: two semesters, one course in each, and Physics's
 * two weights. The helpers are static so the tab tests can share them with the list tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /**
     * Adapter opened against the Robolectric application for each test; assertions read stored
     * rows through it after the activities have written.
     */
    private DBAdapter db;
    /**
     * Row ids returned by the inserts in setUp, which the tests pass as intent extras and query
     * keys.
     */
    private long fall, spring, math, physics;

    /** Spinners call their listener only on a change, as on a device (else grade and GPA loop). */
    @Before
    public void setUp() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // open() returns the adapter itself, so the fields below are filled through the opened
        // instance.
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        fall = db.insertInSemesters("Fall");
        spring = db.insertInSemesters("Spring");
        // Math has 3 credits, 80 marks out of 100, grade B and GPA 3.0; the overview and modify
        // tests read these values back as "80.00", "B" and "3.0".
        math = db.insertInCourses(fall, "Math", 3, 80, 100, "B", 3.0);
        // Physics starts with no marks, grade F and GPA 0. Its Quizzes and Exams weights add up to
        // 20 + 80 = 100.
        physics = db.insertInCourses(spring, "Physics", 4, 0, 0, "F", 0.0);
        db.insertInCourseWeights(spring, physics, "Quizzes", 20);
        db.insertInCourseWeights(spring, physics, "Exams", 80);
        // One task, one notebook with one element, and one lecture, all keyed to Math in Fall; the
        // transfer, overview and delete tests count exactly these.
        db.insertInTasks(fall, math, "Homework", 1000L);
        long note = db.insertInNotes(fall, math, "Algebra", 1000L, "");
        db.insertInNoteElements(fall, math, note, 0, "x = 2", "");
        db.insertInLectures(fall, math, 1, "Intro", 1000L, "", "Audio", "intro.3gp");
    }

    @After
    public void tearDown() {
        // Cleared so the real-selection behaviour set in setUp does not carry over to other test
        // classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Any value that is not a String is cast to Boolean, so other types throw ClassCastException.
     * commit() writes synchronously, so an activity started next reads the new value.
     */
    static void pref(String key, Object value) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof String) e.putString(key, (String) value); else e.putBoolean(key, (Boolean) value);
        e.commit();
    }

    static void idle() {
        // Runs tasks already posted and delayed ones due within 100 ms of fake time; most helpers
        // call this after acting so listeners and posted UI updates have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void select(Spinner spinner, String title) {
        // The index is looked up by title through GlobalActions; idling afterwards lets the
        // selection listener run before the caller asserts.
        spinner.setSelection(GlobalActions.getSpinnerIndexFor(spinner, title));
        idle();
    }

    static AlertDialog dialog() {
        // Idles first so a dialog shown from a posted task already exists. The latest dialog is
        // returned, so a step that shows none hands back the previous one.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        // Idles after the click so the button's handler and any dialog or list refresh it posts
        // have run.
        dialog.getButton(button).performClick();
        idle();
    }

    private Courses start(Long semesterID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Courses.class);
        // With null the extra is left out; the delete test shows this case listing every
        // semester's courses.
        if (semesterID != null) intent.putExtra(Semesters.KEY_SEMESTER_ID, semesterID.longValue());
        // setup() drives create, start, post-create, resume and visible, so the list and menus
        // exist on return.
        Courses courses = Robolectric.buildActivity(Courses.class, intent).setup().get();
        idle();
        return courses;
    }

    static View row(Activity a, int position) {
        idle();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rvCoursesFromDB);
        // Measuring and laying out the RecyclerView at a fixed phone-sized frame makes it bind
        // view holders. A position not bound by this layout yields a null holder, and the call
        // throws NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(Activity a, int position, int id) {
        return ((TextView) row(a, position).findViewById(id)).getText().toString();
    }

    /** Opens the AddModifyCourse the caller started, checking its request code. */
    static AddModifyCourse form(Activity caller, int requestCode) {
        // Takes the next recorded start-for-result from the caller. The tests use request code 1
        // for the add button, 2 for Modify and 3 for adding a semester.
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        AddModifyCourse form = Robolectric.buildActivity(AddModifyCourse.class, next.intent).setup().get();
        idle();
        return form;
    }

    /** Opens the course form from the add button and fills in title and credits. */
    private AddModifyCourse addForm(Courses courses, String title, String credits) {
        // The add button starts the form with request code 1, which form() checks.
        courses.findViewById(R.id.fabActionAddCourse).performClick();
        AddModifyCourse form = form(courses, 1);
        type(form, R.id.etCourseTitle, title);
        type(form, R.id.etCredits, credits);
        return form;
    }

    /** Opens the course form from the first row's long press -> Modify. */
    private AddModifyCourse modifyFirstRow(Courses courses) {
        // The long press shows an item dialog whose item 0 is Modify and item 1 is Delete, as the
        // delete test uses.
        row(courses, 0).performLongClick();
        shadowOf(dialog()).clickOnItem(0);
        idle();
        return form(courses, 2);
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
        idle();
    }

    /** Saves the form and hands its result to the caller. */
    static void save(Activity caller, AddModifyCourse form) {
        // Idles after the click so the form's validation toast, confirm dialog or finish has
        // happened before it is checked.
        form.findViewById(R.id.fabSaveCourse).performClick();
        idle();
        // The result is forwarded only when the form finished. A refused save leaves the form open
        // and the caller receives nothing, which the refusal test relies on.
        if (form.isFinishing()) {
            // The form's own starting intent is passed so Robolectric can match it to the recorded
            // request and deliver the right request code to onActivityResult.
            shadowOf(caller).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            idle();
        }
    }

    /** The weight row of the form whose check box reads name. */
    static LinearLayout weightRow(AddModifyCourse form, String name) {
        // Each child is a row whose child 0 is the CheckBox and child 1 is the weight EditText. No
        // match returns null, and callers then fail with NullPointerException.
        LinearLayout entries = (LinearLayout) form.findViewById(R.id.newEntries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) entries.getChildAt(i);
            if (((CheckBox) row.getChildAt(0)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    @Test
    public void listsTheSemesterOrAllOrANewOneAndSearchesAndOpensACourse() {
        // Credits are not in the list, so the credits container of each row is hidden, as asserted
        // below.
        pref("pref_courses_list_items", "grade|gpa|tasks");
        Courses courses = start(fall);
        Spinner semesters = (Spinner) courses.findViewById(R.id.ddSemesterTitle);
        assertEquals("Fall", semesters.getSelectedItem());
        assertEquals("1", text(courses, R.id.tvNoOfCourses));
        assertEquals("Math", rowText(courses, 0, R.id.tvTemplateCourseTitle));
        assertEquals("B", rowText(courses, 0, R.id.tvTemplateCourseGrade));
        // One pending task uses the singular wording in the list, while the overview tab words the
        // same count as "1 tasks are pending".
        assertEquals("1 task is pending...", rowText(courses, 0, R.id.tvTemplateCourseTasks));
        assertEquals(View.GONE, row(courses, 0).findViewById(R.id.llTemplateCourseCreditsContainer).getVisibility());
        assertTrue(((NavigationView) courses.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.drawer_courses).isChecked());

        select(semesters, "Spring");
        assertEquals("Physics", rowText(courses, 0, R.id.tvTemplateCourseTitle));

        MenuItem search = ((Toolbar) courses.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The query is set without submitting, so only the text-change path filters the list.
        // "phy" matches one course and "zzz" matches none, which shows the suggestion card.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("phy", false);
        idle();
        assertEquals("(1) Courses", text(courses, R.id.tvSearchNoOfCourses));
        assertEquals("Physics", rowText(courses, 0, R.id.tvTemplateCourseTitle));
        ((SearchView) search.getActionView()).setQuery("zzz", false);
        idle();
        assertEquals(View.VISIBLE, courses.findViewById(R.id.cvSuggestionMessage).getVisibility());
        search.collapseActionView();
        idle();
        // Closing the search shows the selected semester's list again.
        assertEquals("1", text(courses, R.id.tvNoOfCourses));
        // "All" lists both seeded courses, and row 0 is Math, whose id the tab intent must carry.
        select(semesters, "All");
        assertEquals("2", text(courses, R.id.tvNoOfCourses));
        row(courses, 0).performClick();
        Intent tabs = shadowOf(courses).getNextStartedActivity();
        assertEquals(CourseTabs.class.getName(), tabs.getComponent().getClassName());
        assertEquals(math, tabs.getLongExtra("courseID", 0));

        // The toolbar item is passed straight to onOptionsItemSelected rather than clicked.
        courses.onOptionsItemSelected(((Toolbar) courses.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_add_semester));
        ShadowActivity.IntentForResult next = shadowOf(courses).getNextStartedActivityForResult();
        assertEquals(3, next.requestCode);
        // Built by hand instead of through form(), since this request has code 3 and starts a
        // semester activity, not AddModifyCourse.
        AddModifySemesterTerm term = Robolectric.buildActivity(AddModifySemesterTerm.class, next.intent).setup().get();
        type(term, R.id.etSemesterTitle, "Winter");
        term.findViewById(R.id.fabSaveSemester).performClick();
        // The result is forwarded without checking isFinishing; on it the list selects the new
        // semester.
        shadowOf(courses).receiveResult(next.intent, shadowOf(term).getResultCode(), shadowOf(term).getResultIntent());
        idle();
        assertEquals("Winter", semesters.getSelectedItem());
        // The new semester has no courses, so the list shows its suggestion text.
        assertEquals(courses.getString(R.string.courses_suggestion_message_semester_courses), text(courses, R.id.tvCoursesSuggestionMessage));
    }

    @Test
    public void addsACourseWithOverallMarksGivingPercentageGradeAndGPA() {
        Courses courses = start(fall);
        AddModifyCourse form = addForm(courses, "Chemistry", "3");
        assertEquals("Fall", ((Spinner) form.findViewById(R.id.ddSemesterNumber)).getSelectedItem());
        form.findViewById(R.id.rbOverall).performClick();
        // Marks 84.6 show as "84.60" and grade as A with the default round-off setting. The
        // refusal test turns round-off off, and the same marks give B.
        type(form, R.id.etMarks, "84.6");
        assertEquals("84.60", text(form, R.id.etPercentage));
        assertEquals("A", ((Spinner) form.findViewById(R.id.ddCourseGrade)).getSelectedItem());
        assertEquals("4.0", ((Spinner) form.findViewById(R.id.ddCourseGPA)).getSelectedItem());
        save(courses, form);

        Cursor course = db.getFromCourses("Chemistry");
        // Columns as these tests read them: 1 semester id, 3 credits, 4 marks, 6 grade, 7 GPA.
        assertEquals(fall, course.getLong(1));
        assertEquals("A", course.getString(6));
        assertEquals(4.0, course.getDouble(7), 0);
        assertEquals("2", text(courses, R.id.tvNoOfCourses));
        assertEquals("Chemistry", rowText(courses, 1, R.id.tvTemplateCourseTitle));
    }

    @Test
    public void aCommaDecimalLocaleStillGradesByThePercentage() {
        Locale locale = Locale.getDefault();
        // German formatting uses a decimal comma. The percentage must still read "84.60" and grade
        // as A; the finally block restores the default locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            AddModifyCourse form = addForm(start(fall), "Chemistry", "3");
            form.findViewById(R.id.rbOverall).performClick();
            type(form, R.id.etMarks, "84.6");
            assertEquals("84.60", text(form, R.id.etPercentage));
            assertEquals("A", ((Spinner) form.findViewById(R.id.ddCourseGrade)).getSelectedItem());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void refusesEmptyFieldsNoSchemeAndWeightsNotAddingUpToTheTotal() {
        // Without rounding, 84.6 stays below the A band and grades as B.
        pref("pref_round_off_percentage", false);
        Courses courses = start(null);
        AddModifyCourse form = addForm(courses, "Chemistry", "3");
        // No marking scheme is chosen yet, so saving only shows a toast and the form stays open.
        save(courses, form);
        assertEquals(form.getString(R.string.toast_choose_weightages_or_overall), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.rbOverall).performClick();
        // Overall is chosen but no marks are filled in, so the fields toast appears instead.
        save(courses, form);
        assertEquals(form.getString(R.string.toast_fill_in_all_fields), ShadowToast.getTextOfLatestToast());
        type(form, R.id.etMarks, "80");
        type(form, R.id.etMarks, "84.6");
        // The grade follows the last marks typed.
        assertEquals("B", ((Spinner) form.findViewById(R.id.ddCourseGrade)).getSelectedItem());

        form.findViewById(R.id.rbWeightages).performClick();
        ((EditText) weightRow(form, "Exams").getChildAt(1)).setText("70");
        save(courses, form);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The sum of all weights is 95."));
        assertFalse(form.isFinishing());
        // A refused save writes no course row.
        assertEquals(0, db.getFromCourses("Chemistry").getCount());
    }

    @Test
    public void addsACourseWithDefaultAndCustomWeights() {
        Courses courses = start(spring);
        AddModifyCourse form = addForm(courses, "Biology", "2");
        form.findViewById(R.id.rbWeightages).performClick();
        form.findViewById(R.id.addCustomEntry).performClick();
        // The custom-entry button asks for a name in a dialog whose view is a single EditText;
        // confirming adds a weight row with that name.
        AlertDialog name = dialog();
        ((EditText) shadowOf(name).getView()).setText("Labs");
        click(name, AlertDialog.BUTTON_POSITIVE);
        ((EditText) weightRow(form, "Labs").getChildAt(1)).setText("10");
        ((CheckBox) weightRow(form, "Assignments").getChildAt(0)).setChecked(false);
        save(courses, form);

        long biology = db.getCourseID("Biology");
        // The form's semester spinner starts on the semester the list showed, here Spring.
        assertEquals(spring, db.getCourseSemesterID(biology));
        assertEquals(3, db.getAllFromCourseWeightsForCourse(biology).getCount());
        assertEquals(10, db.getFromCourseWeights("Labs", biology).getInt(4));
        assertEquals(0, db.getFromCourseWeights("Assignments", biology).getCount());
        assertEquals("2", text(courses, R.id.tvNoOfCourses));
        // No entries yet: no marks, grade F and GPA 0, not the hidden spinners' A and 4.0.
        Cursor course = db.getFromCourses(biology);
        assertEquals(0, course.getDouble(4), 0);
        assertEquals("F", course.getString(6));
        assertEquals(0, course.getDouble(7), 0);
    }

    @Test
    public void anExistingTitleTransferredBringsItsTasksNotebooksAndLectures() {
        Courses courses = start(spring);
        AddModifyCourse form = addForm(courses, "Math", "5");
        form.findViewById(R.id.rbOverall).performClick();
        type(form, R.id.etMarks, "90");
        // The title already exists in Fall, so saving asks first. The positive button moves Math
        // and its task, notebook, note element and lecture to Spring instead of adding a second
        // course.
        form.findViewById(R.id.fabSaveCourse).performClick();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The form finishes, but its result is not forwarded to the list here; the test checks
        // only the database.
        assertTrue(form.isFinishing());

        assertEquals(spring, db.getCourseSemesterID(math));
        assertEquals(1, db.getAllFromTasksForSemester(spring).getCount());
        assertEquals(1, db.getAllFromNotesForSemester(spring).getCount());
        assertEquals(1, db.getAllFromNoteElementsForSemester(spring).getCount());
        assertEquals(1, db.getAllFromLecturesForSemester(spring).getCount());

        // The weighted form's Transfer brings them back the same way.
        form = addForm(courses, "Math", "5");
        select((Spinner) form.findViewById(R.id.ddSemesterNumber), "Fall");
        form.findViewById(R.id.rbWeightages).performClick();
        form.findViewById(R.id.fabSaveCourse).performClick();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(fall, db.getCourseSemesterID(math));
        assertEquals(1, db.getAllFromTasksForSemester(fall).getCount());
        assertEquals(1, db.getAllFromLecturesForSemester(fall).getCount());
    }

    @Test
    public void modifiesACourseFromItsRowMovingItsRecordsAndRenamingItsFolders() {
        // The Math lecture folder is created first; mkdirs must succeed, so it may not exist
        // already.
        File lectures = new File(Environment.getExternalStorageDirectory(), "Dorrolio/Lectures/Math");
        assertTrue(lectures.mkdirs());
        Courses courses = start(fall);
        AddModifyCourse form = modifyFirstRow(courses);
        assertEquals("Math", text(form, R.id.etCourseTitle));
        assertEquals("3", text(form, R.id.etCredits));
        // Changing both semester and title moves Math's records to Spring and renames the Math
        // folder to Maths.
        select((Spinner) form.findViewById(R.id.ddSemesterNumber), "Spring");
        type(form, R.id.etCourseTitle, "Maths");
        save(courses, form);

        assertEquals("Maths", db.getCourseTitle(math));
        assertEquals(spring, db.getCourseSemesterID(math));
        assertEquals(1, db.getAllFromTasksForSemester(spring).getCount());
        assertFalse(lectures.exists());
        assertTrue(new File(lectures.getParentFile(), "Maths").isDirectory());
        // The list still shows Fall, which now holds no course.
        assertEquals("0", text(courses, R.id.tvNoOfCourses));
    }

    @Test
    public void aReloadShowsTheFieldsAskedForAgain() {
        pref("pref_courses_list_items", "grade");
        // Built without a semester extra; the controller is kept so the activity can be paused and
        // resumed.
        ActivityController<Courses> controller = Robolectric.buildActivity(Courses.class).setup();
        Courses courses = controller.get();
        // The list reloads on the return from Settings.
        pref("pref_courses_list_items", "credits|grade");
        controller.pause().resume();
        // Credits are now asked for, so the credits container shows after the reload.
        assertEquals(View.VISIBLE, row(courses, 0).findViewById(R.id.llTemplateCourseCreditsContainer).getVisibility());
    }

    @Test
    public void modifyingOnlyTheCreditsKeepsAWholeNumberGPA() {
        Courses courses = start(fall);
        AddModifyCourse form = modifyFirstRow(courses);
        // The stored GPA 3.0 is selected as "3.0", and saving keeps it at 3.0 rather than another
        // value.
        assertEquals("3.0", ((Spinner) form.findViewById(R.id.ddCourseGPA)).getSelectedItem());
        type(form, R.id.etCredits, "4");
        save(courses, form);
        Cursor course = db.getFromCourses(math);
        assertEquals(4, course.getInt(3));
        assertEquals("B", course.getString(6));
        assertEquals(3.0, course.getDouble(7), 0);
    }

    @Test
    public void changedWeightValuesRecomputeTheCourseMarks() {
        // The weight id is column 0 of the row read by name.
        db.insertInCourseWeightEntries(spring, physics, db.getFromCourseWeights("Quizzes", physics).getLong(0), 1000L, 1, "", 5, 10);
        db.insertInCourseWeightEntries(spring, physics, db.getFromCourseWeights("Exams", physics).getLong(0), 1000L, 1, "", 90, 100);
        db.updateInCourses(physics, 82, 100, "B", 3.0); // 5/10 of 20 + 90/100 of 80
        Courses courses = start(spring);
        AddModifyCourse form = modifyFirstRow(courses);
        ((EditText) weightRow(form, "Quizzes").getChildAt(1)).setText("80");
        ((EditText) weightRow(form, "Exams").getChildAt(1)).setText("20");
        save(courses, form);
        Cursor course = db.getFromCourses(physics);
        assertEquals(58, course.getDouble(4), 0.001); // 5/10 of 80 + 90/100 of 20
        assertEquals("C", course.getString(6));
        assertEquals(2.0, course.getDouble(7), 0);
    }

    @Test
    public void deletesACourseFromItsRowWithEverythingKeyedByIt() {
        // The notebook folder sits under a Math course folder; deleting the course removes that
        // course folder, not just the notebook.
        File notes = new File(Environment.getExternalStorageDirectory(), "Dorrolio/Notes/Math/Algebra");
        assertTrue(notes.mkdirs());
        // Both semesters are listed, so the count drops from 2 to 1 once Math is deleted.
        Courses courses = start(null);
        row(courses, 0).performLongClick();
        // Item 1 of the row dialog is Delete, and it asks again before removing anything.
        shadowOf(dialog()).clickOnItem(1);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals(0, db.getFromCourses(math).getCount());
        assertEquals(0, db.getAllFromTasksForCourse(math).getCount());
        assertEquals(0, db.getAllFromNotesForCourse(math).getCount());
        assertEquals(0, db.getAllFromNoteElementsForCourse(math).getCount());
        assertEquals(0, db.getAllFromLecturesForCourse(math).getCount());
        assertFalse(notes.getParentFile().exists());
        assertEquals("1", text(courses, R.id.tvNoOfCourses));
    }

    private static ActivityController<CourseTabs> tabs(long courseID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseTabs.class).putExtra("courseID", courseID);
        // The controller is returned so a test can keep using the same activity after a form
        // result comes back.
        ActivityController<CourseTabs> controller = Robolectric.buildActivity(CourseTabs.class, intent).setup();
        idle();
        return controller;
    }

    private static CourseTabs open(long courseID) {
        return tabs(courseID).get();
    }

    private static ViewPager pager(CourseTabs tabs) {
        return (ViewPager) tabs.findViewById(R.id.viewPager);
    }

    private static Menu menu(CourseTabs tabs) {
        return ((ActionMenuView) tabs.findViewById(R.id.amvMenu)).getMenu();
    }

    private static void page(CourseTabs tabs, int position) {
        // Switches without animation so the page and its menu are set when idle() returns.
        pager(tabs).setCurrentItem(position, false);
        idle();
    }

    private static void pick(CourseTabs tabs, int itemId) {
        // Fails the test unless the menu has the item and handles it; idling lets any dialog it
        // opens appear.
        assertTrue(menu(tabs).performIdentifierAction(itemId, 0));
        idle();
    }

    private static View pageView(CourseTabs tabs, int position) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            // Pager fragments carry tags ending in ":" plus their position. A page the pager has
            // not created yet returns null.
            if (f.getTag().endsWith(":" + position)) return f.getView();
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void fillEntry(AlertDialog entry, String marks, String total) {
        ((EditText) entry.findViewById(R.id.etElementMarks)).setText(marks);
        ((EditText) entry.findViewById(R.id.etElementTotalMarks)).setText(total);
        click(entry, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void detailTabsFollowTheSettingsAndEachPageGetsItsOwnMenu() {
        CourseTabs all = open(physics);
        // By default the overview is page 0 and Physics's first weight, Quizzes, is page 4.
        assertEquals("OVERVIEW", pager(all).getAdapter().getPageTitle(0));
        assertEquals("QUIZZES", pager(all).getAdapter().getPageTitle(4));
        assertNotNull(menu(all).findItem(R.id.action_edit_course));

        // With only tasks and lectures listed, those become pages 0 and 1 and the two weights move
        // to 2 and 3. Each page changes the shared action menu to its own items.
        pref("pref_courses_details_tabs", "tasks|lectures");
        CourseTabs some = open(physics);
        assertEquals("TASKS", pager(some).getAdapter().getPageTitle(0));
        assertNotNull(menu(some).findItem(R.id.action_add_todo_task));
        page(some, 1);
        assertNotNull(menu(some).findItem(R.id.action_record_lecture));
        page(some, 2);
        assertEquals("Add quiz", menu(some).findItem(R.id.action_add_element).getTitle().toString());
        page(some, 3);
        assertEquals("Delete all exams", menu(some).findItem(R.id.action_delete_all_elements).getTitle().toString());

        // An empty setting leaves three pages and an empty menu on the first.
        pref("pref_courses_details_tabs", "");
        CourseTabs none = open(physics);
        assertEquals(3, pager(none).getAdapter().getCount());
        assertEquals(0, menu(none).size());
    }

    @Test
    public void overviewAndItemTabsShowTheCourseWithItsCounts() {
        CourseTabs tabs = open(math);
        assertEquals("Math", ((TextView) tabs.findViewById(R.id.activityTitle)).getText().toString());
        View overview = pageView(tabs, 0);
        assertEquals("Fall", text(overview, R.id.tvCourseSemesterData));
        assertEquals("3", text(overview, R.id.tvCourseCreditsData));
        assertEquals("80.00", text(overview, R.id.tvCourseMarksData));
        assertEquals("80.00", text(overview, R.id.tvCoursePercentageData));
        assertEquals("B", text(overview, R.id.tvCourseGradeData));
        assertEquals(3.0, Double.parseDouble(text(overview, R.id.tvCourseGPAData)), 0);
        assertEquals("1 tasks are pending", text(overview, R.id.tvCourseTasks));
        assertEquals("1 notebooks", text(overview, R.id.tvCourseNotes));
        assertEquals("1 lectures", text(overview, R.id.tvCourseLectures));
        // Page 1 can be read without switching because the pager also creates the page next to the
        // current one; pages 2 and 3 need page() first.
        assertEquals("(1) Tasks", text(pageView(tabs, 1), R.id.tvNoOfToDoTasks));
        page(tabs, 2);
        assertEquals("(1) Notebooks", text(pageView(tabs, 2), R.id.tvNoOfNotes));
        page(tabs, 3);
        assertEquals("(1) Lectures", text(pageView(tabs, 3), R.id.tvNoOfLectures));
    }

    @Test
    public void weightTabAddsEditsAndDeletesEntriesRecomputingTheCourse() {
        CourseTabs tabs = open(physics);
        page(tabs, 4);
        pick(tabs, R.id.action_add_element);
        AlertDialog add = dialog();
        // The first entry of a weight gets number 1 by default.
        assertEquals("1", ((EditText) add.findViewById(R.id.etElementNumber)).getText().toString());
        // 8 of 10 is 80%, giving 16.00 of Quizzes' 20. The course shows B and a GPA starting with
        // 3 while Exams still has no entries.
        fillEntry(add, "8", "10");
        View quizzes = pageView(tabs, 4);
        assertEquals("(1) Quizzes", text(quizzes, R.id.tvNoOfElements));
        assertEquals("Weight: 16.00 out of 20", text(quizzes, R.id.tvWeightageMarks));
        assertTrue(text(quizzes, R.id.tvCourseObtainedMarks).startsWith("Course GPA: 3"));
        page(tabs, 0);
        assertEquals("16.00", text(pageView(tabs, 0), R.id.tvCourseMarksData));
        assertEquals("B", text(pageView(tabs, 0), R.id.tvCourseGradeData));
        assertEquals("Quizzes: 16.00 out of 20\nExams: 0.00 out of 80", text(pageView(tabs, 0), R.id.tvCourseWeights));
        page(tabs, 4);
        quizzes = pageView(tabs, 4);

        ListView list = (ListView) quizzes.findViewById(R.id.lvCourseElementFromDB);
        // A tap on the first row opens the edit dialog filled with that entry. 10 of 10 raises the
        // course to A and a GPA starting with 4.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AlertDialog edit = dialog();
        assertEquals("8", ((EditText) edit.findViewById(R.id.etElementMarks)).getText().toString());
        fillEntry(edit, "10", "10");
        assertEquals("A", db.getFromCourses(physics).getString(6));
        assertTrue(text(quizzes, R.id.tvCourseObtainedMarks).startsWith("Course GPA: 4"));

        // The long-click listener is called directly; its item 1 is Delete, which needs
        // confirming.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(dialog()).clickOnItem(1);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("(0) Quizzes", text(quizzes, R.id.tvNoOfElements));

        pick(tabs, R.id.action_add_element);
        fillEntry(dialog(), "5", "10");
        pick(tabs, R.id.action_add_element);
        fillEntry(dialog(), "7", "10");
        assertEquals(2, list.getAdapter().getCount());
        // Delete-all asks first, then removes every entry of the course, not just the two in the
        // list.
        pick(tabs, R.id.action_delete_all_elements);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db.getAllFromCourseWeightEntriesForCourse(physics).getCount());
        assertEquals("(0) Quizzes", text(quizzes, R.id.tvNoOfElements));
    }

    @Test
    public void weightTabRowReusedForAnEntryWithADescriptionShowsIt() {
        long quizzes = db.getFromCourseWeights("Quizzes", physics).getLong(0);
        // Twenty quiz entries; only entries 11 to 20 have a description.
        for (int i = 1; i <= 20; i++)
            db.insertInCourseWeightEntries(spring, physics, quizzes, 1000L, i, i > 10 ? "Chapter " + i : "", 5, 10);
        CourseTabs tabs = open(physics);
        page(tabs, 4);
        ListView list = (ListView) pageView(tabs, 4).findViewById(R.id.lvCourseElementFromDB);
        // Rows of entries without a description scroll out and are reused further down.
        list.setSelection(19);
        idle();
        list.setSelection(10);
        idle();
        // The reused row must show entry 11's description and make it visible again.
        assertEquals("Chapter 11", text(list.getChildAt(0), R.id.tvTemplateElementDescription));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tvTemplateElementDescription).getVisibility());
    }

    @Test
    public void editsTheCourseFromItsOverviewAndShowsItAnew() {
        // The controller's activity is read again after the result, so the check uses the same tab
        // activity the form returned to.
        ActivityController<CourseTabs> controller = tabs(physics);
        CourseTabs tabs = controller.get();
        pick(tabs, R.id.action_edit_course);
        AddModifyCourse form = form(tabs, 2);
        // Physics has stored weights, so the form opens with Weightages checked and Exams at 80.
        assertTrue(((RadioButton) form.findViewById(R.id.rbWeightages)).isChecked());
        assertEquals("80", ((EditText) weightRow(form, "Exams").getChildAt(1)).getText().toString());
        type(form, R.id.etCourseTitle, "Physics I");
        save(tabs, form);
        assertEquals("Physics I", db.getCourseTitle(physics));
        assertEquals(form.getString(R.string.toast_successfully_modified), ShadowToast.getTextOfLatestToast());
        // On the result the tabs show the new title.
        assertEquals("Physics I", ((TextView) controller.get().findViewById(R.id.activityTitle)).getText().toString());
    }

    @Test
    public void deletingTheCourseFromItsTabsClosesThem() {
        long quizzes = db.getFromCourseWeights("Quizzes", physics).getLong(0);
        db.insertInCourseWeightEntries(spring, physics, quizzes, 1000L, 1, "", 8, 10);
        CourseTabs tabs = open(physics);
        pick(tabs, R.id.action_delete_course);
        // Cancelling keeps the tabs open; the course is removed only after the positive button.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(tabs.isFinishing());

        pick(tabs, R.id.action_delete_course);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(tabs.isFinishing());
        assertEquals(0, db.getFromCourses(physics).getCount());
        // Deleting from the tabs also removes the course's weights and weight entries, not only
        // its row.
        assertEquals(0, db.getAllFromCourseWeightsForCourse(physics).getCount());
        assertEquals(0, db.getAllFromCourseWeightEntriesForCourse(physics).getCount());
    }
}
