package com.dorrolio.android.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.dorrolio.android.activities.Tasks;
import com.dorrolio.android.db.DBAdapter;

/**
 * IntentService for lecture recording actions. Intents are handled one at a time on a worker
 * thread.
 */
public class DorrolioRecorder extends IntentService {
    private static final String ACTION_STOP_RECORDING = "com.dorrolio.android.services.action.STOP_RECORDING";
    private static final String ACTION_PAUSE_RECORDING = "com.dorrolio.android.services.action.PAUSE_RECORDING";

    private static final String EXTRA_COURSE_TITLE = "com.dorrolio.android.services.extra.COURSE_TITLE";
    private static final String EXTRA_LECTURE_TITLE = "com.dorrolio.android.services.extra.LECTURE_TITLE";
    private static final String EXTRA_REQUEST_CODE = "com.dorrolio.android.services.extra.REQUEST_CODE";

    public DorrolioRecorder() {
        super("DorrolioRecorder");
    }


    public static void recordLecture(Context context, String courseID, String lectureTitle) {

    }

    public static void recordNote(Context context, String courseID, String noteTitle) {

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            switch (intent.getAction()) {
                case ACTION_STOP_RECORDING:
                    final String courseTitle = intent.getStringExtra(EXTRA_COURSE_TITLE);
                    final String lectureTitle = intent.getStringExtra(EXTRA_LECTURE_TITLE);
                    // The lecture ID and the request code are both read from EXTRA_REQUEST_CODE,
                    // once as a long and once as an int.
                    final long lectureID = intent.getLongExtra(EXTRA_REQUEST_CODE, -1);
                    final int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);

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
     * Records a lecture to the given file, showing an ongoing notification and a
     * dialog to stop the recording; the lecture is saved when recording stops.
     */
    private void handleActionRecordLecture(final Intent lectureInformation) {

        final Context context = getApplicationContext();

        final DBAdapter databaseAdapter = new DBAdapter(context);
        databaseAdapter.open();

        // Missing extras fall back to -1, and the course title and semester are then looked up
        // with that value.
        final long courseID = lectureInformation.getLongExtra("courseID", -1);
        final String courseTitle = databaseAdapter.getCourseTitle(courseID);
        final int lectureNumber = lectureInformation.getIntExtra("lectureNo", -1);
        final String lectureTitle = lectureInformation.getStringExtra("lectureTitle");
        final String lectureDescription = lectureInformation.getStringExtra("lectureDescription");
        // When no lecture time is supplied, the moment the intent is handled is stored instead.
        final long unixTime = lectureInformation.getLongExtra("lectureTime", System.currentTimeMillis());
        final String lectureFilePath = lectureInformation.getStringExtra("lectureFilePath");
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

        try {
            recorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent notifyIntent = new Intent(this, Tasks.class);
        Bundle b = new Bundle();
        b.putString("test", "test");
        notifyIntent.putExtras(b);
        // The lecture number is used as the request code. With FLAG_UPDATE_CURRENT, a matching
        // pending intent that already exists keeps its identity and has its extras replaced.
        PendingIntent gotoCoursesPendingIntent =
                PendingIntent.getActivity(context, lectureNumber, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int[] i = {0};

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.ic_mic_white_24dp)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setTicker("Lecture recording in progress")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setLights(Color.argb(0xFF, 0x77, 0x77, 0xBB), 300, 1000);


        // Max and progress of zero with indeterminate set to true show a moving bar with no fixed
        // end.
        mBuilder.setProgress(0, 0, true);

        String contentTitle = "Recording lecture";
        // An empty course title keeps the generic heading.
        if (!courseTitle.equals("")) {
            contentTitle = courseTitle;
        }

        mBuilder.setContentTitle(contentTitle).setContentText("Lecture recording in progress");

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(lectureNumber, mBuilder.build());

        final String finalPath = lectureFilePath;

        final ProgressDialog mProgressDialog = new ProgressDialog(this);

        final Handler handler = new Handler();
        // With a duration extra, recording stops on its own after that many minutes. Without one,
        // only the dialog button ends it.
        if (lectureInformation.hasExtra("duration")) {
            final long duration = lectureInformation.getLongExtra("duration", 0);
            mProgressDialog.setMessage("Please point the phone's microphone towards your teacher\n\n" +
                    "Lecture will only be recorded for " + duration + " minute(s)");

            // The delay is in milliseconds, so minutes are multiplied by 60000. For example, 5
            // minutes gives a delay of 300000 ms.
            handler.postDelayed(new Runnable() {
                public void run() {
                    mProgressDialog.dismiss();

                    // The lecture row is written before the recorder is stopped and released, and
                    // the notification is cleared last.
                    databaseAdapter.insertInLectures(semesterID, courseID, lectureNumber, lectureTitle,
                            unixTime, lectureDescription, "Audio", finalPath);

                    Bundle dataToSendBack = new Bundle();
                    dataToSendBack.putLong("semesterID", semesterID);
                    dataToSendBack.putLong("courseID", courseID);
                    recorder.stop();
                    recorder.release();

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // This must be the same ID that was passed to notify(), so the ongoing
                    // recording notification is removed.
                    notificationManager.cancel(lectureNumber);
                }
            }, duration * 60 * 1000);
        } else {
            mProgressDialog.setMessage("Please point the phone's microphone towards your teacher\n\n" +
                    "Make sure you stop the recording when done");
        }


        mProgressDialog.setTitle("Recording audio");
        // Back and outside taps cannot close the dialog, so the stop button is the only manual way
        // to end recording.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setButton("STOP RECORDING", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (lectureInformation.hasExtra("duration")) {
                    handler.removeMessages(0);
                }
                mProgressDialog.dismiss();

                // This follows the same save, stop and cancel sequence as the timed path.
                databaseAdapter.insertInLectures(semesterID, courseID, lectureNumber, lectureTitle,
                        unixTime, lectureDescription, "Audio", finalPath);

                Bundle dataToSendBack = new Bundle();
                dataToSendBack.putLong("semesterID", semesterID);
                dataToSendBack.putLong("courseID", courseID);
                recorder.stop();
                recorder.release();

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.cancel(lectureNumber);
            }
        });
        // Recording starts only after the notification and the stop button are set up.
        recorder.start();
        mProgressDialog.show();

    }

}
