/*
 * Stand-in for Sqlite.SqliteUtils of the maker's commonandroidutility library, written from this
 * app's calls: opens or creates a database and a table with an ID key and one TEXT column per name.
 */
package com.velnetia.commonandroidutility.Sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SqliteUtils {

    /**
     * The table and column names are the caller's own constants; no values go into the SQL text.
     */
    public static DatabaseHelperUtils createOrGetTable(Context context, String dbName, String tableName, String[] columns) {
        SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName
                + " (ID INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns) {
            sql.append(", ").append(column).append(" TEXT");
        }
        sql.append(")");
        db.execSQL(sql.toString());
        return new DatabaseHelperUtils(db, tableName);
    }
}
