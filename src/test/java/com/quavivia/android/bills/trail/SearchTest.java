/*
 * Opens Search from the menu of tab 2 and checks the live filter over titles and descriptions,
 * which here matches "rent" against "Rent" regardless of case. It also checks the count line,
 * opening a result, a context delete, the empty view, a menu entry and the clear button, all on
 * one screen built through the real navigation.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.db.Event;

import java.util.Arrays;
import java.util.Collections;

/** Job 15: live search in titles and descriptions with its count, clear, open and delete. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void typingFiltersTitlesAndDescriptions() {
		long now = System.currentTimeMillis();
		Bills.add("Rent", "500", 1, 2, now);
		String water = Bills.add("Water", "20", 1, 2, now);
		// Water matches "rent" only through this description, which shows that descriptions are
		// searched too.
		Bills.set(water, Event.DESCRIPTION, "shared with the rented flat");
		Bills.add("Phone", "40", 1, 2, now);
		shadowOf(Tabs.open(Tabs.main(), 2).get()).clickMenuItem(R.id.menu_search);
		Search search = Tabs.next(Search.class);
		EditText box = search.findViewById(R.id.search);
		ListView rows = search.findViewById(R.id.event_list);
		TextView count = search.findViewById(R.id.search_count);

		box.setText("rent");
		// "rent" matches Rent by its title and Water by its description, in that order, so the
		// count reads "2 Events".
		assertEquals(Arrays.asList("Rent", "Water"), Bills.titles(rows));
		assertEquals("2 Events", count.getText().toString());

		rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
		// Clicking the second result opens AddEvent with Water's _id.
		assertEquals(water, Tabs.next(AddEvent.class).getIntent().getStringExtra(Event._ID));

		search.onContextItemSelected(Tabs.rowItem(R.id.context_delete, Long.parseLong(water)));
		// The delete refreshes the results through the main looper, leaving only Rent and a
		// singular "1 Event".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Rent"), Bills.titles(rows));
		assertEquals("1 Event", count.getText().toString());

		box.setText("gas");
		assertEquals(Collections.emptyList(), Bills.titles(rows));
		// With no match, the count reads "No bills" and the no_event view is shown. Clearing the
		// box later hides it and empties the count.
		assertEquals("No bills", count.getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_event).getVisibility());

		// Search has no parent to hand its options menu to, and still starts each screen.
		shadowOf(search).clickMenuItem(R.id.menu_categories);
		Tabs.next(CategoryList.class);

		search.findViewById(R.id.clear_search_box).performClick();
		assertEquals("", box.getText().toString());
		assertEquals("", count.getText().toString());
		assertEquals(View.GONE, search.findViewById(R.id.no_event).getVisibility());
	}
}
