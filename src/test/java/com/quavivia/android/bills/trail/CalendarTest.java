/*
 * Tests the calendar tab of the main screen. It covers day cells marked by their bills, tapping a
 * day to list its bills with paid and unpaid totals, and moving between months. It also covers
 * adding a bill on a day, marking a row paid, editing and deleting from a row, and the calendar
 * theme preference. The @Before step pins the locale to US and the time zone to UTC and records
 * now. day() and position() use that to build dates and cell tags in the current month, and bills
 * are inserted through Bills before the tab is opened.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.themes.*;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Job 5: the Calendar tab. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	private Application app;
	private Calendar now;
	/** First of three days of this month that are not today. */
	private int base;

	@Before
	public void pin() {
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		app = RuntimeEnvironment.getApplication();
		now = Calendar.getInstance();
		// If today is on or before the 14th, base is 20, giving days 20 to 23; otherwise base is
		// 5, giving days 5 to 8. Either way, base to base+3 never include today and exist in every
		// month.
		base = now.get(Calendar.DAY_OF_MONTH) <= 14 ? 20 : 5;
	}

	@Test
	public void gridMarksDaysWithBillsAndTapListsTheDayWithTotals() {
		// Day base has a paid and an unpaid bill, base+1 only a paid one, base+2 only an unpaid
		// one, and base+3 none. The grid must show the plain, paid, unpaid and no mark in turn.
		Bills.add("Rent", "500", 1, 1, day(base));
		Bills.add("Phone", "40", 1, 2, day(base));
		Bills.add("Salary", "800", 2, 1, day(base + 1));
		Bills.add("Gas", "30", 1, 2, day(base + 2));
		CalendarStyle calendar = open(Tabs.main());
		GridView grid = calendar.findViewById(R.id.calendar);
		// RedBrown supplies the expected marks because it is the theme shown while no calendar
		// preference is stored, matching preference value 1 in the theme test.
		Theme theme = new RedBrown();
		assertEquals(theme.getEventIndicator(), indicator(grid, base));
		assertEquals(theme.getPaidEventIndicator(), indicator(grid, base + 1));
		assertEquals(theme.getUnPaidEventIndicator(), indicator(grid, base + 2));
		assertEquals(0, indicator(grid, base + 3));

		tap(grid, base);
		ListView list = calendar.findViewById(R.id.event_list);
		assertEquals(2, list.getAdapter().getCount());
		// Totals cover only the tapped day: Rent's 500 paid and Phone's 40 unpaid.
		assertEquals("Paid: $ 500", text(calendar, R.id.paid));
		assertEquals("Unpaid: $ 40", text(calendar, R.id.unpaid));

		// A day with no bills shows the no-event text and blanks the totals.
		tap(grid, base + 3);
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.no_event).getVisibility());
		assertEquals("", text(calendar, R.id.paid));
	}

	@Test
	public void monthsChangeByPrevNextGoToAndToday() {
		// DateSerializer takes its month from 0, as Calendar does, so this bill falls on 28
		// February 2026; the February list shows it after the move.
		Bills.add("Rent", "70", 1, 2, new DateSerializer(2026, 1, 28, 0, 0).getSerializedDate());
		CalendarStyle calendar = open(Tabs.main());
		// Go to opens a date picker; Tabs.pickDate also takes its month from 0, so this picks 31
		// January.
		shadowOf(calendar).clickMenuItem(R.id.menu_goto);
		Tabs.pickDate(2026, 0, 31);
		assertEquals("January 2026", text(calendar, R.id.currentMonth));

		// From the 31st the next month keeps to its own last day.
		calendar.findViewById(R.id.nextMonth).performClick();
		assertEquals("February 2026", text(calendar, R.id.currentMonth));
		// The list follows the shown month, so February lists its one bill.
		assertEquals(1, ((ListView) calendar.findViewById(R.id.event_list)).getAdapter().getCount());

		// Two steps back from February reach December of the previous year, so the year must roll
		// back too.
		calendar.findViewById(R.id.prevMonth).performClick();
		calendar.findViewById(R.id.prevMonth).performClick();
		assertEquals("December 2025", text(calendar, R.id.currentMonth));

		// More entry 0 returns to the current month. Entry 1 opens a dialog, checked only by it
		// being a different dialog from the one shown before.
		more(calendar, 0);
		assertEquals(Utils.getMonthAsString(now.get(Calendar.MONTH)) + " " + now.get(Calendar.YEAR), text(calendar, R.id.currentMonth));
		Object before = ShadowDialog.getLatestDialog();
		more(calendar, 1);
		assertNotSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void longPressOrPlusAddsABillOnThatDay() {
		CalendarStyle calendar = open(Tabs.main());
		GridView grid = calendar.findViewById(R.id.calendar);
		int p = position(grid, base);
		// A long press on a cell starts the bill form with that day's serialized date as a string
		// extra.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(p, null, grid), p, p);
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(AddEvent.class.getName(), add.getComponent().getClassName());
		assertEquals("" + day(base), add.getStringExtra("date"));

		tap(grid, base + 1);
		// The plus button passes the day last tapped, here base+1.
		calendar.findViewById(R.id.add).performClick();
		assertEquals("" + day(base + 1), shadowOf(app).getNextStartedActivity().getStringExtra("date"));
	}

	@Test
	public void rowsMarkPaidEditAndDelete() {
		// Both bills fall on today, whose bills the list shows as soon as the tab opens.
		long today = day(now.get(Calendar.DAY_OF_MONTH));
		String phone = Bills.add("Phone", "40", 1, 2, today);
		String rent = Bills.add("Rent", "500", 1, 1, today);
		CalendarStyle calendar = open(Tabs.main());
		ListView list = calendar.findViewById(R.id.event_list);
		assertEquals("Phone", ((Cursor) list.getAdapter().getItem(0)).getString(1));

		// A row reused for a paid bill offers no mark-paid picker for the unpaid bill it showed.
		View row = list.getAdapter().getView(0, null, list);
		// The row view built for unpaid Phone is rebound to paid Rent. Tapping its status must
		// open no picker, so the adapter has to drop the unpaid listener when it reuses a row.
		list.getAdapter().getView(1, row, list).findViewById(R.id.status).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		// Binding the same view back to Phone restores the picker. Picking 3 March 2026 marks
		// Phone paid, so paid becomes 500 + 40 = 540, unpaid 0, and today's cell gets the paid
		// mark.
		list.getAdapter().getView(0, row, list).findViewById(R.id.status).performClick();
		Tabs.pickDate(2026, 2, 3);
		assertEquals("Paid: $ 540", text(calendar, R.id.paid));
		assertEquals("Unpaid: $ 0", text(calendar, R.id.unpaid));
		GridView grid = calendar.findViewById(R.id.calendar);
		assertEquals(new RedBrown().getPaidEventIndicator(), indicator(grid, now.get(Calendar.DAY_OF_MONTH)));
		// The stored row confirms status 1 and the picked day as paid date, serialized the same
		// month-from-0 way.
		Cursor bill = app.getContentResolver().query(Event.CONTENT_URI, new String[] { Event.STATUS, Event.PAID_DATE }, "_id = " + phone, null, null);
		bill.moveToFirst();
		assertEquals(1, bill.getInt(0));
		assertEquals(new DateSerializer(2026, 2, 3, 0, 0).getSerializedDate(), bill.getLong(1));
		bill.close();

		// Context actions are invoked directly with hand-made menu info. Edit starts the form with
		// the bill id as the _id extra.
		calendar.onContextItemSelected(Tabs.contextItem(R.id.context_edit, new AdapterView.AdapterContextMenuInfo(row, 0, Long.parseLong(phone))));
		assertEquals(phone, shadowOf(app).getNextStartedActivity().getStringExtra("_id"));
		// Deleting Rent leaves only Phone, so paid falls to 40. Deleting Phone as well leaves
		// today with no mark.
		calendar.onContextItemSelected(Tabs.contextItem(R.id.context_delete, new AdapterView.AdapterContextMenuInfo(row, 1, Long.parseLong(rent))));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Paid: $ 40", text(calendar, R.id.paid));
		calendar.onContextItemSelected(Tabs.contextItem(R.id.context_delete, new AdapterView.AdapterContextMenuInfo(row, 0, Long.parseLong(phone))));
		assertEquals(0, indicator((GridView) calendar.findViewById(R.id.calendar), now.get(Calendar.DAY_OF_MONTH)));
	}

	@Test
	public void calendarThemePreferenceChangesTheLook() {
		// Themes in the order of preference values 1 to 9, which the loop writes as i + 1.
		Theme[] themes = { new RedBrown(), new RedGrayCalendar(), new BrownCalendar(), new BlackCalendar(), new DarkBlueCalendar(),
				new GrayBlueCalendar(), new OrangeCalendar(), new GreenCreamCalendar(), new IndigoCalendar() };
		Bills.add("Gas", "30", 1, 2, day(base));
		Main main = Tabs.main();
		for (int i = 0; i < themes.length; i++) {
			// commit writes before returning, so the tab opened next on the same Main reads the
			// new theme.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.preference_calendar), "" + (i + 1)).commit();
			CalendarStyle calendar = open(main);
			GridView names = calendar.findViewById(R.id.calendar_day_names);
			TextView sunday = names.getAdapter().getView(0, null, names).findViewById(R.id.day);
			assertEquals(themes[i].getDayColor(), sunday.getCurrentTextColor());
			GridView grid = calendar.findViewById(R.id.calendar);
			assertEquals(themes[i].getDateGridBackgroundColor(), ((ColorDrawable) grid.getBackground()).getColor());
			// Day base has a bill, so its cell must show the theme's mark in one of the two ways.
			View cell = grid.getAdapter().getView(position(grid, base), null, grid);
			TextView date = cell.findViewById(R.id.day);
			assertEquals(themes[i].getDateFontColor(), date.getCurrentTextColor());
			// A filling indicator lies behind the number instead of the corner mark.
			assertEquals(themes[i].isFillEventIndicator(), date.getBackground() != null);
			assertEquals(themes[i].isFillEventIndicator() ? View.GONE : View.VISIBLE, cell.findViewById(R.id.event_indicator).getVisibility());
		}
	}

	/**
	 * Tab index 2 of the main screen is the calendar.
	 */
	private CalendarStyle open(Main main) {
		return Tabs.<CalendarStyle>open(main, 2).get();
	}

	/**
	 * Serialized midnight of day d in the recorded month. It is used both to insert bills and as
	 * the date extra the add form expects.
	 */
	private long day(int d) {
		return new DateSerializer(now.get(Calendar.YEAR), now.get(Calendar.MONTH), d, 0, 0).getSerializedDate();
	}

	private static String text(CalendarStyle calendar, int id) {
		return ((TextView) calendar.findViewById(id)).getText().toString();
	}

	/**
	 * Cells are found by the tag the adapter sets, day-month-year with the month from 0, for
	 * example "20-0-2026" for 20 January. A missing tag fails the test with the tag as its
	 * message.
	 */
	private int position(GridView grid, int d) {
		String tag = d + "-" + now.get(Calendar.MONTH) + "-" + now.get(Calendar.YEAR);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (tag.equals(grid.getAdapter().getView(i, null, grid).getTag()))
				return i;
		throw new AssertionError(tag);
	}

	/**
	 * Clicks a freshly built view for the cell, passing its position as both position and id.
	 */
	private void tap(GridView grid, int d) {
		int p = position(grid, d);
		grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
	}

	/** The corner mark's drawable resource, 0 when none shows. */
	private int indicator(GridView grid, int d) {
		// A fresh cell view is built for the day. The resource its mark drawable was created from
		// identifies which indicator the adapter chose.
		ImageView mark = grid.getAdapter().getView(position(grid, d), null, grid).findViewById(R.id.event_indicator);
		if (mark.getVisibility() != View.VISIBLE)
			return 0;
		assertNotNull(mark.getDrawable());
		return shadowOf(mark.getDrawable()).getCreatedFromResId();
	}

	/** Opens the More popup and picks its entry. */
	private void more(CalendarStyle calendar, int entry) {
		// The popup's content view is its list of entries, and the entry is clicked by position.
		calendar.findViewById(R.id.more).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView entries = (ListView) popup.getContentView();
		entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, entry);
	}
}
