/*
 * Builds every cell of a month grid once, in the constructor. It walks a Calendar from the Sunday
 * on or before the 1st through whole weeks and records each day with its kind. It then runs one
 * content-provider query over exactly that span and ORs a paid or unpaid bit into the matching
 * cell, found through a day-month-year tag map. getView only reads the cells and bits: it colours
 * the day number by selection, today and month membership, and picks the bill indicator from the
 * theme.
 */
package com.quavivia.android.bills.trail;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Days of one month for the 7-column calendar grid, weeks starting on Sunday, padded with the end
 * of the previous month and the start of the next. Each cell is tagged "day-month-year" (month 0 to
 * 11) and marks the days that hold paid or unpaid bills.
 */
public class CalendarDateAdapter extends BaseAdapter
{
	/**
	 * Bit flags ORed into events, so a cell holding both kinds of bill reads PAID | UNPAID, which
	 * is 3.
	 */
	private static final int PAID = 1;
	private static final int UNPAID = 2;

	private Context context;
	private int textViewResourceId;
	/**
	 * Together these pick the selected cell: its day must equal date and its month must equal
	 * month, so padding days, which carry another month, never match.
	 */
	private int month, date;
	private Theme theme;
	/** Each cell as { day, month, year, one of Utils.CALENDAR_* }. */
	private List<int[]> cells = new ArrayList<int[]>();
	/** PAID and UNPAID bits of each cell. */
	private int[] events;

	public CalendarDateAdapter(Context context, int textViewResourceId, int month, int year, int date)
	{
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.month = month;
		this.date = date;
		theme = Preferences.getCalendarTheme(context);

		Calendar today = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		// clear() drops the current time of day, so start falls at local midnight and both query
		// bounds land on day boundaries.
		day.clear();
		day.set(year, month, 1);
		// Example: a 31-day month whose 1st is a Wednesday gives leading 4 - 1 = 3 and total (3 +
		// 31 + 6) / 7 * 7 = 35, five full weeks; rounding up to a multiple of 7 supplies the
		// trailing days.
		int leading = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		int total = (leading + days + 6) / 7 * 7;
		day.add(Calendar.DAY_OF_MONTH, -leading);
		long start = day.getTimeInMillis();

		Map<String, Integer> positions = new HashMap<String, Integer>();
		for (int i = 0; i < total; i++)
		{
			int kind = Utils.CALENDAR_PRESENT_MONTH_DAY;
			if (i < leading)
				kind = Utils.CALENDAR_PREVIOUS_MONTH_DAY;
			else if (i >= leading + days)
				kind = Utils.CALENDAR_NEXT_MONTH_DAY;
			else if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
				kind = Utils.CALENDAR_TODAY;
			int[] cell = { day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH), day.get(Calendar.YEAR), kind };
			cells.add(cell);
			positions.put(getTag(cell), i);
			// After the last pass, day stands one day past the final cell, which the query below
			// uses as its exclusive upper bound.
			day.add(Calendar.DAY_OF_MONTH, 1);
		}

		events = new int[total];
		Cursor cursor = context.getContentResolver().query(Event.CONTENT_URI, new String[] { Event.EVENT_DATE, Event.STATUS },
				Event.EVENT_DATE + " >= ? AND " + Event.EVENT_DATE + " < ?", new String[] { "" + start, "" + day.getTimeInMillis() }, null);
		// Every row falls inside the queried span, so its tag is among the cell tags; a second
		// bill on the same day only adds its bit again.
		while (cursor.moveToNext())
		{
			day.setTimeInMillis(cursor.getLong(0));
			int[] cell = { day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH), day.get(Calendar.YEAR) };
			events[positions.get(getTag(cell))] |= cursor.getInt(1) == Utils.TASK_STATE_PAID ? PAID : UNPAID;
		}
		cursor.close();
	}

	private static String getTag(int[] cell)
	{
		return cell[0] + "-" + cell[1] + "-" + cell[2];
	}

	@Override
	public int getCount()
	{
		return cells.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getTag(cells.get(position));
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.calendar_cell, parent, false);
		int[] cell = cells.get(position);
		view.setTag(getTag(cell));

		TextView day = (TextView) view.findViewById(textViewResourceId);
		day.setText("" + cell[0]);
		day.setTypeface(theme.getDateFontStyle(context));
		if (theme.getGridFontSize() > 0)
			day.setTextSize(theme.getGridFontSize());

		boolean selected = cell[0] == date && cell[1] == month;
		view.setBackgroundResource(selected ? theme.getActiveDateGridCellBackground() : theme.getDateGridCellBackground());
		if (selected)
			day.setTextColor(theme.getActiveDateFontColor());
		else if (cell[3] == Utils.CALENDAR_TODAY)
			day.setTextColor(theme.getTodayDateFontColor());
		else if (cell[3] == Utils.CALENDAR_PRESENT_MONTH_DAY)
			day.setTextColor(theme.getDateFontColor());
		else
			day.setTextColor(theme.getDisabledDateFontColor());

		// Days with both paid and unpaid bills get the theme's general indicator. A filling
		// indicator lies behind the number, the others are a mark in the corner.
		int indicator = 0;
		if (events[position] == (PAID | UNPAID))
			indicator = theme.getEventIndicator();
		else if (events[position] == UNPAID)
			indicator = theme.getUnPaidEventIndicator();
		else if (events[position] == PAID)
			indicator = theme.getPaidEventIndicator();
		ImageView mark = (ImageView) view.findViewById(R.id.event_indicator);
		// Both the mark and, for filling themes, the number's background are reset even when
		// indicator is 0, because convertView may be a recycled cell that showed another day's
		// indicator.
		mark.setVisibility(indicator != 0 && !theme.isFillEventIndicator() ? View.VISIBLE : View.GONE);
		if (theme.isFillEventIndicator())
			day.setBackgroundResource(indicator);
		else
			mark.setImageResource(indicator);
		return view;
	}
}
