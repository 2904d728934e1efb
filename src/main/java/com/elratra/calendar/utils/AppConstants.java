/*
 * Holds one constant: a store search address that lists the publisher's apps.
 */
package com.elratra.calendar.utils;

public class AppConstants {

    public static final String MORE_BY_US = "http://play.google.com/store/search?q=pub:Sample+Studio";

}
