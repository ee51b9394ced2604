/*
 * Caches one message string per type, with a version number beside it, in a single SQLite table.
 * The schema version is fixed at 1 and onUpgrade does nothing. Because type is the primary key, a
 * second insert for the same type fails instead of replacing the row, so an existing row has to be
 * changed with update.
 */
package com.vallavia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 缓存服务器消息：每种消息一行（type, version, string）
public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DATA_MSG_DB = "data_msg.db";
	public static final int TYPE_SYS_MSG = 1;
	public static final int TYPE_AD_MSG = 2;
	public static final int TYPE_RELATED_MSG = 3;
	public static final int MSG_VERSION = 1;
	private static final String TABLE = "msg";

	public DatabaseHelper(Context pContext, String pName, SQLiteDatabase.CursorFactory pFactory) {
		super(pContext, pName, pFactory, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Making type the primary key allows at most one row per message type.
		db.execSQL("CREATE TABLE " + TABLE + " (type INTEGER PRIMARY KEY, version INTEGER, string TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns a cursor with zero or one row; the caller owns it and must close it.
	 */
	public Cursor getCursor(int pType) {
		return getReadableDatabase().rawQuery("SELECT type, version, string FROM " + TABLE + " WHERE type = ?",
				new String[] { String.valueOf(pType) });
	}

	public void insert(int pType, int pVersion, String pString) {
		ContentValues values = values(pVersion, pString);
		values.put("type", pType);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Changes only the row whose type matches; when no such row exists, nothing is written.
	 */
	public void update(int pType, int pVersion, String pString) {
		getWritableDatabase().update(TABLE, values(pVersion, pString), "type = ?", new String[] { String.valueOf(pType) });
	}

	private static ContentValues values(int pVersion, String pString) {
		ContentValues values = new ContentValues();
		values.put("version", pVersion);
		values.put("string", pString);
		return values;
	}
}
