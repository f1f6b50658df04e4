package com.quavivia.android.bills.trail.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavivia.android.bills.trail.Preferences;

import java.util.Calendar;

/**
 * This activity has no UI: it re-arms the daily alarm from the stored time and finishes at once.
 */
public class AlarmScheduler extends Activity {

	int AlarmHour,AlarmMin;
	
	public static final String AUTOMATIC_SCHEDULE_KEY="scheduler";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlarmHour  = Preferences.getAlarmHours(getBaseContext());
        AlarmMin = Preferences.getAlarmMinutes(getBaseContext());
       
        SetAlarm(AlarmScheduler.this,false,AlarmHour,AlarmMin);
        
        SetAlarm(AlarmScheduler.this,true,AlarmHour,AlarmMin);
        
        this.finish();
        
    }
    
	
	 /**
	  * When isSet is false, the alarm is cancelled; when true, a daily repeating wakeup alarm is
	  * scheduled at hrs:min. The application context keeps the PendingIntent independent of the
	  * caller.
	  */
	 public static void SetAlarm(Context context, boolean isSet,int hrs, int min) {
		 Context cxt = context.getApplicationContext();
		 if(isSet){
		 Intent m_AlarmIntent = new Intent(cxt, AlarmReceiver.class);  
		 
		  // Pending Intent associates an intent such that it can be used multiple types after it is created
		  AlarmManager am = (AlarmManager)cxt.getSystemService(Context.ALARM_SERVICE);
		  // Request code 0 and the same intent in both branches make the cancel branch match the
		  // alarm set here.
		  PendingIntent m_PendingIntent =PendingIntent.getBroadcast(cxt, 0, m_AlarmIntent, PendingIntent.FLAG_IMMUTABLE);
		  
		  // Setup Time to wake
		  Calendar m_CalendarCurrent = Calendar.getInstance();
		  Calendar m_Calendar = Calendar.getInstance();
		  m_CalendarCurrent.set(Calendar.SECOND, 0); // so that it's exactly on the minute
          m_CalendarCurrent.set(Calendar.MILLISECOND, 0);
          m_Calendar.set(Calendar.SECOND, 0); // so that it's exactly on the minute
          m_Calendar.set(Calendar.MILLISECOND, 0);
		  m_Calendar.set(Calendar.HOUR_OF_DAY, hrs);
	      m_Calendar.set(Calendar.MINUTE, min);
	      // Seconds are zeroed on both calendars, so at 09:30:40 a 09:30 target counts as equal
	      // and moves to tomorrow.
	      if(m_Calendar.getTimeInMillis() <= m_CalendarCurrent.getTimeInMillis())
	      {
	    	  // A calendar day, so the chosen time holds across a daylight saving change.
	    	  m_Calendar.add(Calendar.DATE, 1);
	      }
	      // Setup repeating Alarm for every day
	      am.setRepeating(AlarmManager.RTC_WAKEUP,  m_Calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, m_PendingIntent);
		 }
		 else{
			 Intent m_AlarmIntent = new Intent(cxt, AlarmReceiver.class);  
			 AlarmManager am = (AlarmManager)cxt.getSystemService(Context.ALARM_SERVICE);
			 PendingIntent m_PendingIntent = PendingIntent.getBroadcast(cxt, 0, m_AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
			 am.cancel(m_PendingIntent);
			 // Cancelling the PendingIntent too means the next SetAlarm gets a fresh one.
			 m_PendingIntent.cancel();
		 }
    }
	
	 
	 
}
