/*
 * Backs the database file up to external storage and restores it from there, for the two sdcard
 * entries of the settings screen. The backup is a plain copy of the SQLite file, kept as
 * <external storage>/<app name>/Backup/<database name>; each call overwrites the previous backup.
 * Both calls receive the application context, so they report the outcome with a Toast.
 */
package com.dorrolio.android.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dorrolio.android.R;
import com.dorrolio.android.util.GlobalActions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BackupAndRestore {

    private static final String TAG = "BackupAndRestore";

    public static void exportDB(Context context) {
        File database = context.getDatabasePath(DBAdapter.DATABASE_NAME);
        File backup = getBackupFile(context);

        try {
            backup.getParentFile().mkdirs();
            checkpoint(context);
            GlobalActions.copyFile(new FileInputStream(database), backup);
            Toast.makeText(context, context.getString(R.string.backup_export_success, backup.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e(TAG, "Backup failed", e);
            Toast.makeText(context, R.string.backup_export_failure, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Without a backup file the database is left untouched and the user is told so.
     */
    public static void importDB(Context context) {
        File database = context.getDatabasePath(DBAdapter.DATABASE_NAME);
        File backup = getBackupFile(context);

        if (!backup.isFile()) {
            Toast.makeText(context, context.getString(R.string.backup_import_no_backup, backup.getPath()), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            checkpoint(context);
            GlobalActions.copyFile(new FileInputStream(backup), database);
            Toast.makeText(context, context.getString(R.string.backup_import_success, backup.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e(TAG, "Restore failed", e);
            Toast.makeText(context, R.string.backup_import_failure, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves any changes still held in a write-ahead log into the database file itself and empties
     * the log, so that copying the file alone captures every change and a restored file is not
     * overlaid by stale log entries. Without write-ahead logging this does nothing.
     */
    private static void checkpoint(Context context) {
        DBAdapter databaseAdapter = new DBAdapter(context).open();
        Cursor cursor = databaseAdapter.db.rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null);
        cursor.moveToFirst();
        cursor.close();
        databaseAdapter.close();
    }

    private static File getBackupFile(Context context) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getString(R.string.app_name)
                + File.separator + "Backup", DBAdapter.DATABASE_NAME);
    }
}
