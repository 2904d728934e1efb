/*
 * Defines the holiday table's name and schema, with create and upgrade hooks that DatabaseHelper
 * calls.
 */
package com.elratra.calendar.db;

import android.database.sqlite.SQLiteDatabase;

public class DBTables {
    /*
        This class represents the database tables
     */
    public static final String HOLIDAY_TABLE_NAME = "HOLIDAY_TABLE";

    public static void onCreate(SQLiteDatabase db) {

        String HOLIDAY_TABLE =
                "create table if not exists " + HOLIDAY_TABLE_NAME + " ( " +
                        "id INTEGER PRIMARY KEY, " +
                        " year INTEGER, " +
                        "month INTEGER, " +
                        "day INTEGER, " +
                        "description VARCHAR(1024), " +
                        "type INTEGER );";

        db.execSQL(HOLIDAY_TABLE);
    }

    /**
     * Upgrading drops the table with all its rows and recreates it empty, so holidays must be
     * loaded again after a version change.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + HOLIDAY_TABLE_NAME);
        onCreate(db);
    }
}
