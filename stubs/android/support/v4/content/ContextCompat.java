/*
 * Stand-in for the Android support library's ContextCompat: loads a drawable from the context's
 * resources.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        // This ignores the context's theme, unlike the support library, which applies it on API 21
        // and up.
        return context.getResources().getDrawable(id);
    }
}
