/*
 * Robolectric tests of SettingsActivity: the preference keys the app reads exist with their
 * expected defaults, changed settings show up in Tasks and CourseTabs, local backup and restore
 * bring data back, and cloud backup starts sign-in only when no token is stored. The static
 * helpers idle, tap and tapBackupRow are shared with the other settings tests; tap finds a
 * preference's row in a screen's root adapter and clicks it by position, the way a user's tap
 * reaches onItemClick. Screens are opened by building the activity from the intent the previous
 * screen started.
 */
package com.dorrolio.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.design.widget.NavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.CourseTabs;
import com.dorrolio.android.activities.Tasks;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.GlobalActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    static void idle() {
        // Runs every task queued on the main looper, so dialogs, started activities and posted
        // view updates happen before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Tasks tasks() {
        Tasks tasks = Robolectric.buildActivity(Tasks.class).setup().get();
        idle();
        return tasks;
    }

    /** Settings as opened from the Tasks menu. */
    private SettingsActivity openFromMenu() {
        Tasks tasks = tasks();
        tasks.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Settings is built from the intent that the menu item started, not created directly.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
    }

    /** Taps the row of a preference in the list of a screen, as a user would. */
    static void tap(PreferenceScreen screen, Preference preference) {
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Adapter items are compared by identity with the Preference object from
            // findPreference.
            if (rows.getItem(i) == preference) {
                // The parent and view are null; the click is keyed by position alone.
                screen.onItemClick(null, null, i, 0);
                idle();
                return;
            }
        }
        // Fails the test when the preference is not a row of that screen, for example a row inside
        // a sub-screen that was never opened.
        throw new AssertionError("no row " + preference.getKey());
    }

    /** Taps a row of the "Backup and restore" sub-screen, opening it first. */
    static void tapBackupRow(SettingsActivity settings, String key) {
        PreferenceScreen backup = (PreferenceScreen) settings.findPreference("pref_backup_and_restore");
        // The group is tapped first so its sub-screen is open, and its own adapter then holds the
        // backup rows.
        tap(settings.getPreferenceScreen(), backup);
        tap(backup, settings.findPreference(key));
    }

    @Test
    public void everyKeyTheCodeReadsIsOnTheScreenWithTheCodeDefault() {
        SettingsActivity settings = openFromMenu();
        String[] keys = {"pref_notif_display_toasts", "pref_persistent_notifications", "pref_round_off_percentage",
                "pref_show_welcome_screen", "pref_entries_date_format", "pref_number_of_recent_items",
                "pref_default_total_marks", "pref_recording_audio_source", "pref_splash_tip_of_the_day_time_offset",
                "pref_courses_list_items", "pref_semester_grid_items", "pref_courses_details_tabs",
                "pref_backup_to_cloud", "pref_backup_to_sdcard", "pref_restore_from_sdcard"};
        for (String key : keys) {
            assertNotNull(key, settings.findPreference(key));
        }
        // Passing true makes the XML defaults be written even if defaults were applied before, so
        // the values below are the XML ones.
        PreferenceManager.setDefaultValues(app, R.xml.preferences, true);
        // Each fallback is the opposite of the expected value, so a key with no default fails.
        assertTrue(prefs.getBoolean("pref_notif_display_toasts", false));
        assertFalse(prefs.getBoolean("pref_persistent_notifications", true));
        assertTrue(prefs.getBoolean("pref_round_off_percentage", false));
        assertTrue(prefs.getBoolean("pref_show_welcome_screen", false));
        assertEquals("EEEE, MMMM d, yyyy", prefs.getString("pref_entries_date_format", null));
        assertEquals("5", prefs.getString("pref_number_of_recent_items", null));
        assertEquals("100", prefs.getString("pref_default_total_marks", null));
        assertEquals("0", prefs.getString("pref_recording_audio_source", null));
        assertEquals("0", prefs.getString("pref_splash_tip_of_the_day_time_offset", null));
        assertEquals("credits|grade|gpa|marks|totalmarks|semester|tasks", prefs.getString("pref_courses_list_items", null));
        assertEquals("courses|credits", prefs.getString("pref_semester_grid_items", null));
        assertEquals("overview|tasks|notes|lectures", prefs.getString("pref_courses_details_tabs", null));
        // S13: the backup action taps the last row, so the backup group must come last.
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        // The backup group must be the last row of the root screen.
        assertSame(settings.findPreference("pref_backup_and_restore"), rows.getItem(rows.getCount() - 1));
    }

    @Test
    public void changedSettingsShowInTasksAndCourseTabs() {
        DBAdapter db = new DBAdapter(app).open();
        // A general task due at 1000 ms gives a fixed date to format below.
        db.insertInTasks(-1, -1, "Buy books", 1000L);
        long math = db.insertInCourses(db.insertInSemesters("Fall"), "Math", 3, 0, 100, "A", 4);
        Tasks tasks = tasks();
        ((NavigationView) tasks.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        // Here Settings is reached from the navigation drawer instead of the options menu.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
        PreferenceScreen root = settings.getPreferenceScreen();

        tap(root, settings.findPreference("pref_entries_date_format"));
        // The sixth date-format entry is picked, which the assertion below shows is "yyyy-MM-dd".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        idle();
        // Tapping the checkbox row flips the toast setting from its default true to false.
        tap(root, settings.findPreference("pref_notif_display_toasts"));
        EditTextPreference tabs = (EditTextPreference) settings.findPreference("pref_courses_details_tabs");
        tap(root, tabs);
        tabs.getEditText().setText("notes|overview");
        // The typed tab list is stored only when the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("yyyy-MM-dd", prefs.getString("pref_entries_date_format", null));
        assertFalse(prefs.getBoolean("pref_notif_display_toasts", true));

        // A new Tasks activity is built so it reads the changed preferences.
        tasks = tasks();
        RecyclerView rv = (RecyclerView) tasks.findViewById(R.id.rvTasksFromDB);
        // Measuring and laying out the RecyclerView binds its view holders, so row 0 exists to be
        // read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        TextView date = (TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTemplateTaskDate);
        // The expected text is formatted in the same default time zone, so the test holds in any
        // zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1000L)), date.getText().toString());
        ShadowToast.reset();
        tasks.onQueryTextSubmit("books");
        // With toasts turned off, a search shows no toast.
        assertNull(ShadowToast.getLatestToast());

        CourseTabs course = Robolectric.buildActivity(CourseTabs.class, new Intent().putExtra("courseID", math)).setup().get();
        PagerAdapter pages = ((ViewPager) course.findViewById(R.id.viewPager)).getAdapter();
        // Only the two tabs named in the preference are shown, though overview comes first even
        // though the preference lists notes first, and the notes tab is titled NOTEBOOKS.
        assertEquals(2, pages.getCount());
        assertEquals("OVERVIEW", pages.getPageTitle(0));
        assertEquals("NOTEBOOKS", pages.getPageTitle(1));
    }

    @Test
    public void backupAndRestoreRowsBringBackTheSavedData() {
        DBAdapter db = new DBAdapter(app).open();
        long fall = db.insertInSemesters("Fall");
        long math = db.insertInCourses(fall, "Math", 3, 0, 100, "A", 4);
        // The test's adapter is closed before Settings runs and is reopened only to check or
        // change data.
        db.close();
        SettingsActivity settings = openFromMenu();

        tapBackupRow(settings, "pref_restore_from_sdcard");
        // Restoring with no backup gives a "No backup found" toast and leaves the data as it was.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No backup found"));
        assertEquals("Math", db.open().getCourseTitle(math));
        db.close();

        tapBackupRow(settings, "pref_backup_to_sdcard");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Database backed up"));
        // After the backup, both rows are deleted so the restore has something to bring back.
        db.open().deleteFromSemesters(fall);
        db.deleteFromCourses(math);
        db.close();

        tapBackupRow(settings, "pref_restore_from_sdcard");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Database restored"));
        assertEquals("Math", db.open().getCourseTitle(math));
        // The Tasks semester spinner lists "Fall" again, so restored data reaches the screens.
        Spinner semesters = (Spinner) tasks().findViewById(R.id.ddSemesterTitle);
        assertEquals("Fall", semesters.getItemAtPosition(GlobalActions.getSpinnerIndexFor(semesters, "Fall")));
    }

    private boolean signInStarted() {
        // Sign-in is detected by any log line under the "AndroidAuthSession" tag.
        return !ShadowLog.getLogsForTag("AndroidAuthSession").isEmpty();
    }

    @Test
    public void cloudBackupStartsSignInOnlyWithoutAStoredToken() {
        // Opening Settings with the backup-and-restore action starts sign-in at once when no token
        // is stored.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(SettingsActivity.ACTION_BACKUP_RESTORE)).setup().get();
        assertTrue(signInStarted());
        ShadowLog.clear();
        tapBackupRow(settings, "pref_backup_to_cloud");
        assertTrue(signInStarted());

        ShadowLog.clear();
        // Storing both values in the "prefs" file makes the next cloud backup tap find a stored
        // token.
        app.getSharedPreferences("prefs", 0).edit().putString("ACCESS_KEY", "oauth2:").putString("ACCESS_SECRET", "token-1").commit();
        settings = openFromMenu();
        tapBackupRow(settings, "pref_backup_to_cloud");
        assertFalse(signInStarted());
    }
}
