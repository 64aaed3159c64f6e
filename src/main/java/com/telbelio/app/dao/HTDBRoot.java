/*
 * Wraps SQLiteOpenHelper with one lazily opened writable connection per helper and runs each
 * wrapper call under a single static lock, so statements from different threads reach the
 * connection one at a time.
 */
package com.telbelio.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HTDBRoot extends SQLiteOpenHelper {

	public HTDBRoot(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Static, so it is shared by every HTDBRoot instance; Java monitors are reentrant, which lets
	 * the wrappers below call getDatabase while already holding the lock.
	 */
	private static final Object lock = new Object();

	private SQLiteDatabase database = null;

	/**
	 * Opens the connection on first use and again after closeDB has cleared it.
	 */
	private SQLiteDatabase getDatabase() {
		if (database == null) {
			synchronized (lock){
				if (database == null) {
					database = this.getWritableDatabase();
				}
			}
		}
		return database;
	}
	
	public void closeDB() {
		synchronized (lock){
			if (database != null) {
				database.close();
				database = null;
			}
		}
	}

	public void execSQL(String sql) {
		synchronized (lock){
			getDatabase().execSQL(sql);
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		synchronized (lock){
			getDatabase().execSQL(sql, bindArgs);
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		synchronized (lock){
			return getDatabase().rawQuery(sql, selectionArgs);
		}
	}

	public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		synchronized (lock){
			getDatabase().update(table, values, whereClause, whereArgs);
		}
	}

	public void delete(String table, String whereClause, String[] whereArgs) {
		synchronized (lock){
			getDatabase().delete(table, whereClause, whereArgs);
		}
	}

	/**
	 * The insert and the LAST_INSERT_ROWID query run under one hold of the lock, so no other
	 * insert made through these wrappers can slip between them and change the ID returned; if the
	 * insert got row ID 7, the cursor's single row holds 7.
	 */
	public int saveAndRetId(String sql, Object[] bindArgs) {
		synchronized (lock){
			getDatabase().execSQL(sql, bindArgs);
			Cursor cursor = getDatabase().rawQuery("SELECT LAST_INSERT_ROWID()", null);
			cursor.moveToFirst();
			int result = cursor.getInt(0);
			cursor.close();
			return result;
		}
	}
}
