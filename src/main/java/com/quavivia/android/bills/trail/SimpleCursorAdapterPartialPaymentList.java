/*
 * Binds partial-payment rows. Each row shows the payment date as its title and the amount as
 * currency, and shows the description only when it has non-blank text. It reuses the bill row
 * layout but shrinks the category color strip to nothing. Like the other adapters, it reads its
 * own cursor reference, which changeCursor refreshes.
 */
package com.quavivia.android.bills.trail;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.PartialPayment;

public class SimpleCursorAdapterPartialPaymentList extends SimpleCursorAdapter {
	private Cursor cursor;
	private Context context;
	public SimpleCursorAdapterPartialPaymentList(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
		this.context = context;
		this.cursor = cursor;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.list_item, parent, false);

		}
		TextView priorityColor = (TextView) rowView.findViewById(R.id.priority_color);
		TextView title = (TextView) rowView.findViewById(R.id.item_title);
		TextView amount = (TextView) rowView.findViewById(R.id.amount);
		TextView desc = (TextView) rowView.findViewById(R.id.description);
		
		// A zero width and height hide the color strip; this is set on every bind because the
		// layout is shared with bill rows.
		priorityColor.getLayoutParams().width = 0;
		priorityColor.getLayoutParams().height = 0;
		
		cursor.moveToPosition(position);
		double amountValue = cursor.getDouble(cursor.getColumnIndex(PartialPayment.AMOUNT));
		// Java's double-to-string conversion gives text such as "25.0" for the currency formatter.
		String amountString = amountValue + "";
		amount.setText(Preferences.getFormattedCurrency(context, amountString));
		DateSerializer deserializer = new DateSerializer(cursor.getLong(cursor.getColumnIndex(PartialPayment.PAID_DATE)));
		int year = deserializer.getYear();
		int month = deserializer.getMonth();
		int day = deserializer.getDay();
		// The month gets +1 for display because DateSerializer months are zero-based.
		String formatedDate = Preferences
				.getFormattedDate(context, year,
						month + 1, day);
		title.setText(formatedDate);
		String descValue = cursor.getString(cursor.getColumnIndex(PartialPayment.DESCRIPTION));
		// A null, empty or whitespace-only description hides the view with GONE, so it takes no
		// space; a reused row gets it shown again when text is present.
		if(descValue != null && descValue.trim().length() > 0)
		{
			desc.setVisibility(View.VISIBLE);
			desc.setText(descValue);
		}
		else
			desc.setVisibility(View.GONE);
		rowView.setBackgroundResource(R.drawable.list_selector_border);
		return rowView;
	}
	
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Keeps getView reading the same cursor the base class holds.
		this.cursor = cursor;
	}

}
