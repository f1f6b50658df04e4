/*
 * Shows a reminder dialog whose text arrives ready-made in the "alert_message" extra. The dialog
 * has go-to-app, close and snooze buttons, and the tone or vibration follows the sound-profile
 * preference. An intent without that text finishes at once. The snooze button sets isSnooze before
 * finishing, and onPause reads it: a snooze re-arms only the flag-true alarm at now plus the
 * snooze minutes. Any other exit re-arms both alarms at the saved daily time and refreshes
 * auto-pay events, and the widgets are redrawn either way.
 */
package com.quavivia.android.bills.trail.reminder;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

import com.quavivia.android.bills.trail.Main;
import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.Utils;
import com.quavivia.android.bills.trail.WidgetProvider;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

public class ScheduledActivity extends Activity
{
	Context				context;
	/**
	 * The reminder notification is posted under this id, and SnoozeActivity cancels by it.
	 */
	static int			NOTIFICATION_ID	= 1328;
	/**
	 * Cleared in onCreate and set only by the snooze button; onPause reads it to choose which
	 * rescheduling path to take.
	 */
	boolean				isSnooze		= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setFinishOnTouchOutside(false);
		}
		else
		{
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;
		isSnooze = false;
		setContentView(R.layout.dialog);
		Intent intent = getIntent();
		if (intent.getData() == null)
		{
			intent.setData(Event.CONTENT_URI);
		}

		// No query runs here; the message is shown exactly as passed in, and null or empty text
		// skips the dialog entirely.
		String messageText = intent.getStringExtra("alert_message");
		// INSERT TONE AND VIBRATE
		int reminderSoundProfile = Preferences.getReminderSoundProfile(context);
		int reminderDisplay = Preferences.getReminderDisplay(context);
		if (messageText != null && messageText.length() > 0)
		{
			TextView title = (TextView) findViewById(R.id.title);
			TextView message = (TextView) findViewById(R.id.tvmessagedialogtext);
			Button yes = (Button) findViewById(R.id.bmessageDialogYes);
			Button no = (Button) findViewById(R.id.bmessageDialogNo);
			Button snooze = (Button) findViewById(R.id.snooze);
			snooze.setVisibility(View.VISIBLE);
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

			snooze.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					isSnooze = true;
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
		else
		{
			finish();
		}
	}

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

		// Declared final so the anonymous listeners below can reach this same player.
		final MediaPlayer media = new MediaPlayer();
		try
		{
			media.setDataSource(context, alarmSound);
			AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
			{
				media.setAudioStreamType(AudioManager.STREAM_ALARM);
				media.setLooping(false);
				media.prepare();
				media.start();
				media.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
				{

					@Override
					public void onSeekComplete(MediaPlayer mp)
					{
						media.stop();
					}
				});

				// Frees the player once its single non-looping play ends.
				media.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{

					@Override
					public void onCompletion(MediaPlayer mp)
					{
						media.release();
					}
				});
			}
			else
			{
				// With the alarm stream at zero volume nothing plays, but the vibration below
				// still runs.
				media.release();
			}

			// Vibrate
			Vibrator vi = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vi.vibrate(300);
		}
		catch (Exception e)
		{
			// A tone that cannot be played is not heard, but the reminder is still felt.
			media.release();
			OnlyVibrate();
		}

	}

	/**
	 * Plays the tone only; on any exception the player is released and nothing else happens.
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

		final MediaPlayer media = new MediaPlayer();
		try
		{
			media.setDataSource(context, alarmSound);
			AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
			{
				media.setAudioStreamType(AudioManager.STREAM_ALARM);
				media.setLooping(false);
				media.prepare();
				media.start();
				media.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
				{

					@Override
					public void onSeekComplete(MediaPlayer mp)
					{
						media.stop();
					}
				});

				media.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{

					@Override
					public void onCompletion(MediaPlayer mp)
					{
						media.release();
					}
				});
			}
			else
			{
				media.release();
			}
		}
		catch (Exception e)
		{
			media.release();
		}		
	}

	/**
	 * Any exception from obtaining or using the vibrator is swallowed.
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
		// Only the hour and minute of the shifted time reach the scheduler. For example, 10 snooze
		// minutes add 600000 ms, so 21:55 becomes 22:05 and 23:55 becomes 00:05. The flag-false
		// alarm keeps its earlier schedule.
		if (isSnooze)
		{
			DateSerializer dt = new DateSerializer();
			long millis = Preferences.getSnoozeMins(context) * 60 * 1000;
			DateSerializer newdt = new DateSerializer(dt.getSerializedDate() + millis);
			int hours = newdt.getHours();
			int mins = newdt.getMinutes();
			AlarmScheduler.SetAlarm(context, true, hours, mins);
		}
		else
		{
			int hours = Preferences.getAlarmHours(context);
			int mins = Preferences.getAlarmMinutes(context);
			AlarmScheduler.SetAlarm(context, false, hours, mins);
			AlarmScheduler.SetAlarm(context, true, hours, mins);
			// Auto-pay events are refreshed only on the non-snooze path.
			Utils.updateAutoPayEvents(getBaseContext());
		}

		// Runs on both paths, so the widgets reflect any change.
		updateWidget();
	}

	void updateWidget()
	{
		Intent updateWidget = new Intent(this, WidgetProvider.class);
		updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class)));
		sendBroadcast(updateWidget);
	}
}
