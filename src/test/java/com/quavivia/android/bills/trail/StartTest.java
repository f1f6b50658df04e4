/*
 * Seeds three bills, launches Main, and checks the Overview tab's figures and the classes behind
 * tabs 0 to 3. Rent (type 1, status 1) is paid payable, Salary (type 2, status 1) is paid
 * receivable, and Phone (type 1, status 2) is unpaid payable. The balance is 800 - 500 = 300. The
 * same test then prints the visible texts and renders the Overview window to a PNG.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Jobs 1 and 2: the launcher starts its four tabs and Overview shows the database's figures. Also
 * the README's start command: it prints the Overview's texts and writes target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void mainShowsOverviewWithFigures() throws Exception {
		// The asserted amounts, such as "$ 500", are the texts produced under Locale.US.
		Locale.setDefault(Locale.US);
		long now = System.currentTimeMillis();
		Bills.add("Rent", "500", 1, 1, now);
		Bills.add("Salary", "800", 2, 1, now);
		Bills.add("Phone", "40", 1, 2, now);

		Main main = Tabs.main();
		Overview overview = Tabs.<Overview>open(main, 0).get();
		assertEquals("3", text(overview.findViewById(R.id.total_bills)));
		assertEquals("$ 500", text(overview.findViewById(R.id.paid_payable_amount)));
		assertEquals("$ 800", text(overview.findViewById(R.id.paid_receivable_amount)));
		assertEquals("$ 40", text(overview.findViewById(R.id.unpaid_payable_amount)));
		assertEquals("$ 300", text(overview.findViewById(R.id.balance)));
		// Only the ending "3 bills" is checked, and the rest of the line is left open.
		assertTrue(text(overview.findViewById(R.id.currentMonthTextView)).endsWith("3 bills"));

		assertEquals(Summary.class, Tabs.open(main, 1).get().getClass());
		assertEquals(CalendarStyle.class, Tabs.open(main, 2).get().getClass());
		assertEquals(ListStyle.class, Tabs.open(main, 3).get().getClass());

		View screen = overview.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(screen, texts);
		System.out.println(texts);
		// The decor view is measured and laid out at exactly 480 by 800 so that it fills the
		// bitmap of the same size. The class's native graphics mode lets draw produce real pixels.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target directory must exist there.
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Walks the view tree depth-first and skips any view that is not VISIBLE along with its whole
	 * subtree. It appends each non-empty text, on its own line, from a TextView or any subclass
	 * such as a Button.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
