/*
 * Edits a table of grade bands, each a named row with a percentage range and a GPA value, and
 * stores the checked rows as one string in the default shared preferences. onCreate reads that
 * string, or the resource default, and populateGradesWithCriteria splits it into groups of four,
 * handing each group to onUserSetNewGradeName, which builds a row of views and records it in list;
 * the add button reaches the same method through a name dialog. onSave walks list, validates the
 * rows and writes the stored form. The saved flag, which checkbox changes, field edits, added
 * rows and default restores clear, decides whether going back or up asks before discarding.
 */
package com.dorrolio.android.settings;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrolio.android.R;
import com.dorrolio.android.util.GlobalActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GradingCriteria extends AppCompatActivity {

    /**
     * SettingsActivity.calculateGPA reads the same key and parses the same bracketed list format
     * that onSave writes.
     */
    public final static String KEY_PREF_GRADING_CRITERIA = "gradingCriteria";
    SharedPreferences getPrefs;
    /**
     * Only a successful onSave sets this to true, and onBackPressed skips the discard prompt only
     * when it is true. Checkbox toggles, field edits, added rows, restore-default and failed saves
     * set it back to false.
     */
    private boolean saved = false;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private LinearLayout gradingCriteriaEntriesRow, gradingCriteriaEntries;
    private FloatingActionButton fabAddGradingCriteriaEntry;
    /**
     * Flat sequence of title, from, to and GPA, repeated once per grade. While loading it holds
     * the parsed stored entries; during onSave it collects the entries about to be written.
     */
    private List<String> allGradingCriteriaEntries;
    /**
     * Holds one Grade per visible row, in display order. The uniqueness check and onSave both walk
     * it, so it must always match the rows inside gradingCriteriaEntries.
     */
    private List<Grade> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings_grading_criteria);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorSchemeDark));
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.colorSchemeDarker));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.colorSchemeInvert));

        fabAddGradingCriteriaEntry = (FloatingActionButton) findViewById(R.id.fabAddGradingCriteriaEntry);
        gradingCriteriaEntries = (LinearLayout) findViewById(R.id.gradingCriteriaEntries);
        // Both lists are created before populateGradesWithCriteria runs, because
        // onUserSetNewGradeName reads list to check names.
        list = new ArrayList<>();
        allGradingCriteriaEntries = new ArrayList<>();
        fabAddGradingCriteriaEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNewGradeNameFromUser();
            }
        });
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // A value that was never saved falls back to the string resource, so the first visit shows
        // the default bands.
        String commaSeparatedGradingCriteriaEntries = getPrefs.getString(KEY_PREF_GRADING_CRITERIA, getResources().getString(R.string.pref_default_value_grading_criteria));
        populateGradesWithCriteria(commaSeparatedGradingCriteriaEntries);
    }

    /**
     * Static, so ids keep increasing across all instances of this activity. The AtomicInteger lets
     * the compare-and-set loop below give out distinct ids even under concurrent calls.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Returns the current counter and advances it with compareAndSet, retrying whenever another
     * caller changed it first. Example: with the counter at 5 it stores 6 and returns 5. After
     * 0x00FFFFFF has been returned, the next id given out is 1.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 0x00000001; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Expects the List.toString form "[a, b, c, ...]". It strips the first and last characters,
     * splits on commas with any surrounding whitespace, and reads every four items as title, from,
     * to and GPA. Example: "[A, 80, 100, 4.0]" becomes one row titled A, with range 80 to 100 and
     * GPA 4.0. Strings of 10 characters or fewer produce no rows, and the item count is expected
     * to be a multiple of four.
     */
    private void populateGradesWithCriteria(String commaSeparatedGradingCriteriaEntries) {
        if (commaSeparatedGradingCriteriaEntries.length() > 10) {
            commaSeparatedGradingCriteriaEntries = commaSeparatedGradingCriteriaEntries.substring(1, commaSeparatedGradingCriteriaEntries.length() - 1);
            allGradingCriteriaEntries = Arrays.asList(commaSeparatedGradingCriteriaEntries.split("\\s*,\\s*"));

            for (int i = 0; i < allGradingCriteriaEntries.size(); i = i + 4) {
                onUserSetNewGradeName(allGradingCriteriaEntries.get(i),
                        allGradingCriteriaEntries.get(i + 1),
                        allGradingCriteriaEntries.get(i + 2),
                        allGradingCriteriaEntries.get(i + 3));
            }
        }
    }

    /**
     * Adds one grade row unless the title is empty, holds a comma (the stored list is split on
     * commas) or matches an existing title. In those cases it only shows a toast. The row holds a
     * checkbox labelled with the title and three decimal-number fields filled with from, to and
     * GPA. The Grade wrapping these views is appended to list, so onSave reads their live text.
     */
    private void onUserSetNewGradeName(String gradeTitle, String gradeFrom, String gradeTo, String gradeGPA) {
        boolean nameIsUnique = true;
        for (int i = 0; i < list.size(); i++) {
            Grade grade = list.get(i);
            // compareToIgnoreCase returns 0 for "a" and "A", so names that differ only in case
            // count as duplicates.
            if (grade.getGradeTitle().compareToIgnoreCase(gradeTitle) == 0) {
                nameIsUnique = false;
                break;
            }
        }
        if (!gradeTitle.equals("") && !gradeTitle.contains(",") && nameIsUnique) {
            // The field is reassigned for every row; afterwards it refers only to the most
            // recently built row.
            gradingCriteriaEntriesRow = new LinearLayout(this);
            gradingCriteriaEntriesRow.setBaselineAligned(false);
            gradingCriteriaEntriesRow.setBackgroundColor(getResources().getColor(R.color.colorSchemeInvert));
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 1dp bottom margin leaves a thin gap below each coloured row.
            rowParams.setMargins(0, 0, 0, GlobalActions.convertDpToPixel(1));
            gradingCriteriaEntries.addView(gradingCriteriaEntriesRow, rowParams);

            CheckBox cbGrade = new CheckBox(this);
            final EditText etGradeFrom = new EditText(this);
            final EditText etGradeTo = new EditText(this);
            final EditText etGradeGPA = new EditText(this);

            cbGrade.setText(gradeTitle);
            cbGrade.setId(generateViewId());
            cbGrade.setEms(4);
            // New and loaded rows start checked, so every grade is included in the next save until
            // the user unchecks it.
            cbGrade.setChecked(true);
            cbGrade.setGravity(Gravity.CENTER_VERTICAL);
            cbGrade.setTextColor(getResources().getColor(R.color.colorScheme));

            cbGrade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    // Unchecking disables the row's three fields, and onSave skips unchecked rows,
                    // so the grade drops out of the stored criteria at the next save.
                    if (isChecked) {
                        etGradeFrom.setEnabled(true);
                        etGradeTo.setEnabled(true);
                        etGradeGPA.setEnabled(true);
                    } else {
                        etGradeFrom.setEnabled(false);
                        etGradeTo.setEnabled(false);
                        etGradeGPA.setEnabled(false);
                    }
                    saved = false;
                }
            });

            etGradeFrom.setId(generateViewId());
            etGradeFrom.setEms(10);
            etGradeFrom.setGravity(Gravity.CENTER);
            // The number class with only the decimal flag gives a keyboard with digits and a
            // decimal point but no minus sign.
            etGradeFrom.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etGradeFrom.setText(gradeFrom);
            etGradeFrom.setHint(R.string.grading_criteria_hint_from);

            etGradeTo.setId(generateViewId());
            etGradeTo.setEms(10);
            etGradeTo.setGravity(Gravity.CENTER);
            etGradeTo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etGradeTo.setText(gradeTo);
            etGradeTo.setHint(R.string.grading_criteria_hint_to);

            etGradeGPA.setId(generateViewId());
            etGradeGPA.setEms(10);
            etGradeGPA.setGravity(Gravity.CENTER);
            etGradeGPA.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etGradeGPA.setText(gradeGPA);
            etGradeGPA.setHint(R.string.grading_criteria_hint_gpa);

            // Watching starts once the fields are filled, so only the user's edits count as
            // unsaved changes.
            TextWatcher unsavedEdit = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    saved = false;
                }
            };
            etGradeFrom.addTextChangedListener(unsavedEdit);
            etGradeTo.addTextChangedListener(unsavedEdit);
            etGradeGPA.addTextChangedListener(unsavedEdit);

            LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cbParams.setMargins(GlobalActions.convertDpToPixel(2), GlobalActions.convertDpToPixel(2), GlobalActions.convertDpToPixel(2), GlobalActions.convertDpToPixel(2));
            cbParams.gravity = Gravity.CENTER_VERTICAL;
            gradingCriteriaEntriesRow.addView(cbGrade, cbParams);

            // The from and to fields each get weight 1 and the GPA field gets 1.1, so the three
            // share the leftover width and GPA comes out slightly wider.
            LinearLayout.LayoutParams etFromToParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            etFromToParams.setMargins(GlobalActions.convertDpToPixel(2), GlobalActions.convertDpToPixel(2), GlobalActions.convertDpToPixel(2), GlobalActions.convertDpToPixel(2));
            gradingCriteriaEntriesRow.addView(etGradeFrom, etFromToParams);
            gradingCriteriaEntriesRow.addView(etGradeTo, etFromToParams);

            LinearLayout.LayoutParams etGPAParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.1f);
            etGPAParams.setMargins(GlobalActions.convertDpToPixel(2), GlobalActions.convertDpToPixel(2), GlobalActions.convertDpToPixel(2), GlobalActions.convertDpToPixel(2));
            gradingCriteriaEntriesRow.addView(etGradeGPA, etGPAParams);

            list.add(new Grade(cbGrade, etGradeFrom, etGradeTo, etGradeGPA));
            saved = false;
        } else {
            Toast.makeText(getApplicationContext(), "You must give grades a unique name without commas!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a dialog built by GlobalActions.StaticDialogFragment around a text field. OK passes
     * the entered text to onUserSetNewGradeName with from, to and GPA all set to "0", so an empty,
     * comma-holding or duplicate name ends in the toast there. Cancel has no listener.
     */
    private void getNewGradeNameFromUser() {
        final EditText gradeName = new EditText(this);
        gradeName.setInputType(InputType.TYPE_CLASS_TEXT);
        gradeName.setTextColor(getResources().getColor(R.color.colorSchemeTextBody));

        DialogFragment getNewGradeNameFromUserCustomViewDialog = GlobalActions.StaticDialogFragment.newCustomViewInstance(R.mipmap.ic_add_black_24dp, "Add grade", gradeName, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                onUserSetNewGradeName(gradeName.getText().toString(), "0", "0", "0");
            }
        }, "Cancel", null);


        getNewGradeNameFromUserCustomViewDialog.show(this.getFragmentManager(), "getNewGradeNameFromUserCustomViewDialog");
    }

    /**
     * Validates and stores the checked rows, returning true only when something was written. Every
     * checked row needs from ≥ 0 and to ≤ 100, at least one checked row must start at exactly 0,
     * and at least one must end at exactly 100. Gaps and overlaps between bands are not checked.
     * The stored value is allGradingCriteriaEntries.toString(), for example "[A, 80, 100, 4.0, F,
     * 0, 79, 0]".
     */
    public boolean onSave() {
        // Uses the same default preferences that onCreate read through getPrefs.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        allGradingCriteriaEntries = new ArrayList<>();
        boolean containsZeroInFroms, containsHundredInTos;
        containsZeroInFroms = containsHundredInTos = false;

        for (int i = 0; i < list.size(); i++) {
            Grade entry = list.get(i);
            if (entry.cbGradeTitle.isChecked()) {
                // The first row that is out of range, or whose from, to or GPA is no number (such
                // as an empty field or a lone decimal point), ends the whole save with nothing
                // written; a stored GPA that is no number would break every later read of the list.
                boolean inRange;
                try {
                    Float.parseFloat(entry.getGradeGPA());
                    inRange = Float.parseFloat(entry.getGradeFrom()) >= 0 && Float.parseFloat(entry.getGradeTo()) <= 100;
                } catch (NumberFormatException ex) {
                    Snackbar.make(coordinatorLayout, "Each grade needs a number in from, to and GPA", Snackbar.LENGTH_LONG).show();
                    saved = false;
                    return false;
                }
                if (!inRange) {
                    Snackbar.make(coordinatorLayout, "Percentage ranges must be between 0 - 100", Snackbar.LENGTH_LONG).show();
                    saved = false;
                    return false;
                }
                if (Float.parseFloat(entry.getGradeFrom()) == 0) {
                    containsZeroInFroms = true;
                }
                if (Float.parseFloat(entry.getGradeTo()) == 100) {
                    containsHundredInTos = true;
                }
                allGradingCriteriaEntries.add(entry.getGradeTitle());
                allGradingCriteriaEntries.add(entry.getGradeFrom());
                allGradingCriteriaEntries.add(entry.getGradeTo());
                allGradingCriteriaEntries.add(entry.getGradeGPA());
            }
        }

        // Example: checked rows 0–50 and 51–100 pass. Unchecking the 0–50 row makes the save fail,
        // even though the remaining row is valid on its own.
        if (containsZeroInFroms && containsHundredInTos) {
            e.putString(KEY_PREF_GRADING_CRITERIA, allGradingCriteriaEntries.toString());
            // commit writes synchronously, so the value is stored before the confirmation snackbar
            // appears.
            e.commit();
            Snackbar.make(coordinatorLayout, R.string.snackbar_msg_grading_criteria_saved, Snackbar.LENGTH_LONG).show();
            // Cleared only after toString has already captured the stored text.
            allGradingCriteriaEntries.clear();
            saved = true;
            return true;
        } else {
            Snackbar.make(coordinatorLayout, "Percentage ranges must include 0% and 100%", Snackbar.LENGTH_LONG).show();
            saved = false;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The unsaved-changes dialog offers three choices. Wait just closes it. Discard leaves
        // without writing. Save runs onSave and leaves only if it succeeded; otherwise the
        // snackbar explains the problem and the activity stays open.
        if (!saved) {
            AlertDialog.Builder unsavedChangesAlert = new AlertDialog.Builder(this);
            unsavedChangesAlert.setTitle("Discard settings?");
            unsavedChangesAlert.setIcon(R.mipmap.ic_warning_black_24dp);
            unsavedChangesAlert.setMessage("Are you sure you want to go back without saving?");
            unsavedChangesAlert.setNeutralButton("Wait", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            unsavedChangesAlert.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Calling the superclass method skips this override, so the prompt does not
                    // appear again.
                    GradingCriteria.super.onBackPressed();
                }
            });

            unsavedChangesAlert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (onSave()) {
                        Toast.makeText(GradingCriteria.this, R.string.snackbar_msg_grading_criteria_saved, Toast.LENGTH_LONG).show();
                        GradingCriteria.super.onBackPressed();
                    }
                }
            });
            unsavedChangesAlert.create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings_grading_criteria, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With unsaved changes the toolbar's up arrow shows the prompt from onBackPressed;
                // otherwise it navigates to the parent directly.
                if (!saved) {
                    onBackPressed();
                    return true;
                }
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_save:
                // The result is ignored because onSave reports through its snackbar and the saved
                // flag.
                onSave();
                break;
            case R.id.action_restore_default:
                // The rows and list are both cleared before reloading, so the default titles don't
                // fail the uniqueness check against the old rows.
                gradingCriteriaEntries.removeAllViews();
                list.clear();
                populateGradesWithCriteria(getResources().getString(R.string.pref_default_value_grading_criteria));
                saved = false;
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ties one row's checkbox and three fields together; the title is the checkbox label. The
     * getters read the current text each time they are called, so onSave sees the user's edits
     * without needing text listeners.
     */
    private class Grade {
        private CheckBox cbGradeTitle;
        private EditText etGradeFrom, etGradeTo, etGradeGPA;

        Grade(CheckBox cbGradeTitle, EditText gradeFrom, EditText gradeTo, EditText gradeGPA) {
            this.cbGradeTitle = cbGradeTitle;
            this.etGradeFrom = gradeFrom;
            this.etGradeTo = gradeTo;
            this.etGradeGPA = gradeGPA;
        }

        String getGradeTitle() {
            return this.cbGradeTitle.getText().toString();
        }

        String getGradeFrom() {
            return this.etGradeFrom.getText().toString();
        }

        String getGradeTo() {
            return this.etGradeTo.getText().toString();
        }

        String getGradeGPA() {
            return this.etGradeGPA.getText().toString();
        }
    }
}
