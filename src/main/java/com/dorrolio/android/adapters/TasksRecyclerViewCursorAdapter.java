/*
 * Shows task rows from a database cursor in a RecyclerView and lets the user act on them. A
 * request code and query pick which task query fills the cursor, and every change re-runs that
 * query instead of editing rows in place. A tap either toggles a task's completion or, in the
 * pending list, opens the Tasks screen for its course. A long press opens a dialog to modify,
 * delete or share the task. The inner ViewHolder reads the same cursor as the adapter, so each
 * bind and click first moves that cursor to its own row.
 */
package com.dorrolio.android.adapters;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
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
import com.dorrolio.android.activities.Tasks;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.GlobalActions;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TasksRecyclerViewCursorAdapter extends RecyclerView.Adapter<TasksRecyclerViewCursorAdapter.ViewHolder> {
    /**
     * Current query result. Rows are read by fixed column index: 0 task id, 2 course id, 3 title,
     * 4 due date as epoch milliseconds stored as text, 5 status where 1 means completed.
     */
    private Cursor items;
    private Context context;
    private DBAdapter databaseAdapter;
    private int itemLayoutTemplate;

    public static final String KEY_TASK_POSITION_IN_RECYCLER_VIEW = "com.dorrolio.android.adapters.key.TASK_POSITION_IN_RECYCLER_VIEW";

    //Tasks request codes
    public static final int REQUEST_ALL_TASKS = 0;
    public static final int REQUEST_GENERAL_TASKS = 1;
    public static final int REQUEST_SEMESTER_TASKS = 2;
    public static final int REQUEST_COURSE_TASKS = 3;
    public static final int REQUEST_SEARCH_TASKS = 4;
    public static final int REQUEST_UNDONE_TASKS = 5;

    //Tasks request queries
    public static final String QUERY_ALL_TASKS = "com.dorrolio.android.adapters.query.ALL_TASKS";

    //Tasks request key
    private int tasksRequestCode;
    private String tasksRequestQuery;

    /**
     * Uses the given cursor as is, while the request code keeps its default 0 (REQUEST_ALL_TASKS),
     * so a later reinitializeItems swaps this cursor for all tasks.
     */
    public TasksRecyclerViewCursorAdapter(Context context, DBAdapter databaseAdapter, Cursor items, int itemLayoutTemplate) {
        this.context = context;
        this.databaseAdapter = databaseAdapter;
        this.items = items;
        this.itemLayoutTemplate = itemLayoutTemplate;
    }

    /**
     * Runs the query at once through databaseAdapter, so the adapter has rows before it is
     * attached.
     */
    public TasksRecyclerViewCursorAdapter(Context context, DBAdapter databaseAdapter, int tasksRequestCode, String tasksRequestQuery, int itemLayoutTemplate) {
        this.context = context;
        this.databaseAdapter = databaseAdapter;
        this.tasksRequestCode = tasksRequestCode;
        this.tasksRequestQuery = tasksRequestQuery;
        this.itemLayoutTemplate = itemLayoutTemplate;

        initializeItems();
    }

    /**
     * Leaves items unset; repopulateItems must run before the RecyclerView asks for a count or
     * binds, since getItemCount reads the cursor directly.
     */
    public TasksRecyclerViewCursorAdapter(Context context, DBAdapter databaseAdapter, int itemLayoutTemplate) {
        this.context = context;
        this.databaseAdapter = databaseAdapter;
        this.itemLayoutTemplate = itemLayoutTemplate;
    }

    /**
     * Each notify method re-queries first so the cursor already holds the new rows when
     * RecyclerView rebinds the animated position; notifying first would bind stale data.
     */
    public void notifyTaskAdded(int taskPosition) {
        reinitializeItems();
        notifyItemInserted(taskPosition);
    }

    public void notifyTaskRemoved(int taskPosition) {
        reinitializeItems();
        notifyItemRemoved(taskPosition);
    }

    public void notifyTaskChanged(int taskPosition) {
        reinitializeItems();
        notifyItemChanged(taskPosition);
    }

    /**
     * repopulateItems switches the list to the given request and already signals a full data
     * change.
     */
    public void notifyTasksDeleted(int tasksRequestCode, String tasksRequestQuery) {
        repopulateItems(tasksRequestCode, tasksRequestQuery);
        notifyItemRangeRemoved(0, 0);
    }

    /**
     * Replaces items with a fresh cursor for the current request. General and semester requests
     * both turn the query into a semester id through getSemesterID, course requests turn it into a
     * course id, and search passes the text straight through. An unknown code leaves the previous
     * cursor in place; a replaced cursor is closed.
     */
    private void initializeItems() {
        Cursor previousItems = items;
        switch (tasksRequestCode) {
            case REQUEST_ALL_TASKS:
                items = databaseAdapter.getAllFromTasks();
                break;

            case REQUEST_GENERAL_TASKS:
                items = databaseAdapter.getAllFromTasksForSemester(
                        databaseAdapter.getSemesterID(tasksRequestQuery)
                );
                break;

            case REQUEST_SEMESTER_TASKS:
                items = databaseAdapter.getAllFromTasksForSemester(
                        databaseAdapter.getSemesterID(tasksRequestQuery)
                );
                break;

            case REQUEST_COURSE_TASKS:
                items = databaseAdapter.getAllFromTasksForCourse(
                        databaseAdapter.getCourseID(tasksRequestQuery)
                );
                break;

            case REQUEST_SEARCH_TASKS:
                items = databaseAdapter.searchInTasks(tasksRequestQuery);
                break;

            case REQUEST_UNDONE_TASKS:
                items = databaseAdapter.getPendingTasks();
                break;

            default:
                break;
        }
        if (previousItems != null && previousItems != items) {
            previousItems.close();
        }
    }

    //Setters
    public void reinitializeItems() {
        initializeItems();
    }

    /**
     * Fields are set before the query runs, then notifyDataSetChanged rebinds every visible row
     * against the new cursor.
     */
    public void repopulateItems(int tasksRequestCode, String tasksRequestQuery) {
        this.tasksRequestCode = tasksRequestCode;
        this.tasksRequestQuery = tasksRequestQuery;

        initializeItems();

        notifyDataSetChanged();
    }

    //Getters
    public int getTasksRequestCode() {
        return tasksRequestCode;
    }

    public String getTasksRequestQuery() {
        return tasksRequestQuery;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutTemplate, parent, false);
        return new ViewHolder(v, context, databaseAdapter);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every read below depends on this move, because the cursor is shared with the click
        // handlers.
        items.moveToPosition(position);
        String date = items.getString(DBAdapter.COLUMN_NO_TASK_DATE);

        // The pattern is read from the pref_entries_date_format setting on each bind, falling back
        // to a weekday, month, day and year pattern when unset.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String dateFormat = sharedPref.getString("pref_entries_date_format", "EEEE, MMMM d, yyyy");

        holder.tvTemplateTaskDate.setText(new SimpleDateFormat(dateFormat).format(new Date(Long.parseLong(date))));

        // In the pending list titles stay on one line and scroll as a marquee instead of wrapping;
        // other lists wrap them again, as a recycled holder may have been single-line.
        if(tasksRequestCode == REQUEST_UNDONE_TASKS) {
            holder.tvTemplateTaskTitle.setSingleLine(true);
            holder.tvTemplateTaskTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        } else {
            holder.tvTemplateTaskTitle.setSingleLine(false);
            holder.tvTemplateTaskTitle.setEllipsize(null);
        }
        holder.tvTemplateTaskTitle.setText(items.getString(DBAdapter.COLUMN_NO_TASK_TITLE));

        // Both branches set color and visibility of every view because holders are recycled; a row
        // once bound as completed would otherwise keep its gray text, hidden date and done icon
        // when reused for an open task.
        int status = items.getInt(DBAdapter.COLUMN_NO_TASK_STATUS);
        if(status == 1) {
            //If the task is completed
            holder.tvTemplateTaskTitle.setTextColor(Color.LTGRAY);
            holder.tvTemplateTaskTitle.setSingleLine();
            holder.tvTemplateTaskTitle.setEllipsize(TextUtils.TruncateAt.END);
            holder.tvTemplateTaskDate.setTextColor(Color.LTGRAY);
            holder.tvTemplateTaskDate.setVisibility(View.GONE);

            holder.ivTaskDone.setVisibility(View.VISIBLE);

        } else {
            holder.tvTemplateTaskTitle.setTextColor(context.getResources().getColor(R.color.colorSchemeDarker));
            holder.tvTemplateTaskDate.setTextColor(context.getResources().getColor(R.color.colorSchemeTextBody));
            holder.tvTemplateTaskDate.setVisibility(View.VISIBLE);

            holder.ivTaskDone.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.getCount();
    }

    /**
     * Inner rather than static, so its handlers read the outer cursor and request code and can
     * call notifyTaskChanged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView tvTemplateTaskTitle;
        public TextView tvTemplateTaskDate;
        public ImageView ivTaskDone;

        View parentView;

        Context context;
        DBAdapter databaseAdapter;

        public ViewHolder(View itemView, Context context, DBAdapter databaseAdapter) {
            super(itemView);

            this.context = context;
            this.databaseAdapter = databaseAdapter;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            parentView = itemView;
            tvTemplateTaskTitle = (TextView) itemView.findViewById(R.id.tvTemplateTaskTitle);
            tvTemplateTaskDate = (TextView) itemView.findViewById(R.id.tvTemplateTaskDate);
            ivTaskDone = (ImageView) itemView.findViewById(R.id.ivTaskDone);
        }

        @Override
        public void onClick(View v) {
            // The adapter position doubles as the cursor row index.
            final int taskPosition = getAdapterPosition();
            // The row is not known while a layout update is pending.
            if(taskPosition == RecyclerView.NO_POSITION) {
                return;
            }
            items.moveToPosition(taskPosition);

            // In the pending list a tap opens the Tasks screen for the task's course, taken from
            // column 2; in every other list it toggles completion.
            if(tasksRequestCode == REQUEST_UNDONE_TASKS) {
                Intent intentTasks = new Intent(context, Tasks.class);

                intentTasks.putExtra("courseID", items.getLong(DBAdapter.COLUMN_NO_TASK_COURSE_ID));

                context.startActivity(intentTasks);
            }

            else {
                // Status 0 becomes completed and any other value becomes open; notifyTaskChanged
                // then re-queries so the rebound row shows the new state.
                final long taskId = items.getLong(DBAdapter.COLUMN_NO_ROW_ID);
                int status = items.getInt(DBAdapter.COLUMN_NO_TASK_STATUS);

                //Toggle task state
                if(status == 0) {
                    databaseAdapter.setTaskStatus(taskId, true);

                } else {
                    databaseAdapter.setTaskStatus(taskId, false);
                }

                notifyTaskChanged(taskPosition);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Position and id are captured now because the dialog listener runs later, after other
            // binds may have moved the shared cursor.
            final int taskPosition = getAdapterPosition();
            if(taskPosition == RecyclerView.NO_POSITION) {
                return false;
            }
            items.moveToPosition(taskPosition);
            final long taskID = items.getLong(DBAdapter.COLUMN_NO_ROW_ID);
            final String taskTitle = items.getString(DBAdapter.COLUMN_NO_TASK_TITLE);
            final long taskDate = items.getLong(DBAdapter.COLUMN_NO_TASK_DATE);

            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index of the chosen entry in R.array.tasks_long_click_options,
                    // so these cases must follow that array's order.
                    switch (which) {
                        case 0:
                            Tasks.modifyTask(context, taskPosition, taskID);
                            break;

                        case 1:
                            Tasks.deleteTask(context, TasksRecyclerViewCursorAdapter.this, taskPosition, taskID, databaseAdapter);
                            break;

                        case 2:
                            // Share text formats the due date with a fixed pattern rather than the
                            // user's date setting.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            intent.setType("text/*");

                            intent.putExtra(Intent.EXTRA_SUBJECT, "Task - via " + context.getResources().getString(R.string.app_name));
                            intent.putExtra(Intent.EXTRA_TITLE, "Task - via " + context.getResources().getString(R.string.app_name));
                            intent.putExtra(Intent.EXTRA_TEXT, "Task: " + taskTitle
                                    + "\nDue date: " + new SimpleDateFormat("EEEE, MMMM d, yyyy")
                                    .format(new Date(taskDate))
                                    + "\n\nI'm using " + context.getResources().getString(R.string.app_name)
                                    + " Android App! :)"
                            );

                            context.startActivity(intent);

                            break;

                        default:
                            break;
                    }
                }
            };

            DialogFragment tasksOnLongClickDialog = GlobalActions.StaticDialogFragment.newOptionsInstance("Select an option for task", R.array.tasks_long_click_options, onClickListener);

            // The cast requires the context given to the adapter to be an AppCompatActivity.
            tasksOnLongClickDialog.show(((AppCompatActivity)context).getFragmentManager(), "tasksOnLongClickDialog");

            // Returning true consumes the long press, so no tap toggle follows it.
            return true;
        }
    }
}
