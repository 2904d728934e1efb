/*
 * Reads and writes holiday rows through the shared DatabaseHelper connection and converts between
 * rows and Holiday objects. Inserts store the zero-based Calendar month, and reads rebuild
 * Calendars from the same columns, so a month query must also use zero-based months. getInstance
 * must be called before any instance method, since it sets the static context used to reach the
 * database.
 */
package com.elratra.calendar.holiday;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.elratra.calendar.db.DBTables;
import com.elratra.calendar.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import welbero.captainbd.calendar_library.CalendarDay;

public class HolidayManager {
    private static Context context;
    private static HolidayManager instance = null;

    /**
     * The instance is created once, and each call replaces the static context.
     */
    public static HolidayManager getInstance(Context context) {
        if (instance == null) {
            instance = new HolidayManager();
        }
        HolidayManager.context = context;
        return instance;
    }

    public ArrayList<Holiday> getHolidayByYear(int year) {
        return parseCursor(
                DatabaseHelper.getInstance(context)
                        .executeQuery("SELECT * FROM " + DBTables.HOLIDAY_TABLE_NAME + " WHERE year=" + year + ";")
        );
    }

    /**
     * The month is zero-based as stored, so March is 2.
     */
    public ArrayList<Holiday> getHolidayByMonth(int year, int month) {
        return parseCursor(
                DatabaseHelper.getInstance(context)
                        .executeQuery("SELECT * FROM " + DBTables.HOLIDAY_TABLE_NAME + " WHERE month=" + month + " AND year=" + year + ";")
        );
    }

    public boolean addNewHoliday(Holiday holiday) {
        // escape single quotes so the description stays inside its SQL literal
        String description = holiday.description == null ? null : holiday.description.replace("'", "''");
        // Every value is quoted, and SQLite's integer column affinity turns numeric text such as
        // '2' back into an integer. A null description is written as the text null.
        String sql = "INSERT INTO " + DBTables.HOLIDAY_TABLE_NAME
                + "(year, month, day, description, type)"
                + " VALUES " + "("
                + "'" + holiday.date.get(Calendar.YEAR) + "'"
                + ", "
                + "'" + holiday.date.get(Calendar.MONTH) + "'"
                + ", "
                + "'" + holiday.date.get(Calendar.DAY_OF_MONTH) + "'"
                + ", "
                + "'" + description + "'"
                + ", "
                + "'" + holiday.type + "'"
                + ")";

        Log.d("sql>insert", sql);

        // Returns false if execSQL throws, for example on a malformed statement.
        return DatabaseHelper.getInstance(context)
                .executeDMLQuery(sql);
    }

    /**
     * Each row becomes a Holiday whose Calendar keeps the current time of day, since only the
     * year, month and day are set.
     */
    private ArrayList<Holiday> parseCursor(Cursor cursor) {
        ArrayList<Holiday> holidays = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    int year = cursor.getInt(cursor.getColumnIndex("year"));
                    int month = cursor.getInt(cursor.getColumnIndex("month"));
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    String desc = cursor.getString(cursor.getColumnIndex("description"));
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, day);
                    Holiday holiday = new Holiday();
                    holiday.date = cal;
                    holiday.type = type;
                    holiday.description = desc;
                    holidays.add(holiday);
                } while (cursor.moveToNext());
            }
            return holidays;
        } catch (Exception e) {
            // A bad row stops the loop, and the method returns the holidays read so far instead of
            // failing.
            e.printStackTrace();
            return holidays;
        } finally {
            // The cursor is closed here on every path, so callers must not reuse it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Maps each holiday's date to a CalendarDay in the same order; duplicate dates are kept.
     */
    public static List<CalendarDay> getListDates(List<Holiday> holidays) {
        List<CalendarDay> calendarDays = new ArrayList<>();
        for (Holiday holiday : holidays) {
            calendarDays.add(CalendarDay.from(holiday.date));
        }
        return calendarDays;
    }
}
