/*
 * Lets the user edit a set of named default course weights and stores them in the default shared
 * preferences. Each weight is one row holding a checkbox, a number box and a seek bar. onCreate
 * reads the stored string, strips its brackets and splits it into name/value pairs, building one
 * row per pair through onUserSetNewEntryName; the floating button adds more rows after asking for
 * a name. Rows are tracked in list, and onSave writes the checked ones back in the same bracketed,
 * comma-separated form. The saved flag is cleared by any edit and set by onSave, and it decides
 * whether going back asks before discarding.
 */
package com.dorrolio.android.settings;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dorrolio.android.R;
import com.dorrolio.android.util.GlobalActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SettingsDefaultCourseWeights extends AppCompatActivity {

    /**
     * Preference key used both for reading in onCreate and for writing in onSave; the stored value
     * has the form "[Quizzes, 15, Assignments, 10, Exams, 75]".
     */
    public static String KEY_PREF_DEFAULT_COURSE_WEIGHTS = "courseDefaultWeights";
    private Toolbar toolbar;
    FrameLayout parentLayout;
    private FloatingActionButton fabAddCourseWeight;
    /**
     * Starts false and is set true only by onSave; any checkbox, text or bar change resets it, and
     * onBackPressed prompts while it is false.
     */
    private boolean saved = false;
    /**
     * One CustomEntry per row on screen, in creation order; its checkbox texts are the names
     * checked for uniqueness, and its order is the order of the saved pairs.
     */
    private List<CustomEntry> list;
    private LinearLayout courseEntriesLayout, courseEntriesRow;
    SharedPreferences getPrefs;
    /**
     * Scratch list of alternating names and weights, filled while loading and rebuilt then cleared
     * on each save.
     */
    private List<String> allWeightages;
    /**
     * Next id handed out by generateViewId, starting at 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_default_course_weightages);

        /* Start of code for finding views and setting variables */
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parentLayout = findViewById(R.id.frameLayout);
        fabAddCourseWeight = findViewById(R.id.fabAddCourseWeight);
        courseEntriesLayout = findViewById(R.id.weightages);
        list = new ArrayList<>(); //dynamic course weights
        allWeightages = new ArrayList<>(); //static course weightage
        /* End of code for finding views and setting variables */

        /* Start of code setting up methods to be executed according to user touch evens on different UI elements */
        fabAddCourseWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNewEntryNameFromUser();
            }
        });
        /* End of code setting up methods to be executed according to user touch evens on different UI elements */

        /* Start of code for getting stored course weghtages from storage */
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // With nothing stored, the default string yields three rows on first run.
        String commaSeparatedWeightages = getPrefs.getString(KEY_PREF_DEFAULT_COURSE_WEIGHTS, "[Quizzes, 15, Assignments, 10, Exams, 75]");
        // An empty saved list is stored as "[]", which has length 2, so it fails this test and no
        // rows are built; any real pair such as "[A, 5]" is longer than 4.
        if (commaSeparatedWeightages.length() > 4) {
            allWeightages = Arrays.asList(commaSeparatedWeightages.substring(1, commaSeparatedWeightages.length() - 1).split("\\s*,\\s*", -1)); // remove the square brackets at either end of the string and split, keeping a trailing empty weight
            for (int i = 0; i < allWeightages.size(); i += 2) {
                // Even indexes hold names and the next odd index holds that name's weight. A name
                // that repeats an earlier one is rejected inside the call, so only the first row
                // for that name is kept and a toast appears.
                onUserSetNewEntryName(allWeightages.get(i), allWeightages.get(i + 1));
            }
        }
    /* End of code for getting stored course weghtages from storage */
    }

    /**
     * Reads the current value, computes its successor and returns the current value only if the
     * compare-and-set wins, retrying otherwise, so concurrent callers never receive the same id.
     * Results stay in 1..0x00ffffff and wrap back to 1.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00ffffff) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Adds one weight row named name, with value as its starting text, unless name is empty, holds
     * a comma (the stored list is split on commas) or is already used by a row in list, in which
     * case it only shows a toast. Called for stored pairs and for dialog input, which starts at
     * "0".
     */
    private void onUserSetNewEntryName(String name, String value) {
        boolean nameIsUnique = true;
        for (int i = 0; i < list.size(); i++) {
            CustomEntry entry = list.get(i);
            if (entry.getEntryTitle().equals(name)) {
                nameIsUnique = false;
                break;
            }
        }
        if (name.equals("") || name.contains(",") || !nameIsUnique) {
            Toast.makeText(getApplicationContext(), "You must give course weights a unique name without commas!", Toast.LENGTH_LONG).show();
        } else {
            //Create a new row for entries generated on this activity
            courseEntriesRow = new LinearLayout(this);
            courseEntriesRow.setBaselineAligned(false);
            LinearLayout.LayoutParams courseEntriesRowLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            courseEntriesRowLayoutParams.setMargins(0, dpToPx(10), 0, 0);
            courseEntriesLayout.addView(courseEntriesRow, courseEntriesRowLayoutParams);

            CheckBox cbCustomEntry = new CheckBox(this);
            final EditText etCustomEntry = new EditText(this);
            final SeekBar sbCustomEntry = new SeekBar(this);

            cbCustomEntry.setText(name);
            // Views created in code get generated ids so that ids within the row stay distinct.
            cbCustomEntry.setId(generateViewId());
            cbCustomEntry.setEms(8);
            cbCustomEntry.setChecked(true);
            cbCustomEntry.setGravity(Gravity.CENTER_VERTICAL);
            cbCustomEntry.setTextColor(getResources().getColor(R.color.colorSchemeInvert));
            // Unchecking disables the box and the bar but keeps the row; onSave skips unchecked
            // rows, so their weights are left out of what is stored.
            cbCustomEntry.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        etCustomEntry.setEnabled(true);
                        sbCustomEntry.setEnabled(true);
                    } else {
                        etCustomEntry.setEnabled(false);
                        sbCustomEntry.setEnabled(false);
                    }
                    saved = false;
                }
            });

            etCustomEntry.setId(generateViewId());
            etCustomEntry.setEms(2);
            etCustomEntry.setGravity(Gravity.CENTER);
            etCustomEntry.setBackgroundColor(getResources().getColor(R.color.colorSchemeInvert));
            etCustomEntry.setTextColor(getResources().getColor(R.color.colorSchemeTextBody));
            etCustomEntry.setInputType(InputType.TYPE_CLASS_NUMBER);
            etCustomEntry.setPadding(5, 2, 5, 2);
            etCustomEntry.addTextChangedListener(
                    new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                            String progress = etCustomEntry.getText().toString();
                            // An empty box counts as 0, so clearing the field does not throw; for
                            // example, deleting "15" down to "" moves the bar to 0. The box takes
                            // digits only, so a number too long for an int is replaced by the
                            // bar's maximum.
                            try {
                                sbCustomEntry.setProgress(Integer.parseInt(progress.equals("") ? "0" : progress));
                            } catch (NumberFormatException e) {
                                etCustomEntry.setText("" + sbCustomEntry.getMax());
                            }
                            // Keeps the cursor at the end after every change, including text
                            // written in by the bar listener.
                            etCustomEntry.setSelection(etCustomEntry.getText().length());
                            saved = false;
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                    }
            );
            // The text watcher is attached before this call, so the starting value also moves the
            // bar; the bar listener is not attached yet, so nothing is written back here.
            etCustomEntry.setText(value);

            sbCustomEntry.setId(generateViewId());
            sbCustomEntry.setPadding(dpToPx(15), 0, dpToPx(15), 0);
            sbCustomEntry.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        public void onProgressChanged(SeekBar seekBar, int Progress, boolean fromUser) {
                            // Writing the position as text triggers afterTextChanged on the box,
                            // which keeps the two views in step.
                            etCustomEntry.setText("" + Progress);
                            saved = false;
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    }
            );

            LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            cbParams.setMargins(0, 0, 2, 0);
            courseEntriesRow.addView(cbCustomEntry, cbParams);

            LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            etParams.setMargins(0, 0, 2, 0);
            courseEntriesRow.addView(etCustomEntry, etParams);

            // Added last with MATCH_PARENT width, so the bar takes the room left after the
            // checkbox and the box.
            LinearLayout.LayoutParams sbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            courseEntriesRow.addView(sbCustomEntry, sbParams);

            // The row is registered only after all three views are built and added.
            list.add(new CustomEntry(cbCustomEntry, etCustomEntry, sbCustomEntry));
        }
    }

    /**
     * Shows a dialog with one text field; OK passes the typed text with weight "0" to
     * onUserSetNewEntryName, and Cancel has no listener.
     */
    private void getNewEntryNameFromUser() {
        /* Start of code for getting the custom entry name from the user */
        final EditText entryName = new EditText(this);
        entryName.setInputType(InputType.TYPE_CLASS_TEXT);
        entryName.setTextColor(getResources().getColor(R.color.colorSchemeTextBody));
        DialogFragment getNewEntryNameFromUserCustomViewDialog = GlobalActions.StaticDialogFragment.newCustomViewInstance(R.mipmap.ic_add_black_24dp, "Add course weight", entryName, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onUserSetNewEntryName(entryName.getText().toString(), "0");
                    }
                }, "Cancel", null
        );
        getNewEntryNameFromUserCustomViewDialog.show(getFragmentManager(), "getNewEntryNameFromUserCustomViewDialog");
        /* End of code for getting the custom entry name from the user */
    }

    /**
     * Converts dp to pixels using the system display density, where 160 dpi is 1x; for example, 10
     * dp at 480 dpi gives 480*10/160 = 30 px, and the cast drops any fraction.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (displayMetrics.densityDpi * dp / 160f);
    }

    /**
     * Groups the three views of one row; the title comes from the checkbox text and the weight is
     * the raw box text, so an empty box is stored as an empty value.
     */
    private class CustomEntry {
        private CheckBox entryCheckbox;
        private EditText entryEditText;
        private SeekBar entrySeekBar;

        CustomEntry(CheckBox cbCustomEntry, EditText etCustomEntry, SeekBar sbCustomEntry) {
            entryCheckbox = cbCustomEntry;
            entryEditText = etCustomEntry;
            entrySeekBar = sbCustomEntry;
        }

        String getEntryTitle() {
            return entryCheckbox.getText().toString();
        }

        String getWeightage() {
            return entryEditText.getText().toString();
        }
    }

    /**
     * Collects the name and weight of each checked row into an alternating list and stores its
     * toString form. For example, checked rows Quizzes 15 and Exams 75 give "[Quizzes, 15, Exams,
     * 75]", which onCreate parses back. commit writes synchronously before the snackbar appears.
     */
    public void onSave() {
        /* Start of code for saving the course weighs to storage*/
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        allWeightages = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CustomEntry entry = list.get(i);
            if (entry.entryCheckbox.isChecked()) {
                allWeightages.add(entry.getEntryTitle());
                allWeightages.add(entry.getWeightage());
            }
        }
        e.putString(KEY_PREF_DEFAULT_COURSE_WEIGHTS, allWeightages.toString());
        e.commit();
        Snackbar.make(parentLayout, R.string.snackbar_msg_course_weights_saved, Snackbar.LENGTH_LONG).show();
        // Emptied so the scratch list holds nothing between saves.
        allWeightages.clear();
        saved = true;
    /* End of code for saving the course weighs to storage*/
    }

    /**
     * While unsaved, asks first: Wait only closes the dialog, Discard leaves, and Save stores and
     * then leaves. The qualified super call reaches the base back handling directly, so the prompt
     * is not shown again.
     */
    @Override
    public void onBackPressed() {
        if (!saved) {
            new AlertDialog.Builder(SettingsDefaultCourseWeights.this)
                    .setTitle("Discard settings?")
                    .setIcon(R.mipmap.ic_warning_black_24dp)
                    .setMessage("Are you sure you want to go back without saving?")
                    .setNeutralButton("Wait", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    }).setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SettingsDefaultCourseWeights.super.onBackPressed();
                }
            }).setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSave();
                    // Shows the saved message as a toast, which stays visible after the activity
                    // closes.
                    Toast.makeText(SettingsDefaultCourseWeights.this, getResources().getString(R.string.snackbar_msg_course_weights_saved), Toast.LENGTH_LONG).show();
                    SettingsDefaultCourseWeights.super.onBackPressed();
                }
            }).create().show();

        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings_default_course_weights, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With unsaved changes the Up arrow shows the discard prompt from onBackPressed; otherwise
        // it goes up through NavUtils. The save item stores without leaving.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!saved) {
                    onBackPressed();
                    return true;
                }
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_save_course_weights:
                onSave();
                break;
        }
        // Both handled cases still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
