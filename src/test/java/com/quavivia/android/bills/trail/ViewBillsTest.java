/*
 * Opens ViewBills by three routes, from the Overview tab's paid payable total, from a category's
 * context menu and from a recurring series, and checks each title, row list and pair of paid and
 * unpaid totals. It also follows edits, deletes and marking paid through to the totals and the
 * widget broadcast. Phone and Salary from setUp are present in every test, so each list proves
 * they are filtered out.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.add.AddRecursiveEvent;
import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.Event;

import java.util.Arrays;
import java.util.Locale;

/** Job 14: ViewBills by type and status, by category and by series, with totals, mark paid, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class ViewBillsTest {
	/**
	 * Taken once per test instance, so rows added at "now" share one timestamp and offsets of
	 * Bills.DAY place others on neighbouring days.
	 */
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		Locale.setDefault(Locale.US);
		Bills.add("Phone", "40", 1, 2, now);
		Bills.add("Salary", "800", 2, 1, now);
	}

	@Test
	public void paidPayableFromOverviewWithTotalsEditAndDelete() {
		// Rent carries the same pair of numbers (1, 1) as Water and is listed first, a day
		// earlier; Phone and Salary differ in one of the two and are left out.
		Bills.add("Rent", "500", 1, 1, now - Bills.DAY);
		String water = Bills.add("Water", "20", 1, 1, now);
		Tabs.open(Tabs.main(), 0).get().findViewById(R.id.paid_payable_amount).performClick();
		ViewBills screen = Tabs.next(ViewBills.class);
		ListView rows = screen.findViewById(R.id.event_list);
		assertEquals("Paid Payable Bills", text(screen, R.id.currentMonth));
		assertEquals(Arrays.asList("Rent", "Water"), Bills.titles(rows));
		// 500 for Rent plus 20 for Water gives 520.
		assertEquals("Paid: $ 520", text(screen, R.id.paid));
		assertEquals("Unpaid: $ 0", text(screen, R.id.unpaid));

		// Position 1 is the second row, Water, so the form must open with Water's id.
		rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
		assertEquals(water, Tabs.next(AddEvent.class).getIntent().getStringExtra(Event._ID));
		// The context menu's edit item must open the same form with the same id as a plain tap.
		screen.onContextItemSelected(Tabs.rowItem(R.id.context_edit, Long.parseLong(water)));
		assertEquals(water, Tabs.next(AddEvent.class).getIntent().getStringExtra(Event._ID));

		screen.onContextItemSelected(Tabs.rowItem(R.id.context_delete, Long.parseLong(water)));
		// Lets the deletion's queued work run so the list and totals reload before they are read;
		// paid drops by Water's 20 to 500.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Rent"), Bills.titles(rows));
		assertEquals("Paid: $ 500", text(screen, R.id.paid));
	}

	@Test
	public void categoryFromTheCategoryList() {
		ContentValues values = new ContentValues();
		values.put(Category.CATERGORY_NAME, "Utilities");
		// The new category's id is read from the last path segment of the returned URI and then
		// used both to tag Power and as the row id picked in the category list.
		long category = Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Category.CONTENT_URI, values).getLastPathSegment());
		Bills.set(Bills.add("Power", "70", 1, 2, now), Event.CATERGORY_ID, "" + category);

		Main main = Tabs.main();
		shadowOf(Tabs.open(main, 0).get()).clickMenuItem(R.id.menu_categories);
		Tabs.next(CategoryList.class).onContextItemSelected(Tabs.rowItem(R.id.context_bills, category));
		ViewBills screen = Tabs.next(ViewBills.class);
		assertEquals("Utilities", text(screen, R.id.currentMonth));
		assertEquals(Arrays.asList("Power"), Bills.titles(screen.findViewById(R.id.event_list)));
		assertEquals("Unpaid: $ 70", text(screen, R.id.unpaid));

		ListView rows = screen.findViewById(R.id.event_list);
		// Builds a fresh view for the first row and taps its status control, which opens a date
		// picker; confirming a date marks Power paid, moving its 70 from the unpaid total to the
		// paid one.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.status).performClick();
		Tabs.pickDate(2026, 2, 3);
		assertEquals("Paid: $ 70", text(screen, R.id.paid));
		assertEquals("Unpaid: $ 0", text(screen, R.id.unpaid));
		// Marking a bill paid also broadcasts a widget update.
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, Bills.lastBroadcast());
	}

	@Test
	public void seriesFromARecurringBill() {
		String series = Bills.addSeries("Gym", "30");
		// Both Gym bills point at the series through RECURSIVE_ID; they differ in their second
		// number, which splits them 30 and 30 across the paid and unpaid totals.
		Bills.set(Bills.add("Gym", "30", 1, 1, now), Event.RECURSIVE_ID, series);
		Bills.set(Bills.add("Gym", "30", 1, 2, now + 30 * Bills.DAY), Event.RECURSIVE_ID, series);

		Main main = Tabs.main();
		shadowOf(Tabs.open(main, 0).get()).clickMenuItem(R.id.menu_recursive);
		ListView list = Tabs.next(RecursiveList.class).findViewById(R.id.list);
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		shadowOf(Tabs.next(AddRecursiveEvent.class)).clickMenuItem(R.id.menu_bills);
		ViewBills screen = Tabs.next(ViewBills.class);
		assertEquals("Recurring bills", text(screen, R.id.currentMonth));
		assertEquals(Arrays.asList("Gym", "Gym"), Bills.titles(screen.findViewById(R.id.event_list)));
		assertEquals("Paid: $ 30", text(screen, R.id.paid));
		assertEquals("Unpaid: $ 30", text(screen, R.id.unpaid));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
