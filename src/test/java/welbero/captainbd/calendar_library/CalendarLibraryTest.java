/*
 * Drives a MaterialCalendarView built on the Robolectric application. Tiles are found by tag: a
 * CalendarDay for each day tile, 1 for the next-month control and -1 for the previous one. Month
 * and date listeners append to the shared events list. decorator builds a marker for days up to a
 * given day of the month. Other tests check the Bengali, Hijri and English date texts from Utils
 * against fixed dates.
 */
package welbero.captainbd.calendar_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welbero.captainbd.calendar_library.spans.Utils;

/**
 * The month view and the date texts, used as the calendar screen and the widgets use them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarLibraryTest {

    /**
     * The view starts on the current month; the paging test relies on this when it computes the
     * next month from Calendar.getInstance.
     */
    private final MaterialCalendarView view = new MaterialCalendarView(RuntimeEnvironment.getApplication(), null);
    private final List<CalendarDay> events = new ArrayList<>();

    private static CalendarDay day(int year, int month, int day) {
        // GregorianCalendar months count from zero, so day(2026, Calendar.APRIL, 13) is 13 April
        // 2026.
        return CalendarDay.from(new GregorianCalendar(year, month, day));
    }

    private String text(CalendarDay day) {
        // A day tile's tag is its CalendarDay, and its text is the tile's label, one line per
        // calendar shown.
        return ((TextView) view.findViewWithTag(day)).getText().toString();
    }

    /** Decorates the days up to the given day of their month. */
    private static DayViewDecorator decorator(final int lastDay, final Drawable background) {
        return new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // With lastDay 15, day 1 through 15 of any month match, including days of
                // neighbouring months shown on the page.
                return day.getDay() <= lastDay;
            }

            @Override
            public void decorate(DayViewFacade facade) {
                facade.setBackgroundDrawable(background);
            }
        };
    }

    @Test
    public void banglaDates() {
        // The Bengali year 1433 begins on 14 April, the day after 30 Choitro 1432. Falgun has 30
        // days in early 2024 but 29 in early 2026, yet Choitro begins on 15 March in both years.
        assertEquals("৩০ চৈত্র ১৪৩২", Utils.getBanglaToday(day(2026, Calendar.APRIL, 13)));
        assertEquals("১ বৈশাখ ১৪৩৩", Utils.getBanglaToday(day(2026, Calendar.APRIL, 14)));
        assertEquals("৩০ ফাল্গুন ১৪৩০", Utils.getBanglaToday(day(2024, Calendar.MARCH, 14)));
        assertEquals("১ চৈত্র ১৪৩০", Utils.getBanglaToday(day(2024, Calendar.MARCH, 15)));
        assertEquals("২৯ ফাল্গুন ১৪৩২", Utils.getBanglaToday(day(2026, Calendar.MARCH, 14)));
        assertEquals("১ চৈত্র ১৪৩২", Utils.getBanglaToday(day(2026, Calendar.MARCH, 15)));
        assertEquals("১ পৌষ ১৪৩৩", Utils.getBanglaToday(day(2026, Calendar.DECEMBER, 16)));
    }

    @Test
    public void hijriAndGregorianDatesAndDigits() {
        CalendarDay day = day(2026, Calendar.DECEMBER, 12);
        String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        // The one-argument form writes Bengali digits, and the form with a digit array uses the
        // given strings instead. With ASCII digits, 12 December 2026 gives 2 Rajab 1448 and 27
        // Ogrohayon 1433.
        assertEquals("২ রজব ১৪৪৮", Utils.getArabicToday(day));
        assertEquals("2 রজব 1448", Utils.getArabicToday(digits, day));
        assertEquals("27 অগ্রহায়ণ 1433", Utils.getBanglaToday(digits, day));
        assertEquals("Saturday, 12 December 2026", Utils.getEngToday(day));
    }

    @Test
    public void pagingFiresTheMonthListenerAndRedecorates() {
        view.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                events.add(date);
            }
        });
        Drawable mark = new ColorDrawable(0xFF00FF00);
        view.addDecorator(decorator(15, mark));
        // Paging forward calls the listener with the first of the next month. It also redraws the
        // tiles, so the decorator marks the 15th on the new page.
        view.findViewWithTag(1).performClick();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        CalendarDay first = day(next.get(Calendar.YEAR), next.get(Calendar.MONTH), 1);
        assertEquals(first, events.get(0));
        assertSame(mark, view.findViewWithTag(day(first.getYear(), first.getMonth(), 15)).getBackground());

        view.findViewWithTag(-1).performClick();
        // Paging back from there returns to the first of the current month, as the second event.
        assertEquals(CalendarDay.from(new GregorianCalendar(CalendarDay.today().getYear(), CalendarDay.today().getMonth(), 1)), events.get(1));
    }

    @Test
    public void tapFiresTheDateListenerAndSetSelectedDateDoesNot() {
        view.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                events.add(date);
            }
        });
        view.setSelectedDate(day(2026, Calendar.MARCH, 1));
        // Selecting a date from code fires no listener, while the tap below fires it once, with
        // the tapped day.
        assertEquals(0, events.size());
        view.findViewWithTag(day(2026, Calendar.MARCH, 10)).performClick();
        assertEquals(day(2026, Calendar.MARCH, 10), events.get(0));

        view.setSelectedDate(day(2026, Calendar.JULY, 4));
        assertEquals(1, events.size());
        // Selecting a July date moves the page to July, so the March tiles are gone and their tag
        // lookup gives null.
        assertNull(view.findViewWithTag(day(2026, Calendar.MARCH, 10)));
        assertNotNull(view.findViewWithTag(day(2026, Calendar.JULY, 4)));
    }

    @Test
    public void theLastMatchingDecoratorSetsTheBackground() {
        // With this setting, the January page also has a tile for 1 February, as the last check
        // shows.
        view.setShowOtherDates(7);
        Drawable first20 = new ColorDrawable(0xFFFF0000);
        Drawable first15 = new ColorDrawable(0xFF0000FF);
        view.addDecorator(decorator(20, first20));
        // Day 15 matches both decorators, and the one added later sets its background. Day 16
        // matches only the first, and day 25 matches neither, so it keeps a null background.
        view.addDecorator(decorator(15, first15));
        view.setSelectedDate(day(2026, Calendar.JANUARY, 1));

        assertSame(first15, view.findViewWithTag(day(2026, Calendar.JANUARY, 15)).getBackground());
        assertSame(first20, view.findViewWithTag(day(2026, Calendar.JANUARY, 16)).getBackground());
        assertNull(view.findViewWithTag(day(2026, Calendar.JANUARY, 25)).getBackground());
        assertSame(first15, view.findViewWithTag(day(2026, Calendar.FEBRUARY, 1)).getBackground());
    }

    @Test
    public void calendarTypeChangesTheTiles() {
        view.setSelectedDate(day(2026, Calendar.DECEMBER, 1));
        CalendarDay victoryDay = day(2026, Calendar.DECEMBER, 16);
        // The default tile shows 16, then the Bengali day 1 (1 Poush), then the Hijri day 6 (6
        // Rajab, four days after the 2 Rajab of 12 December).
        assertEquals("16\n১\n৬", text(victoryDay));
        view.setCalendarType(0);
        // With type 0, only the Gregorian line is left, and type 5 leaves the two lines in Bengali
        // digits.
        assertEquals("16", text(victoryDay));
        view.setCalendarType(5);
        assertEquals("১\n৬", text(victoryDay));
    }
}
