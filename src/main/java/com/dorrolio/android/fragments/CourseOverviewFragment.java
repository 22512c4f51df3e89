/*
 * Shows a read-only summary of one course. Each time the page's view is made, readCourse reads the
 * course row, its semester title, the pending-task count and the note and lecture counts into
 * fields, and onCreateView copies those fields into the inflated layout, so the page shows the
 * course as changed on the other tabs.
 * onCreateView also requests a banner ad, whose card is shown or hidden by the load result. It
 * lists each course weight's obtained marks against that weight's total. Menu actions delete or
 * edit the course.
 */
package com.dorrolio.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorrolio.android.R;
import com.dorrolio.android.activities.CourseTabs;
import com.dorrolio.android.activities.Courses;
import com.dorrolio.android.db.DBAdapter;

//This is the overview fragment which once shown will have to be read only
public class CourseOverviewFragment extends Fragment {

    private long courseID;
    /**
     * Display strings prepared once in onCreate; marks and percentage are already formatted to two
     * decimals here, so onCreateView only assigns them.
     */
    private String courseTitle, courseCredits, cSemester, courseMarks, courseTotalMarks, coursePercentage, courseGrade, courseGPA;
    private int coursePendingTasks, courseNotes, courseLectures;

    private TextView courseSemesterField, courseTitleField, courseCreditsField, courseMarksField,
            courseTotalMarksField, coursePercentageField, courseGradeField, courseGPAField;

    private AppCompatActivity baseActivity;

    private TextView tvCourseWeights, tvCourseTasks, tvCourseNotes, tvCourseLectures;

    private DBAdapter databaseAdapter;

    private View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an AppCompatActivity, and the next cast also requires CourseTabs, so
        // attaching this fragment to any other activity throws ClassCastException.
        baseActivity = (AppCompatActivity) getActivity();

        //Get adapter passed in the activity
        databaseAdapter = ((CourseTabs) baseActivity).databaseAdapter;

        //If the activity has no adapter, open a new one
        if (databaseAdapter == null) {
            // This fallback adapter is opened here and used for every later query in this
            // fragment.
            databaseAdapter = new DBAdapter(baseActivity);
            databaseAdapter.open();
        }

        //Initialising variables
        courseID = baseActivity.getIntent().getExtras().getLong("courseID");
    }

    private void readCourse() {
        //Get course details
        Cursor course = databaseAdapter.getFromCourses(courseID);

        // Column positions as read here: 1 semester ID (resolved to a title on the next line), 2
        // title, 3 credits, 4 obtained marks, 5 total marks, 6 grade, 7 GPA.
        courseTitle = course.getString(DBAdapter.COLUMN_NO_COURSE_TITLE);
        cSemester = databaseAdapter.getSemesterTitle(course.getLong(DBAdapter.COLUMN_NO_COURSE_SEMESTER_ID));
        courseCredits = course.getString(DBAdapter.COLUMN_NO_COURSE_CREDIT_HOURS);
        courseMarks = String.format("%.02f", course.getDouble(DBAdapter.COLUMN_NO_COURSE_MARKS));
        courseTotalMarks = course.getString(DBAdapter.COLUMN_NO_COURSE_TOTAL_MARKS);
        // Obtained divided by total, times 100. For example, 45 obtained of a stored total of "60"
        // gives 0.75 * 100, shown as "75.00". The total is parsed from its string form, so it must
        // hold a number; a total of 0, as on a new course, shows "0.00".
        coursePercentage = String.format("%.02f", Double.parseDouble(courseTotalMarks) == 0 ? 0d : (course.getDouble(DBAdapter.COLUMN_NO_COURSE_MARKS) / Double.parseDouble(courseTotalMarks)) * 100);
        courseGrade = course.getString(DBAdapter.COLUMN_NO_COURSE_GRADE);
        courseGPA = course.getString(DBAdapter.COLUMN_NO_COURSE_GPA);

        //Get pending tasks
        coursePendingTasks = databaseAdapter.getNoOfPendingTasksInCourse(courseID);

        //Get notebooks
        Cursor notes = databaseAdapter.getAllFromNotesForCourse(courseID);
        courseNotes = notes.getCount();
        notes.close();

        //Get lectures
        Cursor lectures = databaseAdapter.getAllFromLecturesForCourse(courseID);
        courseLectures = lectures.getCount();
        lectures.close();

        // Closed only after every column read, because a closed cursor can no longer be read.
        course.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readCourse();

        // Initialise views
        fragmentView = inflater.inflate(R.layout.course_tab_overview_fragment, container, false);

        final CardView cvAdView = (CardView) fragmentView.findViewById(R.id.cvAdView);
        AdView mAdView = (AdView) fragmentView.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);

        // The card keeps its layout visibility until a result arrives. A failure sets it to GONE
        // so it takes no space, and a success makes it VISIBLE.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                cvAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                cvAdView.setVisibility(View.VISIBLE);
            }
        });

        courseSemesterField = (TextView) fragmentView.findViewById(R.id.tvCourseSemesterData);
        courseTitleField = (TextView) fragmentView.findViewById(R.id.tvCourseTitleData);
        courseCreditsField = (TextView) fragmentView.findViewById(R.id.tvCourseCreditsData);
        courseMarksField = (TextView) fragmentView.findViewById(R.id.tvCourseMarksData);
        courseTotalMarksField = (TextView) fragmentView.findViewById(R.id.tvCourseTotalMarksData);
        coursePercentageField = (TextView) fragmentView.findViewById(R.id.tvCoursePercentageData);
        courseGradeField = (TextView) fragmentView.findViewById(R.id.tvCourseGradeData);
        courseGPAField = (TextView) fragmentView.findViewById(R.id.tvCourseGPAData);

        tvCourseWeights = (TextView) fragmentView.findViewById(R.id.tvCourseWeights);
        tvCourseTasks = (TextView) fragmentView.findViewById(R.id.tvCourseTasks);
        tvCourseNotes = (TextView) fragmentView.findViewById(R.id.tvCourseNotes);
        tvCourseLectures = (TextView) fragmentView.findViewById(R.id.tvCourseLectures);

        //Setting the course semester, title, and credits
        courseSemesterField.setText(cSemester);
        courseTitleField.setText(courseTitle);
        courseCreditsField.setText(courseCredits);

        //Setting the course marks and total marks fields
        courseMarksField.setText(courseMarks);
        courseTotalMarksField.setText(courseTotalMarks);

        //Setting the course percentage, grade and GPA
        coursePercentageField.setText(coursePercentage);
        courseGradeField.setText(courseGrade);
        courseGPAField.setText(courseGPA);

        //Setting the count of pending tasks
        if (coursePendingTasks == 0) {
            tvCourseTasks.setText("No tasks are pending");
        } else {
            tvCourseTasks.setText(coursePendingTasks + " tasks are pending");
        }

        //Setting the count of notebooks
        tvCourseNotes.setText(courseNotes + " notebooks");

        //Setting te count of lectures
        tvCourseLectures.setText(courseLectures + " lectures");

        //ObtainedMarks and TotalMarks of all categories
        StringBuilder stringBuilder = new StringBuilder();

        // One row per weight category of this course; column 0 is its ID, 3 its title and 4 its
        // total weight.
        Cursor cursor = databaseAdapter.getAllFromCourseWeightsForCourse(courseID);

        if (cursor.moveToFirst()) {
            //Variables
            long courseWeightID;
            String courseWeightTitle;
            int elementTotalWeight;
            double obtainedMarksInCourseWeight;

            //Iterate the cursor and calculate marks and weights
            do {
                courseWeightID = cursor.getLong(DBAdapter.COLUMN_NO_ROW_ID);
                courseWeightTitle = cursor.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_TITLE);
                elementTotalWeight = cursor.getInt(DBAdapter.COLUMN_NO_COURSE_WEIGHT_VALUE);
                // Obtained marks are not read from the weight row. They are computed by
                // CourseWeightsFragment from the entries belonging to this weight ID.
                obtainedMarksInCourseWeight = CourseWeightsFragment.calculateObtainedMarksInCourseWeightFromWeightEntries(baseActivity, databaseAdapter, courseWeightID);

                // Each entry becomes a line such as "Quizzes: 12.50 out of 20" plus a newline.
                // After the loop, the last character is cut off so the text does not end in a
                // blank line. This step needs at least one entry, which the moveToFirst check
                // guarantees.
                stringBuilder.append(courseWeightTitle + ": ").append(String.format("%.02f", obtainedMarksInCourseWeight) + " out of " + elementTotalWeight + "\n");

            } while (cursor.moveToNext());

            //Setting the string with marks and weights to the textView
            tvCourseWeights.setText(stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1));
        } else {
            // With no weight rows, the section is hidden rather than shown empty.
            tvCourseWeights.setVisibility(View.GONE);
        }

        // Closed on both branches, whether or not any weights were found.
        cursor.close();

        return fragmentView;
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
        inflater.inflate(R.menu.menu_course_overview_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_delete_course:
                // After deleteCourseRecords returns, the activity is finished, which closes the
                // tabs for this course.
                Courses.deleteCourseRecords(baseActivity, null, -1, courseID, databaseAdapter);
                baseActivity.finish();
                break;
            case R.id.action_edit_course:
                Courses.modifyCourse(baseActivity, -1, courseID);
                break;
        }
        // Both handled cases still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }
}
