/*
 * Walks one category through its whole life in a single test. It is opened from the calendar tab's
 * menu, added with a colour from the picker, renamed against duplicates, and given a bill. Then
 * its bills are viewed and it is deleted, and finally deleting the last category is refused. Each
 * screen is taken from the started-activity queue by Forms.next, and reopen goes back to the same
 * list controller before picking a category. Stored results are read through Forms.rows on the
 * provider.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quavivia.android.bills.trail.add.AddCategory;
import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Job 13: categories, from the Calendar tab's menu. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	@Test
	public void categoryIsAddedWithAColourEditedViewedAndDeleted() {
		Locale.setDefault(Locale.US);
		shadowOf(Tabs.open(Tabs.main(), 2).get()).clickMenuItem(R.id.menu_categories);
		ActivityController<CategoryList> list = Forms.next(CategoryList.class);
		Forms.click(list.get(), R.id.add_to_list);
		// The list is paused and stopped, as when the add form covers it, before the form is
		// taken.
		list.pause().stop();
		AddCategory form = Forms.next(AddCategory.class).get();
		// A name of only spaces is refused as empty, and tax is refused as one already present.
		save(form, "  ", R.string.category_name_empty);
		save(form, "tax", R.string.category_name_exists);

		Forms.click(form, R.id.category_color);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		List<SeekBar> sliders = new ArrayList<>();
		sliders(picker.getWindow().getDecorView(), sliders);
		// Sliders are gathered in view-tree order, so the indexes below depend on the picker's
		// layout. With slider 1 at 100 and slider 0 at 120, the saved colour must be Color.GREEN.
		assertEquals(View.VISIBLE, sliders.get(3).getVisibility());
		sliders.get(1).setProgress(100);
		sliders.get(0).setProgress(120);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the positive button posted, so the colour is applied
		// before saving.
		shadowOf(form.getMainLooper()).idle();
		save(form, "Pets", R.string.category_added);
		assertTrue(form.isFinishing());
		assertEquals(Color.GREEN, (int) category("Pets").getAsInteger(Category.COLOR));

		// Renaming Pets to Fuel clashes with another category. Saving it under its own name counts
		// as an update, not a clash.
		form = reopen(list, "Pets");
		save(form, "Fuel", R.string.category_name_exists);
		save(form, "Pets", R.string.category_updated);
		String id = category("Pets").getAsString("_id");
		// The bill is put into Pets by writing the category id column straight through the
		// provider.
		ContentValues inPets = new ContentValues();
		inPets.put(Event.CATERGORY_ID, id);
		String vet = Bills.add("Vet", "70", 1, 2, System.currentTimeMillis());
		RuntimeEnvironment.getApplication().getContentResolver().update(
				ContentUris.withAppendedId(Event.CONTENT_URI, Long.parseLong(vet)), inPets, null, null);

		form = reopen(list, "Pets");
		// The form's Bills overflow entry opens ViewBills for this category, titled with its name
		// and listing its one bill.
		Forms.overflow(form, form.getString(R.string.menu_bills));
		ViewBills bills = Forms.next(ViewBills.class).get();
		assertEquals("Pets", Forms.text(bills, R.id.currentMonth));
		assertEquals(1, ((ListView) bills.findViewById(R.id.event_list)).getAdapter().getCount());
		// Deleting the category keeps its bill and sets the bill's category id to "0".
		Forms.overflow(form, form.getString(R.string.menu_delete));
		assertTrue(form.isFinishing());
		assertEquals(0, Forms.rows(Category.CONTENT_URI, "_id = " + id).size());
		assertEquals("0", Forms.rows(Event.CONTENT_URI, null).get(0).getAsString(Event.CATERGORY_ID));

		// Deleting every category with an id above 1 leaves one. Its delete is refused with a
		// toast, the form stays open, and the row remains.
		RuntimeEnvironment.getApplication().getContentResolver().delete(Category.CONTENT_URI, "_id > 1", null);
		form = reopen(list, "Insurance");
		Forms.overflow(form, form.getString(R.string.menu_delete));
		assertEquals(form.getString(R.string.delete_error_only_one_category), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(1, Forms.rows(Category.CONTENT_URI, null).size());
	}

	private static AddCategory reopen(ActivityController<CategoryList> list, String name) {
		Forms.back(list);
		Forms.pick((ListView) list.get().findViewById(R.id.list), name);
		return Forms.next(AddCategory.class).get();
	}

	private static void save(AddCategory form, String name, int message) {
		Forms.type(form, R.id.category_name, name);
		Forms.click(form, R.id.save);
		assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
	}

	private static ContentValues category(String name) {
		return Forms.rows(Category.CONTENT_URI, Category.CATERGORY_NAME + " = '" + name + "'").get(0);
	}

	/**
	 * Depth-first, children in index order, so the list order matches the layout order.
	 */
	private static void sliders(View view, List<SeekBar> found) {
		if (view instanceof SeekBar)
			found.add((SeekBar) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sliders(((ViewGroup) view).getChildAt(i), found);
	}
}
