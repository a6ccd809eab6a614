/*
 * Wraps the SQLite levels table: callers open it writable or read-only, query or fill it, then
 * close it, and every instance method except the constructor and close needs it open. loadFile
 * parses level elements from an XML resource, shuffles them, pads each answer into a fixed-size
 * letter pool and inserts them in one transaction, skipping ids already present. Rows become Level
 * objects by column position, so allColumns' order must match cursorToLevel.
 */
package de.bridarix.vierhinweiseeinort;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LevelsDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * This order fixes cursor indices: index 0 is the dev id, and indices 1 to 8 are what
	 * cursorToLevel reads.
	 */
	private String[] allColumns = { MySQLiteHelper.COLUMN_DEVID, MySQLiteHelper.COLUMN_ID, MySQLiteHelper.COLUMN_CATEGORY,
			MySQLiteHelper.COLUMN_ANSWER, MySQLiteHelper.COLUMN_LETTERS, MySQLiteHelper.COLUMN_CLUE1,
			MySQLiteHelper.COLUMN_CLUE2, MySQLiteHelper.COLUMN_CLUE3, MySQLiteHelper.COLUMN_CLUE4 };
	private Context mContext;

	public LevelsDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		mContext = context;
	}

	public void	open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void	openRO() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}

	public void close() {
		dbHelper.close();
		// After this, methods that use the database throw until open or openRO is called again.
		database = null;
	}

	public void	deleteAllLevels() {
        database.beginTransaction();
        database.delete(MySQLiteHelper.TABLE_LEVELS, "1", null);
		// Removes the levels entry from SQLite's AUTOINCREMENT counter table, so auto-assigned
		// keys restart once the table is empty.
		database.execSQL("delete from sqlite_sequence where name='levels';");
        database.setTransactionSuccessful();
        database.endTransaction();
	}
	
	/**
	 * Returns the first row whose id matches, or null when none does; putLevel relies on that null
	 * to detect new ids.
	 */
	private Level getLevel(int id) {
		Cursor	cursor = database.query(MySQLiteHelper.TABLE_LEVELS, allColumns, MySQLiteHelper.COLUMN_ID + " = " + id, null,	null, null, null);
		cursor.moveToFirst();
		Level level = null;
		if (!cursor.isAfterLast())
			level = cursorToLevel(cursor);
		cursor.close();
		return	level;
	}

	/**
	 * Same lookup as getLevel, but by the dev id column, which cursorToLevel does not copy into
	 * the Level.
	 */
	public Level getDevLevel(int devId) {
		Cursor	cursor = database.query(MySQLiteHelper.TABLE_LEVELS, allColumns, MySQLiteHelper.COLUMN_DEVID + " = " + devId, null,	null,	null, null);
		cursor.moveToFirst();
		Level level	= null;
		if (!cursor.isAfterLast())
			level = cursorToLevel(cursor);
		cursor.close();
		return	level;
	}

	public long getLevelsCount() {
		return DatabaseUtils.queryNumEntries(database, MySQLiteHelper.TABLE_LEVELS);
	}

	private void putLevel(Level level) {
		// A level whose id already exists is skipped, not updated, so reloading keeps the existing
		// rows unchanged.
		if (getLevel(level.getId()) == null)	// Level id not found in DB
			// add it
			storeLevel(level);
	}

	private void	storeLevel(Level level)	{
		ContentValues values	= new ContentValues();
		values.put(MySQLiteHelper.COLUMN_ID, level.getId());
		values.put(MySQLiteHelper.COLUMN_CATEGORY, level.getCategory());
		values.put(MySQLiteHelper.COLUMN_ANSWER, level.getAnswer());
		values.put(MySQLiteHelper.COLUMN_LETTERS, level.getLetters());
		values.put(MySQLiteHelper.COLUMN_CLUE1, level.getClue1());
		values.put(MySQLiteHelper.COLUMN_CLUE2, level.getClue2());
		values.put(MySQLiteHelper.COLUMN_CLUE3, level.getClue3());
		values.put(MySQLiteHelper.COLUMN_CLUE4, level.getClue4());

		database.insert(MySQLiteHelper.TABLE_LEVELS, null, values);
	}

	private Level	cursorToLevel(Cursor cursor) {
		// Positions follow allColumns: 1 id, 2 category, 3 answer, 4 letters, 5 to 8 clues one to
		// four.
		return new Level(cursor.getInt(1),
					cursor.getString(2),
					cursor.getString(3),
					cursor.getString(4),
					cursor.getString(5),
					cursor.getString(6),
					cursor.getString(7),
					cursor.getString(8));
	}

	public void loadFile(XmlResourceParser parser) {
		try {
			int eventType	= parser.getEventType();
			List<Level> items = new ArrayList<Level>(10);
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG && "level".equals(parser.getName()))
				{
					// Letters start empty and are filled in after the shuffle; a non-numeric id
					// attribute throws NumberFormatException, which is not among the exceptions
					// caught here.
					items.add(new Level(Integer.parseInt(parser.getAttributeValue(null, "id")),
							parser.getAttributeValue(null, "category"),
							parser.getAttributeValue(null, "answer"),
							"",
							parser.getAttributeValue(null, "clue1"),
							parser.getAttributeValue(null, "clue2"),
							parser.getAttributeValue(null, "clue3"),
							parser.getAttributeValue(null, "clue4")
							)
					 		);
				}
				eventType = parser.next();	// move to next event
			}
			parser.close(); // close closeable resource
			// The shuffle makes insertion order random on each load.
			Collections.shuffle(items);
			// store list of Levels to db
            database.beginTransaction();

			String allowedLetters = mContext.getString(R.string.DEFAULT_LETTERS);
	    	int	maxNum = mContext.getResources().getInteger(R.integer.MAX_NUM_BUTTON);
	        Random	randomGenerator	= new Random();

            for (Level item : items)
			{
	        	// Spaces are dropped and the rest is padded with random DEFAULT_LETTERS up to
	        	// MAX_NUM_BUTTON; for example "NEW YORK" (7 letters) with a maximum of 12 gets 5
	        	// random letters, and an answer already at or over the maximum gets none.
	        	StringBuilder tmpLetters = new StringBuilder(item.getAnswer().replaceAll(" ", ""));
	        	while (tmpLetters.length() < maxNum)
	            	tmpLetters.append(allowedLetters.charAt(randomGenerator.nextInt(allowedLetters.length())));
	        	item.setLetters(tmpLetters.toString());
	        	putLevel(item);
			}
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the version attribute of the first levels element, or 0 when none is found or
	 * parsing fails; it consumes and closes the parser, so loadFile needs a fresh one.
	 */
	static int getXMLVersion(XmlResourceParser parser) {
		int version = 0;
		try {
			int eventType	= parser.getEventType();
			boolean found = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !found) {
				if(eventType == XmlPullParser.START_TAG && "levels".equals(parser.getName()))
				{
					version = Integer.parseInt(parser.getAttributeValue(null, "version"));
					found = true;
				}
				eventType = parser.next();	// move to next event
			}
			parser.close(); // close closeable resource
		}		
        catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return version;
	}
}
