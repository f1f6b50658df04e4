/*
 * Shows today's bill reminders as a dialog or as a status-bar notification. onCreate builds the
 * same today's-reminder selection as the alarm receiver and, when the overdue preference is on,
 * separately counts unpaid events dated before today. It then composes one Pay or Receive line per
 * row, followed by an overdue summary. The reminder-display preference picks the dialog (1) or the
 * notification (2), each followed by the tone or vibration chosen by the sound-profile preference;
 * every other case finishes. onPause refreshes auto-pay events, re-arms both alarms and redraws
 * the widgets whenever the activity leaves the foreground.
 */
package com.quavivia.android.bills.trail.reminder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quavivia.android.bills.trail.CalendarStyle;
import com.quavivia.android.bills.trail.Main;
import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.Utils;
import com.quavivia.android.bills.trail.WidgetProvider;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

import java.util.Calendar;

public class CopyOfScheduledActivity extends Activity
{
	/**
	 * Set to this activity in onCreate; the sound helpers and onPause read it, so they depend on
	 * onCreate having run first.
	 */
	Context	context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setFinishOnTouchOutside exists only from API 11, so older versions take the window-flag
		// branch instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setFinishOnTouchOutside(false);
		}
		else
		{
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why this order is kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;
		setContentView(R.layout.dialog);
		Intent intent = getIntent();
		// Callers may start the activity without a data URI; the event content URI is filled in so
		// the intent always carries one afterwards.
		if (intent.getData() == null)
		{
			intent.setData(Event.CONTENT_URI);
		}

		boolean isOverdueRemind = Preferences.getIsOverdueRemind(context);
		int overDueCount = 0;
		DateSerializer dt = new DateSerializer();
		Calendar calendar = Calendar.getInstance();
		calendar.set(dt.getYear(), dt.getMonth(), dt.getDay());
		DateSerializer timeStart = new DateSerializer(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0);
		DateSerializer timeEnd = new DateSerializer(dt.getYear(), dt.getMonth(), dt.getDay(), 23, 59);

		String filter = "";
		filter = Event.REMINDER_DATE + " >= " + timeStart.getSerializedDate() + " AND " + Event.REMINDER_DATE + " <= " + timeEnd.getSerializedDate()
				+ " AND " + Event.REMIND_BEFORE + " != 1 AND " + Event.STATUS + " != 1";

		if (isOverdueRemind)
		{
			String overdueSelection = Event.EVENT_DATE + " < " + timeStart.getSerializedDate() + " AND " + Event.REMIND_BEFORE + " != 1 AND " + Event.STATUS
					+ " != 1";
			// This query only counts rows. It tests the event date, not the reminder date, against
			// the start of today.
			// Not managed, since it is closed right here; a managed one would be requeried on restart.
			Cursor cursor = getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, overdueSelection, null, Event.DEFAULT_SORT_ORDER);
			if (cursor.getCount() > 0)
			{
				// Only the number of overdue rows is kept; the overdue events themselves are
				// summarised, not listed.
				overDueCount = cursor.getCount();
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

		// managedQuery ties this cursor to the activity's lifecycle, so it is not closed here; its
		// count is read again in the notification branch.
		Cursor cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, filter, null, Event.DEFAULT_SORT_ORDER);
		String messageText = "";
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			// Walks each row once from the first, appending one line per event. For example, a
			// payable row titled Rent becomes "Pay", the formatted amount, "to Rent" and a
			// newline.
			for (int i = 0; i < cursor.getCount(); i++)
			{
				String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
				double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
				// The double is handed to the currency formatter as a string, such as "12.5" for
				// an amount of 12.5.
				String price = Preferences.getFormattedCurrency(context, "" + amount);
				int paymentType = cursor.getInt(cursor.getColumnIndex(Event.TYPE));

				// type 2 means money to receive
				if (paymentType == Utils.TYPE_RECEIVABLE)
				{
					messageText += "Receive " + price + " from " + title + "\n";
				}
				else
				{
					messageText += "Pay " + price + " to " + title + "\n";
				}

				cursor.moveToNext();
			}
		}
		else
		{
			// finish only marks the activity to close, so the code below still runs; with an empty
			// message, no display branch below shows anything.
			if (overDueCount == 0)
			{
				finish();
			}
		}

		// The overdue summary follows the per-bill lines after a blank gap. For example, two rows
		// for today plus 3 overdue events give two lines, a gap, then "You have 3 overdue bills".
		if (overDueCount > 0)
		{
			if (messageText.length() > 0)
			{
				messageText += " \n\n";
			}
			if (overDueCount == 1)
			{
				messageText += "You have " + overDueCount + " overdue bill";
			}
			else
			{
				messageText += "You have " + overDueCount + " overdue bills";
			}
		}

		// INSERT TONE AND VIBRATE
		int reminderSoundProfile = Preferences.getReminderSoundProfile(context);
		int reminderDisplay = Preferences.getReminderDisplay(context);
		// The dialog only needs text, so it can show overdue-only text even when today's query
		// returned no rows.
		if (reminderDisplay == 1 && messageText.length() > 0)
		{
			TextView title = (TextView) findViewById(R.id.title);
			TextView message = (TextView) findViewById(R.id.tvmessagedialogtext);
			Button yes = (Button) findViewById(R.id.bmessageDialogYes);
			Button no = (Button) findViewById(R.id.bmessageDialogNo);

			Utils.setTitleFont(title, context);
			title.setText(R.string.app_name);
			message.setText(messageText);
			yes.setText(getResources().getString(R.string.go_to_app));
			no.setText(getResources().getString(R.string.close));
			yes.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent(getBaseContext(), Main.class));
					finish();
				}
			});
			no.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});

			// Profile 1 plays the tone and vibrates, 2 plays the tone only, and 3 vibrates only;
			// any other value stays silent.
			if (reminderSoundProfile == 1)
			{			
				playSoundAndVibrate();
			}
			else if (reminderSoundProfile == 2)
			{				
				playOnlySound();
			}
			else if (reminderSoundProfile == 3)
			{				
				OnlyVibrate();
			}
		}
		else if (reminderDisplay == 2 && cursor.getCount() > 0)
		{
			// The notification branch requires at least one row for today, so an overdue count
			// alone never produces a notification.
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			String title = getResources().getString(R.string.app_name);
			Notification n = new Notification(R.drawable.icon, title, System.currentTimeMillis());
			// FLAG_AUTO_CANCEL removes the notification when the user taps it.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			// Tapping opens Main; FLAG_IMMUTABLE keeps the wrapped intent fixed, and newer Android
			// versions require the mutability to be declared.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, Main.class), PendingIntent.FLAG_IMMUTABLE);

			int count = cursor.getCount();
			String contentText = "";
			// For example, a count of 1 gives "Today 1 bill" and a count of 4 gives "Today 4 Bills
			// ".
			if (count == 1)
			{
				contentText = "Today 1 bill";
			}
			else if (count > 1)
			{
				contentText = "Today " + count + " Bills ";
			}

			if (overDueCount > 0)
			{
				contentText.length();
			}

			// The title, the count text and the tap's target go on the notification built above.
			n = Notification.Builder.recoverBuilder(this, n).setContentTitle(title).setContentText(contentText)
					.setContentIntent(pendingIntent).build();
			// ScheduledActivity's id, so SnoozeActivity's cancel also clears this notification.
			manager.notify(ScheduledActivity.NOTIFICATION_ID, n);

			// PLAY SOUND AND VIBRATE
			if (reminderSoundProfile == 1)
			{				
				playSoundAndVibrate();
			}
			else if (reminderSoundProfile == 2)
			{				
				playOnlySound();
			}
			else if (reminderSoundProfile == 3)
			{				
				OnlyVibrate();
			}

			// The notification stays posted after the activity closes, so the activity finishes
			// right away and onPause then re-arms the alarms.
			finish();
		}
		else
		{
			finish();
		}
	}

	/** Looping is off, so a player is released after a single play of the tone. */
	private final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer player)
		{
			player.release();
		}
	};

	/**
	 * The tone falls back from the saved reminder tone to the system default alarm tone, then to
	 * the default notification tone.
	 */
	void playSoundAndVibrate()
	{	
		Uri alarmSound = Preferences.getReminderTone(context);
		if (alarmSound == null)
		{
			alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (alarmSound == null)
			{
				alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		}

		MediaPlayer mp = new MediaPlayer();
		try
		{
			mp.setDataSource(context, alarmSound);
			AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
			// When the alarm stream volume is zero, the player is released without playing, but
			// the vibration below still happens.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
			{
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				mp.setLooping(false);
				mp.prepare();
				mp.start();
				// Because looping is off, the player plays the tone once and is then freed by the
				// shared completion listener.
				mp.setOnCompletionListener(releaseOnCompletion);
			}
			else
			{
				mp.release();
			}

			// Vibrate
			Vibrator vi = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// A single 300 millisecond pulse.
			vi.vibrate(300);
		}
		catch (Exception e)
		{
			// A tone that cannot be played is not heard, but the reminder is still felt.
			mp.release();
			OnlyVibrate();
		}		
	}

	/**
	 * Uses the same tone lookup and playback as playSoundAndVibrate but without vibration. On any
	 * exception the player is released and nothing is heard or felt.
	 */
	void playOnlySound()
	{
		Uri alarmSound = Preferences.getReminderTone(context);
		if (alarmSound == null)
		{
			alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (alarmSound == null)
			{
				alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		}

		MediaPlayer mp = new MediaPlayer();
		try
		{
			mp.setDataSource(context, alarmSound);
			AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
			{
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				mp.setLooping(false);
				mp.prepare();
				mp.start();
				mp.setOnCompletionListener(releaseOnCompletion);
			}
			else
			{
				mp.release();
			}
		}
		catch (Exception e)
		{
			mp.release();
		}		
	}
	
	/**
	 * Any exception from obtaining or using the vibrator is swallowed, so the reminder simply goes
	 * without vibration.
	 */
	void OnlyVibrate()
	{		
		try
		{
			// Vibrate
			Vibrator vi = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vi.vibrate(300);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Runs whenever the activity loses the foreground, for example after either dialog button
		// finishes it.
		Utils.updateAutoPayEvents(getBaseContext());

		// New alarm
		int hours = Preferences.getAlarmHours(context);
		int mins = Preferences.getAlarmMinutes(context);
		// Both alarm kinds are rescheduled to the saved daily hour and minute.
		AlarmScheduler.SetAlarm(context, false, hours, mins);
		AlarmScheduler.SetAlarm(context, true, hours, mins);

		// Update Widgets
		updateWidget();
	}

	/**
	 * Performs the same widget refresh as the receiver's, resolving the widget ids through the
	 * application context.
	 */
	void updateWidget()
	{
		Intent updateWidget = new Intent(this, WidgetProvider.class);
		updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class)));
		sendBroadcast(updateWidget);
	}

}
