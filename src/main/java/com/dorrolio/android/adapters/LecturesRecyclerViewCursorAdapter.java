/*
 * Binds rows of a lecture cursor to list item views, and turns taps on those rows into play, edit,
 * delete and share actions. The adapter either takes a ready cursor or builds one from a request
 * code and query string, which initializeItems maps to a single database query. repopulateItems
 * and the notify methods rerun that query and then tell the RecyclerView what changed. Every
 * ViewHolder reads the adapter's one shared cursor, so each read first moves the cursor to the
 * holder's row. A long click opens an options dialog whose choices go to Lectures or to an
 * ACTION_SEND share intent built from the row's columns.
 */
package com.dorrolio.android.adapters;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.Lectures;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.GlobalActions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LecturesRecyclerViewCursorAdapter extends RecyclerView.Adapter<LecturesRecyclerViewCursorAdapter.ViewHolder> {

    public static final String QUERY_ALL_LECTURES = "com.dorrolio.android.adapters.query.ALL_LECTURES";

    // Bundle-specific Keys and Queries
    public static final String KEY_LECTURE_POSITION_IN_RECYCLER_VIEW = "com.dorrolio.android.adapters.key.LECTURE_POSITION_IN_RECYCLER_VIEW";

    // Item Request Codes
    public static final int REQUEST_ALL_LECTURES = 0;
    public static final int REQUEST_GENERAL_LECTURES = 1;
    public static final int REQUEST_SEMESTER_LECTURES = 2;
    public static final int REQUEST_COURSE_LECTURES = 3;
    public static final int REQUEST_SEARCH_LECTURES = 4;
    public static final int REQUEST_RECENT_LECTURES = 5;

    /**
     * Codes 6 to 11 narrow a listing to one lecture type by passing the literal "Audio" or "Video"
     * to the query; the semester and course variants first turn lecturesRequestQuery into an id.
     */
    public static final int REQUEST_ALL_AUDIO_LECTURES = 6;
    public static final int REQUEST_ALL_VIDEO_LECTURES = 7;
    public static final int REQUEST_SEMESTER_AUDIO_LECTURES = 8;
    public static final int REQUEST_SEMESTER_VIDEO_LECTURES = 9;
    public static final int REQUEST_COURSE_AUDIO_LECTURES = 10;
    public static final int REQUEST_COURSE_VIDEO_LECTURES = 11;

    /**
     * Passing this code to repopulateItems keeps the stored code and query and only reruns the
     * query; initializeItems has no case for it, so as a stored request code it would leave the
     * cursor as it is.
     */
    public static final int REQUEST_REPOPULATE_LECTURES = 12;

    private Context context;
    private DBAdapter databaseAdapter;

    /**
     * initializeItems reads these two values each time it rebuilds the cursor, so they must be set
     * before it runs; they are set at construction or by repopulateItems.
     */
    private int lecturesRequestCode;
    private String lecturesRequestQuery;

    /**
     * The single cursor that every holder reads; binding and clicks both move its position, so
     * each reader must position it first. initializeItems replaces it and closes the old one.
     */
    private Cursor items;
    /**
     * Layout resource inflated for each row; it must hold the six TextViews the holder looks up,
     * and binding allows only the date view to be missing.
     */
    private int itemLayoutTemplate;

    // View Holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView tvTemplateLectureTitle, tvTemplateLectureDate, tvTemplateLectureDescriptionHeader,
                        tvTemplateLectureDescription, tvTemplateLectureType, tvTemplateLectureNo;

        /**
         * Copies of the adapter's context and database adapter; the context is later cast to
         * AppCompatActivity to show the options dialog, so it must be one.
         */
        Context context;
        View parentView;
        DBAdapter databaseAdapter;

        /**
         * Registers this holder as both click and long-click listener on the whole row, and caches
         * the row's text views so binding does no lookups per item.
         */
        public ViewHolder(View v, Context context, DBAdapter databaseAdapter) {

            super(v);

            this.context = context;
            this.databaseAdapter = databaseAdapter;

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            parentView = v;

            tvTemplateLectureTitle = (TextView)v.findViewById(R.id.tvTemplateLectureTitle);
            tvTemplateLectureDate = (TextView)v.findViewById(R.id.tvTemplateLectureDate);
            tvTemplateLectureDescriptionHeader = (TextView)v.findViewById(R.id.tvTemplateLectureDescriptionHeader);
            tvTemplateLectureDescription = (TextView)v.findViewById(R.id.tvTemplateLectureDescription);
            tvTemplateLectureType = (TextView)v.findViewById(R.id.tvTemplateLectureType);
            tvTemplateLectureNo = (TextView)v.findViewById(R.id.tvTemplateLectureNo);
        }

        @Override
        public void onClick(View v) { // Play lecture on regular click

            // The cursor is shared by every holder, so it must be moved to this row before any
            // column is read; column 0 holds the lecture id and column 7 the type string handed to
            // playback. While a layout change is pending the position is NO_POSITION, which has no
            // row, so the tap is ignored.
            if(getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            LecturesRecyclerViewCursorAdapter.this.items.moveToPosition(getAdapterPosition());

            Lectures.playLecture(context, LecturesRecyclerViewCursorAdapter.this.items.getLong(DBAdapter.COLUMN_NO_ROW_ID),
                        LecturesRecyclerViewCursorAdapter.this.items.getString(DBAdapter.COLUMN_NO_LECTURE_TYPE), databaseAdapter);
        }

        @Override
        public boolean onLongClick(View v) { // Show Alert options to perform on lecture on long click

            // The row's columns are read here, since the shared cursor may point at another row,
            // or be reloaded, by the time an option is chosen.
            if(getAdapterPosition() == RecyclerView.NO_POSITION)
                return false;
            LecturesRecyclerViewCursorAdapter.this.items.moveToPosition(getAdapterPosition());
            final long lectureID = items.getLong(DBAdapter.COLUMN_NO_ROW_ID), lectureCourseID = items.getLong(DBAdapter.COLUMN_NO_LECTURE_COURSE_ID), lectureDate = items.getLong(DBAdapter.COLUMN_NO_LECTURE_DATE);
            final String lectureTitle = items.getString(DBAdapter.COLUMN_NO_LECTURE_TITLE), lectureDescription = items.getString(DBAdapter.COLUMN_NO_LECTURE_DESCRIPTION), lectureType = items.getString(DBAdapter.COLUMN_NO_LECTURE_TYPE);

            // Create dialog to handle click events
            android.app.DialogFragment lecturesOnLongClickDialog =
                    GlobalActions.StaticDialogFragment.newOptionsInstance("Select an option for:\n" +
                    tvTemplateLectureTitle.getText().toString(),
                            R.array.lectures_long_click_options,
                            new DialogInterface.OnClickListener() { // Listener execution
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // which is the index of the chosen entry in
                    // R.array.lectures_long_click_options, so the case numbers follow that array's
                    // order; reordering the array changes which action runs.
                    switch(which) { // Lectures Long Click Options
                        case 0: // Edit Lecture

                            // The position is read when the option is chosen, while the id is the
                            // one captured at the long press.
                            Lectures.modifyLecture(context, getAdapterPosition(),
                                    lectureID); // Pass reference to lecture

                            break;
                        case 1: // Delete Lecture

                            // Unlike edit, delete also receives this adapter and the database
                            // adapter, together with the position and the captured id.
                            Lectures.deleteLecture(context,
                                    LecturesRecyclerViewCursorAdapter.this,
                                    getAdapterPosition(),
                                    lectureID, // Pass reference to lecture
                                    databaseAdapter);

                            break;
                        case 2: // Share Lecture

                            String courseTitle = databaseAdapter.
                                    getCourseTitle(lectureCourseID);

                            // A lecture whose course has no title is shared under "General", e.g.
                            // the subject reads "General - Lecture (weekday, month day, year) -
                            // via " followed by the app name.
                            if(courseTitle == null)
                                courseTitle = "General";

                            // Get the implicit intent URI for the respective lecture file path
                            File lectureFile =
                                    new File(Lectures.
                                            getLecturesPathForLecture(context,
                                                    lectureID, //Pass reference to lecture
                                                    databaseAdapter));

                            // FileProvider turns the file path into a content URI under this
                            // authority, which must match a provider declared for the app; the
                            // read-grant flag below lets the receiving app open it.
                            Uri lectureFileUri =
                                    FileProvider.getUriForFile(context,
                                            "com.dorrolio.android.fileprovider",
                                            lectureFile);

                            // Use implicit intent
                            Intent shareLectureIntent = new Intent(Intent.ACTION_SEND);

                            // Marks the share activity so that it is cleared from this task when
                            // the task is reset, which returns the user to the app.
                            shareLectureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            shareLectureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            shareLectureIntent.setType(lectureType.toLowerCase()+ "/*");

                            // Extra data
                            shareLectureIntent.putExtra(Intent.EXTRA_STREAM, lectureFileUri);
                            // Subject and title carry the same text. The date column holds epoch
                            // milliseconds and is formatted with a fixed pattern, not with the
                            // date-format preference used when binding.
                            shareLectureIntent.putExtra(Intent.EXTRA_SUBJECT, courseTitle + " - " +
                                    "Lecture" + " (" +
                                    new SimpleDateFormat("EEEE, MMMM d, yyyy").
                                            format(new Date(lectureDate)) + ")" +
                                    " - via " + context.
                                            getResources().getString(R.string.app_name));
                            shareLectureIntent.putExtra(Intent.EXTRA_TITLE, courseTitle + " - " +
                                    "Lecture" + " (" +
                                    new SimpleDateFormat("EEEE, MMMM d, yyyy").
                                            format(new Date(lectureDate)) + ")" +
                                    " - via " + context.getResources().
                                            getString(R.string.app_name));
                            // The body lists course, title, description, recording date and type,
                            // taken from the values captured at the long press.
                            shareLectureIntent.putExtra(Intent.EXTRA_TEXT, "I recorded a " +
                                    "lecture using " + context.getResources().
                                    getString(R.string.app_name) + " Android App! :)\n" +
                                    "\nLecture Details:" +
                                    "\nCourse: " + courseTitle +
                                    "\nLecture title: " + lectureTitle +
                                    "\nDescription: " + lectureDescription +
                                    "\nRecorded on: " +
                                    new SimpleDateFormat("EEEE, MMMM d, yyyy").
                                            format(new Date(lectureDate)) +
                                    "\nType: " + lectureType);

                            // Begin implicit intent
                            context.startActivity(shareLectureIntent);

                            break;
                    }
                }
            });

            // Shown through the framework fragment manager to match android.app.DialogFragment;
            // the cast throws if the context is not an AppCompatActivity.
            lecturesOnLongClickDialog.show(((AppCompatActivity)context).getFragmentManager(),
                    "lecturesOnLongClickDialog");

            // Returning true stops the long press from also firing the click listener, which would
            // play the lecture.
            return true; // Consume event
        }
    }

    // Constructor
    public LecturesRecyclerViewCursorAdapter(Context context, DBAdapter databaseAdapter,
                                             Cursor items, int itemLayoutTemplate) {

        // Takes a ready cursor. The request code stays 0, which is REQUEST_ALL_LECTURES, and the
        // query stays null, so a later reinitializeItems replaces this cursor with all lectures.
        this.context = context;
        this.databaseAdapter = databaseAdapter;

        this.items = items;
        this.itemLayoutTemplate = itemLayoutTemplate;
    }

    /**
     * Builds the cursor from the request; e.g. REQUEST_COURSE_LECTURES with a course title lists
     * the lectures of the id getCourseID returns for that title.
     */
    public LecturesRecyclerViewCursorAdapter(Context context, DBAdapter databaseAdapter,
                                             int lecturesRequestCode, String lecturesRequestQuery,
                                             int itemLayoutTemplate) {

        this.context = context;
        this.databaseAdapter = databaseAdapter;

        this.lecturesRequestCode = lecturesRequestCode;
        this.lecturesRequestQuery = lecturesRequestQuery;
        this.itemLayoutTemplate = itemLayoutTemplate;

        initializeItems();
    }

    /**
     * Leaves items null, and getItemCount and binding both read items, so a cursor must come
     * through repopulateItems before the RecyclerView queries this adapter.
     */
    public LecturesRecyclerViewCursorAdapter(Context context, DBAdapter databaseAdapter,
                                             int itemLayoutTemplate) {

        this.context = context;
        this.databaseAdapter = databaseAdapter;

        this.itemLayoutTemplate = itemLayoutTemplate;
    }

    /**
     * The stored query is rerun before notifying, so the new row is already in the cursor when the
     * RecyclerView binds it; the caller passes the position the item has in the requeried order.
     */
    public void notifyLectureAdded(int adapterPositionOfAddedItem) {

        // Reinitialize data
        reinitializeItems();

        // Notify RecyclerView
        notifyItemInserted(adapterPositionOfAddedItem);
    }

    /**
     * The row is dropped from the requeried cursor before the RecyclerView removes the view, so
     * its count and the cursor's agree.
     */
    public void notifyLectureRemoved(int adapterPositionOfRemovedItem) {

        // Reinitialize data
        reinitializeItems();

        // Notify RecyclerView
        notifyItemRemoved(adapterPositionOfRemovedItem);
    }

    /**
     * The changed row is rebound from the fresh cursor at the same position.
     */
    public void notifyLectureChanged(int adapterPositionOfChangedItem) {

        // Reinitialize data
        reinitializeItems();

        // Notify RecyclerView
        notifyItemChanged(adapterPositionOfChangedItem);
    }

    /**
     * Requeries with the given parameters; repopulateItems already calls notifyDataSetChanged, so
     * every row is rebound.
     */
    public void notifyLecturesDeleted(int lecturesRequestCode, String lecturesRequestQuery) {

        // Repopulate with these request code and query parameters
        repopulateItems(lecturesRequestCode, lecturesRequestQuery);

        // Notify RecyclerView
        notifyItemRangeRemoved(0, 0);
    }

    /**
     * Picks the database query from lecturesRequestCode. The semester, course and typed variants
     * first resolve lecturesRequestQuery to an id through getSemesterID or getCourseID.
     */
    private void initializeItems() { // Instantiate items

        // Any code not matched here, including REQUEST_REPOPULATE_LECTURES, leaves items
        // unchanged, so a stale or null cursor stays in place. A replaced cursor is closed.
        Cursor previousItems = items;
        switch (lecturesRequestCode) {
            case REQUEST_ALL_LECTURES:
                items = databaseAdapter.getAllFromLectures();
                break;
            // Resolves lecturesRequestQuery as a semester name, the same call the semester case
            // below makes.
            case REQUEST_GENERAL_LECTURES: // Fetch general lectures
                items = databaseAdapter.
                        getAllFromLecturesForSemester(databaseAdapter.
                                getSemesterID(lecturesRequestQuery));
                break;
            case REQUEST_SEMESTER_LECTURES: // Fetch semester lectures

                items = databaseAdapter.
                        getAllFromLecturesForSemester(databaseAdapter.
                                getSemesterID(lecturesRequestQuery));
                break;
            case REQUEST_COURSE_LECTURES: // Fetch course lectures

                items = databaseAdapter.
                        getAllFromLecturesForCourse(databaseAdapter.
                                getCourseID(lecturesRequestQuery));
                break;
            case REQUEST_SEARCH_LECTURES: // Fetch search lectures
                items = databaseAdapter.searchInLectures(lecturesRequestQuery);
                break;
            case REQUEST_RECENT_LECTURES: // Fetch up to max # of recent lectures

                // The recent count is stored as a string preference and parsed here; with no
                // stored value 5 is used, and a non-numeric value throws NumberFormatException.
                items = databaseAdapter.getRecentLectures(
                        Integer.parseInt(PreferenceManager.
                                getDefaultSharedPreferences(context).
                                        getString("pref_number_of_recent_items",
                                                "5")));

                break;

            case REQUEST_ALL_AUDIO_LECTURES:
                items = databaseAdapter.getAllFromLecturesForLectureOfType("Audio");
                break;
            case REQUEST_ALL_VIDEO_LECTURES:
                items = databaseAdapter.getAllFromLecturesForLectureOfType("Video");
                break;
            case REQUEST_SEMESTER_AUDIO_LECTURES:
                items = databaseAdapter.getAllFromLecturesInSemesterForLectureOfType(
                        databaseAdapter.getSemesterID(lecturesRequestQuery), "Audio");
                break;
            case REQUEST_SEMESTER_VIDEO_LECTURES:
                items = databaseAdapter.getAllFromLecturesInSemesterForLectureOfType(
                        databaseAdapter.getSemesterID(lecturesRequestQuery), "Video");
                break;
            case REQUEST_COURSE_AUDIO_LECTURES:
                items = databaseAdapter.getAllFromLecturesInCourseForLectureOfType(
                        databaseAdapter.getCourseID(lecturesRequestQuery), "Audio");
                break;
            case REQUEST_COURSE_VIDEO_LECTURES:
                items = databaseAdapter.getAllFromLecturesInCourseForLectureOfType(
                        databaseAdapter.getCourseID(lecturesRequestQuery), "Video");
                break;
        }
        // The old cursor is closed only after the new one is in place, and not when the query
        // handed back the same object, so items is never left pointing at a cursor closed here.
        if(previousItems != null && previousItems != items)
            previousItems.close();
    }

    /**
     * Requeries with the stored parameters but does not notify the RecyclerView; the caller must
     * do that.
     */
    public void reinitializeItems() {

        initializeItems();
    }

    public void repopulateItems(int lecturesRequestCode, String lecturesRequestQuery) {

        // REQUEST_REPOPULATE_LECTURES works as a marker meaning requery as before; e.g. after a
        // search the search text is kept and only the results refresh.
        if(lecturesRequestCode != REQUEST_REPOPULATE_LECTURES) // Otherwise retain old request parameters
            {
                this.lecturesRequestCode = lecturesRequestCode;
                this.lecturesRequestQuery = lecturesRequestQuery;
            }

        // Reinitialize items based on these parameters
        reinitializeItems();

        // Since there is no item-specific change, all subviews have to be re-laid out.
        notifyDataSetChanged();
    }

    /**
     * Exposes the stored request code, which repopulateItems and notifyLecturesDeleted accept
     * back.
     */
    public int getLecturesRequestCode() {

        return lecturesRequestCode;
    }

    /**
     * Exposes the stored query, which pairs with the request code above.
     */
    public String getLecturesRequestQuery() {

        return lecturesRequestQuery;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because the RecyclerView attaches the row itself;
        // passing the parent still lets the layout's parameters apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutTemplate,
                                    parent, false);

        // Each holder gets the adapter's context, not the parent's, and the long-click dialog
        // casts that context to an activity.
        return new ViewHolder(v, context, databaseAdapter);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String title, description, dateFromMillis, dateFormat;

        // Moves the shared cursor to the row being bound; every column read below depends on this
        // position.
        items.moveToPosition(position);

        title = items.getString(DBAdapter.COLUMN_NO_LECTURE_TITLE);
        description = items.getString(DBAdapter.COLUMN_NO_LECTURE_DESCRIPTION);

        // Recent lists show the title as a single marquee line and leave the description views'
        // visibility as it was.
        if(lecturesRequestCode == REQUEST_RECENT_LECTURES) {

            holder.tvTemplateLectureTitle.setSingleLine(true);
            holder.tvTemplateLectureTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        else // A recycled or rebound row may have shown another description, so both ways are set
                {
                    holder.tvTemplateLectureDescriptionHeader.setVisibility(description.equals("") ? View.GONE : View.VISIBLE);
                    holder.tvTemplateLectureDescription.setVisibility(description.equals("") ? View.GONE : View.VISIBLE);
                }

        holder.tvTemplateLectureTitle.setText(title);

        // An empty title is hidden so the row does not keep a blank line for it; any other title
        // is shown again, since the row may have been bound to an untitled lecture before.
        holder.tvTemplateLectureTitle.setVisibility(title.equals("") ? View.GONE : View.VISIBLE);

        // Set up all views
        holder.tvTemplateLectureDescription.setText(description);

        // The date column is read as a string, parsed as epoch milliseconds and formatted with the
        // user's pattern, whose default gives weekday, full month name, day and year.
        dateFromMillis = items.getString(DBAdapter.COLUMN_NO_LECTURE_DATE);
        dateFormat =
                PreferenceManager.
                        getDefaultSharedPreferences(context).
                        getString("pref_entries_date_format",
                                        "EEEE, MMMM d, yyyy");

        // The date view may be absent from the item layout; the other views are assumed present.
        if(holder.tvTemplateLectureDate != null)
            holder.tvTemplateLectureDate.setText(new SimpleDateFormat(dateFormat).
                format(new Date(Long.parseLong(dateFromMillis))));

        // Type and lecture number are shown exactly as stored in their columns.
        holder.tvTemplateLectureType.setText(items.getString(DBAdapter.COLUMN_NO_LECTURE_TYPE));
        holder.tvTemplateLectureNo.setText(items.getString(DBAdapter.COLUMN_NO_LECTURE_NO));
    }

    @Override
    public int getItemCount() {

        // The row count follows the cursor, so it changes only after a requery replaces items.
        return items.getCount();
    }
}
