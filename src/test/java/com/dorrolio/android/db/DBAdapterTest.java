/*
 * Robolectric tests that open a DBAdapter on the test application before each test and close it
 * after, then check semester and course storage, per-semester and total counts, GPA and CGPA
 * arithmetic, leaving semesters out of the CGPA, cursor cleanup and title uniqueness. Insert
 * methods return row IDs that the later lookups, updates and assertions take as their keys, and
 * the first CGPA assertion expects a database with no credits yet.
 */
package com.dorrolio.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
    private DBAdapter db;

    @Before
    public void open() {
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void semestersAndCoursesAreStoredAndCounted() {
        // Both semesters are created before any course, since each course insert takes the
        // semester ID returned here.
        long fall = db.insertInSemesters("Fall 2026");
        long spring = db.insertInSemesters("Spring 2027");
        db.insertInCourses(fall, "Algebra", 3, 90, 100, "A", 4.0);
        db.insertInCourses(fall, "Physics", 1, 60, 100, "C", 2.0);
        db.insertInCourses(spring, "History", 2, 75, 100, "B", 3.0);

        assertEquals(fall, db.getSemesterID("Fall 2026"));
        assertEquals("Spring 2027", db.getSemesterTitle(spring));
        assertEquals(2, db.getNoOfCoursesInSemester(fall));
        // Credit hours add up per semester: 3 + 1 = 4 for Fall.
        assertEquals(4, db.getNoOfCreditHoursInSemester(fall));
        assertEquals(3, db.getTotalNoOfCourses());
        // Totals span all semesters: 3 + 1 + 2 = 6 credits.
        assertEquals(6, db.getTotalNoOfCredits());
        // GPA is weighted by credit hours: (3 × 4.0 + 1 × 2.0) / 4 = 14 / 4 = 3.5.
        assertEquals((3 * 4.0 + 1 * 2.0) / 4, db.calculateGPA(fall), 1e-9);
        // CGPA weighs every course of every included semester: (12 + 2 + 6) / 6 = 20 / 6 ≈ 3.333.
        assertEquals((3 * 4.0 + 1 * 2.0 + 2 * 3.0) / 6, db.calculateCGPA(), 1e-9);
    }

    @Test
    public void cgpaLeavesOutExcludedSemestersAndIsZeroWithoutCredits() {
        assertEquals(0.0, db.calculateCGPA(), 0);
        long fall = db.insertInSemesters("Fall");
        long spring = db.insertInSemesters("Spring");
        db.insertInCourses(fall, "Algebra", 3, 90, 100, "A", 4.0);
        db.insertInCourses(spring, "History", 3, 50, 100, "D", 1.0);

        // With Spring still included the CGPA would be (3 × 4.0 + 3 × 1.0) / 6 = 2.5; once Spring
        // is excluded only Algebra counts and 12 / 3 = 4.0.
        assertTrue(db.setSemesterInclusionInCGPACalculation(spring, false));
        assertFalse(db.isSemesterIncludedInCGPACalculation(spring));
        assertEquals(4.0, db.calculateCGPA(), 1e-9);

        long empty = db.insertInSemesters("Summer");
        // A semester whose only course has zero credit hours is expected to give 0.0, where
        // dividing 0 by 0 credits would otherwise give NaN.
        db.insertInCourses(empty, "Seminar", 0, 0, 100, "F", 0.0);
        assertEquals(0.0, db.calculateGPA(empty), 0);
    }

    /** A cursor left open keeps its window's close guard open. */
    @Test
    public void cgpaInclusionLookupsLeaveNoCursorOpen() {
        long fall = db.insertInSemesters("Fall");
        db.insertInCourses(fall, "Algebra", 3, 90, 100, "A", 4.0);
        // The close-guard error count is taken after the inserts, so only errors raised by the two
        // lookups below can change it.
        int open = ShadowCloseGuard.getErrors().size();
        assertTrue(db.isSemesterIncludedInCGPACalculation(fall));
        assertEquals(4.0, db.calculateCGPA(), 1e-9);
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void titlesAreUniqueForSemestersAndCourses() {
        long fall = db.insertInSemesters("Fall");
        long spring = db.insertInSemesters("Spring");
        // A repeated semester title is refused with -1 instead of a row ID.
        assertEquals(-1, db.insertInSemesters("Fall"));
        // Renaming onto a taken title fails and leaves the old title in place.
        assertFalse(db.updateInSemesters(spring, "Fall"));
        assertEquals("Spring", db.getSemesterTitle(spring));

        long algebra = db.insertInCourses(fall, "Algebra", 3, 90, 100, "A", 4.0);
        // Course titles must be unique across semesters too, not just within one.
        assertEquals(-1, db.insertInCourses(spring, "Algebra", 3, 90, 100, "A", 4.0));
        long history = db.insertInCourses(spring, "History", 3, 90, 100, "A", 4.0);
        assertFalse(db.updateInCourses(history, spring, "Algebra", 3));
        assertEquals(algebra, db.getCourseID("Algebra"));
        // Titles that match no row come back as -1.
        assertEquals(-1, db.getCourseID(""));
        assertEquals(-1, db.getSemesterID("General"));
    }
}
