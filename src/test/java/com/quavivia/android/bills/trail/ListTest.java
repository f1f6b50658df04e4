/*
 * Tests the List tab, which is tab 3 of Main, against two bills added in the current month before
 * every test. It covers month stepping, the type filter popup, and the row actions for paid, edit
 * and delete. Row counts are read from the list adapter, and totals from two labels that show
 * receivable and payable sums. Every date is built on the 15th at midnight, so a month offset
 * always lands inside the intended month.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.quavivia.android.bills.trail.db.DateSerializer;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Job 6: the List tab. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
	private Application app;
	private String rent, salary;

	@Before
	public void addBills() {
		Locale.setDefault(Locale.US);
		// UTC keeps each built date in the month day() aimed for.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		app = RuntimeEnvironment.getApplication();
		// Rent is a payable unpaid bill of 100 and Salary a receivable paid bill of 250; the
		// totals asserted below follow from these type and status arguments.
		rent = Bills.add("Rent", "100", 1, 2, day(0));
		salary = Bills.add("Salary", "250", 2, 1, day(0));
	}

	@Test
	public void monthListShowsItsBillsAndTotalsWithPrevNext() {
		// Gas falls in last month, so this month still lists only Rent and Salary, and stepping
		// back shows Gas alone with a payable total of 70.
		Bills.add("Gas", "70", 1, 2, day(-1));
		ListStyle list = Tabs.<ListStyle>open(Tabs.main(), 3).get();
		assertEquals(2, rows(list));
		assertEquals("Receivable: $ 250", text(list, R.id.paid));
		assertEquals("Payable: $ 100", text(list, R.id.unpaid));

		list.findViewById(R.id.prevMonth).performClick();
		assertEquals(1, rows(list));
		assertEquals("Payable: $ 70", text(list, R.id.unpaid));
		// Stepping forward returns to the current month with both rows again.
		list.findViewById(R.id.nextMonth).performClick();
		assertEquals(2, rows(list));
	}

	@Test
	public void filterPopupPicksTheTypeAndKeepsIt() {
		Main main = Tabs.main();
		ListStyle list = Tabs.<ListStyle>open(main, 3).get();
		// Entry 1 keeps only payables, so Salary drops out and the receivable total reads zero.
		filter(list, 1);
		assertEquals(1, rows(list));
		assertEquals("Receivable: $ 0", text(list, R.id.paid));
		assertEquals("Payable: $ 100", text(list, R.id.unpaid));
		// The choice is stored in preferences, which is why a list opened again from the same Main
		// starts filtered.
		assertEquals(CalendarStyle.ID_PAYABLE, Preferences.getListTypeVisible(app));

		list = Tabs.<ListStyle>open(main, 3).get();
		assertEquals(1, rows(list));
		// Entry 0 shows all types again.
		filter(list, 0);
		assertEquals(2, rows(list));
	}

	@Test
	public void rowsMarkPaidEditAndDeleteWithTotalsFollowing() {
		ListStyle list = Tabs.<ListStyle>open(Tabs.main(), 3).get();
		// The row view is built straight from the adapter; the context-menu info below carries the
		// bill ids itself.
		View row = ((ListView) list.findViewById(R.id.event_list)).getAdapter().getView(0, null, null);
		// Tapping the status opens a date picker; confirming a date marks the bill paid and sends
		// a widget update broadcast.
		row.findViewById(R.id.status).performClick();
		Tabs.pickDate(2026, 2, 3);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, Bills.lastBroadcast());

		// Edit starts the bill form with the bill's id as the _id extra.
		list.onContextItemSelected(Tabs.contextItem(R.id.context_edit, new AdapterView.AdapterContextMenuInfo(row, 0, Long.parseLong(rent))));
		assertEquals(rent, shadowOf(app).getNextStartedActivity().getStringExtra("_id"));

		// Deleting Salary removes the only receivable, so one row remains and the receivable total
		// drops to zero.
		list.onContextItemSelected(Tabs.contextItem(R.id.context_delete, new AdapterView.AdapterContextMenuInfo(row, 1, Long.parseLong(salary))));
		assertEquals(1, rows(list));
		assertEquals("Receivable: $ 0", text(list, R.id.paid));
	}

	/**
	 * Returns the 15th at 00:00 of the month monthOffset months from now; for example, offset -1
	 * in March gives 15 February.
	 */
	private static long day(int monthOffset) {
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, monthOffset);
		return new DateSerializer(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 15, 0, 0).getSerializedDate();
	}

	private static int rows(ListStyle list) {
		return ((ListView) list.findViewById(R.id.event_list)).getAdapter().getCount();
	}

	private static String text(ListStyle list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	/** Opens the filter popup and picks all (0), payable (1) or receivable (2). */
	private void filter(ListStyle list, int entry) {
		// Popup entries are picked by child index, so the order all, payable, receivable must
		// match the popup's layout.
		list.findViewById(R.id.style).performClick();
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(entry).performClick();
	}
}
