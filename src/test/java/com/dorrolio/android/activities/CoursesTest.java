package com.dorrolio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.adapters.CoursesRecyclerViewCursorAdapter;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.GlobalActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    private DBAdapter db;
    private long fall, spring, math, physics;

    @Before
    public void setUp() {
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        fall = db.insertInSemesters("Fall");
        spring = db.insertInSemesters("Spring");
        math = db.insertInCourses(fall, "Math", 3, 80, 100, "B", 3.0);
        physics = db.insertInCourses(spring, "Physics", 4, 0, 0, "F", 0.0);
        db.insertInCourseWeights(spring, physics, "Quizzes", 20);
        db.insertInCourseWeights(spring, physics, "Exams", 80);
        db.insertInTasks(fall, math, "Homework", 1000L);
        long note = db.insertInNotes(fall, math, "Algebra", 1000L, "");
        db.insertInNoteElements(fall, math, note, 0, "x = 2", "");
        db.insertInLectures(fall, math, 1, "Intro", 1000L, "", "Audio", "intro.3gp");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void select(Spinner spinner, String title) {
        spinner.setSelection(GlobalActions.getSpinnerIndexFor(spinner, title));
        idle();
    }

    static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private Courses start(Long semesterID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Courses.class);
        if (semesterID != null) intent.putExtra(Semesters.KEY_SEMESTER_ID, semesterID.longValue());
        Courses courses = Robolectric.buildActivity(Courses.class, intent).setup().get();
        idle();
        return courses;
    }

    static View row(Activity a, int position) {
        idle();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rvCoursesFromDB);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(Activity a, int position, int id) {
        return ((TextView) row(a, position).findViewById(id)).getText().toString();
    }

    /** Opens the AddModifyCourse the caller started, checking its request code. */
    static AddModifyCourse form(Activity caller, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        AddModifyCourse form = Robolectric.buildActivity(AddModifyCourse.class, next.intent).setup().get();
        idle();
        return form;
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
        idle();
    }

    /** Saves the form and hands its result to the caller. */
    static void save(Activity caller, AddModifyCourse form) {
        form.findViewById(R.id.fabSaveCourse).performClick();
        idle();
        if (form.isFinishing()) {
            shadowOf(caller).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            idle();
        }
    }

    /** The weight row of the form whose check box reads name. */
    static LinearLayout weightRow(AddModifyCourse form, String name) {
        LinearLayout entries = (LinearLayout) form.findViewById(R.id.newEntries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) entries.getChildAt(i);
            if (((CheckBox) row.getChildAt(0)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    @Test
    public void listsTheSemesterOrAllAndSearchesByTitleWithTheChosenRowFields() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_courses_list_items", "grade|gpa|tasks").commit();
        Courses courses = start(fall);
        Spinner semesters = (Spinner) courses.findViewById(R.id.ddSemesterTitle);
        assertEquals("Fall", semesters.getSelectedItem());
        assertEquals("1", text(courses, R.id.tvNoOfCourses));
        assertEquals("Math", rowText(courses, 0, R.id.tvTemplateCourseTitle));
        assertEquals("B", rowText(courses, 0, R.id.tvTemplateCourseGrade));
        assertEquals("1 task is pending...", rowText(courses, 0, R.id.tvTemplateCourseTasks));
        assertEquals(View.GONE, row(courses, 0).findViewById(R.id.llTemplateCourseCreditsContainer).getVisibility());
        assertEquals(View.GONE, row(courses, 0).findViewById(R.id.tvTemplateCourseSemester).getVisibility());
        assertTrue(((NavigationView) courses.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.drawer_courses).isChecked());

        select(semesters, "Spring");
        assertEquals("Physics", rowText(courses, 0, R.id.tvTemplateCourseTitle));
        select(semesters, "All");
        assertEquals("2", text(courses, R.id.tvNoOfCourses));

        MenuItem search = ((Toolbar) courses.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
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
        assertEquals("2", text(courses, R.id.tvNoOfCourses));
    }

    @Test
    public void addsACourseWithOverallMarksGivingPercentageGradeAndGPA() {
        Courses courses = start(fall);
        courses.findViewById(R.id.fabActionAddCourse).performClick();
        AddModifyCourse form = form(courses, 1);
        assertEquals("Fall", ((Spinner) form.findViewById(R.id.ddSemesterNumber)).getSelectedItem());
        type(form, R.id.etCourseTitle, "Chemistry");
        type(form, R.id.etCredits, "3");
        form.findViewById(R.id.rbOverall).performClick();
        type(form, R.id.etMarks, "84.6");
        assertEquals("84.60", text(form, R.id.etPercentage));
        assertEquals("A", ((Spinner) form.findViewById(R.id.ddCourseGrade)).getSelectedItem());
        assertEquals("4.0", ((Spinner) form.findViewById(R.id.ddCourseGPA)).getSelectedItem());
        save(courses, form);

        Cursor course = db.getFromCourses("Chemistry");
        assertEquals(fall, course.getLong(1));
        assertEquals("A", course.getString(6));
        assertEquals(4.0, course.getDouble(7), 0);
        assertEquals("2", text(courses, R.id.tvNoOfCourses));
        assertEquals("Chemistry", rowText(courses, 1, R.id.tvTemplateCourseTitle));
    }

    @Test
    public void refusesEmptyFieldsNoSchemeAndWeightsNotAddingUpToTheTotal() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_round_off_percentage", false).commit();
        Courses courses = start(null);
        courses.findViewById(R.id.fabActionAddCourse).performClick();
        AddModifyCourse form = form(courses, 1);
        type(form, R.id.etCourseTitle, "Chemistry");
        type(form, R.id.etCredits, "3");
        save(courses, form);
        assertEquals(form.getString(R.string.toast_choose_weightages_or_overall), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.rbOverall).performClick();
        save(courses, form);
        assertEquals(form.getString(R.string.toast_fill_in_all_fields), ShadowToast.getTextOfLatestToast());
        type(form, R.id.etMarks, "80");
        type(form, R.id.etMarks, "84.6");
        assertEquals("B", ((Spinner) form.findViewById(R.id.ddCourseGrade)).getSelectedItem());

        form.findViewById(R.id.rbWeightages).performClick();
        ((EditText) weightRow(form, "Exams").getChildAt(1)).setText("70");
        save(courses, form);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The sum of all weights is 95."));
        assertFalse(form.isFinishing());
        assertEquals(0, db.getFromCourses("Chemistry").getCount());
    }

    @Test
    public void addsACourseWithDefaultAndCustomWeights() {
        Courses courses = start(spring);
        courses.findViewById(R.id.fabActionAddCourse).performClick();
        AddModifyCourse form = form(courses, 1);
        type(form, R.id.etCourseTitle, "Biology");
        type(form, R.id.etCredits, "2");
        form.findViewById(R.id.rbWeightages).performClick();
        form.findViewById(R.id.addCustomEntry).performClick();
        AlertDialog name = dialog();
        ((EditText) shadowOf(name).getView()).setText("Labs");
        click(name, AlertDialog.BUTTON_POSITIVE);
        ((EditText) weightRow(form, "Labs").getChildAt(1)).setText("10");
        ((CheckBox) weightRow(form, "Assignments").getChildAt(0)).setChecked(false);
        save(courses, form);

        long biology = db.getCourseID("Biology");
        assertEquals(spring, db.getCourseSemesterID(biology));
        assertEquals(3, db.getAllFromCourseWeightsForCourse(biology).getCount());
        assertEquals(10, db.getFromCourseWeights("Labs", biology).getInt(4));
        assertEquals(0, db.getFromCourseWeights("Assignments", biology).getCount());
        assertEquals("2", text(courses, R.id.tvNoOfCourses));
    }

    @Test
    public void anExistingTitleTransferredBringsItsTasksNotebooksAndLectures() {
        Courses courses = start(spring);
        courses.findViewById(R.id.fabActionAddCourse).performClick();
        AddModifyCourse form = form(courses, 1);
        type(form, R.id.etCourseTitle, "Math");
        type(form, R.id.etCredits, "5");
        form.findViewById(R.id.rbOverall).performClick();
        type(form, R.id.etMarks, "90");
        form.findViewById(R.id.fabSaveCourse).performClick();
        AlertDialog prompt = dialog();
        assertEquals("Update", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());

        assertEquals(spring, db.getCourseSemesterID(math));
        assertEquals(5, db.getFromCourses(math).getInt(3));
        assertEquals(1, db.getAllFromTasksForSemester(spring).getCount());
        assertEquals(1, db.getAllFromNotesForSemester(spring).getCount());
        assertEquals(1, db.getAllFromNoteElementsForSemester(spring).getCount());
        assertEquals(1, db.getAllFromLecturesForSemester(spring).getCount());
    }

    @Test
    public void modifiesACourseFromItsRowMovingItsRecordsAndRenamingItsFolders() {
        File lectures = new File(Environment.getExternalStorageDirectory(), "Dorrolio/Lectures/Math");
        assertTrue(lectures.mkdirs());
        Courses courses = start(fall);
        row(courses, 0).performLongClick();
        shadowOf(dialog()).clickOnItem(0);
        idle();
        AddModifyCourse form = form(courses, 2);
        assertEquals("Math", text(form, R.id.etCourseTitle));
        assertEquals("3", text(form, R.id.etCredits));
        assertTrue(((android.widget.RadioButton) form.findViewById(R.id.rbOverall)).isChecked());
        select((Spinner) form.findViewById(R.id.ddSemesterNumber), "Spring");
        type(form, R.id.etCourseTitle, "Maths");
        save(courses, form);

        assertEquals("Maths", db.getCourseTitle(math));
        assertEquals(spring, db.getCourseSemesterID(math));
        assertEquals(1, db.getAllFromTasksForSemester(spring).getCount());
        assertEquals(1, db.getAllFromLecturesForSemester(spring).getCount());
        assertFalse(lectures.exists());
        assertTrue(new File(lectures.getParentFile(), "Maths").isDirectory());
        assertEquals("0", text(courses, R.id.tvNoOfCourses));
    }

    @Test
    public void deletesACourseFromItsRowWithEverythingKeyedByIt() {
        File notes = new File(Environment.getExternalStorageDirectory(), "Dorrolio/Notes/Math/Algebra");
        assertTrue(notes.mkdirs());
        Courses courses = start(null);
        row(courses, 0).performLongClick();
        shadowOf(dialog()).clickOnItem(1);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals(0, db.getFromCourses(math).getCount());
        assertEquals(0, db.getAllFromTasksForCourse(math).getCount());
        assertEquals(0, db.getAllFromNotesForCourse(math).getCount());
        assertEquals(0, db.getAllFromNoteElementsForCourse(math).getCount());
        assertEquals(0, db.getAllFromLecturesForCourse(math).getCount());
        assertFalse(notes.getParentFile().exists());
        assertEquals("1", text(courses, R.id.tvNoOfCourses));
        assertEquals("Physics", rowText(courses, 0, R.id.tvTemplateCourseTitle));
    }

    @Test
    public void deletingACourseAlsoDeletesItsWeightsAndEntries() {
        long quizzes = db.getFromCourseWeights("Quizzes", physics).getLong(0);
        db.insertInCourseWeightEntries(spring, physics, quizzes, 1000L, 1, "", 8, 10);
        Courses courses = start(spring);
        Courses.deleteCourseRecords(courses, null, -1, physics, db);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, db.getFromCourses(physics).getCount());
        assertFalse(courses.isFinishing());

        Courses.deleteCourseRecords(courses, null, -1, physics, db);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db.getAllFromCourseWeightsForCourse(physics).getCount());
        assertEquals(0, db.getAllFromCourseWeightEntriesForCourse(physics).getCount());
        assertTrue(courses.isFinishing());
    }

    @Test
    public void tappingACourseOpensItsTabs() {
        Courses courses = start(fall);
        row(courses, 0).performClick();
        Intent next = shadowOf(courses).getNextStartedActivity();
        assertEquals(CourseTabs.class.getName(), next.getComponent().getClassName());
        assertEquals(math, next.getLongExtra("courseID", 0));
    }
}
