/*
 * Robolectric tests cover the notebook screens: the Notebooks list, the AddModifyNotebook add and
 * edit form, and the notebooks tab of CourseTabs, all over one DBAdapter database. setUp seeds
 * semester Fall with courses Math and Physics, plus three notebooks: Diary outside any semester
 * and course, Algebra in Math, and Optics in Physics. Algebra gets a text element and a picture
 * element whose PNG is written into Algebra's folder. The tests filter by the semester and course
 * spinners, search, add a notebook through a started-for-result round trip, move a notebook by
 * editing it, and delete notebooks. The static helpers here are also used by NoteElementsTest.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.adapters.NotesRecyclerViewCursorAdapter;
import com.dorrolio.android.db.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NotebooksTest {
    /**
     * A bare activity used only as a Context for the path helpers.
     */
    private final Activity app = Robolectric.buildActivity(Activity.class).get();
    private DBAdapter db;
    private long fall, math, physics, algebra, picture;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        fall = db.insertInSemesters("Fall");
        math = db.insertInCourses(fall, "Math", 3, 0, 100, "A", 4.0);
        physics = db.insertInCourses(fall, "Physics", 3, 0, 100, "A", 4.0);
        // Semester -1 and course -1 put Diary in the list shown at semester spinner position 1,
        // the General entry.
        db.insertInNotes(-1, -1, "Diary", 1000L, "life");
        // Tags are stored as one comma-separated string; the search and the tag suggestions below
        // rely on it.
        algebra = db.insertInNotes(fall, math, "Algebra", 2000L, "math, exam");
        db.insertInNotes(fall, physics, "Optics", 3000L, "light");
        db.insertInNoteElements(fall, math, algebra, 0, "matrices", null);
        picture = db.insertInNoteElements(fall, math, algebra, 1, "board", "p.jpg");
        // A notebook's folder is the notes root plus the course title and the notebook title, here
        // /Math/Algebra, as the edit test's paths show.
        File folder = new File(NoteElements.getNotesPathForNote(app, algebra, db));
        folder.mkdirs();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(folder, "p.jpg")));
    }

    /**
     * Runs everything queued on the main looper, including posted UI work and the results of
     * AsyncTasks run inline.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; "Algebra" does
     * not match "Linear Algebra", and views that are neither TextViews nor ViewGroups give false.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Idles first so the dialog is showing, presses the positive button of the latest dialog, then
     * idles so the confirmed action finishes.
     */
    static void confirm() {
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Same steps as the NoteElementsTest helper, but returns the activity the chosen item started
     * for a result, or null if it started none.
     */
    private ShadowActivity.IntentForResult longPressOption(Notebooks a, int row, int option) {
        RecyclerView rv = a.findViewById(R.id.rvNotesFromDB);
        rv.getChildAt(row).performLongClick();
        idle();
        // The list binds another row while the dialog is open.
        rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(0), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void listsBySemesterAndCourseAndSearchWithCountAndRowDetails() {
        Notebooks a = Robolectric.buildActivity(Notebooks.class).setup().get();
        idle();
        RecyclerView rv = a.findViewById(R.id.rvNotesFromDB);
        // With no filter, the list holds all three seeded notebooks, and row 1 is Algebra.
        assertEquals("(3) Notebooks", text(a, R.id.tvNoOfNotes));
        View row = rv.getChildAt(1);
        assertTrue(shows(row, "Algebra") && shows(row, "math, exam"));
        // The date is built with the same pattern from Algebra's stored time of 2000 ms, in the
        // default time zone.
        assertTrue(shows(row, new SimpleDateFormat("EEEE, MMMM d, yyyy").format(new Date(2000L))));
        assertTrue(((ImageView) row.findViewById(R.id.ivTemplateNotePreview)).getDrawable() != null);
        // The row bound again to a notebook without a picture shows none, even when the load for
        // its earlier notebook ends afterwards.
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(row), 1);
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(row), 2);
        idle();
        assertNull(((ImageView) row.findViewById(R.id.ivTemplateNotePreview)).getDrawable());

        Spinner semester = a.findViewById(R.id.ddSemesterTitle), course = a.findViewById(R.id.ddCourseTitle);
        // Position 1 is General: it hides the course spinner and lists only Diary.
        semester.setSelection(1);
        idle();
        assertEquals("(1) Notebooks", text(a, R.id.tvNoOfNotes));
        assertEquals(View.GONE, course.getVisibility());
        assertTrue(shows(rv, "Diary"));

        // Position 2 is Fall; its course spinner holds "All semester notes" plus Math and Physics,
        // three entries, and the list holds Fall's two notebooks.
        semester.setSelection(2);
        idle();
        assertEquals("All semester notes", course.getSelectedItem());
        assertEquals(3, course.getCount());
        assertEquals("(2) Notebooks", text(a, R.id.tvNoOfNotes));
        // Course position 2 is Physics, which leaves only Optics.
        course.setSelection(2);
        idle();
        assertEquals("(1) Notebooks", text(a, R.id.tvNoOfNotes));
        assertTrue(shows(rv, "Optics"));

        Cursor before = ReflectionHelpers.getField(rv.getAdapter(), "items");
        // "exa" matches Algebra's tag "exam"; the search count has its own view,
        // tvSearchNoOfNotes.
        a.onQueryTextChange("exa");
        assertTrue(before.isClosed());
        // A tap before the new list is laid out opens nothing.
        rv.getChildAt(0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        idle();
        assertEquals("(1) Notebooks", text(a, R.id.tvSearchNoOfNotes));
        assertTrue(shows(rv, "Algebra"));
    }

    @Test
    public void closingTheSearchShowsTheSelectedListAgain() {
        Notebooks a = Robolectric.buildActivity(Notebooks.class).setup().get();
        ((Spinner) a.findViewById(R.id.ddSemesterTitle)).setSelection(1); // General
        idle();
        MenuItem search = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Op", false);
        idle();
        search.collapseActionView();
        idle();
        assertEquals("(1) Notebooks", text(a, R.id.tvNoOfNotes));
        assertTrue(shows(a.findViewById(R.id.rvNotesFromDB), "Diary"));
    }

    @Test
    public void addedNotebookIsStoredAndShownInListAndCourseTab() {
        ActivityController<Notebooks> ctrl = Robolectric.buildActivity(Notebooks.class).setup();
        Notebooks a = ctrl.get();
        ((Spinner) a.findViewById(R.id.ddSemesterTitle)).setSelection(2);
        idle();
        ((Spinner) a.findViewById(R.id.ddCourseTitle)).setSelection(1);
        idle();
        a.findViewById(R.id.fabActionAddNote).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Request code 117 marks an add; the edit test expects 125.
        assertEquals(117, started.requestCode);
        assertEquals(AddModifyNotebook.ACTION_ADD_NOTE, started.intent.getAction());

        AddModifyNotebook add = Robolectric.buildActivity(AddModifyNotebook.class, started.intent).setup().get();
        idle();
        assertEquals("Math", ((Spinner) add.findViewById(R.id.ddCourseTitle)).getSelectedItem());
        ((TextView) add.findViewById(R.id.etNoteTitle)).setText("Calculus");
        ((TextView) add.findViewById(R.id.mactvNoteTags)).setText("limits, exam");
        ((TextView) add.findViewById(R.id.etQuickNote)).setText("first idea");
        add.findViewById(R.id.fabSaveNote).performClick();
        assertTrue(add.isFinishing());

        // The returned cursor is read without a move call, so it is already on the found row;
        // column 2 is the course id and column 5 the tags.
        android.database.Cursor note = db.searchInNotes("Calculus");
        assertEquals(math, note.getLong(2));
        assertEquals("limits, exam", note.getString(5));
        // The quick note is stored as the notebook's first element, with its text in column 5.
        assertEquals("first idea", db.getAllFromNoteElementsForNote(note.getLong(0)).getString(5));

        // The list is paused and stopped before the result is delivered and then brought back, as
        // when returning from the form; it then shows Math's two notebooks.
        ctrl.pause().stop();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ctrl.restart().start().resume();
        idle();
        assertEquals("(2) Notebooks", text(a, R.id.tvNoOfNotes));
        assertTrue(shows(a.findViewById(R.id.rvNotesFromDB), "Calculus"));

        // earlier tags are offered when the next notebook is added
        AddModifyNotebook next = Robolectric.buildActivity(AddModifyNotebook.class, started.intent).setup().get();
        // Each earlier tag is offered on its own, so "limits" is found once split from "limits,
        // exam".
        ArrayAdapter<String> tags = (ArrayAdapter<String>) ((android.widget.MultiAutoCompleteTextView) next.findViewById(R.id.mactvNoteTags)).getAdapter();
        assertTrue(tags.getPosition("limits") >= 0);

        CourseTabs tabs = Robolectric.buildActivity(CourseTabs.class, new Intent().putExtra("courseID", math)).setup().get();
        ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        assertEquals("(2) Notebooks", text(tabs, R.id.tvNoOfNotes));
    }

    @Test
    public void editingMovesTheFolderAndTheElementsWithTheNotebook() {
        Notebooks a = Robolectric.buildActivity(Notebooks.class).setup().get();
        idle();
        // Option 0 on Algebra's row starts the edit form with request code 125 and the noteID
        // extra.
        ShadowActivity.IntentForResult started = longPressOption(a, 1, 0);
        assertEquals(125, started.requestCode);
        assertEquals(algebra, started.intent.getLongExtra("noteID", 0));

        AddModifyNotebook edit = Robolectric.buildActivity(AddModifyNotebook.class, started.intent).setup().get();
        idle();
        ((TextView) edit.findViewById(R.id.etNoteTitle)).setText("Linear Algebra");
        ((Spinner) edit.findViewById(R.id.ddCourseTitle)).setSelection(2);
        edit.findViewById(R.id.fabSaveNote).performClick();

        // The result names the edited row's list position, 1, so the list can update just that
        // row.
        assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra(NotesRecyclerViewCursorAdapter.KEY_NOTE_POSITION_IN_RECYCLER_VIEW, -1));
        // The folder moves from /Math/Algebra to /Physics/Linear Algebra, and the element's path
        // now resolves there.
        assertTrue(new File(NoteElements.getNotesPath(app) + "/Physics/Linear Algebra/p.jpg").exists());
        assertTrue(new File(NoteElements.getNotesPathForNoteElement(app, picture, db)).exists());
        assertFalse(new File(NoteElements.getNotesPath(app) + "/Math/Algebra").exists());

        // deleting the old course's notebooks leaves the moved notebook's elements alone
        Notebooks.deleteAllNotesOfCourse(a, null, math, db);
        confirm();
        assertEquals(2, db.getAllFromNoteElementsForNote(algebra).getCount());
    }

    @Test
    public void deletingANotebookRemovesItsElementsAndFolder() {
        Notebooks a = Robolectric.buildActivity(Notebooks.class).setup().get();
        idle();
        File folder = new File(NoteElements.getNotesPathForNote(app, algebra, db));
        // Option 1 asks to delete; confirming removes the notebook, its elements and its folder.
        longPressOption(a, 1, 1);
        confirm();
        assertEquals("(2) Notebooks", text(a, R.id.tvNoOfNotes));
        assertEquals(0, db.getAllFromNoteElementsForNote(algebra).getCount());
        assertEquals(0, db.getFromNotes(algebra).getCount());
        assertFalse(folder.exists());
    }

    @Test
    public void courseTabDeletesAllNotebooksOfTheCourse() {
        CourseTabs tabs = Robolectric.buildActivity(CourseTabs.class, new Intent().putExtra("courseID", math)).setup().get();
        ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        // After the delete-all action is confirmed, Math's notebooks, elements and picture are
        // gone while Physics keeps Optics.
        tabs.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_delete_all_notebooks));
        confirm();
        assertEquals(0, ((android.support.v7.widget.RecyclerView) tabs.findViewById(R.id.rvNotesFromDB)).getAdapter().getItemCount());
        assertEquals(0, db.getAllFromNotesForCourse(math).getCount());
        assertEquals(0, db.getAllFromNoteElementsForCourse(math).getCount());
        assertFalse(new File(NoteElements.getNotesPath(app) + "/Math/Algebra/p.jpg").exists());
        assertEquals(1, db.getAllFromNotesForCourse(physics).getCount());
    }

    @Test
    public void emptyTitleIsRefusedAndNothingStored() {
        // An add request with no semester and no course; saving with a blank title keeps the form
        // open, shows the message and stores nothing, so the three seeded notebooks remain.
        Intent intent = new Intent(AddModifyNotebook.ACTION_ADD_NOTE).putExtra("semesterID", -1L).putExtra("courseID", -1L);
        AddModifyNotebook add = Robolectric.buildActivity(AddModifyNotebook.class, intent).setup().get();
        add.findViewById(R.id.fabSaveNote).performClick();
        idle();
        assertFalse(add.isFinishing());
        assertTrue(shows(add.findViewById(R.id.coordinatorLayout), "Please give the notebook a title..."));
        assertEquals(3, db.getAllFromNotes().getCount());
    }
}
