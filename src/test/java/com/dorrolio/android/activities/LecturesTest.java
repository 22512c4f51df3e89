package com.dorrolio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.services.DorrolioRecorder;
import com.dorrolio.android.settings.SettingsActivity;
import com.dorrolio.android.util.GlobalActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LecturesTest.Recorder.class)
public class LecturesTest {

    /** Remembers the last started recorder, whose shadow tells the file and state. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        static Recorder last;

        @Implementation
        @Override
        protected void start() {
            super.start();
            last = this;
        }
    }

    private Application app;
    private DBAdapter db;
    private long fall, spring, calculus, physics, orientation, limits;
    private long date;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache, while each test has its own storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        db = new DBAdapter(app).open();
        fall = db.insertInSemesters("Fall");
        spring = db.insertInSemesters("Spring");
        calculus = db.insertInCourses(fall, "Calculus", 3, 0, 100, "A", 4);
        physics = db.insertInCourses(fall, "Physics", 3, 0, 100, "A", 4);
        orientation = lecture(-1, "Orientation", "", "Audio");
        limits = lecture(calculus, "Limits", "about limits", "Audio");
        lecture(physics, "Waves", "about waves", "Video");
    }

    /** A stored lecture with its file, as the app keeps it: the row holds the file name. */
    private long lecture(long course, String title, String description, String type) throws IOException {
        String name = title + (type.equals("Audio") ? ".3gp" : ".mp4");
        File folder = new File(Lectures.getLecturesPathForCourse(app, course, db));
        folder.mkdirs();
        new File(folder, name).createNewFile();
        date += 1000;
        return db.insertInLectures(db.getCourseSemesterID(course), course, 1, title, date, description, type, name);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void select(Spinner spinner, String title) {
        spinner.setSelection(GlobalActions.getSpinnerIndexFor(spinner, title));
        idle();
    }

    static RecyclerView list(Activity a) {
        idle();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rvLecturesFromDB);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static View row(Activity a, int position) {
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    static TextView rowTitle(Activity a, int position) {
        return (TextView) row(a, position).findViewById(R.id.tvTemplateLectureTitle);
    }

    static String snackbar(Activity a) {
        idle();
        return ((TextView) a.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    static AlertDialog longPress(Activity a, int position, int option) {
        row(a, position).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm() {
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Lectures start() {
        Lectures lectures = Robolectric.buildActivity(Lectures.class).setup().get();
        idle();
        return lectures;
    }

    /** Opens the AddModifyLecture that caller started with the given request code. */
    static AddModifyLecture form(Activity caller, int requestCode, IntentForResult[] started) {
        started[0] = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, started[0].requestCode);
        return Robolectric.buildActivity(AddModifyLecture.class, started[0].intent).setup().get();
    }

    static void fill(Activity form, String no, String title, String description) {
        ((EditText) form.findViewById(R.id.etLectureNo)).setText(no);
        ((EditText) form.findViewById(R.id.etLectureTitle)).setText(title);
        ((EditText) form.findViewById(R.id.etLectureDescription)).setText(description);
    }

    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    private Cursor row(String fileName) {
        return db.getFromLecturesForFile(fileName);
    }

    @Test
    public void listsBySemesterAndCourseWithCountsAndSuggestionCard() {
        Lectures lectures = start();
        Spinner semesters = (Spinner) lectures.findViewById(R.id.ddSemesterTitle);
        Spinner courses = (Spinner) lectures.findViewById(R.id.ddCourseTitle);
        assertEquals(3, list(lectures).getAdapter().getItemCount());
        assertEquals("2", text(lectures, R.id.tvNoOfAudioLectures));
        assertEquals("1", text(lectures, R.id.tvNoOfVideoLectures));

        select(semesters, "General");
        assertEquals(1, list(lectures).getAdapter().getItemCount());
        assertEquals("Orientation", rowTitle(lectures, 0).getText().toString());

        select(semesters, "Fall");
        assertEquals(View.VISIBLE, courses.getVisibility());
        assertEquals(2, list(lectures).getAdapter().getItemCount());
        select(courses, "Physics");
        assertEquals("Waves", rowTitle(lectures, 0).getText().toString());
        assertEquals("0", text(lectures, R.id.tvNoOfAudioLectures));

        select(semesters, "Spring");
        assertEquals(View.GONE, courses.getVisibility());
        assertEquals(0, list(lectures).getAdapter().getItemCount());
        assertEquals(lectures.getString(R.string.lectures_suggestion_message_semester_lectures), text(lectures, R.id.tvLecturesSuggestionMessage));
    }

    @Test
    public void audioOrVideoOnlyAndBackClearsTheFilterFirst() {
        Lectures lectures = start();
        lectures.findViewById(R.id.bShowVideoLectures).performClick();
        assertEquals(1, list(lectures).getAdapter().getItemCount());
        assertEquals("Video", ((TextView) row(lectures, 0).findViewById(R.id.tvTemplateLectureType)).getText().toString());
        lectures.onBackPressed();
        assertFalse(lectures.isFinishing());
        assertEquals(3, list(lectures).getAdapter().getItemCount());

        lectures.findViewById(R.id.bShowAudioLectures).performClick();
        assertEquals(2, list(lectures).getAdapter().getItemCount());
        assertEquals("Limits", rowTitle(lectures, 1).getText().toString());
        lectures.onBackPressed();
        lectures.onBackPressed();
        assertTrue(lectures.isFinishing());
    }

    @Test
    public void searchMatchesTitleOrDescription() {
        Lectures lectures = start();
        MenuItem search = ((Toolbar) lectures.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        idle();
        ((SearchView) search.getActionView()).setQuery("wav", false);
        assertEquals("(1) Lectures", text(lectures, R.id.tvSearchNoOfLectures));
        assertEquals("Waves", rowTitle(lectures, 0).getText().toString());
        ((SearchView) search.getActionView()).setQuery("limits", false);
        assertEquals("Limits", rowTitle(lectures, 0).getText().toString());
        ((SearchView) search.getActionView()).setQuery("zzz", false);
        assertEquals(lectures.getString(R.string.lectures_suggestion_message_search_result), text(lectures, R.id.tvLecturesSuggestionMessage));
    }

    @Test
    public void recordAudioStoresOneRowWithTheFileNameOnStop() {
        Lectures lectures = start();
        lectures.findViewById(R.id.fabActionAddLecture).performClick();
        IntentForResult[] started = new IntentForResult[1];
        AddModifyLecture form = form(lectures, Lectures.REQUEST_CODE_ADD_LECTURE, started);
        assertEquals("com.dorrolio.android.notes.action.ADD_LECTURE", started[0].intent.getAction());
        Spinner courses = (Spinner) form.findViewById(R.id.ddCourseTitle);
        assertEquals(3, courses.getCount());
        assertEquals("General", courses.getSelectedItem());
        select(courses, "Calculus");
        fill(form, "2", "Derivatives", "chain rule");
        form.findViewById(R.id.bRecordAudio).performClick();

        Intent record = nextService();
        assertEquals(Lectures.ACTION_RECORD_AUDIO_LECTURE, record.getAction());
        String path = record.getStringExtra(Lectures.KEY_LECTURE_FILEPATH);
        assertEquals(Lectures.getLecturesPathForCourse(app, calculus, db), new File(path).getParent());
        assertTrue(path.endsWith(".3gp"));
        ServiceController<DorrolioRecorder> service = Robolectric.buildService(DorrolioRecorder.class, record).create().startCommand(0, 1);
        assertEquals(path, Recorder.last.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, Recorder.last.getState());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Calculus", shadowOf(notifications).getNotification(2).extras.getString("android.title"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.llRecording).getVisibility());
        assertEquals(1, db.getAllFromLecturesForCourse(calculus).getCount());

        form.findViewById(R.id.bStopRecording).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent stop = nextService();
        assertEquals(DorrolioRecorder.ACTION_STOP_RECORDING, stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.last.getState());
        assertNull(shadowOf(notifications).getNotification(2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        Cursor stored = row(new File(path).getName());
        assertEquals(1, stored.getCount());
        assertEquals("Derivatives", stored.getString(4));
        assertEquals("Audio", stored.getString(7));
        assertEquals(fall, stored.getLong(1));
        assertEquals(path, Lectures.getLecturesPathForLecture(app, stored.getLong(0), db));
        shadowOf(lectures).receiveResult(started[0].intent, Activity.RESULT_OK, null);
        assertEquals(4, list(lectures).getAdapter().getItemCount());
        assertEquals("Derivatives", rowTitle(lectures, 3).getText().toString());
    }

    @Test
    public void timedStopSavesOnceAndStopCancelsIt() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 1; i <= 2; i++) {
            Bundle lecture = new Bundle();
            lecture.putLong("courseID", Lectures.GENERAL_LECTURES);
            lecture.putInt(Lectures.KEY_LECTURE_NO, 7);
            lecture.putString(Lectures.KEY_LECTURE_TITLE, "Timed " + i);
            lecture.putString(Lectures.KEY_LECTURE_DESCRIPTION, "");
            lecture.putString(Lectures.KEY_LECTURE_FILEPATH, Lectures.getLecturesPathForCourse(app, -1, db) + "/timed" + i + ".3gp");
            lecture.putLong("duration", 1);
            DorrolioRecorder.recordLecture(app, lecture);
            ServiceController<DorrolioRecorder> service = Robolectric.buildService(DorrolioRecorder.class, nextService()).create().startCommand(0, 1);
            assertEquals("Recording lecture", shadowOf(notifications).getNotification(7).extras.getString("android.title"));
            if (i == 2)
                service.withIntent(new Intent(app, DorrolioRecorder.class).setAction(DorrolioRecorder.ACTION_STOP_RECORDING)).startCommand(0, 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            assertEquals(1, row("timed" + i + ".3gp").getCount());
            assertEquals(-1L, row("timed" + i + ".3gp").getLong(1));
            assertNull(shadowOf(notifications).getNotification(7));
        }
        assertEquals(3, db.getAllFromLecturesForSemester(-1).getCount());
    }

    @Test
    public void videoFromTheCameraIsStoredAndCancelIsReported() {
        Lectures lectures = start();
        select((Spinner) lectures.findViewById(R.id.ddSemesterTitle), "Fall");
        select((Spinner) lectures.findViewById(R.id.ddCourseTitle), "Physics");
        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.action_record_lecture));
        IntentForResult[] started = new IntentForResult[1];
        AddModifyLecture form = form(lectures, Lectures.REQUEST_CODE_ADD_LECTURE, started);
        assertEquals("Physics", ((Spinner) form.findViewById(R.id.ddCourseTitle)).getSelectedItem());
        form.findViewById(R.id.bRecordVideo).performClick();
        assertEquals(form.getString(R.string.lectures_snackbar_give_number), snackbar(form));
        assertNull(shadowOf(form).getNextStartedActivityForResult());

        fill(form, "4", "Optics", "");
        form.findViewById(R.id.bRecordVideo).performClick();
        IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertEquals(Lectures.REQUEST_CODE_RECORD_VIDEO_LECTURE, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dorrolio.android.fileprovider", output.getAuthority());
        String fileName = output.getLastPathSegment();
        assertTrue(fileName.endsWith(".mp4"));
        // The screen may be re-created while the camera app is in front.
        Bundle state = new Bundle();
        form.onSaveInstanceState(state);
        form = Robolectric.buildActivity(AddModifyLecture.class, started[0].intent).setup(state).get();
        shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Cursor stored = row(fileName);
        assertEquals("Video", stored.getString(7));
        assertEquals(physics, stored.getLong(2));
        assertEquals(4, stored.getInt(3));
        shadowOf(lectures).receiveResult(started[0].intent, Activity.RESULT_OK, null);
        assertEquals(2, list(lectures).getAdapter().getItemCount());

        lectures.findViewById(R.id.fabActionAddLecture).performClick();
        form = form(lectures, Lectures.REQUEST_CODE_ADD_LECTURE, started);
        fill(form, "5", "", "");
        form.findViewById(R.id.bRecordVideo).performClick();
        capture = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        assertEquals(4, db.getAllFromLectures().getCount());
        shadowOf(lectures).receiveResult(started[0].intent, Activity.RESULT_CANCELED, null);
        assertEquals("You cancelled the lecture recording", snackbar(lectures));
    }

    @Test
    public void editFromLongPressSavesAndRefreshesTheRow() {
        Lectures lectures = start();
        select((Spinner) lectures.findViewById(R.id.ddSemesterTitle), "General");
        assertEquals(View.GONE, row(lectures, 0).findViewById(R.id.tvTemplateLectureDescription).getVisibility());
        select((Spinner) lectures.findViewById(R.id.ddSemesterTitle), "All");
        assertEquals(View.VISIBLE, row(lectures, 1).findViewById(R.id.tvTemplateLectureDescription).getVisibility());

        longPress(lectures, 1, 0);
        IntentForResult[] started = new IntentForResult[1];
        AddModifyLecture form = form(lectures, Lectures.REQUEST_CODE_MODIFY_LECTURE, started);
        assertEquals(limits, started[0].intent.getLongExtra(Lectures.KEY_LECTURE_ID, 0));
        assertEquals("Limits", text(form, R.id.etLectureTitle));
        assertEquals(View.GONE, form.findViewById(R.id.llNewLectureOnly).getVisibility());
        fill(form, "3", "Limits and continuity", "");
        form.findViewById(R.id.fabSaveLecture).performClick();
        assertTrue(form.isFinishing());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(1, result.getIntExtra("com.dorrolio.android.adapters.key.LECTURE_POSITION_IN_RECYCLER_VIEW", -1));
        shadowOf(lectures).receiveResult(started[0].intent, Activity.RESULT_OK, result);
        assertEquals("Limits and continuity", rowTitle(lectures, 1).getText().toString());
        assertEquals("3", ((TextView) row(lectures, 1).findViewById(R.id.tvTemplateLectureNo)).getText().toString());
        Cursor edited = db.getFromLectures(limits);
        assertEquals("", edited.getString(6));
        assertEquals("Limits.3gp", edited.getString(8));
    }

    @Test
    public void playShareAndDeleteFromTheRow() {
        Lectures lectures = start();
        row(lectures, 0).performClick();
        Intent play = shadowOf(lectures).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/3gp", play.getType());
        assertEquals("com.dorrolio.android.fileprovider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith("/General/Orientation.3gp"));
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        row(lectures, 2).performClick();
        assertEquals("video/mp4", shadowOf(lectures).getNextStartedActivity().getType());

        longPress(lectures, 1, 2);
        Intent share = shadowOf(lectures).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/Calculus/Limits.3gp"));

        File file = new File(Lectures.getLecturesPathForLecture(app, orientation, db));
        AlertDialog confirm = longPress(lectures, 0, 1);
        assertTrue(file.exists());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(0, db.getFromLectures(orientation).getCount());
        assertEquals(2, list(lectures).getAdapter().getItemCount());
        assertEquals("1", text(lectures, R.id.tvNoOfAudioLectures));
    }

    @Test
    public void deleteAllRemovesWhatIsSelected() {
        Lectures lectures = start();
        Spinner semesters = (Spinner) lectures.findViewById(R.id.ddSemesterTitle);
        select(semesters, "Spring");
        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all_lectures));
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        select(semesters, "General");
        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all_lectures));
        confirm();
        assertEquals(2, db.getAllFromLectures().getCount());
        assertFalse(new File(Lectures.getLecturesPathForCourse(app, -1, db), "Orientation.3gp").exists());

        select(semesters, "Fall");
        select((Spinner) lectures.findViewById(R.id.ddCourseTitle), "Calculus");
        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all_lectures));
        confirm();
        assertEquals(0, db.getAllFromLecturesForCourse(calculus).getCount());
        assertEquals(1, db.getAllFromLectures().getCount());

        select(semesters, "All");
        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all_lectures));
        confirm();
        assertEquals(0, db.getAllFromLectures().getCount());
        assertEquals(0, new File(Lectures.getLecturesPath(app)).list().length);
        assertEquals(lectures.getString(R.string.lectures_suggestion_message_all_lectures), text(lectures, R.id.tvLecturesSuggestionMessage));
    }

    @Test
    public void courseLecturesTabRecordsAndDeletesAll() {
        CourseTabs tabs = Robolectric.buildActivity(CourseTabs.class, new Intent(app, CourseTabs.class).putExtra("courseID", calculus)).setup().get();
        ((ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(3);
        idle();
        assertEquals("(1) Lectures", text(tabs, R.id.tvNoOfLectures));

        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.action_record_lecture));
        IntentForResult[] started = new IntentForResult[1];
        AddModifyLecture form = form(tabs, Lectures.REQUEST_CODE_ADD_LECTURE, started);
        assertEquals(fall, started[0].intent.getLongExtra("semesterID", 0));
        assertEquals("Calculus", ((Spinner) form.findViewById(R.id.ddCourseTitle)).getSelectedItem());

        File file = new File(Lectures.getLecturesPathForLecture(app, limits, db));
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all_lectures));
        confirm();
        assertEquals(0, db.getAllFromLecturesForCourse(calculus).getCount());
        assertFalse(file.exists());
        assertEquals(2, db.getAllFromLectures().getCount());
    }

    @Test
    public void recordFromTheMenuUnderASemesterWithoutCoursesAndOtherMenuItems() {
        Lectures lectures = start();
        select((Spinner) lectures.findViewById(R.id.ddSemesterTitle), "Spring");
        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.action_record_lecture));
        IntentForResult[] started = new IntentForResult[1];
        AddModifyLecture form = form(lectures, Lectures.REQUEST_CODE_ADD_LECTURE, started);
        assertEquals(spring, started[0].intent.getLongExtra("semesterID", 0));
        assertEquals(-1L, started[0].intent.getLongExtra("courseID", 0));
        assertEquals(1, ((Spinner) form.findViewById(R.id.ddCourseTitle)).getCount());

        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_semester));
        assertEquals(AddModifySemesterTerm.class.getName(), shadowOf(lectures).getNextStartedActivityForResult().intent.getComponent().getClassName());
        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_course));
        Intent course = shadowOf(lectures).getNextStartedActivityForResult().intent;
        assertEquals(AddModifyCourse.class.getName(), course.getComponent().getClassName());
        assertEquals(spring, course.getLongExtra("semesterID", 0));
        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(lectures).getNextStartedActivity().getComponent().getClassName());

        lectures.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertTrue(((DrawerLayout) lectures.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START));
        ((NavigationView) lectures.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_tasks, 0);
        assertEquals(Tasks.class.getName(), shadowOf(lectures).getNextStartedActivity().getComponent().getClassName());
        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
        assertTrue(lectures.isFinishing());
    }
}
