/*
 * Handles the reminder alarm broadcast by checking whether anything is due. It queries the event
 * provider for events whose reminder date falls within today. When the overdue preference is on,
 * it also matches events dated before today. Both parts exclude rows whose REMIND_BEFORE or STATUS
 * equals 1. If any row matches, it opens ScheduledActivity in a fresh task. Otherwise it refreshes
 * auto-pay events, re-arms both alarms at the saved daily time and asks the widgets to redraw.
 */
package com.quavivia.android.bills.trail.reminder;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.quavivia.android.bills.trail.CalendarStyle;
import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.Utils;
import com.quavivia.android.bills.trail.WidgetProvider;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

import java.util.Calendar;

public class CopyOfAlarmReceiver extends BroadcastReceiver
{
	public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";
	public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		DateSerializer dt = new DateSerializer();
		Calendar calendar = Calendar.getInstance();
		calendar.set(dt.getYear(), dt.getMonth(), dt.getDay());

		// Both bounds use today's date, so the reminder test below is an inclusive range covering
		// 00:00 to 23:59 of the current day.
		DateSerializer timeStart = new DateSerializer(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0);
		DateSerializer timeEnd = new DateSerializer(dt.getYear(), dt.getMonth(), dt.getDay(), 23, 59);

		boolean isOverdueRemind = Preferences.getIsOverdueRemind(context);

		String filter = "";
		// The serialized bounds are concatenated into the selection as literals, which is why the
		// query passes no selection arguments.
		filter = Event.REMINDER_DATE + " >= " + timeStart.getSerializedDate() + " AND " + Event.REMINDER_DATE + " <= " + timeEnd.getSerializedDate()
				+ " AND " + Event.REMIND_BEFORE + " != 1 AND " + Event.STATUS + " != 1";

		if (isOverdueRemind)
		{
			// Overdue
			String overdueSelection = Event.EVENT_DATE + " < " + timeStart.getSerializedDate() + " AND " + Event.REMIND_BEFORE + " != 1 AND " + Event.STATUS
					+ " != 1";
			// The parentheses keep each group of AND clauses together, so a row matches either
			// today's reminder window or the overdue test.
			filter = " ( " + filter + " ) OR ( " + overdueSelection + " ) ";
		}

		String sortOrder = Event.DEFAULT_SORT_ORDER;


		Cursor cursor = context.getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, filter, null, sortOrder);

		// Only the row count is used here; no row data is handed to the activity.
		if (cursor.getCount() > 0)
		{
			Intent alarm = new Intent(context, ScheduledActivity.class);
			alarm.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// NEW_TASK lets a receiver's context start an activity; with CLEAR_TASK any existing
			// task is replaced, and NO_HISTORY keeps the activity off the back stack once it is
			// left.
			alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(alarm);
		}
		else
		{
			Utils.updateAutoPayEvents(context);
			int hours = Preferences.getAlarmHours(context);
			int mins = Preferences.getAlarmMinutes(context);

			// Both alarm kinds, flag false and flag true, are re-armed to the same saved hour and
			// minute.
			AlarmScheduler.SetAlarm(context, false, hours, mins);
			AlarmScheduler.SetAlarm(context, true, hours, mins);

			// Update Widget
			updateWidget(context);
		}

		try
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE directly to WidgetProvider with every widget id currently
	 * placed for it, so each widget redraws.
	 */
	void updateWidget(Context context)
	{
		Intent updateWidget = new Intent(context, WidgetProvider.class);
		updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class)));
		context.sendBroadcast(updateWidget);
	}
}
