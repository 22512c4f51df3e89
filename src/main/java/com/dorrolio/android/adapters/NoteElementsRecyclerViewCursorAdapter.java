/*
 * Shows the elements of one note (text, picture, video, audio or file) in a RecyclerView, backed
 * by a database cursor that holds one row per element. The adapter fills `items` from DBAdapter,
 * either through a request code that filters by element type or search text, or from a cursor
 * passed in. It re-queries before each change notification, and closes the cursor it replaces. The
 * row's type column picks both the layout to inflate and the views the ViewHolder looks up. The
 * inner ViewHolder reads the same shared cursor on tap and long press, to open the element's file,
 * edit its text or caption, delete it or share it.
 */
package com.dorrolio.android.adapters;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.NoteElements;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.AsyncImageLoader;
import com.dorrolio.android.util.GlobalActions;

import java.io.File;
import java.io.IOException;

/**
 * Every read goes through the single cursor `items`, so each method moves it to the row it needs
 * before reading, and no method can rely on the cursor's position left behind by another.
 */
public class NoteElementsRecyclerViewCursorAdapter extends RecyclerView.Adapter<NoteElementsRecyclerViewCursorAdapter.ViewHolder> {

    private Context context;
    private DBAdapter databaseAdapter;

    /**
     * Shared by binding, view-type lookup and the holders' click handlers. Each of these
     * repositions it, and `onClick` leaves it on the first row.
     */
    private Cursor items;

    /**
     * Set only by the five-argument constructor. With the cursor constructor it stays 0, and the
     * request code also stays 0, so a later `reinitializeItems` there queries all elements of note
     * ID 0.
     */
    private long noteID;

    private int notesRequestCode;
    /**
     * Read only when the request code is `REQUEST_SEARCH_NOTE_ELEMENTS`; the other codes ignore
     * it.
     */
    private String notesRequestQuery;

    /**
     * Request codes choose the query and are not element type codes. For example,
     * `REQUEST_PICTURE_NOTE_ELEMENTS` (2) asks for elements of type 1.
     */
    public static final int REQUEST_ALL_NOTE_ELEMENTS = 0;
    public static final int REQUEST_TEXT_NOTE_ELEMENTS = 1;
    public static final int REQUEST_PICTURE_NOTE_ELEMENTS = 2;
    public static final int REQUEST_VIDEO_NOTE_ELEMENTS = 3;
    public static final int REQUEST_AUDIO_NOTE_ELEMENTS = 4;
    public static final int REQUEST_FILE_NOTE_ELEMENTS = 5;
    public static final int REQUEST_SEARCH_NOTE_ELEMENTS = 6;

    public static final String QUERY_ALL_NOTE_ELEMENTS = "com.dorrolio.android.adapters.query.ALL_NOTE_ELEMENTS";

    /**
     * Uses the given cursor as it is. No query is run here, and the cursor is closed only once a
     * later re-query replaces it.
     */
    public NoteElementsRecyclerViewCursorAdapter(Context mContext, DBAdapter mDBAdapter, Cursor mCursor) {
        this.context = mContext;
        this.databaseAdapter = mDBAdapter;

        this.items = mCursor;
    }

    /**
     * Runs the query for the given request code at once. The code must be 0 to 6; any other value
     * leaves `items` null, and `getItemCount` then fails.
     */
    public NoteElementsRecyclerViewCursorAdapter(Context mContext, DBAdapter mDBAdapter, long mNoteID, int mNotesRequestCode, String mNotesRequestQuery) {
        this.context = mContext;
        this.databaseAdapter = mDBAdapter;

        this.noteID = mNoteID;

        this.notesRequestCode = mNotesRequestCode;
        this.notesRequestQuery = mNotesRequestQuery;

        initializeItems();
    }

    /**
     * The re-query comes first, so that `getItemCount` already counts the new row when
     * RecyclerView handles the insert notification. If the count did not match, RecyclerView would
     * report an inconsistency.
     */
    public void notifyNoteElementAdded(int itemPosition) {
        reinitializeItems();
        notifyItemInserted(itemPosition);
    }

    /**
     * Re-queries before notifying, so the count already excludes the removed row.
     */
    public void notifyNoteElementRemoved(int itemPosition) {
        reinitializeItems();
        notifyItemRemoved(itemPosition);
    }

    /**
     * Re-queries so that binding the changed position reads the updated text or caption.
     */
    public void notifyNoteElementChanged(int itemPosition) {
        reinitializeItems();
        notifyItemChanged(itemPosition);
    }

    /**
     * Resets the filter to all elements with no query. `repopulateItems` re-queries and also calls
     * `notifyDataSetChanged`.
     */
    public void notifyNoteElementsDeleted() {
        repopulateItems(REQUEST_ALL_NOTE_ELEMENTS, null);
        notifyItemRangeRemoved(0,0);
    }

    // Element types: 0 text, 1 picture, 2 video, 3 audio, 4 file. The previous cursor is closed
    // once it is replaced.
    private void initializeItems() {
        Cursor previousItems = items;
        // An unknown request code matches no case and keeps the current cursor. `previousItems`
        // then equals `items`, so that cursor is not closed.
        switch (notesRequestCode) {
            case REQUEST_ALL_NOTE_ELEMENTS:
                items = databaseAdapter.getAllFromNoteElementsForNote(noteID);
                break;
            case REQUEST_TEXT_NOTE_ELEMENTS:
                items = databaseAdapter.getAllFromNoteElementsForNoteOfType(noteID, 0);
                break;
            case REQUEST_AUDIO_NOTE_ELEMENTS:
                items = databaseAdapter.getAllFromNoteElementsForNoteOfType(noteID, 3);
                break;
            case REQUEST_PICTURE_NOTE_ELEMENTS:
                items = databaseAdapter.getAllFromNoteElementsForNoteOfType(noteID, 1);
                break;
            case REQUEST_VIDEO_NOTE_ELEMENTS:
                items = databaseAdapter.getAllFromNoteElementsForNoteOfType(noteID, 2);
                break;
            case REQUEST_FILE_NOTE_ELEMENTS:
                items = databaseAdapter.getAllFromNoteElementsForNoteOfType(noteID, 4);
                break;
            case REQUEST_SEARCH_NOTE_ELEMENTS:
                items = databaseAdapter.searchInNoteElements(noteID, notesRequestQuery);
                break;
        }
        // Comparing the references keeps a query that returns the same cursor object from closing
        // it. The first query has no previous cursor to close.
        if (previousItems != null && previousItems != items)
            previousItems.close();
    }

    /**
     * Re-runs the query with the current request code and query, without notifying observers. The
     * `notifyNoteElement…` methods pair it with a targeted notification.
     */
    public void reinitializeItems() {
        initializeItems();
    }

    /**
     * Stores the new filter, then re-queries, then redraws everything. For example,
     * `(REQUEST_SEARCH_NOTE_ELEMENTS, "milk")` calls `searchInNoteElements(noteID, "milk")`.
     */
    public void repopulateItems(int notesRequestCode, String notesRequestQuery) {
        this.notesRequestCode = notesRequestCode;
        this.notesRequestQuery = notesRequestQuery;

        initializeItems();
        notifyDataSetChanged();
    }

    public int getNoteElementsRequestCode() {
        return this.notesRequestCode;
    }

    public String getNoteElementsRequestQuery() {
        return this.notesRequestQuery;
    }

    @Override
    public NoteElementsRecyclerViewCursorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The `viewType` comes from `getItemViewType`, meaning the row's element type column, so
        // each value from 0 to 4 has its own layout. Any other value leaves `v` null, and the
        // `RecyclerView.ViewHolder` constructor rejects a null item view.
        View v = null;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.note_recycler_item_template_note_text, parent, false);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.note_recycler_item_template_note_picture, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.note_recycler_item_template_note_video, parent, false);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.note_recycler_item_template_note_audio, parent, false);
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.note_recycler_item_template_note_file, parent, false);
                break;
        }

        return new ViewHolder(v, viewType, context, databaseAdapter);
    }

    // Cursor columns: 0 id, 4 element type, 5 element text
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType;
        long noteElementID;

        // The cursor must be on this row before the ID is read. `getItemViewType` then moves it to
        // the same position, so the text reads below still come from this row.
        items.moveToPosition(position);
        noteElementID = items.getLong(DBAdapter.COLUMN_NO_ROW_ID);

        viewType = getItemViewType(position);
        switch (viewType) { //Set the data in each view depending on the items type
            case 0:
                holder.tvNoteText.setText(items.getString(DBAdapter.COLUMN_NO_NOTE_ELEMENT_TEXT));
                break;
            case 1:
                // The element's file path is looked up from its row ID, not read from the cursor.
                String notesPathPicture = NoteElements.getNotesPathForNoteElement(context, noteElementID, databaseAdapter);

                holder.tvNoteText.setText(items.getString(DBAdapter.COLUMN_NO_NOTE_ELEMENT_TEXT));
                // Decodes the picture off the main thread at 200 by 200 and hides the spinner once
                // decoding finishes. A recycled holder's earlier picture is cleared, and a load
                // that ends after the holder was bound to another element is dropped.
                holder.ivNotePicture.setImageDrawable(null);
                holder.ivNotePicture.setTag(notesPathPicture);
                new AsyncImageLoader(notesPathPicture, holder.ivNotePicture, 200, 200) {
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // The tag was set to this element's path before loading. If the holder was
                        // rebound since then, its tag holds the newer path, and this stale result
                        // is discarded before it is drawn.
                        if (!notesPathPicture.equals(holder.ivNotePicture.getTag()))
                            return;
                        super.onPostExecute(result);
                        holder.pbLoaderIcon.setVisibility(View.GONE);
                    }
                }.execute();
                break;
            case 2:
                String notesPathVideo = NoteElements.getNotesPathForNoteElement(context, noteElementID, databaseAdapter);

                holder.tvNoteText.setText(items.getString(DBAdapter.COLUMN_NO_NOTE_ELEMENT_TEXT));
                // The thumbnail is built synchronously on the binding thread. If
                // `createVideoThumbnail` cannot read the file it returns null, and
                // `setImageBitmap(null)` then leaves the view empty.
                holder.ivNoteVideoThumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(notesPathVideo, MediaStore.Video.Thumbnails.MINI_KIND));
                break;
            case 3:
                holder.tvNoteText.setText(items.getString(DBAdapter.COLUMN_NO_NOTE_ELEMENT_TEXT));

                String notesPathAudio = NoteElements.getNotesPathForNoteElement(context, noteElementID, databaseAdapter);
                // The `%s` takes whatever `getMediaFileDuration` returns for the file, with no
                // further formatting here.
                holder.tvNoteAudioDuration.setText(String.format("Duration: %s", GlobalActions.getMediaFileDuration(context, notesPathAudio)));
                break;
            case 4:
                holder.tvNoteText.setText(items.getString(DBAdapter.COLUMN_NO_NOTE_ELEMENT_TEXT));

                String notesPathFile = NoteElements.getNotesPathForNoteElement(context, noteElementID, databaseAdapter);
                File notesFile = new File(notesPathFile);
                notesFile.setReadable(true, false);
                holder.tvNoteFileName.setText(notesFile.getName());
                // Bytes are divided by 1024 twice and printed with four decimals. For example,
                // 1572864 bytes becomes 1536.0 and then "Size: 1.5000 MB".
                holder.tvNoteFileSize.setText(String.format("Size: %.04f MB", (notesFile.length() / (1024.0)) / 1024.0));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts rows in the current cursor, so the count changes only after a re-query replaces
        // `items`.
        return items.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Reading the type moves the shared cursor to `position` as a side effect. The stored type
        // code (0 to 4) is returned unchanged as the view type.
        items.moveToPosition(position);
        return items.getInt(DBAdapter.COLUMN_NO_NOTE_ELEMENT_TYPE);
    }

    
    //Inner Classes
    
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * These shadow the adapter's fields of the same name. They receive the same objects from
         * `onCreateViewHolder`.
         */
        Context context;
        DBAdapter databaseAdapter;

        View parentView;

        /**
         * Only the views that the inflated layout for this holder's type contains are looked up.
         * The rest stay null, so binding code may touch only the fields that belong to its type.
         */
        public TextView tvNoteText;

        public ImageView ivNotePicture;
        public ProgressBar pbLoaderIcon;

        public ImageView ivNoteVideoThumbnail;

        public TextView tvNoteAudioDuration;

        public TextView tvNoteFileName;
        public TextView tvNoteFileSize;

        /**
         * The holder is registered as both the tap and long-press listener of the whole row.
         */
        public ViewHolder(View itemView, int viewType, Context mContext, DBAdapter mDBAdapter) {
            super(itemView);
            this.context = mContext;
            this.databaseAdapter = mDBAdapter;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            parentView = itemView;

            switch (viewType) { //Set the views data depending on the object inflated
                case 0:
                    this.tvNoteText = (TextView) itemView.findViewById(R.id.tvNoteText);
                    break;
                case 1:
                    this.tvNoteText = (TextView) itemView.findViewById(R.id.tvNoteText);
                    this.ivNotePicture = (ImageView) itemView.findViewById(R.id.ivNotePicture);
                    this.pbLoaderIcon = (ProgressBar) itemView.findViewById(R.id.pbLoaderIcon);
                    break;
                case 2:
                    this.tvNoteText = (TextView) itemView.findViewById(R.id.tvNoteText);
                    this.ivNoteVideoThumbnail = (ImageView) itemView.findViewById(R.id.ivNoteVideoThumbnail);
                    break;
                case 3:
                    this.tvNoteText = (TextView) itemView.findViewById(R.id.tvNoteText);
                    this.tvNoteAudioDuration = (TextView) itemView.findViewById(R.id.tvNoteAudioDuration);
                    break;
                case 4:
                    this.tvNoteText = (TextView) itemView.findViewById(R.id.tvNoteText);
                    this.tvNoteFileName = (TextView) itemView.findViewById(R.id.tvNoteFileName);
                    this.tvNoteFileSize = (TextView) itemView.findViewById(R.id.tvNoteFileSize);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            int itemPosition = getAdapterPosition();
            int itemType;

            long noteElementID;

            // getAdapterPosition() can be NO_POSITION (-1) while a layout change is pending. The
            // cursor has no row for it, so the tap is ignored.
            if (itemPosition == RecyclerView.NO_POSITION)
                return;
            // Type and ID are read from the cursor at tap time, not stored in the holder, so a
            // re-query since binding is already reflected.
            items.moveToPosition(itemPosition);
            itemType = items.getInt(DBAdapter.COLUMN_NO_NOTE_ELEMENT_TYPE);
            noteElementID = items.getLong(DBAdapter.COLUMN_NO_ROW_ID);

            switch (itemType) { //Handle click events on items depending on their type
                case 0:
                    // The intent is only a carrier for text, ID and position, which are handed to
                    // `showTextDialog` along with this adapter. The intent is not started as an
                    // activity here.
                    final Intent editNoteIntent = new Intent();
                    editNoteIntent.setAction("com.dorrolio.android.noteElements.intent.ACTION.EDIT_TEXT_NOTE");
                    editNoteIntent.putExtra("com.dorrolio.android.noteElements.intent.EXTRA.NOTE_ELEMENT_TEXT", items.getString(DBAdapter.COLUMN_NO_NOTE_ELEMENT_TEXT));
                    editNoteIntent.putExtra("com.dorrolio.android.noteElements.intent.EXTRA.NOTE_ELEMENT_ID", noteElementID);
                    editNoteIntent.putExtra("com.dorrolio.android.noteElements.intent.EXTRA.NOTE_ELEMENT_POSITION", itemPosition);

                    NoteElements.showTextDialog(context, "Edit text note", editNoteIntent, NoteElementsRecyclerViewCursorAdapter.this, databaseAdapter);
                    break;
                case 1:
                    String notesPathPhoto;
                    File imageFile;

                    // The exception is thrown and caught at once, so the `break` in the catch
                    // block can end this switch case after the toast. Nothing below it runs when
                    // storage is not mounted.
                    String state = Environment.getExternalStorageState();
                    if (!state.equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            throw new IOException("SD Card is not mounted.  It is " + state + ".");
                        } catch (IOException e) {
                            Toast.makeText(context, "SD Card is not found", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }

                    notesPathPhoto = NoteElements.getNotesPathForNoteElement(context, noteElementID, databaseAdapter);

                    imageFile = new File(notesPathPhoto);
                    imageFile.setReadable(true, false);

                    // The authority string must match a FileProvider declared by the app.
                    // `getUriForFile` also throws if the file lies outside that provider's
                    // configured paths.
                    Uri uriPhoto = FileProvider.getUriForFile(context, "com.dorrolio.android.fileprovider", imageFile);

                    Intent intentPhoto = new Intent();
                    intentPhoto.setAction(Intent.ACTION_VIEW);
                    // Read permission on the content URI is granted to whichever app handles the
                    // view intent.
                    intentPhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentPhoto.setDataAndType(uriPhoto, "image/jpg");

                    context.startActivity(intentPhoto);

                    break;
                case 2:
                    String notesPathVideo;
                    File videoFile;

                    String videoState = Environment.getExternalStorageState();
                    if (!videoState.equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            throw new IOException("SD Card is not mounted.  It is " + videoState + ".");
                        } catch (IOException e) {
                            Toast.makeText(context, "SD Card is not found", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }

                    notesPathVideo = NoteElements.getNotesPathForNoteElement(context, noteElementID, databaseAdapter);
                    videoFile = new File(notesPathVideo);
                    videoFile.setReadable(true, false);

                    Uri uriVideo = FileProvider.getUriForFile(context, "com.dorrolio.android.fileprovider", videoFile);

                    Intent intentVideo = new Intent();
                    intentVideo.setAction(Intent.ACTION_VIEW);
                    intentVideo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentVideo.setDataAndType(uriVideo, "video/mp4");

                    context.startActivity(intentVideo);

                    break;
                case 3:
                    String notesPathAudio;
                    File audioFile;

                    String audioState = Environment.getExternalStorageState();
                    if (!audioState.equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            throw new IOException("SD Card is not mounted.  It is " + audioState + ".");
                        } catch (IOException e) {
                            Toast.makeText(context, "SD Card is not found", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }

                    notesPathAudio = NoteElements.getNotesPathForNoteElement(context, noteElementID, databaseAdapter);
                    audioFile = new File(notesPathAudio);
                    audioFile.setReadable(true, false);

                    Uri uriAudio = FileProvider.getUriForFile(context, "com.dorrolio.android.fileprovider", audioFile);

                    Intent notesAudioPlaybackIntent = new Intent();
                    notesAudioPlaybackIntent.setAction(Intent.ACTION_VIEW);
                    notesAudioPlaybackIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Audio is always opened with the "audio/3gp" type, whatever the file's actual
                    // extension.
                    notesAudioPlaybackIntent.setDataAndType(uriAudio, "audio/3gp");

                    context.startActivity(notesAudioPlaybackIntent);

                    break;
                case 4:
                    String notesPathFile;
                    File file;

                    String fileState = Environment.getExternalStorageState();
                    if (!fileState.equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            throw new IOException("SD Card is not mounted.  It is " + fileState + ".");
                        } catch (IOException e) {
                            Toast.makeText(context, "SD Card is not found", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }

                    notesPathFile = NoteElements.getNotesPathForNoteElement(context, noteElementID, databaseAdapter);
                    file = new File(notesPathFile);
                    file.setReadable(true, false);

                    // Takes the text after the last dot. For example, "/notes/report.pdf" gives
                    // "pdf". A path with no dot gives the whole path, because -1 + 1 = 0, and this
                    // falls to the default type.
                    String fileType = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);

                    Uri uriFile = FileProvider.getUriForFile(context, "com.dorrolio.android.fileprovider", file);

                    Intent notesFileIntent = new Intent();
                    notesFileIntent.setAction(Intent.ACTION_VIEW);
                    notesFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    switch (fileType) {
                        case "pdf":
                            notesFileIntent.setDataAndType(uriFile, "application/" + fileType);
                            break;
                        case "docx":
                        case "xlsx":
                        default:
                            notesFileIntent.setDataAndType(uriFile, "application/*");
                            break;
                    }

                    try {
                        context.startActivity(notesFileIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Falls back to any app that opens files, and tells the user when none does.
                        notesFileIntent.setDataAndType(uriFile, "*/*");
                        try {
                            context.startActivity(notesFileIntent);
                        } catch (ActivityNotFoundException noViewer) {
                            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
            // After any branch, including the ones that ended early on missing storage, the shared
            // cursor is left on its first row. On an empty cursor, `moveToFirst` returns false.
            items.moveToFirst();
        }

        @Override
        public boolean onLongClick(View v) {
            // `getAdapterPosition` is taken once here. The edit options pass this value, while the
            // delete option asks the holder again when it is chosen.
            int itemPosition = getAdapterPosition();
            int itemType;

            long noteElementID;
            String itemText;

            // itemType, noteElementID, itemText and itemPosition are read now and captured by the
            // dialog listener, since the shared cursor may be on another row when the option is
            // chosen.
            if (itemPosition == RecyclerView.NO_POSITION)
                return false;
            items.moveToPosition(itemPosition);
            itemType = items.getInt(DBAdapter.COLUMN_NO_NOTE_ELEMENT_TYPE);
            noteElementID = items.getLong(DBAdapter.COLUMN_NO_ROW_ID);
            itemText = items.getString(DBAdapter.COLUMN_NO_NOTE_ELEMENT_TEXT);

            // The option labels come from the `note_elements_long_click_options` array. `which` is
            // the index of the chosen entry, and 0, 1 and 2 are handled below.
            DialogFragment noteElementsOnLongClickDialog = GlobalActions.StaticDialogFragment.newOptionsInstance(
                    "Select an option for:\n",
                    R.array.note_elements_long_click_options,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: //Edit Note Element
                                    // Text elements open a text editor on their content. The four
                                    // file-backed types share a caption editor that is sent the
                                    // same ID, text and position, under a different action.
                                    switch (itemType) {
                                        case 0:
                                            final Intent editNoteIntent = new Intent();
                                            editNoteIntent.setAction("com.dorrolio.android.noteElements.intent.ACTION.EDIT_TEXT_NOTE");
                                            editNoteIntent.putExtra("com.dorrolio.android.noteElements.intent.EXTRA.NOTE_ELEMENT_TEXT", itemText);
                                            editNoteIntent.putExtra("com.dorrolio.android.noteElements.intent.EXTRA.NOTE_ELEMENT_ID", noteElementID);
                                            editNoteIntent.putExtra("com.dorrolio.android.noteElements.intent.EXTRA.NOTE_ELEMENT_POSITION", itemPosition);

                                            NoteElements.showTextDialog(context, "Edit text note", editNoteIntent, NoteElementsRecyclerViewCursorAdapter.this, databaseAdapter);
                                            break;
                                        case 1:
                                        case 3:
                                        case 2:
                                        case 4:
                                            final Intent editCaptionIntent = new Intent();
                                            editCaptionIntent.setAction("com.dorrolio.android.noteElements.intent.ACTION.EDIT_NOTE_CAPTION");
                                            editCaptionIntent.putExtra("com.dorrolio.android.noteElements.intent.EXTRA.NOTE_ELEMENT_TEXT", itemText);
                                            editCaptionIntent.putExtra("com.dorrolio.android.noteElements.intent.EXTRA.NOTE_ELEMENT_ID", noteElementID);
                                            editCaptionIntent.putExtra("com.dorrolio.android.noteElements.intent.EXTRA.NOTE_ELEMENT_POSITION", itemPosition);

                                            NoteElements.showTextDialog(context, "Edit caption", editCaptionIntent, NoteElementsRecyclerViewCursorAdapter.this, databaseAdapter);
                                            break;
                                    }
                                    break;
                                case 1: //Delete Note Element
                                    // The delete call receives the holder's adapter position at
                                    // the moment the option is chosen, together with the ID and
                                    // type captured at long press.
                                    NoteElements.deleteNoteElement(context, NoteElementsRecyclerViewCursorAdapter.this,  getAdapterPosition(), noteElementID, itemType, databaseAdapter);
                                    break;
                                case 2: //Share Note Element
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    // `FLAG_ACTIVITY_NEW_DOCUMENT` opens the share target as its
                                    // own document task. The read grant lets the receiver open the
                                    // attached content URI.
                                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    String notesTypeString = "Text";
                                    if (itemType != 0) {
                                        String notesPath = NoteElements.getNotesPathForNoteElement(context, noteElementID, databaseAdapter);
                                        File notesFile = new File(notesPath);
                                        Uri notesUri = FileProvider.getUriForFile(context, "com.dorrolio.android.fileprovider", notesFile);

                                        shareIntent.putExtra(Intent.EXTRA_STREAM, notesUri);
                                        switch (itemType) {
                                            case 3:
                                                shareIntent.setType("audio/*");
                                                notesTypeString = "Audio";
                                                break;
                                            case 4:
                                                shareIntent.setType("file/*");
                                                notesTypeString = "File";
                                                break;
                                            case 1:
                                                shareIntent.setType("image/*");
                                                notesTypeString = "Picture";
                                                break;
                                            case 2:
                                                shareIntent.setType("video/*");
                                                notesTypeString = "Video";
                                                break;
                                        }
                                    } else {
                                        shareIntent.setType("text/*");
                                    }

                                    // Subject and title are built from the type label and the app
                                    // name. For a video this reads "Video Note - via <app name>".
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, notesTypeString + " Note - " + "via " + context.getResources().getString(R.string.app_name));
                                    shareIntent.putExtra(Intent.EXTRA_TITLE, notesTypeString + " Note - " + "via " + context.getResources().getString(R.string.app_name));
                                    // The element's text or caption comes first, followed by a
                                    // blank line and a fixed line naming the app.
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, itemText + "\n\n" + "I'm using " + context.getResources().getString(R.string.app_name) + " Android App! :)");
                                    context.startActivity(shareIntent);
                                    break;
                            }
                        }
                    }
            );

            // The context must be an AppCompatActivity, or this cast fails. The framework fragment
            // manager is used because the dialog is an `android.app.DialogFragment`.
            noteElementsOnLongClickDialog.show(((AppCompatActivity)context).getFragmentManager(), "noteElementsOnLongClickDialog");

            // Returning true consumes the long press, so no tap is delivered after it.
            return true;
        }
    }
}
