/*
 * Supplies one fixed calendar theme: text colours parsed from hex strings, drawable resource ids
 * for the header, day row, summary, cells, month arrows and event marks, and a bold italic
 * sans-serif typeface for day names, dates and the month name. Each getter builds its value on
 * every call and keeps no state.
 */
package com.quavivia.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.trail.R;

public class BlackCalendar implements Theme {
    /**
     * Used together with hasDateGridBackgroundColor, which returns true in this theme.
     */
    public int getDateGridBackgroundColor() {
        return Color.parseColor("#fdfdfd");
    }

    public int getHeaderColor() {
        return Color.parseColor("#FFFFFF");
    }

    public int getDayColor() {
        return Color.parseColor("#929292");
    }

    public int getActiveDateFontColor() {
        return Color.parseColor("#FFFFFF");
    }

    public int getTodayDateFontColor() {
        return Color.parseColor("#0d91e4");
    }

    public int getDateFontColor() {
        return Color.parseColor("#7e7d7d");
    }

    public int getDisabledDateFontColor() {
        return Color.parseColor("#aeaeae");
    }

    public int getSummaryTextColor() {
        return Color.parseColor("#FFFFFF");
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
        return R.drawable.next_icon_2;
    }

    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon_2;
    }

    public int getHookImage() {
        return R.drawable.hook;
    }

    public int getEventIndicator() {
        return R.drawable.yellow_mark;
    }

    public int getHeaderBackground() {
        return R.drawable.black_gradient_bg;
    }

    public int getDayHeader() {
        return R.drawable.light_cream_brown_gradient_bg;
    }

    public int getSummaryBackground() {
        return R.drawable.blue_gradient_header;
    }

    public int getActiveDateGridCellBackground() {
        return R.drawable.title_gradient_bg;
    }

    public int getDateGridBackground() {
        return 0;
    }

    public int getDateGridCellBackground() {
        return R.drawable.black_selector;
    }

    /**
     * Paid and unpaid events get their own marks, separate from the general getEventIndicator
     * mark.
     */
    @Override
    public int getPaidEventIndicator() {
        return R.drawable.green_mark;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.mark;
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
     * All three font getters return the same bold italic sans-serif typeface; the context argument
     * is not read.
     */
    @Override
    public Typeface getDayFontStyle(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
    }
}
