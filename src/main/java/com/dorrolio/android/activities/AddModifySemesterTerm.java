/*
 * Creates a new semester title or renames an existing one through DBAdapter, and reports the
 * outcome to the caller as the activity result. When the intent carries extras, onCreate loads the
 * semester's ID, list position and title, and the activity acts as an editor. Without extras,
 * saving inserts a new semester and makes it the current semester. The floating button and the
 * toolbar action both lead to onAdd, and the database opened in onCreate is closed in onDestroy.
 */
package com.dorrolio.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorrolio.android.R;
import com.dorrolio.android.db.DBAdapter;

public class AddModifySemesterTerm extends AppCompatActivity {
    /**
     * Single input field whose text becomes the semester title.
     */
    EditText semesterTitleField;
    private SharedPreferences getPrefs;
    private String semesterTitle, semesterOldTitle;

    /* Used for Add or Modify Key Code requests */
    public static final int KEY_ADD_SEMESTER = 3;
    public static final int KEY_MODIFY_SEMESTER = 4;

    public static final String KEY_SEMESTER_GPA = "GPASemesterKey";

    private DBAdapter myDB;

    /**
     * Set only when extras are present, and then used as the row to update.
     */
    private long semesterID;
    /**
     * Sent back unchanged after an edit, so the caller can refresh that row of its list.
     */
    private int semesterPositionInRecyclerView;
    private Toolbar toolbar;
    private FloatingActionButton fabSaveSemester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_semester_term);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        myDB = new DBAdapter(this);
        myDB.open();

        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B40A87D2F139C1422C435F8148BFB5F9")
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        fabSaveSemester = (FloatingActionButton) findViewById(R.id.fabSaveSemester);
        fabSaveSemester.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdd();
            }
        });

        semesterTitleField = (EditText) findViewById(R.id.etSemesterTitle);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The presence of extras alone decides that an existing semester is being edited; its
        // stored title is put in the field for editing.
        if (getIntent().getExtras() != null) {
            semesterID = getIntent().getExtras().getLong("semesterID");
            semesterPositionInRecyclerView = getIntent().getExtras().getInt("com.dorrolio.android.adapters.key.SEMESTER_POSITION_IN_RECYCLER_VIEW");
            semesterTitle = myDB.getSemesterTitle(semesterID);
            semesterOldTitle = semesterTitle;
            semesterTitleField.setText(semesterTitle);
        }
    }

    private void onAdd() {
        // An empty field only shows a Toast and leaves the screen open.
        if (semesterTitleField.length() != 0) {
            Intent intent = new Intent();
            Bundle dataToSendBack = new Bundle();
            String semesterTitle = semesterTitleField.getText().toString();

            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getInt("requestCode") == KEY_MODIFY_SEMESTER) {
                    // A false return is reported as a duplicate title, and the activity stays open
                    // so the user can choose another name.
                    if (!myDB.updateInSemesters(semesterID, semesterTitle)) {
                        Toast.makeText(this, "'" + semesterTitle + "' already exists...\n" + "Please choose a unique name for semester title!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    dataToSendBack.putInt("com.dorrolio.android.adapters.key.SEMESTER_POSITION_IN_RECYCLER_VIEW", semesterPositionInRecyclerView);
                    setResult(RESULT_OK, intent);
                }
            } else {
                // -1 marks failure. It stays -1 when insertInSemesters throws a constraint
                // exception, because that exception is caught and ignored.
                long semesterID = -1;

                try {
                    semesterID = myDB.insertInSemesters(semesterTitle);
                } catch (SQLiteConstraintException e) {}

                if (semesterID == -1) {
                    // Looking up the rejected title tells a duplicate apart from any other
                    // failure, so each case gets its own message.
                    Cursor alreadyExistingSemester = myDB.getFromSemesters(semesterTitle);

                    if (alreadyExistingSemester.getCount() > 0) {
                        alreadyExistingSemester.close();
                        Toast.makeText(this, "'" + semesterTitle + "' already exists...\n" + "Please choose a unique name for semester title!", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        alreadyExistingSemester.close();
                        Toast.makeText(this, "Problem adding semester!", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    // A newly added semester becomes the current semester, and its ID is returned
                    // so the caller can select it.
                    Semesters.setCurrentSemesterID(this, semesterID);
                    dataToSendBack.putLong("semesterID", semesterID);
                    setResult(RESULT_OK, intent);
                }
            }

            // The extras go into the same Intent object that setResult already received, so they
            // are attached before finish delivers the result.
            intent.putExtras(dataToSendBack);
            finish();
        } else {
            Toast.makeText(this, "Please give the semester/term a title first!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myDB.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_semester_term, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_add_semester_term:
                onAdd();
                break;
            case R.id.action_cancel:
                finish();
                break;
        }

        // The superclass is still called for every item after the actions above, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
