/*
 * Robolectric tests that save a task with a reminder through the AddModifyTask form, read the
 * alarm that the save scheduled from the shadow AlarmManager, send its PendingIntent, and run
 * DorrolioReminders by hand on the service intent this records, which raises a notification. The
 * notification's content intent and action intents go back through the same delivery path to check
 * what tapping, Done, Dismiss and Stop Reminders do to the Tasks screen, the task row, the
 * notification and the alarm. setUp creates a "Fall" semester holding the course "Math", whose ID
 * every test shares.
 */
package com.dorrolio.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.AddModifyTask;
import com.dorrolio.android.activities.Tasks;
import com.dorrolio.android.db.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DorrolioRemindersTest {

    private Application app;
    private DBAdapter db;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    private long math;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DBAdapter(app).open();
        // The semester insert runs inline, so its ID is reached later only through
        // getCourseSemesterID.
        math = db.insertInCourses(db.insertInSemesters("Fall"), "Math", 3, 0, 100, "A", 4);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Adds a task for the course through the form with the given reminder option; returns its ID. */
    private long addTaskWithReminder(long course, int reminderOption) {
        // The semester extra is looked up from the course, so the form opens with the same
        // semester and course a user would have chosen.
        Intent intent = new Intent(app, AddModifyTask.class).setAction("com.dorrolio.android.notes.action.ADD_TASK")
                .putExtra("semesterID", db.getCourseSemesterID(course)).putExtra("courseID", course);
        AddModifyTask form = Robolectric.buildActivity(AddModifyTask.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.etTaskTitle)).setText("Essay");
        ((Spinner) form.findViewById(R.id.ddReminder)).setSelection(reminderOption);
        // Clicking save runs the form's own save path, which writes the task and schedules its
        // reminder.
        form.findViewById(R.id.fabSaveTask).performClick();
        // Column 0 of the course's task cursor is taken as the new task's ID, so each test adds
        // only one task per course through the form.
        return db.getAllFromTasksForCourse(course).getLong(0);
    }

    /** Runs a service intent the way the system would deliver it. */
    private void deliver(PendingIntent pendingIntent) throws Exception {
        // Sending only records a started-service intent on the shadow application; the service is
        // then created and onHandleIntent is called on this thread with that exact intent.
        pendingIntent.send();
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DorrolioReminders.class, intent).create().get().onHandleIntent(intent);
    }

    /** Fires the next alarm and returns the notification it raised. */
    private Notification fire(int id) throws Exception {
        // The alarm is only peeked, not removed, so it stays scheduled and can be fired again or
        // counted afterwards.
        deliver(alarms.peekNextScheduledAlarm().operation);
        // Notifications are looked up by the task ID cast to int, which the tests use as the
        // notification ID.
        return notifications.getNotification(id);
    }

    @Test
    public void onceReminderNotifiesAtTheDueTimeAndDoneMarksTheTaskDone() throws Exception {
        // Reminder option 1 is expected to give a one-shot RTC alarm at the task's due time, with
        // no repeat interval.
        long taskID = addTaskWithReminder(math, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // Column 4 of the task row holds the due time that the alarm must fire at.
        assertEquals(db.getFromTasks(taskID).getLong(4), alarm.triggerAtTime);
        assertEquals(0, alarm.interval);

        Notification n = fire((int) taskID);
        assertEquals("Math", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Task: Essay", n.extras.getString(Notification.EXTRA_TEXT));
        // The persistent-notification preference is not set in this test, so the notification must
        // not be ongoing.
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);

        // Tapping opens Tasks on the task's course.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap target is checked first; the saved intent is then used to build Tasks exactly as
        // the notification would open it.
        assertEquals(Tasks.class.getName(), tap.getComponent().getClassName());
        Tasks tasks = Robolectric.buildActivity(Tasks.class, tap).setup().get();
        // Idling the main looper lets Tasks apply its posted spinner selections before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fall", ((Spinner) tasks.findViewById(R.id.ddSemesterTitle)).getSelectedItem());
        assertEquals("Math", ((Spinner) tasks.findViewById(R.id.ddCourseTitle)).getSelectedItem());
        assertEquals("1", ((TextView) tasks.findViewById(R.id.tvNoOfTasks)).getText().toString());

        assertEquals("Done", n.actions[0].title);
        // Delivering the Done action sets the task status to 1 and cancels its notification.
        deliver(n.actions[0].actionIntent);
        assertEquals(1, db.getTaskStatus(taskID));
        assertNull(notifications.getNotification((int) taskID));
    }

    @Test
    public void generalReminderOpensTasksOnTheGeneralTasks() throws Exception {
        // A Math task is added first, so a count of "1" below proves that only general tasks are
        // listed and not every task.
        db.insertInTasks(db.getCourseSemesterID(math), math, "Homework", 1000L);
        // Course ID -1 makes the form save a general task with no course.
        Notification n = fire((int) addTaskWithReminder(-1, 1));
        Tasks tasks = Robolectric.buildActivity(Tasks.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("General", ((Spinner) tasks.findViewById(R.id.ddSemesterTitle)).getSelectedItem());
        assertEquals("1", ((TextView) tasks.findViewById(R.id.tvNoOfTasks)).getText().toString());
    }

    @Test
    public void repeatingReminderIsOngoingWhenPersistentAndDismissOrStopEndIt() throws Exception {
        // The preference is committed synchronously before the form and the service run, so both
        // see persistent notifications turned on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_persistent_notifications", true).commit();
        // Reminder option 3 is expected to schedule a repeating alarm with a one-day interval.
        int id = (int) addTaskWithReminder(math, 3);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);

        Notification n = fire(id);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Dismiss", n.actions[1].title);
        // Dismiss only clears the notification; the single repeating alarm stays scheduled, as the
        // next line checks.
        deliver(n.actions[1].actionIntent);
        assertNull(notifications.getNotification(id));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Because the alarm survived Dismiss, firing it again raises a fresh notification carrying
        // the same actions.
        n = fire(id);
        assertEquals("Stop Reminders", n.actions[2].title);
        // Stop Reminders both clears the notification and cancels the alarm, leaving none
        // scheduled.
        deliver(n.actions[2].actionIntent);
        assertNull(notifications.getNotification(id));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
