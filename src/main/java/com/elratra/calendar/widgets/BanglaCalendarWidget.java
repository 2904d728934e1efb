/*
 * Updates each placed Bangla widget with today's Bangla date, built with the digits resource, and
 * sets a tap to open CalendarActivity.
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

public class BanglaCalendarWidget extends BaseWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName componentName = new ComponentName(context, BanglaCalendarWidget.class);
        // Uses every id registered for this provider rather than the appWidgetIds argument, so all
        // instances stay in step.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
        Log.e("Widget", "Updating");

        String[] engNums = context.getResources().getStringArray(R.array.digits);

        // get current time
        Calendar calendar = Calendar.getInstance();
        // Taken once before the loop, so every instance shows the same day even if midnight passes
        // during the update.
        CalendarDay calendarDay = CalendarDay.from(calendar.getTime());


        for (int appWidgetId : widgetIds) {
            // A fresh RemoteViews for each instance carries the full layout state sent to the
            // launcher.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_bangla_calendar);

            views.setTextViewText(R.id.bangla_date, Utils.getBanglaToday(engNums, calendarDay));


            Intent intent = new Intent(context, CalendarActivity.class);
            // The shared request code 0 gives each instance the same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            views.setOnClickPendingIntent(R.id.bangla_widget_layout, pendingIntent);
            // The base provider's onUpdate is not called here.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
