package com.dorrolio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dorrolio.android.R;

/**
 * This class is responsible for dealing with semesters operations.
 */
public class Semesters {

    /**
     * Identifies the semesters loader, so it must not clash with other loader IDs used in the same
     * LoaderManager.
     */
    protected static final int LOADER_ID_SEMESTERS_LOADER = 153;

    /**
     * Keys for passing semester data between components.
     */
    public static final String KEY_SEMESTER_ID = "semesterID";
    public static final String KEY_SEMESTER_TITLE = "semesterTitle";

    /**
     * Constant values for the names of spinner items for "All" and "General".
     */
    public static final String SEMESTERS_SPINNER_ALL_TASKS = "All";
    public static final String SEMESTERS_SPINNER_GENERAL_TASKS = "General";

    /**
     * Notes and lectures use the same "All" and "General" labels as tasks, so spinner code that
     * compares against any of these gets the same strings.
     */
    public static final String SEMESTERS_SPINNER_ALL_NOTES = "All";
    public static final String SEMESTERS_SPINNER_GENERAL_NOTES = "General";

    public static final String SEMESTERS_SPINNER_ALL_LECTURES = "All";
    public static final String SEMESTERS_SPINNER_GENERAL_LECTURES = "General";

    //Used with loader (cursor-manager)
    protected static String[] fromFieldNames = new String[] {
            "_id",
            "semesterTitle"
    };

    //Used with loader (cursor-manager)
    protected static int[] toViewIds = new int[] {
            R.id.tvSemesterID,
            R.id.tvSemesterTitle
    };

    /**
     * This method sets the current semester. The current semester is saved in preferences and used when,
     * for example, adding a new course.
     *
     * @param context
     *          the application's context
     * @param semesterID
     *          the ID of the semester to set as the current semester
     */
    public static void setCurrentSemesterID(Context context, long semesterID) {
        //Store the current semester in preferences
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The ID is stored as a String, and getCurrentSemesterID parses it back with
        // Long.parseLong.
        e.putString(context.getResources().getString(R.string.pref_key_current_semester), String.valueOf(semesterID));
        e.commit();
    }

    /**
     * Gets the ID of the current semester.
     *
     * @param context
     *          the application's context
     * @return the current semester's ID, or -1 if it cannot be read
     */
    public static long getCurrentSemesterID(Context context) {
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Stays -1 when the preference is absent, holds a non-numeric string, or cannot be read as
        // either a String or a long.
        long current = -1;
        try {
            try {
                // A long stored under this key makes getString throw ClassCastException, which
                // falls through to getLong. Any other failure, such as NumberFormatException for
                // "abc", is swallowed by the outer catch and leaves -1.
                current = Long.parseLong(getPrefs.getString(
                        context.getResources().getString(R.string.pref_key_current_semester), "-1"));
            } catch(ClassCastException e){
                //The preference may have been stored as a long
                current = getPrefs.getLong(
                        context.getResources().getString(R.string.pref_key_current_semester), -1);
            }
        } catch(Throwable e) {}
        return current;
    }

    /**
     * This method is used to add a new semester term.
     *
     * @param context
     *          the context from which the new intent is launched
     */
    public static void addSemester(Context context) {
        // The context must be an Activity because of the cast. The result comes back to its
        // onActivityResult with request code 3.
        Intent semesterIntent = new Intent(context, AddModifySemesterTerm.class);
        ((Activity) context).startActivityForResult(semesterIntent, AddModifySemesterTerm.KEY_ADD_SEMESTER);
    }

    /**
     * This method is used to view the courses for a certain semester.
     *
     * @param context
     *          the context from which the new intent is launched
     * @param semesterID
     *          the semester ID for which to view courses
     */
    public static void viewSemesterCourses(Context context, long semesterID) {
        Intent intent = new Intent(context, Courses.class);
        Bundle dataToSend = new Bundle();
        // The receiving Courses screen reads the semester under KEY_SEMESTER_ID as a long.
        dataToSend.putLong(KEY_SEMESTER_ID, semesterID);
        intent.putExtras(dataToSend);
        context.startActivity(intent);
    }
}
