/*
 * Drives the password screen through three openings in one test: setting a first password,
 * changing it, and removing it. Each outcome is checked by the latest toast and by what
 * Preferences then returns. Each opening builds a fresh activity, so state carries between them
 * only through the stored password and hint. Setting and changing go through enter, which fills
 * the three fields and presses save; removal instead types the old password and presses cancel.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.quavivia.android.bills.trail.add.AddPassword;

/** Job 25: AddPassword, started directly as the full-version gate keeps it from Preferences. */
@RunWith(RobolectricTestRunner.class)
public class AddPasswordTest {

	@Test
	public void passwordIsSetChangedAndRemoved() {
		Context app = RuntimeEnvironment.getApplication();
		AddPassword screen = Robolectric.buildActivity(AddPassword.class).setup().get();
		// With no stored password yet, the old-password row is hidden, so the first attempts pass
		// an empty old password.
		assertEquals(View.GONE, screen.findViewById(R.id.old_password_row).getVisibility());
		// Three letters fail the length check. The next five-letter attempt gets the mismatch
		// message instead, so five letters pass the length rule.
		enter(screen, "", "abc", "abc", R.string.newpassword_length);
		enter(screen, "", "abcde", "abcdf", R.string.newpassword_match);
		// The hint typed here is stored with the password and shows up prefilled on the second
		// opening.
		Forms.type(screen, R.id.hint, "five letters");
		enter(screen, "", "abcde", "abcde", R.string.newpassword_updated);
		assertTrue(screen.isFinishing());
		assertEquals("abcde", Preferences.getPassword(app));

		// Once a password exists, the save button carries the change_password label.
		screen = Robolectric.buildActivity(AddPassword.class).setup().get();
		assertEquals(app.getString(R.string.change_password), Forms.text(screen, R.id.save));
		assertEquals("five letters", Forms.text(screen, R.id.hint));
		// A wrong old password shows the incorrect message and keeps the screen open, leaving the
		// stored password as it was.
		enter(screen, "abcdx", "fghij", "fghij", R.string.incorrect_oldpassword);
		assertFalse(screen.isFinishing());
		enter(screen, "abcde", "fghij", "fghij", R.string.newpassword_updated);
		assertEquals("fghij", Preferences.getPassword(app));

		screen = Robolectric.buildActivity(AddPassword.class).setup().get();
		Forms.type(screen, R.id.old_password, "abcde");
		// Cancel removes the password only when the typed old password matches. A wrong one shows
		// the same incorrect message as a failed change.
		Forms.click(screen, R.id.cancel);
		assertEquals(app.getString(R.string.incorrect_oldpassword), ShadowToast.getTextOfLatestToast());
		Forms.type(screen, R.id.old_password, "fghij");
		Forms.click(screen, R.id.cancel);
		assertEquals(app.getString(R.string.password_removed), ShadowToast.getTextOfLatestToast());
		assertNull(Preferences.getPassword(app));
		assertNull(Preferences.getPasswordHint(app));
	}

	/**
	 * Every field is typed on each call, even the hidden old one, so values left from a previous
	 * attempt are always overwritten before saving.
	 */
	private static void enter(AddPassword screen, String old, String password, String again, int message) {
		Forms.type(screen, R.id.old_password, old);
		Forms.type(screen, R.id.new_password, password);
		Forms.type(screen, R.id.new_password_again, again);
		Forms.click(screen, R.id.save);
		assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
	}
}
