/*
 * Defines the single levels table and its column names, and lets the platform open-helper create
 * it in levels.db on first use. Each row has an autoincrement devid key plus an id, a category, an
 * answer, letters and four clue texts, all of them non-null except id. Callers use the public
 * column constants to build their queries.
 */
package de.bridarix.vierhinweiseeinort;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {
	public static final String TABLE_LEVELS = "levels";
	public static final String COLUMN_DEVID  = "devid";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_ANSWER = "answer";
	public static final String COLUMN_LETTERS  = "letters";
	public static final String COLUMN_CLUE1 = "clue1";
	public static final String COLUMN_CLUE2 = "clue2";
	public static final String COLUMN_CLUE3 = "clue3";
	public static final String COLUMN_CLUE4 = "clue4";

	private static final String DATABASE_NAME = "levels.db";
	/**
	 * Raising this number makes the helper call onUpgrade on the next open, which discards every
	 * stored level.
	 */
	private static final int DATABASE_VERSION = 1;


	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_LEVELS + "(" + COLUMN_DEVID
			+ " integer primary key autoincrement, " + COLUMN_ID + " integer, "
			+ COLUMN_CATEGORY + " text not null, "
			+ COLUMN_ANSWER + " text not null, "
			+ COLUMN_LETTERS + " text not null, "
			+ COLUMN_CLUE1 + " text not null, "
			+ COLUMN_CLUE2 + " text not null, "
			+ COLUMN_CLUE3 + " text not null, "
			+ COLUMN_CLUE4 + " text not null"
			+ ");";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table and recreates it empty, so nothing is migrated and the level rows must
		// be loaded again afterwards.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEVELS);
		onCreate(db);
	}
}
