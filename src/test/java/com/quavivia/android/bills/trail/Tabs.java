package com.quavivia.android.bills.trail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's TabHost only records the tab specs, so this starts a tab's activity from Main's
 * spec, with Main as its parent, the way the TabHost does on a device.
 */
final class Tabs {
	static Main main() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> open(Main main, int tab) {
		TabHost host = main.getTabHost();
		host.setCurrentTab(tab);
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<T> controller;
		try {
			controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", main);
		controller.create();
		ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", main);
		shadowOf(controller.get()).setParent(main);
		shadowOf(main).setCurrentActivity(controller.get());
		return controller.start().postCreate(null).resume().visible();
	}

	/** A context menu item for a row, as the list hands it to onContextItemSelected. */
	static MenuItem contextItem(int id, final ContextMenu.ContextMenuInfo info) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	/** A list row's context-menu item, as the menu hands it to onContextItemSelected. */
	static MenuItem rowItem(int itemId, long rowId) {
		return contextItem(itemId, new AdapterView.AdapterContextMenuInfo(null, 0, rowId));
	}

	/** Sets the date on the date picker dialog shown last and confirms it. */
	static void pickDate(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen the app asked for last, after checking that it is the expected one. */
	static <T extends Activity> T next(Class<T> screen) {
		return Forms.next(screen).get();
	}

	/** Chooses an options menu item on the Overview tab, as the user does, and returns the intent it starts. */
	static Intent menu(int item) {
		Main main = main();
		Activity overview = open(main, 0).get();
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		shadowOf(overview).clickMenuItem(item);
		return shadowOf(main).getNextStartedActivity();
	}
}
