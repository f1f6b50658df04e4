package com.quavivia.android.bills.trail;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

import com.quavivia.android.bills.trail.db.Event;

/** Test data: bills inserted through the app's own DBProvider. */
final class Bills {
	static final long DAY = 24L * 60 * 60 * 1000;

	/** Inserts a bill (type 1 payable / 2 receivable, status 1 paid / 2 unpaid) and returns its id. */
	static String add(String title, String amount, int type, int status, long date) {
		ContentValues values = new ContentValues();
		values.put(Event.TITLE, title);
		values.put(Event.AMOUNT, amount);
		values.put(Event.TYPE, "" + type);
		values.put(Event.STATUS, "" + status);
		values.put(Event.EVENT_DATE, "" + date);
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(Event.CONTENT_URI, values);
		return uri.getLastPathSegment();
	}

	/** Sets one column of a bill, as the bill form does on saving. */
	static void set(String id, String column, Object value) {
		ContentValues values = new ContentValues();
		values.put(column, "" + value);
		RuntimeEnvironment.getApplication().getContentResolver().update(
				ContentUris.withAppendedId(Event.CONTENT_URI, Long.parseLong(id)), values, null, null);
	}

	/** Noon of a day in the default time zone; month runs from 1. */
	static long date(int year, int month, int day) {
		return new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis();
	}
}
