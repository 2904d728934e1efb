/*
 * Converts a CalendarDay to Bangla and tabular Hijri dates through a common Julian day number, and
 * writes all three calendars as text with a chosen digit set and Bangla month names. The date
 * methods return int arrays of day, 0-based month and year, which the text methods use to index
 * the month-name tables. It also shows a single-choice list dialog with an OK button.
 */
package welbero.captainbd.calendar_library.spans;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import welbero.captainbd.calendar_library.CalendarDay;

/**
 * Dates in the Gregorian, the Bangla (Bangladesh's revised calendar, 2019) and the tabular Hijri
 * calendars.
 */
public class Utils {

    public static final String[] BANGLA_DIGITS = {"০", "১", "২", "৩", "৪", "৫", "৬", "৭", "৮", "৯"};
    private static final String[] BANGLA_MONTHS = {"বৈশাখ", "জ্যৈষ্ঠ", "আষাঢ়", "শ্রাবণ", "ভাদ্র", "আশ্বিন",
            "কার্তিক", "অগ্রহায়ণ", "পৌষ", "মাঘ", "ফাল্গুন", "চৈত্র"};
    private static final String[] HIJRI_MONTHS = {"মহররম", "সফর", "রবিউল আউয়াল", "রবিউস সানি",
            "জমাদিউল আউয়াল", "জমাদিউস সানি", "রজব", "শাবান", "রমজান", "শাওয়াল", "জিলকদ", "জিলহজ"};

    public static String getEngToday(CalendarDay day) {
        Calendar calendar = Calendar.getInstance();
        day.copyTo(calendar);
        return new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.ENGLISH).format(calendar.getTime());
    }

    public static String getBanglaToday(CalendarDay day) {
        return getBanglaToday(BANGLA_DIGITS, day);
    }

    public static String getBanglaToday(String[] digits, CalendarDay day) {
        int[] date = getBanglaDate(day);
        // Day, month name and year, each number written with the given digit set.
        return toDigits(digits, date[0]) + " " + BANGLA_MONTHS[date[1]] + " " + toDigits(digits, date[2]);
    }

    public static String getArabicToday(CalendarDay day) {
        return getArabicToday(BANGLA_DIGITS, day);
    }

    public static String getArabicToday(String[] digits, CalendarDay day) {
        int[] date = getHijriDate(day);
        return toDigits(digits, date[0]) + " " + HIJRI_MONTHS[date[1]] + " " + toDigits(digits, date[2]);
    }

    /**
     * Day of month, 0-based month and year of the Bangla calendar: the year starts on 14 April,
     * Boishakh to Ashwin have 31 days, Falgun 29 (30 when its February has 29), the others 30.
     */
    public static int[] getBanglaDate(CalendarDay day) {
        int julianDay = julianDay(day.getYear(), day.getMonth(), day.getDay());
        // Dates before 14 April belong to the Bangla year that began the previous April: 1 January
        // 2024 counts from 14 April 2023.
        int year = julianDay < julianDay(day.getYear(), Calendar.APRIL, 14) ? day.getYear() - 1 : day.getYear();
        int days = julianDay - julianDay(year, Calendar.APRIL, 14);
        int month = 0;
        // Falgun falls in the February and March after that April, so its leap test uses year + 1;
        // counting from 14 April 2023, Falgun has 30 days because 2024 is a leap year.
        while (days >= banglaMonthLength(month, year + 1)) {
            days -= banglaMonthLength(month++, year + 1);
        }
        // 14 April 2024 gives days 0, month 0 and year 2024 - 593, so [1, 0, 1431].
        return new int[]{days + 1, month, year - 593};
    }

    private static int banglaMonthLength(int month, int falgunYear) {
        if (month < 6) return 31;
        if (month != 10) return 30;
        boolean leap = falgunYear % 4 == 0 && (falgunYear % 100 != 0 || falgunYear % 400 == 0);
        return leap ? 30 : 29;
    }

    /**
     * Day of month, 0-based month and year of the arithmetic (tabular) Hijri calendar.
     */
    public static int[] getHijriDate(CalendarDay day) {
        // All steps use integer division on positive values; the month comes out 1-based and is
        // shifted to 0-based to index HIJRI_MONTHS.
        int l = julianDay(day.getYear(), day.getMonth(), day.getDay()) - 1948440 + 10632;
        int n = (l - 1) / 10631;
        l = l - 10631 * n + 354;
        int j = ((10985 - l) / 5316) * ((50 * l) / 17719) + (l / 5670) * ((43 * l) / 15238);
        l = l - ((30 - j) / 15) * ((17719 * j) / 50) - (j / 16) * ((15238 * j) / 43) + 29;
        int month = (24 * l) / 709;
        return new int[]{l - (709 * month) / 24, month - 1, 30 * n + j - 30};
    }

    /**
     * Julian day number of a Gregorian date, the month 0-based.
     */
    private static int julianDay(int year, int month, int day) {
        // a is 1 for January and February, so the year counts from March and ends with the leap
        // day; check: 1 January 2000 gives a = 1, y = 6799, m = 10 and 2451545.
        int a = (13 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 1 + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    public static String toDigits(String[] digits, int number) {
        StringBuilder text = new StringBuilder();
        // Each decimal digit of number indexes digits, so number must be non-negative; 25 gives
        // digits[2] then digits[5].
        for (char c : String.valueOf(number).toCharArray()) {
            text.append(digits[c - '0']);
        }
        return text.toString();
    }

    public static void createListPreferenceDialogWithOK(Context context, String title, String[] items, int checkedItem,
                                                        OnClickListener onItem, OnClickListener onOk) {
        // No cancel button: a tap on a row goes to onItem, the OK button to onOk.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, onItem)
                .setPositiveButton("OK", onOk)
                .show();
    }
}
