/*
 * Supplies one fixed calendar theme: text colours parsed from hex strings, drawable resource ids
 * for the header, day row, summary, cells, month arrows and event marks, and a plain sans-serif
 * typeface for day names, dates and the month name. Each getter builds its value on every call and
 * keeps no state.
 */
package com.quavivia.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.trail.R;

public class DarkBlueCalendar implements Theme {
    /**
     * Used together with hasDateGridBackgroundColor, which returns true in this theme.
     */
    @Override
    public int getDateGridBackgroundColor() {
        return Color.parseColor("#f8f9fd");
    }

    public int getHeaderColor() {
        return Color.parseColor("#ffffff");
    }

    public int getDayColor() {
        return Color.parseColor("#44505e");
    }

    public int getActiveDateFontColor() {
        return Color.parseColor("#FFFFFF");
    }

    public int getTodayDateFontColor() {
        return Color.parseColor("#ff6900");
    }

    public int getDateFontColor() {
        return Color.parseColor("#3b424c");
    }

    public int getDisabledDateFontColor() {
        return Color.parseColor("#9da0a9");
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

    /**
     * The general event mark is the same flat green dot used for paid events.
     */
    public int getEventIndicator() {
        return R.drawable.green_dot_flat;
    }

    public int getHeaderBackground() {
        return R.drawable.dark_blue_gradient;
    }

    public int getDayHeader() {
        return R.drawable.dark_blue_header_gradient;
    }

    public int getSummaryBackground() {
        return R.drawable.dark_slate_grey_bg;
    }

    public int getActiveDateGridCellBackground() {
        return R.drawable.dark_blue_grid_selected;
    }

    public int getDateGridBackground() {
        return 0;
    }

    public int getDateGridCellBackground() {
        return R.drawable.dark_blue_grid_selector;
    }

    @Override
    public int getPaidEventIndicator() {
        return R.drawable.green_dot_flat;
    }

    /**
     * Unpaid events use a flat red dot, paired with the flat green dot for paid ones.
     */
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
     * All three font getters return the same normal-style sans-serif typeface; the context
     * argument is not read.
     */
    @Override
    public Typeface getDayFontStyle(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }
}
