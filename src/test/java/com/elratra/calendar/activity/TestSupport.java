package com.elratra.calendar.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.elratra.calendar.db.DatabaseHelper;
import com.elratra.calendar.decorators.HolidayDecorator;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/**
 * Starts the calendar screen as the host does and waits for its background tasks.
 */
public class TestSupport {

    /** Each test has a new app folder, so the helper's static database must be opened anew. */
    public static void resetDatabase() {
        DatabaseHelper.dbHelper = null;
        DatabaseHelper.db = null;
    }

    /** Idles the main looper until the condition holds, while background tasks run. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds with a 20 ms sleep each, so roughly 10 seconds of waiting before the
        // test fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs the work posted to the main thread, such as the results of finished
            // background tasks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public static HolidayDecorator holidayDecorator(CalendarActivity activity) throws Exception {
        Field field = CalendarActivity.class.getDeclaredField("holidayDecorator");
        field.setAccessible(true);
        return (HolidayDecorator) field.get(activity);
    }

    /** Starts the screen and waits until the holidays are loaded and marked. */
    public static CalendarActivity start() throws Exception {
        final CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return holidayDecorator(activity) != null;
            }
        });
        // the app offer task runs on AsyncTask's serial executor: let it finish too
        FutureTask<Void> queued = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        // This executor runs one task at a time in the order given, so once this empty task is
        // done, every task queued before it is done too.
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(10, TimeUnit.SECONDS);
        // Finished tasks post their results to the main looper, and idling delivers them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
