/*
 * Checks the custom list screen: bills in a chosen date range and status, its four totals of
 * payable and receivable, paid and unpaid, its CSV export, and marking a row paid. The time zone
 * is set to Asia/Tokyo, so every Bills.date is noon there. Bills placed just inside and just
 * outside March 2024 test both ends of the range. A second test checks that part payments reaching
 * or passing a bill's amount leave unpaid at 0.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.quavivia.android.bills.trail.db.Event;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Job 16: the custom list of a date range and status, its four totals and its export. */
@RunWith(RobolectricTestRunner.class)
public class CustomListTest {

	@Before
	public void setUp() {
		Locale.setDefault(Locale.US);
		// Bills.date gives noon in the default zone, so the offsets below are counted from Tokyo
		// noon.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
	}

	@Test
	public void rangeAndStatusGiveListTotalsAndExport() throws Exception {
		// Water is 100 payable with 30 paid in part. Payable paid is 30 plus Internet's 40 = 70,
		// and unpaid is 100 − 30 = 70.
		String water = Bills.add("Water", "100", 1, 2, Bills.date(2024, 3, 5));
		Bills.payPart(water, "30");
		// Water and Bonus get an empty description, which the export prints as an empty last
		// field.
		Bills.set(water, Event.DESCRIPTION, "");
		Application app = RuntimeEnvironment.getApplication();
		Bills.add("Internet", "40", 1, 1, Bills.date(2024, 3, 10));
		Bills.set(Bills.add("Bonus", "80", 2, 2, Bills.date(2024, 3, 20)), Event.DESCRIPTION, "");
		// Alimony, at 23:00 on 31 March, is still in range.
		Bills.add("Alimony", "25", 2, 1, Bills.date(2024, 3, 31) + 11 * 60 * 60 * 1000);
		Bills.add("Before", "999", 1, 2, Bills.date(2024, 2, 29));
		// After, at 00:01 on 1 April, falls outside the range, as does Before on 29 February.
		Bills.add("After", "999", 2, 2, Bills.date(2024, 4, 1) - 12 * 60 * 60 * 1000 + 60 * 1000);
		// Sort by due date: the preference's fourth entry.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.preference_sort_by), "4").commit();

		CustomList list = Robolectric.buildActivity(CustomList.class, Tabs.menu(R.id.menu_custom_list)).setup().get();
		// pick takes its month from 0, so this selects 1 to 31 March 2024.
		pick(list, R.id.start_date_row, 2024, 2, 1);
		pick(list, R.id.end_date_row, 2024, 2, 31);
		list.findViewById(R.id.go).performClick();
		// In due-date order, the bills fall on 5, 10, 20 and 31 March.
		assertEquals(Arrays.asList("Water", "Internet", "Bonus", "Alimony"), titles(list));
		assertEquals("Payable Paid: $ 70", text(list, R.id.paid_payable));
		assertEquals("Payable Unpaid: $ 70", text(list, R.id.unpaid_payable));
		assertEquals("Receivable Paid: $ 25", text(list, R.id.paid_receivables));
		assertEquals("Receivable Unpaid: $ 80", text(list, R.id.unpaid_receivables));

		((Spinner) list.findViewById(R.id.task_status)).setSelection(1);
		// Status entry 1 keeps only unpaid bills. Paid totals then count just Water's 30 part
		// payment, and no receivable has been paid.
		list.findViewById(R.id.go).performClick();
		assertEquals(Arrays.asList("Water", "Bonus"), titles(list));
		assertEquals("Payable Paid: $ 30", text(list, R.id.paid_payable));
		assertEquals("Receivable Paid: $ 0", text(list, R.id.paid_receivables));

		// Export starts the Export screen. Choosing entry 0 waits for the document picker's answer
		// before finishing.
		list.findViewById(R.id.export).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		Export export = Robolectric.buildActivity(Export.class, intent).setup().get();
		ExportTest.click(export, 0);
		assertFalse(export.isFinishing());
		File file = Documents.answer(export, "Custom list.csv", "text/csv");
		assertTrue(export.isFinishing());
		// The CSV lists full bill amounts with status Unpaid, so Water shows 100 even though 30 of
		// it is paid.
		assertEquals("Event title,Event date,Category,Amount,Status,Paid date,Type,Description\n"
				+ "Water,5 Mar 2024,,$ 100,Unpaid,,Payable,\n"
				+ "Bonus,20 Mar 2024,,$ 80,Unpaid,,Receivable,\n", new String(Files.readAllBytes(file.toPath())));

		ListView rows = list.findViewById(R.id.event_list);
		// Marking row 1, Bonus, paid on 21 March drops it from the unpaid list and brings
		// receivable unpaid to 0.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.status).performClick();
		Tabs.pickDate(2024, 2, 21);
		assertEquals(Arrays.asList("Water"), titles(list));
		assertEquals("Receivable Unpaid: $ 0", text(list, R.id.unpaid_receivables));

		// An end date of 28 February, before the 1 March start, matches nothing. The no-event text
		// shows, the summary is gone, and export is hidden but keeps its space.
		pick(list, R.id.end_date_row, 2024, 1, 28);
		list.findViewById(R.id.go).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_event).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.summary).getVisibility());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.export).getVisibility());
	}

	@Test
	public void paymentsCoveringABillLeaveNothingUnpaid() {
		// Loan's two part payments cover its 0.3, and 60 paid on the 50 deposit overpays by 10.
		// Paid shows the sums paid, 0.3 and 60, while both unpaid totals stay at 0 rather than
		// going negative.
		String loan = Bills.add("Loan", "0.3", 1, 2, Bills.date(2024, 3, 5));
		Bills.payPart(loan, "0.1");
		Bills.payPart(loan, "0.2");
		Bills.payPart(Bills.add("Deposit", "50", 2, 2, Bills.date(2024, 3, 6)), "60");

		CustomList list = Robolectric.buildActivity(CustomList.class, Tabs.menu(R.id.menu_custom_list)).setup().get();
		pick(list, R.id.start_date_row, 2024, 2, 1);
		pick(list, R.id.end_date_row, 2024, 2, 31);
		list.findViewById(R.id.go).performClick();
		assertEquals("Payable Paid: $ 0.3", text(list, R.id.paid_payable));
		assertEquals("Payable Unpaid: $ 0", text(list, R.id.unpaid_payable));
		assertEquals("Receivable Paid: $ 60", text(list, R.id.paid_receivables));
		assertEquals("Receivable Unpaid: $ 0", text(list, R.id.unpaid_receivables));
		// Rows show what is overpaid; 0.1 + 0.2 is a hair above 0.3 in floating point.
		ListView rows = list.findViewById(R.id.event_list);
		assertEquals(Arrays.asList("Deposit", "Loan"), titles(list));
		// Deposit shows the 10 overpaid; Loan's excess shows as 0 once formatted.
		assertEquals("+$ 10", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.amount)).getText().toString());
		assertEquals("+$ 0", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.amount)).getText().toString());
	}

	/** Taps a date row and sets the date in the picker it opens; month runs from 0. */
	private static void pick(CustomList list, int row, int year, int month, int day) {
		list.findViewById(row).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date callback posted by the button, so the chosen date is in place
		// before go is pressed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads column 1 of each row's cursor as the title.
	 */
	private static List<String> titles(CustomList list) {
		ListView view = (ListView) list.findViewById(R.id.event_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			titles.add(((Cursor) view.getAdapter().getItem(i)).getString(1));
		return titles;
	}

	private static String text(CustomList list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}
}
