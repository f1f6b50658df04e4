/*
 * Static helpers and shared constants for payment events. The constants are the integer codes
 * stored with each event (state, repeat period, reminder offset, priority, auto-pay) and string
 * keys. The helpers do date arithmetic that moves a due date forward or back, display formatting,
 * and a text export to external storage. calculateNextPaymentDate and calculateReminderDate work
 * on millisecond timestamps and build calendar dates through DateSerializer, with months counted 0
 * to 11 as in java.util.Calendar. updateAutoPayEvents queries and updates events through the
 * ContentResolver and uses the static IS_AUTO_PAY_RUNNING flag so it does not start again while a
 * run is marked active.
 */
package com.quavivia.android.bills.trail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class Utils {

	public static final int CALENDAR_PRESENT_MONTH_DAY = 2;
	public static final int CALENDAR_PREVIOUS_MONTH_DAY = 1;
	public static final int CALENDAR_NEXT_MONTH_DAY = 4;
	public static final int CALENDAR_TODAY = 3;

	/* values of payment remainder preferences */
	public static final int REMIND_YES = 1;
	public static final int REMIND_NO = 0;

	/* values of type preferences */
	public static final int TYPE_PAYABLE = 1;
	public static final int TYPE_RECEIVABLE = 2;

	/* values of state preferences */
	public static final int TASK_STATE_UNPAID = 2;
	/**
	 * updateAutoPayEvents selects on "!= 1", so this value must stay 1.
	 */
	public static final int TASK_STATE_PAID = 1;

	/* repeat period values */
	public static final int REPEAT_NO = 1;
	/**
	 * calculateNextPaymentDate has a case for every repeat code from REPEAT_DAILY through
	 * REPEAT_TWO_MONTHS; REPEAT_NO and any unknown code fall out of its switch and return the
	 * given date unchanged.
	 */
	public static final int REPEAT_DAILY = 2;
	public static final int REPEAT_WEEKLY = 3;
	public static final int REPEAT_MONTHLY = 4;
	public static final int REPEAT_YEARLY = 5;
	public static final int REPEAT_TWO_WEEKS = 6;
	public static final int REPEAT_THREE_WEEKS = 7;
	public static final int REPEAT_THREE_MONTHS = 8;
	public static final int REPEAT_SIX_MONTHS = 9;
	public static final int REPEAT_FOUR_WEEKS = 10;
	public static final int REPEAT_FIVE_WEEKS = 11;
	public static final int REPEAT_SIX_WEEKS = 12;
	public static final int REPEAT_SEVEN_WEEKS = 13;
	public static final int REPEAT_EIGHT_WEEKS = 14;
	public static final int REPEAT_TWO_MONTHS = 15;
	/* end of repeat period values */

	/* partial payment */
	public static int HAS_PARTIAL_PAYMENTS_YES = 1;
	public static int HAS_PARTIAL_PAYMENTS_NO = 0;

	/* Priority values */
	public static final int PRIORITY_LEVEL_LOW = 1;
	public static final int PRIORITY_LEVEL_NORMAL = 2;
	public static final int PRIORITY_LEVEL_HIGH = 3;

	/* Notification values */
	public static final int REMINDER_BEFORE_NO_REMINDER = 1;
	/**
	 * calculateReminderDate matches these codes case by case, and their numbers do not follow the
	 * length of the offset (REMINDER_BEFORE_WEEK is 5 while three to five days are 6 to 8), so
	 * they must never be compared by magnitude.
	 */
	public static final int REMINDER_BEFORE_SAME_DAY = 2;
	public static final int REMINDER_BEFORE_ONE_DAY = 3;
	public static final int REMINDER_BEFORE_TWO_DAYS = 4;
	public static final int REMINDER_BEFORE_WEEK = 5;
	public static final int REMINDER_BEFORE_THREE_DAYS = 6;
	public static final int REMINDER_BEFORE_FOUR_DAYS = 7;
	public static final int REMINDER_BEFORE_FIVE_DAYS = 8;

	/* Commonly used variables */
	public static final String WHERE = "where";
	public static final String ALERT_MESSAGE = "alert_message";
	public static final String EVENT_ID = "event_id";
	public static final String DATE = "date";

	/* Chart related */
	public static final String CHART_TITLE = "title";
	public static final String CHART_DATA = "chart_data";

	public static final String LINE_CHART_TITLE = "line_title";
	public static final String LINE_CHART_DATA = "line_data";

	public static final String BAR_CHART_TITLE = "bar_title";
	public static final String BAR_CHART_DATA = "bar_data";

	/* Calculator */
	public static final String CALC_FROM_AMOUNT = "from_amount";
	public static final String CALC_TO_AMOUNT = "to_amount";
	public static final String CALC_VALUE = "value";
	public static String CALC_FROM_PAYMENT = "calc_call";

	/* Calculator request parameters */
	public static final int CALC_REQUEST = 1888;
	public static final int CALC_RESPONSE = 1889;
	
	/* Auto pay events */
	public static final int AUTO_PAY_YES = 1;
	public static final int AUTO_PAY_NO = 0;
	/**
	 * Set and cleared by updateAutoPayEvents, which returns at once while it is true; it is public
	 * and not final, so other code can read or reset it.
	 */
	public static boolean IS_AUTO_PAY_RUNNING = false;
	
	/* Category color */
	public final static int DEFAULT_CATEGORY_COLOR = 0xFFFFFFFF;


	/**
	 * Return month as string
	 * 
	 * @param month
	 * @return String return corresponding string for the given month index
	 */
	public static String getMonthAsString(int month) {
		String[] monthsStrings = { "January", "February", "March", "April",
				"May", "June", "July", "August", "September", "October",
				"November", "December" };
		// The index is 0-based as in java.util.Calendar, so 0 gives "January" and 11 "December",
		// and any other value throws ArrayIndexOutOfBoundsException; these names are fixed
		// English, unlike getMonthShortName, which reads localized resources.
		return monthsStrings[month];
	}

	/**
	 * Write the information to a text file in a sdcard
	 * 
	 * @param context
	 * @param fileName
	 * @param informationToBeWrote
	 */
	public static void SaveToFile(Context context, Resources res,
			String fileName, String informationToBeWrote) {
		// The export runs only when external storage reports MEDIA_MOUNTED; otherwise a toast is
		// shown and nothing is written.
		Boolean isSDPresent = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);

		if (isSDPresent) {
			try {
				Toast.makeText(context, R.string.saving, Toast.LENGTH_SHORT)
						.show();
				String directory = context.getResources().getString(
						R.string.app_name);

				// Files go into a folder named after the app_name string directly under the
				// external storage root; mkdir creates just that one folder level.
				String sdDirPath = Environment.getExternalStorageDirectory()
						.getPath() + File.separator + directory + File.separator;
				File sdDir = new File(sdDirPath);

				if (!sdDir.exists()) {
					sdDir.mkdir();
				}

				// Turning every line break into CRLF keeps the exported lines separate in editors
				// that expect Windows line endings.
				informationToBeWrote = informationToBeWrote.replace("\n",
						"\r\n");

				// After trimming, spaces and characters that common file systems reject in names
				// become underscores, e.g. " May bills: 2/3 " becomes "May_bills__2_3"; no
				// extension is added, so the caller's name is used as given.
				String file_name = fileName
						.trim()
						.replace(" ", "_")
						.replace("\\", "_")
						.replace("/", "_")
						.replace(":", "_")
						.replace("*", "_")
						.replace("?", "_")
						.replace("\"", "_")
						.replace("'", "_")
						.replace("<", "_")
						.replace(">", "_")
						.replace("|", "_");

				File f = new File(sdDirPath + file_name);
				if (!f.exists()) {
					f.createNewFile();
				}

				// A FileOutputStream opened this way truncates an existing file, so a second
				// export under the same name replaces the earlier content; the writer uses the
				// platform default charset.
				FileOutputStream fout = new FileOutputStream(f);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fout);
				myOutWriter.append(informationToBeWrote);
				myOutWriter.close();
				fout.close();

				Toast.makeText(context,
						res.getString(R.string.saved_at) + f.getAbsolutePath(),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				// Any exception from the steps above is reported only as a toast with its message;
				// nothing is rethrown to the caller.
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT)
						.show();
				System.err.println(e.getStackTrace());
			}
		} else {
			Toast.makeText(context, "No SD card found.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Calculate next repeat date
	 * 
	 * @param repeat
	 * @param givenDate
	 * @param payingDayOfMonth
	 * @return long returns the calculated date
	 */
	public static long calculateNextPaymentDate(int repeat, long givenDate,
			int payingDayOfMonth) {
		// The day and week cases add fixed millisecond spans. The month and year cases rebuild a
		// calendar date from payingDayOfMonth rather than the day of givenDate, so a payment due
		// on the 31st returns to the 31st after passing through a shorter month.
		long next_date = givenDate;
		switch (repeat) {
		case REPEAT_DAILY:
			// These spans are int products, so each must stay under Integer.MAX_VALUE
			// (2,147,483,647). One day is 86,400,000 ms and three weeks 1,814,400,000, but four
			// weeks would be 2,419,200,000 and wrap negative before being added to the long. The
			// longer spans below are therefore sums of pieces of at most three weeks, a pattern
			// new periods must keep.
			next_date += 1000 * 60 * 60 * 24;
			break;
		case REPEAT_WEEKLY:
			next_date += (1000 * 60 * 60 * 24 * 7);
			break;
		case REPEAT_TWO_WEEKS:
			next_date += (1000 * 60 * 60 * 24 * 7 * 2);
			break;
		case REPEAT_THREE_WEEKS:
			next_date += (1000 * 60 * 60 * 24 * 7 * 3);
			break;
		case REPEAT_FOUR_WEEKS:
			next_date += (1000 * 60 * 60 * 24 * 7 * 3);
			next_date += (1000 * 60 * 60 * 24 * 7);
			break;
		case REPEAT_FIVE_WEEKS:
			next_date += (1000 * 60 * 60 * 24 * 7 * 3);
			next_date += (1000 * 60 * 60 * 24 * 7 * 2);
			break;
		case REPEAT_SIX_WEEKS:
			next_date += (1000 * 60 * 60 * 24 * 7 * 3);
			next_date += (1000 * 60 * 60 * 24 * 7 * 3);
			break;
		case REPEAT_SEVEN_WEEKS:
			next_date += (1000 * 60 * 60 * 24 * 7 * 3);
			next_date += (1000 * 60 * 60 * 24 * 7 * 3);
			next_date += (1000 * 60 * 60 * 24 * 7 * 1);
			break;
		case REPEAT_EIGHT_WEEKS:
			next_date += (1000 * 60 * 60 * 24 * 7 * 3);
			next_date += (1000 * 60 * 60 * 24 * 7 * 3);
			next_date += (1000 * 60 * 60 * 24 * 7 * 2);
			break;
		case REPEAT_SIX_MONTHS:
			DateSerializer monthDateSerializer = new DateSerializer(givenDate);
			int givenDay = monthDateSerializer.getDay();
			int givenMonth = monthDateSerializer.getMonth();
			int givenYear = monthDateSerializer.getYear();

			// Adding 6 to a 0-based month and subtracting 12 past 11 rolls into the next year; for
			// example September (8) gives 14, so March (2) of givenYear + 1.
			int nextMonth = ((givenMonth + 6) > 11) ? ((givenMonth + 6) - 12)
					: ((givenMonth + 6));
			int nextYear = ((givenMonth + 6) > 11) ? (givenYear + 1) : givenYear;

			Calendar cal = Calendar.getInstance();
			cal.set(nextYear, nextMonth, 1);
			// Setting day 1 gives a valid date in the target month, and getActualMaximum then
			// returns that month's length, e.g. 28 or 29 for February depending on the year.
			int maxDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

			Log.i("DD", maxDayOfMonth + " - " + payingDayOfMonth + " - "
					+ getMonthAsString(nextMonth));
			// The paying day is clamped to the month's length, so a paying day of 31 that lands in
			// September (30 days) gives September 30.
			if (maxDayOfMonth >= payingDayOfMonth) {
				DateSerializer ds = new DateSerializer(nextYear, nextMonth,
						payingDayOfMonth, 0, 0);
				next_date = ds.getSerializedDate();
				Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - "
						+ ds.getDay() + " > new ");
			} else {
				DateSerializer ds = new DateSerializer(nextYear, nextMonth,
						maxDayOfMonth, 0, 0);
				next_date = ds.getSerializedDate();
				Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - "
						+ ds.getDay() + " < new ");
			}
			break;
		case REPEAT_THREE_MONTHS:
			DateSerializer monthDateSerializer1 = new DateSerializer(givenDate);
			int givenDay1 = monthDateSerializer1.getDay();
			int givenMonth1 = monthDateSerializer1.getMonth();
			int givenYear1 = monthDateSerializer1.getYear();

			// Same wrap with an offset of 3: November (10) gives 13, so February (1) of the next
			// year, where a paying day of 30 is clamped to 28 or 29.
			int nextMonth1 = ((givenMonth1 + 3) > 11) ? ((givenMonth1 + 3) - 12)
					: ((givenMonth1 + 3));
			int nextYear1 = ((givenMonth1 + 3) > 11) ? (givenYear1 + 1) : givenYear1;

			Calendar cal1 = Calendar.getInstance();
			cal1.set(nextYear1, nextMonth1, 1);
			int maxDayOfMonth1 = cal1.getActualMaximum(Calendar.DAY_OF_MONTH);

			Log.i("DD", maxDayOfMonth1 + " - " + payingDayOfMonth + " - "
					+ getMonthAsString(nextMonth1));
			if (maxDayOfMonth1 >= payingDayOfMonth) {
				DateSerializer ds = new DateSerializer(nextYear1, nextMonth1,
						payingDayOfMonth, 0, 0);
				next_date = ds.getSerializedDate();
				Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - "
						+ ds.getDay() + " > new ");
			} else {
				DateSerializer ds = new DateSerializer(nextYear1, nextMonth1,
						maxDayOfMonth1, 0, 0);
				next_date = ds.getSerializedDate();
				Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - "
						+ ds.getDay() + " < new ");
			}

			break;
		case REPEAT_TWO_MONTHS:
			DateSerializer monthDateSerializer11 = new DateSerializer(givenDate);
			int givenDay11 = monthDateSerializer11.getDay();
			int givenMonth11 = monthDateSerializer11.getMonth();
			int givenYear11 = monthDateSerializer11.getYear();

			// Same wrap with an offset of 2: November (10) gives 12, so January (0) of the next
			// year.
			int nextMonth11 = ((givenMonth11 + 2) > 11) ? ((givenMonth11 + 2) - 12)
					: ((givenMonth11 + 2));
			int nextYear11 = ((givenMonth11 + 2) > 11) ? (givenYear11 + 1) : givenYear11;

			Calendar cal11 = Calendar.getInstance();
			cal11.set(nextYear11, nextMonth11, 1);
			int maxDayOfMonth11 = cal11.getActualMaximum(Calendar.DAY_OF_MONTH);

			Log.i("DD", maxDayOfMonth11 + " - " + payingDayOfMonth + " - "
					+ getMonthAsString(nextMonth11));
			if (maxDayOfMonth11 >= payingDayOfMonth) {
				DateSerializer ds = new DateSerializer(nextYear11, nextMonth11,
						payingDayOfMonth, 0, 0);
				next_date = ds.getSerializedDate();
				Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - "
						+ ds.getDay() + " > new ");
			} else {
				DateSerializer ds = new DateSerializer(nextYear11, nextMonth11,
						maxDayOfMonth11, 0, 0);
				next_date = ds.getSerializedDate();
				Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - "
						+ ds.getDay() + " < new ");
			}

			break;
		case REPEAT_MONTHLY:
			DateSerializer monthDateSerializer2 = new DateSerializer(givenDate);
			int givenDay2 = monthDateSerializer2.getDay();
			int givenMonth2 = monthDateSerializer2.getMonth();
			int givenYear2 = monthDateSerializer2.getYear();

			Log.i("DD", givenYear2 + " - " + givenMonth2 + " - " + givenDay2
					+ "  given date ");
			int nextMonth2 = 0;
			int nextYear2 = 0;
			// December (11) is the only month that rolls into the next year, to January (0); every
			// other month just adds one.
			if (givenMonth2 == 11) {
				nextMonth2 = 0;
				nextYear2 = (givenYear2 + 1);
			} else {
				nextMonth2 = (givenMonth2 + 1);
				nextYear2 = givenYear2;
			}

			Calendar cal2 = Calendar.getInstance();
			cal2.set(nextYear2, nextMonth2, 1);
			int maxDayOfMonth2 = cal2.getActualMaximum(Calendar.DAY_OF_MONTH);

			Log.i("DD", maxDayOfMonth2 + " - " + payingDayOfMonth + " - "
					+ getMonthAsString(nextMonth2));
			// Example: a paying day of 31 from January 2023 gives February 2023 with 28 days, so
			// February 28; the next call from that date still passes 31 and reaches March 31.
			if (maxDayOfMonth2 >= payingDayOfMonth) {
				DateSerializer ds = new DateSerializer(nextYear2, nextMonth2,
						payingDayOfMonth, 0, 0);
				next_date = ds.getSerializedDate();
				Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - "
						+ ds.getDay() + " > new ");
			} else {
				DateSerializer ds = new DateSerializer(nextYear2, nextMonth2,
						maxDayOfMonth2, 0, 0);
				next_date = ds.getSerializedDate();
				Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - "
						+ ds.getDay() + " < new ");
			}

			break;
		case REPEAT_YEARLY:
			DateSerializer monthDateSerializer3 = new DateSerializer(givenDate);
			int givenDay3 = monthDateSerializer3.getDay();
			int givenMonth3 = monthDateSerializer3.getMonth();
			int givenYear3 = monthDateSerializer3.getYear();

			// Yearly keeps the month and uses payingDayOfMonth in the next year, clamped the same
			// way, so a February 29 paying day becomes February 28 in a non-leap year.
			int nextYear3 = (givenYear3 + 1);

			Calendar cal3 = Calendar.getInstance();
			cal3.set(nextYear3, givenMonth3, 1);
			int maxDayOfMonth3 = cal3.getActualMaximum(Calendar.DAY_OF_MONTH);

			if (maxDayOfMonth3 >= payingDayOfMonth) {
				DateSerializer ds = new DateSerializer(nextYear3, givenMonth3,
						payingDayOfMonth, 0, 0);
				next_date = ds.getSerializedDate();
			} else {
				DateSerializer ds = new DateSerializer(nextYear3, givenMonth3,
						maxDayOfMonth3, 0, 0);
				next_date = ds.getSerializedDate();
			}
			break;
		}
		return next_date;
	}

	/**
	 * Calculate reminder date
	 * 
	 * @param reminderBefore
	 * @param date
	 * @return long returns the calculated date
	 */
	public static long calculateReminderDate(int reminderBefore, long date) {
		// Subtracts the chosen offset from the due timestamp. REMINDER_BEFORE_NO_REMINDER,
		// REMINDER_BEFORE_SAME_DAY and any unknown code all return the date unchanged, so the
		// result alone cannot tell "no reminder" from "same day".
		switch (reminderBefore) {
		case REMINDER_BEFORE_NO_REMINDER:
			break;
		case REMINDER_BEFORE_SAME_DAY:
			break;
		case REMINDER_BEFORE_ONE_DAY:
			date -= (1000 * 60 * 60 * 24);
			break;
		case REMINDER_BEFORE_TWO_DAYS:
			date -= (1000 * 60 * 60 * 24 * 2);
			break;
		case REMINDER_BEFORE_THREE_DAYS:
			date -= (1000 * 60 * 60 * 24 * 3);
			break;
		case REMINDER_BEFORE_FOUR_DAYS:
			// Four and five days are sums of 3 + 1 and 3 + 2 days; five days, for example, comes
			// to 432,000,000 ms before date.
			date -= (1000 * 60 * 60 * 24 * 3);
			date -= (1000 * 60 * 60 * 24);
			break;
		case REMINDER_BEFORE_FIVE_DAYS:
			date -= (1000 * 60 * 60 * 24 * 3);
			date -= (1000 * 60 * 60 * 24 * 2);
			break;
		case REMINDER_BEFORE_WEEK:
			date -= (1000 * 60 * 60 * 24 * 7);
			break;
		}
		return date;
	}

	/**
	 * Set typeface to the title
	 * 
	 * @param titleTextView
	 */
	public static void setTitleFont(TextView titleTextView, Context con) {

		// A missing or unreadable font asset is ignored, leaving the current typeface; the title
		// text below is set either way.
		try {
			Typeface face = Typeface.createFromAsset(con.getAssets(),
					"fonts/playtime.ttf");
			titleTextView.setTypeface(face);
		} catch (Exception e) {
		}
		// Each font tag colors its word separately; Html.fromHtml turns them into color spans in
		// the TextView text.
		titleTextView
				.setText(Html
						.fromHtml("<font color='#ffffff'>Bills</font><font color='#fdd922'>Monitor</font> <font color='#ffffff'>Free</font>"));
	}

	/**
	 * Get month name from the given int value
	 * 
	 * @param month
	 * @param context
	 * @return
	 */
	public static String getMonthShortName(int month, Context context) {
		// Each branch takes the first three characters of the localized month name, so a
		// translation shorter than three characters throws StringIndexOutOfBoundsException; a
		// month outside 0 to 11 returns an empty string.
		Resources res = context.getResources();

		if (month == 0)
			return res.getString(R.string.month_jan).substring(0, 3);
		else if (month == 1)
			return res.getString(R.string.month_feb).substring(0, 3);
		else if (month == 2)
			return res.getString(R.string.month_mar).substring(0, 3);
		else if (month == 3)
			return res.getString(R.string.month_apr).substring(0, 3);
		else if (month == 4)
			return res.getString(R.string.month_may).substring(0, 3);
		else if (month == 5)
			return res.getString(R.string.month_jun).substring(0, 3);
		else if (month == 6)
			return res.getString(R.string.month_jul).substring(0, 3);
		else if (month == 7)
			return res.getString(R.string.month_aug).substring(0, 3);
		else if (month == 8)
			return res.getString(R.string.month_sep).substring(0, 3);
		else if (month == 9)
			return res.getString(R.string.month_oct).substring(0, 3);
		else if (month == 10)
			return res.getString(R.string.month_nov).substring(0, 3);
		else if (month == 11)
			return res.getString(R.string.month_dec).substring(0, 3);

		return "";
	}

	public static String buildTimeString(int hour, int minute) {
		String hourStr = null;
		// hour is in 0 to 23. For example, (13, 5) gives "1:05 PM" and (12, 30) gives "12:30 PM",
		// since 12 is not reduced and counts as PM; (0, 5) gives "12:05 AM".
		if (hour > 12)
			hourStr = Integer.toString(hour - 12);
		else if (hour == 0)
			hourStr = "12";
		else
			hourStr = Integer.toString(hour);

		// Minutes below 10 get a leading zero, e.g. (9, 7) gives "9:07 AM".
		String minStr = Integer.toString(minute);
		if (minute < 10) {
			minStr = "0" + minStr;
		}

		return hourStr + ":" + minStr + " " + ((hour < 12) ? "AM" : "PM");
	}

	public static void updateAutoPayEvents(Context context) {
		// The flag is cleared after the catch block, so an exception thrown inside the try block
		// does not leave later calls blocked.
		if (IS_AUTO_PAY_RUNNING)
			return;
		
		IS_AUTO_PAY_RUNNING = true;
		
		DateSerializer serializer = new DateSerializer();
		// The cutoff is 23:59 of the current day, so the selection takes events due at any time
		// today along with all overdue ones.
		DateSerializer selection_serializer = new DateSerializer(
				serializer.getYear(), serializer.getMonth(),
				serializer.getDay(), 23, 59);

		// Unpaid auto-pay events due by the end of today
		String where = new StringBuilder().append(Event.EVENT_DATE)
				.append(" <= ").append(selection_serializer.getSerializedDate())
				.append(" AND ").append(Event.STATUS).append(" != 1")
				.append(" AND ")
				.append(Event.IS_AUTO_PAY).append(" = 1").toString();

		String[] projection = new String[] { "_id", Event.TITLE,
				Event.EVENT_DATE, Event.AMOUNT, Event.STATUS, Event.IS_AUTO_PAY };

		ContentResolver resolver = context
				.getContentResolver();
		Cursor cursor = resolver.query(Event.CONTENT_URI,
				projection, where, null, Event.DEFAULT_SORT_ORDER);

		// Exceptions from reading the cursor or updating rows are swallowed by the empty catch;
		// events left unpaid still match the selection and are picked up again on the next call.
		try {

			if (cursor.getCount() > 0) {

				// The loop advances exactly getCount() rows with moveToNext, updating one event
				// per row through CONTENT_URI with its _id appended.
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					long event_id = cursor.getLong(cursor
							.getColumnIndex("_id"));
					long event_date = cursor.getLong(cursor
							.getColumnIndex(Event.EVENT_DATE));

					ContentValues values = new ContentValues();
					values.put(Event.STATUS, TASK_STATE_PAID);
					// The recorded paid date is the event's own due date, not the current time, so
					// an event due three days ago is stored as paid on that day.
					values.put(Event.PAID_DATE, event_date);
					resolver.update(ContentUris.withAppendedId(
							Event.CONTENT_URI, event_id), values, null,
							null);
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception e) {
		}
		
		IS_AUTO_PAY_RUNNING = false;
	}
	
	/**
	 * Multiplies by the display density and rounds to the nearest integer by adding 0.5 before
	 * truncating: with density 1.5, 10 gives 15 (15.5 truncated) and 11 gives 17 (16.5 + 0.5).
	 */
	public static int getDipsFromPixel(int pixels, Context context){
		// Get the screen's density scale
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (int) (pixels * scale + 0.5f);
	}
	
	public static String getDateDifference(long start_date, long date){
		// Integer division by one day's milliseconds turns each timestamp into a whole day count
		// since the epoch in UTC, dropping the time of day before subtracting. Start at 1.5 days
		// and date at 3.2 days give 1 and 3, so "2 Days"; a date before start_date gives a
		// negative count.
		long first = start_date / (1000 * 60 * 60 * 24);
		long last = date / (1000 * 60 * 60 * 24);
		
		long days = last - first;
		
		return days+" Days";
	}
}
