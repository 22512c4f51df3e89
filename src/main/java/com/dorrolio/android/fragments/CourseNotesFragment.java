/*
 * Shows one course's notebooks as a tab of the CourseTabs screen. onCreate reads the course id
 * from the host's intent, takes the host's database adapter or opens its own, and finds the
 * course's semester. onCreateView builds the list adapter and a count label, and onResume
 * re-queries both so the tab always shows current data. The options menu adds a notebook or
 * deletes all notebooks of the course.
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
import com.dorrolio.android.activities.Notebooks;
import com.dorrolio.android.adapters.NotesRecyclerViewCursorAdapter;
import com.dorrolio.android.db.DBAdapter;

public class CourseNotesFragment extends Fragment {
    //Views
    private AppCompatActivity baseActivity;
    private View fragmentView;
    private TextView tvNoOfNotes;
    private RecyclerView rvNotesFromDB;

    //Adapters
    NotesRecyclerViewCursorAdapter notesRecyclerViewCursorAdapter;

    long semesterID, courseID;
    private DBAdapter databaseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseActivity = (AppCompatActivity) getActivity();

        // Casting to CourseTabs makes that host a requirement; a null adapter there leads to a
        // separate connection opened here.
        databaseAdapter = ((CourseTabs)baseActivity).databaseAdapter;

        if(databaseAdapter == null) {
            databaseAdapter = new DBAdapter(baseActivity);
            databaseAdapter.open();
        }

        //Get the current course ID
        courseID = baseActivity.getIntent().getExtras().getLong("courseID");
        // Looked up once and used only when adding a new notebook.
        semesterID = databaseAdapter.getCourseSemesterID(courseID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.course_tab_course_notes, container, false);

        //Initialize Views
        tvNoOfNotes = (TextView) fragmentView.findViewById(R.id.tvNoOfNotes);

        //Note List Recycler View
        rvNotesFromDB = (RecyclerView) fragmentView.findViewById(R.id.rvNotesFromDB);
        rvNotesFromDB.setHasFixedSize(true);      //Set the size of the recycler view to fixed
        rvNotesFromDB.setLayoutManager(new LinearLayoutManager(baseActivity));
        rvNotesFromDB.setItemAnimator(new DefaultItemAnimator());

        // Code 3 with the course title as query selects this course's notebooks; onResume repeats
        // the same pair so refreshes stay on this course.
        notesRecyclerViewCursorAdapter = new NotesRecyclerViewCursorAdapter(
                baseActivity,
                databaseAdapter,
                NotesRecyclerViewCursorAdapter.REQUEST_COURSE_NOTES,
                databaseAdapter.getCourseTitle(courseID),
                R.layout.template_course_note_list_item
        );

        rvNotesFromDB.setAdapter(notesRecyclerViewCursorAdapter);
        // Counts rows at creation, for example 2 rows gives "(2) Notebooks"; onResume rewrites the
        // label after each refresh.
        tvNoOfNotes.setText(String.format("(%d) Notebooks", notesRecyclerViewCursorAdapter.getItemCount()));

        if(notesRecyclerViewCursorAdapter.getItemCount() == 0) {}

        return fragmentView;
    }

    /**
     * Re-querying on each resume shows notebooks added or deleted while the fragment was paused,
     * and the label is updated only after the new cursor is in place.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Refresh the list
        notesRecyclerViewCursorAdapter.repopulateItems(
                NotesRecyclerViewCursorAdapter.REQUEST_COURSE_NOTES,
                databaseAdapter.getCourseTitle(courseID)
        );

        tvNoOfNotes.setText(String.format("(%d) Notebooks", notesRecyclerViewCursorAdapter.getItemCount()));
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

        inflater.inflate(R.menu.menu_course_notebooks_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items still fall through to the super call, so its result is returned for every
        // item.
        switch (item.getItemId()) {
            case R.id.action_add_notebook:
                //Add a notebook
                Notebooks.addNote(baseActivity, semesterID, courseID);
                break;

            case R.id.action_delete_all_notebooks:
                Notebooks.deleteAllNotesOfCourse(
                        baseActivity,
                        notesRecyclerViewCursorAdapter,
                        courseID,
                        databaseAdapter
                );
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
