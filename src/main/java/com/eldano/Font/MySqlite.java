/*
 * Thin wrapper over the eldano_font_db database through DatabaseHelper. Each method opens a fresh
 * helper and database and keeps the database in db, and the queries keep their result in cursor.
 * Insert and Delete close the database themselves. Select, update and exe leave it open until
 * close() is called, and close2 closes the last cursor. Calling close() or close2() before any
 * query leaves db or cursor null.
 */
package com.eldano.Font;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MySqlite {
	Context context;
	Cursor cursor;
	SQLiteDatabase db;

	public MySqlite(Context context) {
		this.context = context;
	}

	/**
	 * Closes both the helper and the database before returning, so nothing stays open.
	 */
	public void Insert(ContentValues value, String table) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "eldano_font_db");
		db = dbHelper.getWritableDatabase();
		db.insert(table, null, value);
		dbHelper.close();
		db.close();
	}

	public void Delete(String table, String selection, String[] selectionArgs) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "eldano_font_db");
		db = dbHelper.getWritableDatabase();
		db.delete(table, selection, selectionArgs);
		db.close();
	}

	/**
	 * The returned cursor is also kept in cursor and stays open; the caller closes it directly or
	 * through close2.
	 */
	public Cursor Select(String table, String[] columns) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "eldano_font_db");
		db = dbHelper.getReadableDatabase();
		cursor = db.query(table, columns, null, null, null,
				null, null);
		return cursor;
	}

	public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "eldano_font_db");
		db = dbHelper.getReadableDatabase();
		db.update(table, values, whereClause, whereArgs);
	}

	/**
	 * Runs raw SQL with no bound arguments and leaves the database open for close().
	 */
	public void exe(String sql) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "eldano_font_db");
		db = dbHelper.getReadableDatabase();
		db.execSQL(sql);
	}

	public Cursor Select(String table, String[] columns, String selection,
			String[] selectionArgs) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "eldano_font_db");
		db = dbHelper.getReadableDatabase();
		cursor = db.query(table, columns, selection, selectionArgs, null, null,
				null);
		return cursor;
	}

	public Cursor Select(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "eldano_font_db");
		db = dbHelper.getReadableDatabase();
		cursor = db.query(table, columns, selection, selectionArgs, null, null,
				orderBy);
		return cursor;
	}

	public Cursor Select(String table, String[] columns, String orderBy) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, "eldano_font_db");
		db = dbHelper.getReadableDatabase();
		cursor = db.query(table, columns, null, null, null, null, orderBy);
		return cursor;
	}

	/**
	 * Closes only the database opened by the most recent call.
	 */
	public void close() {
		db.close();
	}

	public void close2() {
		cursor.close();
	}
}
