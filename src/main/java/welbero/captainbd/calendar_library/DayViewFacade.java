package welbero.captainbd.calendar_library;

import android.graphics.drawable.Drawable;

/**
 * What a decorator may change on one day tile.
 */
public class DayViewFacade {

    /**
     * Package-private so the calendar view can read it. Null means no background.
     */
    Drawable background;

    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }
}
