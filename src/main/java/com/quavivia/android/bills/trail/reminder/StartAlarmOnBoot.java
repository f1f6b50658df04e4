/*
 * After the boot broadcast, re-arms both alarms at the saved daily hour and minute, because the
 * system clears scheduled alarms when the device restarts.
 */
package com.quavivia.android.bills.trail.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quavivia.android.bills.trail.Preferences;

public class StartAlarmOnBoot extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("Tag", "Startt... Bills Monitor Trail");
		// New alarm
		int hours = Preferences.getAlarmHours(context);
		int mins = Preferences.getAlarmMinutes(context);
		AlarmScheduler.SetAlarm(context, false, hours, mins);
		AlarmScheduler.SetAlarm(context, true, hours, mins);
	}
}
