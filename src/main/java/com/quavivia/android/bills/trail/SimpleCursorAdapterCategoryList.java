/*
 * Binds category rows to list_item views by hand. getView inflates a row or reuses one, moves the
 * adapter's own cursor reference to the row position, and fills the name, the description and a
 * colour strip from columns found by name. changeCursor keeps that reference equal to the base
 * class cursor, so getView always reads the cursor set last.
 */
package com.quavivia.android.bills.trail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.quavivia.android.bills.trail.db.Category;

public class SimpleCursorAdapterCategoryList extends SimpleCursorAdapter {

	private Context context;
	/**
	 * This must follow the base adapter's cursor; it is set in the constructor and in
	 * changeCursor.
	 */
	private Cursor cursor;

	public SimpleCursorAdapterCategoryList(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		cursor = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item, parent, false);
		}
		TextView title = (TextView) view.findViewById(R.id.item_title);
		TextView description = (TextView) view.findViewById(R.id.description);
		TextView priorityColor = (TextView) view.findViewById(R.id.priority_color);

		// Columns are found by name, so their order in the projection does not matter, but all
		// three must be in it.
		cursor.moveToPosition(position);
		String title_str = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME));
		title.setText(title_str);
		title_str = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_DESCRIPTION));
		description.setText(title_str);

		// A colour value of 0 is treated as unset and drawn white.
		int color = cursor.getInt(cursor.getColumnIndex(Category.COLOR));
		if (color != 0) {
			priorityColor.setBackgroundColor(color);

		} else
			priorityColor.setBackgroundColor(Color.WHITE);

		if ((position % 2) == 0) {
			view.setBackgroundResource(R.drawable.list_selector_border);
		} else {
			view.setBackgroundResource(R.drawable.list_selector_border);
		}
		return view;
	}

	@Override
	public void changeCursor(Cursor c) {
		super.changeCursor(c);
		// Without this, getView would go on reading the replaced cursor.
		cursor = c;
	}

}
