/*
 * Supplies the weekday header: the default locale's seven short weekday names, Sunday first and
 * upper-cased, shown through the stock ArrayAdapter cell and restyled with the calendar theme's
 * day colour and font.
 */
package com.quavivia.android.bills.trail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.trail.themes.Theme;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The seven day names (SUN to SAT) above the calendar grid, in the calendar theme's day colour and
 * font.
 */
public class CalendarDaysAdapter extends ArrayAdapter<String>
{
	private int textViewResourceId;
	private Theme theme;

	public CalendarDaysAdapter(Context context, int textViewResourceId)
	{
		super(context, R.layout.calendar_cell, textViewResourceId, getDayNames());
		this.textViewResourceId = textViewResourceId;
		theme = Preferences.getCalendarTheme(context);
	}

	private static String[] getDayNames()
	{
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		String[] names = new String[7];
		for (int i = 0; i < 7; i++)
			names[i] = weekdays[Calendar.SUNDAY + i].toUpperCase();
		return names;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		TextView day = (TextView) view.findViewById(textViewResourceId);
		day.setTextColor(theme.getDayColor());
		day.setTypeface(theme.getDayFontStyle(getContext()));
		return view;
	}
}
