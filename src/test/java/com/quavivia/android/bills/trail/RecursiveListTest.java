/*
 * Checks RecursiveList end to end. A series added through Bills.addSeries appears as a row, the
 * add button starts AddRecursiveEvent without an _id extra, and both a row click and the context
 * menu's edit pass that series' _id. The context delete is followed by running the main looper,
 * after which the list has no rows.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.quavivia.android.bills.trail.add.AddRecursiveEvent;

import java.util.Arrays;
import java.util.Collections;

/** Job 11 from the app: the recurring-bills list, reached from the menu, with add, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class RecursiveListTest {

	@Test
	public void listsSeriesAndAddsEditsDeletes() {
		String id = Bills.addSeries("Gym", "30");
		Main main = Tabs.main();
		shadowOf(Tabs.open(main, 0).get()).clickMenuItem(R.id.menu_recursive);
		RecursiveList screen = Tabs.next(RecursiveList.class);
		ListView rows = screen.findViewById(R.id.list);
		assertEquals(Arrays.asList("Gym"), Bills.titles(rows));

		screen.findViewById(R.id.add_to_list).performClick();
		// A new series is started without an _id extra, while both edit paths below must pass one.
		assertFalse(Tabs.next(AddRecursiveEvent.class).getIntent().hasExtra("_id"));

		// The row click must open the form already loaded with the series, as its Gym title shows.
		rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
		AddRecursiveEvent edit = Tabs.next(AddRecursiveEvent.class);
		assertEquals(id, edit.getIntent().getStringExtra("_id"));
		assertEquals("Gym", ((EditText) edit.findViewById(R.id.event_title)).getText().toString());
		// The context edit goes through onContextItemSelected with a menu item carrying the series
		// id. The intent it starts is read straight from the application's shadow.
		screen.onContextItemSelected(Tabs.rowItem(R.id.context_edit, Long.parseLong(id)));
		assertEquals(id, next().getStringExtra("_id"));

		screen.onContextItemSelected(Tabs.rowItem(R.id.context_delete, Long.parseLong(id)));
		// The list's refresh after the delete is only visible once the main looper has run its
		// pending work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), Bills.titles(rows));
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
