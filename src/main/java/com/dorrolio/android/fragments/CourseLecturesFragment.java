/*
 * Shows one course's lectures as a tab of the CourseTabs screen. onCreate finds the course id in
 * the host's intent, reuses the host's database adapter or opens one, and looks up the course's
 * semester. onCreateView builds the list adapter and a count label, and onResume re-queries both
 * so the list matches the database whenever the tab returns. The options menu records a new
 * lecture or deletes all of the course's lectures.
 */
package com.dorrolio.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.dorrolio.android.activities.Lectures;
import com.dorrolio.android.adapters.LecturesRecyclerViewCursorAdapter;
import com.dorrolio.android.db.DBAdapter;

public class CourseLecturesFragment extends Fragment {
    //Views
    private Activity baseActivity;
    private View fragmentView;
    private TextView tvNoOfLectures;
    RecyclerView rvLecturesFromDB;
    LecturesRecyclerViewCursorAdapter lecturesRecyclerViewCursorAdapter;

    long semesterID, courseID;
    private DBAdapter databaseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseActivity = getActivity();

        // The cast means the host must be a CourseTabs; when its adapter is null a separate
        // connection is opened for this fragment.
        databaseAdapter = ((CourseTabs)baseActivity).databaseAdapter;

        if(databaseAdapter == null) {
            databaseAdapter = new DBAdapter(baseActivity);
            databaseAdapter.open();
        }

        //Get the current course ID
        courseID = baseActivity.getIntent().getExtras().getLong("courseID");
        // The semester id is looked up once here and only used when recording a new lecture.
        semesterID = databaseAdapter.getCourseSemesterID(courseID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.course_tab_course_lectures, container, false);

        //Initialize Views
        tvNoOfLectures = (TextView) fragmentView.findViewById(R.id.tvNoOfLectures);

        //Lecture List Recycler View
        rvLecturesFromDB = (RecyclerView) fragmentView.findViewById(R.id.rvLecturesFromDB);
        rvLecturesFromDB.setHasFixedSize(true);      //Set the size of the recycler view to fixed
        rvLecturesFromDB.setLayoutManager(new LinearLayoutManager(baseActivity));
        rvLecturesFromDB.setItemAnimator(new DefaultItemAnimator());

        // The list is requested with code 3 and the course title as its query; onResume sends the
        // same pair so refreshes stay on this course.
        lecturesRecyclerViewCursorAdapter = new LecturesRecyclerViewCursorAdapter(
                baseActivity,
                databaseAdapter,
                LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_LECTURES,
                databaseAdapter.getCourseTitle(courseID),
                R.layout.template_course_lecture_list_item
        );

        rvLecturesFromDB.setAdapter(lecturesRecyclerViewCursorAdapter);
        // The label reflects the count at creation, for example 4 rows gives "(4) Lectures";
        // onResume rewrites it after each refresh.
        tvNoOfLectures.setText(String.format("(%d) Lectures", lecturesRecyclerViewCursorAdapter.getItemCount()));

        if(lecturesRecyclerViewCursorAdapter.getItemCount() == 0) {}

        return fragmentView;
    }

    /**
     * Re-running the query on every resume picks up lectures added or removed while the fragment
     * was paused; the count is read only after the cursor has been replaced.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Refresh the list
        lecturesRecyclerViewCursorAdapter.repopulateItems(
                LecturesRecyclerViewCursorAdapter.REQUEST_COURSE_LECTURES,
                databaseAdapter.getCourseTitle(courseID)
        );

        tvNoOfLectures.setText(String.format("(%d) Lectures", lecturesRecyclerViewCursorAdapter.getItemCount()));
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

        inflater.inflate(R.menu.menu_course_lectures_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items break out to the super call, so the base class result is returned for them
        // too.
        switch (item.getItemId()) {
            case R.id.action_record_lecture:
                //Record a lecture
                Lectures.addLecture(baseActivity, semesterID, courseID);
                break;

            case R.id.action_delete_all_lectures:
                Lectures.deleteAllLecturesOfCourse(
                        baseActivity,
                        lecturesRecyclerViewCursorAdapter,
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
