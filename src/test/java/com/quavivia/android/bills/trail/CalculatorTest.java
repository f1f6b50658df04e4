/*
 * Checks the round trip between the bill form's amount field and the calculator: the form hands
 * the amount over with a dot decimal, the calculator computes on it, and its value is written back
 * in the locale's format. A second test covers division by zero, which shows an error text and
 * blocks returning a value until a new number is entered.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.calc.Calculator;

import java.util.ArrayList;
import java.util.Locale;

/** Job 9: the amount icon opens the calculator, and the value computed there comes back. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * Tests change the default locale, so it is set back to US after each one to keep later tests
	 * formatting amounts as they expect.
	 */
	@After
	public void resetLocale() {
		Locale.setDefault(Locale.US);
	}

	@Test
	public void valueComputedFromTheAmountComesBackInTheLocaleFormat() {
		// The German locale uses a decimal comma, so "12,5" typed in the form must reach the
		// calculator's amount extra as "12.5".
		Locale.setDefault(Locale.GERMANY);
		AddEvent form = Robolectric.buildActivity(AddEvent.class).setup().get();
		Forms.type(form, R.id.amount, "12,5");
		Forms.click(form, R.id.amount_icon);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("12.5", started.getStringExtra("amount"));

		Calculator calculator = Robolectric.buildActivity(Calculator.class, started).setup().get();
		assertEquals("12.5", Forms.text(calculator, R.id.calc_display));
		// 12.5 ÷ 4 is 3.125, and adding 1 makes 4.125.
		press(calculator, "÷", "4", "+", "1", "=");
		assertEquals("4.125", Forms.text(calculator, R.id.calc_display));
		// 4.125 × 2 is 8.25, which Use value returns with result code 1889.
		press(calculator, "×", "2", "Use value");
		assertEquals(1889, shadowOf(calculator).getResultCode());

		// The calculator's result is handed to the form by hand, and the form shows 8.25 with the
		// German comma.
		shadowOf(form).receiveResult(started, 1889, shadowOf(calculator).getResultIntent());
		assertEquals("8,25", Forms.text(form, R.id.amount));
	}

	@Test
	public void divisionByZeroShowsAnErrorAndReturnsNothing() {
		Calculator calculator = Robolectric.buildActivity(Calculator.class).setup().get();
		press(calculator, "7", "÷", "0", "=");
		assertEquals(calculator.getString(R.string.calc_error), Forms.text(calculator, R.id.calc_display));
		// After the error, pressing 3 starts a new number, and Use value returns it.
		press(calculator, "3", "Use value");
		assertEquals("3", shadowOf(calculator).getResultIntent().getStringExtra("value"));

		calculator = Robolectric.buildActivity(Calculator.class).setup().get();
		// With the error still shown, Use value leaves the calculator open and returns nothing.
		press(calculator, "5", "÷", "0", "Use value");
		assertFalse(calculator.isFinishing());
	}

	/**
	 * findViewsWithText matches any text containing the key, ignoring case, so only buttons whose
	 * label equals the key exactly are clicked.
	 */
	private static void press(Activity calculator, String... keys) {
		for (String key : keys) {
			ArrayList<View> found = new ArrayList<>();
			calculator.getWindow().getDecorView().findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
			for (View view : found)
				if (view instanceof Button && ((Button) view).getText().toString().equals(key))
					view.performClick();
		}
	}
}
