/*
 * Supplies one fixed calendar theme: text colours parsed from hex strings, drawable resource ids
 * for the header, day row, summary, cells, month arrows, hook and event marks, and an italic
 * monospace typeface for day names, dates and the month name. Each getter builds its value on
 * every call and keeps no state.
 */
package com.quavivia.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.trail.R;

public class GrayBlueCalendar implements Theme {
    /**
     * Used together with hasDateGridBackgroundColor, which returns true in this theme.
     */
    public int getDateGridBackgroundColor() {
        return Color.parseColor("#FFFFFF");
    }

    public int getHeaderColor() {
        return Color.parseColor("#FFFFFF");
    }

    public int getDayColor() {
        return Color.parseColor("#FFFFFF");
    }

    /**
     * Active dates use the same colour as ordinary dates, so only the gray circle cell background
     * sets them apart.
     */
    public int getActiveDateFontColor() {
        return Color.parseColor("#767c83");
    }

    public int getTodayDateFontColor() {
        return Color.parseColor("#12a2f1");
    }

    public int getDateFontColor() {
        return Color.parseColor("#767c83");
    }

    public int getDisabledDateFontColor() {
        return Color.parseColor("#c8c9cb");
    }

    public int getSummaryTextColor() {
        return Color.parseColor("#FFFFFF");
    }

    /**
     * Returns 0, and hasSundayColor below reports false for this theme.
     */
    public int getSundayColor() {
        return 0;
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

    public boolean hasSundayColor() {
        return false;
    }

    public boolean isFillEventIndicator() {
        return false;
    }

    /**
     * Reports a hook, and getHookImage supplies its drawable.
     */
    public boolean hasHook() {
        return true;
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

    /**
     * The general event mark is the same flat green dot used for paid events.
     */
    public int getEventIndicator() {
        return R.drawable.green_dot_flat;
    }

    public int getHeaderBackground() {
        return R.drawable.gray_gradient;
    }

    public int getDayHeader() {
        return R.drawable.light_blue_gradient;
    }

    public int getSummaryBackground() {
        return R.drawable.blue_gradient_bg;
    }

    public int getActiveDateGridCellBackground() {
        return R.drawable.gray_circle;
    }

    public int getDateGridBackground() {
        return 0;
    }

    public int getDateGridCellBackground() {
        return R.drawable.gray_blue_selector;
    }

    @Override
    public int getPaidEventIndicator() {
        return R.drawable.green_dot_flat;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.red_dot_flat;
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
     * All three font getters return the same italic monospace typeface; the context argument is
     * not read.
     */
    @Override
    public Typeface getDayFontStyle(Context context) {
        return Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        return Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
    }
}
