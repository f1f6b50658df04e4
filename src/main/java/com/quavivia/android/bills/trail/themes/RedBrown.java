/*
 * Gives a red-and-brown look with bold-italic serif faces, mark drawables as event indicators and
 * an off-white grid color. Like the other themes it keeps no state. Unlike the first three, it
 * defines no Sunday color methods, and it returns 0 for the hook image as well as for the grid
 * image.
 */
package com.quavivia.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.trail.R;

public class RedBrown implements Theme {

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#927f6b");
	}

	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getTodayDateFontColor() {
		// Today's color #d46a11 is the same value GreenCreamCalendar uses.
		return Color.parseColor("#d46a11");
	}

	@Override
	public int getDateFontColor() {
		return Color.parseColor("#907961");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#ccb090");
	}
	
	@Override
	public int getSummaryTextColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.red_gradient_bg;
	}



	@Override
	public int getHeaderFontSize() {
		return 0;
	}

	@Override
	public int getActiveDateGridCellBackground() {
		// The same brown gradient also serves as the summary background in getSummaryBackground.
		return R.drawable.brown_gradient_bg;
	}

	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_mark;
	}

	@Override
	public int getUnPaidEventIndicator() {
		// getEventIndicator returns this same mark drawable, while paid events get green_mark.
		return R.drawable.mark;
	}

	@Override
	public Typeface getDayFontStyle(Context con) {
		return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
	}

	@Override
	public Typeface getDateFontStyle(Context con) {
		// BOLD_ITALIC is applied to the SERIF family here and in the other two font methods alike.
		return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
	}

	@Override
	public Typeface getMonthNameFontStyle(Context con) {
		return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
	}

	@Override
	public int getDayHeader() {
		return R.drawable.cream_gradient_bg;
	}

	@Override
	public int getDateGridCellBackground() {
		// A selector drawable for ordinary cells; the active cell uses the brown gradient instead.
		return R.drawable.brown_selector;
	}

	@Override
	public int getDateGridBackground() {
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
		// Returns 0 instead of the hook drawable the other themes give; since hasHook is false,
		// this value is never marked as applicable.
		return 0;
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
		return R.drawable.brown_gradient_bg;
	}
	
	@Override
	public int getGridFontSize() {
		return 0;
	}

	@Override
	public int getEventIndicator() {
		return R.drawable.mark;
	}

	@Override
	public boolean isFillEventIndicator() {
		return false;
	}

	@Override
	public int getDateGridBackgroundColor() {
		// The only grid color among these themes that is not pure white, paired with
		// hasDateGridBackgroundColor true.
		return Color.parseColor("#faf7f4");
	}

	@Override
	public boolean hasDateGridBackgroundColor() {
		return true;
	}

	
}
