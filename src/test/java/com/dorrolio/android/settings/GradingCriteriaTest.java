/*
 * Robolectric tests for the grading-criteria screen, whose rows each hold a tick box with the
 * grade's name, a from and a to percentage and a GPA, plus static helpers that the other settings
 * tests reuse. Tests edit rows, add rows through the add button's dialog and press menu items
 * directly with RoboMenuItem, then check the snackbar text, the stored preference of four values
 * per grade, and the GPA and grade that SettingsActivity.calculateGPA returns for given marks. The
 * back and Up paths are checked for the dialog that lets a user wait, discard or save.
 */
package com.dorrolio.android.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrolio.android.R;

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
public class GradingCriteriaTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the screen from its row in Settings. */
    static <T extends Activity> T openFromSettings(Class<T> screen, String title) {
        // Settings is built fresh, and its root preference screen is searched for a row with the
        // given title.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.preference.PreferenceScreen root = settings.getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            // contentEquals is used because preference titles are CharSequences, not Strings.
            if (title.contentEquals(root.getPreference(i).getTitle())) {
                SettingsTest.tap(root, root.getPreference(i));
            }
        }
        // The screen is built from the intent the tap started, so the title must match a row on
        // the root screen.
        return Robolectric.buildActivity(screen, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** Field 0 is the grade's tick box, 1 from, 2 to, 3 GPA. */
    static TextView field(Activity a, int row, int field) {
        // Rows are children of the entries list in display order, with default grades first and
        // added grades after.
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.gradingCriteriaEntries);
        return (TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(field);
    }

    /** Names a new row through the add button's dialog. */
    static void addByDialog(Activity a, int fab, String name) {
        // The main looper is idled after the click so the naming dialog is showing before it is
        // fetched.
        a.findViewById(fab).performClick();
        SettingsTest.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        // Confirming is followed by another idle so the new row or the refusal toast appears
        // before assertions.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsTest.idle();
    }

    static String snackbar(Activity a) {
        // Idling first lets the posted snackbar show; its text view is then found in the window's
        // decor view.
        SettingsTest.idle();
        return ((TextView) a.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void editDropAndAddGradesThenSaveGivesCoursesTheNewGrades() {
        GradingCriteria screen = openFromSettings(GradingCriteria.class, "Grading criteria");
        assertEquals("A", field(screen, 0, 0).getText().toString());
        // A's upper bound drops from its default to 94, leaving room for the A+ row added below.
        field(screen, 0, 2).setText("94");
        ((CheckBox) field(screen, 3, 0)).setChecked(false);
        field(screen, 2, 1).setText("50");
        // The stored list is split on commas, so a name holding one is refused.
        addByDialog(screen, R.id.fabAddGradingCriteriaEntry, "A, B");
        // The refused name adds no row, so A+ becomes row 5 after the five default rows.
        assertEquals("You must give grades a unique name without commas!", ShadowToast.getTextOfLatestToast());
        addByDialog(screen, R.id.fabAddGradingCriteriaEntry, "A+");
        assertEquals("A+", field(screen, 5, 0).getText().toString());
        field(screen, 5, 1).setText("95");
        field(screen, 5, 2).setText("100");
        field(screen, 5, 3).setText("4.3");

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(screen.getString(R.string.snackbar_msg_grading_criteria_saved), snackbar(screen));
        // Row 3 was unticked and is absent; C now starts at 50, A ends at 94, and A+ is appended
        // last with 95 to 100 and 4.3.
        assertEquals("[A, 85, 94, 4.0, B, 70, 84, 3.0, C, 50, 69, 2.0, F, 0, 49, 0.0, A+, 95, 100, 4.3]",
                prefs.getString(GradingCriteria.KEY_PREF_GRADING_CRITERIA, null));
        // 97 of 100 marks is 97%, which falls in A+ (95 to 100), so the GPA is 4.3.
        assertArrayEquals(new String[]{"4.3", "A+"}, SettingsActivity.calculateGPA(97, 100, screen));
        // 26 of 50 marks is 52%, which falls in C (50 to 69), so the result is 2.0 and C.
        assertArrayEquals(new String[]{"2.0", "C"}, SettingsActivity.calculateGPA(26, 50, screen));
        // After a save with no further edits, back finishes without asking.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void saveRefusesCriteriaOutside0To100AndRestoreDefaultBringsThemBack() {
        // Built directly, without Settings, since only the save checks are under test.
        GradingCriteria screen = Robolectric.buildActivity(GradingCriteria.class).setup().get();
        ((CheckBox) field(screen, 4, 0)).setChecked(false);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Unticking row 4 leaves the low end uncovered, so the save is refused before any range
        // check.
        assertEquals("Percentage ranges must include 0% and 100%", snackbar(screen));
        ((CheckBox) field(screen, 4, 0)).setChecked(true);
        field(screen, 0, 2).setText("101");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // A bound above 100 is refused even though 0 and 100 are both covered.
        assertEquals("Percentage ranges must be between 0 - 100", snackbar(screen));
        field(screen, 0, 2).setText("100");
        field(screen, 4, 1).setText("");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // An empty from field is refused.
        assertEquals("Each grade needs a number in from, to and GPA", snackbar(screen));
        field(screen, 4, 1).setText("0");
        field(screen, 4, 3).setText("");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // An empty GPA field is refused the same way as an empty percentage.
        assertEquals("Each grade needs a number in from, to and GPA", snackbar(screen));
        // None of the refused saves wrote the preference.
        assertNull(prefs.getString(GradingCriteria.KEY_PREF_GRADING_CRITERIA, null));

        // Restore default brings back all five rows and resets A's upper bound to 100.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_restore_default));
        assertEquals(5, ((ViewGroup) screen.findViewById(R.id.gradingCriteriaEntries)).getChildCount());
        assertEquals("100", field(screen, 0, 2).getText().toString());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Saving the restored rows stores exactly the default resource string.
        assertEquals(screen.getString(R.string.pref_default_value_grading_criteria), prefs.getString(GradingCriteria.KEY_PREF_GRADING_CRITERIA, null));
    }

    @Test
    public void backWithUnsavedChangesAsksWaitDiscardOrSave() {
        GradingCriteria screen = Robolectric.buildActivity(GradingCriteria.class).setup().get();
        // Only the last grade's GPA is changed, so a save changes only the end of the stored
        // string.
        field(screen, 4, 3).setText("0.5");
        screen.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        SettingsTest.idle();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        // The negative button leaves without storing anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SettingsTest.idle();
        assertTrue(screen.isFinishing());
        assertNull(prefs.getString(GradingCriteria.KEY_PREF_GRADING_CRITERIA, null));

        screen = Robolectric.buildActivity(GradingCriteria.class).setup().get();
        field(screen, 4, 3).setText("0.5");
        screen.onBackPressed();
        // The positive button saves, so the stored string ends with the last grade's new GPA.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsTest.idle();
        assertTrue(screen.isFinishing());
        assertTrue(prefs.getString(GradingCriteria.KEY_PREF_GRADING_CRITERIA, null).endsWith("F, 0, 49, 0.5]"));
    }

    @Test
    public void editsAndNewGradesAfterASaveAskBeforeUpOrBackLeaves() {
        GradingCriteria screen = Robolectric.buildActivity(GradingCriteria.class).setup().get();
        // Saving first makes the edits below the only unsaved changes.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        field(screen, 0, 3).setText("3.9");
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        SettingsTest.idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The neutral button closes the dialog and keeps the screen open for the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Adding a grade after a save also counts as an unsaved change.
        addByDialog(screen, R.id.fabAddGradingCriteriaEntry, "E");
        screen.onBackPressed();
        SettingsTest.idle();
        // Back does not finish; it shows the dialog instead.
        assertFalse(screen.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
