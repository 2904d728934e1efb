/*
 * Imports holiday XML into the app database and reads it back by month. Each test first clears the
 * static database helper, so the import opens a database in that test's own app folder. One test
 * feeds a truncated document, and the other imports two holidays and queries one month.
 */
package com.elratra.calendar.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elratra.calendar.activity.TestSupport;
import com.elratra.calendar.holiday.Holiday;
import com.elratra.calendar.holiday.HolidayManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The import and the holiday queries that the screen rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayDataTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Without this, DatabaseHelper would keep the connection from an earlier test, which
        // points into an app folder that no longer exists.
        TestSupport.resetDatabase();
    }

    /**
     * Each test passes only the holiday elements; this adds the single root element and encodes
     * the text as UTF-8 for the importer.
     */
    private static InputStream xml(String holidays) throws Exception {
        return new ByteArrayInputStream(("<holidays>" + holidays + "</holidays>").getBytes("UTF-8"));
    }

    @Test
    public void malformedDataFailsTheImport() throws Exception {
        // The input stops inside an open month element, so the XML is not well formed. The import
        // reports this by returning false rather than by throwing.
        assertFalse(DBInitiator.getInstance(context).initiateDatabase(xml("<holiday><type>1</type><year>2026</year><month>")));
    }

    @Test
    public void importedHolidaysReadBackByMonthWhole() throws Exception {
        assertTrue(DBInitiator.getInstance(context).initiateDatabase(xml(
                "<holiday><type>1</type><year>2030</year><month>3</month><day>26</day><description>It's a day</description></holiday>"
                        + "<holiday><type>1</type><year>2030</year><month>4</month><day>14</day><description>Other</description></holiday>")));

        // Calendar months count from zero, so Calendar.MARCH is 2, while the XML wrote month 3.
        // The March query gets only the 26 March holiday and leaves out the one on 14 April.
        List<Holiday> march = HolidayManager.getInstance(context).getHolidayByMonth(2030, Calendar.MARCH);
        assertEquals(1, march.size());
        Holiday holiday = march.get(0);
        assertEquals(2030, holiday.date.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, holiday.date.get(Calendar.MONTH));
        assertEquals(26, holiday.date.get(Calendar.DAY_OF_MONTH));
        // The description comes back unchanged, including its apostrophe.
        assertEquals("It's a day", holiday.description);
    }
}
