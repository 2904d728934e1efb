/*
 * Rebuilds the holiday table from an XML stream. It erases the existing rows, pull-parses the
 * document, and inserts a holiday through HolidayManager each time a description end tag closes.
 * Values from the type, year, month and day end tags are held in locals until then. getInstance
 * must run first, since it sets the static context used for both the erase and the inserts.
 */
package com.elratra.calendar.db;

import android.content.Context;
import android.util.Log;

import com.elratra.calendar.holiday.Holiday;
import com.elratra.calendar.holiday.HolidayManager;

import java.io.InputStream;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DBInitiator {

    private static DBInitiator instance;
    static int entryCount = 0;
    private static Context context;

    /**
     * Builds the instance once but overwrites the context on every call.
     */
    public static DBInitiator getInstance(Context context) {
        if (instance == null) {
            instance = new DBInitiator();
        }
        DBInitiator.context = context;
        return instance;
    }

    public boolean initiateDatabase(InputStream stream) {

        boolean insertionResultStatus = true;

        try {
            // Deleting first means a failed parse leaves only the rows inserted before the error.
            DatabaseHelper.getInstance(context)
                    .eraseRecordsFromTable(DBTables.HOLIDAY_TABLE_NAME);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(stream, null);
            int event = parser.getEventType();

            String text = null;
            // These are not reset per entry, so an entry missing a field reuses the previous
            // entry's value.
            int type = 0, year = 0, month = 0, day = 0;
            entryCount = 0;

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equals("type")) {
                            type = Integer.parseInt(text);
                        } else if (name.equals("year")) {
                            year = Integer.parseInt(text);
                        } else if (name.equals("month")) {
                            month = Integer.parseInt(text);
                        } else if (name.equals("day")) {
                            day = Integer.parseInt(text);
                        } else if (name.equals("description")) {
                            Holiday holiday = new Holiday();
                            holiday.type = type;
                            holiday.date = Calendar.getInstance();
                            // XML month 3 becomes Calendar month 2, which is March, since Calendar
                            // months start at zero.
                            holiday.date.set(year, month - 1, day);
                            holiday.description = text;
                            HolidayManager.getInstance(context).addNewHoliday(holiday);
                            // Counted even when the insert fails, since the result of
                            // addNewHoliday is ignored.
                            entryCount++;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("XML Parser", "Error occured");
            Log.e("DB_INIT", "Total " + entryCount + " entry");
            // A non-numeric field or any parse or insert error ends the loop here, and the method
            // returns false.
            insertionResultStatus = false;
        }
        return insertionResultStatus;
    }
}
