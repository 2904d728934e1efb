package com.elratra.calendar.widgets;

import android.appwidget.AppWidgetProvider;

/**
 * Common base of the calendar widgets.
 */
public class BaseWidgetProvider extends AppWidgetProvider {
}
