package welbero.captainbd.calendar_library;

/**
 * Decides which days get a look, and gives it through a {@link DayViewFacade}.
 */
public interface DayViewDecorator {

    /**
     * Called for every shown tile on each refresh.
     */
    boolean shouldDecorate(CalendarDay day);

    /**
     * Called only after shouldDecorate returned true. A later decorator's background replaces this
     * one.
     */
    void decorate(DayViewFacade view);
}
