/*
 * Marks Fridays and Saturdays with a translucent background in the calendar view.
 */
package com.elratra.calendar.decorators;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Calendar;

import welbero.captainbd.calendar_library.CalendarDay;
import welbero.captainbd.calendar_library.DayViewDecorator;
import welbero.captainbd.calendar_library.DayViewFacade;

public class HighlightWeekendsDecorator implements DayViewDecorator {

    /**
     * The leading 66 is the alpha byte, which gives about 40 percent opacity.
     */
    private static final int weekendColor = Color.parseColor("#66EDCFBB");
    /**
     * One Calendar is reused for every day checked, so shouldDecorate overwrites it on each call
     * and keeps no state between days.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final Drawable backgroundDrawable = new ColorDrawable(weekendColor);

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        day.copyTo(calendar);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.FRIDAY;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(backgroundDrawable);
    }


}
