/*
 * Loads every semester on a background thread and registers a ForceLoadContentObserver on the
 * returned cursor, so a change reported on that cursor makes the loader load again.
 */
package com.dorrolio.android.db;

import android.content.Context;
import android.database.Cursor;

public class SemestersCursorLoader extends SimpleCursorLoader {
    final ForceLoadContentObserver mObserver;
    DBAdapter database;

    public SemestersCursorLoader(Context context, DBAdapter databaseAdapter) {
        super(context);

        database = databaseAdapter;
        mObserver = new ForceLoadContentObserver();
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = database.getAllFromSemesters();

        if (cursor != null) {
            // Ensure the cursor window is filled
            cursor.getCount();
            // A null cursor is returned unchanged without an observer.
            cursor.registerContentObserver(mObserver);
        }

        return cursor;
    }
}
