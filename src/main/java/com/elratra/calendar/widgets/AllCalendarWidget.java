/*
 * Refreshes every placed instance of the combined widget with today's date in three formats,
 * Gregorian, Bangla and Arabic, and makes each tap open CalendarActivity. The date is read once
 * per update and formatted by the calendar library's Utils helpers.
 */
package com.elratra.calendar.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.elratra.calendar.R;
import com.elratra.calendar.activity.CalendarActivity;

import java.util.Calendar;

import welbero.captainbd.calendar_library.CalendarDay;
import welbero.captainbd.calendar_library.spans.Utils;

/**
 * Implementation of App Widget functionality.
 */
public class AllCalendarWidget extends BaseWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName componentName = new ComponentName(context, AllCalendarWidget.class);
        // Fetches every id for this provider instead of using appWidgetIds, so all instances
        // refresh even when only some were requested.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
        Log.e("Widget", "Updating");

        // The digits array goes to the Bangla and Arabic formatters; the English formatter does
        // not take it.
        String[] engNums = context.getResources().getStringArray(R.array.digits);

        // get current time
        Calendar calendar = Calendar.getInstance();
        CalendarDay calendarDay = CalendarDay.from(calendar.getTime());


        for (int appWidgetId : widgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_all_calendar);

            views.setTextViewText(R.id.eng_date, Utils.getEngToday(calendarDay));
            views.setTextViewText(R.id.bangla_date, Utils.getBanglaToday(engNums, calendarDay));
            views.setTextViewText(R.id.arabic_date, Utils.getArabicToday(engNums, calendarDay));


            Intent intent = new Intent(context, CalendarActivity.class);
            // Request code 0 and no flags give every instance the same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            views.setOnClickPendingIntent(R.id.all_calendar_layout, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Runs the base update afterwards with the ids that were passed in, not the fetched ones.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
