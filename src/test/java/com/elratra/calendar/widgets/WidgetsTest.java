/*
 * Creates each home screen widget through Robolectric's shadow AppWidgetManager and reads the view
 * built from the layout that the provider filled. Expected texts come from the library's Utils,
 * using the same day and the app's digit array that the widgets are given. The combined widget is
 * also tapped, to check that it starts the calendar screen.
 */
package com.elratra.calendar.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.view.View;
import android.widget.TextView;

import com.elratra.calendar.R;
import com.elratra.calendar.activity.CalendarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import welbero.captainbd.calendar_library.CalendarDay;
import welbero.captainbd.calendar_library.spans.Utils;

/**
 * The widgets as a launcher runs them: created, updated, shown and tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(context));
    /**
     * One CalendarDay serves as "today" for every expected text in the test.
     */
    private final CalendarDay today = CalendarDay.today();
    /**
     * These are the app's own digit strings, so Utils produces each date in the same digits the
     * widgets show.
     */
    private final String[] digits = context.getResources().getStringArray(R.array.digits);

    /**
     * createWidget gives the provider a new widget id and runs its update. getViewFor then returns
     * the view inflated for that id.
     */
    private View show(Class<? extends AppWidgetProvider> provider, int layout) {
        return manager.getViewFor(manager.createWidget(provider, layout));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void allCalendarWidgetShowsTodayInThreeCalendarsAndOpensTheCalendar() {
        View widget = show(AllCalendarWidget.class, R.layout.widget_all_calendar);
        assertEquals(Utils.getEngToday(today), text(widget, R.id.eng_date));
        assertEquals(Utils.getBanglaToday(digits, today), text(widget, R.id.bangla_date));
        assertEquals(Utils.getArabicToday(digits, today), text(widget, R.id.arabic_date));

        // The click fires the pending intent set on the layout. The shadow application records the
        // activity it starts, and getNextStartedActivity reads it back.
        widget.findViewById(R.id.all_calendar_layout).performClick();
        assertEquals(CalendarActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void singleCalendarWidgetsShowTodayInTheirCalendar() {
        assertEquals(Utils.getBanglaToday(digits, today),
                text(show(BanglaCalendarWidget.class, R.layout.widget_bangla_calendar), R.id.bangla_date));
        assertEquals(Utils.getArabicToday(digits, today),
                text(show(HijriCalendarWidget.class, R.layout.widget_hijri_calendar), R.id.hijri_date));
        assertEquals(Utils.getEngToday(today),
                text(show(GregorianCalendarWidget.class, R.layout.widget_greg_calendar), R.id.gergorian_date));
    }
}
