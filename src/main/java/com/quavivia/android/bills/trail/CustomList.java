/*
 * Lists events whose date falls in a chosen range, optionally filtered to paid or unpaid ones. It
 * shows totals for payables and receivables split into paid and unpaid. onCreate sets the range to
 * the whole current month and builds the first list. After that, the date pickers only store the
 * new dates and update the date fields, and the list is rebuilt only when Go is pressed.
 * updateList rebuilds the filter clause, the cursor, the adapter and the totals. The export button
 * passes that same clause, so the exported events match the listed ones.
 */
package com.quavivia.android.bills.trail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.db.DBProvider;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CustomList extends Activity{

	/**
	 * Set to this activity in onCreate and used by the dialogs, listeners and preference lookups.
	 */
	Context context;

	ListView listView;
	Button go, export;

	EditText startDate, endDate;
	Spinner status;
	RelativeLayout startDateRow, endDateRow;
	TextView startDateTitle, endDateTitle;
	RelativeLayout summaryLayout;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list);

		context = this;

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.custom_list);

		Button mRecurringIcon = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		mRecurringIcon.setVisibility(View.GONE);

		Button backImageButton = (Button) findViewById(R.id.style);
		
		if(Preferences.getIsShownBackButton(context)){
			backImageButton.setBackgroundResource(R.drawable.back);
			backImageButton.setVisibility(View.VISIBLE);
			backImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		else
			backImageButton.setVisibility(View.GONE);

		startDateRow = (RelativeLayout) findViewById(R.id.start_date_row);
		endDateRow = (RelativeLayout) findViewById(R.id.end_date_row);
		startDateTitle = (TextView) findViewById(R.id.start_date_textview);
		endDateTitle = (TextView) findViewById(R.id.end_date_textview);
		listView = (ListView) findViewById(R.id.event_list);
		startDate = (EditText) findViewById(R.id.start_date);
		endDate = (EditText) findViewById(R.id.end_date);
		go = (Button) findViewById(R.id.go);
		export = (Button) findViewById(R.id.export);

		startDateRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showStartDate();
			}
		});
		
		endDateRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEndDate();
			}
		});
		
		// The date text fields and their titles forward clicks to their row, so every tap reaches
		// the same picker.
		startDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startDateRow.performClick();
			}
		});
		
		startDateTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startDateRow.performClick();
			}
		});
		
		endDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				endDateRow.performClick();
			}
		});
		
		endDateTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				endDateRow.performClick();
			}
		});
		
		status = (Spinner) findViewById(R.id.task_status);

		// updateList compares the selected text with these localized strings rather than with the
		// spinner position.
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.all));
		list.add(getString(R.string.unpaid));
		list.add(getString(R.string.paid));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		status.setAdapter(dataAdapter);
		status.setSelection(0);

		// The default range is the whole current month, for example day 1 to day 30 in a 30-day
		// month. Months are stored 0-based, as Calendar gives them.
		Calendar cal = Calendar.getInstance();
		
		endYear = cal.get(Calendar.YEAR);
		endMonth = cal.get(Calendar.MONTH);
		endDay = cal.getActualMaximum(Calendar.DATE);

		startYear = cal.get(Calendar.YEAR);
		startMonth = cal.get(Calendar.MONTH);
		startDay = 1;

		go.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				updateList();
			}
		});
		
		//Change colors
		summaryLayout = (RelativeLayout) findViewById(R.id.summary);
		Theme theme = Preferences.getCalendarTheme(context);
		summaryLayout.setBackgroundResource(theme.getSummaryBackground());


		// The date fields are filled before the first query so they show the range that query
		// uses.
		updateStartDate();
		updateEndDate();
		
		updateList();
	}
	
	private void showStartDate() {
		// A startYear of 0 means no start date is stored, so the picker opens on the end date.
		if(startYear == 0)
			new DatePickerDialog(context, startDateSetListener, endYear, endMonth, endDay).show(); 
		else
			new DatePickerDialog(context, startDateSetListener, startYear, startMonth, startDay).show();
	}
	
	private void showEndDate() {
		new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay).show();
	}
	
	/**
	 * The picker listeners only store the date and refresh its text; the list keeps its old range
	 * until Go is pressed.
	 */
	private DatePickerDialog.OnDateSetListener startDateSetListener =
		    new DatePickerDialog.OnDateSetListener() {

		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		        	startYear = year;
		        	startMonth = monthOfYear;
		        	startDay = dayOfMonth;

		            updateStartDate();
		        }
		    };
	
	private DatePickerDialog.OnDateSetListener endDateSetListener =
		    new DatePickerDialog.OnDateSetListener() {

		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		            endYear = year;
		            endMonth = monthOfYear;
		            endDay = dayOfMonth;

		            updateEndDate();
		        }
		    };

	/**
	 * These fields are initialized before onCreate runs, and onCreate then overwrites them with
	 * the current month.
	 */
	int startYear = 0;
	int startMonth = 0;
	int startDay = 0;

	int endYear;
	int endMonth;
	int endDay;

	private void updateStartDate() {
		// The stored month is 0-based, so one is added for the displayed date; month 0 is shown as
		// 1.
		String dt = Preferences.getFormattedDate(context, startYear, startMonth+1, startDay);
		
		startDate.setText(dt);
	}
	
	private void updateEndDate() {
		String dt = Preferences.getFormattedDate(context, endYear, endMonth+1, endDay);
		
		endDate.setText(dt);
	}

	void updateList() {
		
		// The start time is 00:00 and the end time 23:59, so events anywhere on the end day are
		// included. The filter compares the serialized date values directly.
		DateSerializer startSer = new DateSerializer(startYear, startMonth, startDay, 0, 0);
		DateSerializer endSer = new DateSerializer(endYear, endMonth, endDay, 23, 59);
		
		String where = Event.EVENT_DATE + " >= " + startSer.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= " + endSer.getSerializedDate();
		
		String st = status.getSelectedItem().toString();

		// "All" adds no status condition. "Paid" keeps rows whose status is 1, and "Unpaid" keeps
		// every other status.
		if(!st.equals(getString(R.string.all)))
		{
			if(st.equals(getString(R.string.paid)))
			{
				where = where + " AND " + Event.STATUS + " = 1";
			}
			else
			{
				where = where + " AND " + Event.STATUS + " != 1";
			}
		} 
		
		// A final copy is made so the anonymous export listener can capture the clause built on
		// this call.
		final String fWhere = where;
		
		
		String mSortBy = Event.DEFAULT_SORT_ORDER;
		int sortBy = Preferences.getSortBy(context);

		// A sortBy of 1, or any value outside 1 to 4, keeps Event.DEFAULT_SORT_ORDER.
		if(sortBy == 1)
			mSortBy = Event.DEFAULT_SORT_ORDER;
		else if(sortBy == 2)
			mSortBy = Event.TYPE + " ASC ";
		else if(sortBy == 3)
			mSortBy = Event.STATUS + " DESC ";
		else if(sortBy == 4)
			mSortBy = Event.EVENT_DATE + " ASC ";

		String[] dataColumns = { Event.TITLE } ;

		// The summary loop below reads the amount, status, type and _id columns from this cursor
		// by name.
		Cursor c = managedQuery( Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, mSortBy);

		// Shows the event title of each row in the list item's text views.
		
		SimpleCursorAdapterEventList adapter = 
				new SimpleCursorAdapterEventList(
						this, R.layout.list_item, c,true,true, dataColumns, new int[]{android.R.id.text1, android.R.id.text2});	

		// Each call replaces the previous adapter and its cursor.
		listView.setAdapter(adapter);	
		
		listView.setBackgroundColor(getColor(R.color.background_color));

		ColorDrawable list_divider_color = new ColorDrawable (getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider_color);
		listView.setDividerHeight(1);

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int position,
					long id) {				

				Intent intent = new Intent(getBaseContext(), AddEvent.class);

				intent.putExtra("_id", ""+id);

				startActivity(intent);

			}
		});

		listView.setOnCreateContextMenuListener(this);
		
		// The four totals are shown in these views and the empty-state message in no_event.
		TextView paid_payable = (TextView) findViewById(R.id.paid_payable);
		TextView unpaid_payable = (TextView) findViewById(R.id.unpaid_payable);
		TextView paid_receivable = (TextView) findViewById(R.id.paid_receivables);
		TextView unpaid_receivable = (TextView) findViewById(R.id.unpaid_receivables);
		
		TextView no_event = (TextView) findViewById(R.id.no_event);

		if(c.getCount()> 0)
		{
			
			// The export button is shown only when the list has rows.
			export.setVisibility(View.VISIBLE);
			// The listener is set again on every update, so it always carries the latest filter
			// clause.
			export.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context, Export.class);
					// Export receives the same where clause and the screen title, so it works on
					// the same events.
					intent.putExtra("where", fWhere);
					intent.putExtra("title", getString(R.string.custom_list));
					
					startActivity(intent);
				}
			});

			// Each total starts at zero on every call, so totals from an earlier range never carry
			// over.
			double paid_payableValue = 0;
			double unpaid_payableValue = 0;
			double paid_receivableValue = 0;
			double unpaid_receivableValue = 0;

			// Every row of the result is summed, so the totals cover exactly the listed events.
			// Out of touch mode setAdapter moves the cursor onto the first row, so it is rewound first.
			c.moveToPosition(-1);
			while (c.moveToNext())
			{
				// The amount is read as a double, so totals may show fractional values.
				double amount = c.getDouble(c.getColumnIndex(Event.AMOUNT));
				int stat = c.getInt(c.getColumnIndex(Event.STATUS));
				
				// Type 1 is a payable, anything else a receivable; status 1 means paid.
				if(c.getInt(c.getColumnIndex(Event.TYPE)) == Utils.TYPE_PAYABLE)
				{
					if(stat == Utils.TASK_STATE_PAID)
					{
						paid_payableValue += amount;
					}
					else
					{
						// For an unpaid payable, partial payments count as paid and the rest as
						// unpaid. An amount of 100 with 30 partly paid adds 30 to paid and 70 to
						// unpaid; with 100 or more paid nothing is left unpaid.
						double paidPartialAmount = DBProvider.getPaidPartialAmount(context, c.getLong(c.getColumnIndex("_id")));
						double rem_amount = amount - paidPartialAmount;
						paid_payableValue += paidPartialAmount;
						if(rem_amount > 0)
							unpaid_payableValue += rem_amount;
					}
				}
				else
				{
					if(stat == Utils.TASK_STATE_PAID)
					{
						paid_receivableValue += amount;
					}
					else
					{
						// The receivable split matches the payable one: an amount of 50 with 50
						// partly paid adds 50 to paid and nothing to unpaid.
						double paidPartialAmount = DBProvider.getPaidPartialAmount(context, c.getLong(c.getColumnIndex("_id")));
						double rem_amount = amount - paidPartialAmount;
						if(rem_amount > 0)
							unpaid_receivableValue += rem_amount;
						
						paid_receivableValue += paidPartialAmount;
					}
				}
			}
			
			paid_payable.setText(getString(R.string.paid) + ": " + Preferences.getFormattedCurrency(context, paid_payableValue+""));
			unpaid_payable.setText(getString(R.string.unpaid) + ": " + Preferences.getFormattedCurrency(context, unpaid_payableValue+""));

			// Each label joins the type and status words with the currency-formatted total. The
			// double is first turned into a string, so 70.0 is passed as "70.0".
			paid_payable.setText(getString(R.string.payable) + " " + getString(R.string.paid) + ": " + Preferences.getFormattedCurrency(
					context,
					paid_payableValue+""));
			unpaid_payable.setText(getString(R.string.payable) + " " + getString(R.string.unpaid) + ": " + Preferences.getFormattedCurrency(
					context,
					unpaid_payableValue+""));

			paid_receivable.setText(getString(R.string.receivable) + " " + getString(R.string.paid) + ": " + Preferences.getFormattedCurrency(
					context,
					paid_receivableValue+""));
			unpaid_receivable.setText(getString(R.string.receivable) + " " + getString(R.string.unpaid) + ": " + Preferences.getFormattedCurrency(
					context,
					unpaid_receivableValue+""));


			// The summary replaces the empty-state message only when there are rows.
			summaryLayout.setVisibility(View.VISIBLE);
			no_event.setVisibility(View.GONE);
		}
		else
		{
			summaryLayout.setVisibility(View.GONE);
			no_event.setVisibility(View.VISIBLE);
			
			// INVISIBLE keeps the export button's layout space, so other views do not shift when
			// results disappear.
			export.setVisibility(View.INVISIBLE);
		}
	}

}
