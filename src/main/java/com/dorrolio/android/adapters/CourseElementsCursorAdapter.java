/*
 * Binds each course element row. It shows or hides the description pair, labels the row with the
 * singular name of its course weight plus the entry number, and formats the stored date with the
 * date pattern from preferences. The weight title comes from a separate database lookup made for
 * each row.
 */
package com.dorrolio.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.db.DBAdapter;
import com.dorrolio.android.fragments.CourseWeightsFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseElementsCursorAdapter extends EvenOddColorCursorAdapter {

	/**
	 * Reassigned on every bind; each bind opens and closes its own database adapter.
	 */
	private DBAdapter databaseAdapter;
	private Context context;

	public CourseElementsCursorAdapter(Context context, int layout, Cursor c,
									   String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		super.bindView(v, context, c);

		TextView elementNumber = (TextView) v.findViewById(R.id.tvTemplateElementNo);
		TextView elementDate = (TextView) v.findViewById(R.id.tvTemplateElementDate);

		TextView tvTemplateElementDescriptionHeader = (TextView) v.findViewById(R.id.tvTemplateElementDescriptionHeader);
		TextView tvTemplateElementDescription = (TextView) v.findViewById(R.id.tvTemplateElementDescription);

		//If there is no description, do not show these elements
		if(c.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_DESCRIPTION).equals("")) {
			tvTemplateElementDescriptionHeader.setVisibility(View.GONE);
			tvTemplateElementDescription.setVisibility(View.GONE);
		} else {
			tvTemplateElementDescriptionHeader.setVisibility(View.VISIBLE);
			tvTemplateElementDescription.setVisibility(View.VISIBLE);
		}

		String number = c.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_NO);

		databaseAdapter = new DBAdapter(CourseElementsCursorAdapter.this.context);
		databaseAdapter.open();
		long weightID = c.getLong(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_COURSE_WEIGHT_ID);
		Cursor weight = databaseAdapter.getFromCourseWeights(weightID);
		String element = weight.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_TITLE);
		// The weight cursor and the adapter are closed as soon as the title is read, before any
		// text is set.
		weight.close();
		databaseAdapter.close();
		// For example, an entry number of 2 gives the singular form of the weight title followed
		// by " 2".
		elementNumber.setText(CourseWeightsFragment.getElementSingularName(element) + " " + number);

		String date = c.getString(DBAdapter.COLUMN_NO_COURSE_WEIGHT_ENTRY_DATE);

        //Get from preferences the needed date format
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(CourseElementsCursorAdapter.this.context);
        String dateFormat = getPrefs.getString("pref_entries_date_format", "EEEE, MMMM d, yyyy");

        // Layouts without a date view skip formatting. The stored date is epoch milliseconds kept
        // as text, and the default pattern writes the weekday, month name, day and year.
        if (elementDate != null) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
            elementDate.setText(dateFormatter.format(new Date(Long.parseLong(date))));
        }
	}
}
