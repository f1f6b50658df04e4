/*
 * Snoozes a reminder without showing a screen. It re-arms the flag-true alarm for now plus the
 * snooze minutes. It then cancels the notification posted under ScheduledActivity's id and
 * finishes.
 */
package com.quavivia.android.bills.trail.reminder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.db.DateSerializer;

public class SnoozeActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i("TAG", "SnoozeActivity SnoozeActivity");
		super.onCreate(savedInstanceState);
		DateSerializer dt = new DateSerializer();
		long millis = Preferences.getSnoozeMins(getBaseContext()) * 60 * 1000;
		// Only the hour and minute are passed on, so 23:55 plus 10 minutes schedules 00:05.
		DateSerializer newdt = new DateSerializer(dt.getSerializedDate() + millis);
		int hours = newdt.getHours();
		int mins = newdt.getMinutes();
		AlarmScheduler.SetAlarm(getBaseContext(), true, hours, mins);

		// Cancel Notification
		try
		{
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(ScheduledActivity.NOTIFICATION_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finish();
	}
}
