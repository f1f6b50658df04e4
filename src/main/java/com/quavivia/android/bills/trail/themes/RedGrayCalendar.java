/*
 * Defines a red-and-gray look with bold sans-serif faces. It is the only one of these themes whose
 * isFillEventIndicator returns true, and it reuses red_circle both for the active cell and as the
 * event indicator. It holds no state, and like RedBrown it defines no Sunday color methods.
 */
package com.quavivia.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.quavivia.android.bills.trail.R;

public class RedGrayCalendar implements Theme {

	@Override
	public int getDateGridBackgroundColor() {

		return Color.parseColor("#FFFFFF");
	}

	@Override
	public boolean hasDateGridBackgroundColor() {

		return true;
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#707684");
	}

	@Override
	public int getActiveDateFontColor() {
		// The active and ordinary date colors are both #948E8E, so the font color alone does not
		// set the active date apart.
		return Color.parseColor("#948E8E");
	}

	@Override
	public int getTodayDateFontColor() {
		// Today stands apart with #b55e5e, a muted red.
		return Color.parseColor("#b55e5e");
	}

	@Override
	public int getDateFontColor() {
		return Color.parseColor("#948E8E");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#cecccc");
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
		// The same red_circle drawable is returned by getEventIndicator.
		return R.drawable.red_circle;
	}

	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_indicator;
	}

	@Override
	public int getUnPaidEventIndicator() {
		return R.drawable.red_indicator;
	}

	@Override
	public Typeface getDayFontStyle(Context con) {
		// All three font methods return SANS_SERIF with BOLD, unlike the serif faces of the other
		// themes.
		return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	@Override
	public Typeface getDateFontStyle(Context con) {
		return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	@Override
	public Typeface getMonthNameFontStyle(Context con) {
		return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	@Override
	public int getDayHeader() {
		return R.drawable.light_gray_gradient;
	}

	@Override
	public int getDateGridCellBackground() {
		// Ordinary cells use this selector, while the active cell uses red_circle.
		return R.drawable.red_gray_selector;
	}

	@Override
	public int getDateGridBackground() {
		// Android never assigns 0 as a resource id; hasDateGridBackground returning false marks it
		// absent.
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
		// Borrows brown_gradient_bg, the same summary drawable RedBrown uses, rather than a red or
		// gray one.
		return R.drawable.brown_gradient_bg;
	}
	
	@Override
	public int getGridFontSize() {
		return 0;
	}


	@Override
	public int getEventIndicator() {
		return R.drawable.red_circle;
	}

	@Override
	public boolean isFillEventIndicator() {
		// The only theme here that returns true for this flag.
		return true;
	}

	
}
