/*
 * Wraps SQLiteOpenHelper around a database file named by the caller, at schema version 1, with no
 * creation or migration steps.
 */
package com.eldano.Font;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the font database that the first run copies from R.raw.eldano_font_db into the databases
 * folder. The file already holds the tables, so nothing is created or rebuilt here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call the empty onUpgrade, which changes nothing in the
	 * existing file.
	 */
	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
