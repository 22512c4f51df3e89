/*
 * Schedules task reminders with AlarmManager and turns each fired alarm into a notification.
 * setReminder puts the course title, task title, task id and request code into an intent aimed at
 * this service and registers it as a one-shot or repeating wall-clock alarm. When the alarm fires,
 * onHandleIntent reads those extras back and posts a notification whose id is the request code.
 * The notification's Done, Dismiss and Stop Reminders buttons send further intents to this service
 * carrying the same request code, and the first and last also carry the reminder type, so the
 * handlers can cancel that notification and, for a repeating reminder, its alarm. The static
 * handlers can also be called directly with any Context.
 */
package com.dorrolio.android.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.Tasks;
import com.dorrolio.android.db.DBAdapter;

public class DorrolioReminders extends IntentService {

    /**
     * Class Constants
     */
    public static final long ALARM_NO_REPEAT = 0;

    /**
     * Intent Actions and Extras
     */
    private static final String ACTION_SET_NOTIFICATION_REPEATING = "com.dorrolio.android.services.action.SET_NOTIFICATION_REPEATING";
    /**
     * The one-shot and repeating actions lead to the same notification; the action that fired is
     * then passed on as the reminder type, which decides whether stopping also cancels an alarm.
     */
    private static final String ACTION_SET_NOTIFICATION_ONE_SHOT = "com.dorrolio.android.services.action.SET_NOTIFICATION_ONE_SHOT";
    /**
     * These three actions are sent only by the buttons of a reminder notification.
     */
    private static final String ACTION_DISMISS_NOTIFICATION = "com.dorrolio.android.services.action.DISMISS_NOTIFICATION";
    private static final String ACTION_MARK_TASK_AS_DONE = "com.dorrolio.android.services.action.MARK_TASK_AS_DONE";
    private static final String ACTION_STOP_REMINDERS = "com.dorrolio.android.services.action.STOP_REMINDERS";

    private static final String EXTRA_COURSE_TITLE = "com.dorrolio.android.services.extra.COURSE_TITLE";
    private static final String EXTRA_TASK_TITLE = "com.dorrolio.android.services.extra.TASK_TITLE";
    private static final String EXTRA_TASK_ID = "com.dorrolio.android.services.extra.TASK_ID";
    /**
     * One number serves as the PendingIntent request code, the notification id and the key that
     * later cancels both.
     */
    private static final String EXTRA_REQUEST_CODE = "com.dorrolio.android.services.extra.REQUEST_CODE";
    private static final String EXTRA_ALARM_TYPE = "com.dorrolio.android.services.extra.ALARM_TYPE";

    public DorrolioReminders() {
        super("DorrolioReminders");
    }

    /**
     * startTime is wall-clock milliseconds and interval is milliseconds between repeats. For
     * example, interval 0 (ALARM_NO_REPEAT) gives a single alarm, while 86400000 repeats daily.
     * Calling again with the same requestCode and kind updates the existing pending intent's
     * extras and resets that alarm.
     */
    public static void setReminder(Context context, int requestCode, long startTime, long interval,
                                   String courseTitle, String taskTitle, long taskID) {

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context.getApplicationContext(), DorrolioReminders.class);

        // The action, not an extra, marks the kind, so the repeating alarm's pending intent can be
        // rebuilt later from action and request code alone.
        if (interval == ALARM_NO_REPEAT) {
            alarmIntent.setAction(ACTION_SET_NOTIFICATION_ONE_SHOT);
        } else {
            alarmIntent.setAction(ACTION_SET_NOTIFICATION_REPEATING);
        }
        alarmIntent.putExtra(EXTRA_COURSE_TITLE, courseTitle);
        alarmIntent.putExtra(EXTRA_TASK_TITLE, taskTitle);
        alarmIntent.putExtra(EXTRA_TASK_ID, taskID);
        alarmIntent.putExtra(EXTRA_REQUEST_CODE, requestCode);

        // PendingIntents match on component, action and request code, not extras;
        // FLAG_UPDATE_CURRENT therefore rewrites the extras of a matching one instead of creating
        // another.
        PendingIntent pi = PendingIntent.getService(context.getApplicationContext(), requestCode,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (interval == ALARM_NO_REPEAT) {
            // RTC does not wake a sleeping device; the alarm is delivered when the device next
            // wakes.
            alarmManager.set(AlarmManager.RTC, startTime, pi);

        } else {
            alarmManager.setRepeating(AlarmManager.RTC, startTime, interval, pi);
        }
    }

    /**
     * Each intent is handled in turn on the IntentService worker thread; actions not listed here
     * are ignored. A missing task id reads as -1 and a missing request code as 0.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SET_NOTIFICATION_ONE_SHOT.equals(action)) {
                final String courseTitle = intent.getStringExtra(EXTRA_COURSE_TITLE);
                final String taskTitle = intent.getStringExtra(EXTRA_TASK_TITLE);
                final long taskID = intent.getLongExtra(EXTRA_TASK_ID, -1);
                final int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);

                handleActionSetReminder(ACTION_SET_NOTIFICATION_ONE_SHOT,
                        requestCode, courseTitle, taskTitle, taskID);
            } else if (ACTION_SET_NOTIFICATION_REPEATING.equals(action)) {
                final String courseTitle = intent.getStringExtra(EXTRA_COURSE_TITLE);
                final String taskTitle = intent.getStringExtra(EXTRA_TASK_TITLE);
                final long taskID = intent.getLongExtra(EXTRA_TASK_ID, -1);
                final int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);

                handleActionSetReminder(ACTION_SET_NOTIFICATION_REPEATING, requestCode, courseTitle,
                        taskTitle, taskID);
            } else if (ACTION_MARK_TASK_AS_DONE.equals(action)) {
                final int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
                final long taskID = intent.getLongExtra(EXTRA_TASK_ID, -1);
                final String reminderType = intent.getStringExtra(EXTRA_ALARM_TYPE);

                // The application context is passed so the static handlers work the same as when
                // called from elsewhere.
                handleActionMarkAsDone(getApplicationContext(), reminderType, requestCode, taskID);
            } else if (ACTION_DISMISS_NOTIFICATION.equals(action)) {
                final int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);

                handleActionDismissReminder(getApplicationContext(), requestCode);
            } else if (ACTION_STOP_REMINDERS.equals(action)) {
                final int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
                final String reminderType = intent.getStringExtra(EXTRA_ALARM_TYPE);

                handleActionStopReminders(getApplicationContext(), reminderType, requestCode);
            }
        }
    }

    /**
     * Only the notification is removed; any alarm stays set, so a repeating reminder appears again
     * at its next interval.
     */
    public static void handleActionDismissReminder(Context context, int notificationID) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(notificationID);

        Toast.makeText(context.getApplicationContext(), "Task reminder temporarily dismissed!", Toast.LENGTH_SHORT).show();
    }

    /**
     * The task is marked done in the database before stopping reminders, which also removes the
     * notification. The user therefore sees three toasts: dismissed, stopped and done.
     */
    public static void handleActionMarkAsDone(Context context, String reminderType, int notificationID, long taskID) {
        DBAdapter db = new DBAdapter(context);
        db.open();

        db.setTaskStatus(taskID, true);

        db.close();

        handleActionStopReminders(context, reminderType, notificationID);

        Toast.makeText(context, "Task marked as done!", Toast.LENGTH_SHORT).show();
    }

    public static void handleActionStopReminders(Context context, String reminderType, int notificationID) {
        Log.d("DORROLIO", "Received action " + ACTION_MARK_TASK_AS_DONE);

        // Cancel the repeating alarm for this reminder
        if (reminderType.equals(ACTION_SET_NOTIFICATION_REPEATING)) {
            // An intent with the same component, action and request code as setReminder's matches
            // the alarm's pending intent, so cancel removes that alarm. A one-shot reminder needs
            // no cancel, because its notification is only posted after its alarm has fired.
            Intent alarmIntent = new Intent(context.getApplicationContext(), DorrolioReminders.class);
            alarmIntent.setAction(ACTION_SET_NOTIFICATION_REPEATING);

            PendingIntent pi = PendingIntent.getService(context.getApplicationContext(),
                    notificationID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel(pi);
        }

        // Cancelling the notification is shared with Dismiss, which adds its own toast before the
        // one below.
        handleActionDismissReminder(context, notificationID);

        Toast.makeText(context.getApplicationContext(), "Task reminder stopped!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the task reminder notification with Done, Dismiss and Stop Reminders actions.
     */
    private void handleActionSetReminder(String reminderType, int notificationID, String courseTitle,
                                         String taskTitle, long taskID) {

        final Context context = getApplicationContext();

        Intent notifyIntent = new Intent(this, Tasks.class);
        Bundle b = new Bundle();
        // The task's course id is read once for the content intent; -1 is used when no row exists
        // for taskID.
        DBAdapter db = new DBAdapter(context).open();
        Cursor task = db.getFromTasks(taskID);
        b.putLong("courseID", task.moveToFirst() ? task.getLong(DBAdapter.COLUMN_NO_TASK_COURSE_ID) : -1L);
        task.close();
        db.close();
        notifyIntent.putExtras(b);
        // The content intent opens the Tasks screen on the task's course, or on General for a
        // task without one (or one deleted meanwhile). As an activity pending intent, it stays
        // separate from the service pending intents below that share this request code.
        PendingIntent gotoTasksPendingIntent =
                PendingIntent.getActivity(context, notificationID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The three button intents differ in action, so each is a separate PendingIntent even
        // though all share notificationID, and none replaces the repeating alarm's pending intent.
        Intent markAsDoneIntent = new Intent(context.getApplicationContext(), DorrolioReminders.class);
        markAsDoneIntent.setAction(ACTION_MARK_TASK_AS_DONE);

        markAsDoneIntent.putExtra(EXTRA_TASK_ID, taskID);
        // The reminder type travels with Done and Stop Reminders so that each can decide whether a
        // repeating alarm must be cancelled.
        markAsDoneIntent.putExtra(EXTRA_ALARM_TYPE, reminderType);
        markAsDoneIntent.putExtra(EXTRA_REQUEST_CODE, notificationID);

        PendingIntent markAsDonePendingIntent = PendingIntent.getService(context.getApplicationContext(),
                notificationID, markAsDoneIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Dismiss carries no reminder type because it never touches the alarm.
        Intent dismissNotificationIntent = new Intent(context.getApplicationContext(), DorrolioReminders.class);
        dismissNotificationIntent.setAction(ACTION_DISMISS_NOTIFICATION);

        dismissNotificationIntent.putExtra(EXTRA_REQUEST_CODE, notificationID);

        PendingIntent dismissNotificationPendingIntent = PendingIntent.getService(context.getApplicationContext(),
                notificationID, dismissNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopRemindersIntent = new Intent(context.getApplicationContext(), DorrolioReminders.class);
        stopRemindersIntent.setAction(ACTION_STOP_REMINDERS);

        stopRemindersIntent.putExtra(EXTRA_REQUEST_CODE, notificationID);
        stopRemindersIntent.putExtra(EXTRA_ALARM_TYPE, reminderType);

        PendingIntent stopRemindersPendingIntent = PendingIntent.getService(context.getApplicationContext(),
                notificationID, stopRemindersIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setContentIntent(gotoTasksPendingIntent);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // When the preference is on, the notification is ongoing and cannot be swiped away,
        // leaving its buttons or a tap as the ways to clear it; the default is off.
        boolean persistentNotifications = sharedPref.getBoolean("pref_persistent_notifications", false);

        // Auto-cancel removes the notification when its content is tapped; DEFAULT_ALL adds the
        // default sound, vibration and lights.
        mBuilder.setSmallIcon(R.mipmap.ic_done_white_24dp)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setTicker("You have a task to do")
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(persistentNotifications)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .addAction(R.mipmap.ic_done_black_24dp, "Done", markAsDonePendingIntent)
                .addAction(R.mipmap.ic_close_black_24dp, "Dismiss", dismissNotificationPendingIntent)
                .addAction(R.mipmap.ic_alarm_off_black_24dp, "Stop Reminders", stopRemindersPendingIntent);

        String contentTitle = "Task reminder";
        // When a course title is given, it replaces the generic heading so the notification names
        // the course.
        if (!courseTitle.equals("")) {
            contentTitle = courseTitle;
        }

        mBuilder.setContentTitle(contentTitle).setContentText("Task: " + taskTitle);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(notificationID, mBuilder.build());
    }

}
