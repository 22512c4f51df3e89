/*
 * Robolectric tests for the screen that edits the default list of course weights, and for how a
 * saved list reaches a newly opened AddModifyCourse form. Rows are read through their child views
 * by position (tick box holding the name at 0, value field at 1, seek bar at 2), and the stored
 * preference is a bracketed, comma-joined string of alternating names and values. Helpers from
 * GradingCriteriaTest and SettingsTest open the screen from Settings, name new rows through the
 * add dialog, read the snackbar and drain the main looper.
 */
package com.dorrolio.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.AddModifyCourse;
import com.dorrolio.android.db.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DefaultCourseWeightsTest {

    /**
     * The key is read from the screen class, so the test checks the same preference the screen
     * writes.
     */
    private static final String KEY = SettingsDefaultCourseWeights.KEY_PREF_DEFAULT_COURSE_WEIGHTS;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The rows of a weights list as "name value" for the ticked ones. */
    static String rows(Activity a, int listId) {
        // The list is found by ID, so the same helper reads both the settings screen and the
        // new-course form.
        ViewGroup list = (ViewGroup) a.findViewById(listId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Child 0 is a CheckBox, whose text is the weight's name; unticked rows are skipped,
            // so the result lists only weights that count.
            if (((CheckBox) row.getChildAt(0)).isChecked()) {
                out.append(((TextView) row.getChildAt(0)).getText()).append(' ').append(((TextView) row.getChildAt(1)).getText()).append(';');
            }
        }
        return out.toString();
    }

    /**
     * Reads rows of the settings screen only, by index in the order they are shown.
     */
    static ViewGroup row(Activity a, int i) {
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.weightages)).getChildAt(i);
    }

    @Test
    public void editAddAndSaveWeightsThenANewCourseStartsFromThem() {
        // Opened by tapping its titled row in Settings, so the intent Settings starts is the one
        // under test.
        SettingsDefaultCourseWeights screen = GradingCriteriaTest.openFromSettings(SettingsDefaultCourseWeights.class, "Default course weights");
        // S10: the screen's own default is the one new courses use.
        assertEquals("Quizzes 15;Assignments 10;Exams 75;", rows(screen, R.id.weightages));
        // The default resource uses the stored format, name then value per pair, and matches the
        // rows shown.
        assertEquals(screen.getString(R.string.pref_default_value_default_course_weights), "[Quizzes, 15, Assignments, 10, Exams, 75]");

        ((EditText) row(screen, 0).getChildAt(1)).setText("20");
        ((CheckBox) row(screen, 1).getChildAt(0)).setChecked(false);
        // The stored list is split on commas, so a name holding one is refused.
        GradingCriteriaTest.addByDialog(screen, R.id.fabAddCourseWeight, "Labs, field");
        // The refused name adds no row, so Labs below still lands at index 3.
        assertEquals("You must give course weights a unique name without commas!", ShadowToast.getTextOfLatestToast());
        GradingCriteriaTest.addByDialog(screen, R.id.fabAddCourseWeight, "Labs");
        ((SeekBar) row(screen, 3).getChildAt(2)).setProgress(5);
        // The menu item is pressed directly through onOptionsItemSelected with a RoboMenuItem.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_course_weights));
        assertEquals(screen.getString(R.string.snackbar_msg_course_weights_saved), GradingCriteriaTest.snackbar(screen));
        // Quizzes was edited to 20, Assignments was unticked and so dropped, Exams kept 75, and
        // Labs took 5 from its seek bar, giving "[Quizzes, 20, Exams, 75, Labs, 5]".
        assertEquals("[Quizzes, 20, Exams, 75, Labs, 5]", prefs.getString(KEY, null));

        // A semester is created because the add-course intent must carry a semester ID.
        long fall = new DBAdapter(screen).open().insertInSemesters("Fall");
        Intent add = new Intent(AddModifyCourse.ACTION_ADD_COURSE).putExtra("semesterID", fall);
        AddModifyCourse course = Robolectric.buildActivity(AddModifyCourse.class, add).setup().get();
        // The new course form starts with exactly the saved weights, in saved order.
        assertEquals("Quizzes 20;Exams 75;Labs 5;", rows(course, R.id.newEntries));
    }

    @Test
    public void backWithUnsavedChangesAsksWaitDiscardOrSave() {
        SettingsDefaultCourseWeights screen = Robolectric.buildActivity(SettingsDefaultCourseWeights.class).setup().get();
        EditText exams = (EditText) row(screen, 2).getChildAt(1);
        // An overlong number is held to 100, as the next line checks.
        exams.setText("99999999999");
        assertEquals("100", exams.getText().toString());
        exams.setText("70");
        // With an unsaved edit, back shows a dialog; its neutral button keeps the screen open.
        screen.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        SettingsTest.idle();
        assertFalse(screen.isFinishing());
        // Up in the action bar asks the same question as back.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        SettingsTest.idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        screen.onBackPressed();
        // The negative button discards: the screen finishes and nothing is stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SettingsTest.idle();
        assertTrue(screen.isFinishing());
        assertNull(prefs.getString(KEY, null));

        // A fresh screen starts again from the defaults, since nothing was saved.
        screen = Robolectric.buildActivity(SettingsDefaultCourseWeights.class).setup().get();
        ((EditText) row(screen, 2).getChildAt(1)).setText("70");
        screen.onBackPressed();
        // The positive button saves before finishing, so only Exams changes, to 70.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsTest.idle();
        assertTrue(screen.isFinishing());
        assertEquals("[Quizzes, 15, Assignments, 10, Exams, 70]", prefs.getString(KEY, null));
    }
}
