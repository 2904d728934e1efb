/*
 * Plain data record for one holiday: its date, an int type code and a description, with type
 * constants and Bengali labels.
 */
package com.elratra.calendar.holiday;

import java.util.Calendar;

public class Holiday {
    public static final int PUBLIC_HOLIDAY = 1;
    public static final int OPTIONAL_HOLIDAY = 1;

    public static final String PUBLIC_HOLIDAY_NAME = "সাধারণ ছুটি";
    public static final String OPTIONAL_HOLIDAY_NAME = "ঐচ্ছিক ছুটি";

    public Calendar date;
    public int type;
    public String description;

}
