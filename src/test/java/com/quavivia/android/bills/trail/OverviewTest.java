/*
 * Covers the Overview tab: the password dialog that guards it, and the taps that open ViewBills or
 * switch Main's tab. Before each test, one paid payable bill dated now is stored, so the
 * total-bills label reads 1 once the screen is unlocked. The helpers work on the latest dialog
 * from the shadow. One reads its message, and another types into its password field and presses
 * its yes button.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quavivia.android.bills.trail.db.Event;

import java.util.Locale;

/** Job 3, the password gate, and job 2's taps from Overview to ViewBills and the other tabs. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

	@Before
	public void setUp() {
		// The dialog and toast texts are compared in English.
		Locale.setDefault(Locale.US);
		Bills.add("Rent", "500", 1, 1, System.currentTimeMillis());
	}

	@Test
	public void passwordGateAsksChecksAndCloses() {
		// A saved password makes Overview show the gate; the hint is saved so a wrong entry can
		// show it.
		Preferences.savePassword(RuntimeEnvironment.getApplication(), "secret");
		Preferences.savePasswordHint(RuntimeEnvironment.getApplication(), "my cat");
		Main main = Tabs.main();
		Overview overview = Tabs.<Overview>open(main, 0).get();
		// While the gate is up, the total stays empty.
		assertEquals("", total(overview));
		assertEquals("Enter the password", message());

		enter("wrong");
		assertEquals("Incorrect password", message());
		// A wrong password keeps the dialog up, changes its message, and shows the hint in a
		// toast.
		assertEquals("Hint : my cat", ShadowToast.getTextOfLatestToast());
		assertEquals("", total(overview));

		enter("secret");
		// The right password dismisses the dialog and lets the total load.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", total(overview));

		// Opening the tab again brings the gate back; pressing back in it finishes that tab's
		// activity.
		Overview locked = Tabs.<Overview>open(main, 0).get();
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(locked.isFinishing());
	}

	@Test
	public void tapsOpenViewBillsAndTabs() {
		Main main = Tabs.main();
		Overview overview = Tabs.<Overview>open(main, 0).get();
		// The paid payable amount opens ViewBills with type 1 and status 1 as string extras.
		overview.findViewById(R.id.paid_payable_amount).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewBills.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra(Event.TYPE));
		assertEquals("1", intent.getStringExtra(Event.STATUS));
		overview.findViewById(R.id.paid_receivable_amount).performClick();
		// The paid receivable amount sends type 2 instead.
		assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra(Event.TYPE));

		// These two amounts switch Main's tab rather than starting a screen: month receivable goes
		// to tab 3, total bills to tab 1.
		overview.findViewById(R.id.month_receivable_amount).performClick();
		assertEquals(3, main.getTabHost().getCurrentTab());
		overview.findViewById(R.id.total_bills).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());
	}

	private static String total(Overview overview) {
		return ((TextView) overview.findViewById(R.id.total_bills)).getText().toString();
	}

	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checking visibility here makes every message read fail if the dialog has already closed.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.tvmessagedialogtext)).getText().toString();
	}

	private static void enter(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.passwordtext)).setText(password);
		dialog.findViewById(R.id.bmessageDialogYes).performClick();
	}
}
