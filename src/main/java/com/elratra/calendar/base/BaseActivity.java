/*
 * Holds the calendar widget, the screen metrics and the calendar-type setting that calendar
 * activities share. In the setting dialog, taps only record the pending choice in
 * tappedSettingValue. OK copies that choice to currentSettingSelectedValue, saves it under
 * settings_key and applies it to the widget. A subclass must assign widget before
 * refreshCalendarSetting runs, because that method calls it directly.
 */
package com.elratra.calendar.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import welbero.captainbd.calendar_library.MaterialCalendarView;

public class BaseActivity extends welbero.captainbd.activity.BaseActivity {

    public MaterialCalendarView widget;
    /**
     * Filled in onCreate, so it can be read only after super.onCreate has returned.
     */
    public DisplayMetrics metrics;
    public int currentSettingSelectedValue = 0;
    /**
     * The choice tapped in the open setting dialog; it becomes current only when OK is pressed.
     */
    public int tappedSettingValue = 0;
    /**
     * Static and set by every BaseActivity onCreate to the application context, so it keeps no
     * activity reachable.
     */
    public static Context context;
    /**
     * The preference key under which the chosen calendar type is stored as an int.
     */
    protected static final String settings_key = "setting_value";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        BaseActivity.context = getApplicationContext();
    }

    public final DialogInterface.OnClickListener settingItemClickListener
            = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped option's position in the dialog's list, and it is stored as the
            // pending calendar type.
            tappedSettingValue = which;
        }
    };

    public final DialogInterface.OnClickListener settingOkListener
            = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                currentSettingSelectedValue = tappedSettingValue;
                // The position is saved and then applied. Any exception from this sequence is only
                // logged, which leaves the dialog's other behaviour unaffected.
                setCalendarSettingValue(BaseActivity.context, PreferenceManager.getDefaultSharedPreferences(BaseActivity.context).edit(), currentSettingSelectedValue);
                refreshCalendarSetting(currentSettingSelectedValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static int getCalendarSettingValue(Context context, SharedPreferences preferences) {
        // Returns 6 when no value has ever been saved.
        return preferences.getInt(settings_key, 6);
    }

    protected static void setCalendarSettingValue(Context context, SharedPreferences.Editor editor, int position) {
        editor.putInt(settings_key, position);
        // commit writes synchronously on the calling thread, so the value is on disk before the
        // widget is refreshed.
        editor.commit();
    }

    public void refreshCalendarSetting(int position) {
        // The list position is passed unchanged as the widget's calendar type, so the order of
        // R.array.setting_options must match the type numbering the widget expects.
        widget.setCalendarType(position);
    }
}
