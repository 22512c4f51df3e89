package com.dorrolio.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupAndRestoreTest {

    private Context context;
    private DBAdapter db;
    private long semesterID;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DBAdapter(context).open();
        semesterID = db.insertInSemesters("Fall 2016");
        db.close();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void importBringsBackTheExportedData() {
        BackupAndRestore.exportDB(context);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Database backed up"));

        db.open();
        db.updateInSemesters(semesterID, "Renamed");
        db.close();

        BackupAndRestore.importDB(context);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Database restored"));
        assertEquals("Fall 2016", db.open().getSemesterTitle(semesterID));
    }

    @Test
    public void importWithoutBackupKeepsTheDatabaseAndSaysSo() {
        BackupAndRestore.importDB(context);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No backup found"));
        assertEquals("Fall 2016", db.open().getSemesterTitle(semesterID));
    }
}
