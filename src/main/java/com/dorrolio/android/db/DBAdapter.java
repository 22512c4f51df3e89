package com.dorrolio.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Random;

public class DBAdapter 
{
	// Internal constants for database table 'Semesters'
		private static final String DATABASE_SEMESTERS_TABLE_CREATE_SQL =
			"CREATE TABLE Semesters (_id integer primary key autoincrement, " +
			"semesterTitle text not null unique, " +
			"semesterInclusionInCGPA boolean not null);";

		public static final String DATABASE_SEMESTERS_TABLE = "Semesters";
		public static final String COLUMN_ROW_ID = "_id";
		public static final String COLUMN_SEMESTER_TITLE = "semesterTitle";
		public static final String COLUMN_SEMESTER_INCLUSION_IN_CGPA = "semesterInclusionInCGPA";

		/**
		 * Position constants index into ALL_KEYS_IN_SEMESTERS_TABLE and must stay in step with
		 * that array's order.
		 */
		public static final int COLUMN_NO_ROW_ID = 0;
		public static final int COLUMN_NO_SEMESTER_TITLE = 1;
		public static final int COLUMN_NO_SEMESTER_INCLUSION_IN_CGPA = 2;

		public static final String[] ALL_KEYS_IN_SEMESTERS_TABLE = 
			new String[] {COLUMN_ROW_ID, COLUMN_SEMESTER_TITLE, COLUMN_SEMESTER_INCLUSION_IN_CGPA};	




	// Internal constants for database table 'Courses'
	static final String DATABASE_COURSES_TABLE_CREATE_SQL =
		"CREATE TABLE Courses (_id integer primary key autoincrement, " +
		"semesterID integer not null, " + 
		"courseTitle text not null unique, " + 
		"courseCreditHours integer(2) not null, " +
		"courseMarks float(2,2) not null, " + 
		"courseTotalMarks float(2,2) not null, " + 
		"courseGrade text not null, " + 
		"courseGPA float(2,2) not null);";
		

	public static final String DATABASE_COURSES_TABLE = "Courses";
	public static final String COLUMN_COURSE_SEMESTER_ID = "semesterID";
	public static final String COLUMN_COURSE_TITLE = "courseTitle";
	public static final String COLUMN_COURSE_CREDIT_HOURS = "courseCreditHours";
	public static final String COLUMN_COURSE_MARKS = "courseMarks";
	public static final String COLUMN_COURSE_TOTAL_MARKS = "courseTotalMarks";
	public static final String COLUMN_COURSE_GRADE = "courseGrade";
	public static final String COLUMN_COURSE_GPA = "courseGPA";
	
	/**
	 * These indices match the order of ALL_COLUMNS_IN_COURSES_TABLE. Index 0 is the shared
	 * COLUMN_ROW_ID, which is why numbering starts at 1.
	 */
	public static final int COLUMN_NO_COURSE_SEMESTER_ID = 1;
	public static final int COLUMN_NO_COURSE_TITLE = 2;
	public static final int COLUMN_NO_COURSE_CREDIT_HOURS = 3;
	public static final int COLUMN_NO_COURSE_MARKS = 4;
	public static final int COLUMN_NO_COURSE_TOTAL_MARKS = 5;
	public static final int COLUMN_NO_COURSE_GRADE = 6;
	public static final int COLUMN_NO_COURSE_GPA = 7;

	public static final String[] ALL_COLUMNS_IN_COURSES_TABLE = 
		new String[] {COLUMN_ROW_ID,
		COLUMN_COURSE_SEMESTER_ID,
		COLUMN_COURSE_TITLE,
		COLUMN_COURSE_CREDIT_HOURS,
		COLUMN_COURSE_MARKS,
		COLUMN_COURSE_TOTAL_MARKS,
		COLUMN_COURSE_GRADE,
		COLUMN_COURSE_GPA,};


		
		
		
		
	// Internal constants for database table 'CourseWeights'
	static final String DATABASE_COURSE_WEIGHTS_TABLE_CREATE_SQL =
			"CREATE TABLE CourseWeights (_id integer primary key autoincrement, " +
			"semesterID integer not null, " +
			"courseID integer not null, " +
			"courseWeightTitle text not null, " +
			"courseWeightValue integer(3) not null);";


		public static final String DATABASE_COURSE_WEIGHTS_TABLE = "CourseWeights";
		public static final String COLUMN_COURSE_WEIGHT_SEMESTER_ID = "semesterID";
		public static final String COLUMN_COURSE_WEIGHT_COURSE_ID = "courseID";
		public static final String COLUMN_COURSE_WEIGHT_TITLE = "courseWeightTitle";
		public static final String COLUMN_COURSE_WEIGHT_VALUE = "courseWeightValue";

		/**
		 * Indices follow ALL_COLUMNS_IN_COURSE_WEIGHTS_TABLE, with _id at 0.
		 */
		public static final int COLUMN_NO_COURSE_WEIGHT_SEMESTER_ID = 1;
		public static final int COLUMN_NO_COURSE_WEIGHT_COURSE_ID = 2;
		public static final int COLUMN_NO_COURSE_WEIGHT_TITLE = 3;
		public static final int COLUMN_NO_COURSE_WEIGHT_VALUE = 4;
		
		public static final String[] ALL_COLUMNS_IN_COURSE_WEIGHTS_TABLE = 
			new String[] {COLUMN_ROW_ID,
			COLUMN_COURSE_WEIGHT_SEMESTER_ID,
			COLUMN_COURSE_WEIGHT_COURSE_ID,
			COLUMN_COURSE_WEIGHT_TITLE,
			COLUMN_COURSE_WEIGHT_VALUE,};
	

			
			
			
			
	// Internal constants for database table 'CourseWeightEntries'
	static final String DATABASE_COURSE_WEIGHT_ENTRIES_TABLE_CREATE_SQL =
				"CREATE TABLE CourseWeightEntries (_id integer primary key autoincrement, " +
				"semesterID integer not null, " +
				"courseID integer not null, " +
				"courseWeightID integer not null, " +
				"courseWeightEntryDate integer not null, " +
				"courseWeightEntryNo integer(2) not null, " + 
				"courseWeightEntryDescription text, " +
				"courseWeightEntryMarks float(2,2) not null, " +
				"courseWeightEntryTotalMarks float(2,2) not null);";

	public static final String DATABASE_COURSE_WEIGHT_ENTRIES_TABLE = "CourseWeightEntries";
	public static final String COLUMN_COURSE_WEIGHT_ENTRY_SEMESTER_ID = "semesterID";
	public static final String COLUMN_COURSE_WEIGHT_ENTRY_COURSE_ID = "courseID";
	public static final String COLUMN_COURSE_WEIGHT_ENTRY_WEIGHT_ID = "courseWeightID";
	public static final String COLUMN_COURSE_WEIGHT_ENTRY_DATE = "courseWeightEntryDate";
	public static final String COLUMN_COURSE_WEIGHT_ENTRY_NO = "courseWeightEntryNo";
	public static final String COLUMN_COURSE_WEIGHT_ENTRY_DESCRIPTION = "courseWeightEntryDescription";
	public static final String COLUMN_COURSE_WEIGHT_ENTRY_MARKS = "courseWeightEntryMarks";
	public static final String COLUMN_COURSE_WEIGHT_ENTRY_TOTAL_MARKS = "courseWeightEntryTotalMarks";

	/**
	 * Indices follow ALL_COLUMNS_IN_COURSE_WEIGHT_ENTRIES_TABLE, with _id at 0.
	 */
	public static final int COLUMN_NO_COURSE_WEIGHT_ENTRY_SEMESTER_ID = 1;
	public static final int COLUMN_NO_COURSE_WEIGHT_ENTRY_COURSE_ID = 2;
	public static final int COLUMN_NO_COURSE_WEIGHT_ENTRY_COURSE_WEIGHT_ID = 3;
	public static final int COLUMN_NO_COURSE_WEIGHT_ENTRY_DATE = 4;
	public static final int COLUMN_NO_COURSE_WEIGHT_ENTRY_NO = 5;
	public static final int COLUMN_NO_COURSE_WEIGHT_ENTRY_DESCRIPTION = 6;
	public static final int COLUMN_NO_COURSE_WEIGHT_ENTRY_MARKS = 7;
	public static final int COLUMN_NO_COURSE_WEIGHT_ENTRY_TOTAL_MARKS = 8;
		
	public static final String[] ALL_COLUMNS_IN_COURSE_WEIGHT_ENTRIES_TABLE = 
			new String[] {COLUMN_ROW_ID,
			COLUMN_COURSE_WEIGHT_ENTRY_SEMESTER_ID,
			COLUMN_COURSE_WEIGHT_ENTRY_COURSE_ID,
			COLUMN_COURSE_WEIGHT_ENTRY_WEIGHT_ID,
			COLUMN_COURSE_WEIGHT_ENTRY_DATE,
			COLUMN_COURSE_WEIGHT_ENTRY_NO,
			COLUMN_COURSE_WEIGHT_ENTRY_DESCRIPTION,
			COLUMN_COURSE_WEIGHT_ENTRY_MARKS,
			COLUMN_COURSE_WEIGHT_ENTRY_TOTAL_MARKS,};
	

		
		
		
		
			
	// Internal constants for database table 'Notes'
	static final String DATABASE_NOTES_TABLE_CREATE_SQL =
				"CREATE TABLE Notes (_id integer primary key autoincrement, " +
				"semesterID integer not null, " +
				"courseID integer not null, " +
				"noteTitle text not null, " +
				"noteDate text not null, " + 
				"noteTags text);";
	
	public static final String DATABASE_NOTES_TABLE = "Notes";
	public static final String COLUMN_NOTE_SEMESTER_ID = "semesterID";
	public static final String COLUMN_NOTE_COURSE_ID = "courseID";
	public static final String COLUMN_NOTE_TITLE = "noteTitle";
	public static final String COLUMN_NOTE_DATE = "noteDate";
	public static final String COLUMN_NOTE_TAGS = "noteTags";
	
	/**
	 * Indices follow ALL_COLUMNS_IN_NOTES_TABLE, with _id at 0.
	 */
	public static final int COLUMN_NO_NOTE_SEMESTER_ID = 1;
	public static final int COLUMN_NO_NOTE_COURSE_ID = 2;
	public static final int COLUMN_NO_NOTE_TITLE = 3;
	public static final int COLUMN_NO_NOTE_DATE = 4;
	public static final int COLUMN_NO_NOTE_TAGS = 5;
	
	public static final String[] ALL_COLUMNS_IN_NOTES_TABLE = 
			new String[] {COLUMN_ROW_ID, 
			COLUMN_NOTE_SEMESTER_ID, 
			COLUMN_NOTE_COURSE_ID, 
			COLUMN_NOTE_TITLE, 
			COLUMN_NOTE_DATE, 
			COLUMN_NOTE_TAGS,};

	
	

		

		
	// Internal constants for database table 'NoteTags'
	static final String DATABASE_NOTE_TAGS_TABLE_CREATE_SQL =
				"CREATE TABLE NoteTags (_id integer primary key autoincrement, " +
				"tagTitle text unique);";
		
	public static final String DATABASE_NOTE_TAGS_TABLE = "NoteTags";
	public static final String COLUMN_NOTE_TAG_TITLE = "tagTitle";

	/**
	 * Index into ALL_COLUMNS_IN_NOTE_TAGS_TABLE, where _id is 0.
	 */
	public static final int COLUMN_NO_NOTE_TAG_TITLE = 1;
			
	public static final String[] ALL_COLUMNS_IN_NOTE_TAGS_TABLE = 
			new String[] {COLUMN_ROW_ID, 
			COLUMN_NOTE_TAG_TITLE,};
	



			
			

	// Internal constants for database table 'NoteElements'
	static final String DATABASE_NOTE_ELEMENTS_TABLE_CREATE_SQL =
				"CREATE TABLE NoteElements (_id integer primary key autoincrement, " +
				"semesterID integer not null, " +
				"courseID integer not null, " +
				"noteID integer not null, " +
				"noteElementType integer not null, " +
				"noteElementText text, " +
				"noteElementFilePath text);";

	public static final String DATABASE_NOTE_ELEMENTS_TABLE = "NoteElements";
	public static final String COLUMN_NOTE_ELEMENT_SEMESTER_ID = "semesterID";
	public static final String COLUMN_NOTE_ELEMENT_COURSE_ID = "courseID";
	public static final String COLUMN_NOTE_ELEMENT_NOTE_ID = "noteID";
	public static final String COLUMN_NOTE_ELEMENT_TYPE = "noteElementType";
	public static final String COLUMN_NOTE_ELEMENT_TEXT = "noteElementText";
	public static final String COLUMN_NOTE_ELEMENT_FILEPATH = "noteElementFilePath";
	
	/**
	 * Indices follow ALL_COLUMNS_IN_NOTE_ELEMENTS_TABLE, with _id at 0.
	 */
	public static final int COLUMN_NO_NOTE_ELEMENT_SEMESTER_ID = 1;
	public static final int COLUMN_NO_NOTE_ELEMENT_COURSE_ID = 2;
	public static final int COLUMN_NO_NOTE_ELEMENT_NOTE_ID = 3;
	public static final int COLUMN_NO_NOTE_ELEMENT_TYPE = 4;
	public static final int COLUMN_NO_NOTE_ELEMENT_TEXT = 5;
	public static final int COLUMN_NO_NOTE_ELEMENT_FILEPATH = 6;
	
	public static final String[] ALL_COLUMNS_IN_NOTE_ELEMENTS_TABLE = 
			new String[] {COLUMN_ROW_ID, 
			COLUMN_NOTE_ELEMENT_SEMESTER_ID,
			COLUMN_NOTE_ELEMENT_COURSE_ID, 
			COLUMN_NOTE_ELEMENT_NOTE_ID, 
			COLUMN_NOTE_ELEMENT_TYPE, 
			COLUMN_NOTE_ELEMENT_TEXT, 
			COLUMN_NOTE_ELEMENT_FILEPATH, };

	
	
	

			
			

	// Internal constants for database table 'Tasks'
	static final String DATABASE_TASKS_TABLE_CREATE_SQL =
			"CREATE TABLE Tasks (_id integer primary key autoincrement, " +
			"semesterID integer not null, " + 
			"courseID integer not null, " +
			"taskTitle text not null, " +
			"taskDate integer not null, " +
			"taskStatus boolean not null);";
	

	public static final String DATABASE_TASKS_TABLE = "Tasks";
	public static final String COLUMN_TASK_SEMESTER_ID = "semesterID";
	public static final String COLUMN_TASK_COURSE_ID = "courseID";
	public static final String COLUMN_TASK_TITLE = "taskTitle";
	public static final String COLUMN_TASK_DATE = "taskDate";
	public static final String COLUMN_TASK_STATUS= "taskStatus";
	
	/**
	 * Indices follow ALL_COLUMNS_IN_TASKS_TABLE, with _id at 0.
	 */
	public static final int COLUMN_NO_TASK_SEMESTER_ID = 1;
	public static final int COLUMN_NO_TASK_COURSE_ID = 2;
	public static final int COLUMN_NO_TASK_TITLE = 3;
	public static final int COLUMN_NO_TASK_DATE = 4;
	public static final int COLUMN_NO_TASK_STATUS = 5;
	
	public static final String[] ALL_COLUMNS_IN_TASKS_TABLE = 
			new String[] {COLUMN_ROW_ID, 
			COLUMN_TASK_SEMESTER_ID,
			COLUMN_TASK_COURSE_ID, 
			COLUMN_TASK_TITLE, 
			COLUMN_TASK_DATE, 
			COLUMN_TASK_STATUS, };

	

	
	
	// Internal constants for database table 'Lectures'
			static final String DATABASE_LECTURES_TABLE_CREATE_SQL =
					"CREATE TABLE Lectures (_id integer primary key autoincrement, " +
					"semesterID integer not null, " + 
					"courseID integer not null, " +
					"lectureNo integer not null, " +
					"lectureTitle text, " +
					"lectureDate integer not null, " +
					"lectureDescription text, " +
					"lectureType text not null, " +
					"lectureFilePath text not null);";

			public static final String DATABASE_LECTURES_TABLE = "Lectures";
			public static final String COLUMN_LECTURE_SEMESTER_ID = "semesterID";
			public static final String COLUMN_LECTURE_COURSE_ID = "courseID";
			public static final String COLUMN_LECTURE_NO = "lectureNo";
			public static final String COLUMN_LECTURE_TITLE = "lectureTitle";
			public static final String COLUMN_LECTURE_DATE = "lectureDate";
			public static final String COLUMN_LECTURE_DESCRIPTION= "lectureDescription";
			public static final String COLUMN_LECTURE_TYPE = "lectureType";
			public static final String COLUMN_LECTURE_FILEPATH = "lectureFilePath";

			/**
			 * Indices follow ALL_COLUMNS_IN_LECTURES_TABLE, with _id at 0.
			 */
			public static final int COLUMN_NO_LECTURE_SEMESTER_ID = 1;
			public static final int COLUMN_NO_LECTURE_COURSE_ID = 2;
			public static final int COLUMN_NO_LECTURE_NO = 3;
			public static final int COLUMN_NO_LECTURE_TITLE = 4;
			public static final int COLUMN_NO_LECTURE_DATE = 5;
			public static final int COLUMN_NO_LECTURE_DESCRIPTION = 6;
			public static final int COLUMN_NO_LECTURE_TYPE = 7;
			public static final int COLUMN_NO_LECTURE_FILEPATH = 8;
			
			public static final String[] ALL_COLUMNS_IN_LECTURES_TABLE = 
					new String[] {COLUMN_ROW_ID, 
					COLUMN_LECTURE_SEMESTER_ID, 
					COLUMN_LECTURE_COURSE_ID,
					COLUMN_LECTURE_NO,
					COLUMN_LECTURE_TITLE,
					COLUMN_LECTURE_DATE, 
					COLUMN_LECTURE_DESCRIPTION,
					COLUMN_LECTURE_TYPE, 
					COLUMN_LECTURE_FILEPATH,};
			
			
			
			
			
			
			
			
	public static final String DATABASE_NAME = "Dorrolio_DB";
	
	/**
	 * Changing this number triggers onUpgrade on existing installs, which wipes all tables.
	 */
	public static final int DATABASE_VERSION = 2;
	
	Context context;
	
	DatabaseHelper myDBHelper;
	
	private static final String TAG = "DBAdapter";
	
	public DBAdapter(Context context)
	{
		this.context = context;
		myDBHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Must be called before any other method, since every query uses db, which is assigned only
	 * here. Returns this so it can be chained after the constructor.
	 */
	public DBAdapter open() 
	{
        db = myDBHelper.getWritableDatabase();
        return this;
    }
	
	/**
	 * Closes the helper's database, and db can no longer be used afterwards. Call open again
	 * before further access.
	 */
	public void close() 
	{
        myDBHelper.close();
    }
	
	/**
	 * Set only by open(). It is null until then.
	 */
	SQLiteDatabase db;
	
	/**
	 * 
	 * This private static class extends SQLiteOpenHelper
	 *
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase _db) 
		{
			_db.execSQL(DATABASE_SEMESTERS_TABLE_CREATE_SQL);
			_db.execSQL(DATABASE_COURSES_TABLE_CREATE_SQL);
			_db.execSQL(DATABASE_COURSE_WEIGHTS_TABLE_CREATE_SQL);
			_db.execSQL(DATABASE_COURSE_WEIGHT_ENTRIES_TABLE_CREATE_SQL);
			_db.execSQL(DATABASE_NOTES_TABLE_CREATE_SQL);
			_db.execSQL(DATABASE_NOTE_TAGS_TABLE_CREATE_SQL);
			_db.execSQL(DATABASE_NOTE_ELEMENTS_TABLE_CREATE_SQL);
			_db.execSQL(DATABASE_TASKS_TABLE_CREATE_SQL);
			_db.execSQL(DATABASE_LECTURES_TABLE_CREATE_SQL);
		}

		/**
		 * Any version change drops every table and recreates it, so raising DATABASE_VERSION
		 * erases all user data.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) 
		{
			Log.w(TAG, "Upgrading application's database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data!");
				
                _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_SEMESTERS_TABLE);
                _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_COURSES_TABLE);
                _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_COURSE_WEIGHTS_TABLE);
                _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_COURSE_WEIGHT_ENTRIES_TABLE);
                _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NOTES_TABLE);
                _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NOTE_TAGS_TABLE);
                _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NOTE_ELEMENTS_TABLE);
                _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TASKS_TABLE);
                _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_LECTURES_TABLE);
				
				// Recreating through onCreate keeps the upgraded schema identical to a fresh
				// install.
				onCreate(_db);
		}
	}
	
	/**
	 * Methods for adding, deleting and accessing rows in the Semesters table
	 */
	
	/**
	 * Inserts a new row into the database table - 'Semesters'
	 * @param semesterTitle
	 * @return
	 */
	public long insertInSemesters(String semesterTitle) 
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_SEMESTER_TITLE, semesterTitle);
        // New semesters count toward CGPA by default. SQLite stores the boolean as 1.
        initialValues.put(COLUMN_SEMESTER_INCLUSION_IN_CGPA, true);
        
        return db.insert(DATABASE_SEMESTERS_TABLE, null, initialValues);
	}
	
	/**
	 * Deletes the row of a particular semester from the database table - 'Semesters'
	 * @param semesterID
	 * @return
	 */
	public boolean deleteFromSemesters(long semesterID) 
	{
        String where = COLUMN_ROW_ID + "=" + semesterID;
        int noOfAffectedRows = db.delete(DATABASE_SEMESTERS_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	/**
	 * Deletes all rows from the database table - 'Semesters'
	 */
	public void deleteAllFromSemesters() 
	{
		Cursor c =  getAllFromSemesters();
        // The column index is stored as a long and cast back to int. It is the position of _id,
        // not a row ID.
        long rowIdColumn = c.getColumnIndexOrThrow(COLUMN_ROW_ID);
        if (c.moveToFirst()) 
        {
	        do 
	        {
	        		deleteFromSemesters(c.getLong((int) rowIdColumn));
		        } while (c.moveToNext());
        }
	        c.close();
    }
	
	/** 
	 * Returns all rows from the database table - 'Semesters' in a sorted order
	 */
	public Cursor getAllFromSemesters(String orderby)
	{
		String where = null;
        Cursor c = 	db.query(true, DATABASE_SEMESTERS_TABLE, ALL_KEYS_IN_SEMESTERS_TABLE, 
        		where, null, null, null, orderby, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}

	/**
	 * Returns all rows from the database table - 'Semesters'
	 * @return
	 */
	public Cursor getAllFromSemesters()
	{
		return getAllFromSemesters(null);
	}
	
	/** 
	 * Returns a particular row from the database table - 'Semesters' identified by the rowID
	 */
	public Cursor getFromSemesters(long rowID) 
	{	
		String where = COLUMN_ROW_ID + "=" + rowID;
        Cursor c = 	db.query(true, DATABASE_SEMESTERS_TABLE, ALL_KEYS_IN_SEMESTERS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/** 
	 * Returns a particular row from the database table - 'Semesters' identified by the semester's title
	 */
	public Cursor getFromSemesters(String title) 
	{	
		String where = COLUMN_SEMESTER_TITLE + "= ?";
        Cursor c = 	db.query(true, DATABASE_SEMESTERS_TABLE, ALL_KEYS_IN_SEMESTERS_TABLE, 
        		where, new String[] {String.valueOf(title)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Returns the ID of the last added semester
	 * @return
	 */
	public long getLastAddedSemesterID()
	{
		String where = null;
		long lastSemesterID;
		Cursor c = db.query(true, DATABASE_SEMESTERS_TABLE, ALL_KEYS_IN_SEMESTERS_TABLE, 
        		where, null, null, null, null, null);
		if (c != null)
		{
			c.moveToLast();
		}
		// With no ORDER BY, "last" is the last row in the order SQLite returns. The table must
		// hold at least one semester.
		lastSemesterID =  c.getLong(COLUMN_NO_ROW_ID);
		return lastSemesterID;
	}
	
	/**
	 * Returns the title of the semester with the specified ID
	 * @param semesterID
	 * @return
	 */
	public String getSemesterTitle(long semesterID)
	{
		String where = COLUMN_ROW_ID + "=" + semesterID;
		Cursor c = db.query(true, DATABASE_SEMESTERS_TABLE, ALL_KEYS_IN_SEMESTERS_TABLE, 
        		where, null, null, null, null, null);
		String semesterTitle = null;
		// On a fresh cursor, isAfterLast() is true only when no row matched. An unknown ID
		// therefore yields null.
		if (c != null && !c.isAfterLast())
		{
			c.moveToFirst();
			semesterTitle =  c.getString(COLUMN_NO_SEMESTER_TITLE);
			c.close();
		}
		return semesterTitle;
	}
	
	/**
	 * Returns the ID of the semester with the specified title
	 * @param semesterTitle
	 * @return
	 */
	public long getSemesterID(String semesterTitle)
	{
		String where = COLUMN_SEMESTER_TITLE + "=?";
		// -1 is returned when no semester has this title.
		long semesterID = -1;
		Cursor c = db.query(true, DATABASE_SEMESTERS_TABLE, ALL_KEYS_IN_SEMESTERS_TABLE, 
        		where, new String[] {String.valueOf(semesterTitle)}, null, null, null, null);
		if (c != null && !c.isAfterLast())
		{
			c.moveToFirst();
			semesterID =  c.getLong(COLUMN_NO_ROW_ID);
		}
		return semesterID;
	}
	
	/**
	 * Returns whether the semester with the given ID is included in CGPA calculations or not
	 * @param semesterID
	 * @return
	 */
	public boolean isSemesterIncludedInCGPACalculation(long semesterID)
	{
		String where = COLUMN_ROW_ID + "=" + semesterID;
		Cursor c = 	db.query(true, DATABASE_SEMESTERS_TABLE, ALL_KEYS_IN_SEMESTERS_TABLE, 
        		where, null, null, null, null, null);
		if (c != null) 
        {
            c.moveToFirst();
        }
		// Booleans are stored as integers, and only 1 counts as included. The cursor is read
		// without checking for a row, so the semester ID must exist.
		int inclusionInCGPA = c.getInt(COLUMN_NO_SEMESTER_INCLUSION_IN_CGPA);
		c.close();
		if (inclusionInCGPA == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Sets whether the semester with the given ID has to be included in CGPA calculations or not
	 * @param semesterID
	 * @param isIncluded
	 * @return
	 */
	public boolean setSemesterInclusionInCGPACalculation(long semesterID, boolean isIncluded)
	{
		String where = COLUMN_ROW_ID + "=" + semesterID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_SEMESTER_INCLUSION_IN_CGPA, isIncluded);
        int noOfAffectedRows = db.update(DATABASE_SEMESTERS_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * Updates an existing semester 
	 * @param rowID
	 * @param title
	 * @return
	 */
	public boolean updateInSemesters(long rowID, String title) 
	{
		String where = COLUMN_ROW_ID + "=" + rowID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_SEMESTER_TITLE, title);
        int noOfAffectedRows = 0;
        // A duplicate title breaks the unique constraint. The exception is swallowed, so the
        // caller sees false, the same as when no row matched.
        try
        {
        	noOfAffectedRows = db.update(DATABASE_SEMESTERS_TABLE, newValues, where, null);        	
        }
        catch(SQLiteConstraintException exc)
        {
        	// a duplicate title is reported as no update
        }
        return (noOfAffectedRows != 0);
    }
	

	
	
	
	
	/**
	 * Methods for adding, deleting and accessing rows in the Courses table
	 */

	/**
	 * This method adds a new row into the database table - 'Courses'
	 * @param semesterID
	 * @param title
	 * @param hours
	 * @param marks
	 * @param outOf
	 * @param grade
	 * @param grade_point
	 * @return
	 */
	public long insertInCourses(long semesterID, String title, int hours, double marks, 
			double outOf, String grade, double grade_point)
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_COURSE_SEMESTER_ID, semesterID);
        initialValues.put(COLUMN_COURSE_TITLE, title);
        initialValues.put(COLUMN_COURSE_CREDIT_HOURS, hours);
        initialValues.put(COLUMN_COURSE_MARKS, marks);
        initialValues.put(COLUMN_COURSE_TOTAL_MARKS, outOf);
        initialValues.put(COLUMN_COURSE_GRADE, grade);
        initialValues.put(COLUMN_COURSE_GPA, grade_point);
        
        return db.insert(DATABASE_COURSES_TABLE, null, initialValues);
	}
	
	/** 
	 * This method deletes a CONTENT (row) in the database table - 'Courses' identified by the rowID
	 */
	public boolean deleteFromCourses(long rowID) 
	{
        String where = COLUMN_ROW_ID + "=" + rowID;
        int noOfAffectedRows = db.delete(DATABASE_COURSES_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	/** 
	 * This method deletes all CONTENT (rows) of a particular semester in the database table - 'Courses'
	 */
	public boolean deleteAllFromCourses(long semesterID) 
	{
		String where = COLUMN_COURSE_SEMESTER_ID + "=" + semesterID;
		int noOfAffectedRows = db.delete(DATABASE_COURSES_TABLE, where, null);
        		return (noOfAffectedRows != 0);
	}
	
	/**
	 * Deletes all rows from the database table - 'Courses'
	 */
	public void deleteAllFromCourses() 
	{
		Cursor c =  getAllFromCourses();
        long rowIdColumn = c.getColumnIndexOrThrow(COLUMN_ROW_ID);
        if (c.moveToFirst()) 
        {
	        do 
	        {
	        		deleteFromCourses(c.getLong((int) rowIdColumn));
		        } while (c.moveToNext());
        }
	        c.close();
    }
	
	/** 
	 * This method returns all rows from the database table - 'Courses'
	 */
	public Cursor getAllFromCourses()
	{
		String where = null;
        Cursor c = 	db.query(true, DATABASE_COURSES_TABLE, ALL_COLUMNS_IN_COURSES_TABLE, 
        		where, null, null, null, COLUMN_COURSE_SEMESTER_ID, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Returns a particular row from the database table - 'Courses' identified by the rowID
	 */
	public Cursor getFromCourses(long rowID) 
	{	
		String where = COLUMN_ROW_ID + "=" + rowID;
        Cursor c = 	db.query(true, DATABASE_COURSES_TABLE, ALL_COLUMNS_IN_COURSES_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Returns a particular row from the database table - 'Courses' identified by the course's title
	 */
	public Cursor getFromCourses(String title) 
	{	
		String where = COLUMN_COURSE_TITLE + "= ?";
        Cursor c = 	db.query(true, DATABASE_COURSES_TABLE, ALL_COLUMNS_IN_COURSES_TABLE, 
        		where, new String[] {String.valueOf(title)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	
	/**
	 * Returns all rows from the database table - 'Courses' corresponding to a particular semester.
	 */
	public Cursor getAllFromCourses(long semesterID)
	{
		String where = COLUMN_COURSE_SEMESTER_ID + "=" + semesterID;
        Cursor c = db.query(true, DATABASE_COURSES_TABLE, ALL_COLUMNS_IN_COURSES_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Returns the number of courses in a particular semester
	 * @param semesterID
	 * @return
	 */
	public int getNoOfCoursesInSemester(long semesterID)
	{
		Cursor c = getAllFromCourses(semesterID);
		int noOfCoursesInSemester = c.getCount();
		c.close();		
		return noOfCoursesInSemester;
	}
	
	public int getTotalNoOfCourses()
	{
		Cursor c = getAllFromCourses();
		int totalNoOfCourses = c.getCount();
		c.close();
		return totalNoOfCourses;
	}
	
	/**
	 * Returns the number of credit hours in a particular semester
	 * @param semesterID
	 * @return
	 */
	public int getNoOfCreditHoursInSemester(long semesterID)
	{
		Cursor c = getAllFromCourses(semesterID);
		int noOfCreditsInSemester = 0;
		// The cursor returned by getAllFromCourses is already on its first row, so the do-while
		// reads it before advancing. The count check skips empty semesters.
		if (c.getCount() != 0)
		{
			do
			{
				noOfCreditsInSemester += c.getInt(COLUMN_NO_COURSE_CREDIT_HOURS);
			} while(c.moveToNext());
		}
		c.close();
		return noOfCreditsInSemester;
	}
	
	public int getTotalNoOfCredits()
	{		
		Cursor c = getAllFromCourses();
		int totalNoOfCredits = 0;
		if (c.getCount() != 0)
		{
			do
			{
				totalNoOfCredits += c.getInt(COLUMN_NO_COURSE_CREDIT_HOURS);
			} while(c.moveToNext());
		}
		c.close();
		return totalNoOfCredits;
	}
	
	public long getCourseID(String courseTitle)
	{
		String where = COLUMN_COURSE_TITLE + "= ?";
		long courseID;
		Cursor c = db.query(true, DATABASE_COURSES_TABLE, ALL_COLUMNS_IN_COURSES_TABLE, 
        		where, new String[] {String.valueOf(courseTitle)}, null, null, null, null);
		// An unmatched title returns -1.
		if (c != null && !c.isAfterLast())
		{
			c.moveToFirst();
			courseID =  c.getLong(COLUMN_NO_ROW_ID);
			c.close();
		}
		else
		{
			courseID = -1;
		}
		return courseID;
	}
	
	/**
	 * Returns the ID of the semester of which the course with the given ID is a part
	 * @param courseID
	 * @return
	 */
	public long getCourseSemesterID(long courseID)
	{
		String where = COLUMN_ROW_ID + "=" + courseID;
		long courseSemesterID;
		Cursor c = db.query(true, DATABASE_COURSES_TABLE, ALL_COLUMNS_IN_COURSES_TABLE, 
        		where, null, null, null, null, null);
		if (c != null && !c.isAfterLast())
		{
			c.moveToFirst();
			// -1 is returned when the course ID is unknown.
			courseSemesterID =  c.getLong(COLUMN_NO_COURSE_SEMESTER_ID);
			c.close();
		}
		else
		{
			courseSemesterID = -1;
		}
		return courseSemesterID;
	}
	
	/**
	 * Returns the title of the course with the given ID.
	 * @param courseID
	 * @return
	 */
	public String getCourseTitle(long courseID)
	{
		String where = COLUMN_ROW_ID + "=" + courseID;
		String courseTitle;
		Cursor c = db.query(true, DATABASE_COURSES_TABLE, ALL_COLUMNS_IN_COURSES_TABLE, 
        		where, null, null, null, null, null);
		if (c != null && !c.isAfterLast())
		{
			c.moveToFirst();
			courseTitle =  c.getString(COLUMN_NO_COURSE_TITLE);
			c.close();
		}
		else
		{
			courseTitle = null;
		}
		return courseTitle;
	}
	
	/**
	 * The first pattern matches titles starting with the query. The second matches a word starting
	 * after a space. For example, "alg" matches both "Algebra" and "Linear Algebra", but not
	 * "Paralgebra". SQLite LIKE is case-insensitive for ASCII letters.
	 */
	public Cursor searchInCourses(String queryString)
    {
    	String where = COLUMN_COURSE_TITLE + " LIKE ?" + " OR " + COLUMN_COURSE_TITLE + " LIKE ?";
    	// The query is bound as an argument, but any % or _ it contains still act as LIKE
    	// wildcards.
    	String[] whereArgs = new String[] {queryString + "%", "% " + queryString + "%"};

		Cursor c = 	db.query(true, DATABASE_COURSES_TABLE, ALL_COLUMNS_IN_COURSES_TABLE, 
    		where, whereArgs, null, null, null, null);
	    if (c != null) 
	    {
	        c.moveToFirst();
	    }
	    return c;
    }
	
	/**
	 * This method updates all values of an existing course
	 */
	public boolean updateInCourses(long rowID, long semesterID, String title, int hours, 
			double marks, double outOf, String grade, double grade_point)
	{
		String where = COLUMN_ROW_ID + "=" + rowID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_COURSE_SEMESTER_ID, semesterID);
        newValues.put(COLUMN_COURSE_TITLE, title);
        newValues.put(COLUMN_COURSE_CREDIT_HOURS, hours);
        newValues.put(COLUMN_COURSE_MARKS, marks);
        newValues.put(COLUMN_COURSE_TOTAL_MARKS, outOf);
        newValues.put(COLUMN_COURSE_GRADE, grade);
        newValues.put(COLUMN_COURSE_GPA, grade_point);
        int noOfAffectedRows = 0;
        // Changing the title to one used by another course breaks the unique constraint. The
        // update is then reported as false, not thrown.
        try
        {
        	noOfAffectedRows = db.update(DATABASE_COURSES_TABLE, newValues, where, null);        	
        }
        catch(SQLiteConstraintException exc)
        {
        	// a duplicate title is reported as no update
        }
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * This method updates specific values (i.e. marks, totalMarks, grade and grade point) of an existing course
	 */
	public boolean updateInCourses(long rowID, double marks, double outOf, String grade, double grade_point)
	{
		String where = COLUMN_ROW_ID + "=" + rowID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_COURSE_MARKS, marks);
        newValues.put(COLUMN_COURSE_TOTAL_MARKS, outOf);
        newValues.put(COLUMN_COURSE_GRADE, grade);
        newValues.put(COLUMN_COURSE_GPA, grade_point);
        int noOfAffectedRows = db.update(DATABASE_COURSES_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * This method updates specific values (i.e. semesterID, title and no. of credit hours) of an existing course
	 */
	public boolean updateInCourses(long rowID, long semesterID, String title, int hours)
	{
		String where = COLUMN_ROW_ID + "=" + rowID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_COURSE_SEMESTER_ID, semesterID);
        newValues.put(COLUMN_COURSE_TITLE, title);
        newValues.put(COLUMN_COURSE_CREDIT_HOURS, hours);
        int noOfAffectedRows = 0;
        try
        {
        	noOfAffectedRows = db.update(DATABASE_COURSES_TABLE, newValues, where, null);        	
        }
        catch(SQLiteConstraintException exc)
        {
        	// a duplicate title is reported as no update
        }
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * Calculates overall CGPA of all semesters included in CGPA calculation.
	 * @return
	 */
	public double calculateCGPA()
	{
		double cgpaNumerator = 0, cgpaDenominator = 0, gradeValue;
		int creditHours;
		Cursor dbCursor = getAllFromCourses();
		if (dbCursor.moveToFirst())
		{
			do
			{
		    	// This runs one extra query per course to read that semester's inclusion flag.
		    	if(isSemesterIncludedInCGPACalculation(dbCursor.getLong(COLUMN_NO_COURSE_SEMESTER_ID)))
		    	{
		    		gradeValue = dbCursor.getDouble(COLUMN_NO_COURSE_GPA);
			    	creditHours = dbCursor.getInt(COLUMN_NO_COURSE_CREDIT_HOURS);
			    	cgpaNumerator += creditHours * gradeValue;
					cgpaDenominator += creditHours;
		    	}
			} while(dbCursor.moveToNext());
			dbCursor.close();
			// If no included semester has credit hours, this is 0/0. The result is NaN, which the
			// next check turns into 0.0.
			cgpaNumerator = cgpaNumerator / cgpaDenominator;
			if (Double.isNaN(cgpaNumerator))
			{
				cgpaNumerator = 0.0;
			}
		}
		else
		{
			dbCursor.close();
			cgpaNumerator = 0.0;
		}
		return cgpaNumerator;
	}
	
	/**
	 * Calculates overall GPA of a particular semester
	 * @param semesterID
	 * @return
	 */
	public double calculateGPA(long semesterID)
	{
		double gpaNumerator = 0, gpaDenominator = 0, gradeValue; 
		int creditHours;
		String where = COLUMN_COURSE_SEMESTER_ID + "=" + semesterID;
		Cursor dbCursor = db.query(true, DATABASE_COURSES_TABLE, ALL_COLUMNS_IN_COURSES_TABLE, 
														where, null, null, null, null, null);		
		if (dbCursor.moveToFirst())
		{
			do
			{
				gradeValue = dbCursor.getDouble(COLUMN_NO_COURSE_GPA);
				creditHours = dbCursor.getInt(COLUMN_NO_COURSE_CREDIT_HOURS);
				gpaNumerator += creditHours * gradeValue;
				gpaDenominator += creditHours;
			} while(dbCursor.moveToNext());
			dbCursor.close();
			// A semester with courses whose credit hours are all zero divides 0 by 0. The
			// resulting NaN is mapped to 0.0.
			gpaNumerator = gpaNumerator / gpaDenominator;
			if (Double.isNaN(gpaNumerator))
			{
				gpaNumerator = 0.0;
			}
		}
		else
		{
			dbCursor.close();
			gpaNumerator = 0.0;
		}			
		return gpaNumerator;
	}
	
	
	/**
	 * Methods for adding, deleting and accessing rows in the CourseWeights table
	 */
	
	/**
	 * Inserts a new row into the database table - 'CourseWeights'
	 * @param weightTitle
	 * @param weightValue
	 * @param semesterID
	 * @param courseID
	 * @return
	 */
	public long insertInCourseWeights(long semesterID, long courseID, String weightTitle, int weightValue)
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_COURSE_WEIGHT_SEMESTER_ID, semesterID);
		initialValues.put(COLUMN_COURSE_WEIGHT_COURSE_ID, courseID);
        initialValues.put(COLUMN_COURSE_WEIGHT_TITLE, weightTitle);
        initialValues.put(COLUMN_COURSE_WEIGHT_VALUE, weightValue);
        
        return db.insert(DATABASE_COURSE_WEIGHTS_TABLE, null, initialValues);
	}
	
	/**
	 * Deletes a row from the database table - 'CourseWeights'
	 * @param rowID
	 * @return
	 */
	public boolean deleteFromCourseWeights(long rowID) 
	{
        String where = COLUMN_ROW_ID + "=" + rowID;
        int noOfAffectedRows = db.delete(DATABASE_COURSE_WEIGHTS_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	/**
	 * This method deletes all CONTENT (rows) of a particular course in the database table - 'CourseWeights'
	 */
	public boolean deleteAllFromCourseWeightsForCourse(long courseID) 
	{
		// IDs are concatenated into the SQL. This is used for long values only, while text values
		// go through bound arguments.
		String where = COLUMN_COURSE_WEIGHT_COURSE_ID + "=" + courseID;
		int noOfAffectedRows = db.delete(DATABASE_COURSE_WEIGHTS_TABLE, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * This method deletes all CONTENT (rows) of a particular semester in the database table - 'CourseWeights'
	 */
	public boolean deleteAllFromCourseWeightsForSemester(long semesterID) 
	{
		String where = COLUMN_COURSE_WEIGHT_SEMESTER_ID + "=" + semesterID;
		int noOfAffectedRows = db.delete(DATABASE_COURSE_WEIGHTS_TABLE, where, null);
        return (noOfAffectedRows != 0);
	}
		
	/**
	 * Deletes all rows from the database table - 'CourseWeights'
	 */
	public void deleteAllFromCourseWeights() 
	{
		Cursor c =  getAllFromCourseWeights();
        long rowIdColumn = c.getColumnIndexOrThrow(COLUMN_ROW_ID);
        if (c.moveToFirst()) 
        {
	        do 
	        {
	        		deleteFromCourseWeights(c.getLong((int) rowIdColumn));
		        } while (c.moveToNext());
        }
	        c.close();
    }
	
	/**
	 * Returns all rows from the database table - 'CourseWeights'
	 * @return
	 */
	public Cursor getAllFromCourseWeights()
	{
		String where = null;
        Cursor c = 	db.query(true, DATABASE_COURSE_WEIGHTS_TABLE, ALL_COLUMNS_IN_COURSE_WEIGHTS_TABLE, 
        		where, null, null, null, COLUMN_COURSE_WEIGHT_VALUE, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Returns a particular row from the database table - 'CourseWeights' identified by the rowID
	 */
	public Cursor getFromCourseWeights(long rowID) 
	{	
		String where = COLUMN_ROW_ID + "=" + rowID;
        Cursor c = 	db.query(true, DATABASE_COURSE_WEIGHTS_TABLE, ALL_COLUMNS_IN_COURSE_WEIGHTS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Returns a particular row from the database table - 'CourseWeights' identified by the course weight's title and course id
	 */
	public Cursor getFromCourseWeights(String courseWeightTitle, long courseID) 
	{	
		// LIKE with no wildcards acts as a case-insensitive equality for ASCII, so "Quiz" also
		// finds "quiz". A % or _ inside the title acts as a wildcard.
		String where = COLUMN_COURSE_WEIGHT_COURSE_ID + "=" + courseID + " AND " + COLUMN_COURSE_WEIGHT_TITLE + " LIKE ?";
        Cursor c = 	db.query(true, DATABASE_COURSE_WEIGHTS_TABLE, ALL_COLUMNS_IN_COURSE_WEIGHTS_TABLE, 
        		where, new String[] {String.valueOf(courseWeightTitle)}, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	public Cursor getAllFromCourseWeightsForCourse(long courseID)
	{
		String where = COLUMN_COURSE_WEIGHT_COURSE_ID + "=" + courseID;
        Cursor c = 	db.query(true, DATABASE_COURSE_WEIGHTS_TABLE, ALL_COLUMNS_IN_COURSE_WEIGHTS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Returns all rows from the database table - 'CourseWeights' corresponding to a particular semester.
	 */
	public Cursor getAllFromCourseWeightsForSemester(long semesterID)
	{
		String where = COLUMN_COURSE_WEIGHT_SEMESTER_ID + "=" + semesterID;
        Cursor c = 	db.query(true, DATABASE_COURSE_WEIGHTS_TABLE, ALL_COLUMNS_IN_COURSE_WEIGHTS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Updates an existing course weight
	 * @param rowID
	 * @param weightTitle
	 * @param weightValue
	 * @param semesterID
	 * @param courseID
	 * @return
	 */
	public boolean updateInCourseWeights(long rowID, long semesterID, long courseID, String weightTitle, int weightValue)
	{
		String where = COLUMN_ROW_ID + "=" + rowID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_COURSE_WEIGHT_SEMESTER_ID, semesterID);
        newValues.put(COLUMN_COURSE_WEIGHT_COURSE_ID, courseID);
        newValues.put(COLUMN_COURSE_WEIGHT_TITLE, weightTitle);
        newValues.put(COLUMN_COURSE_WEIGHT_VALUE, weightValue);
        int noOfAffectedRows = db.update(DATABASE_COURSE_WEIGHTS_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * This method updates specific values (i.e. semesterID and weightValue) of an existing course-weight
	 */
	public boolean updateInCourseWeights(long rowID, long semesterID, int weightValue)
	{
		String where = COLUMN_ROW_ID + "=" + rowID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_COURSE_WEIGHT_SEMESTER_ID, semesterID);
        newValues.put(COLUMN_COURSE_WEIGHT_VALUE, weightValue);
        int noOfAffectedRows = db.update(DATABASE_COURSE_WEIGHTS_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	
	/**
	 * Methods for adding, deleting and accessing rows in the CourseWeightEntries table
	 */
	
	/**
	 * Inserts a new row into the database table - 'CourseWeightEntries'
	 * @param weightEntryNo
	 * @param weightEntryDate
	 * @param weightEntryDescription
	 * @param weightEntryMarks
	 * @param weightEntryTotalMarks
	 * @param courseWeightID
	 * @param courseID
	 * @param semesterID
	 * @return
	 */
	public long insertInCourseWeightEntries(long semesterID, long courseID, long courseWeightID, long weightEntryDate, 
				int weightEntryNo, String weightEntryDescription, double weightEntryMarks, double weightEntryTotalMarks) 
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_COURSE_WEIGHT_ENTRY_SEMESTER_ID, semesterID);
        initialValues.put(COLUMN_COURSE_WEIGHT_ENTRY_COURSE_ID, courseID);
        initialValues.put(COLUMN_COURSE_WEIGHT_ENTRY_WEIGHT_ID, courseWeightID);
        initialValues.put(COLUMN_COURSE_WEIGHT_ENTRY_DATE, weightEntryDate);
        initialValues.put(COLUMN_COURSE_WEIGHT_ENTRY_NO, weightEntryNo);
        initialValues.put(COLUMN_COURSE_WEIGHT_ENTRY_DESCRIPTION, weightEntryDescription);
        initialValues.put(COLUMN_COURSE_WEIGHT_ENTRY_MARKS, weightEntryMarks);
        initialValues.put(COLUMN_COURSE_WEIGHT_ENTRY_TOTAL_MARKS, weightEntryTotalMarks);
        
        return db.insert(DATABASE_COURSE_WEIGHT_ENTRIES_TABLE, null, initialValues);
	}
	
	/**
	 * Deletes a row from the database table - 'CourseWeightEntries'
	 * @param rowID
	 * @return
	 */
	public boolean deleteFromCourseWeightEntries(long rowID) 
	{
        String where = COLUMN_ROW_ID + "=" + rowID;
        int noOfAffectedRows = db.delete(DATABASE_COURSE_WEIGHT_ENTRIES_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	/**
	 * This method deletes all CONTENT (rows) of a particular course-weight in the database table - 'CourseWeightEntries'
	 */
	public boolean deleteAllFromCourseWeightEntriesForCourseWeight(long courseWeightID) 
	{
		String where = COLUMN_COURSE_WEIGHT_ENTRY_WEIGHT_ID + "=" + courseWeightID;
		int noOfAffectedRows = db.delete(DATABASE_COURSE_WEIGHT_ENTRIES_TABLE, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * This method deletes all CONTENT (rows) of a particular course in the database table - 'CourseWeightEntries'
	 */
	public boolean deleteAllFromCourseWeightEntriesForCourse(long courseID) 
	{
		String where = COLUMN_COURSE_WEIGHT_ENTRY_COURSE_ID + "=" + courseID;
		int noOfAffectedRows = db.delete(DATABASE_COURSE_WEIGHT_ENTRIES_TABLE, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * This method deletes all CONTENT (rows) of a particular semester in the database table - 'CourseWeightEntries'
	 */
	public boolean deleteAllFromCourseWeightEntriesForSemester(long semesterID) 
	{
		String where = COLUMN_COURSE_WEIGHT_ENTRY_SEMESTER_ID + "=" + semesterID;
		int noOfAffectedRows = db.delete(DATABASE_COURSE_WEIGHT_ENTRIES_TABLE, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * Deletes all rows from the database table - 'CourseWeightEntries'
	 */
	public void deleteAllFromCourseWeightEntries() 
	{
		Cursor c =  getAllFromCourseWeightEntries();
        long rowIdColumn = c.getColumnIndexOrThrow(COLUMN_ROW_ID);
        if (c.moveToFirst()) 
        {
	        do 
	        {
	        		deleteFromCourseWeightEntries(c.getLong((int) rowIdColumn));
		        } while (c.moveToNext());
        }
	        c.close();
    }
	
	/**
	 * Returns all rows from the database table - 'CourseWeightEntries'
	 * 
	 * @return
	 */
	public Cursor getAllFromCourseWeightEntries()
	{
		String where = null;
        // Ordered by entry date, ascending.
        Cursor c = 	db.query(true, DATABASE_COURSE_WEIGHT_ENTRIES_TABLE, ALL_COLUMNS_IN_COURSE_WEIGHT_ENTRIES_TABLE, 
        		where, null, null, null, COLUMN_COURSE_WEIGHT_ENTRY_DATE, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Returns a particular row from the database table - 'CourseWeightEntries'
	 */
	public Cursor getFromCourseWeightEntries(long rowID) 
	{	
		String where = COLUMN_ROW_ID + "=" + rowID;
        Cursor c = 	db.query(true, DATABASE_COURSE_WEIGHT_ENTRIES_TABLE, ALL_COLUMNS_IN_COURSE_WEIGHT_ENTRIES_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Returns all rows from the database table - 'CourseWeightEntries' corresponding to a particular course weight
	 */
	public Cursor getAllFromCourseWeightEntriesForCourseWeight(long weightID)
	{
		String where = COLUMN_COURSE_WEIGHT_ENTRY_WEIGHT_ID + "=" + weightID;
        Cursor c = 	db.query(true, DATABASE_COURSE_WEIGHT_ENTRIES_TABLE, ALL_COLUMNS_IN_COURSE_WEIGHT_ENTRIES_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Returns all rows from the database table - 'CourseWeightEntries' corresponding to a particular course
	 */
	public Cursor getAllFromCourseWeightEntriesForCourse(long courseID)
	{
		String where = COLUMN_COURSE_WEIGHT_ENTRY_COURSE_ID + "=" + courseID;
        Cursor c = 	db.query(true, DATABASE_COURSE_WEIGHT_ENTRIES_TABLE, ALL_COLUMNS_IN_COURSE_WEIGHT_ENTRIES_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Returns all rows from the database table - 'CourseWeightEntries' corresponding to a particular semester
	 */
	public Cursor getAllFromCourseWeightEntriesForSemester(long semesterID)
	{
		String where = COLUMN_COURSE_WEIGHT_ENTRY_SEMESTER_ID + "=" + semesterID;
        Cursor c = 	db.query(true, DATABASE_COURSE_WEIGHT_ENTRIES_TABLE, ALL_COLUMNS_IN_COURSE_WEIGHT_ENTRIES_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Updates all values of an existing course-weight entry
	 * @param rowID
	 * @param weightEntryNo
	 * @param weightEntryDescription
	 * @param weightEntryMarks
	 * @param weightEntryTotalMarks
	 * @param courseWeightID
	 * @param courseID
	 * @param semesterID
	 * @return
	 */
	public boolean updateRowInCourseWeightEntries(long rowID, long semesterID, long courseID, long courseWeightID, int weightEntryNo,
			String weightEntryDescription, double weightEntryMarks, double weightEntryTotalMarks) 
	{
		String where = COLUMN_ROW_ID + "=" + rowID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_COURSE_WEIGHT_ENTRY_SEMESTER_ID, semesterID);
        newValues.put(COLUMN_COURSE_WEIGHT_ENTRY_COURSE_ID, courseID);
        newValues.put(COLUMN_COURSE_WEIGHT_ENTRY_WEIGHT_ID, courseWeightID);
        newValues.put(COLUMN_COURSE_WEIGHT_ENTRY_NO, weightEntryNo);
        newValues.put(COLUMN_COURSE_WEIGHT_ENTRY_DESCRIPTION, weightEntryDescription);
        newValues.put(COLUMN_COURSE_WEIGHT_ENTRY_MARKS, weightEntryMarks);
        newValues.put(COLUMN_COURSE_WEIGHT_ENTRY_TOTAL_MARKS, weightEntryTotalMarks);
        int noOfAffectedRows = db.update(DATABASE_COURSE_WEIGHT_ENTRIES_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * Moves every entry of one course weight to another semester, keyed by weight ID rather than
	 * row ID.
	 */
	public boolean updateInCourseWeightEntries(long courseWeightID, long semesterID)
	{
		String where = COLUMN_COURSE_WEIGHT_ENTRY_WEIGHT_ID + "=" + courseWeightID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_COURSE_WEIGHT_ENTRY_SEMESTER_ID, semesterID);
        int noOfAffectedRows = db.update(DATABASE_COURSE_WEIGHT_ENTRIES_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * Computes a course's obtained marks from its weights. Each weight contributes (sum of its
	 * entries' marks / sum of their total marks) times the weight value. For example, a weight of
	 * 25 with entries 8/10 and 12/20 gives 20/30 * 25, about 16.67. Weights with no entries add
	 * nothing.
	 */
	public double calculateCourseObtainedMarksFromCourseWeightEntries(long courseID)
	{
		Cursor courseWeights = getAllFromCourseWeightsForCourse(courseID);
    	long courseWeightID;
    	int courseWeightValue;
    	double weightEntriesMarks;
    	double weightEntriesTotalMarks;
    	double obtainedCourseMarks = 0.0;
    	// The do-while reads the current row before any check, so it relies on
    	// getAllFromCourseWeightsForCourse having already moved to the first row. It also expects
    	// the course to have at least one weight.
    	do
		{
    		weightEntriesMarks = 0.0;
        	weightEntriesTotalMarks = 0.0;
    		courseWeightID = courseWeights.getLong(COLUMN_NO_ROW_ID);
    		// The weight value is read as a string and parsed, so the stored value must be a plain
    		// integer text such as "25".
    		courseWeightValue = Integer.parseInt(courseWeights.getString(COLUMN_NO_COURSE_WEIGHT_VALUE));
    		Cursor courseWeightEntries = getAllFromCourseWeightEntriesForCourseWeight(courseWeightID);
    		// For a fresh query cursor, isAfterLast() is true only when the cursor is empty, so
    		// this test admits only weights that have entries.
    		if (!courseWeightEntries.isAfterLast() && courseWeightEntries.getCount() > 0)
    		{
    			do
    			{
    				weightEntriesMarks += 
    					Double.parseDouble(courseWeightEntries.getString(COLUMN_NO_COURSE_WEIGHT_ENTRY_MARKS));
    				weightEntriesTotalMarks +=
    					Double.parseDouble(courseWeightEntries.getString(COLUMN_NO_COURSE_WEIGHT_ENTRY_TOTAL_MARKS));
    			} while (courseWeightEntries.moveToNext());
        		// Marks and total marks are summed first and divided once. That gives a ratio
        		// weighted by size, not an average of per-entry ratios: 8/10 and 12/20 give 0.667,
        		// not 0.7.
        		obtainedCourseMarks += (weightEntriesMarks / weightEntriesTotalMarks) * courseWeightValue;
    		}
    		courseWeightEntries.close();
		} while(courseWeights.moveToNext());
		courseWeights.close();
		return obtainedCourseMarks;
	}
	
	/**
	 * Sums the values of those weights of a course that have at least one entry
	 */
	public double calculateCourseTotalMarksFromCourseWeightEntries(long courseID)
	{
		Cursor courseWeights = getAllFromCourseWeightsForCourse(courseID);
    	long courseWeightID;
    	int courseWeightValue;
    	double courseTotalMarks = 0.0;
    	// Like the obtained-marks loop, this reads the first row without checking it and expects
    	// at least one weight for the course.
    	do
		{
    		courseWeightID = courseWeights.getLong(COLUMN_NO_ROW_ID);
    		courseWeightValue = Integer.parseInt(courseWeights.getString(COLUMN_NO_COURSE_WEIGHT_VALUE));
    		Cursor courseWeightEntries = getAllFromCourseWeightEntriesForCourseWeight(courseWeightID);
    		if (!courseWeightEntries.isAfterLast() && courseWeightEntries.getCount() > 0)
    		{
    			courseTotalMarks += courseWeightValue;
    		}
    		courseWeightEntries.close();
		} while(courseWeights.moveToNext());
		courseWeights.close();
		return courseTotalMarks;
	}
	
	
	/**
	 * Methods for adding, deleting and accessing rows in the Notes table
	 */
	
	/**
	 * Inserts a new row into the database table - 'Notes'
	 * @param semesterID
	 * @param courseID
	 * @param noteTitle
	 * @param noteDate
	 * @param noteTags
	 * @return
	 */
	public long insertInNotes(long semesterID, long courseID, String noteTitle, long noteDate, String noteTags) 
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_NOTE_SEMESTER_ID, semesterID);
        initialValues.put(COLUMN_NOTE_COURSE_ID, courseID);
        initialValues.put(COLUMN_NOTE_TITLE, noteTitle);
        initialValues.put(COLUMN_NOTE_DATE, noteDate);
        initialValues.put(COLUMN_NOTE_TAGS, noteTags);
        return db.insert(DATABASE_NOTES_TABLE, null, initialValues);
	}
	
	/**
	 * Delete a particular "Note" in the database table - 'Notes' identified by the rowID
	 * @param rowID
	 * @return
	 */
	public boolean deleteFromNotes(long rowID) 
	{
        String where = COLUMN_ROW_ID + "=" + rowID;
        int noOfAffectedRows = db.delete(DATABASE_NOTES_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	/**
	 * Delete all "Note"s corresponding to a particular course in the database table - 'Notes'
	 * @param courseID
	 * @return
	 */
	public boolean deleteAllFromNotesForCourse(long courseID) 
	{
        String where = COLUMN_NOTE_COURSE_ID + "=" + courseID;
        int noOfAffectedRows = db.delete(DATABASE_NOTES_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	/**
	 * Delete all "Note"s corresponding to a particular semester in the database table - 'Notes'
	 * @param semesterID
	 * @return
	 */
	public boolean deleteAllFromNotesForSemester(long semesterID) 
	{
        String where = COLUMN_NOTE_SEMESTER_ID + "=" + semesterID;
        int noOfAffectedRows = db.delete(DATABASE_NOTES_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	/**
	 * Deletes all "Note"s whose semester ID is not -1 from the database table - 'Notes'
	 * @return
	 */
	public boolean deleteAllFromNotesForAllCourses() 
	{
        String where = COLUMN_NOTE_SEMESTER_ID + "!=-1";
        int noOfAffectedRows = db.delete(DATABASE_NOTES_TABLE, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * Deletes all "Note"s from the database table - 'Notes'
	 */
	public void deleteAllFromNotes() 
	{
		Cursor c =  getAllFromNotes();
        long rowIdColumn = c.getColumnIndexOrThrow(COLUMN_ROW_ID);
        if (c.moveToFirst()) 
        {
	        do 
	        {
	        		deleteFromNotes(c.getLong((int) rowIdColumn));
		        } while (c.moveToNext());
        }
	        c.close();
    }
	
	/** 
	 * This method returns a particular row from the database table - 'Notes' identified by the rowID
	 */
	public Cursor getFromNotes(long rowID) 
	{	
		String where = COLUMN_ROW_ID + "=" + rowID;
        Cursor c = 	db.query(true, DATABASE_NOTES_TABLE, ALL_COLUMNS_IN_NOTES_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/** 
	 * This method returns all rows from the database table - 'Notes'
	 */
	public Cursor getAllFromNotes()
	{
		String where = null;
        Cursor c = 	db.query(true, DATABASE_NOTES_TABLE, ALL_COLUMNS_IN_NOTES_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Gets the most recent notes: all notes dated no earlier than the noOfRecentNotes-th newest one
	 * @param noOfRecentNotes
	 * @return
	 */
	public Cursor getRecentNotes(int noOfRecentNotes)
	{
		String where = null;
        Cursor c = 	db.query(true, DATABASE_NOTES_TABLE, ALL_COLUMNS_IN_NOTES_TABLE, 
        		where, null, null, null, COLUMN_NOTE_DATE, null);
        long date;
        if (c != null && c.getCount() > 0)
        {
        	// When there are n notes or fewer, the oldest date is used, so every note is returned.
        	if (c.getCount() > noOfRecentNotes)
        	{
            	c.moveToPosition(c.getCount() - noOfRecentNotes);        		        		
        	}
        	else
        	{
                c.moveToFirst();        		
        	}
        	// Re-querying by date >= the n-th newest date means notes sharing that date are all
        	// included, so more than n rows can be returned.
        	date = c.getLong(COLUMN_NO_NOTE_DATE);
        	where = COLUMN_NOTE_DATE + " >= " + date;
            // The first cursor is closed before it is replaced. The returned cursor is the
            // second query, already at its first row.
            c.close();
            c = 	db.query(true, DATABASE_NOTES_TABLE, ALL_COLUMNS_IN_NOTES_TABLE, 
            		where, null, null, null, COLUMN_NOTE_DATE, null);
            if (c != null) 
            {
                c.moveToFirst();
            }        
        }
        return c;
	}
	
	/** 
	 * This method returns all rows from the database table - 'Notes' corresponding to a particular course
	 */
	public Cursor getAllFromNotesForCourse(long courseID)
	{
		String where = COLUMN_NOTE_COURSE_ID + "=" + courseID;
        Cursor c = 	db.query(true, DATABASE_NOTES_TABLE, ALL_COLUMNS_IN_NOTES_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/** 
	 * This method returns all rows from the database table - 'Notes' corresponding to a particular semester
	 */
	public Cursor getAllFromNotesForSemester(long semesterID)
	{
		String where = COLUMN_NOTE_SEMESTER_ID + "=" + semesterID;
        Cursor c = 	db.query(true, DATABASE_NOTES_TABLE, ALL_COLUMNS_IN_NOTES_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Gets title of note with the specified ID
	 * @param noteID
	 * @return
	 */
	public String getNoteTitle(long noteID)
	{
		String title = null;
		String where = COLUMN_ROW_ID + "=" + noteID;
		Cursor c = db.query(true, DATABASE_NOTES_TABLE, ALL_COLUMNS_IN_NOTES_TABLE, 
        												where, null, null, null, null, null);
		// A non-empty cursor is required before reading. The cursor is not closed here.
		if(c != null && !c.isAfterLast())
		{
			c.moveToFirst();
			title = c.getString(COLUMN_NO_NOTE_TITLE);
		}
		return title;
	}
	
	/**
	 * Gets semester id of note with the specified ID
	 * @param noteID
	 * @return
	 */
	public long getNoteSemesterID(long noteID)
	{
		// -1 is returned when the note ID is not found.
		long id = -1;
		String where = COLUMN_ROW_ID + "=" + noteID;
		Cursor c = db.query(true, DATABASE_NOTES_TABLE, ALL_COLUMNS_IN_NOTES_TABLE, 
        												where, null, null, null, null, null);
		if(c != null && !c.isAfterLast())
		{
			c.moveToFirst();
			id = c.getLong(COLUMN_NO_NOTE_SEMESTER_ID);
		}
		return id;
	}
	
	/**
	 * Gets course id of note with the specified ID
	 * @param noteID
	 * @return
	 */
	public long getNoteCourseID(long noteID)
	{
		long id = -1;
		String where = COLUMN_ROW_ID + "=" + noteID;
		Cursor c = db.query(true, DATABASE_NOTES_TABLE, ALL_COLUMNS_IN_NOTES_TABLE, 
        												where, null, null, null, null, null);
		if(c != null && !c.isAfterLast())
		{
			c.moveToFirst();
			id = c.getLong(COLUMN_NO_NOTE_COURSE_ID);
		}
		return id;
	}
	
	/**
	 * Gets all notes from the database which satisfy the given where clause string
	 * @param selectionSQLWhereClause
	 * @return
	 */
	public Cursor getAllFromNotesWhere(String selectionSQLWhereClause)
	{
        // The clause is passed as raw SQL with no bound arguments, so callers must build it
        // themselves.
        Cursor c = 	db.query(true, DATABASE_NOTES_TABLE, ALL_COLUMNS_IN_NOTES_TABLE, 
        		selectionSQLWhereClause, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Search for query string in note titles and tags
	 * @param queryString
	 * @return
	 */
	public Cursor searchInNotes(String queryString)
    {    	
    	// Applies the same prefix-or-word-start matching to both title and tags. A note matching
    	// on either is returned once, since the query is DISTINCT.
    	String where = 	COLUMN_NOTE_TITLE + " LIKE ?" + " OR " + COLUMN_NOTE_TITLE + " LIKE ? OR " +	
    					COLUMN_NOTE_TAGS + " LIKE ? OR " + COLUMN_NOTE_TAGS + " LIKE ?";
    	String[] whereArgs = new String[] {queryString + "%", "% " + queryString + "%",
    					queryString + "%", "% " + queryString + "%"};
    	
        Cursor c = 	db.query(true, DATABASE_NOTES_TABLE, ALL_COLUMNS_IN_NOTES_TABLE, 
        		where, whereArgs, null, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }
	
	/** 
	 * Updates an existing "Note" in the database table - 'Notes'
	 */
	public boolean updateInNotes(long rowID, long semesterID, long courseID, String title, long noteDate, String tags)
	{
		String where = COLUMN_ROW_ID + "=" + rowID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_NOTE_SEMESTER_ID, semesterID);
        newValues.put(COLUMN_NOTE_COURSE_ID, courseID);
        newValues.put(COLUMN_NOTE_TITLE, title);        
        newValues.put(COLUMN_NOTE_DATE, noteDate);
        newValues.put(COLUMN_NOTE_TAGS, tags);
        int noOfAffectedRows = db.update(DATABASE_NOTES_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * Updates notes for a particular course in the database table - 'Notes' with a new semester
	 */
	public boolean updateSemesterInNotesForCourse(long courseID, long semesterID)
	{
		// Keeps the notes' semester ID consistent with their course after the course moves to
		// another semester.
		String where = COLUMN_NOTE_COURSE_ID + "=" + courseID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_NOTE_SEMESTER_ID, semesterID);
        int noOfAffectedRows = db.update(DATABASE_NOTES_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * Methods for adding, deleting and accessing rows in the NoteTags table
	 */
	
	public long insertInNoteTags(String tagTitle) 
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_NOTE_TAG_TITLE, tagTitle);
        
        // tagTitle is unique, so inserting an existing tag returns -1 instead of adding a row.
        return db.insert(DATABASE_NOTE_TAGS_TABLE, null, initialValues);
	}
	
	public boolean deleteFromNoteTags(long rowID) 
	{
        String where = COLUMN_ROW_ID + "=" + rowID;
        int noOfAffectedRows = db.delete(DATABASE_NOTE_TAGS_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	public void deleteAllFromNoteTags() 
	{
		Cursor c =  getAllFromNoteTags();
        long rowIdColumn = c.getColumnIndexOrThrow(COLUMN_ROW_ID);
        if (c.moveToFirst()) 
        {
	        do 
	        {
	        		deleteFromNoteTags(c.getLong((int) rowIdColumn));
		        } while (c.moveToNext());
        }
	        c.close();
    }
	
	public Cursor getFromNoteTags(long rowID) 
	{	
		String where = COLUMN_ROW_ID + "=" + rowID;
        Cursor c = 	db.query(true, DATABASE_NOTE_TAGS_TABLE, ALL_COLUMNS_IN_NOTE_TAGS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	public Cursor getAllFromNoteTags()
	{
		String where = null;
        Cursor c = 	db.query(true, DATABASE_NOTE_TAGS_TABLE, ALL_COLUMNS_IN_NOTE_TAGS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}

	public boolean updateInNoteTags(long rowID, String tagTitle)
	{
		String where = COLUMN_ROW_ID + "=" + rowID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_NOTE_TAG_TITLE, tagTitle);        
        // Renaming a tag to an existing title breaks the unique constraint. Unlike the course and
        // semester updates, nothing here catches it.
        int noOfAffectedRows = db.update(DATABASE_NOTE_TAGS_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * Methods for adding, deleting and accessing rows in the NoteElements table
	 */
	
	/**
	 * Inserts a new row into the database table - 'NoteElements'
	 * [ noteElementType 1 marks a photo element ]
	 * @param semesterID
	 * @param courseID
	 * @param noteID
	 * @param noteElementType
	 * @param noteElementText
	 * @param noteElementFilePath
	 * @return
	 */
	public long insertInNoteElements(long semesterID, long courseID, long noteID, int noteElementType, 
														String noteElementText, String noteElementFilePath) 
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_NOTE_ELEMENT_SEMESTER_ID, semesterID);
        initialValues.put(COLUMN_NOTE_ELEMENT_COURSE_ID, courseID);
        initialValues.put(COLUMN_NOTE_ELEMENT_NOTE_ID, noteID);
        initialValues.put(COLUMN_NOTE_ELEMENT_TYPE, noteElementType);
        initialValues.put(COLUMN_NOTE_ELEMENT_TEXT, noteElementText);     
        initialValues.put(COLUMN_NOTE_ELEMENT_FILEPATH, noteElementFilePath);
        return db.insert(DATABASE_NOTE_ELEMENTS_TABLE, null, initialValues);
	}
	
	/**
	 * Deletes a particular row in the database table - 'NoteElements' identified by the rowID
	 * @param rowID
	 * @return
	 */
	public boolean deleteFromNoteElements(long rowID) 
	{
        String where = COLUMN_ROW_ID + "=" + rowID;
        int noOfAffectedRows = db.delete(DATABASE_NOTE_ELEMENTS_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	/**
	 * Deletes all rows in the database table - 'NoteElements' corresponding to a particular Note identified by the note ID
	 * @param noteID
	 * @return
	 */
	public boolean deleteAllFromNoteElementsForNote(long noteID) 
	{
        String where = COLUMN_NOTE_ELEMENT_NOTE_ID + "=" + noteID;
        int noOfAffectedRows = db.delete(DATABASE_NOTE_ELEMENTS_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	
	/**
	 * Deletes all rows in the database table - 'NoteElements' corresponding to a particular Course identified by the course ID
	 * @param courseID
	 * @return
	 */
	public boolean deleteAllFromNoteElementsForCourse(long courseID) 
	{
        String where = COLUMN_NOTE_ELEMENT_COURSE_ID + "=" + courseID;
        int noOfAffectedRows = db.delete(DATABASE_NOTE_ELEMENTS_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	/**
	 * Deletes all rows in the database table - 'NoteElements' whose semester ID is not -1
	 * @return
	 */
	public boolean deleteAllFromNoteElementsForAllCourseNotes() 
	{
        // Matches deleteAllFromNotesForAllCourses: elements with semester ID -1 survive.
        String where = COLUMN_NOTE_ELEMENT_SEMESTER_ID + "!=-1";
        int noOfAffectedRows = db.delete(DATABASE_NOTE_ELEMENTS_TABLE, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * Deletes all rows in the database table - 'NoteElements' corresponding to a particular Semester identified by the semester ID
	 * @param semesterID
	 * @return
	 */
	public boolean deleteAllFromNoteElementsForSemester(long semesterID) 
	{
        String where = COLUMN_NOTE_ELEMENT_SEMESTER_ID + "=" + semesterID;
        int noOfAffectedRows = db.delete(DATABASE_NOTE_ELEMENTS_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	/** 
	 * Deletes all rows in the database table - 'NoteElements'
	 */
	public void deleteAllFromNoteElements() 
	{
		Cursor c =  getAllFromNoteElements();
        long rowIdColumn = c.getColumnIndexOrThrow(COLUMN_ROW_ID);
        if (c.moveToFirst()) 
        {
	        do 
	        {
	        		deleteFromNoteElements(c.getLong((int) rowIdColumn));
		        } while (c.moveToNext());
        }
	        c.close();
    }
	
	/** 
	 * Returns a particular row from the database table - 'NoteElements' identified by the row ID
	 */
	public Cursor getFromNoteElements(long rowID) 
	{	
		String where = COLUMN_ROW_ID + "=" + rowID;
        Cursor c = 	db.query(true, DATABASE_NOTE_ELEMENTS_TABLE, ALL_COLUMNS_IN_NOTE_ELEMENTS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/** 
	 * Returns the file path string a randomly picked photo (note cover photo) from the database table - 'NoteElements',
	 * given a list of photos of a particular note identified by noteID; null unless the note has more than one photo
	 */
	public String getCoverPhotoPathFromNoteElementsForNote(long noteID) 
	{
		// Element type 1 marks a photo, matching the insertInNoteElements doc.
		String where = COLUMN_NOTE_ELEMENT_NOTE_ID + "=" + noteID + " AND " + COLUMN_NOTE_ELEMENT_TYPE + "=1";
        Cursor c = 	db.query(true, DATABASE_NOTE_ELEMENTS_TABLE, ALL_COLUMNS_IN_NOTE_ELEMENTS_TABLE, 
        		where, null, null, null, null, null);
        String photoPath = null;
        if (c != null && !c.isAfterLast()) 
        {
            int noOfPics = c.getCount();
            // More than one photo is required before anything is picked.
            if (noOfPics > 1)
            {
            	Random rn = new Random();
            	// nextInt(n) returns 0 to n - 1, which covers every valid cursor position.
            	int randomPosition = rn.nextInt(noOfPics);
            	c.moveToPosition(randomPosition);
            	photoPath = c.getString(COLUMN_NO_NOTE_ELEMENT_FILEPATH);
            }
        }
        return photoPath;
	}
	
	/** 
	 * Returns the file path string a randomly picked photo (thumbnail photo) from the database table - 'NoteElements',
	 * given a list of photos of a particular note identified by noteID
	 */
	public String getThumbnailPhotoPathFromNoteElementsForNote(long noteID) 
	{
		String where = COLUMN_NOTE_ELEMENT_NOTE_ID + "=" + noteID + " AND " + COLUMN_NOTE_ELEMENT_TYPE + "=1";
        Cursor c = 	db.query(true, DATABASE_NOTE_ELEMENTS_TABLE, ALL_COLUMNS_IN_NOTE_ELEMENTS_TABLE, 
        		where, null, null, null, null, null);
        String photoPath = null;
        // isAfterLast() on a fresh cursor is true only when the cursor is empty. The else branch
        // below therefore never runs with zero rows.
        if (c != null && !c.isAfterLast()) 
        {
            int noOfPics = c.getCount();
            if (noOfPics > 0)
            {
            	Random rn = new Random();
            	int randomPosition = rn.nextInt(noOfPics);
            	c.moveToPosition(randomPosition);
            }
            else
            {
            	// With a non-empty cursor this branch is not reached, because noOfPics is then at
            	// least 1.
            	c.moveToFirst();
            }
          	photoPath = c.getString(COLUMN_NO_NOTE_ELEMENT_FILEPATH);
        }
        return photoPath;
	}	
	
	/**
	 * Returns the number of note elements of the specified type in the database for the given note
	 * @param noteID
	 * @param noteElementType
	 * @return
	 */
	public int getCountFromNoteElementsForNoteOfType(long noteID, int noteElementType)
	{
		String where = 	COLUMN_NOTE_ELEMENT_NOTE_ID + "=" + noteID + 
						" AND " + COLUMN_NOTE_ELEMENT_TYPE + "=" + noteElementType;
        Cursor c = 	db.query(true, DATABASE_NOTE_ELEMENTS_TABLE, ALL_COLUMNS_IN_NOTE_ELEMENTS_TABLE, 
        		where, null, null, null, null, null);
        // Returns the row count. An empty match gives 0.
        if (c != null && !c.isAfterLast()) 
        {
        	return c.getCount();
        }
        else
        {
        	return 0;
        }
    }

	/** 
	 * Returns all rows from the database table - 'NoteElements' corresponding to the note 
	 * identified by the note ID
	 */
	public Cursor getAllFromNoteElementsForNote(long noteID)
	{
		String where = COLUMN_NOTE_ELEMENT_NOTE_ID + "=" + noteID;
        Cursor c = 	db.query(true, DATABASE_NOTE_ELEMENTS_TABLE, ALL_COLUMNS_IN_NOTE_ELEMENTS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Returns the list of note elements of the specified type from the database for the given note
	 * @param noteID
	 * @param noteElementType
	 * @return
	 */
	public Cursor getAllFromNoteElementsForNoteOfType(long noteID, int noteElementType)
	{
		String where = 	COLUMN_NOTE_ELEMENT_NOTE_ID + "=" + noteID + 
				" AND " + COLUMN_NOTE_ELEMENT_TYPE + "=" + noteElementType;
		Cursor c = 	db.query(true, DATABASE_NOTE_ELEMENTS_TABLE, ALL_COLUMNS_IN_NOTE_ELEMENTS_TABLE, 
				where, null, null, null, null, null);
		if (c != null) 
		{
			c.moveToFirst();
		}
		return c;
	}
	
	/** 
	 * Returns all rows from the database table - 'NoteElements' corresponding to the course 
	 * identified by the course ID
	 */
	public Cursor getAllFromNoteElementsForCourse(long courseID)
	{
		String where = COLUMN_NOTE_ELEMENT_COURSE_ID + "=" + courseID;
        Cursor c = 	db.query(true, DATABASE_NOTE_ELEMENTS_TABLE, ALL_COLUMNS_IN_NOTE_ELEMENTS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/** 
	 * Returns all rows from the database table - 'NoteElements' corresponding to the semester 
	 * identified by the semester ID
	 */
	public Cursor getAllFromNoteElementsForSemester(long semesterID)
	{
		String where = COLUMN_NOTE_ELEMENT_SEMESTER_ID + "=" + semesterID;
        Cursor c = 	db.query(true, DATABASE_NOTE_ELEMENTS_TABLE, ALL_COLUMNS_IN_NOTE_ELEMENTS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/** 
	 * Returns all rows from the database table - 'NoteElements'
	 */
	public Cursor getAllFromNoteElements()
	{
		String where = null;
        Cursor c = 	db.query(true, DATABASE_NOTE_ELEMENTS_TABLE, ALL_COLUMNS_IN_NOTE_ELEMENTS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * Search for string in note elements for particular note given the string. 
	 * Returns those note elements that have the searched string in them.
	 * 
	 * @param queryString
	 * @return
	 */
	public Cursor searchInNoteElements(long noteID, String queryString)
    {
		String where = COLUMN_NOTE_ELEMENT_NOTE_ID + "=" + noteID + " AND " +
				"(" + COLUMN_NOTE_ELEMENT_TEXT + " LIKE ?" + " OR " + 
				COLUMN_NOTE_ELEMENT_TEXT + " LIKE ?" +  " OR " +
				COLUMN_NOTE_ELEMENT_TEXT + " LIKE ?" + ")";
		// The third pattern also catches a word at the start of a line, after a newline, since
		// element text can span lines.
		String[] whereArgs = new String[] {queryString + "%", "% " + queryString + "%",
				"%\n" + queryString + "%"};
		
		Cursor c = 	db.query(true, DATABASE_NOTE_ELEMENTS_TABLE, ALL_COLUMNS_IN_NOTE_ELEMENTS_TABLE, 
        		where, whereArgs, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
    }

	/**
	 * Updates an existing note element in the database table - 'NoteElements'
	 * @param rowID
	 * @param semesterID
	 * @param courseID
	 * @param noteID
	 * @param noteElementType
	 * @param noteElementText
	 * @return
	 */
	public boolean updateInNoteElements(long rowID, long semesterID, long courseID, long noteID, int noteElementType, String noteElementText)
	{
		String where = COLUMN_ROW_ID + "=" + rowID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_NOTE_ELEMENT_SEMESTER_ID, semesterID);
        newValues.put(COLUMN_NOTE_ELEMENT_COURSE_ID, courseID);
        newValues.put(COLUMN_NOTE_ELEMENT_NOTE_ID, noteID);        
        newValues.put(COLUMN_NOTE_ELEMENT_TYPE, noteElementType);
        newValues.put(COLUMN_NOTE_ELEMENT_TEXT, noteElementText);
        int noOfAffectedRows = db.update(DATABASE_NOTE_ELEMENTS_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * Updates an existing note element with specific values (i.e. note element text)
	 * @param rowID
	 * @param noteElementText
	 * @return
	 */
	public boolean updateInNoteElements(long rowID, String noteElementText)
	{
		String where = COLUMN_ROW_ID + "=" + rowID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_NOTE_ELEMENT_TEXT, noteElementText);
        int noOfAffectedRows = db.update(DATABASE_NOTE_ELEMENTS_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}

	
	/**
	 * Updates note elements for a particular course in the database table - 'NoteElements' with a new semester
	 */
	public boolean updateSemesterInNoteElementsForCourse(long courseID, long semesterID)
	{
		// Same semester move as for notes, applied to note elements.
		String where = COLUMN_NOTE_ELEMENT_COURSE_ID + "=" + courseID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_NOTE_ELEMENT_SEMESTER_ID, semesterID);
        int noOfAffectedRows = db.update(DATABASE_NOTE_ELEMENTS_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	

			
			
	/**
	 * Methods for adding, deleting and accessing rows in the Tasks table
	 */
	
	/** 
	 * This method inserts a new row into the database table - 'Tasks' 
	 */
	public long insertInTasks(long semesterID, long courseID, String taskTitle, long taskDate) 
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_TASK_SEMESTER_ID, semesterID);
        initialValues.put(COLUMN_TASK_COURSE_ID, courseID);
        initialValues.put(COLUMN_TASK_TITLE, taskTitle);
        initialValues.put(COLUMN_TASK_DATE, taskDate);
        // New tasks start pending. Status 0 is what the pending-task queries select.
        initialValues.put(COLUMN_TASK_STATUS, false);
        
        return db.insert(DATABASE_TASKS_TABLE, null, initialValues);
	}
	
	/** 
	 * This method deletes a CONTENT (row) in the database table - 'Tasks' identified by the rowID
	 */
	public boolean deleteFromTasks(long rowID) 
	{
        String where = COLUMN_ROW_ID + "=" + rowID;
        int noOfAffectedRows = db.delete(DATABASE_TASKS_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	/** 
	 * This method deletes all CONTENT (rows) of a particular course in the database table - 'Tasks'
	 */
	public boolean deleteAllFromTasksForCourse(long courseID) 
	{
		String where = COLUMN_TASK_COURSE_ID + "=" + courseID;
		int noOfAffectedRows = db.delete(DATABASE_TASKS_TABLE, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/** 
	 * This method deletes all CONTENT (rows) of a particular semester in the database table - 'Tasks'
	 */
	public boolean deleteAllFromTasksForSemester(long semesterID) 
	{
		String where = COLUMN_TASK_SEMESTER_ID + "=" + semesterID;
		int noOfAffectedRows = db.delete(DATABASE_TASKS_TABLE, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/** 
	 * This method deletes all CONTENT (rows) in the database table - 'Tasks' 
	 * whose semester ID is not -1
	 */
	public boolean deleteAllFromTasksForAllCourses() 
	{
		// Tasks with semester ID -1 are kept.
		String where = COLUMN_TASK_SEMESTER_ID + "!=-1";
		int noOfAffectedRows = db.delete(DATABASE_TASKS_TABLE, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/** 
	 * This method deletes all CONTENT (rows) in the database table - 'Tasks' 
	 */
	public void deleteAllFromTasks() 
	{
		Cursor c =  getAllFromTasks();
        long rowIdColumn = c.getColumnIndexOrThrow(COLUMN_ROW_ID);
        if (c.moveToFirst()) 
        {
	        do 
	        {
	        		deleteFromTasks(c.getLong((int) rowIdColumn));
		        } while (c.moveToNext());
        }
	        c.close();
    }
	
	/** 
	 * This method returns all rows from the database table - 'Tasks' 
	 */
	public Cursor getAllFromTasks()
	{
		String where = null;
        Cursor c = 	db.query(true, DATABASE_TASKS_TABLE, ALL_COLUMNS_IN_TASKS_TABLE, 
        		where, null, null, null, COLUMN_TASK_DATE, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/** 
	 * This method returns a particular row from the database table - 'Tasks' identified by the rowID
	 * @param rowID
	 * @return task
	 */
	public Cursor getFromTasks(long rowID) 
	{	
		String where = COLUMN_ROW_ID + "=" + rowID;
        Cursor c = 	db.query(true, DATABASE_TASKS_TABLE, ALL_COLUMNS_IN_TASKS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/** 
	 * This method returns all rows from the database table - 'Tasks' corresponding to a particular course
	 */
	public Cursor getAllFromTasksForCourse(long courseID)
	{
		String where = COLUMN_TASK_COURSE_ID + "=" + courseID;
        Cursor c = 	db.query(true, DATABASE_TASKS_TABLE, ALL_COLUMNS_IN_TASKS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/** 
	 * This method returns all rows from the database table - 'Tasks' corresponding to a particular semester
	 */
	public Cursor getAllFromTasksForSemester(long semesterID)
	{
		String where = COLUMN_TASK_SEMESTER_ID + "=" + semesterID;
        Cursor c = 	db.query(true, DATABASE_TASKS_TABLE, ALL_COLUMNS_IN_TASKS_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/** 
	 * This method returns the number of tasks corresponding to a particular course
	 * @param courseID
	 * @return
	 */
	public int getNoOfTasksInCourse(long courseID)
	{
		String where = COLUMN_TASK_COURSE_ID + "=" + courseID; 
		Cursor c = 	db.query(true, DATABASE_TASKS_TABLE, ALL_COLUMNS_IN_TASKS_TABLE, 
                where, null, null, null, null, null);
		if (c != null) 
		{
		    c.moveToFirst();
		}
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/** 
	 * This method returns the number of pending tasks corresponding to a particular course
	 * @param courseID
	 * @return
	 */
	public int getNoOfPendingTasksInCourse(long courseID)
	{
		String where = COLUMN_TASK_COURSE_ID + "=" + courseID + " AND " + COLUMN_TASK_STATUS + 
																					"= " + 0; 
		Cursor c = 	db.query(true, DATABASE_TASKS_TABLE, ALL_COLUMNS_IN_TASKS_TABLE, 
                where, null, null, null, null, null);
		if (c != null) 
		{
		    c.moveToFirst();
		}
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/** 
	 * This method returns a cursor to all pending tasks
	 * @return
	 */
	public Cursor getPendingTasks()
	{
		String where = COLUMN_TASK_STATUS + "= " + 0; 
		Cursor c = 	db.query(true, DATABASE_TASKS_TABLE, ALL_COLUMNS_IN_TASKS_TABLE, 
		        where, null, null, null, null, null);
		if (c != null) 
		{
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * This method returns the status of a particular task identified by it's taskID
	 * @param taskID
	 * @return
	 */
	public int getTaskStatus(long taskID)
	{
		String where = COLUMN_ROW_ID + "=" + taskID; 
		Cursor c = 	db.query(true, DATABASE_TASKS_TABLE, ALL_COLUMNS_IN_TASKS_TABLE, 
		        where, null, null, null, null, null);
		if (c != null) 
		{
		    c.moveToFirst();
		}
		// Returns the raw stored flag, 0 or 1. The task ID must exist, since the row is read
		// unchecked.
		int taskStatus = c.getInt(COLUMN_NO_TASK_STATUS);
		c.close();
		return taskStatus;
	}
	
	/**
	 * This method sets the status of a particular task identified by it's taskID
	 * @param taskID
	 * @param taskStatus
	 * @return
	 */
	public boolean setTaskStatus(long taskID, boolean taskStatus) 
	{
		String where = COLUMN_ROW_ID + "=" + taskID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_TASK_STATUS, taskStatus);
        int noOfAffectedRows = db.update(DATABASE_TASKS_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * This method searches for tasks with matching task titles for a query string
	 * @param queryString
	 * @return
	 */
	public Cursor searchInTasks(String queryString)
    {    	
    	String where = 	COLUMN_TASK_TITLE + " LIKE ?" + " OR " + COLUMN_TASK_TITLE + " LIKE ?";
    	String[] whereArgs = new String[] {queryString + "%", "% " + queryString + "%"};

        Cursor c = 	db.query(true, DATABASE_TASKS_TABLE, ALL_COLUMNS_IN_TASKS_TABLE, 
        		where, whereArgs, null, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }
	
	/**
	 * This method updates an existing task
	 * @param rowID
	 * @param semesterID
	 * @param courseID
	 * @param taskTitle
	 * @param taskDate
	 * @return
	 */
	public boolean updateInTasks(long rowID, long semesterID, long courseID,
												String taskTitle, long taskDate)
	{
		String where = COLUMN_ROW_ID + "=" + rowID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_TASK_SEMESTER_ID, semesterID);
        newValues.put(COLUMN_TASK_COURSE_ID, courseID);
        newValues.put(COLUMN_TASK_TITLE, taskTitle);        
        newValues.put(COLUMN_TASK_DATE, taskDate);
        // Any edit through this method resets the task to pending, even if it had been marked
        // done.
        newValues.put(COLUMN_TASK_STATUS, false);
        int noOfAffectedRows = db.update(DATABASE_TASKS_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * This method updates tasks for a particular course in the database table - 'Tasks' with a new semester
	 */
	public boolean updateSemesterInTasksForCourse(long courseID, long semesterID)
	{
		// Same semester move as for notes, applied to tasks.
		String where = COLUMN_TASK_COURSE_ID + "=" + courseID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_TASK_SEMESTER_ID, semesterID);
        int noOfAffectedRows = db.update(DATABASE_TASKS_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	
	/**
	 * Methods for adding, deleting and accessing rows in the Lectures table
	 */
	
	/** 
	 * This method inserts a new row into the database table - 'Lectures' 
	 */
	public long insertInLectures(long semesterID, long courseID, int lectureNo, String lectureTitle, 
			long timeStamp, String lectureDesc, String lectureType, String lecturePathForDatabase) 
	{
		ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_LECTURE_SEMESTER_ID, semesterID);
        initialValues.put(COLUMN_LECTURE_COURSE_ID, courseID);
        initialValues.put(COLUMN_LECTURE_NO, lectureNo);
        initialValues.put(COLUMN_LECTURE_TITLE, lectureTitle);
        initialValues.put(COLUMN_LECTURE_DATE, timeStamp);
        initialValues.put(COLUMN_LECTURE_DESCRIPTION, lectureDesc);
        initialValues.put(COLUMN_LECTURE_TYPE, lectureType);
        initialValues.put(COLUMN_LECTURE_FILEPATH, lecturePathForDatabase);
        return db.insert(DATABASE_LECTURES_TABLE, null, initialValues);
	}
	
	/** 
	 * This method deletes a particular row from the database table - 'Lectures' identified by the row ID
	 */
	public boolean deleteFromLectures(long rowID) 
	{
        String where = COLUMN_ROW_ID + "=" + rowID;
        int noOfAffectedRows = db.delete(DATABASE_LECTURES_TABLE, where, null);
        return (noOfAffectedRows != 0);
    }
	
	/** 
	 * This method deletes all CONTENT (rows) of a particular course in the database table - 'Lectures'
	 */
	public boolean deleteAllFromLecturesForCourse(long courseID) 
	{
		String where = COLUMN_LECTURE_COURSE_ID + "=" + courseID;
		int noOfAffectedRows = db.delete(DATABASE_LECTURES_TABLE, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/** 
	 * This method deletes all CONTENT (rows) of a particular semester in the database table - 'Lectures'
	 */
	public boolean deleteAllFromLecturesForSemester(long semesterID) 
	{
		String where = COLUMN_LECTURE_SEMESTER_ID + "=" + semesterID;
		int noOfAffectedRows = db.delete(DATABASE_LECTURES_TABLE, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/** 
	 * This method deletes all rows from the database table - 'Lectures'
	 */
	public void deleteAllFromLectures() 
	{
		Cursor c =  getAllFromLectures();
        long rowIdColumn = c.getColumnIndexOrThrow(COLUMN_ROW_ID);
        if (c.moveToFirst()) 
        {
	        do 
	        {
	        		deleteFromLectures(c.getLong((int) rowIdColumn));
		        } while (c.moveToNext());
        }
	        c.close();
    }
	
	/** 
	 * This method deletes the last added row from the database table - 'Lectures'
	 */
	public void deleteLastAddedFromLectures() 
	{
		// With no ORDER BY, the last row in returned order is deleted. Nothing happens when the
		// table is empty.
		Cursor c =  db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
													null, null, null, null, null, null);
        long rowIdColumn = c.getColumnIndexOrThrow(COLUMN_ROW_ID);
        if (c.moveToLast()) 
        {
        	deleteFromLectures(c.getLong((int) rowIdColumn));
        }
        c.close();
    }
	
	/** 
	 * This method returns all rows from the database table - 'Lectures' 
	 */
	public Cursor getAllFromLectures()
	{
		String where = null;
        Cursor c = 	db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
        		where, null, null, null, COLUMN_LECTURE_DATE, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * This method returns all rows from the database table - 'Lectures' corresponding to lectures of a given lectureType
	 * @param lectureType
	 * @return
	 */
	public Cursor getAllFromLecturesForLectureOfType(String lectureType)
	{
		String where = COLUMN_LECTURE_TYPE + "= ?";
		Cursor c = 	db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
				where, new String[] {String.valueOf(lectureType)}, null, null, null, null);
		if (c != null && !c.isAfterLast()) 
		{
			c.moveToFirst();
		}
		return c;
	}
	
	/**
	 * This method returns the count of lectures with an lectureType
	 * @param lectureType
	 * @return
	 */
	public int getCountFromLecturesForLectureOfType(String lectureType)
	{
		// The counted cursor is not closed.
		return getAllFromLecturesForLectureOfType(lectureType).getCount();
	}
	
	/**
	 * Works like getRecentNotes on lecture dates. Ascending order plus position count - n selects
	 * the n-th newest lecture, and lectures that tie on that date are also returned.
	 */
	public Cursor getRecentLectures(int noOfRecentLectures)
	{
		String where = null;
        Cursor c = 	db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
        		where, null, null, null, COLUMN_LECTURE_DATE, null);
        long date;
        if (c != null && c.getCount() > 0)
        {
        	if (c.getCount() > noOfRecentLectures)
        	{
            	c.moveToPosition(c.getCount() - noOfRecentLectures);        		        		
        	}
        	else
        	{
                c.moveToFirst();        		
        	}
        	date = c.getLong(COLUMN_NO_LECTURE_DATE);
        	where = COLUMN_LECTURE_DATE + " >= " + date;
            c.close();
            c = 	db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
            		where, null, null, null, COLUMN_LECTURE_DATE, null);
            if (c != null) 
            {
                c.moveToFirst();
            }        
        }
        return c;
	}
	
	/** 
	 * This method returns a particular row from the database table - 'Lectures' corresponding to a particular lecturePathForDatabase
	 */
	public Cursor getFromLecturesForFile(String lecturePathForDatabase) 
	{	
		// The path is matched exactly, as a bound argument.
		String where = COLUMN_LECTURE_FILEPATH + "= ?";
        Cursor c = 	db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
        		where, new String[] {String.valueOf(lecturePathForDatabase)}, null, null, null, null);
        if (c != null && !c.isAfterLast()) 
        {
            c.moveToFirst();
        }
        return c;
	}

	/** 
	 * This method returns a particular row from the database table - 'Lectures' identified by the RowID
	 */
	public Cursor getFromLectures(long rowID) 
	{	
		String where = COLUMN_ROW_ID + "=" + rowID;
        Cursor c = 	db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
        		where, null, null, null, null, null);
        if (c != null) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/** 
	 * This method returns all rows from the database table - 'Lectures' corresponding to lectures for a 
	 * particular course
	 */
	public Cursor getAllFromLecturesForCourse(long courseID)
	{
		String where = COLUMN_LECTURE_COURSE_ID + "=" + courseID;
        Cursor c = 	db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
        		where, null, null, null, COLUMN_LECTURE_NO, null);
        if (c != null && !c.isAfterLast()) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * This method returns all rows from the database table - 'Lectures' corresponding to lectures of a 
	 * particular course of particular lectureType identified by the courseID and lectureType respectively
	 * @param courseID
	 * @param lectureType
	 * @return
	 */
	public Cursor getAllFromLecturesInCourseForLectureOfType(long courseID, String lectureType)
	{
		String where = COLUMN_LECTURE_COURSE_ID + "=" + courseID + " AND " + COLUMN_LECTURE_TYPE + 
																					"= ?";
        Cursor c = 	db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
        		where, new String[] {String.valueOf(lectureType)}, null, null, null, null);
        if (c != null && !c.isAfterLast()) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * This method returns the count of lectures of a particular course with an lectureType
	 * @param courseID
	 * @param lectureType
	 * @return
	 */
	public int getCountFromLecturesInCourseForLectureOfType(long courseID, String lectureType)
	{
		return getAllFromLecturesInCourseForLectureOfType(courseID, lectureType).getCount();
	}

	/** 
	 * This method returns the stored file path for a particular lecture identified by it's rowID
	 */
	public String getFileNameForLecture(long lectureID) 
	{	
		String where = COLUMN_ROW_ID + "=" + lectureID;
        Cursor c = 	db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
        		where, null, null, null, null, null);
        String fileName = null;
        if (c != null && !c.isAfterLast()) 
        {
            c.moveToFirst();
        	// null is returned for an unknown lecture ID.
        	fileName = c.getString(COLUMN_NO_LECTURE_FILEPATH);
            c.close();
        }
        return fileName;
	}
	
	/** 
	 * This method returns all rows from the database table - 'Lectures' corresponding to lectures for a 
	 * particular semester
	 */
	public Cursor getAllFromLecturesForSemester(long semesterID)
	{
		String where = COLUMN_LECTURE_SEMESTER_ID + "=" + semesterID;
        Cursor c = 	db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
        		where, null, null, null, COLUMN_LECTURE_NO, null);
        if (c != null && !c.isAfterLast()) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * This method returns all rows from the database table - 'Lectures' corresponding to lectures of a 
	 * particular semester of particular lectureType identified by the semesterID and lectureType respectively
	 * @param semesterID
	 * @param lectureType
	 * @return
	 */
	public Cursor getAllFromLecturesInSemesterForLectureOfType(long semesterID, String lectureType)
	{
		String where = COLUMN_LECTURE_SEMESTER_ID + "=" + semesterID + " AND " + COLUMN_LECTURE_TYPE + 
																					"= ?";
        Cursor c = 	db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
        		where, new String[] {String.valueOf(lectureType)}, null, null, null, null);
        if (c != null && !c.isAfterLast()) 
        {
            c.moveToFirst();
        }
        return c;
	}
	
	/**
	 * This method returns the count of lectures of a particular semester with an lectureType
	 * @param semesterID
	 * @param lectureType
	 * @return
	 */
	public int getCountFromLecturesInSemesterForLectureOfType(long semesterID, String lectureType)
	{
		return getAllFromLecturesInSemesterForLectureOfType(semesterID, lectureType).getCount();
	}
	
	/**
	 * Searches for the query string in lecture titles and descriptions
	 * @param queryString
	 * @return
	 */
	public Cursor searchInLectures(String queryString)
    {    	
    	// Same prefix-or-word-start matching as searchInNotes, applied to title and description.
    	String where = 	COLUMN_LECTURE_TITLE + " LIKE ?" + " OR " + COLUMN_LECTURE_TITLE + " LIKE ? OR " +	
							COLUMN_LECTURE_DESCRIPTION + " LIKE ? OR " + COLUMN_LECTURE_DESCRIPTION + " LIKE ?";
    	String[] whereArgs = new String[] {queryString + "%", "% " + queryString + "%",
    						queryString + "%", "% " + queryString + "%"};
    	
        Cursor c = 	db.query(true, DATABASE_LECTURES_TABLE, ALL_COLUMNS_IN_LECTURES_TABLE, 
        		where, whereArgs, null, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
        }
        return c;
    }
	
	/** 
	 * This method updates an existing row from the database table - 'Lectures'  
	 */
	public boolean updateInLectures(long lectureID, long newSemesterID, long newCourseID, int newLectureNo, 
												String newLectureTitle, String newLectureDescription)
	{
		// The file path, type and date are not updated, so a lecture stays tied to its stored
		// file.
		String where = COLUMN_ROW_ID + "=" + lectureID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_LECTURE_SEMESTER_ID, newSemesterID);
        newValues.put(COLUMN_LECTURE_COURSE_ID, newCourseID);
        newValues.put(COLUMN_LECTURE_NO, newLectureNo);
        newValues.put(COLUMN_LECTURE_TITLE, newLectureTitle);
        newValues.put(COLUMN_LECTURE_DESCRIPTION, newLectureDescription);
        int noOfAffectedRows = db.update(DATABASE_LECTURES_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/**
	 * This method updates lectures for a particular course in the database table - 'Lectures' with a new semester
	 */
	public boolean updateSemesterInLecturesForCourse(long courseID, long semesterID)
	{
		// Moves all of one course's lectures to the given semester. It pairs with the matching
		// calls for notes, note elements and tasks when a course changes semester.
		String where = COLUMN_LECTURE_COURSE_ID + "=" + courseID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_LECTURE_SEMESTER_ID, semesterID);
        int noOfAffectedRows = db.update(DATABASE_LECTURES_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
	/** 
	 * This method updates an existing row from the database table - 'Lectures' given the
	 * lectureID, lectureNo, lectureTitle and lectureDescription.
	 */
	public boolean updateInLectures(long lectureID, int lectureNo, String lectureTitle, 
			String lectureDescription)
	{
		String where = COLUMN_ROW_ID + "=" + lectureID;
        ContentValues newValues = new ContentValues();
        newValues.put(COLUMN_LECTURE_NO, lectureNo);
        newValues.put(COLUMN_LECTURE_TITLE, lectureTitle);
        newValues.put(COLUMN_LECTURE_DESCRIPTION, lectureDescription);
        int noOfAffectedRows = db.update(DATABASE_LECTURES_TABLE, newValues, where, null);
        return (noOfAffectedRows != 0);
	}
	
}
