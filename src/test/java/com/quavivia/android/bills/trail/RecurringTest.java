/*
 * Drives the recurring-bill flow through the real screens under Robolectric. openList goes from
 * Main's first tab through the options menu to RecursiveList, and add presses its add button to
 * reach AddRecursiveEvent. Each test then fills the form with the Forms helpers and checks the
 * results through the content provider rather than the screens: RecursiveEvent rows for the series
 * and Event rows for the bills it generates. The second test inserts a Template row directly so
 * that the form's template picker has something to choose.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quavivia.android.bills.trail.add.AddRecursiveEvent;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.db.RecursiveEvent;
import com.quavivia.android.bills.trail.db.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Job 11: recurring bills, from Main's menu through RecursiveList to AddRecursiveEvent. */
@RunWith(RobolectricTestRunner.class)
public class RecurringTest {

	/**
	 * Bill dates are stored as millisecond values and read back through DateSerializer. Pinning
	 * the default zone and locale keeps the dates typed into the form and the dates read back on
	 * the same calendar in every run.
	 */
	@Before
	public void pin() {
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@Test
	public void monthlySeriesGeneratesItsBillsAndRefusesAnEarlyEnd() {
		ActivityController<RecursiveList> list = openList();
		AddRecursiveEvent form = add(list);
		assertEquals(View.VISIBLE, form.findViewById(R.id.saveandnew).getVisibility());
		Forms.type(form, R.id.event_title, "Rent");
		Forms.type(form, R.id.amount, "500");
		// Month arguments are zero-based, as in Calendar, so 0 is January. The series therefore
		// starts on 31 January 2025, and this first end date, 1 January, falls before it.
		Forms.date(form, R.id.event_date, 2025, 0, 31);
		Forms.date(form, R.id.end_date, 2025, 0, 1);
		Forms.click(form, R.id.save);
		// An end date earlier than the start must be refused with a toast and nothing inserted,
		// which the empty RecursiveEvent query confirms.
		assertEquals(form.getString(R.string.invalid_end_date), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Forms.rows(RecursiveEvent.CONTENT_URI, null).size());

		// With the end moved to 30 April, save-and-new must both save and finish the form. A fresh
		// AddRecursiveEvent with an empty title takes its place.
		Forms.date(form, R.id.end_date, 2025, 3, 30);
		Forms.click(form, R.id.saveandnew);
		assertTrue(form.isFinishing());
		assertEquals("", Forms.text(Forms.next(AddRecursiveEvent.class).get(), R.id.event_title));

		ContentValues series = Forms.rows(RecursiveEvent.CONTENT_URI, null).get(0);
		assertEquals("4", series.getAsString(RecursiveEvent.RECURSIVE_TYPE));
		List<String> dates = new ArrayList<>();
		// Only bills whose RECURSIVE_ID equals the new series' _id are read. The selection is
		// concatenated from a numeric id that came from the provider.
		for (ContentValues bill : Forms.rows(Event.CONTENT_URI, Event.RECURSIVE_ID + " = " + series.getAsString("_id"))) {
			DateSerializer date = new DateSerializer(bill.getAsLong(Event.EVENT_DATE));
			dates.add(date.getDay() + "/" + (date.getMonth() + 1) + " " + bill.getAsString(Event.STATUS));
		}
		// A start on the 31st falls back to each shorter month's last day and returns to the 31st
		// in March: 31 Jan, 28 Feb (2025 is not a leap year), 31 Mar and 30 Apr, with the end date
		// itself included. Every generated bill carries status 2.
		assertEquals(List.of("31/1 2", "28/2 2", "31/3 2", "30/4 2"), dates);
	}

	@Test
	public void seriesIsEditedFromATemplateViewedAndDeleted() {
		// Inserted straight through the content resolver so that the series form's template dialog
		// lists Gym, with amount 45 and auto-pay set.
		ContentValues template = new ContentValues();
		template.put(Template.TITLE, "Gym");
		template.put(Template.AMOUNT, "45");
		template.put(Template.TYPE, 1);
		template.put(Template.IS_AUTO_PAY, 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Template.CONTENT_URI, template);
		ActivityController<RecursiveList> list = openList();
		AddRecursiveEvent form = add(list);
		Forms.type(form, R.id.event_title, "Club");
		Forms.date(form, R.id.event_date, 2030, 0, 10);
		Forms.date(form, R.id.end_date, 2030, 2, 10);
		Forms.click(form, R.id.save);
		// Going back after saving returns to the list so that the new Club row can be picked for
		// editing.
		Forms.back(list);

		Forms.pick((ListView) list.get().findViewById(R.id.list), "Club");
		form = Forms.next(AddRecursiveEvent.class).get();
		// Opening an existing series shows Update on the save button, which marks the form as
		// editing rather than adding.
		assertEquals(form.getString(R.string.update), Forms.text(form, R.id.save));
		Forms.click(form, R.id.template);
		// Picking the Gym template fills the form from it, replacing the Club title and ticking
		// auto-pay. The dates are set again before saving.
		Forms.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), "Gym");
		assertTrue(((CheckBox) form.findViewById(R.id.auto_pay)).isChecked());
		Forms.date(form, R.id.event_date, 2030, 0, 10);
		Forms.date(form, R.id.end_date, 2030, 2, 10);
		Forms.click(form, R.id.save);

		// Updating must keep a single series and rewrite its bills. 10 January to 10 March 2030
		// gives three bills, each with the template's title, amount and auto-pay, and each
		// pointing at the same series _id.
		List<ContentValues> series = Forms.rows(RecursiveEvent.CONTENT_URI, null);
		assertEquals(1, series.size());
		String id = series.get(0).getAsString("_id");
		List<ContentValues> bills = Forms.rows(Event.CONTENT_URI, null);
		assertEquals(3, bills.size());
		for (ContentValues bill : bills) {
			assertEquals("Gym", bill.getAsString(Event.TITLE));
			assertEquals("45", bill.getAsString(Event.AMOUNT));
			assertEquals("1", bill.getAsString(Event.IS_AUTO_PAY));
			assertEquals(id, bill.getAsString(Event.RECURSIVE_ID));
		}

		Forms.back(list);
		Forms.pick((ListView) list.get().findViewById(R.id.list), "Gym");
		form = Forms.next(AddRecursiveEvent.class).get();
		// The overflow menu's bills entry opens ViewBills, which lists the series' three bills.
		// Its delete entry removes the series together with every bill it generated.
		Forms.overflow(form, form.getString(R.string.menu_bills));
		ViewBills view = Forms.next(ViewBills.class).get();
		assertEquals(3, ((ListView) view.findViewById(R.id.event_list)).getAdapter().getCount());
		Forms.overflow(form, form.getString(R.string.menu_delete));
		assertEquals(0, Forms.rows(RecursiveEvent.CONTENT_URI, null).size());
		assertEquals(0, Forms.rows(Event.CONTENT_URI, null).size());
	}

	/**
	 * Returns the controller rather than the activity so that callers can drive RecursiveList's
	 * lifecycle, as add does when it pauses and stops the list.
	 */
	private static ActivityController<RecursiveList> openList() {
		Activity overview = Tabs.open(Tabs.main(), 0).get();
		shadowOf(overview).clickMenuItem(R.id.menu_recursive);
		return Forms.next(RecursiveList.class);
	}

	private static AddRecursiveEvent add(ActivityController<RecursiveList> list) {
		Forms.click(list.get(), R.id.add_to_list);
		// Pausing and stopping the list puts it behind the form, as on a device, before the form
		// is taken from the next started activity.
		list.pause().stop();
		return Forms.next(AddRecursiveEvent.class).get();
	}
}
