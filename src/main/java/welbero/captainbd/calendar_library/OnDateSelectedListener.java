/*
 * Receives the view and the day a user taps in the shown month.
 */
package welbero.captainbd.calendar_library;

public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
