/*
 * Turns bill rows from an event cursor into list items. Each item shows the title, a paid or
 * still-owed amount, a status label, a category color strip, and a description built from an
 * optional date, the category name and the payable or receivable type. In mark-paid mode, an
 * unpaid bill's status label becomes a button. Tapping it re-reads the bill, opens a date picker
 * seeded with the bill's event date, writes the chosen paid date and paid status through the
 * content resolver, then asks the hosting screen to refresh, picked by its activity type. getView
 * reads its own cursor reference, which changeCursor keeps in step with the base class.
 */
package com.quavivia.android.bills.trail;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.DBProvider;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

public class SimpleCursorAdapterEventList extends SimpleCursorAdapter {
	private Cursor cursor;
	private Context context;
	Resources resources;
	/**
	 * Set by the status tap handler and read later in the date-set callback to build the update
	 * URI, so a single value is shared by every row of this adapter.
	 */
	Long eventId;
	/**
	 * showDate puts the event date in front of the description; isMarkPaidButton turns unpaid
	 * status labels into tap targets and picks the row background.
	 */
	boolean showDate, isMarkPaidButton;
	ContentResolver cr;

	public SimpleCursorAdapterEventList(Context context, int layout,
			Cursor cursor, boolean showDate, boolean isMarkPaidButton, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
		this.context = context;
		// getView moves and reads this cursor directly instead of relying on the base class
		// binding, so the reference must match the adapter's current cursor.
		this.cursor = cursor;
		resources = context.getResources();
		this.showDate = showDate;
		this.isMarkPaidButton = isMarkPaidButton;
		cr = context.getContentResolver();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// list_item is inflated every time; the layout argument from the constructor is only
			// passed to the base class.
			rowView = inflater.inflate(R.layout.list_item, parent, false);
		}
			TextView title = (TextView) rowView.findViewById(R.id.item_title);
			TextView desc = (TextView) rowView.findViewById(R.id.description);
			TextView amount = (TextView) rowView.findViewById(R.id.amount);
			TextView status = (TextView) rowView.findViewById(R.id.status);
			TextView categoryView = (TextView) rowView
					.findViewById(R.id.priority_color);

			// Every column read below depends on this move; the tap handler later does its own
			// query instead of reusing this cursor.
			cursor.moveToPosition(position);
			String titlevalue = cursor.getString(cursor.getColumnIndex(Event.TITLE));
			title.setText(titlevalue);
			// status: 1 = paid, 2 = unpaid
			int statusValue = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
			double amountValue = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
			String amountPrefix = "";
			String amountString = "";
			// A paid bill shows its full amount, with no partial-payment lookup.
			if(statusValue == Utils.TASK_STATE_PAID)
				amountString = amountValue + "";
			else
			{
				double paidAmount = 0.0;
				// Example: an amount of 100.0 with 30.0 already paid in parts leaves 70.0 to show.
				paidAmount = DBProvider.getPaidPartialAmount(context, cursor.getLong(cursor.getColumnIndex(Event._ID)));
				// When the remainder is exactly zero, the full amount is shown instead of 0.0.
				double remaining = amountValue - paidAmount;
				// overpaid amounts are shown with a leading "+"
				if(remaining < 0)
				{
					amountPrefix = "+";
					// Overpaid example: 100.0 with 120.0 paid gives -20.0, shown as "+" and 20.0.
					// The value is negated so the currency formatter gets an unsigned value.
					amountString = (-remaining) + "";
				}
				else if(remaining > 0)
					amountString = remaining + "";
				else
					amountString = amountValue + "";
			}
			// Java's double-to-string conversion makes 70.0 into "70.0" before formatting, and the
			// "+" prefix stays outside the formatted currency text.
			amount.setText(amountPrefix + Preferences.getFormattedCurrency(context, amountString));
			
			// A reused row may still carry another bill's mark-paid tag and listener.
			status.setTag(null);
			status.setOnClickListener(null);
			// A status other than paid or unpaid leaves the label text and color as the reused
			// view last had them.
			if(statusValue == Utils.TASK_STATE_UNPAID)
			{
				if(isMarkPaidButton)
				{
				String statusString = resources.getString(R.string.mark_as_paid);
				resources.getColor(R.color.paid);
				status.setTextColor(Color.WHITE);
				status.setText(statusString);
				status.setBackgroundResource(R.drawable.paid_buton_selector);
				// The bill id travels as a string tag and the click handler parses it back. Unpaid
				// rows without the button still get the listener but keep a null tag, so a tap
				// returns at once.
				status.setTag(cursor.getLong(cursor.getColumnIndex(Event._ID))+"");	
				}
				else
				{
					String statusString = resources.getString(R.string.status_unpaid);
					int color = resources.getColor(R.color.unpaid);
					status.setTextColor(color);
					status.setText(statusString);
					status.setBackgroundColor(Color.TRANSPARENT);					
				}
			}
			else if(statusValue == Utils.TASK_STATE_PAID)
			{
				String statusString = resources.getString(R.string.status_paid);
				int color = resources.getColor(R.color.paid);
				status.setTextColor(color);
				status.setText(statusString);
				status.setBackgroundColor(Color.TRANSPARENT);
				
			}
			
			// Only unpaid rows get a listener; paid rows keep the null listener set above.
			if(statusValue == Utils.TASK_STATE_UNPAID)
			status.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// we will allow user to pick up a date for paid entry.
					try
					{
					if(v.getTag() == null)
						return;
					// An id of 0 is treated as no bill and ignored.
					eventId = Long.parseLong(v.getTag().toString());
					if(eventId == 0)
						return;
					String strSelection = Event._ID + " = " + eventId;
					// The bill is re-read by id because the adapter cursor may be on another row
					// by the time of the tap.
					Cursor c = cr.query(Event.CONTENT_URI, CalendarStyle.PROJECTION, strSelection, null,
							Event.DEFAULT_SORT_ORDER);
					if (c.getCount() == 0) {
						c.close();
						return;
					}
					c.moveToFirst();	
					// The picker opens on the bill's due date; DateSerializer months are
					// zero-based, matching what DatePickerDialog expects.
					DateSerializer eventDate = new DateSerializer(c.getLong(c.getColumnIndex(Event.EVENT_DATE)));
					final int selectedYear = eventDate.getYear();
					final int selectedMonth = eventDate.getMonth();
					final int selectedDay = eventDate.getDay();
					DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The chosen day is stored with the hour and minute set to zero.
							DateSerializer datesetter = new DateSerializer(
									year, monthOfYear, dayOfMonth, 0, 0);
							// mark the event as paid on the chosen date
							Uri uri = ContentUris.withAppendedId(
									Event.CONTENT_URI, eventId);					
							ContentValues values = new ContentValues();
							long paidDate = datesetter.getSerializedDate();
							values.put(Event.PAID_DATE, paidDate);
							values.put(Event.STATUS, Utils.TASK_STATE_PAID);
							// The id is in the URI, so no selection is needed and only that bill
							// changes.
							cr.update(uri, values, null, null);
							// The widget and the screen's totals follow; on the Calendar tab the grid's marks too.
							if (context instanceof CalendarStyle) {
								((CalendarStyle) context).updateWidget();
								((CalendarStyle) context).setGridCellAdapterToDate();
							} else if (context instanceof ViewBills) {
								((ViewBills) context).updateList();
								((ViewBills) context).updateWidget();
							} else if (context instanceof CustomList) {
								((CustomList) context).updateList();
							} else if (context instanceof ListStyle) {
								((ListStyle) context).updateWidget();
							}
						}
					};
					DatePickerDialog datePickerDialog = new DatePickerDialog(
							context, onDateSet, selectedYear,
							selectedMonth, selectedDay);
					datePickerDialog.setTitle(R.string.event_done_date);
					datePickerDialog.show();	
					// The dialog already holds the copied year, month and day, so the cursor can
					// be closed right after show.
					if(c != null)
					c.close();
					}
					catch(Exception ex)
					{
						
					}
				}
			});
			
			// Each getView call runs its own category query by id to fetch the name and color.
			long cateGoryId = cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID));
							String where = Category._ID + "="
									+ cateGoryId;
							Cursor cateGoryCursor = context.getContentResolver().query(
									Category.CONTENT_URI, CategoryList.PROJECTION,
									where, null, Category.DEFAULT_SORT_ORDER);
							String deptString = "";
							
							// With no matching category, the row shows the no_category text and a
							// white strip.
							if (cateGoryCursor.getCount() > 0) {
								cateGoryCursor.moveToFirst();
								
								deptString = cateGoryCursor.getString(cateGoryCursor
										.getColumnIndex(Category.CATERGORY_NAME));
								int color = cateGoryCursor.getInt(cateGoryCursor.getColumnIndex(Category.COLOR));
								// A stored transparent color is drawn as white so the strip stays
								// visible.
								if (color != Color.TRANSPARENT)
									categoryView.setBackgroundColor(color);
								else
									categoryView
											.setBackgroundColor(Color.WHITE);
							} else
							{
								deptString = context.getResources().getString(
										R.string.no_category);
								categoryView
										.setBackgroundColor(Color.WHITE);
							}
							
							if(cateGoryCursor != null )
								cateGoryCursor.close();
							
							String showingDate = "";
							String formatedDate = "";
							if(showDate)
							{
								DateSerializer deserializer = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));
								int year = deserializer.getYear();
								int month = deserializer.getMonth();
								int day = deserializer.getDay();
								// The month gets +1 because DateSerializer months are zero-based;
								// two spaces separate the date from the category name.
								formatedDate = Preferences
										.getFormattedDate(context, year,
												month + 1, day) + "  ";
								showingDate = formatedDate;
							}

							// type: 1 = payable, 2 = receivable
							int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));

							String typeValue = "";
							// Other type values leave the type text empty and the amount color as
							// the reused view had it.
							if (type == Utils.TYPE_PAYABLE) {
								typeValue = resources
										.getString(R.string.payable);
								amount.setTextColor(context.getResources()
										.getColor(R.color.payable));
							} else if (type == Utils.TYPE_RECEIVABLE) {
								typeValue += resources
										.getString(R.string.receivable);
								amount.setTextColor(context.getResources()
										.getColor(R.color.receivable));
							}
							desc.setText(showingDate + deptString + "  "
									+ typeValue);
		
			// The selector background depends on the adapter's mode and is set on every bind, so
			// reused rows always match.
			if(isMarkPaidButton)
				rowView.setBackgroundResource(R.drawable.list_selector);
			else
				rowView.setBackgroundResource(R.drawable.list_selector_border);
		
		// The row is tagged with the bill title.
		rowView.setTag(titlevalue);
		return rowView;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Keeps the field used by getView pointing at the same cursor as the base class.
		this.cursor = cursor;
	}

}
