/*
 * Declares every look-and-feel value a calendar theme must supply, as getters with no setters, so
 * an implementation can be a stateless class of constants. The ints have two meanings: color
 * methods return packed ARGB values, while background, icon, hook and indicator methods return
 * drawable resource ids. Optional values come as has/get pairs.
 */
package com.quavivia.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Typeface;

public interface Theme {
	/**
	 * In every implementation here, the methods named for colors return Color.parseColor values,
	 * not resource ids.
	 */
	public int getHeaderColor();
	public int getDayColor();
	public int getActiveDateFontColor();
	public int getTodayDateFontColor();
	public int getDateFontColor();
	public int getDisabledDateFontColor();
	/**
	 * The three font getters take a Context and return a Typeface rather than an id.
	 */
	public Typeface getDayFontStyle(Context con);
	public Typeface getDateFontStyle(Context con);
	public Typeface getMonthNameFontStyle(Context con);
	public int getPaidEventIndicator();
	public int getUnPaidEventIndicator();
	public int getGridFontSize();
	public int getHeaderFontSize();
	public int getHeaderBackground();
	public int getDayHeader();
	/**
	 * Meaningful only when hasDateGridBackground is true; each implementation here returns 0
	 * together with false.
	 */
	public int getDateGridBackground();
	public boolean hasDateGridBackground();
	public boolean hasDateGridBackgroundColor();
	/**
	 * Paired with hasDateGridBackgroundColor, which every implementation here sets to true.
	 */
	public int getDateGridBackgroundColor();
	public int getPreviousMonthIcon();
	public int getNextMonthIcon();
	public int getActiveDateGridCellBackground();
	public int getDateGridCellBackground();
	public boolean hasHook();
	/**
	 * Paired with hasHook; implementations may return a drawable id here even when that flag is
	 * false.
	 */
	public int getHookImage();
	public int getSummaryBackground();
	public int getSummaryTextColor();
	public int getEventIndicator();
	public boolean isFillEventIndicator();
}
