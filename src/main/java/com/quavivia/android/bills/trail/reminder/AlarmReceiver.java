/*
 * Runs each time the daily reminder broadcast arrives. It builds a reminder text from the event
 * content provider: one line per event whose reminder falls today, plus an optional count of
 * overdue bills. It then either opens a full-screen activity or posts a notification and refreshes
 * data, alarm and widgets. onReceive stores the context in a field before anything else, and every
 * helper reads that field, so the helpers depend on onReceive having run first. When the text is
 * blank, only the refresh and reschedule step runs.
 */
package com.quavivia.android.bills.trail.reminder;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quavivia.android.bills.trail.CalendarStyle;
import com.quavivia.android.bills.trail.Main;
import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.Utils;
import com.quavivia.android.bills.trail.WidgetProvider;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Set at the start of onReceive and read by every helper method; it is null until a broadcast
	 * has arrived.
	 */
	Context context;
	public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";
	
	public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";
	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		// Built before any branching; a message of only whitespace is treated like no reminder at
		// all.
		String message = getALertMessage();
		
		if (message != null && message.trim().length() > 0) {

			// The value 1 selects the full-screen activity; any other value falls through to the
			// notification path.
			int use_alert = Preferences.getReminderDisplay(context);
			
			if (use_alert == 1) {
				Intent i = new Intent(context, ScheduledActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				// NEW_TASK is needed because a receiver context is not an activity; CLEAR_TASK
				// drops any task already open for it.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The full text travels under the key alert_message; this branch does not call
				// updateAlarmAndData.
				i.putExtra("alert_message", message);

				context.startActivity(i);
			}
			else {


				// A NoSuchMethodError from a notification API missing at runtime is only logged,
				// so the reschedule below still runs.
				try {
					showNotification(context.getString(R.string.app_name),
							message);

				} catch (NoSuchMethodError e) {
					e.printStackTrace();
				}

				updateAlarmAndData();
			}
		} else {
			updateAlarmAndData();
		}

	}

	/**
	 * Auto-pay events are updated before the widget refresh, so widgets show the updated data.
	 */
	private void updateAlarmAndData(){
		Utils.updateAutoPayEvents(context);



		int hrs = Preferences.getAlarmHours(context);
		int min = Preferences.getAlarmMinutes(context);

		// Cancelling first and then setting replaces any pending daily alarm with one at the
		// stored hour and minute, today if still ahead and otherwise tomorrow.
		AlarmScheduler.SetAlarm(context, false, hrs, min);
		AlarmScheduler.SetAlarm(context, true, hrs, min);

		updateWidget(context);
	}

	/**
	 * Returns "" when nothing is due today and no overdue bills are counted. Example: one payable
	 * reminder of 50 to Rent and three overdue bills give "Pay <formatted 50.0> to Rent.\n \n\nYou
	 * have 3 overdue bills.".
	 */
	private String getALertMessage() {

		String remider_selection = "", overdue_selection = "", message = "";

		boolean display_overdue =Preferences.getIsOverdueRemind(context);

		Cursor monthevents;

		DateSerializer today_date = new DateSerializer();
		Calendar c = Calendar.getInstance();
		c.set(today_date.getYear(), today_date.getMonth(),
				today_date.getDay());

		// Together with end_date this spans today from 00:00 to 23:59; the SQL range test relies
		// on serialized values ordering like the dates they encode.
		DateSerializer start_date = new DateSerializer(today_date.getYear(),
				today_date.getMonth(), today_date.getDay(), 00, 00);

		DateSerializer end_date = new DateSerializer(today_date.getYear(),
				today_date.getMonth(), today_date.getDay(), 23, 59);

		// The serialized numbers are joined straight into the selection, and rows with
		// REMIND_BEFORE or STATUS equal to 1 are left out.
		remider_selection = Event.REMINDER_DATE + " >= "
				+ start_date.getSerializedDate() + " AND " + Event.REMINDER_DATE
				+ " <= " + end_date.getSerializedDate() + " AND "
				+ Event.REMIND_BEFORE + " != 1 AND " + Event.STATUS + " != 1";

		int overdue_count = 0;

		if (display_overdue) {

			// Overdue means the event date lies before the start of today, with the same two
			// exclusions; only the row count is used.
			overdue_selection = Event.EVENT_DATE + " < "
					+ start_date.getSerializedDate() + " AND " + Event.REMIND_BEFORE
					+ " != 1 AND " + Event.STATUS + " != 1";

			monthevents = context.getContentResolver().query(Event.CONTENT_URI,
					CalendarStyle.PROJECTION, overdue_selection, null,
					Event.DEFAULT_SORT_ORDER);

			if (monthevents.getCount() > 0) {

				overdue_count = monthevents.getCount();
			}
			

		// Any failure while closing this cursor is swallowed so the reminder query still runs.
		try
			{
			monthevents.close();
			} catch (Exception e) {
			}
			}
		// Cleared again so the text holds only what the loop below appends.
		message = "";
		
		monthevents = context.getContentResolver().query(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, remider_selection, null,
				Event.DEFAULT_SORT_ORDER);

		int count = monthevents.getCount();

		if (count > 0) {

			// The cursor starts before its first row, so this move is needed before reading; each
			// pass then advances one row.
			monthevents.moveToFirst();

			for (int i = 0; i < count; i++) {

				    String event_title=monthevents.getString(monthevents
							.getColumnIndex(Event.TITLE));
				    
				    
					double amount=   monthevents.getDouble(monthevents
							.getColumnIndex(Event.AMOUNT));
					
					
					// The double goes to the formatter as a string, so 50.0 is passed as "50.0".
					String text_amount=Preferences.getFormattedCurrency(context,""+amount);
					
					// Only TYPE_RECEIVABLE gives "Receive … from"; every other type is worded as
					// "Pay … to".
					if (monthevents.getInt(monthevents
							.getColumnIndex(Event.TYPE)) == Utils.TYPE_RECEIVABLE) {
						message += "Receive " + text_amount+ " from "
								+ event_title + ".\n";
					} else {
						message += "Pay " + text_amount + " to "
								+ event_title + ".\n";
					}
					monthevents.moveToNext();

			}
			monthevents.close();
		} else {
			// The cursor is closed on both branches; the early return happens only when there is
			// also nothing overdue.
			monthevents.close();
			if (overdue_count == 0) {
				return "";
			}
		}

		if (overdue_count > 0) {

			// The separator is added only after reminder lines, so a text about overdue bills
			// alone starts with "You have".
			if (message.length() > 0) {
				message += " \n\n";
			}

			// A count of 1 gives "bill" and 3 gives "bills".
			if (overdue_count == 1) {
				message += "You have " + overdue_count + " overdue bill.";
			} else {
				message += "You have " + overdue_count + " overdue bills.";
			}
		}

		return message;
	}

	
	 

	
	/**
	 * Tapping the notification opens Main, while the snooze action opens SnoozeActivity; both
	 * request codes are the current time truncated to int.
	 */
	@SuppressLint("NewApi")
	private void showNotification(String title, String message) {

		Intent navigationIntent = new Intent(this.context, Main.class);
		navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// A mutability flag is required for PendingIntents on recent Android versions, and
		// FLAG_UPDATE_CURRENT refreshes extras on a matching intent.
		PendingIntent navigate_intent = PendingIntent.getActivity(this.context,
				(int)System.currentTimeMillis(), navigationIntent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);

		Intent notificationIntent = new Intent(this.context, SnoozeActivity.class);
		PendingIntent snooze_intent = PendingIntent.getActivity(this.context,
				(int)System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n;
		// JELLY_BEAN and later use the platform builder; older versions use NotificationCompat.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			Notification.Builder builder;
			// On Android O and later a channel is required; re-creating an existing channel ID
			// does not change its importance, lights or vibration, so edits to these values reach
			// only fresh installs.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ID = "Channel One";
				String CHANNEL_NAME = "Notification Channel One";
				int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID,CHANNEL_NAME,importance);
				channel.enableLights(true);
				channel.setLightColor(Color.BLUE);
				channel.enableVibration(true);
				channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
				nm.createNotificationChannel(channel);
				builder = new Notification.Builder(context,CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);

			}
			builder.setSmallIcon(R.drawable.icon).setAutoCancel(true)
					.setContentIntent(navigate_intent)
					.setContentTitle(title).setContentText(message) .setStyle(new Notification.BigTextStyle().bigText(message))
					.setAutoCancel(true);

			builder.addAction(R.drawable.ic_action_alarms,
					context.getString(R.string.snooze), snooze_intent);

			n = builder.build();

			// Private visibility hides the message text on a secure lock screen; the large icon is
			// set on the built object.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				n.visibility = Notification.VISIBILITY_PRIVATE;

				Resources res = context.getResources();

				n.largeIcon = BitmapFactory.decodeResource(res,
						R.drawable.icon);
			}


			// Both paths use the same ID, so a new reminder replaces the previous notification
			// instead of stacking.
			nm.notify(ScheduledActivity.NOTIFICATION_ID, n);
		}

		else {

			Log.i("Tag", "ShowNotification: TESTTTT");

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				//Used for WearOS notifications (Custom Background)
				NotificationCompat.WearableExtender wearableExtender =
						new NotificationCompat.WearableExtender().setHintHideIcon(true).setBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.title_gradient_bg));
				//Used for car notifications
				NotificationCompat.CarExtender carExtender = new NotificationCompat.CarExtender();

				//Extend notifications with defined wearableExtender and carExtender
				builder.extend(wearableExtender).extend(carExtender);

				builder.setSmallIcon(R.drawable.icon);
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
				builder.setPriority(NotificationCompat.PRIORITY_MAX);
				builder.addAction(R.drawable.ic_action_alarms,
						context.getString(R.string.snooze), snooze_intent);
				builder.setLights(Color.BLUE, 100, 300);
			}
				builder.setSmallIcon(R.drawable.icon).setAutoCancel(true)
						.setContentIntent(navigate_intent)
						.setContentTitle(title)
						.setContentText(message)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(title))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message))

						.setAutoCancel(true);
			n = builder.build();
			nm.notify(ScheduledActivity.NOTIFICATION_ID, n);
		}

			// The receiver makes its own sound and vibration only before O, where no channel does
			// it. Mode 1 plays sound and vibrates, 2 plays sound only, 3 vibrates only, and any
			// other value stays silent.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				int reminderMode = Preferences.getReminderSoundProfile(context);
				if (reminderMode == 1) {
					playSoundAndVibrate();
				} else if (reminderMode == 2) {
					playOnlySound();
				} else if (reminderMode == 3) {
					OnlyVibrate();
				}
			}




		}

	/**
	 * The tone is the stored one, else the default alarm, else the default notification sound. It
	 * plays once and only when the alarm stream volume is above zero, and the 300 ms vibration
	 * follows either way.
	 */
	void playSoundAndVibrate() {
		Uri alarmSound;
		Uri mUri = Preferences.getReminderTone(context);
		if (mUri == null) {
			alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (alarmSound == null) {
				alarmSound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		} else {
			alarmSound = mUri;
		}

		final MediaPlayer media = new MediaPlayer();

		try {
			media.setDataSource(context, alarmSound);
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				media.setAudioStreamType(AudioManager.STREAM_ALARM);
				media.setLooping(false);
				media.prepare();
				media.start();

				media.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer mp) {
						media.stop();
					}
				});

				// Releasing on completion frees the player after its single play.
				media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						media.release();
					}
				});
			} else {
				// With the alarm volume at zero the player is released unused, but vibration still
				// follows.
				media.release();
			}
			Vibrator v = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 300 milliseconds
			v.vibrate(300);

		} catch (Exception e) {
			// A tone that cannot be played is not heard, but the reminder is still felt.
			media.release();
			OnlyVibrate();
		}

	}
	
	
	/**
	 * Same tone choice and volume check as playSoundAndVibrate, without vibration; any failure
	 * just releases the player and stays silent.
	 */
	void playOnlySound() {
		Uri alarmSound;
		Uri mUri = Preferences.getReminderTone(context);
		if (mUri == null) {
			alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (alarmSound == null) {
				alarmSound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		} else {
			alarmSound = mUri;
		}

		final MediaPlayer media = new MediaPlayer();

		try {
			media.setDataSource(context, alarmSound);
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				media.setAudioStreamType(AudioManager.STREAM_ALARM);
				media.setLooping(false);
				media.prepare();
				media.start();

				media.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer mp) {
						media.stop();
					}
				});

				media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						media.release();
					}
				});
			} else {
				media.release();
			}

		} catch (Exception e) {
			media.release();
		}

	}
	
	
	/**
	 * Any exception is swallowed so a vibration failure cannot break the reminder flow.
	 */
	void OnlyVibrate(){
		
		
		try {
			
			Vibrator v = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 300 milliseconds
			v.vibrate(300);

		} catch (Exception e) {

		}
		
	}
	

	/**
	 * Sends an update broadcast to WidgetProvider carrying every widget ID it currently has.
	 */
	void updateWidget(Context context) {
		Intent intent = new Intent(context, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(
						new ComponentName(context, WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		context.sendBroadcast(intent);
	}

}
