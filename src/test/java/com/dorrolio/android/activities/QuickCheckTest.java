/*
 * Runs the QuickCheck activity under Robolectric against a database that setUp seeds with three
 * semesters: two graded courses in Fall, one in Spring and none in Summer. Each test launches the
 * activity, either with a semester ID in an action intent or plainly, and drains the main looper.
 * It then reads the GPA text view and the per-course rows in the course layout through the helpers
 * open, row, text and grade. The assertions cover the GPA shown as grades change, that those
 * changes are not written back to the database, and the messages and the redirect shown when data
 * is missing.
 */
package com.dorrolio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.settings.GradingCriteria;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickCheckTest {

    /**
     * Opened on the application context; the tests also use it to read stored grades and the
     * stored GPA back after the screen has changed them.
     */
    private DBAdapter db;
    /**
     * Row IDs returned by insertInSemesters; empty is the Summer semester, which gets no courses.
     */
    private long fall, spring, empty;

    @Before
    public void setUp() {
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        fall = db.insertInSemesters("Fall");
        spring = db.insertInSemesters("Spring");
        empty = db.insertInSemesters("Summer");
        // The last two arguments are the stored letter grade and its point value. Math (3 credits,
        // 4.0) and Physics (4 credits, 2.0) give Fall 20/7, and Art gives Spring 3.0.
        db.insertInCourses(fall, "Math", 3, 90, 100, "A", 4.0);
        db.insertInCourses(fall, "Physics", 4, 60, 100, "C", 2.0);
        db.insertInCourses(spring, "Art", 2, 72, 100, "B", 3.0);
    }

    /**
     * With a non-null ID the intent carries the load action and the ID as an extra; with null the
     * activity starts plain and shows its semester spinner. setup() runs the activity to resumed,
     * and idle() then runs posted work so the rows and GPA are filled before any assertion.
     */
    private static QuickCheck open(Long semesterID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickCheck.class);
        if (semesterID != null) {
            // The cast picks the long overload of putExtra rather than the Serializable one that a
            // boxed Long would match.
            intent.setAction("com.dorrolio.android.activities.action.LOAD_SEMESTER_COURSES").putExtra("semesterID", (long) semesterID);
        }
        QuickCheck activity = Robolectric.buildActivity(QuickCheck.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so that listeners triggered by spinner
        // selections have run before the GPA text is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String gpa(QuickCheck a) {
        return ((TextView) a.findViewById(R.id.tvQuickCheckGPA)).getText().toString();
    }

    /**
     * Rows are the course layout's children in database order: in Fall, index 0 is Math and index
     * 1 is Physics.
     */
    private static View row(QuickCheck a, int i) {
        return ((LinearLayout) a.findViewById(R.id.llQuickCheckCourses)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Spinner grade(View row) {
        return (Spinner) row.findViewById(R.id.ddQuickCheckCourseGrade);
    }

    @Test
    public void openedForSemesterListsCoursesWithStoredGradesAndGPA() {
        QuickCheck a = open(fall);
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.llQuickCheckCourses)).getChildCount());
        assertEquals("Math", text(row(a, 0), R.id.tvQuickCheckCourseTitle));
        assertEquals("3 credit hours", text(row(a, 0), R.id.tvQuickCheckCourseCredits));
        assertEquals("4 credit hours", text(row(a, 1), R.id.tvQuickCheckCourseCredits));
        Spinner physics = grade(row(a, 1));
        // The default criteria give five grades with A at index 0 and F at index 4; the later
        // setSelection calls rely on those positions.
        assertEquals(5, physics.getCount());
        assertEquals("F", physics.getItemAtPosition(4));
        assertEquals("A", grade(row(a, 0)).getSelectedItem());
        assertEquals("C", physics.getSelectedItem());
        // The semester spinner is hidden when the intent supplied a semester ID.
        assertEquals(View.GONE, a.findViewById(R.id.ddQuickCheckSemester).getVisibility());
        // (3*4 + 4*2) / 7 = 2.857...
        assertEquals(String.format("GPA: %.02f", db.calculateGPA(fall)), gpa(a));
        // The first check ties the screen to DBAdapter.calculateGPA formatted to two decimals, and
        // the literal pins 2.857 rounding to 2.86.
        assertEquals("GPA: 2.86", gpa(a));
    }

    @Test
    public void changingAGradeRecomputesGPAWithoutStoring() {
        QuickCheck a = open(fall);
        grade(row(a, 1)).setSelection(0); // Physics C -> A
        idle();
        // Both courses are now A: (3*4 + 4*4) / 7 = 4.00.
        assertEquals("GPA: 4.00", gpa(a));
        grade(row(a, 0)).setSelection(4); // Math A -> F
        idle();
        assertEquals("GPA: 2.29", gpa(a)); // 4*4 / 7
        // Physics is still stored as C and the stored GPA is still 20/7, so spinner choices only
        // change the figure on screen.
        Cursor c = db.getFromCourses("Physics");
        assertEquals("C", c.getString(DBAdapter.COLUMN_NO_COURSE_GRADE));
        c.close();
        assertEquals(20.0 / 7, db.calculateGPA(fall), 1e-9);
    }

    @Test
    public void openedPlainlyPicksSemesterFromSpinner() {
        QuickCheck a = open(null);
        Spinner semesters = (Spinner) a.findViewById(R.id.ddQuickCheckSemester);
        assertEquals(View.VISIBLE, semesters.getVisibility());
        // With no ID in the intent, the first of the sorted titles (Fall, Spring, Summer) is
        // selected and its GPA is shown.
        assertEquals("Fall", semesters.getSelectedItem());
        assertEquals("GPA: 2.86", gpa(a));
        semesters.setSelection(1); // "Spring" (titles sorted)
        idle();
        assertEquals("Spring", semesters.getSelectedItem());
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.llQuickCheckCourses)).getChildCount());
        assertEquals("Art", text(row(a, 0), R.id.tvQuickCheckCourseTitle));
        assertEquals("B", grade(row(a, 0)).getSelectedItem());
        assertEquals("GPA: 3.00", gpa(a));
    }

    @Test
    public void semesterWithoutCoursesShowsMessage() {
        QuickCheck a = open(empty);
        // A semester with no courses shows the no-courses string in the GPA view and adds no rows.
        assertEquals(a.getString(R.string.quick_check_no_courses), gpa(a));
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.llQuickCheckCourses)).getChildCount());
    }

    @Test
    public void customCriteriaAndZeroCreditsAreHonoured() {
        // The criteria preference is a bracketed list in groups of four, with a letter first and
        // its point value last. Here only A+ and C exist, so each grade spinner holds two items.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("gradingCriteria", "[A+, 90, 100, 4.3, C, 40, 89, 2.5]").commit();
        long zero = db.insertInSemesters("Zero");
        db.insertInCourses(zero, "Seminar", 0, 0, 100, "C", 2.5);
        QuickCheck a = open(fall);
        Spinner math = grade(row(a, 0));
        assertEquals(2, math.getCount());
        assertEquals("A+", math.getItemAtPosition(0));
        // Physics keeps its stored C, which now carries 2.5 points under the custom criteria.
        assertEquals("C", grade(row(a, 1)).getSelectedItem());
        math.setSelection(0);
        idle();
        assertEquals("GPA: 3.27", gpa(a)); // (3*4.3 + 4*2.5) / 7
        // Only zero-credit courses: 0.00, as calculateGPA gives.
        assertEquals("GPA: 0.00", gpa(open(zero)));
    }

    @Test
    public void withoutCriteriaOrSemestersTheUserIsTold() {
        // With every semester deleted, a plain launch shows the no-semesters message where the GPA
        // would be.
        db.deleteAllFromSemesters();
        QuickCheck a = open(null);
        assertEquals(a.getString(R.string.quick_check_no_semesters), gpa(a));

        // An empty criteria list makes QuickCheck finish at once and start GradingCriteria, even
        // when a semester ID is supplied.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("gradingCriteria", "[]").commit();
        QuickCheck b = open(fall);
        assertTrue(b.isFinishing());
        assertEquals(GradingCriteria.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }
}
