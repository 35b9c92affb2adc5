/*
 * Provides a base for per-table SQLite access. Subclasses name the table and map between a row
 * type and ContentValues or a Cursor. The shared methods run each delete, query, insert, replace
 * or update inside its own transaction. Each call opens a database from the helper and closes it,
 * with any cursor, in finally. Errors are logged and turned into an empty list or a zero result
 * instead of being thrown.
 */
package com.quavatro.cyvozo.network.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.List;

public abstract class SqliteTableDao<T> {
	private static final String TAG = SqliteTableDao.class.getSimpleName();

	private android.database.sqlite.SQLiteOpenHelper helper;

	public SqliteTableDao(android.database.sqlite.SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	protected final android.database.sqlite.SQLiteDatabase getReadableDb() {
		return helper.getReadableDatabase();
	}

	protected final android.database.sqlite.SQLiteDatabase getWritableDb() {
		return helper.getWritableDatabase();
	}

	/**
	 * Either argument may be null, and only objects still open are closed, so it can follow a
	 * failed query whose cursor was never assigned.
	 */
	protected final void closeQuietly(android.database.sqlite.SQLiteDatabase db, Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	protected abstract java.lang.String getTableName();

	public abstract ContentValues toValues(T t);

	public abstract T fromCursor(Cursor cursor);

	public int deleteAll() {
		return delete(null, null);
	}

	/**
	 * Null where and whereArgs match every row. On an exception the finally block still ends the
	 * transaction and closes the database before 0 is returned, and ending without
	 * setTransactionSuccessful rolls the work back.
	 */
	public int delete(java.lang.String where, java.lang.String[] whereArgs) {
		int res = 0;
		android.database.sqlite.SQLiteDatabase db = getWritableDb();
		try {
			db.beginTransaction();
			res = db.delete(getTableName(), where, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return 0;
		} finally {
			db.endTransaction();
			closeQuietly(db, null);
		}
		return res;
	}

	public List<T> queryAll() {
		return query(null, null);
	}

	public List<T> query(java.lang.String where, java.lang.String[] whereArgs) {
		// Shorthand with no projection (all columns), grouping, having, ordering or limit.
		return queryWith(null, where, whereArgs, null, null, null, null);
	}

	/**
	 * Queries this table and maps every row with {@link #fromCursor(Cursor)};
	 * on an error the rows read so far are returned.
	 */
	public List<T> queryWith(java.lang.String[] project, java.lang.String where, java.lang.String[] whereArgs,
	        java.lang.String groupBy, java.lang.String having, java.lang.String orderBy, java.lang.String limit) {
		Cursor cursor = null;
		android.database.sqlite.SQLiteDatabase db = getReadableDb();
		// Created before the try, so callers get an empty list, never null, when the query itself
		// fails.
		List<T> items = new java.util.ArrayList<T>();

		try {
			db.beginTransaction();
			cursor = db.query(getTableName(), project, where, whereArgs, groupBy, having, orderBy, limit);
			while (cursor.isClosed() == false && cursor.moveToNext()) {
				T item = fromCursor(cursor);
				items.add(item);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			db.endTransaction();
			closeQuietly(db, cursor);
		}

		return items;
	}

	/**
	 * @return the row ID of the newly inserted row, -1 if SQLite reports an error, or 0 if an exception was thrown
	 */
	public long replace(T item) {
		android.database.sqlite.SQLiteDatabase db = getWritableDb();

		long res = 0;
		try {
			db.beginTransaction();
			// Uses SQLite REPLACE: a row that conflicts on a unique key is removed and the new one
			// inserted.
			res = db.replace(getTableName(), null, toValues(item));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return 0L;
		} finally {
			db.endTransaction();
			closeQuietly(db, null);
		}
		return res;
	}

	/**
	 * @return the row ID of the newly inserted row, -1 if SQLite reports an error, or 0 if an exception was thrown
	 */
	public long insert(T item) {
		android.database.sqlite.SQLiteDatabase db = getWritableDb();

		long res = 0;
		try {
			db.beginTransaction();

			// With a null nullColumnHack, an item that maps to empty ContentValues makes SQLite
			// reject the insert, which is reported as -1.
			res = db.insert(getTableName(), null, toValues(item));

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return 0L;
		} finally {
			db.endTransaction();
			closeQuietly(db, null);
		}

		return res;
	}

	/**
	 * Writes every column in toValues(item) to the rows matched by where and returns how many rows
	 * changed, or 0 on an exception.
	 */
	public int update(T item, java.lang.String where, java.lang.String[] whereArgs) {
		android.database.sqlite.SQLiteDatabase db = getWritableDb();

		int res = 0;
		try {
			db.beginTransaction();

			res = db.update(getTableName(), toValues(item), where, whereArgs);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return 0;
		} finally {
			db.endTransaction();
			closeQuietly(db, null);
		}

		return res;
	}
}
