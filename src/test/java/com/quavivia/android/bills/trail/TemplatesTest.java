/*
 * Drives the template list and its form end to end: the List tab's menu opens the list, whose add
 * button opens an empty form that is first rejected and then saved, and picking the saved row
 * reopens it for editing and for deletion. Each step is checked both on screen and in the rows
 * stored under the template content URI.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quavivia.android.bills.trail.add.AddTemplate;
import com.quavivia.android.bills.trail.db.Template;

import java.util.List;
import java.util.Locale;

/** Job 12: templates, from the List tab's menu. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

	@Test
	public void templatesAreListedAddedEditedAndDeleted() {
		// Fixes the default locale so that the amount text and formatting seen by the form do not
		// depend on the machine running the test.
		Locale.setDefault(Locale.US);
		shadowOf(Tabs.open(Tabs.main(), 3).get()).clickMenuItem(R.id.menu_templates);
		ActivityController<Templates> list = Forms.next(Templates.class);
		Forms.click(list.get(), R.id.add_to_list);
		// The list is paused and stopped, as it is when the form covers it, so that the later
		// return to it goes through its resume path.
		list.pause().stop();
		AddTemplate form = Forms.next(AddTemplate.class).get();
		Forms.click(form, R.id.save);
		// Saving with an empty title only shows this toast and leaves the form open.
		assertEquals(form.getString(R.string.no_event_title), ShadowToast.getTextOfLatestToast());
		Forms.type(form, R.id.event_title, "Insurance");
		Forms.type(form, R.id.amount, "80.5");
		((Spinner) form.findViewById(R.id.task_status)).setSelection(1);
		Forms.click(form, R.id.category_icon);
		Forms.pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), "Tax");
		Forms.click(form, R.id.save);
		// A finishing form shows that the second save was accepted.
		assertTrue(form.isFinishing());

		Forms.back(list);
		Forms.pick((ListView) list.get().findViewById(R.id.list), "Insurance");
		form = Forms.next(AddTemplate.class).get();
		assertEquals("80.5", Forms.text(form, R.id.amount));
		assertEquals("Tax", Forms.text(form, R.id.category_name));
		// Position 1 chosen before the save comes back, so the status is stored and reloaded
		// rather than reset to the first entry.
		assertEquals(1, ((Spinner) form.findViewById(R.id.task_status)).getSelectedItemPosition());
		Forms.type(form, R.id.amount, "90");
		Forms.click(form, R.id.save);
		List<ContentValues> templates = Forms.rows(Template.CONTENT_URI, null);
		// Exactly one row after the edit proves that saving an opened template updates it instead
		// of inserting a copy.
		assertEquals(1, templates.size());
		assertEquals("90", templates.get(0).getAsString(Template.AMOUNT));
		assertEquals("1", templates.get(0).getAsString(Template.STATUS));
		// The stored category id is the one the app gives the picked "Tax" row.
		assertEquals("2", templates.get(0).getAsString(Template.CATERGORY_ID));

		Forms.back(list);
		Forms.pick((ListView) list.get().findViewById(R.id.list), "Insurance");
		form = Forms.next(AddTemplate.class).get();
		Forms.overflow(form, form.getString(R.string.menu_delete));
		assertTrue(form.isFinishing());
		// Deleting from the overflow menu both closes the form and removes the only stored row.
		assertEquals(0, Forms.rows(Template.CONTENT_URI, null).size());
	}
}
