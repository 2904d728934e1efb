/*
 * Draws one month as a header of two arrows around a month title, a row of English short weekday
 * names and a 6-by-7 grid of tiles that begins on the Sunday on or before the month's first day.
 * showMonth moves the shown month, and updateTiles redraws every tile from shared state: shown
 * month, selected day, calendar type, other-dates flag and decorators. Arrow and tile clicks both
 * reach onClick, which tells them apart by tag type. Tapping a tile calls the date listener,
 * setSelectedDate does not, and any real month change calls the month listener.
 */
package welbero.captainbd.calendar_library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import welbero.captainbd.calendar_library.spans.Utils;

/**
 * One month: a header with arrows and the month title, the weekday names, and six weeks of day
 * tiles starting on Sunday. Tiles carry their day as tag, the arrows the months they move by.
 */
public class MaterialCalendarView extends LinearLayout implements View.OnClickListener {

    /** The calendars a tile shows, by calendar type: bit 1 Gregorian, 2 Bangla, 4 Hijri. */
    private static final int[] CALENDARS = {1, 2, 4, 3, 5, 6, 7};

    private final TextView title;
    private final ImageView leftArrow;
    private final ImageView rightArrow;
    private final LinearLayout weekDays;
    /**
     * Six weeks of seven, filled row by row, so the third tile of week two is tiles[9];
     * updateTiles walks them in this order, one day per tile.
     */
    private final TextView[] tiles = new TextView[42];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    /**
     * One ring shared by the tiles; updateTiles puts it only on the tile whose day equals
     * selectedDate.
     */
    private final GradientDrawable selectionDrawable = new GradientDrawable();
    /**
     * Always the first day of the shown month, set by showMonth; updateTiles and onClick read it,
     * so it must be set before either runs.
     */
    private CalendarDay shownMonth;
    /**
     * Null until a day is selected; no tile's day equals null, so no ring is drawn.
     */
    private CalendarDay selectedDate;
    private int showOtherDates;
    /**
     * Index into CALENDARS; the default 6 picks 7, all three calendars on each tile.
     */
    private int calendarType = 6;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        leftArrow = addArrow(header, -1);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightArrow = addArrow(header, 1);
        addView(header);

        weekDays = new LinearLayout(context);
        // getShortWeekdays is indexed by Calendar's day constants, 1 for Sunday to 7 for Saturday,
        // which the loop below walks in order.
        String[] names = new DateFormatSymbols(Locale.ENGLISH).getShortWeekdays();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            TextView name = new TextView(context);
            name.setText(names[day]);
            name.setGravity(Gravity.CENTER);
            weekDays.addView(name);
        }
        addView(weekDays);

        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int column = 0; column < 7; column++) {
                TextView tile = new TextView(context);
                tile.setGravity(Gravity.CENTER);
                tile.setOnClickListener(this);
                tiles[row * 7 + column] = tile;
                week.addView(tile);
            }
            addView(week);
        }
        selectionDrawable.setShape(GradientDrawable.OVAL);
        selectionDrawable.setStroke(3, Color.parseColor("#1565C0"));
        // 40 dp in pixels, e.g. 80 px at density 2.0.
        setTileSize((int) (40 * getResources().getDisplayMetrics().density));
        // Runs last, since updateTiles needs the tiles, the title and the ring already built.
        showMonth(CalendarDay.today());
    }

    private ImageView addArrow(LinearLayout header, int months) {
        ImageView arrow = new ImageView(getContext());
        // An Integer tag marks an arrow and holds its month step, -1 or 1, which onClick adds to
        // the shown month.
        arrow.setTag(months);
        arrow.setPadding(16, 16, 16, 16);
        arrow.setOnClickListener(this);
        header.addView(arrow);
        return arrow;
    }

    public void setTileSize(int px) {
        for (TextView tile : tiles) {
            tile.setLayoutParams(new LayoutParams(px, px));
            // Text is a fifth of the tile side: 16 px for an 80 px tile.
            tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, px / 5f);
        }
        for (int i = 0; i < weekDays.getChildCount(); i++) {
            weekDays.getChildAt(i).setLayoutParams(new LayoutParams(px, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setHeaderTextAppearance(int resId) {
        title.setTextAppearance(getContext(), resId);
    }

    public void setWeekDayTextAppearance(int resId) {
        for (int i = 0; i < weekDays.getChildCount(); i++) {
            ((TextView) weekDays.getChildAt(i)).setTextAppearance(getContext(), resId);
        }
    }

    /**
     * With bit 1 set, the leading and trailing tiles show the neighbouring months' days, greyed.
     */
    public void setShowOtherDates(int flags) {
        showOtherDates = flags;
        updateTiles();
    }

    public void setLeftArrowMask(Drawable drawable) {
        leftArrow.setImageDrawable(drawable);
    }

    public void setRightArrowMask(Drawable drawable) {
        rightArrow.setImageDrawable(drawable);
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    /**
     * Selects the day and shows its month, without calling the date listener.
     */
    public void setSelectedDate(CalendarDay day) {
        // Set before showMonth, whose updateTiles then rings this day; the month listener still
        // fires if the month changes.
        selectedDate = day;
        showMonth(day);
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        updateTiles();
    }

    public void invalidateDecorators() {
        updateTiles();
    }

    /**
     * Index of the setting_options array: 0 Gregorian, 1 Bangla, 2 Hijri, 3 Gregorian and
     * Bangla, 4 Gregorian and Hijri, 5 Bangla and Hijri, 6 all three.
     */
    public void setCalendarType(int type) {
        calendarType = type;
        updateTiles();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Arrow: shownMonth is a first day, so adding one month lands exactly on the next or
        // previous month's first day.
        if (tag instanceof Integer) {
            Calendar calendar = Calendar.getInstance();
            shownMonth.copyTo(calendar);
            calendar.add(Calendar.MONTH, (Integer) tag);
            showMonth(CalendarDay.from(calendar));
        } else if (tag instanceof CalendarDay && ((CalendarDay) tag).getMonth() == shownMonth.getMonth()) {
            selectedDate = (CalendarDay) tag;
            // Redrawn before the listener runs, so the ring already sits on the new day when it is
            // called.
            updateTiles();
            if (dateListener != null) {
                dateListener.onDateSelected(this, selectedDate, true);
            }
        }
    }

    private void showMonth(CalendarDay day) {
        Calendar calendar = new GregorianCalendar(day.getYear(), day.getMonth(), 1);
        CalendarDay first = CalendarDay.from(calendar);
        // On the first call shownMonth is null, so equals gives false and the month counts as
        // changed; the constructor has no listener yet.
        boolean changed = !first.equals(shownMonth);
        shownMonth = first;
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(calendar.getTime()));
        updateTiles();
        if (changed && monthListener != null) {
            monthListener.onMonthChanged(this, first);
        }
    }

    /**
     * Writes each tile's text and reruns the decorators: a tile shows the background that the
     * last matching decorator set, with the selection ring over it.
     */
    private void updateTiles() {
        Calendar calendar = Calendar.getInstance();
        shownMonth.copyTo(calendar);
        // Back up to the week's Sunday: a month starting on Wednesday (4) moves by 1 - 4 = -3
        // days.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        for (TextView tile : tiles) {
            CalendarDay day = CalendarDay.from(calendar);
            // Advanced before the checks, so the continue below still moves on to the next day.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            boolean inMonth = day.getMonth() == shownMonth.getMonth();
            // Neighbouring-month days are blanked unless bit 1 of showOtherDates is set; their tag
            // is cleared too, so findViewWithTag cannot reach them.
            if (!inMonth && (showOtherDates & 1) == 0) {
                tile.setTag(null);
                tile.setText(null);
                tile.setBackgroundDrawable(null);
                continue;
            }
            tile.setTag(day);
            tile.setText(getTileText(day));
            tile.setTextColor(inMonth ? Color.BLACK : Color.GRAY);
            // A fresh facade for each tile keeps one day's background from leaking into the next;
            // decorators run in the order added, so the last match wins.
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            Drawable background = facade.background;
            if (day.equals(selectedDate)) {
                // A LayerDrawable draws its layers in array order, so the ring lies over the
                // decorator's background.
                background = background == null ? selectionDrawable
                        : new LayerDrawable(new Drawable[]{background, selectionDrawable});
            }
            tile.setBackgroundDrawable(background);
        }
    }

    /**
     * One line for each calendar of the type, the first larger; Bangla and Hijri in Bangla digits.
     */
    private CharSequence getTileText(CalendarDay day) {
        // E.g. type 3 maps to bits 3, giving a Gregorian and a Bangla line.
        int calendars = CALENDARS[calendarType];
        StringBuilder text = new StringBuilder();
        // Each line gets a leading newline, which substring(1) strips from the first one.
        if ((calendars & 1) != 0) {
            text.append('\n').append(day.getDay());
        }
        if ((calendars & 2) != 0) {
            text.append('\n').append(Utils.toDigits(Utils.BANGLA_DIGITS, Utils.getBanglaDate(day)[0]));
        }
        if ((calendars & 4) != 0) {
            text.append('\n').append(Utils.toDigits(Utils.BANGLA_DIGITS, Utils.getHijriDate(day)[0]));
        }
        SpannableString span = new SpannableString(text.substring(1));
        int firstLineEnd = span.toString().indexOf('\n');
        // For "15" followed by a Bangla line, only "15" is scaled by 1.4; with a single line
        // indexOf returns -1 and the whole text is scaled.
        span.setSpan(new RelativeSizeSpan(1.4f), 0, firstLineEnd < 0 ? span.length() : firstLineEnd, 0);
        return span;
    }
}
