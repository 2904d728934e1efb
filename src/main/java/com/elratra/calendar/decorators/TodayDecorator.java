/*
 * Draws a today marker on the one day equal to the date captured at construction.
 */
package com.elratra.calendar.decorators;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.elratra.calendar.R;

import welbero.captainbd.calendar_library.CalendarDay;
import welbero.captainbd.calendar_library.DayViewDecorator;
import welbero.captainbd.calendar_library.DayViewFacade;

public class TodayDecorator implements DayViewDecorator {

    private CalendarDay today;
    private Drawable drawable;

    /**
     * Today is fixed when the decorator is built, so after midnight it keeps marking the old day
     * until a new decorator is created.
     */
    public TodayDecorator(Context context) {
        // set initial to today
        today = CalendarDay.today();
        drawable = ContextCompat.getDrawable(context, R.drawable.today_decorator);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        if (today == null) return false;
        return day.equals(today);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(drawable);
    }
}
