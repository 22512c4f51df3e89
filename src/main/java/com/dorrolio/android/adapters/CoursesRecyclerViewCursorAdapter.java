/*
 * Feeds courses from a database cursor into a RecyclerView, one card per row, showing the fields
 * chosen in preferences. The cursor either comes from the caller or comes from a query chosen by a
 * request code and query string. initializeItems runs that query, and the notify and repopulate
 * methods re-run it before telling the view what changed. Every ViewHolder and onBindViewHolder
 * share the single items cursor and move it to a row before each read. Long-pressing a card offers
 * modify and delete actions that call back into the courses screen, passing this adapter.
 */
package com.dorrolio.android.adapters;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.Courses;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.GlobalActions;

import java.util.Arrays;
import java.util.List;

public class CoursesRecyclerViewCursorAdapter extends RecyclerView.Adapter<CoursesRecyclerViewCursorAdapter.ViewHolder> {

    private Context                 context;
    private DBAdapter               databaseAdapter;
    /**
     * The single cursor read by every bind and click; it is replaced, and the old one closed,
     * whenever a query is re-run.
     */
    private Cursor                  items;
    private SharedPreferences       getPrefs;
    private int                     itemLayoutTemplate;
    /**
     * Chooses the query in initializeItems; left at 0, it equals REQUEST_ALL_COURSES.
     */
    private int                     coursesRequestCode;
    /**
     * Extra argument for the query: for semester courses it is passed to getSemesterID, and for
     * searches it is the search text. It is not used for all courses.
     */
    private String                  coursesRequestQuery;

    public static final String QUERY_ALL_COURSES =
            "com.dorrolio.android.adapters.query.ALL_COURSES";

    public static final String KEY_COURSE_POSITION_IN_RECYCLER_VIEW =
            "com.dorrolio.android.adapters.key.COURSE_POSITION_IN_RECYCLER_VIEW";
    public static final int REQUEST_ALL_COURSES = 0;
    public static final int REQUEST_SEMESTER_COURSES = 1;
    public static final int REQUEST_SEARCH_COURSES = 2;
    public static final int REQUEST_REPOPULATE_COURSES = 3;

    /**
     * Uses the given cursor as it is. The request code stays 0, so a later reinitializeItems
     * replaces the cursor with all courses and closes the original.
     */
    public CoursesRecyclerViewCursorAdapter(Context context, DBAdapter databaseAdapter, Cursor items, int itemLayoutTemplate) {
        this.context = context;
        this.databaseAdapter = databaseAdapter;
        this.items = items;
        this.itemLayoutTemplate = itemLayoutTemplate;
        this.getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Runs the chosen query at once; items is still null here, so no earlier cursor is closed.
     */
    public CoursesRecyclerViewCursorAdapter(Context context, DBAdapter databaseAdapter, int coursesRequestCode, String coursesRequestQuery, int itemLayoutTemplate) {
        this.context = context;
        this.databaseAdapter = databaseAdapter;
        this.coursesRequestCode = coursesRequestCode;
        this.coursesRequestQuery = coursesRequestQuery;
        this.itemLayoutTemplate = itemLayoutTemplate;
        initializeItems();
        this.getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Re-querying before the notify makes the new row present when the view asks for it, and the
     * position lets the view animate only that row.
     */
    public void notifyCourseAdded(int coursePosition) {
        reinitializeItems();
        notifyItemInserted(coursePosition);
    }

    public void notifyCourseRemoved(int coursePosition) {
        reinitializeItems();
        notifyItemRemoved(coursePosition);
    }

    public void notifyCourseChanged(int coursePosition) {
        reinitializeItems();
        notifyItemChanged(coursePosition);
    }

    //This is used in case all the courses are deleted
    public void notifyCoursesDeleted(int coursesRequestCode, String coursesRequestQuery) {
        // repopulateItems re-runs the query and already redraws the whole list.
        repopulateItems(coursesRequestCode, coursesRequestQuery);
        notifyItemRangeRemoved(0, 0);
    }

    private void initializeItems() {
        // A code with no case here, including REQUEST_REPOPULATE_COURSES, leaves items as they
        // were; a cursor that is replaced is closed.
        Cursor previousItems = items;
        switch(coursesRequestCode) {
            case REQUEST_ALL_COURSES:
                items = databaseAdapter.getAllFromCourses();
                break;

            case REQUEST_SEMESTER_COURSES:
                items = databaseAdapter.getAllFromCourses(
                        databaseAdapter.getSemesterID(coursesRequestQuery));
                break;

            case REQUEST_SEARCH_COURSES:
                items = databaseAdapter.searchInCourses(coursesRequestQuery);
                break;
        }
        if(previousItems != null && previousItems != items) {
            previousItems.close();
        }
    }

    /**
     * Re-runs the current query without notifying the view, so callers must send their own notify
     * afterwards.
     */
    public void reinitializeItems() {
        initializeItems();
    }

    public void repopulateItems(int coursesRequestCode, String coursesRequestQuery) {
        // REQUEST_REPOPULATE_COURSES keeps the stored code and query, so after a search for "math"
        // a repopulate call re-runs that same search. Any other code replaces both.
        if(coursesRequestCode != REQUEST_REPOPULATE_COURSES) {
            this.coursesRequestCode = coursesRequestCode;
            this.coursesRequestQuery = coursesRequestQuery;
        }

        initializeItems();
        // Unlike the notifyCourse methods, this redraws every row, because the whole result set
        // may have changed.
        this.notifyDataSetChanged();
    }

    /**
     * The code and query are exposed so callers can hand them back to notifyCoursesDeleted or
     * repopulateItems.
     */
    public int getCoursesRequestCode() {
        return coursesRequestCode;
    }

    public String getCoursesRequestQuery() {
        return coursesRequestQuery;
    }

    /**
     * Holds one card's views, looked up once. The click handlers read the enclosing adapter's
     * shared items cursor at the holder's current position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        View parentView;
        Context context;
        DBAdapter databaseAdapter;

        public TextView tvTemplateCourseCircleLetter;
        public TextView tvTemplateCourseTitle;
        public TextView tvTemplateCourseCredits;
        public TextView tvTemplateCourseGrade;
        public TextView tvTemplateCourseGPA;
        public TextView tvTemplateCourseMarks;
        public TextView tvTemplateCourseTotalMarks;
        public TextView tvTemplateCourseSemester;
        public TextView tvTemplateCourseTasks;

        /**
         * The context and database adapter passed here are the enclosing adapter's own, supplied
         * by onCreateViewHolder.
         */
        public ViewHolder(View itemView, Context context, DBAdapter databaseAdapter) {
            super(itemView);
            this.context = context;
            this.databaseAdapter = databaseAdapter;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            parentView = itemView;

            tvTemplateCourseCircleLetter = (TextView) itemView.findViewById(R.id.tvTemplateCourseCircleLetter);
            tvTemplateCourseTitle = (TextView) itemView.findViewById(R.id.tvTemplateCourseTitle);
            tvTemplateCourseCredits = (TextView) itemView.findViewById(R.id.tvTemplateCourseCredits);
            tvTemplateCourseGrade = (TextView) itemView.findViewById(R.id.tvTemplateCourseGrade);
            tvTemplateCourseGPA = (TextView) itemView.findViewById(R.id.tvTemplateCourseGPA);
            tvTemplateCourseMarks = (TextView) itemView.findViewById(R.id.tvTemplateCourseMarks);
            tvTemplateCourseTotalMarks = (TextView) itemView.findViewById(R.id.tvTemplateCourseTotalMarks);
            tvTemplateCourseSemester = (TextView) itemView.findViewById(R.id.tvTemplateCourseSemester);
            tvTemplateCourseTasks = (TextView) itemView.findViewById(R.id.tvTemplateCourseTasks);
        }

        @Override
        public void onClick(View v) {
            // The cursor is shared by all rows, so it must be moved to this row before column 0,
            // the course ID, is read. The row is not known while a layout update is pending.
            if(getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            items.moveToPosition(getAdapterPosition());
            Courses.showCourseContents(context, items.getLong(DBAdapter.COLUMN_NO_ROW_ID));
        }

        @Override
        public boolean onLongClick(View v) {
            if(getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            items.moveToPosition(getAdapterPosition());
            // The ID is captured now, because other binds may move the shared cursor before an
            // option is chosen.
            final long courseID = items.getLong(DBAdapter.COLUMN_NO_ROW_ID);

            // The dialog title reuses the title already shown on this card. Option 0 modifies the
            // course and option 1 deletes it; other indices do nothing. The position is read again
            // when an option is chosen.
            DialogFragment coursesOnLongClickDialog = GlobalActions.StaticDialogFragment
                    .newOptionsInstance("Select an option for:\n" + tvTemplateCourseTitle.getText().toString(),
                            R.array.courses_long_click_options,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch(which) {
                                        case 0:
                                            Courses.modifyCourse(context, getAdapterPosition(), courseID);
                                            break;

                                        case 1:
                                            Courses.deleteCourseRecords(context, CoursesRecyclerViewCursorAdapter.this,
                                                    getAdapterPosition(), courseID, databaseAdapter);
                                            break;
                                    }
                                }
                            });

            // The context must be an AppCompatActivity here, or the cast throws
            // ClassCastException.
            coursesOnLongClickDialog.show(((AppCompatActivity) context).getFragmentManager(), "coursesOnLongClickDialog");
            // Returning true consumes the long press, so onClick does not also fire.
            return true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is still
        // passed so the layout's parameters are applied.
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(itemLayoutTemplate, parent, false);
        return new ViewHolder(v, context, databaseAdapter);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The preference is a "|"-separated list, escaped because split takes a regular
        // expression. For example, "credits|gpa" shows only the credits and GPA blocks, while the
        // default shows all seven.
        List<String> coursePrefItems = Arrays.asList(getPrefs.getString("pref_courses_list_items",
                "credits|grade|gpa|marks|totalmarks|semester|tasks").split("\\|"));

        // Moves the shared cursor to this row; every read below depends on it.
        items.moveToPosition(position);

        holder.tvTemplateCourseTitle.setText(
                items.getString(DBAdapter.COLUMN_NO_COURSE_TITLE));

        // The circle shows the first letter of the upper-cased title; an empty title would make
        // substring throw.
        holder.tvTemplateCourseCircleLetter.setText(
                items.getString(DBAdapter.COLUMN_NO_COURSE_TITLE).toUpperCase().substring(0, 1));

        // Each block sets visibility in both branches because a recycled holder keeps the
        // visibility from its last bind.
        if(!coursePrefItems.contains("semester")) {
            holder.tvTemplateCourseSemester.setVisibility(View.GONE);
        } else {
            holder.tvTemplateCourseSemester.setVisibility(View.VISIBLE);
            // The semester title is looked up in the database on each bind.
            holder.tvTemplateCourseSemester.setText(
                    databaseAdapter.getSemesterTitle(items.getLong(DBAdapter.COLUMN_NO_COURSE_SEMESTER_ID)));
        }

        if(!coursePrefItems.contains("credits")) {
            holder.parentView.findViewById(R.id.llTemplateCourseCreditsContainer).setVisibility(View.GONE);
        } else {
            holder.parentView.findViewById(R.id.llTemplateCourseCreditsContainer).setVisibility(View.VISIBLE);
            holder.tvTemplateCourseCredits.setText(
                    items.getString(DBAdapter.COLUMN_NO_COURSE_CREDIT_HOURS));
        }

        if(!coursePrefItems.contains("grade")) {
            holder.parentView.findViewById(R.id.llTemplateCourseGradeContainer).setVisibility(View.GONE);
        } else {
            holder.parentView.findViewById(R.id.llTemplateCourseGradeContainer).setVisibility(View.VISIBLE);
            holder.tvTemplateCourseGrade.setText(
                    items.getString(DBAdapter.COLUMN_NO_COURSE_GRADE));
        }

        if(!coursePrefItems.contains("gpa")) {
            holder.parentView.findViewById(R.id.llTemplateCourseGPAContainer).setVisibility(View.GONE);
        } else {
            holder.parentView.findViewById(R.id.llTemplateCourseGPAContainer).setVisibility(View.VISIBLE);
            holder.tvTemplateCourseGPA.setText(
                    items.getString(DBAdapter.COLUMN_NO_COURSE_GPA));
        }

        if(!coursePrefItems.contains("marks")) {
            holder.parentView.findViewById(R.id.llTemplateCourseMarksContainer).setVisibility(View.GONE);
        } else {
            holder.parentView.findViewById(R.id.llTemplateCourseMarksContainer).setVisibility(View.VISIBLE);
            // Marks are shown with two decimals in the default locale, so 87.5 becomes 87.50, or
            // 87,50 where the locale uses a comma.
            holder.tvTemplateCourseMarks.setText(
                    String.format("%.02f", items.getFloat(DBAdapter.COLUMN_NO_COURSE_MARKS)));
        }

        if(!coursePrefItems.contains("totalmarks")) {
            holder.parentView.findViewById(R.id.llTemplateCourseTotalMarksContainer).setVisibility(View.GONE);
        } else {
            holder.parentView.findViewById(R.id.llTemplateCourseTotalMarksContainer).setVisibility(View.VISIBLE);
            holder.tvTemplateCourseTotalMarks.setText(
                    items.getString(DBAdapter.COLUMN_NO_COURSE_TOTAL_MARKS));
        }

        if(coursePrefItems.contains("tasks")) {
            // Two count queries run for each bound row while tasks are enabled.
            int noOfTasks = databaseAdapter.getNoOfTasksInCourse(
                    items.getLong(DBAdapter.COLUMN_NO_ROW_ID));
            int noOfPendingTasks = databaseAdapter.getNoOfPendingTasksInCourse(
                    items.getLong(DBAdapter.COLUMN_NO_ROW_ID));

            // With no tasks the line is hidden, and with none pending the done message is shown.
            // Otherwise the count picks singular or plural, so 3 pending gives "3 tasks are
            // pending...".
            if(noOfTasks == 0) {
                holder.tvTemplateCourseTasks.setVisibility(View.GONE);
            } else {
                if (noOfPendingTasks == 0) {
                    holder.tvTemplateCourseTasks.setVisibility(View.VISIBLE);
                    holder.tvTemplateCourseTasks.setText("Hooray! All tasks done...");
                } else {
                    if (noOfPendingTasks == 1) {
                        holder.tvTemplateCourseTasks.setVisibility(View.VISIBLE);
                        holder.tvTemplateCourseTasks.setText(noOfPendingTasks + " task is pending...");
                    } else {
                        holder.tvTemplateCourseTasks.setVisibility(View.VISIBLE);
                        holder.tvTemplateCourseTasks.setText(noOfPendingTasks + " tasks are pending...");
                    }
                }
            }
        } else {
            holder.tvTemplateCourseTasks.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from whichever cursor the last query left, so items must be non-null
        // before the view asks.
        return items.getCount();
    }
}
