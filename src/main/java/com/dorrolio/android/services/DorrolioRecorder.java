package com.dorrolio.android.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.Lectures;
import com.dorrolio.android.activities.Tasks;
import com.dorrolio.android.db.DBAdapter;

import java.io.File;

/**
 * IntentService for lecture recording actions. A recording and its STOP are handled on the main
 * thread (see onStartCommand); other intents are handled one at a time on a worker thread.
 */
public class DorrolioRecorder extends IntentService {
    public static final String ACTION_STOP_RECORDING = "com.dorrolio.android.services.action.STOP_RECORDING";
    private static final String ACTION_PAUSE_RECORDING = "com.dorrolio.android.services.action.PAUSE_RECORDING";

    /**
     * Saves the lecture being recorded and ends the recording; null while nothing is recorded.
     * Static, so that a STOP reaching a new instance of the service still ends the recording.
     */
    private static Runnable stopRecording;

    public DorrolioRecorder() {
        super("DorrolioRecorder");
    }


    /**
     * Starts recording a lecture. lectureInformation holds the extras that
     * handleActionRecordLecture reads: "courseID", the Lectures.KEY_LECTURE_* values and,
     * optionally, "duration" in minutes.
     */
    public static void recordLecture(Context context, Bundle lectureInformation) {
        Intent intent = new Intent(context, DorrolioRecorder.class);
        intent.setAction(Lectures.ACTION_RECORD_AUDIO_LECTURE);
        intent.putExtras(lectureInformation);
        context.startService(intent);
    }

    public static void recordNote(Context context, String courseID, String noteTitle) {

    }

    /**
     * A recording outlives the intent that starts it, while the worker thread of an IntentService
     * ends after each intent. So the recording is started, and stopped, here on the main thread,
     * whose looper also runs the timed stop. A STOP then still goes on to onHandleIntent, after
     * which the service ends.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && Lectures.ACTION_RECORD_AUDIO_LECTURE.equals(intent.getAction())) {
            handleActionRecordLecture(intent);
            return START_NOT_STICKY;
        }
        if (intent != null && ACTION_STOP_RECORDING.equals(intent.getAction()) && stopRecording != null)
            stopRecording.run();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            switch (intent.getAction()) {
                case ACTION_STOP_RECORDING:
                    // The recording was already saved and stopped in onStartCommand.
                    break;
                case ACTION_PAUSE_RECORDING:

                    break;
            }
        }
    }

    /**
     * Cancels the notification with this ID, then shows a short toast. The context must be able to
     * reach the notification service.
     */
    public static void handleActionDismissReminder(Context context, int notificationID) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(notificationID);

        Toast.makeText(context.getApplicationContext(), "Task reminder temporarily dismissed!", Toast.LENGTH_SHORT).show();

    }

    /**
     * Opens the database, sets the task's status to done and closes it again before the toast.
     */
    public static void handleActionMarkAsDone(Context context, String reminderType, int notificationID, long taskID) {
        DBAdapter db = new DBAdapter(context);
        db.open();

        db.setTaskStatus(taskID, true);

        db.close();

        Toast.makeText(context, "Task marked as done!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Records a lecture to the given file, showing an ongoing notification with a STOP action;
     * the lecture is saved when recording stops.
     */
    private void handleActionRecordLecture(final Intent lectureInformation) {

        final Context context = getApplicationContext();

        final DBAdapter databaseAdapter = new DBAdapter(context);
        databaseAdapter.open();

        // Missing extras fall back to -1, and the course title and semester are then looked up
        // with that value.
        final long courseID = lectureInformation.getLongExtra("courseID", -1);
        final String courseTitle = databaseAdapter.getCourseTitle(courseID);
        final int lectureNumber = lectureInformation.getIntExtra(Lectures.KEY_LECTURE_NO, -1);
        final String lectureTitle = lectureInformation.getStringExtra(Lectures.KEY_LECTURE_TITLE);
        final String lectureDescription = lectureInformation.getStringExtra(Lectures.KEY_LECTURE_DESCRIPTION);
        // When no lecture time is supplied, the moment the intent is handled is stored instead.
        final long unixTime = lectureInformation.getLongExtra(Lectures.KEY_LECTURE_TIME, System.currentTimeMillis());
        final String lectureFilePath = lectureInformation.getStringExtra(Lectures.KEY_LECTURE_FILEPATH);
        final long semesterID = databaseAdapter.getCourseSemesterID(courseID);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The audio source is kept as a string preference and parsed here. It defaults to "0", and
        // a non-numeric value throws NumberFormatException.
        int audioSourceInt = Integer.parseInt(sharedPref.getString("pref_recording_audio_source", "0"));

        // MediaRecorder requires this order: audio source, then output format, then encoder and
        // output file, and prepare() only after all of them.
        final MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(audioSourceInt);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        recorder.setOutputFile(lectureFilePath);

        // A recorder that cannot be prepared, for example without a usable output file or
        // microphone, cannot start: it is released and nothing is recorded or stored.
        try {
            recorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            databaseAdapter.close();
            Toast.makeText(context, "Lecture recording could not start", Toast.LENGTH_LONG).show();
            stopSelf();
            return;
        }

        Intent notifyIntent = new Intent(this, Tasks.class);
        Bundle b = new Bundle();
        b.putString("test", "test");
        notifyIntent.putExtras(b);
        // The lecture number is used as the request code. With FLAG_UPDATE_CURRENT, a matching
        // pending intent that already exists keeps its identity and has its extras replaced.
        PendingIntent gotoTasksPendingIntent =
                PendingIntent.getActivity(context, lectureNumber, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.ic_mic_white_24dp)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setTicker("Lecture recording in progress")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(gotoTasksPendingIntent)
                .setLights(Color.argb(0xFF, 0x77, 0x77, 0xBB), 300, 1000);


        // Max and progress of zero with indeterminate set to true show a moving bar with no fixed
        // end.
        mBuilder.setProgress(0, 0, true);

        String contentTitle = "Recording lecture";
        // A General lecture has no course title and keeps the generic heading.
        if (courseTitle != null) {
            contentTitle = courseTitle;
        }

        mBuilder.setContentTitle(contentTitle).setContentText("Lecture recording in progress");
        mBuilder.addAction(R.mipmap.ic_close_black_24dp, "STOP RECORDING", PendingIntent.getService(context, lectureNumber,
                new Intent(context, DorrolioRecorder.class).setAction(ACTION_STOP_RECORDING), PendingIntent.FLAG_UPDATE_CURRENT));

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(lectureNumber, mBuilder.build());

        // The lecture row keeps only the file name, to which Lectures.getLecturesPathForLecture
        // adds the course folder.
        final String lectureFileName = new File(lectureFilePath).getName();

        final Handler handler = new Handler();
        // Run by STOP, or by the handler after the optional duration. Either way it first takes
        // itself off the handler, so the lecture is saved only once.
        stopRecording = new Runnable() {
            public void run() {
                handler.removeCallbacks(this);
                stopRecording = null;

                // The lecture row is written before the recorder is stopped and released, and
                // the notification is cleared last.
                databaseAdapter.insertInLectures(semesterID, courseID, lectureNumber, lectureTitle,
                        unixTime, lectureDescription, "Audio", lectureFileName);
                databaseAdapter.close();

                recorder.stop();
                recorder.release();

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // This must be the same ID that was passed to notify(), so the ongoing
                // recording notification is removed.
                notificationManager.cancel(lectureNumber);
                stopSelf();
            }
        };
        // With a duration extra, recording stops on its own after that many minutes. Without one,
        // only STOP ends it.
        if (lectureInformation.hasExtra("duration")) {
            final long duration = lectureInformation.getLongExtra("duration", 0);

            // The delay is in milliseconds, so minutes are multiplied by 60000. For example, 5
            // minutes gives a delay of 300000 ms.
            handler.postDelayed(stopRecording, duration * 60 * 1000);
        }

        // Recording starts only after the notification and the stop are set up.
        recorder.start();

    }

}
