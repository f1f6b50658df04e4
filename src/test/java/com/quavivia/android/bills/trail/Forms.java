package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Drives the forms the way a user does: the screen the app started, typing, list rows, rows in the DB. */
final class Forms {

	/** Sets up the activity that the app started last, from the intent it started it with. */
	static <T extends Activity> ActivityController<T> next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Comes back to a stopped screen. Robolectric keeps the managed cursors to itself, so they are
	 * requeried here, as Android does when a screen restarts.
	 */
	@SuppressWarnings("deprecation")
	static void back(ActivityController<?> screen) {
		for (Cursor cursor : shadowOf(screen.get()).getManagedCursors())
			cursor.requery();
		screen.restart().start().resume();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Opens the date picker of a form's date field and sets the date (month 0 to 11). */
	static void date(Activity form, int field, int year, int month, int day) {
		click(form, field);
		Tabs.pickDate(year, month, day);
	}

	/** Clicks the row of the list that shows the given text. */
	static void pick(ListView list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (shows(row, text)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		fail("no row shows " + text + " of " + adapter.getCount());
	}

	/** Clicks an entry of the overflow popup that the header's add button opens in edit mode. */
	static void overflow(Activity activity, String entry) {
		click(activity, R.id.add);
		pick((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	static List<ContentValues> rows(Uri uri, String where) {
		List<ContentValues> rows = new ArrayList<>();
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, null, "_id")) {
			while (cursor.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, row);
				rows.add(row);
			}
		}
		return rows;
	}
}
