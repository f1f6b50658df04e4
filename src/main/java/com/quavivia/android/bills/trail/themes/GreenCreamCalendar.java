/*
 * Supplies the green-and-cream calendar look as fixed values: packed ARGB colors from
 * Color.parseColor, drawable resource ids from R, serif normal typefaces and flags. The class
 * keeps no state, so one instance can be shared and its methods called in any order. Each has/get
 * pair says whether the optional value applies: the grid color applies, while the grid image, hook
 * and Sunday color do not.
 */
package com.quavivia.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.trail.R;

public class GreenCreamCalendar implements Theme {

	@Override
	public int getHeaderColor() {
		// Color.parseColor reads #rrggbb as fully opaque, so this is opaque white; a malformed
		// string would throw IllegalArgumentException on every call.
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#3d3d3d");
	}

	@Override
	public int getTodayDateFontColor() {
		return Color.parseColor("#d46a11");
	}

	@Override
	public int getDateFontColor() {
		return Color.parseColor("#3d3d3d");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#b1b1b1");
	}
	
	@Override
	public int getSummaryTextColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.light_green_gradient_bg_1;
	}



	@Override
	public int getHeaderFontSize() {
		return 0;
	}

	@Override
	public int getActiveDateGridCellBackground() {
		// The active cell is drawn with a circle drawable, while ordinary cells use the selector
		// returned by getDateGridCellBackground.
		return R.drawable.green_circle_1;
	}

	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_dot_flat;
	}

	@Override
	public int getUnPaidEventIndicator() {
		return R.drawable.red_dot_flat;
	}

	@Override
	public Typeface getDayFontStyle(Context con) {
		return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
	}

	@Override
	public Typeface getDateFontStyle(Context con) {
		return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
	}

	@Override
	public Typeface getMonthNameFontStyle(Context con) {
		return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
	}

	@Override
	public int getDayHeader() {
		return R.drawable.dark_green_gradient_bg_1;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.green_cream_selector;
	}

	@Override
	public int getDateGridBackground() {
		// Android never assigns 0 as a resource id; the false from hasDateGridBackground is what
		// marks the grid image as absent.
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
		// Still names a real drawable even though hasHook returns false, so a read that skips the
		// flag gets an image rather than 0.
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
		return R.drawable.dark_green_gradient_bg_1;
	}
	
	@Override
	public int getGridFontSize() {
		return 0;
	}

	@Override
	public int getEventIndicator() {
		return R.drawable.green_dot_flat;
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

	public int getSundayColor() {
		return 0;
	}

	public boolean hasSundayColor() {
		return false;
	}
}
