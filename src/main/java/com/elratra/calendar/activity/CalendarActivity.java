/*
 * Shows a month calendar with today's date in three calendar systems, marks the current year's
 * holidays, and opens a holiday list, a calendar-type setting dialog or an external link from the
 * options menu. When the stored db_version is behind, onCreate runs DatabaseInitTask to import the
 * bundled data.xml, and that task starts HolidayLoadTask once it succeeds; otherwise onCreate
 * starts HolidayLoadTask directly. HolidayLoadTask reads the holidays, builds a map keyed by
 * "day-month-year" and the list rows off the UI thread, then installs them and the calendar
 * decorators. Tapping a date looks that key up in the map to show the holiday's details.
 */
package com.elratra.calendar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elratra.calendar.R;
import com.elratra.calendar.base.BaseActivity;
import com.elratra.calendar.db.DBInitiator;
import com.elratra.calendar.db.DatabaseHelper;
import com.elratra.calendar.decorators.HighlightWeekendsDecorator;
import com.elratra.calendar.decorators.HolidayDecorator;
import com.elratra.calendar.decorators.TodayDecorator;
import com.elratra.calendar.holiday.Holiday;
import com.elratra.calendar.holiday.HolidayManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import welbero.captainbd.calendar_library.CalendarDay;
import welbero.captainbd.calendar_library.MaterialCalendarView;
import welbero.captainbd.calendar_library.OnDateSelectedListener;
import welbero.captainbd.calendar_library.OnMonthChangedListener;
import welbero.captainbd.calendar_library.spans.Utils;

/**
 * Shows the calendar with holiday markers and a holiday list; holidays, holidayMap and
 * holidayAdapter stay null until HolidayLoadTask, having filled them in the background, hands them
 * over on the UI thread.
 */
public class CalendarActivity extends BaseActivity implements OnDateSelectedListener, OnMonthChangedListener {

    private List<Holiday> holidays;
    private HashMap<String, Holiday> holidayMap;
    private ArrayAdapter<String> holidayAdapter;
    private HolidayDecorator holidayDecorator;
    private TextView todayView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        todayView = (TextView) findViewById(R.id.today);
        widget = (MaterialCalendarView) findViewById(R.id.calendar_view);

        // metrics is filled by BaseActivity.onCreate, so this must follow super.onCreate. The
        // integer division splits the screen width across seven weekday columns: at 1080 px wide,
        // each tile is 154 px.
        widget.setTileSize(metrics.widthPixels / 7);
        widget.setHeaderTextAppearance(R.style.TextAppearance_AppCompat_Large);
        widget.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Medium);
        widget.setShowOtherDates(7);
        widget.setLeftArrowMask(ContextCompat.getDrawable(this, R.drawable.ic_navigation_arrow_back));
        widget.setRightArrowMask(ContextCompat.getDrawable(this, R.drawable.ic_navigation_arrow_forward));
        widget.setOnDateChangedListener(this);
        widget.setOnMonthChangedListener(this);

        // Loads the stored calendar type, which is 6 when none was ever saved, so onMonthChanged
        // and HolidayLoadTask apply the saved choice rather than the field's initial 0.
        currentSettingSelectedValue = getCalendarSettingValue(getBaseContext(), PreferenceManager.getDefaultSharedPreferences(BaseActivity.context));
        // Today is selected before any holiday data exists, so onDateSelected has to cope with a
        // null holidayMap.
        widget.setSelectedDate(CalendarDay.from(Calendar.getInstance().getTime()));

        // A stored db_version below DATABASE_VERSION means the bundled data has not been imported
        // yet, so holidays load only after the import succeeds.
        if (prefs.getInt("db_version", 0) < DatabaseHelper.DATABASE_VERSION) {
            new DatabaseInitTask(prefs).execute();
        } else {
            // Runs on the shared AsyncTask pool, not behind the serial executor's other tasks.
            new HolidayLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Always shows today's date, whatever date is selected.
        setTodayText(CalendarDay.from(Calendar.getInstance().getTime()));

        try {
            initAdvert(R.id.ad_view, R.string.interstitial_ad_unit, 1, 5000);
            loadAppInstallDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.holiday_list) {

            // Until HolidayLoadTask has finished, holidays is null and the menu item does nothing.
            if (holidays != null) {
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
                AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                builder.setIcon(R.drawable.holiday_icon);
                builder.setTitle("ছুটির তালিকা");
                // The rows are built here only if the background task left no adapter. They use
                // the same two-rows-per-holiday layout and the same map key format, which the
                // click handler below and onDateSelected depend on.
                if (holidayAdapter == null) {
                    holidayAdapter = new ArrayAdapter<String>(this, R.layout.list_dialog_item, R.id.textView1);
                    for (Holiday h : holidays) {
                        CalendarDay day = CalendarDay.from(h.date.getTime());
                        holidayMap.put("" + day.getDay() + "-" + day.getMonth() + "-" + day.getYear(), h);
                        holidayAdapter.add(h.description + "\nতারিখঃ \n" + formatDayText(day));
                        holidayAdapter.add("--- --- --- ---");
                    }
                }
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setAdapter(holidayAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // every holiday entry is followed by a separator row
                        if (which % 2 == 0) {
                            // Each row index maps to a holiday by halving: row 4 is
                            // holidays.get(2), and odd rows such as 5 are separators and are
                            // ignored. This depends on the adapter's rows following the order of
                            // holidays.
                            Holiday holiday = holidays.get(which / 2);
                            widget.setSelectedDate(CalendarDay.from(holiday.date));
                            widget.invalidate();
                        }
                    }
                });
                builder.show();
            }
        } else if (item.getItemId() == R.id.calendar_settings) {
            // Starts the pending choice at the current value, so pressing OK without tapping an
            // option keeps the setting unchanged.
            tappedSettingValue = currentSettingSelectedValue;
            Utils.createListPreferenceDialogWithOK(this,
                    "Calendar Setting",
                    getResources().getStringArray(R.array.setting_options),
                    getCalendarSettingValue(getBaseContext(), PreferenceManager.getDefaultSharedPreferences(BaseActivity.context)),
                    settingItemClickListener,
                    settingOkListener);
        } else if (item.getItemId() == R.id.more_by_us) {
            // Hands a web link to whichever app handles ACTION_VIEW, and returns true because the
            // item is fully handled here.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example+Publisher"));
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Reapplies the current calendar type each time the visible month changes.
        refreshCalendarSetting(currentSettingSelectedValue);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // The key is built exactly as when the map was filled: day 21, month value 1 and year 2024
        // give "21-1-2024". A null map (data not loaded yet) or a date with no holiday shows
        // nothing.
        Holiday holiday = holidayMap == null ? null : holidayMap.get("" + date.getDay() + "-" + date.getMonth() + "-" + date.getYear());
        if (holiday != null) {
            CalendarDay d = CalendarDay.from(holiday.date.getTime());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.holiday_icon);
            builder.setTitle("ছুটির বিবরন");
            builder.setMessage(holiday.description + "\n\n" + "তারিখঃ \n" + formatDayText(d));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Builds the header as HTML with three coloured lines: the English date, then smaller Bangla
     * and Arabic dates.
     */
    private void setTodayText(CalendarDay calendarDay) {
        String text = "<font color='#ffffff'>" + Utils.getEngToday(calendarDay) + "</font>";
        text += "<br><font color='#D42C53'><small>" + Utils.getBanglaToday(calendarDay) + "</small></font>";
        text += "<br><font color='#70FF9D'><small>" + Utils.getArabicToday(calendarDay) + "</small></font>";
        todayView.setText(Html.fromHtml("<b>Today is:</b><br>" + text));
    }

    /**
     * Gives the same three dates as plain newline-separated text, for dialogs and list rows where
     * the HTML from setTodayText would not be parsed.
     */
    private String formatDayText(CalendarDay day) {
        String text = "";
        text += Utils.getEngToday(day) + "\n" + Utils.getBanglaToday(day);
        text += "\n" + Utils.getArabicToday(day);
        return text;
    }

    class HolidayLoadTask extends AsyncTask<Void, Void, List<CalendarDay>> {

        // The task's own copies of the activity's fields, filled in the background and handed
        // over in onPostExecute, so the UI thread never sees them half filled.
        private List<Holiday> holidays;
        private HashMap<String, Holiday> holidayMap;
        private ArrayAdapter<String> holidayAdapter;

        @Override
        protected List<CalendarDay> doInBackground(@NonNull Void... params) {
            try {
                // A brief pause before loading. If it is interrupted, the error is only logged and
                // loading carries on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only the current year's holidays are loaded, so markers and list entries cover that
            // year alone.
            holidays = HolidayManager.getInstance(CalendarActivity.this).getHolidayByYear(Calendar.getInstance().get(Calendar.YEAR));
            holidayMap = new HashMap<>();
            // The adapter is created and filled on the background thread, before any view uses it.
            holidayAdapter = new ArrayAdapter<String>(CalendarActivity.this, R.layout.list_dialog_item, R.id.textView1);
            for (Holiday h : holidays) {
                CalendarDay day = CalendarDay.from(h.date.getTime());
                holidayMap.put("" + day.getDay() + "-" + day.getMonth() + "-" + day.getYear(), h);
                holidayAdapter.add(h.description + "\nতারিখঃ \n" + formatDayText(day));
                holidayAdapter.add("--- --- --- ---");
            }
            // The returned dates go to onPostExecute, where they seed the holiday decorator.
            return HolidayManager.getListDates(holidays);
        }

        @Override
        protected void onPostExecute(@NonNull List<CalendarDay> calendarDays) {
            super.onPostExecute(calendarDays);
            // The loaded data is handed over even when the activity is finishing; only the widget
            // work below is skipped.
            CalendarActivity.this.holidays = holidays;
            CalendarActivity.this.holidayMap = holidayMap;
            CalendarActivity.this.holidayAdapter = holidayAdapter;
            if (!isFinishing()) {
                // Decorators are added only on the first load, in the order weekend, holiday,
                // today. A later load just redraws the existing decorators, and the holiday
                // decorator keeps the dates it was first given.
                if (holidayDecorator == null) {
                    holidayDecorator = new HolidayDecorator(getApplicationContext(), calendarDays);
                    widget.addDecorator(new HighlightWeekendsDecorator());
                    widget.addDecorator(holidayDecorator);
                    widget.addDecorator(new TodayDecorator(getApplicationContext()));
                } else {
                    widget.invalidateDecorators();
                }
                // Reapplies the calendar type after the decorators change.
                refreshCalendarSetting(currentSettingSelectedValue);
            }
        }
    }

    class DatabaseInitTask extends AsyncTask<Void, Void, Boolean> {

        private SharedPreferences preferences;

        public DatabaseInitTask(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Imports the bundled data.xml asset into the database. Any exception, including a
                // missing asset, is logged and reported as false.
                return DBInitiator.getInstance(CalendarActivity.this).initiateDatabase(getAssets().open("data.xml"));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure db_version stays behind and holidays are not loaded now, so the next
            // onCreate tries the import again.
            if (result == true) {
                SharedPreferences.Editor editor = preferences.edit();
                // Saving the current version makes later launches skip the import and go straight
                // to HolidayLoadTask.
                editor.putInt("db_version", DatabaseHelper.DATABASE_VERSION);
                editor.apply();
                new HolidayLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
