/*
 * Highlights a fixed set of holiday days with a selection drawable, such as the list that
 * HolidayManager.getListDates builds.
 */
package com.elratra.calendar.decorators;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.elratra.calendar.R;

import java.util.Collection;
import java.util.HashSet;

import welbero.captainbd.calendar_library.CalendarDay;
import welbero.captainbd.calendar_library.DayViewDecorator;
import welbero.captainbd.calendar_library.DayViewFacade;

public class HolidayDecorator implements DayViewDecorator {

    private Drawable selectedDrawable;
    /**
     * This field is public, so days can be added or removed after construction, and shouldDecorate
     * sees the change.
     */
    public HashSet<CalendarDay> dates;

    public HolidayDecorator(Context context, Collection<CalendarDay> dates) {
        // The days are copied into a HashSet so each lookup takes constant time and duplicate days
        // collapse; matching relies on the equals and hashCode of CalendarDay.
        this.dates = new HashSet<>(dates);
        selectedDrawable = ContextCompat.getDrawable(context,
                R.drawable.date_selected_decorator);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(selectedDrawable);
    }
}
