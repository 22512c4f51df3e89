/*
 * Shows notes from the database in a RecyclerView, reading every row from one shared Cursor. A
 * request code and query string pick which DBAdapter query fills the Cursor. initializeItems runs
 * that query and closes the Cursor it replaces, and each notify method reloads the Cursor before
 * sending the matching RecyclerView notice, so counts and rows agree. onBindViewHolder moves the
 * Cursor to a position and fills the title, tags, a formatted date and an asynchronously loaded
 * thumbnail. On a tap or long press the ViewHolder moves the same Cursor to read the note ID, then
 * opens the note or offers modify and delete through a dialog.
 */
package com.dorrolio.android.adapters;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.NoteElements;
import com.dorrolio.android.activities.Notebooks;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.AsyncImageLoader;
import com.dorrolio.android.util.GlobalActions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotesRecyclerViewCursorAdapter extends RecyclerView
        .Adapter<NotesRecyclerViewCursorAdapter.ViewHolder> {
    public static final String QUERY_ALL_NOTES = "com.dorrolio.android.adapters.query.ALL_NOTES";
    public static final String KEY_NOTE_POSITION_IN_RECYCLER_VIEW =
            "com.dorrolio.android.adapters.key.NOTE_POSITION_IN_RECYCLER_VIEW";

    /**
     * Request codes select the query in initializeItems. The query string goes to getSemesterID
     * for codes 1 and 2, to getCourseID for code 3 and to searchInNotes for code 4; codes 0 and 5
     * ignore it.
     */
    public static final int REQUEST_ALL_NOTES = 0; // Any notes
    public static final int REQUEST_GENERAL_NOTES = 1;
    public static final int REQUEST_SEMESTER_NOTES = 2; //Notes related to semester
    public static final int REQUEST_COURSE_NOTES = 3; //Notes related to course
    public static final int REQUEST_SEARCH_NOTES = 4; //Notes from search
    public static final int REQUEST_RECENT_NOTES = 5; //Recent Notes


    /**
     * The Cursor is replaced in place by initializeItems, which closes the previous one.
     */
    private DBAdapter databaseAdapter;
    private Cursor items;
    private Context context;
    /**
     * A value outside the REQUEST_ constants matches no case in initializeItems, so the Cursor
     * stays as it was and is not closed.
     */
    private int notesRequestCode;
    private String notesRequestQuery;
    private int itemLayoutTemplate;

    /**
     * Leaves the Cursor null and the request code at 0. getItemCount and onBindViewHolder read the
     * Cursor, so repopulateItems has to run before the RecyclerView asks for rows.
     */
    public NotesRecyclerViewCursorAdapter(Context context, DBAdapter databaseAdapter,
                                          int itemLayoutTemplate) {
        this.context = context;
        this.databaseAdapter = databaseAdapter;
        this.itemLayoutTemplate = itemLayoutTemplate;
    }

    /**
     * Uses the caller's Cursor as is, with request code 0 and no query. A later reload replaces it
     * with the all-notes query and closes the given Cursor if the query returns a different
     * object.
     */
    public NotesRecyclerViewCursorAdapter(Context context, DBAdapter databaseAdapter,
                                          Cursor items, int itemLayoutTemplate) {
        this.context = context;
        this.databaseAdapter = databaseAdapter;
        this.items = items;
        this.itemLayoutTemplate = itemLayoutTemplate;
    }

    /**
     * The only constructor that queries at once, so the adapter has rows from the start.
     */
    public NotesRecyclerViewCursorAdapter(Context context, DBAdapter databaseAdapter,
                                          int notesRequestCode, String notesRequestQuery, int itemLayoutTemplate) {
        this.context = context;
        this.databaseAdapter = databaseAdapter;
        this.notesRequestCode = notesRequestCode;
        this.notesRequestQuery = notesRequestQuery;
        this.itemLayoutTemplate = itemLayoutTemplate;
        initializeItems();
    }

    /**
     * The Cursor is reloaded before the insert notice, because RecyclerView then calls
     * getItemCount and expects the count to include the new row already. The removal and change
     * methods below follow the same order.
     */
    public void notifyNoteAdded(int notePosition) {
        reinitializeItems();
        notifyItemInserted(notePosition);
    }

    public void notifyNoteRemoved(int notePosition) {
        reinitializeItems();
        notifyItemRemoved(notePosition);
    }

    public void notifyNoteChanged(int notePosition) {
        reinitializeItems();
        notifyItemChanged(notePosition);
    }

    /**
     * Switches to the given request code and query. repopulateItems already calls
     * notifyDataSetChanged, so every row is redrawn from the new Cursor.
     */
    public void notifyNotesDeleted(int notesRequestCode, String notesRequestQuery) {
        repopulateItems(notesRequestCode, notesRequestQuery);
        notifyItemRangeRemoved(0, 0);
    }

    /**
     * Holds on to the old Cursor until the new query has run. Example: with code 3, the query
     * string is turned into a course ID, that course's notes become the new Cursor, and only then
     * is the old one closed.
     */
    private void initializeItems() {
        Cursor previousItems = items;

        switch (notesRequestCode) {
            case REQUEST_ALL_NOTES:
                items = databaseAdapter.getAllFromNotes();
                break;
            case REQUEST_GENERAL_NOTES:
                items = databaseAdapter.getAllFromNotesForSemester(databaseAdapter.getSemesterID(
                        notesRequestQuery));
                break;
            case REQUEST_SEMESTER_NOTES:
                items = databaseAdapter.getAllFromNotesForSemester(databaseAdapter.getSemesterID(
                        notesRequestQuery));
                break;
            case REQUEST_COURSE_NOTES:
                items = databaseAdapter.getAllFromNotesForCourse(databaseAdapter.getCourseID(
                        notesRequestQuery));
                break;
            case REQUEST_SEARCH_NOTES:
                items = databaseAdapter.searchInNotes(notesRequestQuery);
                break;
            case REQUEST_RECENT_NOTES:
                SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The number of recent notes is stored as a string preference that defaults to
                // "5". A value that is not an integer makes parseInt throw NumberFormatException.
                int noOfRecentItems = Integer.parseInt(getPrefs.getString("pref_number_of_recent_items",
                                                                          "5"));
                items = databaseAdapter.getRecentNotes(noOfRecentItems);
        }
        // The identity check keeps the Cursor open when no case matched, because items then still
        // refers to previousItems.
        if (previousItems != null && previousItems != items) {
            previousItems.close();
        }
    }

    public void reinitializeItems() {
        initializeItems();
    }

    /**
     * Both fields are set before initializeItems, because it reads them to pick the query.
     */
    public void repopulateItems(int notesRequestCode, String notesRequestQuery) {
        this.notesRequestCode = notesRequestCode;
        this.notesRequestQuery = notesRequestQuery;
        initializeItems();
        notifyDataSetChanged();
    }

    public int getNotesRequestCode() {
        return notesRequestCode;
    }

    public String getNotesRequestQuery() {
        return notesRequestQuery;
    }


    @Override
    public NotesRecyclerViewCursorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself; the
        // parent is passed only for its layout parameters.
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(itemLayoutTemplate, parent, false);
        return new NotesRecyclerViewCursorAdapter.ViewHolder(v, context, databaseAdapter);
    }

    @Override
    public void onBindViewHolder(NotesRecyclerViewCursorAdapter.ViewHolder holder, int position) {
        // The Cursor position is shared with the click handlers, so every reader moves it to its
        // own row before reading columns.
        items.moveToPosition(position);

        // A null path means the note has no thumbnail, which sends control to the else branch that
        // clears the tag.
        String picturePath = databaseAdapter.getThumbnailPhotoPathFromNoteElementsForNote(
                items.getLong(DBAdapter.COLUMN_NO_ROW_ID));

        // Only notes that have a thumbnail load one, scaled to 40 by 40; a recycled holder's
        // earlier image is cleared, and a load that ends after the holder was bound to another
        // note is dropped.
        holder.ivTemplateNotePreview.setImageDrawable(null);
        if (picturePath != null) {
            final String thumbnailPath =
                    NoteElements.getNotesPathForNote(context, items.getLong(DBAdapter.COLUMN_NO_ROW_ID), databaseAdapter) +
                            File.separator + picturePath;
            holder.ivTemplateNotePreview.setTag(thumbnailPath);
            new AsyncImageLoader(
                    thumbnailPath,
                    holder.ivTemplateNotePreview, 40,
                    40) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    if (thumbnailPath.equals(holder.ivTemplateNotePreview.getTag())) {
                        super.onPostExecute(result);
                    }
                }
            }.execute();
        } else {
            holder.ivTemplateNotePreview.setTag(null);
        }

        // Only for the recent-notes request code is the title limited to one line with marquee
        // ellipsizing.
        if (notesRequestCode == REQUEST_RECENT_NOTES) {
            holder.tvTemplateNoteTitle.setSingleLine(true);
            holder.tvTemplateNoteTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        holder.tvTemplateNoteTitle.setText(items.getString(DBAdapter.COLUMN_NO_NOTE_TITLE));
        holder.tvTemplateNoteTags.setText(items.getString(DBAdapter.COLUMN_NO_NOTE_TAGS));

        // The date column holds milliseconds since the epoch as text, and parseLong throws
        // NumberFormatException if the value is not numeric. The pattern comes from the
        // pref_entries_date_format preference and is applied in the device's default locale.
        String date = items.getString(DBAdapter.COLUMN_NO_NOTE_DATE);
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String dateFormat = getPrefs.getString("pref_entries_date_format",
                                               "EEEE, MMMM d, yyyy");
        holder.tvTemplateNoteDate.setText(
                new SimpleDateFormat(dateFormat).format(
                        new Date(Long.parseLong(date))));
    }

    @Override
    public int getItemCount() {
        // Counts the rows of the Cursor currently held, so the count changes only after a reload.
        return items.getCount();
    }

    /**
     * Not static, so its handlers can reach the outer adapter's Cursor and pass the adapter itself
     * to Notebooks.deleteNote.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public ImageView ivTemplateNotePreview;
        public TextView tvTemplateNoteTitle;
        public TextView tvTemplateNoteDate;
        public TextView tvTemplateNoteTags;

        Context context;
        DBAdapter databaseAdapter;
        View parentView;

        public ViewHolder(View itemView, Context context, DBAdapter databaseAdapter) {
            super(itemView);
            this.context  = context;
            this.databaseAdapter = databaseAdapter;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            parentView = itemView;

            ivTemplateNotePreview = (ImageView) itemView.findViewById(R.id.ivTemplateNotePreview);
            tvTemplateNoteTitle = (TextView) itemView.findViewById(R.id.tvTemplateNoteTitle);
            tvTemplateNoteDate = (TextView) itemView.findViewById(R.id.tvTemplateNoteDate);
            tvTemplateNoteTags = (TextView) itemView.findViewById(R.id.tvTemplateNoteTags);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while a layout change is pending; the
            // tap is then ignored, since the Cursor has no row for it.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Moves the shared Cursor to the tapped row to read the note's row ID, which
            // Notebooks.viewNote uses to open the note.
            items.moveToPosition(getAdapterPosition());
            Notebooks.viewNote(context, items.getLong(DBAdapter.COLUMN_NO_ROW_ID));
        }

        @Override
        public boolean onLongClick(View v) {
            // The note id is read now, since the shared Cursor may be moved or reloaded while the
            // dialog is open.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            items.moveToPosition(getAdapterPosition());
            final long noteID = items.getLong(DBAdapter.COLUMN_NO_ROW_ID);

            // Option indices follow the order of R.array.notebooks_long_click_options: 0 modifies
            // and 1 deletes. Inside the listener, getAdapterPosition is read when an option is
            // picked, not at the long press.
            DialogFragment notesOnLongClickDialog = GlobalActions.StaticDialogFragment
                    .newOptionsInstance("Select an option for:\n" +
                                                tvTemplateNoteTitle.getText().toString(),
                                        R.array.notebooks_long_click_options,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                switch (which) {
                                                    case 0: //Modify Note
                                                        Notebooks.modifyNote(
                                                                context,
                                                                getAdapterPosition(),
                                                                noteID);
                                                        break;
                                                    case 1: //Delete Note
                                                        Notebooks.deleteNote(
                                                                context,
                                                                NotesRecyclerViewCursorAdapter.this,
                                                                getAdapterPosition(),
                                                                noteID,
                                                                databaseAdapter);
                                                        break;
                                                }
                                            }
                                        });
            // The context has to be an AppCompatActivity; any other Context makes this cast throw
            // ClassCastException.
            notesOnLongClickDialog.show(((AppCompatActivity) context).getFragmentManager(),
                                        "notesOnLongClickDialog");
            return true;
        }
    }
}
