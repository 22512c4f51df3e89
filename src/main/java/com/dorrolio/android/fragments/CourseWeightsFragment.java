/*
 * Shows and edits the graded entries of one course weight category, such as a set of quizzes,
 * inside a course tab hosted by CourseTabs. onCreate reads the category ID and title from the
 * fragment arguments and the course ID from the host activity's intent. onCreateView then binds
 * the list and summary labels through populateListViewFromDB. Add, edit and delete actions go
 * through dialogs. Each confirmed change writes to DBAdapter, recomputes the course's marks, grade
 * and GPA with updateCourseMarksGradeAndGPA, and only then refreshes the list, so the GPA label
 * shows the new value. The static helpers find the tab of the category they were given through
 * its ID.
 */
package com.dorrolio.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.CourseTabs;
import com.dorrolio.android.adapters.CourseElementsCursorAdapter;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.settings.SettingsActivity;
import com.dorrolio.android.util.GlobalActions;

import java.util.HashMap;
import java.util.Map;

public class CourseWeightsFragment extends Fragment {

    /**
     * Argument keys that callers must put in the fragment's arguments Bundle. onCreate reads the
     * category ID as a long and the title as a string; the title later labels the menu and is made
     * singular for the dialogs.
     */
    public static final String KEY_COURSE_WEIGHT_ID = "com.dorrolio.android.key.COURSE_WEIGHT_ID";
    public static final String KEY_COURSE_WEIGHT_TITLE = "com.dorrolio.android.key.COURSE_WEIGHT_TITLE";

    /**
     * Filled once in onCreate. semesterID and courseID are passed unchanged to the entry update,
     * so an edited row keeps this fragment's course and semester.
     */
    long courseWeightID, semesterID, courseID;
    String courseWeightTitle, courseTotalMarks;

    /**
     * Each category's tab view by category ID, so that the static populateListViewFromDB
     * refreshes the tab of the category it was given while several tabs exist.
     */
    private static Map<Long, View> weightTabViews = new HashMap<>();
    private ListView elementsList;

    private View fragmentView;
    private Activity baseActivity;
    private DBAdapter databaseAdapter;
    SharedPreferences getPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = getActivity();
        getPrefs = PreferenceManager.getDefaultSharedPreferences(baseActivity);
        // Reuses the host activity's adapter, which requires the fragment to be attached to a
        // CourseTabs activity; with any other host the cast throws ClassCastException.
        databaseAdapter = ((CourseTabs)baseActivity).databaseAdapter;

        // When the host has no adapter yet, this fragment opens its own so that the queries below
        // have a connection.
        if (databaseAdapter == null) {databaseAdapter = new DBAdapter(baseActivity);databaseAdapter.open();}

        courseWeightID = getArguments().getLong(KEY_COURSE_WEIGHT_ID);
        courseWeightTitle = getArguments().getString(KEY_COURSE_WEIGHT_TITLE);
        // Requires the host intent to carry a "courseID" long extra; the semester is then looked
        // up from that course.
        courseID = baseActivity.getIntent().getExtras().getLong("courseID");
        semesterID = databaseAdapter.getCourseSemesterID(courseID);
        // Read as a string from the default shared preferences, falling back to "100" when the
        // preference is unset.
        courseTotalMarks = getPrefs.getString("pref_default_total_marks", "100");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout and keep a reference to it in fragmentView
        fragmentView = inflater.inflate(R.layout.course_tab_course_elements, container, false);

        // Registered before populateListViewFromDB, which finds this tab's views through it.
        weightTabViews.put(courseWeightID, fragmentView);
        elementsList = (ListView) fragmentView.findViewById(R.id.lvCourseElementFromDB);

        populateListViewFromDB(baseActivity, courseWeightID, databaseAdapter);
        registerOnItemClicks();
        registerOnItemLongClicks();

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

    /**
     * Rebuilds the list from scratch on each call, with a new adapter over a fresh cursor, so
     * callers invoke it after every insert, update or delete instead of notifying the old adapter.
     * It also refreshes the three summary labels from the category row and the course row.
     */
    private static void populateListViewFromDB(Context context, long courseWeightID, DBAdapter databaseAdapter){
        View weightTabView = weightTabViews.get(courseWeightID);
        ListView elementsList = (ListView) weightTabView.findViewById(R.id.lvCourseElementFromDB);
        TextView tvNoOfElements = (TextView) weightTabView.findViewById(R.id.tvNoOfElements);
        TextView tvCourseMarks = (TextView) weightTabView.findViewById(R.id.tvCourseObtainedMarks);
        TextView tvWeightageMarks = (TextView) weightTabView.findViewById(R.id.tvWeightageMarks);
        Cursor cursor = databaseAdapter.getAllFromCourseWeightEntriesForCourseWeight(courseWeightID);
        ((Activity)context).startManagingCursor(cursor);

        // Column names and target view IDs pair by position, so the first name fills the first
        // view and so on. Both arrays must keep the same length and order.
        String[] fromFieldNames = {
                "_id",
                "courseWeightEntryNo",
                "courseWeightEntryDate",
                "courseWeightEntryDescription",
                "courseWeightEntryMarks",
                "courseWeightEntryTotalMarks"
        };

        int[] toViewIds = {
                R.id.tvTemplateElementID,
                R.id.tvTemplateElementNo,
                R.id.tvTemplateElementDate,
                R.id.tvTemplateElementDescription,
                R.id.tvTemplateElementMarks,
                R.id.tvTemplateElementTotalMarks
        };

        SimpleCursorAdapter myCursorAdapter;
        myCursorAdapter = new CourseElementsCursorAdapter(
                context,
                R.layout.template_course_element_list_item,
                cursor,
                fromFieldNames,
                toViewIds,
                Integer.MIN_VALUE
        );
        elementsList.setAdapter(myCursorAdapter);

        // Category row columns are read by position: 2 is the course ID, 3 the title and 4 the
        // total weight of the category.
        Cursor courseWeight = databaseAdapter.getFromCourseWeights(courseWeightID);
        String courseWeightTitle = courseWeight.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_TITLE);
        int  elementTotalWeight = courseWeight.getInt(DBAdapter.COLUMN_NO_COURSE_WEIGHT_VALUE);
        long courseID = courseWeight.getLong(DBAdapter.COLUMN_NO_COURSE_WEIGHT_COURSE_ID);
        courseWeight.close();

        // With three entries and the title "Quizzes" this reads "(3) Quizzes". The count comes
        // from the adapter, so it matches the rows now shown.
        tvNoOfElements.setText(String.format("(%d) %s", myCursorAdapter.getCount(), courseWeightTitle));
        double obtainedMarksInCourseWeight = calculateObtainedMarksInCourseWeightFromWeightEntries(context, databaseAdapter, courseWeightID);
        // The obtained weight is printed with two decimals, for example "Weight: 7.50 out of 10".
        tvWeightageMarks.setText("Weight: " + String.format("%.02f", obtainedMarksInCourseWeight) + " out of " + elementTotalWeight);
        // Column 7 of the course row is the stored GPA string, which updateCourseMarksGradeAndGPA
        // writes before callers refresh the list.
        Cursor course = databaseAdapter.getFromCourses(courseID);
        tvCourseMarks.setText(String.format("Course GPA: %s", course.getString(DBAdapter.COLUMN_NO_COURSE_GPA)));
        course.close();

    }


    /**
     * Sums the obtained and total marks over all entries of the category and scales their ratio by
     * the category's weight. It returns 0 when the entry cursor is already past its last row.
     */
    public static double calculateObtainedMarksInCourseWeightFromWeightEntries(Context context, DBAdapter databaseAdapter, long courseWeightID) {
        double marks, totalMarks;
        marks = totalMarks = 0;
        double elementFinalObtainedMarks = 0;
        Cursor cursor = databaseAdapter.getAllFromCourseWeightEntriesForCourseWeight(courseWeightID);
        ((Activity) context).startManagingCursor(cursor);
        if (!cursor.isAfterLast()) {
            // The do/while reads the current row before advancing, so the first row is counted
            // without a separate move.
            do {
                marks += cursor.getDouble(cursor.getColumnIndex("courseWeightEntryMarks"));
                totalMarks += cursor.getDouble(cursor.getColumnIndex("courseWeightEntryTotalMarks"));
            } while(cursor.moveToNext());

            Cursor courseWeight = databaseAdapter.getFromCourseWeights(courseWeightID);
            ((Activity)context).startManagingCursor(courseWeight);
            int  elementTotalWeight = courseWeight.getInt(courseWeight.getColumnIndex("courseWeightValue"));

            // Example: entries of 8/10 and 7/10 give 15/20 = 0.75, and with a category weight of
            // 10 this yields 7.5. Totals are pooled across entries, so an entry with a larger
            // total counts for more. Entries whose totals are all 0 give 0.
            elementFinalObtainedMarks = totalMarks == 0 ? 0 : (marks/totalMarks) * elementTotalWeight;
        }
        return elementFinalObtainedMarks;
    }


    /**
     * A short tap opens the edit dialog directly, prefilled from the tapped row.
     */
    private void registerOnItemClicks(){
        elementsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is the cursor moved to the tapped position, so the positional
                // reads below come from that row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                baseActivity.startManagingCursor(cursor);

                // Entry row columns as read here: 0 is the ID, 4 the timestamp, 5 the entry
                // number, 6 the description, 7 the obtained marks and 8 the total marks. The add
                // dialog also reads column 5 as the number.
                long elementID = cursor.getLong(DBAdapter.COLUMN_NO_ROW_ID);
                long timeStamp = cursor.getLong(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_DATE);
                String elementNumber = cursor.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_NO);
                String description = cursor.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_DESCRIPTION);
                String marks = cursor.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_MARKS);
                String totalMarks = cursor.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_TOTAL_MARKS);

                editElement(elementID, timeStamp, elementNumber, description, marks, totalMarks);
            }
        });
    }

    /**
     * A long press offers edit or delete in an options dialog titled with the singular category
     * name and the entry number, for example "Select an option for: Quiz 3".
     */
    private void registerOnItemLongClicks() {

        elementsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                baseActivity.startManagingCursor(cursor);

                // Copied into final locals because the dialog callback runs later, after the
                // cursor may have moved to another row.
                final long elementID = cursor.getLong(DBAdapter.COLUMN_NO_ROW_ID);
                final long elementTimeStamp = cursor.getLong(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_DATE);
                final String elementNumber = cursor.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_NO);
                final String elementDescription = cursor.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_DESCRIPTION);
                final String elementMarks = cursor.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_MARKS);
                final String elementTotalMarks = cursor.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_TOTAL_MARKS);

                DialogFragment elementsListLongClickDialog = GlobalActions.StaticDialogFragment.newOptionsInstance(
                        "Select an option for: " + getElementSingularName(courseWeightTitle) + " " + elementNumber,
                        R.array.elements_long_click_options,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Indexes 0 and 1 follow the order of the
                                // elements_long_click_options array; any other index does nothing.
                                switch(which) {
                                    case 0:
                                        editElement(elementID, elementTimeStamp, elementNumber, elementDescription, elementMarks, elementTotalMarks);
                                        break;
                                    case 1:
                                        deleteCourseElement(elementID);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                elementsListLongClickDialog.show(baseActivity.getFragmentManager(), "elementsListLongClickDialog");

                return true;    //If you don't return true here, OnItemClick listener is called too
            }
        });
    }


    /**
     * Static so that it can be called with only a Context, a category ID and an adapter. The
     * context must be an Activity, and an AppCompatActivity for showing the dialog. It builds the
     * add dialog and proposes the next entry number. On OK it validates the input, inserts the
     * entry, recomputes course results and refreshes the list.
     */
    public static void addCourseWeightElement(final Context context, final long courseWeightID, final DBAdapter databaseAdapter) {
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View elementView = inflater.inflate(R.layout.dialog_add_modify_course_element_entry, null);

        final TextView tvElementNumber = (TextView) elementView.findViewById(R.id.tvElementNumber);
        final EditText etElementNumber = (EditText) elementView.findViewById(R.id.etElementNumber);
        ImageButton ibIncrementElement = (ImageButton) elementView.findViewById(R.id.ibIncrementElement);
        ImageButton ibDecrementElement = (ImageButton) elementView.findViewById(R.id.ibDecrementElement);

        ibIncrementElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field becomes 1 instead of being incremented. Non-numeric text makes
                // parseInt throw NumberFormatException.
                if (etElementNumber.getText().toString().equals("")) {
                    etElementNumber.setText("1");
                } else {
                    etElementNumber.setText(String.valueOf(Integer.parseInt(etElementNumber.getText().toString()) + 1));
                }
            }
        });
        ibDecrementElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrement stops at 1: "2" goes to "1", but "1" is left unchanged, and an empty
                // field is set to 1.
                if (etElementNumber.getText().toString().equals("")) {
                    etElementNumber.setText("1");
                } else if (Integer.parseInt(etElementNumber.getText().toString()) - 1 > 0) {
                    etElementNumber.setText(String.valueOf(Integer.parseInt(etElementNumber.getText().toString()) - 1));
                }
            }
        });

        // Proposes one more than the number in the cursor's last row, so a last entry of 4 gives
        // 5. With no entries moveToLast fails and the proposal stays 1.
        int elementNo = 1;
        Cursor cursor = databaseAdapter.getAllFromCourseWeightEntriesForCourseWeight(courseWeightID);
        if (cursor.moveToLast()) {
            elementNo += cursor.getInt(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_NO);
        }
        cursor.close();

        // Category row columns: 1 is the semester ID, 2 the course ID and 3 the title. They are
        // copied to finals for the OK callback, and the cursor is closed right away.
        Cursor courseWeight = databaseAdapter.getFromCourseWeights(courseWeightID);
        final long semesterID = courseWeight.getLong(DBAdapter.COLUMN_NO_COURSE_WEIGHT_SEMESTER_ID);
        final long courseID = courseWeight.getLong(DBAdapter.COLUMN_NO_COURSE_WEIGHT_COURSE_ID);
        final String courseWeightTitle = courseWeight.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_TITLE);
        courseWeight.close();

        etElementNumber.setText(elementNo + "");
        tvElementNumber.setText(getElementSingularName(courseWeightTitle) + " number:");

        DialogFragment addCourseWeightElementCustomViewDialog = GlobalActions.StaticDialogFragment.newCustomViewInstance(
                R.mipmap.ic_playlist_add_black_24dp,
                "Add " + getElementSingularName(courseWeightTitle),
                elementView, 
                "OK", 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Dialog myDialog = (Dialog) dialog;
                        EditText etElementMarks = (EditText) myDialog.findViewById(R.id.etElementMarks);
                        EditText etElementTotalMarks = (EditText) myDialog.findViewById(R.id.etElementTotalMarks);
                        EditText etElementDescription = (EditText) myDialog.findViewById(R.id.etElementDescription);

                        // Empty fields parse as 0, so an empty number is rejected as zero. Empty
                        // marks and an empty total both become 0 and pass the check, since 0 is
                        // not less than 0.
                        int no = Integer.parseInt(etElementNumber.getText().toString().equals("") ? "0" : etElementNumber.getText().toString());
                        double  marks = Double.parseDouble(etElementMarks.getText().toString().equals("") ? "0" : etElementMarks.getText().toString());
                        double  totalMarks = Double.parseDouble(etElementTotalMarks.getText().toString().equals("") ? "0" : etElementTotalMarks.getText().toString());
                        String description = etElementDescription.getText().toString();

                        if (no == 0) {
                            Toast.makeText(context, getElementSingularName(courseWeightTitle) + " cannot be zero or empty!", Toast.LENGTH_LONG).show();
                        } else if (totalMarks < marks){
                            Toast.makeText(context, "Total marks cannot be less than obtained marks!!", Toast.LENGTH_LONG).show();
                        } else {
                            // The new entry is stamped with the current time in milliseconds.
                            databaseAdapter.insertInCourseWeightEntries(
                                    semesterID,
                                    courseID,
                                    courseWeightID,
                                    System.currentTimeMillis(),
                                    no,
                                    description,
                                    marks,
                                    totalMarks
                            );
                            // Course totals are recomputed before the list refresh because
                            // populateListViewFromDB reads the course GPA that this call stores.
                            CourseWeightsFragment.updateCourseMarksGradeAndGPA(context, courseID, databaseAdapter);
                            populateListViewFromDB(context, courseWeightID, databaseAdapter);
                            Toast.makeText(context, "Successfully added!", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                "Cancel",
                null
        );
        addCourseWeightElementCustomViewDialog.show(((AppCompatActivity)context).getFragmentManager(), "addCourseWeightElementCustomViewDialog");


    }



    /**
     * Edits an existing entry by its ID. The dialog fields are prefilled with the row's string
     * values, and the same validation as adding applies before the row is updated. The update
     * passes the fragment's semesterID, courseID and courseWeightID rather than values read from
     * the row.
     */
    private void editElement(final long ID, final long timeStamp, String number, String description, String marks, String totalMarks){
        LayoutInflater inflater = baseActivity.getLayoutInflater();
        View elementView = inflater.inflate(R.layout.dialog_add_modify_course_element_entry, null);

        final TextView tvElementNumber = (TextView) elementView.findViewById(R.id.tvElementNumber);
        final EditText etElementNumber = (EditText) elementView.findViewById(R.id.etElementNumber);
        final EditText etElementMarks = (EditText) elementView.findViewById(R.id.etElementMarks);
        final EditText etElementTotalMarks = (EditText) elementView.findViewById(R.id.etElementTotalMarks);
        final EditText etElementDescription = (EditText) elementView.findViewById(R.id.etElementDescription);

        etElementNumber.setText(number);
        etElementMarks.setText(marks);
        etElementTotalMarks.setText(totalMarks);
        etElementDescription.setText(description);
        // The label uses the singular form of the category title, for example "Quiz number:" for
        // "Quizzes".
        tvElementNumber.setText(getElementSingularName(courseWeightTitle) + " number:");

        DialogFragment editElementCustomViewDialog = GlobalActions.StaticDialogFragment.newCustomViewInstance(
                R.mipmap.ic_edit_black_24dp,
                "Edit " + getElementSingularName(courseWeightTitle),
                elementView,
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int no = Integer.parseInt(etElementNumber.getText().toString().equals("")?"0":etElementNumber.getText().toString());
                        double marks = Double.parseDouble(etElementMarks.getText().toString().equals("")?"0":etElementMarks.getText().toString());
                        double totalMarks = Double.parseDouble(etElementTotalMarks.getText().toString().equals("")?"0":etElementTotalMarks.getText().toString());
                        String description = etElementDescription.getText().toString();

                        if (no == 0) {
                            Toast.makeText(baseActivity, getElementSingularName(courseWeightTitle) + " cannot be zero or empty!", Toast.LENGTH_LONG).show();
                        } else if (totalMarks < marks){
                            Toast.makeText(baseActivity, "Total marks cannot be less than obtained marks!!", Toast.LENGTH_LONG).show();
                        } else {
                            databaseAdapter.updateRowInCourseWeightEntries(
                                    ID,
                                    semesterID,
                                    courseID,
                                    courseWeightID,
                                    no,
                                    description,
                                    marks,
                                    totalMarks
                            );

                            // Same order as adding: recompute course results first, then refresh
                            // the list and labels.
                            CourseWeightsFragment.updateCourseMarksGradeAndGPA(baseActivity, courseID, databaseAdapter);
                            populateListViewFromDB(baseActivity, courseWeightID, databaseAdapter);
                            Toast.makeText(baseActivity, "Successfully modified!", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                "Cancel",
                null
        );
        editElementCustomViewDialog.show(baseActivity.getFragmentManager(), "editElementCustomViewDialog");

    }


    /**
     * Asks for confirmation first. Only the Delete button removes the row, and Cancel has no
     * listener.
     */
    private void deleteCourseElement(final long courseWeightEntryID){

        DialogFragment deleteCourseElementConfirmDialog = GlobalActions.StaticDialogFragment.newConfirmationInstance(
                R.mipmap.ic_warning_black_24dp,
                "Delete?",
                "You'll lose this " + getElementSingularName(courseWeightTitle).toLowerCase() + " record permanently!"
                        + "\n\nCAUTION!\nThis action cannot be undone!",
                "Delete",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the row is removed, the course marks, grade and GPA are recomputed
                        // and the list is rebuilt from the database.
                        databaseAdapter.deleteFromCourseWeightEntries(courseWeightEntryID);
                        CourseWeightsFragment.updateCourseMarksGradeAndGPA(baseActivity, courseID, databaseAdapter);
                        populateListViewFromDB(baseActivity, courseWeightID, databaseAdapter);
                        Toast.makeText(baseActivity, "Successfully deleted!", Toast.LENGTH_LONG).show();
                    }
                },
                "Cancel",
                null
        );
        deleteCourseElementConfirmDialog.show(baseActivity.getFragmentManager(), "deleteCourseElementConfirmDialog");

    }


    /**
     * Static counterpart for the options menu. It reads the category's course ID and title, then
     * after confirmation removes every entry of that category in one call before recomputing
     * course results and refreshing the list.
     */
    public static void deleteAllCourseElements(final Context context, final long courseWeightID, final DBAdapter databaseAdapter){

        Cursor courseWeight = databaseAdapter.getFromCourseWeights(courseWeightID);
        final long courseID = courseWeight.getLong(DBAdapter.COLUMN_NO_COURSE_WEIGHT_COURSE_ID);
        final String courseWeightTitle = courseWeight.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_TITLE);
        courseWeight.close();

        DialogFragment deleteAllCourseElementsConfirmDialog = GlobalActions.StaticDialogFragment.newConfirmationInstance(
                R.mipmap.ic_warning_black_24dp,
                "Delete All?",
                "You'll lose all the " + getElementSingularName(courseWeightTitle).toLowerCase() + " records permanently!"
                        + "\n\nCAUTION!\nThis action cannot be undone!",
                "Delete",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        databaseAdapter.deleteAllFromCourseWeightEntriesForCourseWeight(courseWeightID);
                        CourseWeightsFragment.updateCourseMarksGradeAndGPA(context, courseID, databaseAdapter);
                        populateListViewFromDB(context, courseWeightID, databaseAdapter);
                        Toast.makeText(context, "Successfully deleted!", Toast.LENGTH_LONG).show();
                    }
                },
                "Cancel",
                null
        );
        deleteAllCourseElementsConfirmDialog.show(((AppCompatActivity)context).getFragmentManager(), "deleteAllCourseElementsConfirmDialog");

    }


    /**
     * Strips a plural ending from the title by checking characters. "Assignments" ends in 's' but
     * not "es", so one character goes: "Assignment". "Quizzes" ends in "es" and the two characters
     * before it are equal ('z','z'), so three go: "Quiz". "Matches" ends in "es" but 'h' and 'c'
     * differ, so two go: "Match". Titles not ending in 's' are returned unchanged. The title must
     * not be empty, and one ending in "es" needs at least four characters, or charAt throws.
     */
    public static String getElementSingularName(String tabName) {

        if (tabName.charAt(tabName.length() - 1) == 's') {
            if (tabName.charAt(tabName.length() - 2) == 'e') {
                if (tabName.charAt(tabName.length() - 3) == tabName.charAt(tabName.length() - 4)) {
                    tabName = tabName.substring(0, tabName.length() - 3);
                } else {
                    tabName = tabName.substring(0, tabName.length() - 2);
                }
            } else {
                tabName = tabName.substring(0, tabName.length() - 1);
            }
        }
        return tabName;
    }

    /**
     * Recomputes the course's obtained and total marks from all of its entries, turns them into a
     * GPA and grade through SettingsActivity.calculateGPA, and writes all four values to the
     * course row.
     */
    public static void updateCourseMarksGradeAndGPA(Context context, long courseID, DBAdapter databaseAdapter){
        double courseObtainedMarks = databaseAdapter.calculateCourseObtainedMarksFromCourseWeightEntries(courseID);
        double courseTotalMarks = databaseAdapter.calculateCourseTotalMarksFromCourseWeightEntries(courseID);
        String[] gpaAndGrade = SettingsActivity.calculateGPA(courseObtainedMarks, courseTotalMarks, context);

        // Starts with fallback values so that the finally block always has something to store.
        String courseGPA = "0.00";
        String courseGrade = "F";
        // The return in the catch does not skip finally, so updateInCourses runs on both paths.
        // The GPA string it stores must be parseable by Double.parseDouble.
        try {
            courseGPA = gpaAndGrade[0];
            courseGrade = gpaAndGrade[1];
        } catch (NullPointerException e) {
            //No grading result: the course is still updated with the default GPA and grade
            return;
        } finally {
            databaseAdapter.updateInCourses(
                    courseID,
                    courseObtainedMarks,
                    courseTotalMarks,
                    courseGrade,
                    Double.parseDouble(courseGPA)
            );
        }
    }


    /**
     * Menu items 0 and 1 are retitled with the plural category title, for example "Add Quizzes"
     * and "Delete all Quizzes", so their order in menu_course_elements_fragment matters.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_course_elements_fragment, menu);
        menu.getItem(0).setTitle("Add " + courseWeightTitle);
        menu.getItem(1).setTitle("Delete all " + courseWeightTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions pass this fragment's activity, category ID and adapter to the static
        // helpers. The superclass result is returned for every item, whether it was handled here
        // or not.
        switch(item.getItemId()){
            case R.id.action_add_element:
                addCourseWeightElement(baseActivity, courseWeightID, databaseAdapter);
                break;
            case R.id.action_delete_all_elements:
                deleteAllCourseElements(baseActivity, courseWeightID, databaseAdapter);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
