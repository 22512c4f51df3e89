/*
 * Robolectric tests of the lecture screens: the Lectures list, the AddModifyLecture form, the
 * DorrolioRecorder service and the lectures tab of CourseTabs. Before each test there are two
 * semesters, Fall with Calculus and Physics and Spring with no courses, plus three lectures, each
 * with an empty file in its course folder: Orientation (general, course -1, audio), Limits
 * (Calculus, audio) and Waves (Physics, video). Tests filter, search, record audio through the
 * service, take video through a camera intent result, edit, play, share and delete. They check
 * both the database rows and the files on disk. A MediaRecorder shadow keeps the last recorder in
 * a static field, so tests can read its output path and state after the service used it.
 */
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LecturesTest.Recorder.class)
public class LecturesTest {

    /** Keeps the last started recorder, whose shadow tells its file and state. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Static and never reset in setUp, so tests read it only right after a start or prepare
         * they caused.
         */
        static Recorder last;

        @Implementation
        @Override
        protected void start() {
            // The parent shadow moves the state to recording before the instance is kept.
            super.start();
            last = this;
        }
    }

    private Application app;
    private DBAdapter db;
    private NotificationManager notifications;
    /**
     * Set by form() and used later to return the form's result to its caller under the same
     * request code.
     */
    private IntentForResult started;
    /**
     * date starts at 0 for each test instance and grows by 1000 per lecture, so the seeded
     * lectures get 1000, 2000 and 3000 in insertion order.
     */
    private long fall, spring, calculus, physics, orientation, limits, date;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reported external storage state is set to mounted before any lecture folder or file
        // is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots in a static cache, while each test has its own storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        db = new DBAdapter(app).open();
        fall = db.insertInSemesters("Fall");
        spring = db.insertInSemesters("Spring");
        calculus = db.insertInCourses(fall, "Calculus", 3, 0, 100, "A", 4);
        physics = db.insertInCourses(fall, "Physics", 3, 0, 100, "A", 4);
        // Course -1 is the general group: the "General" semester filter lists it, and its file
        // lies in a General folder.
        orientation = lecture(-1, "Orientation", "", "Audio");
        limits = lecture(calculus, "Limits", "about limits", "Audio");
        lecture(physics, "Waves", "about waves", "Video");
    }

    /** A stored lecture with its file, as the app keeps it: the row holds the file name. */
    private long lecture(long course, String title, String description, String type) throws IOException {
        // The name is the title plus the type's extension: Limits with type Audio gives
        // Limits.3gp, any other type gives .mp4.
        String name = title + (type.equals("Audio") ? ".3gp" : ".mp4");
        File folder = new File(Lectures.getLecturesPathForCourse(app, course, db));
        // mkdirs and createNewFile make the folder and an empty file, so that later deletions and
        // path checks have a real file.
        folder.mkdirs();
        new File(folder, name).createNewFile();
        // The semester is looked up from the course, the number is always 1, and date += 1000
        // stores the new, larger value.
        return db.insertInLectures(db.getCourseSemesterID(course), course, 1, title, date += 1000, description, type, name);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        // Searches the whole window, so views of a toolbar or a drawer are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int shown(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    static void assertSuggestion(Activity a, int message) {
        // Compares the suggestion card's text with the string resource for the case.
        assertEquals(a.getString(message), text(a, R.id.tvLecturesSuggestionMessage));
    }

    static String nextScreen(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void select(Activity a, int spinner, String title) {
        Spinner s = (Spinner) a.findViewById(spinner);
        // Selects the entry whose label matches the title, then idles so the selection listener's
        // reload has run.
        s.setSelection(GlobalActions.getSpinnerIndexFor(s, title));
        idle();
    }

    static void menu(Activity a, int item) {
        // Calls the screen's menu handler directly with a fake item, not through a toolbar click.
        a.onOptionsItemSelected(new RoboMenuItem(item));
        idle();
    }

    static RecyclerView list(Activity a) {
        idle();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rvLecturesFromDB);
        int exactly = View.MeasureSpec.EXACTLY;
        // The list is measured and laid out at a fixed 1080×1920 size, so the RecyclerView creates
        // holders for its visible positions; findViewHolderForAdapterPosition finds only laid-out
        // rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static int count(Activity a) {
        return list(a).getAdapter().getItemCount();
    }

    static View row(Activity a, int position) {
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(Activity a, int position) {
        return text(row(a, position), R.id.tvTemplateLectureTitle);
    }

    static String snackbar(Activity a) {
        idle();
        return ((TextView) a.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    static AlertDialog longPress(Activity a, int position, int option) {
        row(a, position).performLongClick();
        // Lecture row options as the tests use them: 0 edits, 1 deletes after confirmation, 2
        // shares.
        idle();
        // The list binds another row while the dialog is open.
        list(a).getAdapter().bindViewHolder(list(a).findViewHolderForAdapterPosition(0), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
        // Returns the newest dialog, which after a delete choice is the confirmation dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the deletion and the list and count updates have run before the caller asserts.
        idle();
    }

    private Lectures start() {
        Lectures lectures = Robolectric.buildActivity(Lectures.class).setup().get();
        // Extra idle so that spinner selections posted while the screen was built have loaded the
        // list.
        idle();
        return lectures;
    }

    private AddModifyLecture form(Activity caller, int requestCode) {
        started = shadowOf(caller).getNextStartedActivityForResult();
        // The request code tells the form whether it adds or modifies; the same intent builds the
        // form, so it sees the caller's extras.
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(AddModifyLecture.class, started.intent).setup().get();
    }

    static void fill(Activity form, String... values) {
        // Values go in order: number, title, description; fewer than three values throws.
        int[] ids = {R.id.etLectureNo, R.id.etLectureTitle, R.id.etLectureDescription};
        for (int i = 0; i < ids.length; i++)
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
    }

    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    private String notificationTitle(int id) {
        // Reads the notification's title extra; in these tests the notification id equals the
        // lecture number, as with 2, 4 and 7.
        return shadowOf(notifications).getNotification(id).extras.getString("android.title");
    }

    /**
     * Orientation is renumbered with an empty title and description, so its row hides both; counts
     * are two audio (Orientation, Limits) and one video (Waves).
     */
    @Test
    public void listsBySemesterAndCourseWithCountsAndSuggestionCard() {
        db.updateInLectures(orientation, 1, "", "");
        Lectures lectures = start();
        assertEquals(3, count(lectures));
        assertEquals("2", text(lectures, R.id.tvNoOfAudioLectures));
        assertEquals("1", text(lectures, R.id.tvNoOfVideoLectures));
        // A row view bound again to another lecture hides or shows its title and description anew.
        RecyclerView rv = list(lectures);
        // Position 0 is Orientation, the oldest, and 1 is Limits; binding each holder to the
        // other's lecture must set visibility again instead of keeping what it showed.
        RecyclerView.ViewHolder untitled = rv.findViewHolderForAdapterPosition(0), titled = rv.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, shown(untitled.itemView, R.id.tvTemplateLectureTitle));
        rv.getAdapter().bindViewHolder(untitled, 1);
        rv.getAdapter().bindViewHolder(titled, 0);
        assertEquals(View.VISIBLE, shown(untitled.itemView, R.id.tvTemplateLectureTitle));
        // Orientation's empty description now hides the description line in the holder that showed
        // Limits'.
        assertEquals(View.GONE, shown(titled.itemView, R.id.tvTemplateLectureDescription));

        select(lectures, R.id.ddSemesterTitle, "General");
        assertEquals(1, count(lectures));
        select(lectures, R.id.ddSemesterTitle, "Fall");
        // Choosing a semester with courses shows the course spinner, and the list narrows to that
        // semester's two lectures.
        assertEquals(View.VISIBLE, lectures.findViewById(R.id.ddCourseTitle).getVisibility());
        assertEquals(2, count(lectures));
        select(lectures, R.id.ddCourseTitle, "Physics");
        assertEquals("Waves", title(lectures, 0));
        assertEquals("0", text(lectures, R.id.tvNoOfAudioLectures));

        select(lectures, R.id.ddSemesterTitle, "Spring");
        // Spring has no courses, so the course spinner hides and the empty list shows the semester
        // suggestion.
        assertEquals(View.GONE, lectures.findViewById(R.id.ddCourseTitle).getVisibility());
        assertEquals(0, count(lectures));
        assertSuggestion(lectures, R.string.lectures_suggestion_message_semester_lectures);
    }

    @Test
    public void startedWithACourseTitleListsThatCourse() {
        // The course title extra makes the screen select that course's semester and then the
        // course itself.
        Lectures lectures = Robolectric.buildActivity(Lectures.class, new Intent(app, Lectures.class).putExtra("TitleCourseKey", "Physics")).setup().get();
        idle();
        assertEquals("Fall", ((Spinner) lectures.findViewById(R.id.ddSemesterTitle)).getSelectedItem());
        assertEquals("Physics", ((Spinner) lectures.findViewById(R.id.ddCourseTitle)).getSelectedItem());
        assertEquals(1, count(lectures));
        assertEquals("Waves", title(lectures, 0));
    }

    /**
     * With a type filter on, back first clears it and leaves the screen open; a second back with
     * no filter finishes the screen.
     */
    @Test
    public void audioOrVideoOnlyAndBackClearsTheFilterFirst() {
        Lectures lectures = start();
        lectures.findViewById(R.id.bShowVideoLectures).performClick();
        // A tap before the filtered list is laid out plays nothing.
        ((RecyclerView) lectures.findViewById(R.id.rvLecturesFromDB)).getChildAt(0).performClick();
        // The tapped child is the row view from before the filter, so nothing may be played.
        assertNull(shadowOf(lectures).getNextStartedActivity());
        assertEquals(1, count(lectures));
        assertEquals("Video", text(row(lectures, 0), R.id.tvTemplateLectureType));
        lectures.onBackPressed();
        assertFalse(lectures.isFinishing());
        assertEquals(3, count(lectures));

        lectures.findViewById(R.id.bShowAudioLectures).performClick();
        assertEquals(2, count(lectures));
        // Of the two audio lectures Orientation is older, so Limits is second.
        assertEquals("Limits", title(lectures, 1));
        lectures.onBackPressed();
        lectures.onBackPressed();
        assertTrue(lectures.isFinishing());
    }

    /**
     * The query matches title or description: "wav" matches Waves by title, and "about l" matches
     * only Limits' description "about limits", not "about waves".
     */
    @Test
    public void searchMatchesTitleOrDescription() {
        Lectures lectures = start();
        MenuItem search = ((Toolbar) lectures.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView view = (SearchView) search.getActionView();
        view.setQuery("wav", false);
        // The search header counts what matched, here one lecture.
        assertEquals("(1) Lectures", text(lectures, R.id.tvSearchNoOfLectures));
        assertEquals("Waves", title(lectures, 0));
        view.setQuery("about l", false);
        assertEquals("Limits", title(lectures, 0));
        view.setQuery("zzz", false);
        assertSuggestion(lectures, R.string.lectures_suggestion_message_search_result);
    }

    /**
     * A recorded lecture is stored only when recording stops: before the stop Calculus still has
     * only Limits, and afterwards there is one row for the file at the path sent to the service.
     */
    @Test
    public void recordAudioStoresOneRowWithTheFileNameOnStop() {
        Lectures lectures = start();
        lectures.findViewById(R.id.fabActionAddLecture).performClick();
        AddModifyLecture form = form(lectures, Lectures.REQUEST_CODE_ADD_LECTURE);
        assertEquals("com.dorrolio.android.notes.action.ADD_LECTURE", started.intent.getAction());
        // The spinner of the new form offers three entries here.
        assertEquals(3, ((Spinner) form.findViewById(R.id.ddCourseTitle)).getCount());
        select(form, R.id.ddCourseTitle, "Calculus");
        fill(form, "2", "Derivatives", "chain rule");
        form.findViewById(R.id.bRecordAudio).performClick();

        Intent record = nextService();
        assertEquals(Lectures.ACTION_RECORD_AUDIO_LECTURE, record.getAction());
        String path = record.getStringExtra(Lectures.KEY_LECTURE_FILEPATH);
        // The file path sent to the service lies in the Calculus lecture folder.
        assertEquals(Lectures.getLecturesPathForCourse(app, calculus, db), new File(path).getParent());
        // The service is built from the intent the form started, then gets create and a start
        // command with start id 1.
        ServiceController<DorrolioRecorder> service = Robolectric.buildService(DorrolioRecorder.class, record).create().startCommand(0, 1);
        assertEquals(path, Recorder.last.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, Recorder.last.getState());
        // While recording, a notification with the lecture number as id (2) shows the course
        // title.
        assertEquals("Calculus", notificationTitle(2));
        assertEquals(View.VISIBLE, shown(form.getWindow().getDecorView(), R.id.llRecording));
        assertEquals(1, db.getAllFromLecturesForCourse(calculus).getCount());

        // Stopping returns RESULT_OK to the caller at once and sends the stop action to the
        // service.
        form.findViewById(R.id.bStopRecording).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent stop = nextService();
        assertEquals(DorrolioRecorder.ACTION_STOP_RECORDING, stop.getAction());
        // The stop reaches the same service instance as start id 2.
        service.withIntent(stop).startCommand(0, 2);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.last.getState());
        assertNull(shadowOf(notifications).getNotification(2));
        // The recorder is released, the notification is gone and the service has stopped itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        Cursor stored = db.getFromLecturesForFile(new File(path).getName());
        // Column indexes as these tests read them: 0 ID, 1 semester, 2 course, 4 title, 6
        // description, 7 type, 8 file name.
        assertEquals("Derivatives", stored.getString(4));
        assertEquals("Audio", stored.getString(7));
        assertEquals(fall, stored.getLong(1));
        assertEquals(path, Lectures.getLecturesPathForLecture(app, stored.getLong(0), db));
        assertTrue(path.endsWith(".3gp"));
        shadowOf(lectures).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The new lecture is the latest, so it shows last of four.
        assertEquals(4, count(lectures));
        assertEquals("Derivatives", title(lectures, 3));
    }

    /** A recorder that cannot be prepared, as without a microphone; start then throws as on a device. */
    @Implements(MediaRecorder.class)
    public static class Unprepared extends Recorder {
        /**
         * prepare stores this recorder as last before throwing, since start is never reached to
         * store it.
         */
        @Implementation
        @Override
        protected void prepare() {
            last = this;
            throw new IllegalStateException("prepare failed");
        }

        @Implementation
        @Override
        protected void start() {
            // Throws as on a device, so a failing test shows when start is called after a failed
            // prepare.
            throw new IllegalStateException("start called in an invalid state");
        }
    }

    /**
     * The path points into a missing folder, and the service must release the recorder, toast,
     * show no notification, stop itself and store nothing.
     */
    @Test
    @Config(shadows = Unprepared.class)
    public void recordingThatCannotBePreparedEndsWithoutStartingOrStoring() {
        Bundle lecture = new Bundle();
        lecture.putLong("courseID", calculus);
        lecture.putInt(Lectures.KEY_LECTURE_NO, 4);
        lecture.putString(Lectures.KEY_LECTURE_FILEPATH, "/no/such/folder/x.3gp");
        DorrolioRecorder.recordLecture(app, lecture);
        ServiceController<DorrolioRecorder> service = Robolectric.buildService(DorrolioRecorder.class, nextService()).create().startCommand(0, 1);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.last.getState());
        assertEquals("Lecture recording could not start", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notifications).getNotification(4));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Calculus keeps only the Limits row from setUp.
        assertEquals(1, db.getAllFromLecturesForCourse(calculus).getCount());
    }

    /**
     * Round 1 lets the timer end the recording and round 2 stops it by hand first; in both rounds
     * exactly one row is stored for its file, so a pending timer doesn't save again after a stop.
     */
    @Test
    public void timedStopSavesOnceAndStopCancelsIt() {
        for (int i = 1; i <= 2; i++) {
            Bundle lecture = new Bundle();
            lecture.putLong("courseID", Lectures.GENERAL_LECTURES);
            lecture.putInt(Lectures.KEY_LECTURE_NO, 7);
            lecture.putString(Lectures.KEY_LECTURE_TITLE, "Timed");
            lecture.putString(Lectures.KEY_LECTURE_DESCRIPTION, "");
            lecture.putString(Lectures.KEY_LECTURE_FILEPATH, Lectures.getLecturesPathForCourse(app, -1, db) + "/timed" + i + ".3gp");
            // A duration set here makes the service end the recording itself after a time.
            lecture.putLong("duration", 1);
            DorrolioRecorder.recordLecture(app, lecture);
            ServiceController<DorrolioRecorder> service = Robolectric.buildService(DorrolioRecorder.class, nextService()).create().startCommand(0, 1);
            assertEquals("Recording lecture", notificationTitle(7));
            if (i == 2)
                service.withIntent(new Intent(app, DorrolioRecorder.class).setAction(DorrolioRecorder.ACTION_STOP_RECORDING)).startCommand(0, 2);
            // Moving the clock two minutes runs any pending timed stop of the round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            assertEquals(1, db.getFromLecturesForFile("timed" + i + ".3gp").getCount());
            assertNull(shadowOf(notifications).getNotification(7));
        }
        // Orientation plus the two timed lectures make three general ones.
        assertEquals(3, db.getAllFromLecturesForSemester(-1).getCount());
    }

    /**
     * Lenses is stored with number 5 in Physics, so the new video numbered 4 has to sort between
     * Waves (#1) and Lenses (#5).
     */
    @Test
    public void videoFromTheCameraIsStoredAndCancelIsReported() throws IOException {
        db.updateInLectures(lecture(physics, "Lenses", "", "Video"), 5, "Lenses", "");
        Lectures lectures = start();
        select(lectures, R.id.ddSemesterTitle, "Fall");
        select(lectures, R.id.ddCourseTitle, "Physics");
        menu(lectures, R.id.action_record_lecture);
        AddModifyLecture form = form(lectures, Lectures.REQUEST_CODE_ADD_LECTURE);
        // The form opens with the course chosen in the list's filter.
        assertEquals("Physics", ((Spinner) form.findViewById(R.id.ddCourseTitle)).getSelectedItem());
        form.findViewById(R.id.bRecordVideo).performClick();
        assertEquals(form.getString(R.string.lectures_snackbar_give_number), snackbar(form));
        // Without a lecture number only a snackbar shows, and no camera app starts.
        assertNull(shadowOf(form).getNextStartedActivityForResult());

        fill(form, "4", "Optics", "");
        form.findViewById(R.id.bRecordVideo).performClick();
        IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertEquals(Lectures.REQUEST_CODE_RECORD_VIDEO_LECTURE, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes into a content URI of the app's FileProvider authority, not into a
        // plain file path.
        assertEquals("com.dorrolio.android.fileprovider", output.getAuthority());
        assertTrue(output.getPath().endsWith(".mp4"));
        // The screen may be re-created while the camera app is in front.
        Bundle state = new Bundle();
        // The new instance is built from the saved state and the same intent, and the camera
        // result goes to it.
        form.onSaveInstanceState(state);
        form = Robolectric.buildActivity(AddModifyLecture.class, started.intent).setup(state).get();
        shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The stored file name is the last segment of the URI the camera was given.
        Cursor stored = db.getFromLecturesForFile(output.getLastPathSegment());
        assertEquals("Video", stored.getString(7));
        assertEquals(physics, stored.getLong(2));
        shadowOf(lectures).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(3, count(lectures));
        // The course list is sorted by number: #4 shows between #1 and #5.
        assertEquals("Optics", title(lectures, 1));
        assertEquals("5", text(row(lectures, 2), R.id.tvTemplateLectureNo));

        lectures.findViewById(R.id.fabActionAddLecture).performClick();
        form = form(lectures, Lectures.REQUEST_CODE_ADD_LECTURE);
        fill(form, "5", "", "");
        form.findViewById(R.id.bRecordVideo).performClick();
        // The camera returns RESULT_CANCELED; the form passes the cancel on and stores no row.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        // Three seeded lectures, plus Lenses and Optics, make five; the cancelled take adds none.
        assertEquals(5, db.getAllFromLectures().getCount());
        shadowOf(lectures).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You cancelled the lecture recording", snackbar(lectures));
    }

    /**
     * Position 1 in the unfiltered list is Limits; the form returns that position so the caller
     * refreshes only that row.
     */
    @Test
    public void editFromLongPressSavesAndRefreshesTheRow() {
        Lectures lectures = start();
        longPress(lectures, 1, 0);
        AddModifyLecture form = form(lectures, Lectures.REQUEST_CODE_MODIFY_LECTURE);
        assertEquals(limits, started.intent.getLongExtra(Lectures.KEY_LECTURE_ID, 0));
        assertEquals("Limits", text(form, R.id.etLectureTitle));
        // When modifying, the form hides the part used only for new lectures.
        assertEquals(View.GONE, form.findViewById(R.id.llNewLectureOnly).getVisibility());
        fill(form, "3", "Limits and continuity", "");
        form.findViewById(R.id.fabSaveLecture).performClick();
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(1, result.getIntExtra("com.dorrolio.android.adapters.key.LECTURE_POSITION_IN_RECYCLER_VIEW", -1));
        shadowOf(lectures).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("Limits and continuity", title(lectures, 1));
        assertEquals("3", text(row(lectures, 1), R.id.tvTemplateLectureNo));
        Cursor edited = db.getFromLectures(limits);
        assertEquals("", edited.getString(6));
        // Editing doesn't rename the file: the row still names Limits.3gp, and the new empty
        // description is saved.
        assertEquals("Limits.3gp", edited.getString(8));
    }

    /**
     * Playback and sharing hand the file out through FileProvider URIs; deleting removes both the
     * row and the file, but only after confirmation.
     */
    @Test
    public void playShareAndDeleteFromTheRow() {
        Lectures lectures = start();
        row(lectures, 0).performClick();
        Intent play = shadowOf(lectures).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/3gp", play.getType());
        assertEquals("com.dorrolio.android.fileprovider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith("/General/Orientation.3gp"));
        // The view intent grants read access on the URI, so another app can open the file.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        row(lectures, 2).performClick();
        assertEquals("video/mp4", shadowOf(lectures).getNextStartedActivity().getType());

        longPress(lectures, 1, 2);
        Intent share = shadowOf(lectures).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/Calculus/Limits.3gp"));

        File file = new File(Lectures.getLecturesPathForLecture(app, orientation, db));
        longPress(lectures, 0, 1);
        // Choosing delete only opens the confirmation; the file is still there.
        assertTrue(file.exists());
        confirm();
        assertFalse(file.exists());
        assertEquals(0, db.getFromLectures(orientation).getCount());
        assertEquals(2, count(lectures));
        // One audio lecture, Limits, is left.
        assertEquals("1", text(lectures, R.id.tvNoOfAudioLectures));
    }

    /**
     * Delete all acts on the current filter: Spring has no lectures, so no dialog opens; General,
     * Calculus and then All each remove only what they show.
     */
    @Test
    public void deleteAllRemovesWhatIsSelected() {
        Lectures lectures = start();
        select(lectures, R.id.ddSemesterTitle, "Spring");
        menu(lectures, R.id.action_delete_all_lectures);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        select(lectures, R.id.ddSemesterTitle, "General");
        menu(lectures, R.id.action_delete_all_lectures);
        confirm();
        assertEquals(2, db.getAllFromLectures().getCount());
        // Deleting a lecture removes its file from the General folder as well.
        assertFalse(new File(Lectures.getLecturesPathForCourse(app, -1, db), "Orientation.3gp").exists());

        select(lectures, R.id.ddSemesterTitle, "Fall");
        select(lectures, R.id.ddCourseTitle, "Calculus");
        menu(lectures, R.id.action_delete_all_lectures);
        confirm();
        assertEquals(0, db.getAllFromLecturesForCourse(calculus).getCount());
        assertEquals(1, db.getAllFromLectures().getCount());

        select(lectures, R.id.ddSemesterTitle, "All");
        menu(lectures, R.id.action_delete_all_lectures);
        confirm();
        assertEquals(0, db.getAllFromLectures().getCount());
        // After deleting everything the lectures root folder is empty.
        assertEquals(0, new File(Lectures.getLecturesPath(app)).list().length);
        assertSuggestion(lectures, R.string.lectures_suggestion_message_all_lectures);
    }

    @Test
    public void courseLecturesTabRecordsAndDeletesAll() {
        CourseTabs tabs = Robolectric.buildActivity(CourseTabs.class, new Intent(app, CourseTabs.class).putExtra("courseID", calculus)).setup().get();
        ((ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(3);
        idle();
        assertEquals("(1) Lectures", text(tabs, R.id.tvNoOfLectures));

        menu(tabs, R.id.action_record_lecture);
        AddModifyLecture form = form(tabs, Lectures.REQUEST_CODE_ADD_LECTURE);
        // Started from a course, the form gets that course's semester, and its spinner shows the
        // course.
        assertEquals(fall, started.intent.getLongExtra("semesterID", 0));
        assertEquals("Calculus", ((Spinner) form.findViewById(R.id.ddCourseTitle)).getSelectedItem());

        File file = new File(Lectures.getLecturesPathForLecture(app, limits, db));
        menu(tabs, R.id.action_delete_all_lectures);
        confirm();
        assertEquals(0, db.getAllFromLecturesForCourse(calculus).getCount());
        assertEquals(0, ((RecyclerView) tabs.findViewById(R.id.rvLecturesFromDB)).getAdapter().getItemCount());
        assertFalse(file.exists());
        // Only the Calculus rows are deleted; Orientation and Waves remain.
        assertEquals(2, db.getAllFromLectures().getCount());
    }

    /**
     * Spring has no courses, so the form is started with course -1 and its spinner has a single
     * entry.
     */
    @Test
    public void recordFromTheMenuUnderASemesterWithoutCoursesAndOtherMenuItems() {
        Lectures lectures = start();
        select(lectures, R.id.ddSemesterTitle, "Spring");
        menu(lectures, R.id.action_record_lecture);
        AddModifyLecture form = form(lectures, Lectures.REQUEST_CODE_ADD_LECTURE);
        assertEquals(spring, started.intent.getLongExtra("semesterID", 0));
        assertEquals(-1L, started.intent.getLongExtra("courseID", 0));
        assertEquals(1, ((Spinner) form.findViewById(R.id.ddCourseTitle)).getCount());

        menu(lectures, R.id.action_add_semester);
        assertEquals(AddModifySemesterTerm.class.getName(), shadowOf(lectures).getNextStartedActivityForResult().intent.getComponent().getClassName());
        menu(lectures, R.id.action_add_course);
        Intent course = shadowOf(lectures).getNextStartedActivityForResult().intent;
        assertEquals(AddModifyCourse.class.getName(), course.getComponent().getClassName());
        // Add course starts its form with the semester chosen in the list.
        assertEquals(spring, course.getLongExtra("semesterID", 0));
        menu(lectures, R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextScreen(lectures));

        menu(lectures, android.R.id.home);
        // The drawer slides in as the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        lectures.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // The drawer must be visible before one of its items is picked.
        assertTrue(((DrawerLayout) lectures.findViewById(R.id.drawerLayout)).isDrawerVisible(GravityCompat.START));
        ((NavigationView) lectures.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_tasks, 0);
        assertEquals(Tasks.class.getName(), nextScreen(lectures));
        menu(lectures, R.id.action_exit);
        // The exit item finishes the screen.
        assertTrue(lectures.isFinishing());
    }
}
