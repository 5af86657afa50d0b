/*
 * Stand-in for Sqlite.DatabaseHelperUtils of the maker's commonandroidutility library, written
 * from this app's calls: insert, read, delete and update on one table, values passed as parameters.
 */
package com.velnetia.commonandroidutility.Sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelperUtils {

    private final SQLiteDatabase db;
    private final String tableName;

    DatabaseHelperUtils(SQLiteDatabase db, String tableName) {
        this.db = db;
        this.tableName = tableName;
    }

    public void insert(String[] columns, String[] values) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            contentValues.put(columns[i], values[i]);
        }
        db.insert(tableName, null, contentValues);
    }

    /**
     * All rows in insertion order.
     */
    public Cursor read() {
        return db.query(tableName, null, null, null, null, null, "ID");
    }

    /**
     * All rows ordered by the column's text, highest first; equal values newest first.
     */
    public Cursor read(String column) {
        return db.query(tableName, null, null, null, null, null, column + " DESC, ID DESC");
    }

    public void delete(String column, String value) {
        db.delete(tableName, column + " = ?", new String[]{value});
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(String column, String value, String id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(column, value);
        return db.update(tableName, contentValues, "ID = ?", new String[]{id});
    }
}
