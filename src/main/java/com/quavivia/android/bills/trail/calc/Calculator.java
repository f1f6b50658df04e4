package com.quavivia.android.bills.trail.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.Utils;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A four-function calculator. The "amount" extra, with '.' as its decimal point, is the starting
 * value. The use button returns the result as a plain String with '.' in the "value" extra, under
 * result code 1889.
 */
public class Calculator extends Activity {

	TextView display;
	// entry holds the number being typed, empty when none; total holds the result so far.
	String entry = "";
	BigDecimal total = BigDecimal.ZERO;
	char operator = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
		display = (TextView) findViewById(R.id.calc_display);

		String amount = getIntent().getStringExtra("amount");
		if (amount != null) {
			try {
				total = new BigDecimal(amount);
			} catch (NumberFormatException e) {
				total = BigDecimal.ZERO;
			}
		}
		show();
	}

	/** Every key but the use button: digits, '.', the four operators, '=' and 'C'. */
	public void onKey(View v) {
		char key = ((Button) v).getText().charAt(0);
		if (Character.isDigit(key)) {
			entry = entry.equals("0") ? "" + key : entry + key;
		} else if (key == '.') {
			if (entry.indexOf('.') < 0)
				entry = (entry.length() == 0 ? "0" : entry) + ".";
		} else if (key == 'C') {
			entry = "";
			total = BigDecimal.ZERO;
			operator = 0;
		} else {
			if (!calculate())
				return;
			operator = key == '=' ? 0 : key;
		}
		show();
	}

	public void useValue(View v) {
		if (!calculate())
			return;
		operator = 0;
		setResult(Utils.CALC_RESPONSE, new Intent().putExtra(Utils.CALC_VALUE,
				total.stripTrailingZeros().toPlainString()));
		finish();
	}

	/**
	 * Applies the pending operator to the typed number. A division by zero clears the calculator,
	 * shows an error and returns false.
	 */
	private boolean calculate() {
		if (entry.length() == 0)
			return true;
		BigDecimal number = new BigDecimal(entry);
		entry = "";
		if (operator == '+') {
			total = total.add(number);
		} else if (operator == '-') {
			total = total.subtract(number);
		} else if (operator == '\u00d7') {
			total = total.multiply(number);
		} else if (operator == '\u00f7') {
			if (number.signum() == 0) {
				total = BigDecimal.ZERO;
				operator = 0;
				display.setText(R.string.calc_error);
				return false;
			}
			total = total.divide(number, MathContext.DECIMAL64);
		} else {
			total = number;
		}
		return true;
	}

	private void show() {
		display.setText(entry.length() > 0 ? entry : total.stripTrailingZeros().toPlainString());
	}
}
