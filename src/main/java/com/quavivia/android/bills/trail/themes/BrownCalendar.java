/*
 * Supplies one fixed calendar theme: text colours parsed from hex strings, drawable resource ids
 * for the header, day row, summary, cells, month arrows and event marks, and a bold monospace
 * typeface for day names, dates and the month name. Each getter builds its value on every call and
 * keeps no state.
 */
package com.quavivia.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.trail.R;

public class BrownCalendar implements Theme {
    /**
     * Used together with hasDateGridBackgroundColor, which returns true in this theme.
     */
    public int getDateGridBackgroundColor() {
        return Color.parseColor("#f2f2f2");
    }

    public int getHeaderColor() {
        return Color.parseColor("#FFFFFF");
    }

    public int getDayColor() {
        return Color.parseColor("#707684");
    }

    public int getActiveDateFontColor() {
        return Color.parseColor("#FFFFFF");
    }

    public int getTodayDateFontColor() {
        return Color.parseColor("#c65c05");
    }

    public int getDateFontColor() {
        return Color.parseColor("#454545");
    }

    public int getDisabledDateFontColor() {
        return Color.parseColor("#aeaeae");
    }

    /**
     * Unlike the header and active-date colours, summary text is not white in this theme.
     */
    public int getSummaryTextColor() {
        return Color.parseColor("#885124");
    }

    public boolean hasDateGridBackgroundColor() {
        return true;
    }

    /**
     * Reports no grid drawable, in line with getDateGridBackground returning 0.
     */
    @Override
    public boolean hasDateGridBackground() {
        return false;
    }

    public boolean isFillEventIndicator() {
        return false;
    }

    /**
     * Reports no hook even though getHookImage still returns a drawable id.
     */
    public boolean hasHook() {
        return false;
    }

    public int getNextMonthIcon() {
        return R.drawable.next_icon;
    }

    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon;
    }

    public int getHookImage() {
        return R.drawable.hook;
    }

    public int getEventIndicator() {
        return R.drawable.mark;
    }

    public int getHeaderBackground() {
        return R.drawable.brown_gradient_bg;
    }

    public int getDayHeader() {
        return R.drawable.cream_gradient_bg;
    }

    public int getSummaryBackground() {
        return R.drawable.cream_brown_gradient_bg;
    }

    /**
     * The active cell uses the same brown gradient as the header background.
     */
    public int getActiveDateGridCellBackground() {
        return R.drawable.brown_gradient_bg;
    }

    public int getDateGridBackground() {
        return 0;
    }

    public int getDateGridCellBackground() {
        return R.drawable.brown_selector;
    }

    /**
     * Paid and unpaid events use green and red dots, separate from the general getEventIndicator
     * mark.
     */
    @Override
    public int getPaidEventIndicator() {
        return R.drawable.green_dot;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.red_dot;
    }

    /**
     * Both font sizes are 0 in this theme.
     */
    @Override
    public int getHeaderFontSize() {
        return 0;
    }

    @Override
    public int getGridFontSize() {
        return 0;
    }

    /**
     * All three font getters return the same bold monospace typeface; the context argument is not
     * read.
     */
    @Override
    public Typeface getDayFontStyle(Context context) {
        return Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        return Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
    }
}
