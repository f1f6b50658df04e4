/*
 * Checks the export screen end to end: bills are stored through Bills, Export is started with the
 * options-menu intent, and a grid cell is tapped to pick a format. Documents.answer then answers
 * the document picker so the written file can be read back and compared. The locale and time zone
 * are fixed before each test because the expected text holds US-formatted dates and dollar
 * amounts. With no bills, the screen only shows a toast and starts no picker.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.quavivia.android.bills.trail.db.Event;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;

/** Job 17: Export, from the options menu, writes all bills to a CSV or an HTML file. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	@Before
	public void setUp() {
		// Month names and the dollar format in the expected CSV and HTML assume the US locale.
		Locale.setDefault(Locale.US);
		// The day printed for each stored date depends on the default zone, so it is pinned to
		// keep the expected day strings fixed.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@Test
	public void allBillsGoToCsvAndHtml() throws Exception {
		// Rent is added first but due after Salary, and the CSV lists Salary first, so rows come
		// out in due-date order rather than insertion order.
		String rent = Bills.add("Rent", "100", 1, 1, Bills.date(2024, 3, 5));
		// Category id 1 is printed as Insurance in both exports, so the category column shows the
		// name, not the id.
		Bills.set(rent, Event.CATERGORY_ID, 1);
		Bills.set(rent, Event.PAID_DATE, Bills.date(2024, 3, 6));
		// The comma in this description makes the CSV quote the field, while the HTML cell shows
		// it bare.
		Bills.set(rent, Event.DESCRIPTION, "flat, top floor");
		// An empty description ends the Salary CSV line with a bare trailing comma.
		Bills.set(Bills.add("Salary", "80.5", 2, 2, Bills.date(2024, 2, 28)), Event.DESCRIPTION, "");

		Export export = Robolectric.buildActivity(Export.class, Tabs.menu(R.id.menu_export)).setup().get();
		// Grid position 0 writes CSV: a header line first, and every line, the last included, ends
		// in a newline.
		assertEquals("Event title,Event date,Category,Amount,Status,Paid date,Type,Description\n"
				+ "Salary,28 Feb 2024,,$ 80.5,Unpaid,,Receivable,\n"
				+ "Rent,5 Mar 2024,Insurance,$ 100,Paid,6 Mar 2024,Payable,\"flat, top floor\"\n", save(export, 0, "Bills Monitor Free.csv", "text/csv"));

		// Grid position 1 writes HTML: a heading, a coloured header row, then body rows that
		// alternate white and light grey, starting with white.
		String html = save(export, 1, "Bills Monitor Free.html", "text/html");
		assertTrue(html, html.startsWith("<html><body><center><h1 style='color:#168da5;'>Bills Monitor Free</h1>"));
		assertTrue(html, html.contains("<tr  bgcolor='#168da5' style='color: white;'><td style='border:1px solid #e3e3e3;'><b>Event title</b></td>"));
		String cell = "<td style='border:1px solid #e3e3e3;'>";
		assertTrue(html, html.contains("<tr bgcolor='#ffffff'>" + cell + "Salary</td>" + cell + "28 Feb 2024</td>" + cell + "</td>"));
		assertTrue(html, html.contains("<tr bgcolor='#f6f6f6'>" + cell + "Rent</td>" + cell + "5 Mar 2024</td>" + cell + "Insurance</td>"));
		assertTrue(html, html.contains(cell + "Paid</td>" + cell + "6 Mar 2024</td>" + cell + "Payable</td>" + cell + "flat, top floor</td></tr></table></center></body></html>"));
		assertTrue(html, html.contains("$ 100"));
	}

	@Test
	public void noBillsShowsToastAndSavesNothing() {
		// Built without the menu intent and with no bills stored.
		Export export = Robolectric.buildActivity(Export.class).setup().get();
		click(export, 0);
		// With nothing to export, tapping a format shows the empty-content toast and starts no
		// document picker.
		assertEquals(export.getString(R.string.empty_file_content), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(export).getNextStartedActivity());
	}

	/** Taps a format in the grid and answers the file picker; returns what was written. */
	static String save(Export export, int position, String title, String type) throws Exception {
		// The tap must start the picker before Documents.answer can reply to it.
		click(export, position);
		File file = Documents.answer(export, title, type);
		return new String(Files.readAllBytes(file.toPath()));
	}

	static void click(Export export, int position) {
		GridView grid = (GridView) export.findViewById(R.id.gridview);
		// The position is also passed as the item id the grid's listener receives.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}
}
