/*
 * Defines the orange calendar look as constants. Among these themes it is the only one with
 * hasSundayColor true, so it is the only one whose getSundayColor returns a real color rather than
 * 0. The header and summary share one drawable, and the day header and grid cells share
 * transparent_bg. No fields are kept, so calls can come in any order.
 */
package com.quavivia.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.trail.R;

public class OrangeCalendar implements Theme {

	@Override
	public int getDateGridBackgroundColor() {
	
		// Parsed as opaque white, and used because hasDateGridBackgroundColor returns true.
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public boolean hasDateGridBackgroundColor() {
	
		return true;
	}

	public int getSundayColor() {

		// Theme does not declare this method, so callers need an OrangeCalendar reference to reach
		// it; the value is opaque because #rrggbb strings get full alpha.
		return Color.parseColor("#ff5722");
	}

	public boolean hasSundayColor() {
	
		return true;
	}

	@Override
	public int getHeaderColor() {
	
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getDayColor() {

		return Color.parseColor("#344850");
	}

	@Override
	public int getActiveDateFontColor() {
		
		// The active date font is white, unlike the dark #344850 used for ordinary dates and day
		// names.
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getTodayDateFontColor() {
		return Color.parseColor("#2294ff");
	}

	@Override
	public int getDateFontColor() {
		return Color.parseColor("#344850");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#80898d");
	}

	@Override
	public int getSummaryTextColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getHeaderBackground() {
		// The same drawable is returned by getSummaryBackground, so changing one without the other
		// splits the header and summary colors.
		return R.drawable.dark_orange_bg;
	}

	@Override
	public int getHeaderFontSize() {
		return 0;
	}

	@Override
	public int getActiveDateGridCellBackground() {
		// The active cell uses dark_gray_circle and not an orange drawable.
		return R.drawable.dark_gray_circle;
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
		return R.drawable.transparent_bg;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.transparent_bg;
	}

	@Override
	public int getDateGridBackground() {
		// Android never assigns 0 as a resource id; hasDateGridBackground returning false marks
		// this as absent.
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
		// Returns a real drawable even though hasHook is false.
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
		return R.drawable.dark_orange_bg;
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

	
}
