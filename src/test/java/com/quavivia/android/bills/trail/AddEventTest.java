/*
 * Drives the bill form end to end under Robolectric. Each test opens AddEvent from the List tab,
 * either through the add button or by picking a row, works the form with the Forms helpers, then
 * checks the rows in the Event content provider. The tests cover a new bill with its title check
 * and paid-date row; editing with the phone field, the dial and share intents, and deletion; and
 * filling the form from a template and from a category chosen in dialogs.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quavivia.android.bills.trail.add.AddCategory;
import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.add.AddTemplate;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Job 8: adding and editing a bill in AddEvent, reached from the List tab. */
@RunWith(RobolectricTestRunner.class)
public class AddEventTest {

	/**
	 * The US locale and UTC keep text formatting and serialized dates the same on every machine,
	 * so the expected DateSerializer values match what the form stores.
	 */
	@Before
	public void pin() {
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@Test
	public void newBillIsSavedWithItsFieldsAndNeedsATitle() {
		Main main = Tabs.main();
		// Tab 3 is ListStyle, the fourth tab Main adds.
		Tabs.open(main, 3).get().findViewById(R.id.add).performClick();
		AddEvent form = Forms.next(AddEvent.class).get();
		assertEquals(View.GONE, form.findViewById(R.id.ph_number_row).getVisibility());

		// Saving without a title must only show the no-title toast and leave the form open.
		Forms.click(form, R.id.save);
		assertEquals(form.getString(R.string.no_event_title), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		Forms.type(form, R.id.event_title, "Salary");
		Forms.type(form, R.id.amount, "1250.5");
		Forms.type(form, R.id.reference_no, "R-7");
		((Spinner) form.findViewById(R.id.type)).setSelection(1);
		((Spinner) form.findViewById(R.id.task_status)).setSelection(1);
		// Idling the main looper lets the spinners' selection callbacks run before the paid-date
		// row's visibility is checked.
		shadowOf(form.getMainLooper()).idle();
		assertEquals(View.VISIBLE, form.findViewById(R.id.event_done_row).getVisibility());
		Forms.date(form, R.id.event_date, 2030, 4, 20);
		Forms.date(form, R.id.event_done_date, 2030, 4, 18);
		Forms.click(form, R.id.save);
		assertTrue(form.isFinishing());

		List<ContentValues> bills = Forms.rows(Event.CONTENT_URI, null);
		assertEquals(1, bills.size());
		ContentValues bill = bills.get(0);
		assertEquals("Salary", bill.getAsString(Event.TITLE));
		assertEquals("1250.5", bill.getAsString(Event.AMOUNT));
		// Spinner positions are not stored as they are: type position 1 is saved as 2, while
		// status position 1 is saved as 1; REMIND_BEFORE, never touched here, is expected to be 2.
		assertEquals("2", bill.getAsString(Event.TYPE));
		assertEquals("1", bill.getAsString(Event.STATUS));
		assertEquals("R-7", bill.getAsString(Event.REFERENCE_NUMBER));
		assertEquals("2", bill.getAsString(Event.REMIND_BEFORE));
		assertEquals(new DateSerializer(2030, 4, 20, 0, 0).getSerializedDate(), (long) bill.getAsLong(Event.EVENT_DATE));
		assertEquals(new DateSerializer(2030, 4, 18, 0, 0).getSerializedDate(), (long) bill.getAsLong(Event.PAID_DATE));
	}

	@Test
	public void rowOpensTheBillToEditDialShareAndDelete() {
		// Turning on the phone-number preference before the form opens is what makes ph_number_row
		// visible in this test, unlike in the first.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.preference_bill_ph_number), true).commit();
		String id = Bills.add("Phone", "40", 1, 2, System.currentTimeMillis());
		Main main = Tabs.main();
		Forms.pick((ListView) Tabs.open(main, 3).get().findViewById(R.id.event_list), "Phone");
		AddEvent form = Forms.next(AddEvent.class).get();
		assertEquals("40", Forms.text(form, R.id.amount));
		assertEquals(form.getString(R.string.update), Forms.text(form, R.id.save));
		assertEquals(View.VISIBLE, form.findViewById(R.id.ph_number_row).getVisibility());

		Forms.type(form, R.id.ph_number, "555 0100");
		Forms.click(form, R.id.ph_icon);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The space in the typed number is percent-encoded in the tel URI.
		assertEquals("tel:555%200100", dial.getDataString());

		Forms.type(form, R.id.event_title, "Phone bill");
		Forms.click(form, R.id.save);
		List<ContentValues> bills = Forms.rows(Event.CONTENT_URI, null);
		assertEquals(1, bills.size());
		// The same _id and a single row show that saving an opened bill updates it rather than
		// inserting a copy.
		assertEquals(id, bills.get(0).getAsString("_id"));
		assertEquals("Phone bill", bills.get(0).getAsString(Event.TITLE));
		assertEquals("555 0100", bills.get(0).getAsString(Event.PH_NUMBER));

		// A fresh AddEvent is built from the same intent, so the share text below reflects the
		// saved title and number.
		form = Robolectric.buildActivity(AddEvent.class, form.getIntent()).setup().get();
		Forms.overflow(form, form.getString(R.string.menu_share));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Phone bill", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Amount : 40\n"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Ph Number : 555 0100\n"));

		Forms.overflow(form, form.getString(R.string.menu_delete));
		assertTrue(form.isFinishing());
		assertEquals(0, Forms.rows(Event.CONTENT_URI, null).size());
	}

	@Test
	public void templateAndCategoryDialogsFillTheForm() {
		Main main = Tabs.main();
		Tabs.open(main, 3).get().findViewById(R.id.add).performClick();
		AddEvent form = Forms.next(AddEvent.class).get();

		Forms.click(form, R.id.template);
		// add_to_list in the template dialog opens AddTemplate; saving there creates the Water
		// template that the dialog lists next.
		ShadowDialog.getLatestDialog().findViewById(R.id.add_to_list).performClick();
		AddTemplate template = Forms.next(AddTemplate.class).get();
		Forms.type(template, R.id.event_title, "Water");
		Forms.type(template, R.id.amount, "30");
		((Spinner) template.findViewById(R.id.type)).setSelection(1);
		Forms.click(template, R.id.save);

		Forms.click(form, R.id.template);
		Forms.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), "Water");
		assertEquals("Water", Forms.text(form, R.id.event_title));
		assertEquals("30", Forms.text(form, R.id.amount));
		assertEquals(1, ((Spinner) form.findViewById(R.id.type)).getSelectedItemPosition());

		Forms.click(form, R.id.category_name);
		ShadowDialog.getLatestDialog().findViewById(R.id.add_to_list).performClick();
		assertEquals(AddCategory.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		// The category dialog is still the latest one after AddCategory starts, and the test
		// expects an existing category named Tax, stored below as category id 2.
		Forms.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), "Tax");
		assertEquals("Tax", Forms.text(form, R.id.category_name));
		Forms.click(form, R.id.save);

		ContentValues bill = Forms.rows(Event.CONTENT_URI, null).get(0);
		assertEquals("Water", bill.getAsString(Event.TITLE));
		assertEquals("2", bill.getAsString(Event.TYPE));
		assertEquals("2", bill.getAsString(Event.CATERGORY_ID));
	}
}
