/*
 * Drives the settings screen the way a user does, then checks each change where it shows. click
 * finds a preference's row in the settings list and taps it, choose also picks an entry in the
 * dialog that opens, and summary reads the text under a row. The tests cover list sort and layout,
 * currency and theme, reminder and snooze alarms, overdue notifications, the feedback mail, locked
 * full-version entries, bulk delete and database backup. Each test starts a fresh settings
 * activity in the US locale and UTC. The main looper is idled after each tap so that dialogs and
 * queued work are in place before the asserts run.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.reminder.AlarmReceiver;
import com.quavivia.android.bills.trail.reminder.AlarmScheduler;
import com.quavivia.android.bills.trail.reminder.SnoozeActivity;
import com.quavivia.android.bills.trail.themes.DarkBlueCalendar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Job 19: each preference changes what it says; jobs 20 (bulk delete) and 21 (backup), which the
 * settings screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private Preferences preferences;

	@Before
	public void setUp() {
		Locale.setDefault(Locale.US);
		// UTC keeps the day and hour of the dates built below, and the alarm hour asserted later,
		// free of local offsets.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Started with the options-menu intent, as the user reaches it.
		preferences = Robolectric.buildActivity(Preferences.class, Tabs.menu(R.id.menu_preferences)).setup().get();
		// Lets queued work from startup run before any row is tapped.
		idle();
	}

	@Test
	public void displayPreferencesChangeWhatScreensShow() {
		Calendar month = Calendar.getInstance();
		// These lines set the 1st of this month at 00:01.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 1);
		// A late is due on the last day of the month at 22:01, found by adding (days in month - 1)
		// days plus 22 hours to the 1st at 00:01; in a 30-day month that is the 30th at 22:01.
		Bills.add("A late", "10", 1, 2, month.getTimeInMillis() + (month.getActualMaximum(Calendar.DATE) - 1) * Bills.DAY + 22 * 60 * 60 * 1000);
		// B early falls at 00:01 on the 1st; C paid, one minute later, is the only paid bill.
		Bills.add("B early", "20", 1, 2, month.getTimeInMillis());
		Bills.add("C paid", "30", 1, 1, month.getTimeInMillis() + 60 * 1000);

		// Currency entry 1 is the euro.
		choose(R.string.preference_currency, 1);
		assertEquals("Euro [EUR]  €", summary(R.string.preference_currency));
		// The formatted amount is the symbol, a space, then the amount as given.
		assertEquals("€ 12.5", Preferences.getFormattedCurrency(preferences, "12.5"));
		// Calendar entry 4 is Dark Blue, and the theme object changes to match.
		choose(R.string.preference_calendar, 4);
		assertEquals("Dark Blue", summary(R.string.preference_calendar));
		assertTrue(Preferences.getCalendarTheme(preferences) instanceof DarkBlueCalendar);
		// Sort entry 3 is due date.
		choose(R.string.preference_sort_by, 3);
		assertEquals("Due date", summary(R.string.preference_sort_by));
		// After this checkbox is toggled, the list omits C paid and shows the two unpaid bills in
		// due-date order, B before A.
		click(R.string.preference_is_completed);
		ListView list = (ListView) Tabs.open(Tabs.main(), 3).get().findViewById(R.id.event_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((Cursor) list.getAdapter().getItem(i)).getString(1));
		assertEquals(Arrays.asList("B early", "A late"), titles);

		// The header style button starts hidden; the back-button preference makes it visible here
		// and on a newly built Export screen.
		assertEquals(View.GONE, preferences.findViewById(R.id.style).getVisibility());
		click(R.string.preference_back_button);
		assertEquals(View.VISIBLE, preferences.findViewById(R.id.style).getVisibility());
		assertEquals(View.VISIBLE, Robolectric.buildActivity(Export.class).setup().get().findViewById(R.id.style).getVisibility());

		// This preference adds the phone number row to a newly built bill form.
		click(R.string.preference_bill_ph_number);
		assertEquals(View.VISIBLE, Robolectric.buildActivity(AddEvent.class).setup().get().findViewById(R.id.ph_number_row).getVisibility());
	}

	@Test
	public void reminderPreferencesSetTheAlarms() {
		AlarmManager alarms = (AlarmManager) preferences.getSystemService(Context.ALARM_SERVICE);
		click(R.string.preference_remind_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 0 hours and 5 minutes shows as 12:05 AM in the US locale.
		picker.updateTime(0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("12:05 AM", summary(R.string.preference_remind_time));
		// Saving the time starts AlarmScheduler, which is then run with that same intent.
		Intent scheduler = shadowOf(preferences).getNextStartedActivity();
		assertEquals(AlarmScheduler.class.getName(), scheduler.getComponent().getClassName());
		// Earlier alarms are cleared so the next scheduled alarm is the one the scheduler sets.
		shadowOf(alarms).getScheduledAlarms().clear();
		Robolectric.buildActivity(AlarmScheduler.class, scheduler).setup();
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		// The alarm fires at 00:05 and repeats daily.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		// Snooze entry 3 makes SnoozeActivity set an alarm about 30 minutes out; the 29 to 31
		// minute window allows for time passing between now and the call.
		choose(R.string.preference_snooze, 3);
		long now = System.currentTimeMillis();
		Robolectric.buildActivity(SnoozeActivity.class).setup();
		long snooze = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - now;
		assertTrue("" + snooze, snooze > 29 * 60 * 1000 && snooze <= 31 * 60 * 1000);

		// Due three days ago with remind-before set to 2, so the receiver reports it as overdue.
		String old = Bills.add("Old phone bill", "40", 1, 2, now - 3 * Bills.DAY);
		Bills.set(old, Event.REMIND_BEFORE, 2);
		NotificationManager notifications = (NotificationManager) preferences.getSystemService(Context.NOTIFICATION_SERVICE);
		new AlarmReceiver().onReceive(preferences, new Intent());
		idle();
		// The notification with id 1328 carries its body in the standard android.text extra.
		assertTrue(shadowOf(notifications).getNotification(1328).extras.getCharSequence("android.text").toString().contains("You have 1 overdue bill."));
		// Cleared so the null check below sees only what the next run posts.
		notifications.cancelAll();
		// Toggling the overdue reminder stops the receiver from posting that notification.
		click(R.string.preference_remind_overdue);
		new AlarmReceiver().onReceive(preferences, new Intent());
		idle();
		assertNull(shadowOf(notifications).getNotification(1328));
	}

	@Test
	public void feedbackMailsAndFullVersionEntriesAsk() {
		click(R.string.preference_feedback);
		// Feedback starts a chooser; the send intent is carried inside it as EXTRA_INTENT.
		Intent send = shadowOf(preferences).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("feedback@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Each of these entries opens a Full version dialog instead of acting, and declining it
		// starts nothing.
		for (int key : new int[] { R.string.preference_password, R.string.preference_restore,
				R.string.preference_dropbox_backup, R.string.preference_dropbox_restore }) {
			click(key);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("Full version", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
			dialog.findViewById(R.id.bmessageDialogNo).performClick();
			assertNull(shadowOf(preferences).getNextStartedActivity());
		}
	}

	@Test
	public void bulkDeleteRemovesTheChosenBillsAfterConfirming() throws InterruptedException {
		long now = System.currentTimeMillis();
		String kept = Bills.add("Paid rent", "100", 1, 1, now);
		Bills.add("Phone", "40", 1, 2, now);
		Bills.add("Water", "20", 1, 2, now);
		String receivable = Bills.add("Loan back", "50", 2, 2, now);
		// Of these five bills, only Phone and Water are deleted with spinner picks 1 and 1; the
		// paid one, the receivable and the one dated 40 days back all remain.
		String old = Bills.add("Old phone", "40", 1, 2, now - 40 * Bills.DAY);

		click(R.string.preference_bulk_delete);
		BulkDelete bulkDelete = Robolectric.buildActivity(BulkDelete.class, shadowOf(preferences).getNextStartedActivity()).setup().get();
		((Spinner) bulkDelete.findViewById(R.id.task_status)).setSelection(1);
		((Spinner) bulkDelete.findViewById(R.id.type)).setSelection(1);
		bulkDelete.findViewById(R.id.delete).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Confirmation is asked first, and the prompt shows how many bills match.
		assertEquals("2 bills will be deleted. Do you want to delete?",
				((TextView) prompt.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		prompt.findViewById(R.id.bmessageDialogYes).performClick();
		// The rows go on a worker thread while the progress dialog stays up and repaints.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Polls up to 500 times at 10 ms, about five seconds, idling the looper each time so the
		// worker's posted result can close the dialog and show the toast.
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
		assertEquals("Deleted 2 bills", ShadowToast.getTextOfLatestToast());
		// The ids come sorted by _id, showing exactly the three survivors.
		assertEquals(Arrays.asList(kept, receivable, old), ids());

		((Spinner) bulkDelete.findViewById(R.id.type)).setSelection(0);
		((Spinner) bulkDelete.findViewById(R.id.task_status)).setSelection(2);
		((Spinner) bulkDelete.findViewById(R.id.type)).setSelection(2);
		bulkDelete.findViewById(R.id.delete).performClick();
		assertEquals("No Bills to delete", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupCopiesTheDatabaseIntoThePickedFile() throws Exception {
		Bills.add("Rent", "500", 1, 1, System.currentTimeMillis());
		Bills.add("Salary", "800", 2, 2, System.currentTimeMillis());
		click(R.string.preference_backup);
		// Backup opens the document picker, which is answered with a database file.
		File file = Documents.answer(preferences, "Bills Monitor Free.db", "application/x-sqlite3");
		assertEquals(preferences.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
		// The copy is opened read-only and must hold both rows, with Rent first by title.
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = copy.rawQuery("SELECT title FROM events ORDER BY title", null)) {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals("Rent", c.getString(0));
		}
		copy.close();
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<>();
		try (Cursor c = preferences.getContentResolver().query(Event.CONTENT_URI, new String[] { "_id" }, null, null, "_id")) {
			while (c.moveToNext())
				ids.add(c.getString(0));
		}
		return ids;
	}

	/** Taps a preference's row in the settings list, as the user does. */
	private void click(int key) {
		// The row is matched by identity, since the adapter's items are the Preference objects; a
		// key with no row taps nothing.
		Preference preference = preferences.findPreference(preferences.getString(key));
		ListView list = preferences.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == preference)
				list.performItemClick(null, i, adapter.getItemId(i));
		idle();
	}

	/** Taps a list preference and picks one of its entries. */
	private void choose(int key, int entry) {
		click(key);
		// clickOnItem picks the entry by its index in the dialog's list.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
		idle();
	}

	private String summary(int key) {
		return preferences.findPreference(preferences.getString(key)).getSummary().toString();
	}

	private static void idle() {
		// Runs every task queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
