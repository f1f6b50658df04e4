package com.quavivia.android.bills.trail;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.GregorianCalendar;

import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.db.PartialPayment;
import com.quavivia.android.bills.trail.db.RecursiveEvent;

import java.util.ArrayList;
import java.util.List;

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

	/** Records a partial payment of a bill, as the partial payment form does. */
	static void payPart(String id, String amount) {
		ContentValues values = new ContentValues();
		values.put(PartialPayment.EVENT_ID, id);
		values.put(PartialPayment.AMOUNT, amount);
		RuntimeEnvironment.getApplication().getContentResolver().insert(PartialPayment.CONTENT_URI, values);
	}

	/** The action of the broadcast the app sent last, such as the widget update after a change to the bills. */
	static String lastBroadcast() {
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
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

	/** Inserts a recurring series (payable, monthly) and returns its id. */
	static String addSeries(String title, String amount) {
		ContentValues values = new ContentValues();
		values.put(RecursiveEvent.TITLE, title);
		values.put(RecursiveEvent.AMOUNT, amount);
		values.put(RecursiveEvent.TYPE, "1");
		values.put(RecursiveEvent.RECURSIVE_TYPE, "4");
		values.put(RecursiveEvent.RECURSIVE_END_DATE, "" + (System.currentTimeMillis() + 90 * DAY));
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(RecursiveEvent.CONTENT_URI, values);
		return uri.getLastPathSegment();
	}

	/** The titles of the rows a list shows, in order. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Cursor row = (Cursor) list.getAdapter().getItem(i);
			titles.add(row.getString(row.getColumnIndex(Event.TITLE)));
		}
		return titles;
	}
}
