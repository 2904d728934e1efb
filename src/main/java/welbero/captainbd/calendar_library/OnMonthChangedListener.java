/*
 * Receives the view and the new month's first day when the shown month changes.
 */
package welbero.captainbd.calendar_library;

public interface OnMonthChangedListener {

    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
