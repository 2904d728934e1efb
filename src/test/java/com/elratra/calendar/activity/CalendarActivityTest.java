/*
 * Drives the calendar activity under Robolectric: each test resets the database, may store
 * holidays in the current month or year, starts the screen and checks the holiday import, tile
 * backgrounds, holiday dialogs, the calendar-type setting, menu intents, the back prompt and the
 * ad counter. Helpers find tiles by their CalendarDay tag and compare backgrounds by drawable
 * constant state.
 */
package com.elratra.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elratra.calendar.R;
import com.elratra.calendar.db.DatabaseHelper;
import com.elratra.calendar.holiday.Holiday;
import com.elratra.calendar.holiday.HolidayManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import welbero.captainbd.calendar_library.CalendarDay;
import welbero.captainbd.calendar_library.spans.Utils;

/**
 * The calendar screen's jobs, started as the host starts it; holiday data is made for the current
 * year.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Holidays and tiles are placed relative to this day, in the month the view starts on.
     */
    private final CalendarDay today = CalendarDay.today();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Stores a holiday as the import does, and marks the import as done. */
    private CalendarDay addHoliday(int year, int month, int day, String description) {
        Holiday holiday = new Holiday();
        holiday.date = new GregorianCalendar(year, month, day);
        holiday.type = Holiday.PUBLIC_HOLIDAY;
        holiday.description = description;
        HolidayManager.getInstance(context).addNewHoliday(holiday);
        // commit() writes before returning, so the activity started next already sees db_version
        // 300, the value the first test expects a fresh start to set.
        prefs.edit().putInt("db_version", 300).commit();
        return CalendarDay.from(holiday.date);
    }

    /** The first day of this month, after the given one, on one of the given weekdays, not today. */
    private CalendarDay dayOfThisMonth(CalendarDay after, Integer... weekDays) {
        // Weekdays are Calendar constants, 1 for Sunday to 7 for Saturday; with today the 3rd and
        // FRIDAY, the search starts at the 1st and steps day by day to the first Friday that is
        // not the 3rd.
        Calendar calendar = new GregorianCalendar(today.getYear(), today.getMonth(), after == null ? 1 : after.getDay() + 1);
        while (calendar.get(Calendar.DAY_OF_MONTH) == today.getDay()
                || !java.util.Arrays.asList(weekDays).contains(calendar.get(Calendar.DAY_OF_WEEK))) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return CalendarDay.from(calendar);
    }

    private static TextView tile(CalendarActivity activity, CalendarDay day) {
        // findViewWithTag compares with equals, so a new CalendarDay finds its tile; null means no
        // tile of the shown grid carries that day.
        return (TextView) activity.widget.findViewWithTag(day);
    }

    private boolean shows(View tile, int drawableId) {
        Drawable background = tile.getBackground();
        // A selected tile carries the ring as layer 1 over the decorator's background at layer 0.
        if (background instanceof LayerDrawable) {
            background = ((LayerDrawable) background).getDrawable(0);
        }
        // Drawables loaded from one resource share a ConstantState, so this matches the resource
        // without comparing instances.
        return background.getConstantState() == context.getResources().getDrawable(drawableId).getConstantState();
    }

    /** Dialog buttons hand their clicks on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // idle() runs what the click queued, so its effects are visible before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count() {
        // COUNT(*) yields one row with one column, read after moveToFirst.
        Cursor cursor = DatabaseHelper.getInstance(context).executeQuery("SELECT COUNT(*) FROM HOLIDAY_TABLE");
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    @Test
    public void firstStartImportsDataXmlAndMarksThisYearsHolidays() throws Exception {
        CalendarActivity activity = TestSupport.start();

        assertEquals(300, prefs.getInt("db_version", 0));
        // The \A delimiter matches only at the start of input, so next() returns the whole file.
        String xml = new Scanner(context.getAssets().open("data.xml"), "UTF-8").useDelimiter("\\A").next();
        // Splitting on <holiday> gives one more piece than there are elements, hence the minus
        // one.
        assertEquals(xml.split("<holiday>").length - 1, count());
        // Compared as sets, so order and duplicates do not count.
        assertEquals(new HashSet<>(HolidayManager.getListDates(HolidayManager.getInstance(context).getHolidayByYear(today.getYear()))),
                TestSupport.holidayDecorator(activity).dates);
    }

    @Test
    public void laterStartLoadsThisYearsHolidaysAndMarksDays() throws Exception {
        // Kept to Sunday through Thursday, away from the Friday tile checked for its own colour;
        // the last-year copy on the same day must be stored but not marked.
        CalendarDay holiday = addHoliday(today.getYear(), today.getMonth(), dayOfThisMonth(null, 1, 2, 3, 4, 5).getDay(), "Test");
        addHoliday(today.getYear() - 1, today.getMonth(), holiday.getDay(), "Last year");
        CalendarDay friday = dayOfThisMonth(null, Calendar.FRIDAY);

        CalendarActivity activity = TestSupport.start();

        assertEquals(2, count());
        assertEquals(Collections.singleton(holiday), TestSupport.holidayDecorator(activity).dates);
        assertTrue(shows(tile(activity, holiday), R.drawable.date_selected_decorator));
        // Friday tiles carry a plain ColorDrawable with exactly this ARGB value.
        assertEquals(0x66EDCFBB, ((ColorDrawable) tile(activity, friday).getBackground()).getColor());
        assertTrue(shows(tile(activity, today), R.drawable.today_decorator));
    }

    @Test
    public void tappingAHolidayOpensItsDetails() throws Exception {
        CalendarDay holiday = addHoliday(today.getYear(), today.getMonth(), dayOfThisMonth(null, 1, 2, 3, 4, 5, 6, 7).getDay(), "বিজয় দিবস");
        CalendarActivity activity = TestSupport.start();

        // A tile of an ordinary day opens no dialog.
        tile(activity, dayOfThisMonth(holiday, 1, 2, 3, 4, 5, 6, 7)).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        tile(activity, holiday).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ছুটির বিবরন", shadowOf(dialog).getTitle().toString());
        // Description, a blank line, the label line, then the date in the English, Bangla and
        // Hijri forms that Utils builds.
        assertEquals("বিজয় দিবস\n\nতারিখঃ \n" + Utils.getEngToday(holiday) + "\n" + Utils.getBanglaToday(holiday)
                + "\n" + Utils.getArabicToday(holiday), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void holidaysReachTheScreenOnlyWhenTheLoadHandsThemOver() throws Exception {
        CalendarActivity activity = TestSupport.start();
        CalendarDay holiday = addHoliday(today.getYear(), today.getMonth(), today.getDay(), "Test");
        CalendarActivity.HolidayLoadTask load = activity.new HolidayLoadTask();
        // Added after the screen started; the task's steps are called directly on the test thread,
        // and the tap opens nothing until onPostExecute hands the days over.
        List<CalendarDay> days = load.doInBackground();

        activity.onDateSelected(activity.widget, holiday, true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        load.onPostExecute(days);
        activity.onDateSelected(activity.widget, holiday, true);
        assertEquals("ছুটির বিবরন", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void holidayListSelectsTheTappedHoliday() throws Exception {
        addHoliday(today.getYear(), today.getMonth(), 1, "First");
        // Six months on, wrapping past December into the same year, e.g. month 8 gives month 2.
        CalendarDay second = addHoliday(today.getYear(), (today.getMonth() + 6) % 12, 10, "Second");
        CalendarActivity activity = TestSupport.start();

        shadowOf(activity).clickMenuItem(R.id.holiday_list);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ছুটির তালিকা", shadowOf(dialog).getTitle().toString());
        ListAdapter rows = dialog.getListView().getAdapter();
        // Two holidays make four rows; row 2 is the second holiday and row 3 a separator.
        assertEquals(4, rows.getCount());
        assertEquals("Second\nতারিখঃ \n" + Utils.getEngToday(second) + "\n" + Utils.getBanglaToday(second) + "\n"
                + Utils.getArabicToday(second), rows.getItem(2));
        assertEquals("--- --- --- ---", rows.getItem(3));

        shadowOf(dialog).clickOnItem(2);
        // A layered background means the tile carries the selection ring; today's tile is gone
        // because the view moved to the second holiday's month.
        assertTrue(tile(activity, second).getBackground() instanceof LayerDrawable);
        assertNull(tile(activity, today));

        shadowOf(activity).clickMenuItem(R.id.holiday_list);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(tile(activity, second).getBackground() instanceof LayerDrawable);
    }

    @Test
    public void calendarSettingIsSavedAppliedAndKept() throws Exception {
        CalendarActivity activity = TestSupport.start();
        // The default type shows three lines: Gregorian, Bangla and Hijri.
        assertEquals(3, tile(activity, today).getText().toString().split("\n").length);

        shadowOf(activity).clickMenuItem(R.id.calendar_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(6, dialog.getListView().getCheckedItemPosition());
        // Item 0 is Gregorian only, so the tile then shows just the day number.
        shadowOf(dialog).clickOnItem(0);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, prefs.getInt("setting_value", -1));
        assertEquals(String.valueOf(today.getDay()), tile(activity, today).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.calendar_settings);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // OK without a new pick keeps the stored 0.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, prefs.getInt("setting_value", -1));

        // The Integer tag 1 belongs to the right arrow, which steps one month ahead.
        activity.widget.findViewWithTag(1).performClick();
        // GregorianCalendar is lenient, so December plus one month is January of the next year.
        Calendar next = new GregorianCalendar(today.getYear(), today.getMonth() + 1, 1);
        assertEquals("1", tile(activity, CalendarDay.from(next)).getText().toString());

        // A fresh start reads the saved setting back.
        assertEquals(String.valueOf(today.getDay()), tile(TestSupport.start(), today).getText().toString());
    }

    @Test
    public void moreByUsOpensTheStoreSearch() throws Exception {
        CalendarActivity activity = TestSupport.start();
        shadowOf(activity).clickMenuItem(R.id.more_by_us);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/search?q=pub:Example+Publisher", intent.getDataString());
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        CalendarActivity activity = TestSupport.start();
        // The negative button keeps the activity open; the positive one finishes it.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.close_msg), shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachStartCountsAdsAndHidesTheUnfilledBanner() throws Exception {
        SharedPreferences ads = context.getSharedPreferences("ad_preference", Context.MODE_PRIVATE);
        CalendarActivity activity = TestSupport.start();
        // The banner is hidden, and the ad counter rises by one with each start.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals(1, ads.getInt("int_ad_show_time", 0));
        TestSupport.start();
        assertEquals(2, ads.getInt("int_ad_show_time", 0));
    }
}
