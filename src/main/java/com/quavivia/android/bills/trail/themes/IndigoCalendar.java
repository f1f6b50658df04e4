/*
 * Provides the indigo calendar look as constant colors, drawable ids, serif normal typefaces and
 * flags, with no fields, so every call returns the same value. The header and summary use two
 * different indigo gradients, while the day header and grid cells both use transparent_bg. Only
 * the grid color is switched on among the optional values.
 */
package com.quavivia.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.trail.R;

public class IndigoCalendar implements Theme {

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#67536e");
	}

	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#67536e");
	}

	@Override
	public int getTodayDateFontColor() {
		// Today's date gets its own color, separate from the #3e3e3e used for other dates and the
		// #67536e used for the active date.
		return Color.parseColor("#70b319");
	}

	@Override
	public int getDateFontColor() {
		return Color.parseColor("#3e3e3e");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}
	
	@Override
	public int getSummaryTextColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.indigo_dark_gradient_bg;
	}


	@Override
	public int getHeaderFontSize() {
		return 0;
	}

	@Override
	public int getActiveDateGridCellBackground() {
		// The active-date circle is red_circle_2, not a drawable named for indigo.
		return R.drawable.red_circle_2;
	}

	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_dot;
	}

	@Override
	public int getUnPaidEventIndicator() {
		return R.drawable.red_dot;
	}

	@Override
	public Typeface getDayFontStyle(Context con) {
		return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
	}

	@Override
	public Typeface getDateFontStyle(Context con) {
		// Typeface.create with the SERIF family and NORMAL style; the same call backs all three
		// font methods, so changing the face means editing each one.
		return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
	}

	@Override
	public Typeface getMonthNameFontStyle(Context con) {
		return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
	}

	@Override
	public int getDayHeader() {
		return R.drawable.transparent_bg;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.transparent_bg;
	}

	@Override
	public int getDateGridBackground() {
		// Android never assigns 0 as a resource id; hasDateGridBackground returning false marks
		// this as unused.
		return 0;
	}

	@Override
	public boolean hasDateGridBackground() {
		return false;
	}

	@Override
	public boolean hasHook() {
		return false;
	}

	@Override
	public int getHookImage() {
		// Names a real drawable even though hasHook is false.
		return R.drawable.hook;
	}

	@Override
	public int getPreviousMonthIcon() {
		return R.drawable.prev_icon_2;
	}

	@Override
	public int getNextMonthIcon() {
		return R.drawable.next_icon_2;
	}

	@Override
	public int getSummaryBackground() {
		return R.drawable.indigo_light_gradient_bg;
	}
	
	@Override
	public int getGridFontSize() {
		return 0;
	}

	@Override
	public int getEventIndicator() {
		return R.drawable.green_dot;
	}

	@Override
	public boolean isFillEventIndicator() {
		return false;
	}

	@Override
	public int getDateGridBackgroundColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public boolean hasDateGridBackgroundColor() {
		return true;
	}

	/**
	 * Theme does not declare this method, so it is reachable only through an IndigoCalendar
	 * reference; it returns 0, paired with hasSundayColor false.
	 */
	public int getSundayColor() {
		return 0;
	}

	public boolean hasSundayColor() {
		return false;
	}
}
