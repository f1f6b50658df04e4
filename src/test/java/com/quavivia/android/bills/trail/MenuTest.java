/*
 * Checks the options menu of Main's tabs. From Overview, each listed item is visible and starts
 * its screen. From Summary, the help, custom list and lock items act. On the Calendar and List
 * tabs, go-to and today move the shown month. Menus are built with RoboMenu and clicked through
 * the activity's shadow. The started intents are read from Main's shadow, where they appear after
 * a click in a tab.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.db.DateSerializer;

import java.util.Locale;

/**
 * Job 4, the options menu on the tabs, and the screens only the menu reaches: recurring bills,
 * the custom list (job 16) and help (job 24).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void overviewHandsItsItemsToMain() {
		Main main = Tabs.main();
		Activity overview = Tabs.open(main, 0).get();
		// items and screens are parallel arrays: the item at index i must start the screen at
		// index i.
		int[] items = { R.id.menu_add_event, R.id.menu_preferences, R.id.menu_categories, R.id.menu_templates,
				R.id.menu_search, R.id.menu_statistics, R.id.menu_export, R.id.menu_recursive,
				R.id.menu_custom_list, R.id.menu_help };
		Class<?>[] screens = { AddEvent.class, Preferences.class, CategoryList.class, Templates.class,
				Search.class, Statistics.class, Export.class, RecursiveList.class, CustomList.class, Help.class };
		Menu menu = new RoboMenu(overview);
		// Preparing must return true for the menu to show; on Overview it also hides today, go-to
		// and lock.
		assertTrue(overview.onPrepareOptionsMenu(menu));
		assertFalse(menu.findItem(R.id.menu_today).isVisible() || menu.findItem(R.id.menu_goto).isVisible()
				|| menu.findItem(R.id.menu_lock).isVisible());
		for (int i = 0; i < items.length; i++) {
			assertTrue(menu.findItem(items[i]).isVisible());
			// clickMenuItem returns true only when the activity handled the item.
			assertTrue(shadowOf(overview).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void summaryReachesHelpAndCustomListAndLocks() {
		// A saved password gives the lock item something to lock; it is stored before the tabs
		// open.
		Preferences.savePassword(RuntimeEnvironment.getApplication(), "secret");
		Main main = Tabs.main();
		Activity summary = Tabs.open(main, 1).get();

		shadowOf(summary).clickMenuItem(R.id.menu_help);
		// Help is built from the intent Main received and loads its page from the app's asset
		// folder into a WebView.
		Help help = Robolectric.buildActivity(Help.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView content = help.findViewById(R.id.content);
		assertEquals("file:///android_asset/help.html", shadowOf(content).getLastLoadedUrl());

		shadowOf(summary).clickMenuItem(R.id.menu_custom_list);
		Intent intent = shadowOf(main).getNextStartedActivity();
		CustomList customList = Robolectric.buildActivity(CustomList.class, intent).setup().get();
		// The custom list screen titles itself with the custom_list string.
		assertEquals(customList.getString(R.string.custom_list), text(customList, R.id.title));

		shadowOf(summary).clickMenuItem(R.id.menu_lock);
		// Lock finishes the Summary screen.
		assertTrue(summary.isFinishing());
	}

	@Test
	public void calendarAndListGoToAMonthAndBackToToday() {
		// Month names in the label are compared in English.
		Locale.setDefault(Locale.US);
		Main main = Tabs.main();
		// The expected month for today is taken once, from the same date class the screens use.
		DateSerializer now = new DateSerializer();
		String thisMonth = Utils.getMonthAsString(now.getMonth()) + " " + now.getYear();
		// Tabs 2 and 3 both carry a current-month label and the go-to and today items.
		for (int tab = 2; tab <= 3; tab++) {
			Activity screen = Tabs.open(main, tab).get();
			shadowOf(screen).clickMenuItem(R.id.menu_goto);
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePicker months start at 0, so 4 is May, which matches the label asserted below.
			picker.updateDate(2020, 4, 10);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Queued main-thread work is run before the label is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("May 2020", text(screen, R.id.currentMonth));

			// Today returns the label to the current month.
			shadowOf(screen).clickMenuItem(R.id.menu_today);
			assertEquals(thisMonth, text(screen, R.id.currentMonth));
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
