/*
 * Opens the app's SQLite database through SQLiteOpenHelper and shares it as a process-wide
 * singleton. getInstance builds the helper and opens one writable connection, held in the static
 * db field that every query method uses. closeConnecion clears both fields, so the next
 * getInstance reopens the database.
 */
package com.elratra.calendar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 300;
    public static final String DATABASE_NAME = "elratra_calendar";
    public static DatabaseHelper dbHelper = null;
    public static SQLiteDatabase db = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        dbHelper = this;
    }

    @Override
    public void onCreate(SQLiteDatabase dbInstance) {
        DBTables.onCreate(dbInstance);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DBTables.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns an open cursor, which the caller must close, as HolidayManager.parseCursor does.
     */
    public Cursor executeQuery(String SQL) {
        return db.rawQuery(SQL, null);
    }

    /**
     * SQL errors are swallowed and reported only as false.
     */
    public boolean executeDMLQuery(String SQL) {
        try {
            db.execSQL(SQL);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The table name is pasted into the SQL unquoted, so pass a constant such as
     * HOLIDAY_TABLE_NAME.
     */
    public boolean eraseRecordsFromTable(String tableName) {
        try {
            db.execSQL("DELETE FROM " + tableName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static DatabaseHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
            openDatabase();
        }
        return dbHelper;
    }

    private static void openDatabase() {
        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }
    }

    public synchronized void closeConnecion() {
        if (dbHelper != null) {
            dbHelper.close();
            db.close();
            dbHelper = null;
            db = null;
        }
    }
}
