/*
 * Starts the calendar screen under Robolectric after resetting the database, prints the texts it
 * shows, one line for each row of text views, and renders its window to a PNG file.
 */
package com.elratra.calendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elratra.calendar.activity.CalendarActivity;
import com.elratra.calendar.activity.TestSupport;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric, the app's host here, starts the calendar screen; this prints what the
 * screen shows and saves it as target/calendar.png. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.resetDatabase();
        CalendarActivity activity = TestSupport.start();
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // Native graphics mode makes draw() paint real pixels into this bitmap, sized to the
        // laid-out window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/calendar.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/calendar.png");
    }

    /** Prints the shown texts, a row of text views on one line. */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText().toString().replace('\n', '/'));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++) {
                // Any child that is not a TextView voids the row, and the children are then
                // printed one by one instead.
                if (!(group.getChildAt(i) instanceof TextView)) {
                    row = null;
                    break;
                }
                // Each text is padded to nine characters but not cut, so short columns line up;
                // newlines become slashes.
                row.append(String.format("%-9s", ((TextView) group.getChildAt(i)).getText().toString().replace('\n', '/')));
            }
            // A group with fewer than two children is also walked child by child, so a lone
            // TextView gets its own isShown check.
            if (row == null || group.getChildCount() < 2) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            } else if (group.isShown()) {
                System.out.println(row);
            }
        }
    }
}
