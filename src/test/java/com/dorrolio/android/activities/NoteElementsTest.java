/*
 * Robolectric tests drive the NoteElements screen for one note whose elements are stored through a
 * real DBAdapter. setUp makes AsyncTask work run inline and reports external storage as mounted.
 * It then seeds one course, one note and one element of each type 0 to 4, writes the matching
 * files into the note's folder, starts the activity for that note and lets the main looper go
 * idle. The helpers below press through long-press dialogs, type into the text dialog and open the
 * add menu. The idle, text, shows and confirm helpers come from NotebooksTest.
 */
package com.dorrolio.android.activities;

import static com.dorrolio.android.activities.NotebooksTest.confirm;
import static com.dorrolio.android.activities.NotebooksTest.idle;
import static com.dorrolio.android.activities.NotebooksTest.shows;
import static com.dorrolio.android.activities.NotebooksTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrolio.android.R;
import com.dorrolio.android.db.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The h2000dp qualifier makes the screen 2000dp tall; the tests reach rows through rv.getChildAt
 * with indexes up to 4, which needs every seeded row laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NoteElementsTest {
    private DBAdapter db;
    /**
     * Row ids returned by the inserts, kept so the tests can look the note and its text, audio and
     * file elements up again.
     */
    private long note, text, audio, file;
    /**
     * The note's storage folder from getNotesPathForNote, where every seeded and added file is
     * written.
     */
    private File folder;
    /**
     * The activity under test, opened for the seeded note, and its list of elements.
     */
    private NoteElements a;
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        // Background work queued through ShadowPausedAsyncTask runs on the calling thread at once,
        // so picture loads and other tasks have finished once the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the storage root it first saw; each test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, so it is reached by reflection and
        // cleared through a null instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        long course = db.insertInCourses(-1, "Math", 3, 0, 100, "A", 4.0);
        note = db.insertInNotes(-1, course, "Algebra", 1000L, "");
        // The fourth argument is the element type: 0 text with no file, 1 picture, 2 video, 3
        // audio and 4 file, matching the add-menu kinds checked later; the last argument is a file
        // name inside the note's folder.
        text = db.insertInNoteElements(-1, course, note, 0, "hello world", null);
        db.insertInNoteElements(-1, course, note, 1, "board", "p.jpg");
        db.insertInNoteElements(-1, course, note, 2, "demo", "v.mp4");
        audio = db.insertInNoteElements(-1, course, note, 3, "talk", "a.3gp");
        file = db.insertInNoteElements(-1, course, note, 4, "slides", "doc.pdf");
        folder = new File(NoteElements.getNotesPathForNote(RuntimeEnvironment.getApplication(), note, db));
        folder.mkdirs();
        // A real 8x8 PNG is written under the .jpg name so the picture row has something to
        // decode; the later test tells pictures apart by this width.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(folder, "p.jpg")));
        // The video and audio files only need to exist, so they are left empty.
        new FileOutputStream(new File(folder, "v.mp4")).close();
        new FileOutputStream(new File(folder, "a.3gp")).close();
        // 524288 bytes is 524288 / 1048576 = 0.5 MB, which the file row shows as "Size: 0.5000
        // MB".
        new FileOutputStream(new File(folder, "doc.pdf")).write(new byte[524288]);
        // A duration of 65000 ms is registered for the audio file's Uri; 65 seconds is one minute
        // and five seconds, shown as "Duration: 1:05".
        ShadowMediaMetadataRetriever.addMetadata(Uri.fromFile(new File(folder, "a.3gp")).toString(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");

        // The noteID extra picks which note's elements are listed; setup runs create, start and
        // resume before the looper is idled.
        a = Robolectric.buildActivity(NoteElements.class, new Intent().putExtra("noteID", note)).setup().get();
        idle();
        rv = a.findViewById(R.id.rvNoteElementsFromDB);
    }

    /**
     * Counts the note's elements of one type straight from the database, independent of what the
     * list shows.
     */
    private int countOfType(int type) {
        return db.getAllFromNoteElementsForNoteOfType(note, type).getCount();
    }

    /**
     * Long-presses a row and picks a dialog item by index; in these tests 0 edits, 1 deletes after
     * confirmation and 2 shares.
     */
    private void longPressOption(int row, int option) {
        rv.getChildAt(row).performLongClick();
        idle();
        // The list binds another row while the dialog is open.
        rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(0), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    /**
     * Types into the latest dialog's text field and presses its positive button; this serves both
     * a new text element and an edit.
     */
    private void writeInDialog(String newText) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etNoteElementText)).setText(newText);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Opens the floating add menu and presses button kind (0 text, 1 camera, 2 video, 3 recorder,
     * 4 document picker); returns the activity started for a result, or null when the kind opens a
     * dialog instead.
     */
    private ShadowActivity.IntentForResult pickFromAddMenu(int kind) {
        a.findViewById(R.id.fabAddNoteElement).performClick();
        idle();
        a.addNoteElementMenu.getButtonsList().get(kind).performClick();
        idle();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void showsEachKindWithItsLayoutAndFiltersAndSearches() {
        // All five seeded elements are counted, and the rows follow the insert order.
        assertEquals("(5) Notes", text(a, R.id.tvNoOfNoteElements));
        assertTrue(shows(rv.getChildAt(0), "hello world"));
        assertNotNull(((ImageView) rv.getChildAt(1).findViewById(R.id.ivNotePicture)).getDrawable());
        // The loader icon is hidden once the picture has been loaded into the image view.
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.pbLoaderIcon).getVisibility());
        assertNotNull(rv.getChildAt(2).findViewById(R.id.ivNoteVideoThumbnail));
        assertTrue(shows(rv.getChildAt(3), "Duration: 1:05"));
        assertTrue(shows(rv.getChildAt(4), "doc.pdf") && shows(rv.getChildAt(4), "Size: 0.5000 MB"));

        // Keeps the adapter's current cursor so the test can check that switching the filter
        // closes it.
        Cursor before = ReflectionHelpers.getField(rv.getAdapter(), "items");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_picture_note_elements));
        assertTrue(before.isClosed());
        // A tap before the filtered list is laid out opens nothing.
        rv.getChildAt(0).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle();
        // The picture filter (type 1) leaves only the "board" element.
        assertEquals("(1) Notes", text(a, R.id.tvNoOfNoteElements));
        assertTrue(shows(rv, "board"));

        // "wor" finds "hello world", a text element, so the search is not limited by the picture
        // filter chosen before it.
        a.onQueryTextChange("wor");
        idle();
        assertEquals("(1) Notes", text(a, R.id.tvNoOfNoteElements));
        assertTrue(shows(rv, "hello world"));
    }

    @Test
    public void aPictureRowBoundAgainShowsOnlyItsOwnPicture() throws Exception {
        // A second picture with a 4x4 image, so the two pictures can be told apart by bitmap
        // width.
        db.insertInNoteElements(-1, db.getNoteCourseID(note), note, 1, "chalk", "q.jpg");
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(folder, "q.jpg")));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_picture_note_elements));
        idle();
        // The row is bound to the board again, then to the chalk, and the board loads last.
        List<Runnable> loads = new ArrayList<>();
        // Loads are collected instead of run, so the test can finish them in any order.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(0);
        rv.getAdapter().bindViewHolder(row, 0);
        rv.getAdapter().bindViewHolder(row, 1);
        // The chalk load finishes first and the stale board load last; a width of 4 shows that the
        // late board result was not applied to the rebound row.
        loads.get(1).run();
        loads.get(0).run();
        idle();
        assertEquals(4, ((BitmapDrawable) ((ImageView) row.itemView.findViewById(R.id.ivNotePicture)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void addsEachKindFromTheAddMenuAndShowsItAtOnce() {
        // Kind 0 opens the text dialog and starts no activity.
        assertTrue(pickFromAddMenu(0) == null);
        writeInDialog("new idea");
        // The seeded text element plus the one just written.
        assertEquals(2, countOfType(0));
        assertEquals("(6) Notes", text(a, R.id.tvNoOfNoteElements));

        ShadowActivity.IntentForResult camera = pickFromAddMenu(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture output is a content Uri, so the camera app writes through the FileProvider.
        assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The activity keeps the name of the file it expects from the camera in pendingFileName
        // until the result arrives.
        assertTrue(a.pendingFileName.endsWith(".jpg"));
        // The result carries no data; the new picture is stored from the pending name, and its
        // count is checked after the looper is idled.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, countOfType(1));

        ShadowActivity.IntentForResult video = pickFromAddMenu(2);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        assertTrue(a.pendingFileName.endsWith(".mp4"));
        shadowOf(a).receiveResult(video.intent, Activity.RESULT_OK, null);

        Uri recording = Uri.parse("content://recorder/7");
        // The recorder returns a content Uri; the 3 bytes registered for it are copied into a .3gp
        // file, which the check at the end counts by length.
        shadowOf(a.getContentResolver()).registerInputStream(recording, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        ShadowActivity.IntentForResult recorder = pickFromAddMenu(3);
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, recorder.intent.getAction());
        shadowOf(a).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().setData(recording));

        Uri chosen = Uri.parse("content://docs/report.pdf");
        // The 2 picked bytes are stored as report.pdf, named after the Uri's last path segment, as
        // the length check below shows.
        shadowOf(a.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(new byte[]{4, 5}));
        ShadowActivity.IntentForResult picker = pickFromAddMenu(4);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        idle();

        assertEquals(2, countOfType(2));
        assertEquals(2, countOfType(3));
        assertEquals(2, countOfType(4));
        assertEquals(2, new File(folder, "report.pdf").length());
        assertEquals(1, folder.listFiles((dir, name) -> name.endsWith(".3gp") && new File(dir, name).length() == 3).length);
        // Five seeded elements plus one of each of the five kinds makes ten.
        assertEquals("(10) Notes", text(a, R.id.tvNoOfNoteElements));
    }

    @Test
    public void cancelledCaptureStoresNothingAndLeavesNoFile() throws Exception {
        ShadowActivity.IntentForResult camera = pickFromAddMenu(1);
        // Creates the file under the pending name as a camera would, so the cancel path has a file
        // to remove.
        File pending = new File(folder, a.pendingFileName);
        new FileOutputStream(pending).close();
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertFalse(pending.exists());
        // Only the seeded picture remains after the cancel.
        assertEquals(1, countOfType(1));
    }

    @Test
    public void openingEditingSharingAndDeletingElements() {
        // Tapping the text row opens the edit dialog filled with the element's text.
        rv.getChildAt(0).performClick();
        idle();
        assertEquals("hello world", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etNoteElementText)).getText().toString());
        writeInDialog("hello there");
        // Column 5 of an element row holds its text.
        assertEquals("hello there", db.getFromNoteElements(text).getString(5));
        assertTrue(shows(rv, "hello there"));

        // Tapping a picture row views the file through the app's FileProvider authority with type
        // image/jpg.
        rv.getChildAt(1).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/jpg", viewer.getType());
        assertEquals("com.dorrolio.android.fileprovider", viewer.getData().getAuthority());

        longPressOption(1, 0);
        assertEquals("board", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etNoteElementText)).getText().toString());
        writeInDialog("whiteboard");
        assertTrue(shows(rv, "whiteboard"));

        // Option 2 on the audio row shares the file as EXTRA_STREAM.
        longPressOption(3, 2);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A file no app opens is reported instead of crashing the screen.
        shadowOf(a.getApplication()).checkActivities(true);
        rv.getChildAt(4).performClick();
        assertEquals("No app found to open this file", ShadowToast.getTextOfLatestToast());

        // The path is resolved before deleting, while the element row still exists to build it
        // from.
        File pdf = new File(NoteElements.getNotesPathForNoteElement(a, file, db));
        longPressOption(4, 1);
        confirm();
        assertFalse(pdf.exists());
        assertEquals(0, countOfType(4));
        // Five elements less the deleted file; the earlier edits did not change the count.
        assertEquals("(4) Notes", text(a, R.id.tvNoOfNoteElements));
    }
}
