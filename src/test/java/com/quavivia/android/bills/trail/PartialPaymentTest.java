/*
 * Walks one bill of 100 through partial payments. The bill form opens the payment list, and
 * payments are added, edited and deleted in their own forms. After each return, the form's pending
 * label and the stored bill row are checked. Screens are moved through their lifecycle by hand:
 * each is paused and stopped before the next screen starts, and Forms.back requeries its cursors
 * and restarts it, so each screen sees what it would on coming back.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.add.AddPartialPayment;
import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.db.PartialPayment;

import java.util.Locale;

/** Job 10: partial payments of a bill, from its form; the bill turns paid when they cover it. */
@RunWith(RobolectricTestRunner.class)
public class PartialPaymentTest {

	@Test
	public void paymentsAreAddedEditedDeletedAndPayTheBill() {
		Locale.setDefault(Locale.US);
		// Loan is a payable bill of 100, still unpaid (status 2).
		String id = Bills.add("Loan", "100", 1, 2, System.currentTimeMillis());
		ActivityController<AddEvent> bill = Robolectric.buildActivity(AddEvent.class,
				new Intent().putExtra("_id", id)).setup();
		Forms.click(bill.get(), R.id.partial_payment);
		// Stopped so Forms.back can restart it after the payment list returns.
		bill.pause().stop();
		ActivityController<PartialPaymentList> list = Forms.next(PartialPaymentList.class);

		add(list, "30");
		Forms.back(bill);
		// 30 of 100 paid leaves 70 pending.
		assertEquals("Pending $ 70 more", Forms.text(bill.get(), R.id.pending_payment));
		bill.pause().stop();
		// The row is read after the form pauses; with only 30 of 100 paid, the status stays 2.
		assertEquals("2", Forms.rows(Event.CONTENT_URI, null).get(0).getAsString(Event.STATUS));

		// Opens the 30 payment and changes it to 40.
		Forms.pick((ListView) list.get().findViewById(R.id.list), "$ 30");
		AddPartialPayment payment = Forms.next(AddPartialPayment.class).get();
		Forms.type(payment, R.id.amount, "40");
		Forms.click(payment, R.id.save);
		add(list, "60");
		// 40 plus 60 makes 100; the list still holds two rows, so the edit replaced the first
		// payment rather than adding one.
		assertEquals(2, ((ListView) list.get().findViewById(R.id.list)).getAdapter().getCount());

		Forms.back(bill);
		// Payments covering the full amount show Paid Total Amount.
		assertEquals("Paid Total Amount", Forms.text(bill.get(), R.id.pending_payment));
		bill.pause();
		ContentValues paid = Forms.rows(Event.CONTENT_URI, null).get(0);
		assertEquals("1", paid.getAsString(Event.STATUS));
		// The stored row turns status 1 and keeps the paid amount as a decimal, 100.0.
		assertEquals("100.0", paid.getAsString(Event.PAID_AMOUNT));

		Forms.pick((ListView) list.get().findViewById(R.id.list), "$ 60");
		payment = Forms.next(AddPartialPayment.class).get();
		// Delete sits in the overflow popup that the payment form's header opens.
		Forms.overflow(payment, payment.getString(R.string.menu_delete));
		assertTrue(payment.isFinishing());
		// Deleting the 60 payment leaves the single 40 one.
		assertEquals("40", Forms.rows(PartialPayment.CONTENT_URI, null).get(0).getAsString(PartialPayment.AMOUNT));
		assertEquals(1, Forms.rows(PartialPayment.CONTENT_URI, null).size());

		// With the last payment gone the form no longer counts any as paid.
		bill.stop();
		Forms.pick((ListView) list.get().findViewById(R.id.list), "$ 40");
		payment = Forms.next(AddPartialPayment.class).get();
		Forms.overflow(payment, payment.getString(R.string.menu_delete));
		Forms.back(bill);
		// With no payments left, the pending label is empty.
		assertEquals("", Forms.text(bill.get(), R.id.pending_payment));
		// Saving writes status 2 and a paid amount of 0.0 back to the bill.
		Forms.click(bill.get(), R.id.save);
		paid = Forms.rows(Event.CONTENT_URI, null).get(0);
		assertEquals("2", paid.getAsString(Event.STATUS));
		assertEquals("0.0", paid.getAsString(Event.PAID_AMOUNT));
	}

	/** Adds a payment from the list's add button and comes back to the list. */
	private static void add(ActivityController<PartialPaymentList> list, String amount) {
		Forms.click(list.get(), R.id.add_to_list);
		// The list is stopped here so Forms.back can restart it once the payment is saved.
		list.pause().stop();
		AddPartialPayment payment = Forms.next(AddPartialPayment.class).get();
		Forms.type(payment, R.id.amount, amount);
		Forms.click(payment, R.id.save);
		// Saving finishes the payment form.
		assertTrue(payment.isFinishing());
		// Requeries the list's cursors and restarts it so the adapter counts the new payment.
		Forms.back(list);
	}
}
