/*
 * Binds recurring-bill rows from a recursive-event cursor: title, amount as currency, a category
 * color strip, and a description made of the category name plus the payable or receivable type.
 * Unlike the bill list, it shows no paid status, date or partial-payment balance, and it adds no
 * tap actions. Each bind runs a separate content-resolver query for the row's category, and closes
 * it once the name and color are read.
 */
package com.quavivia.android.bills.trail;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.RecursiveEvent;

public class SimpleCursorAdapterRecursiveEventList extends SimpleCursorAdapter {
	private Cursor cursor;
	private Context context;
	Resources resources;
	boolean showDate;
	public SimpleCursorAdapterRecursiveEventList(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
		this.context = context;
		this.cursor = cursor;
		resources = context.getResources();
		this.showDate = showDate;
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
			TextView title = (TextView) rowView.findViewById(R.id.item_title);
			TextView desc = (TextView) rowView.findViewById(R.id.description);
			TextView amount = (TextView) rowView.findViewById(R.id.amount);
			TextView status = (TextView) rowView.findViewById(R.id.status);
			TextView categoryView = (TextView) rowView
					.findViewById(R.id.priority_color);

			// Every column read below depends on this move of the shared cursor.
			cursor.moveToPosition(position);
			String titlevalue = cursor.getString(cursor.getColumnIndex(RecursiveEvent.TITLE));
			title.setText(titlevalue);
			double amountValue = cursor.getDouble(cursor.getColumnIndex(RecursiveEvent.AMOUNT));
			String amountString = amountValue + "";
			// The full stored amount is shown, since no partial payments are subtracted here.
			amount.setText(Preferences.getFormattedCurrency(context, amountString));
			
			long cateGoryId = cursor.getLong(cursor.getColumnIndex(RecursiveEvent.CATERGORY_ID));
							String where = Category._ID + "="
									+ cateGoryId;
							// Each getView call looks up the category by id for its name and
							// color.
							Cursor cateGoryCursor = context.getContentResolver().query(
									Category.CONTENT_URI, CategoryList.PROJECTION,
									where, null, Category.DEFAULT_SORT_ORDER);
							String deptString = "";
							
							if (cateGoryCursor.getCount() > 0) {
								cateGoryCursor.moveToFirst();
								
								deptString = cateGoryCursor.getString(cateGoryCursor
										.getColumnIndex(Category.CATERGORY_NAME));
								int color = cateGoryCursor.getInt(cateGoryCursor.getColumnIndex(Category.COLOR));
								// A transparent stored color is drawn as white; a missing category
								// also gives white and the no_category text.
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
	
							// type: 1 = payable, 2 = receivable
							int type = cursor.getInt(cursor.getColumnIndex(RecursiveEvent.TYPE));

							String typeValue = "";
							// Any other type value leaves the type text empty and keeps the amount
							// color of the reused view.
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
							// Two spaces separate the category name from the type text.
							desc.setText(deptString + "  "
									+ typeValue);
		
			// Both even and odd positions get the bordered selector, so every row looks the same.
			if(position % 2 == 0)
				rowView.setBackgroundResource(R.drawable.list_selector_border);
			else
				rowView.setBackgroundResource(R.drawable.list_selector_border);
		
		// The row is tagged with the recurring bill's title.
		rowView.setTag(titlevalue);
		return rowView;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Keeps the field used by getView in step with the base class cursor.
		this.cursor = cursor;
	}

}
