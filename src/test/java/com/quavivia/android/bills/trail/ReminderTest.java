/*
 * Covers the reminder chain with Robolectric's shadow alarm and notification managers. It checks
 * the launcher's notification permission request and the daily repeating alarm set from the
 * Overview tab, the reminder-time preference and a boot broadcast. It also checks what happens
 * when that alarm fires. bill adds reminder and auto-pay columns to bills created through Bills,
 * and fire delivers the scheduled PendingIntent. assertDailyAlarmAt requires exactly one alarm,
 * repeating daily at the next occurrence of a given time of day.
 */
package com.quavivia.android.bills.trail;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.reminder.AlarmReceiver;
import com.quavivia.android.bills.trail.reminder.AlarmScheduler;
import com.quavivia.android.bills.trail.reminder.CopyOfScheduledActivity;
import com.quavivia.android.bills.trail.reminder.SnoozeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Job 22: the daily reminder alarm, its notification, snooze and auto-pay. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/**
	 * Fetched again in setUp because each test runs against a fresh application.
	 */
	private Application app;
	private AlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		app = RuntimeEnvironment.getApplication();
		alarms = app.getSystemService(AlarmManager.class);
		notifications = app.getSystemService(NotificationManager.class);
	}

	@Test
	public void launcherAsksForTheNotificationPermissionUntilAnswered() {
		String[] permission = { Manifest.permission.POST_NOTIFICATIONS };
		Main main = Tabs.main();
		assertArrayEquals(permission, shadowOf(main).getLastRequestedPermission().requestedPermissions);
		// Answering the request stores the grant, so a second launch must not ask again.
		main.onRequestPermissionsResult(0, permission, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(Preferences.getNotificationPermission(app));
		assertNull(shadowOf(Tabs.main()).getLastRequestedPermission());
	}

	@Test
	public void dailyAlarmIsSetByOverviewReminderTimeAndBoot() {
		Tabs.open(Tabs.main(), 0);
		// Opening the Overview tab alone is enough to schedule the alarm at the default 8:00.
		assertDailyAlarmAt(8, 0);

		Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
		Preference time = preferences.findPreference(app.getString(R.string.preference_remind_time));
		time.getOnPreferenceClickListener().onPreferenceClick(time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(21, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's result reaches Preferences through the main looper, and Preferences then
		// starts AlarmScheduler. That activity is built by hand from the captured intent so that
		// it actually runs.
		shadowOf(getMainLooper()).idle();
		Intent scheduler = shadowOf(preferences).getNextStartedActivity();
		assertEquals(AlarmScheduler.class.getName(), scheduler.getComponent().getClassName());
		Robolectric.buildActivity(AlarmScheduler.class, scheduler).create();
		assertDailyAlarmAt(21, 30);

		// After the hours are changed to 6 and a boot broadcast is sent, the alarm is rebuilt from
		// the stored preferences. 6 hours with the 30 minutes kept from the earlier pick gives
		// 6:30.
		Preferences.saveAlarmHours(app, 6);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();
		assertDailyAlarmAt(6, 30);
	}

	@Test
	public void firedAlarmNotifiesTodaysRemindersPaysAutoPayBillsAndSnoozes() {
		long noon = WidgetTest.noonToday();
		// The arguments are title, amount, type, status, date, remindBefore and autoPay. Phone and
		// Client are unpaid with a reminder today, and Rent is paid. Quiet has no reminder, Gas is
		// three days overdue, and Insurance has no reminder but auto-pay.
		bill("Phone", "12.5", 1, 2, noon, 2, 0);
		bill("Client", "100", 2, 2, noon, 2, 0);
		bill("Rent", "500", 1, 1, noon, 2, 0);
		bill("Quiet", "5", 1, 2, noon, 1, 0);
		bill("Gas", "30", 1, 2, noon - 3 * Bills.DAY, 2, 0);
		String insurance = bill("Insurance", "70", 1, 2, noon, 1, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();

		fire();
		Notification notification = shadowOf(notifications).getNotification(1328);
		assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		// The big text lists the receivable before the payable and then counts Gas as the one
		// overdue bill. Rent, Quiet and Insurance are absent because they are paid or have no
		// reminder.
		assertEquals("Receive $ 100 from Client.\nPay $ 12.5 to Phone.\n \n\nYou have 1 overdue bill.",
				notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertNotNull(notifications.getNotificationChannel("Channel One"));
		assertEquals(Main.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Insurance, due today with auto-pay, goes from status 2 to 1 when the alarm fires. The
		// alarm stays at 8:00, and a widget update broadcast is sent.
		assertEquals(1, status(insurance));
		assertDailyAlarmAt(8, 0);
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())));

		Intent snooze = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		assertEquals(SnoozeActivity.class.getName(), snooze.getComponent().getClassName());
		// The snooze must move the single daily alarm to 15 minutes from now and cancel
		// notification 1328.
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MINUTE, 15);
		Robolectric.buildActivity(SnoozeActivity.class, snooze).create();
		assertDailyAlarmAt(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
		assertNull(shadowOf(notifications).getNotification(1328));
	}

	@Test
	public void nothingIsPostedWithoutRemindersOrWithOverdueRemindersOff() {
		long noon = WidgetTest.noonToday();
		// Rent is paid and Gas is only overdue, so with the overdue-reminder preference off
		// nothing is posted. The alarm must still stay at 8:00.
		bill("Rent", "500", 1, 1, noon, 2, 0);
		bill("Gas", "30", 1, 2, noon - 3 * Bills.DAY, 2, 0);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.preference_remind_overdue), false).commit();
		fire();
		assertEquals(0, shadowOf(notifications).size());
		assertDailyAlarmAt(8, 0);
	}

	@Test
	public void reminderScreenNotifiesTodaysCountAndOpensTheApp() {
		bill("Phone", "12.5", 1, 2, WidgetTest.noonToday(), 2, 0);
		// Building the reminder screen must post today's count under the same notification id
		// 1328, opening Main when tapped.
		Robolectric.buildActivity(CopyOfScheduledActivity.class).setup();
		Notification notification = shadowOf(notifications).getNotification(1328);
		assertEquals("Today 1 bill", "" + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(Main.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** A bill with a reminder on its own date (remind_before 1 is "no reminder") and auto-pay. */
	private String bill(String title, String amount, int type, int status, long date, int remindBefore,
			int autoPay) {
		// Bills.add creates the bill, and the reminder fields are written by a separate update on
		// its URI, with the reminder date set to the bill's own date.
		String id = Bills.add(title, amount, type, status, date);
		ContentValues values = new ContentValues();
		values.put(Event.REMIND_BEFORE, remindBefore);
		values.put(Event.REMINDER_DATE, date);
		values.put(Event.IS_AUTO_PAY, autoPay);
		app.getContentResolver().update(ContentUris.withAppendedId(Event.CONTENT_URI, Long.parseLong(id)),
				values, null, null);
		return id;
	}

	/**
	 * Reads one bill's STATUS column by _id, passed as a bound selection argument.
	 */
	private int status(String id) {
		try (Cursor c = app.getContentResolver().query(Event.CONTENT_URI, null, "_id = ?", new String[] { id },
				null)) {
			c.moveToFirst();
			return c.getInt(c.getColumnIndex(Event.STATUS));
		}
	}

	/** The system delivers the alarm: the PendingIntent that SetAlarm registers, sent as it is. */
	private void fire() {
		// An alarm is scheduled first so that there is one to fire. The peeked alarm is then
		// delivered, and idling lets the work it starts finish.
		AlarmScheduler.SetAlarm(app, true, 8, 0);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		shadowOf(getMainLooper()).idle();
	}

	private void assertDailyAlarmAt(int hours, int minutes) {
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		Calendar expected = Calendar.getInstance();
		expected.set(Calendar.HOUR_OF_DAY, hours);
		expected.set(Calendar.MINUTE, minutes);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		// A time that is already due, or exactly now, moves to tomorrow. For 8:00 checked at 9:00,
		// the expected trigger is 8:00 on the next day.
		if (expected.getTimeInMillis() <= System.currentTimeMillis())
			expected.add(Calendar.DATE, 1);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
		// fire relies on this operation targeting AlarmReceiver to deliver the alarm.
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
