/*
 * Checks the Summary tab against six bills that addBills places around today's midnight. Unpaid
 * bills are grouped as overdue, today and the next ten days, and each header shows its count with
 * payable and receivable sums, under a total line. Marking a bill paid, and editing or deleting
 * through the context menu, must reload the groups. A payment covering a bill must drop it from
 * the total due.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.quavivia.android.bills.trail.db.DateSerializer;

import java.util.Locale;
import java.util.TimeZone;

/** Job 7: the Summary tab. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {
	private long today;
	private String phone, salary;

	@Before
	public void addBills() {
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		DateSerializer now = new DateSerializer();
		// today is midnight of the current date, rebuilt from DateSerializer's fields so that the
		// bills fall on whole days before and after it.
		today = new DateSerializer(now.getYear(), now.getMonth(), now.getDay(), 0, 0).getSerializedDate();
		// Rent, 100 one day back, is overdue, and Paid rent is paid and so left out. Phone 40 and
		// Salary 60 are due today, and Gas 25, in three days, falls in the next ten days.
		// Insurance 90, at 20 days, falls in no group.
		Bills.add("Rent", "100", 1, 2, today - Bills.DAY);
		Bills.add("Paid rent", "500", 1, 1, today - Bills.DAY);
		phone = Bills.add("Phone", "40", 1, 2, today);
		salary = Bills.add("Salary", "60", 2, 2, today);
		Bills.add("Gas", "25", 1, 2, today + 3 * Bills.DAY);
		Bills.add("Insurance", "90", 1, 2, today + 20 * Bills.DAY);
	}

	@Test
	public void unpaidBillsGroupedOverdueTodayAndNextTenDays() {
		Summary summary = Tabs.<Summary>open(Tabs.main(), 1).get();
		ExpandableListView list = summary.getExpandableListView();
		assertEquals("Overdue - 1|$ 100|$ 0", header(list, 0));
		assertEquals("Today - 2|$ 40|$ 60", header(list, 1));
		assertEquals("Next ten days - 1|$ 25|$ 0", header(list, 2));
		// The total counts the four grouped bills and sums them regardless of type: 100 + 40 + 60
		// + 25 = 225.
		assertEquals("4 Events : $ 225", text(summary.findViewById(R.id.summary)));
		assertEquals("1 Days ago ", text(child(list, 0, 0).findViewById(R.id.due_days)));
		assertEquals("3 Days more ", text(child(list, 2, 0).findViewById(R.id.due_days)));
	}

	@Test
	public void markPaidEditAndDeleteReloadTheGroups() {
		Summary summary = Tabs.<Summary>open(Tabs.main(), 1).get();
		ExpandableListView list = summary.getExpandableListView();
		// The order of today's two bills is not assumed, so the child holding Phone's id is
		// located first.
		int p = list.getExpandableListAdapter().getChildId(1, 0) == Long.parseLong(phone) ? 0 : 1;
		child(list, 1, p).findViewById(R.id.status).performClick();
		// The status click is followed by a date pick before the groups reload.
		Tabs.pickDate(2026, 2, 3);
		assertEquals("Today - 1|$ 0|$ 60", header(list, 1));
		// Phone leaves today's payable sum, and the total drops by its 40 to 185 over three bills.
		assertEquals("3 Events : $ 185", text(summary.findViewById(R.id.summary)));
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, Bills.lastBroadcast());

		// With Phone paid, Salary is today's only bill, at child 0 of group 1, and its id goes
		// into the hand-built menu info.
		ExpandableListView.ExpandableListContextMenuInfo row = new ExpandableListView.ExpandableListContextMenuInfo(child(list, 1, 0),
				ExpandableListView.getPackedPositionForChild(1, 0), Long.parseLong(salary));
		summary.onContextItemSelected(Tabs.contextItem(R.id.context_edit, row));
		assertEquals(salary, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("_id"));
		summary.onContextItemSelected(Tabs.contextItem(R.id.context_delete, row));
		assertEquals("Today", header(list, 1).split("\\|")[0]);
		// Deleting Salary removes its 60, leaving 2 events and 185 - 60 = 125.
		assertEquals("2 Events : $ 125", text(summary.findViewById(R.id.summary)));
	}

	@Test
	public void paymentsCoveringABillLeaveItOutOfTheTotalDue() {
		// A payment of 40 covers Phone in full, so the total leaves it out (225 - 40 = 185) but
		// still counts 4 events.
		Bills.payPart(phone, "40");
		Summary summary = Tabs.<Summary>open(Tabs.main(), 1).get();
		assertEquals("4 Events : $ 185", text(summary.findViewById(R.id.summary)));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The group header's title, payable and receivable sums. */
	private static String header(ExpandableListView list, int group) {
		// Builds the group view straight from the adapter, so the header can be read without the
		// list laying out or expanding any rows.
		View view = list.getExpandableListAdapter().getGroupView(group, true, null, list);
		return text(view.findViewById(R.id.item_title)) + "|" + text(view.findViewById(R.id.payable)) + "|" + text(view.findViewById(R.id.receivable));
	}

	private static View child(ExpandableListView list, int group, int position) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		return adapter.getChildView(group, position, false, null, list);
	}
}
