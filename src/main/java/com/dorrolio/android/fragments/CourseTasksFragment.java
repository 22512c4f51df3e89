/*
 * Lists the to-do tasks of the course whose ID comes in the activity's intent, using a
 * TasksRecyclerViewCursorAdapter built with mode 3 and the course title. onCreate resolves the
 * database adapter, the course ID and the semester ID. onCreateView builds the list and the count
 * header, and onResume requeries so changes made elsewhere appear on return. Menu actions add a
 * task for this course or delete all of its tasks.
 */
package com.dorrolio.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.CourseTabs;
import com.dorrolio.android.activities.Tasks;
import com.dorrolio.android.adapters.TasksRecyclerViewCursorAdapter;
import com.dorrolio.android.db.DBAdapter;

public class CourseTasksFragment extends Fragment {

    /**
     * Read in onCreate from the launching intent. The semester ID is looked up from it so that
     * addTask receives both.
     */
    long courseID;
    long semesterID;

    private AppCompatActivity baseActivity;
    private TextView tvNoOfTasks;
    private RecyclerView rvTasksFromDB;

    TasksRecyclerViewCursorAdapter tasksRecyclerViewCursorAdapter;

    private DBAdapter databaseAdapter;

    private View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = (AppCompatActivity) getActivity();

        //Get adapter passed in the activity
        databaseAdapter = ((CourseTabs) baseActivity).databaseAdapter;

        //If the activity has no adapter, open a new one
        if (databaseAdapter == null) {
            // Same fallback as the other course tabs: a new adapter is opened only when CourseTabs
            // supplied none.
            databaseAdapter = new DBAdapter(baseActivity);
            databaseAdapter.open();
        }

        courseID = baseActivity.getIntent().getExtras().getLong("courseID");
        semesterID = databaseAdapter.getCourseSemesterID(courseID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialise views
        fragmentView = inflater.inflate(R.layout.course_tab_course_todo_tasks, container, false);

        tvNoOfTasks = (TextView) fragmentView.findViewById(R.id.tvNoOfToDoTasks);

        rvTasksFromDB = (RecyclerView) fragmentView.findViewById(R.id.rvTasksFromDB);
        // Fixed size lets RecyclerView skip relayout of itself when item content changes.
        rvTasksFromDB.setHasFixedSize(true);
        rvTasksFromDB.setLayoutManager(new LinearLayoutManager(baseActivity));
        rvTasksFromDB.setItemAnimator(new DefaultItemAnimator());
        //3 selects the tasks of a single course
        tasksRecyclerViewCursorAdapter = new TasksRecyclerViewCursorAdapter(baseActivity, databaseAdapter, TasksRecyclerViewCursorAdapter.REQUEST_COURSE_TASKS, databaseAdapter.getCourseTitle(courseID), R.layout.template_course_todo_tasks_list_item);
        // Mode 3 with the course title limits the list to this course's tasks.
        rvTasksFromDB.setAdapter(tasksRecyclerViewCursorAdapter);

        // Header count, e.g. 4 rows gives "(4) Tasks".
        tvNoOfTasks.setText(String.format("(%d) Tasks", tasksRecyclerViewCursorAdapter.getItemCount()));

        if (tasksRecyclerViewCursorAdapter.getItemCount() == 0){
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requeries with the same mode and title used at creation, then refreshes the header.
        // onResume runs after onCreateView, so both the adapter and tvNoOfTasks already exist
        // here.
        tasksRecyclerViewCursorAdapter.repopulateItems(TasksRecyclerViewCursorAdapter.REQUEST_COURSE_TASKS, databaseAdapter.getCourseTitle(courseID));

        tvNoOfTasks.setText(String.format("(%d) Tasks", tasksRecyclerViewCursorAdapter.getItemCount()));
    }

    /**
     * Closes the adapter onCreate opened when the host had none; the host's own adapter is left
     * to the host.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (databaseAdapter != ((CourseTabs) baseActivity).databaseAdapter) {
            databaseAdapter.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_course_todo_tasks_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_todo_task:
                // The semester and course IDs resolved in onCreate are passed so the new task
                // belongs to this course.
                Tasks.addTask(baseActivity, semesterID, courseID);
                break;
            case R.id.action_delete_all_todo_tasks:
               // The list adapter is handed over together with the course ID and database adapter.
               Tasks.deleteAllTasksOfCourse(baseActivity, tasksRecyclerViewCursorAdapter, courseID, databaseAdapter);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
