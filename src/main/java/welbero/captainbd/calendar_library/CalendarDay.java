/*
 * Holds one day as year, 0-based month and day of month, taken from a Calendar, a Date or the
 * current time, and turns back into a Calendar at that day's midnight; equality covers all three
 * fields.
 */
package welbero.captainbd.calendar_library;

import java.util.Calendar;
import java.util.Date;

/**
 * An immutable day; the month is 0-based, as in {@link Calendar}.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(Calendar calendar) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static CalendarDay from(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return from(calendar);
    }

    public static CalendarDay today() {
        return from(Calendar.getInstance());
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Sets the calendar to the start of this day.
     */
    public void copyTo(Calendar calendar) {
        // clear() drops the time fields that Calendar.getInstance() carried, so set() leaves the
        // calendar at midnight of this day.
        calendar.clear();
        calendar.set(year, month, day);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) return false;
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Days stay below 32 and months below 12, so distinct days get distinct codes: 1 March
        // 2024 (month 2) gives (24288 + 2) * 32 + 1 = 777281.
        return (year * 12 + month) * 32 + day;
    }
}
