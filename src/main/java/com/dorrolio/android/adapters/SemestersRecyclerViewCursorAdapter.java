/*
 * Shows every semester row from one Cursor in a RecyclerView, with its title, its GPA, optional
 * course and credit counts, and a marker for semesters left out of the CGPA calculation.
 * initializeItems closes the old Cursor and loads a fresh one from getAllFromSemesters, and the
 * notify methods reload first and then send the matching RecyclerView notice. On a tap the
 * ViewHolder moves the shared Cursor to open the semester's courses; on a long press it offers six
 * actions in a dialog. Deletions, current-semester changes and CGPA inclusion changes are reported
 * to the host through SemestersDataChangeCallback, and a Snackbar can undo a current-semester
 * change.
 */
package com.dorrolio.android.adapters;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.activities.Dashboard;
import com.dorrolio.android.activities.QuickCheck;
import com.dorrolio.android.activities.Semesters;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.util.GlobalActions;

import java.util.Arrays;
import java.util.List;

public class SemestersRecyclerViewCursorAdapter extends RecyclerView
        .Adapter<SemestersRecyclerViewCursorAdapter.ViewHolder> {
    public static final String KEY_SEMESTER_POSITION_IN_RECYCLER_VIEW =
            "com.dorrolio.android.adapters.key.SEMESTER_POSITION_IN_RECYCLER_VIEW";

    private DBAdapter databaseAdapter;
    private Cursor items;
    private Context context;
    private int itemLayoutTemplate;
    /**
     * Anchor for every Snackbar shown here; it is also passed on to
     * Dashboard.onDeleteSemesterData.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Receives three events so the host can refresh views outside this list: a deletion, a
     * current-semester change (also sent on undo) and a CGPA inclusion toggle.
     */
    private SemestersDataChangeCallback semestersDataChangeCallback;
    /**
     * Default SharedPreferences, fetched once in the constructor and read again on every bind and
     * for the Snackbar setting.
     */
    private SharedPreferences getPrefs;

    /**
     * Loads the Cursor right away, so getItemCount has rows before any notify call.
     */
    public SemestersRecyclerViewCursorAdapter(Context context, CoordinatorLayout coordinatorLayout,
                                              DBAdapter databaseAdapter, int itemLayoutTemplate,
                                              SemestersDataChangeCallback semestersDataChangeCallback) {
        this.context = context;
        this.databaseAdapter = databaseAdapter;
        this.itemLayoutTemplate = itemLayoutTemplate;
        this.coordinatorLayout = coordinatorLayout;
        this.semestersDataChangeCallback = semestersDataChangeCallback;

        getPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        initializeItems();
    }

    /**
     * Reloading before the notice means getItemCount already includes the new row when
     * RecyclerView asks for it.
     */
    public void notifySemesterAdded(int semesterPosition) {
        reinitializeItems();
        notifyItemInserted(semesterPosition);
    }

    /**
     * After the removal notice the host is told through onSemesterDeleted, so it can update views
     * that depend on the set of semesters.
     */
    public void notifySemesterRemoved(int semesterPosition) {
        reinitializeItems();
        notifyItemRemoved(semesterPosition);
        semestersDataChangeCallback.onSemesterDeleted();
    }

    public void notifySemesterChanged(int semesterPosition) {
        reinitializeItems();
        notifyItemChanged(semesterPosition);
    }

    /**
     * The old Cursor is closed before the query runs. When there is no earlier Cursor, as on the
     * first call from the constructor, nothing is closed.
     */
    private void initializeItems() {
        if (items != null) {
            items.close();
        }
        items = databaseAdapter.getAllFromSemesters("semesterTitle");
    }

    /**
     * Reloads without sending any notice; the notify methods send their own single-position notice
     * afterwards.
     */
    public void reinitializeItems() {
        initializeItems();
    }

    /**
     * Reloads and redraws every row, for changes that no single position describes.
     */
    public void repopulateItems() {
        initializeItems();
        notifyDataSetChanged();
    }

    @Override
    public SemestersRecyclerViewCursorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                            int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(itemLayoutTemplate, parent, false);
        return new SemestersRecyclerViewCursorAdapter.ViewHolder(v, context, databaseAdapter);
    }

    @Override
    public void onBindViewHolder(SemestersRecyclerViewCursorAdapter.ViewHolder holder, int position) {
        // Moves the shared Cursor to this row. The click handlers also move it, so the column
        // reads have to follow straight after.
        items.moveToPosition(position);

        // Resolves the theme's selectableItemBackground attribute to a drawable resource ID, which
        // gives the GPA area the theme's pressed and focused feedback; passing true follows
        // references to the final resource.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        holder.semesterGPASelectable.setBackgroundResource(outValue.resourceId);

        holder.tvSemesterTitle.setText(items.getString(DBAdapter.COLUMN_NO_SEMESTER_TITLE));

        long semesterID = items.getLong(DBAdapter.COLUMN_NO_ROW_ID);
        // The GPA is formatted with two decimals in the default locale, so 3.456 becomes "3.46",
        // or "3,46" where a comma is the decimal separator.
        holder.tvSemesterGPAValue.setText(String.format(
                "%.02f",
                databaseAdapter.calculateGPA(semesterID)));

        // The preference lists items separated by "|", which is escaped because split takes a
        // regular expression in which a bare | means alternation. The default "courses|credits"
        // shows both counts, and "courses" alone hides the credits line. An empty value splits
        // into a single empty string, which hides the whole container.
        List<String> semesterPrefItems = Arrays.asList(getPrefs.getString(
                "pref_semester_grid_items", "courses|credits")
                                                               .split("\\|"));
        // Visibility is set both ways, because recycled holders keep what an earlier bind set.
        if (semesterPrefItems.contains("")) {
            holder.semesterCoursesCreditsContainer.setVisibility(View.GONE);
        } else {
            holder.semesterCoursesCreditsContainer.setVisibility(View.VISIBLE);
            if (semesterPrefItems.contains("courses")) {
                holder.tvSemesterNoOfCourses.setVisibility(View.VISIBLE);
                holder.tvSemesterNoOfCourses.setText("Courses: " +
                        databaseAdapter.getNoOfCoursesInSemester(semesterID));
            } else {
                holder.tvSemesterNoOfCourses.setVisibility(View.GONE);
            }

            if (semesterPrefItems.contains("credits")) {
                holder.tvSemesterNoOfCredits.setVisibility(View.VISIBLE);
                holder.tvSemesterNoOfCredits.setText("Credits: " +
                        databaseAdapter.getNoOfCreditHoursInSemester(semesterID));
            } else {
                holder.tvSemesterNoOfCredits.setVisibility(View.GONE);
            }
        }

        // Included semesters get the plain background and no label back, so a reused holder
        // does not keep the excluded state.
        if (!databaseAdapter.isSemesterIncludedInCGPACalculation(semesterID)) {
            holder.tvSemesterGPAValue.setBackgroundColor(
                    context.getResources().getColor(R.color.notIncludedSemesterGridItem));
            holder.tvSemesterNotIncludedInCGPA.setVisibility(View.VISIBLE);
        } else {
            // Resource ID 0 removes the background that is set for excluded semesters.
            holder.tvSemesterGPAValue.setBackgroundResource(0);
            holder.tvSemesterNotIncludedInCGPA.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.getCount();
    }

    /**
     * Implemented by the host. The adapter calls each method after it has already changed the
     * data.
     */
    public interface SemestersDataChangeCallback {
        void onSemesterDeleted();

        void onCurrentSemesterChanged();

        void onToggleSemesterInclusionInCGPACalculation();
    }

    /**
     * Not static, so its handlers use the outer adapter's Cursor, preferences, Snackbar anchor and
     * callback.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public RelativeLayout semesterCoursesCreditsContainer;
        public LinearLayout semesterGPASelectable;
        public TextView tvSemesterTitle;
        public TextView tvSemesterNotIncludedInCGPA;
        public TextView tvSemesterNoOfCourses;
        public TextView tvSemesterNoOfCredits;
        public TextView tvSemesterGPAValue;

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

            semesterCoursesCreditsContainer = (RelativeLayout) itemView.findViewById(
                    R.id.semesterCoursesCreditsContainer);

            semesterGPASelectable = (LinearLayout) itemView.findViewById(R.id.semesterGPASelectable);
            tvSemesterTitle = (TextView) itemView.findViewById(R.id.tvSemesterTitle);
            tvSemesterNotIncludedInCGPA = (TextView) itemView.findViewById(R.id.tvSemesterNotIncludedInCGPA);
            tvSemesterNoOfCourses = (TextView) itemView.findViewById(R.id.tvSemesterNoOfCourses);
            tvSemesterNoOfCredits = (TextView) itemView.findViewById(R.id.tvSemesterNoOfCredits);
            tvSemesterGPAValue = (TextView) itemView.findViewById(R.id.tvSemesterGPAValue);
        }

        @Override
        public void onClick(View v) {
            // Returns -1 if a layout update is pending; the row is then not known yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Reads the row ID of the tapped semester from the shared Cursor, and
            // Semesters.viewSemesterCourses then opens that semester's courses.
            items.moveToPosition(getAdapterPosition());
            long semesterID = items.getLong(DBAdapter.COLUMN_NO_ROW_ID);

            Semesters.viewSemesterCourses(context, semesterID);
        }

        @Override
        public boolean onLongClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            // The ID and title are copied into finals now, because the dialog and Snackbar
            // listeners run later, when the shared Cursor may point at another row or may have
            // been reloaded.
            items.moveToPosition(getAdapterPosition());
            final long semesterID = items.getLong(DBAdapter.COLUMN_NO_ROW_ID);
            final String semester = items.getString(DBAdapter.COLUMN_NO_SEMESTER_TITLE);

            DialogFragment semesterLongClickDialog = GlobalActions.StaticDialogFragment
                    .newOptionsInstance("Select an option for:\n" + semester,
                                        R.array.semesters_long_click_options,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Indices follow the order of
                                                // R.array.semesters_long_click_options, from 0 to 5;
                                                // any other index does nothing.
                                                switch (which) {
                                                    case 0: //View Semester Courses
                                                        Semesters.viewSemesterCourses(context,
                                                                                      semesterID);
                                                        break;
                                                    case 1: //Quick Check
                                                        // QuickCheck receives the semester ID as the extra
                                                        // "semesterID" together with a loading action. The
                                                        // context has to be an AppCompatActivity for the
                                                        // cast below to succeed.
                                                        Intent quickCheckIntent = new Intent(context,
                                                                QuickCheck.class);
                                                        quickCheckIntent
                                                                .putExtra("semesterID", semesterID);
                                                        quickCheckIntent
                                                                .setAction("com.dorrolio.android.activities.action.LOAD_SEMESTER_COURSES");
                                                        ((AppCompatActivity) context)
                                                                .startActivity(quickCheckIntent);
                                                        break;
                                                    case 2: //Set as Current Semester
                                                        // The previous current semester is saved before it
                                                        // is overwritten, so Undo can restore it.
                                                        final long currentSemesterId =
                                                                Semesters.getCurrentSemesterID(
                                                                        context);
                                                        Semesters.setCurrentSemesterID(context,
                                                                                       semesterID);

                                                        // With pref_notif_display_toasts off, no Snackbar
                                                        // and so no Undo is offered, but the change has
                                                        // already been stored. The preference defaults to
                                                        // true.
                                                        if (getPrefs.getBoolean(
                                                                "pref_notif_display_toasts",
                                                                true)) {
                                                            Snackbar.make(coordinatorLayout, "\"" +
                                                                                  semester +
                                                                                  "\" is set as Current Semester!",
                                                                          Snackbar.LENGTH_LONG)
                                                                    .setAction("Undo",
                                                                               new View.OnClickListener() {
                                                                                   @Override
                                                                                   public void onClick(
                                                                                           View view) {
                                                                                       Semesters.setCurrentSemesterID(
                                                                                               context,
                                                                                               currentSemesterId);
                                                                                       Snackbar.make(
                                                                                               coordinatorLayout,
                                                                                               "Reverted back to previous Current Semester!",
                                                                                               Snackbar.LENGTH_LONG)
                                                                                               .show();
                                                                                       // Undo reports a second change so the host shows the
                                                                                       // restored semester.
                                                                                       semestersDataChangeCallback
                                                                                               .onCurrentSemesterChanged();
                                                                                   }
                                                                               }).show();
                                                        }

                                                        // Reported once, whether or not the Snackbar was
                                                        // shown.
                                                        semestersDataChangeCallback
                                                                .onCurrentSemesterChanged();

                                                        break;
                                                    case 3: //Toggle Inclusion In CGPA Calculation
                                                        // Reads the stored flag and writes its opposite, so
                                                        // this one option both includes and excludes a
                                                        // semester.
                                                        if (databaseAdapter.isSemesterIncludedInCGPACalculation(
                                                                semesterID)) {
                                                            databaseAdapter
                                                                    .setSemesterInclusionInCGPACalculation(
                                                                            semesterID,
                                                                            false);
                                                        } else {
                                                            databaseAdapter
                                                                    .setSemesterInclusionInCGPACalculation(
                                                                            semesterID,
                                                                            true);
                                                        }
                                                        // The host is told first. notifySemesterChanged then
                                                        // reloads the Cursor and rebinds this row, so its
                                                        // background and label show the new state;
                                                        // getAdapterPosition is read at the moment the
                                                        // option is picked.
                                                        semestersDataChangeCallback
                                                                .onToggleSemesterInclusionInCGPACalculation();
                                                        notifySemesterChanged(
                                                                getAdapterPosition());
                                                        break;
                                                    case 4: //Modify Semester
                                                        // Passes the row position along with the ID, so the
                                                        // rename handler can refer to this row.
                                                        Dashboard.modifySemesterName(
                                                                context,
                                                                semesterID,
                                                                getAdapterPosition());
                                                        break;
                                                    case 5: //Delete Semester
                                                        // Hands over this adapter, the row position, the
                                                        // Snackbar anchor and the database adapter along
                                                        // with the ID.
                                                        Dashboard.onDeleteSemesterData(
                                                                context,
                                                                SemestersRecyclerViewCursorAdapter.this,
                                                                getAdapterPosition(),
                                                                coordinatorLayout,
                                                                semesterID,
                                                                databaseAdapter);
                                                        break;
                                                }
                                            }
                                        });
            // The context has to be an AppCompatActivity. The dialog is shown through its
            // framework FragmentManager under the tag "semesterLongClickDialog".
            semesterLongClickDialog.show(((AppCompatActivity) context).getFragmentManager(),
                                         "semesterLongClickDialog");
            return true;
        }
    }
}
