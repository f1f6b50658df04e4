/*
 * Lets the user pick a date range, a paid or unpaid status and a payable or receivable type, then
 * deletes every matching bill through the content provider. onCreate wires the two date fields to
 * picker dialogs, whose listeners store year, month and day in fields and refresh the shown text.
 * The delete button turns those fields and both spinners into a SQL selection, queries the
 * matching rows to collect their ids, and asks for confirmation. On yes, bulkDelete removes the
 * rows one by one on a background thread while a progress dialog shows how far it has got.
 */
package com.quavivia.android.bills.trail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

import java.util.ArrayList;

public class BulkDelete extends Activity{
	Context context;
	
	EditText startDate, endDate;
	Spinner status;
	Spinner type;
	Button delete;
	
	/**
	 * Start of the range. Zero in startYear means no start date is set yet, and showStartDate
	 * checks for it; onCreate replaces these with the first day of the current month. Months are
	 * zero-based, as Calendar and DatePicker give them.
	 */
	int startYear =0 ;
	int startMonth =0 ;
	int startDay =0 ;
	
	/**
	 * End of the range, set to today in onCreate and changed only by endDateSetListener.
	 */
	int endYear;
	int endMonth;
	int endDay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulk_delete);
		
		context = this;
		
		TextView title = (TextView)findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		 
		title.setText(R.string.bulk_delete_title);
		 
	 
		 
		 
		Button  recursiveBtn = (Button)findViewById(R.id.recursive_icon);
		Button  addBtn = (Button)findViewById(R.id.add);
	 
		addBtn.setVisibility(View.GONE);
		
		recursiveBtn.setVisibility(View.GONE);
			 
		Button manage = (Button)findViewById(R.id.style);
		// The back button appears only when the preference allows it, and tapping it just finishes
		// the activity.
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			manage.setBackgroundResource(R.drawable.back);
			manage.setVisibility(View.VISIBLE);
			manage.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			manage.setVisibility(View.GONE);
		}
		
		startDate = (EditText)findViewById(R.id.start_date);
		endDate = (EditText)findViewById(R.id.end_date);
		delete = (Button)findViewById(R.id.delete);
		
		startDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showStartDate();
			}
		});
		endDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEndDate();
			}
		});
		
		status = (Spinner)findViewById(R.id.task_status);
		// showBulkDeletePrompt reads the choice by comparing the selected label with these same
		// strings, not by position, so the labels must stay distinct.
		final ArrayList<String> spinnerArray = new ArrayList<>();
		spinnerArray.add(getString(R.string.all));
		spinnerArray.add(getString(R.string.unpaid));
		spinnerArray.add(getString(R.string.paid));
		
		// Turns the dropdown rows black. The cast expects the dropdown layout set below, whose
		// root is a CheckedTextView.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, R.layout.spinner_item, spinnerArray) {
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View mView = super.getDropDownView(position, convertView, parent);
				CheckedTextView mTextView = (CheckedTextView) mView;
				if (mTextView != null) {
					mTextView.setTextColor(getColor(R.color.black));
				}
				return mView;
			}

		};
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		status.setAdapter(spinnerArrayAdapter);
		status.setSelection(0);
		   
		
		type = (Spinner)findViewById(R.id.type);
		final ArrayList<String> spinnerArray1 = new ArrayList<>();
		spinnerArray1.add(getString(R.string.all));
		spinnerArray1.add(getString(R.string.payable));
		spinnerArray1.add(getString(R.string.receivable));
		
		// Colours each dropdown row by position: 0 (all) black, 1 payable, 2 receivable. The order
		// must match the list above.
		spinnerArrayAdapter = new ArrayAdapter<String>(
				this, R.layout.spinner_item, spinnerArray1) {
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View mView = super.getDropDownView(position, convertView, parent);
				CheckedTextView mTextView = (CheckedTextView) mView;
				if (mTextView != null) {
					if(position == 0)
						mTextView.setTextColor(getColor(R.color.black));
					else if(position == 1)
						mTextView.setTextColor(getColor(R.color.payable));
					else if(position == 2)
						mTextView.setTextColor(getColor(R.color.receivable));	
				}
				return mView;
			}

		};
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		type.setAdapter(spinnerArrayAdapter);
		type.setSelection(0);
		 
		
		 
		// The default range runs from the first of the current month to today. On the 17th, for
		// example, start is day 1 and end is day 17 of the same month and year.
		java.util.Calendar now = java.util.Calendar.getInstance();
		endYear = now.get(java.util.Calendar.YEAR);
		endMonth = now.get(java.util.Calendar.MONTH);
		endDay = now.get(java.util.Calendar.DAY_OF_MONTH);
		
		startYear = now.get(java.util.Calendar.YEAR);
		startMonth = now.get(java.util.Calendar.MONTH);
		startDay = 1;
		
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBulkDeletePrompt();
			}
		});
		
		// Shows the default dates in the fields before the user opens any picker.
		updateStartDate();
		updateEndDate();
	}

	private void showStartDate() {
		
		// If no start year is set, the picker opens on the end date instead.
		if (startYear == 0) {
			DatePickerDialog datePicker = new DatePickerDialog(context, startDateSetListener, endYear, endMonth, endDay);
			datePicker.show();
		} else {
			DatePickerDialog datePicker = new DatePickerDialog(context, startDateSetListener, startYear, startMonth, startDay);
			datePicker.show();
		}
		
	}
	private void showEndDate() {
		
		 
		DatePickerDialog datePicker = new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay);
		datePicker.show();
	}
	/**
	 * Keeps the zero-based month exactly as DatePicker reports it, so the fields stay in the same
	 * form that DateSerializer receives later.
	 */
	private OnDateSetListener startDateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			startYear = year;
			startMonth = month;
			startDay = day;
			updateStartDate();
		}
	};
	
	private OnDateSetListener endDateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			endYear = year;
			endMonth = month;
			endDay = day;
			updateEndDate();
		}
	};
	private void updateStartDate() {
		// Adds one to turn the zero-based month into a calendar month for display: March is stored
		// as 2 and passed as 3.
		String formattedString = Preferences.getFormattedDate(context, startYear, startMonth + 1, startDay);
		startDate.setText(formattedString);
	}
	
	private void updateEndDate() {
		String formattedString = Preferences.getFormattedDate(context, endYear, endMonth + 1, endDay);
		endDate.setText(formattedString);
	}

	protected void showBulkDeletePrompt() {

		// The last two arguments are 0, 0 for the start and 23, 59 for the end, so with the
		// inclusive >= and <= bounds the range takes in the whole of both days.
		DateSerializer startDateSerializer = new DateSerializer(startYear,  startMonth,  startDay, 0, 0);
		DateSerializer endDateSerializer = new DateSerializer( endYear,  endMonth,  endDay, 23, 59);
	
		// The serialized dates are placed straight into the selection text; no selection arguments
		// are used.
		String where = Event.EVENT_DATE + " >= " + startDateSerializer.getSerializedDate() + " AND " +   Event.EVENT_DATE + " <= " + endDateSerializer.getSerializedDate();
		
		// "Paid" keeps rows with STATUS = 1, and any other choice except "all" keeps rows whose
		// STATUS is not 1. "All" adds no condition.
		String statusTxt = status.getSelectedItem().toString();
		
		if (!statusTxt.equals(getString(R.string.all))) {
			if (statusTxt.equals(getString(R.string.paid))) {
				where += " AND " + Event.STATUS + " = 1";
			} else {
				where += " AND " + Event.STATUS + " != 1";
			} 
		}
		
		
		// "Payable" keeps rows with TYPE = 1, and the other choice keeps rows whose TYPE is not 1.
		// "All" adds no condition.
		String typeTxt = type.getSelectedItem().toString();
		
		if (!typeTxt.equals(getString(R.string.all))) {
			if (typeTxt.equals(getString(R.string.payable))) {
				where += " AND " + Event.TYPE + " = 1";
			} else {
				where += " AND " + Event.TYPE + " != 1";
			} 
		}
		
		String orderBy = Event.TITLE;
		// The id is read by the column name "_id", so CalendarStyle.PROJECTION has to include that
		// column.
		final Cursor cursor = getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null,
				Event.DEFAULT_SORT_ORDER);
		
		int count = cursor.getCount();
		
		
		// The ids are copied into an array so the cursor can be closed now, while the confirm
		// listener below keeps the array it captured.
		final long[] id = new long[count];
		for (int i =0; i <count ;i++) {
			cursor.moveToPosition(i);
			
			id[i] = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		
		if(cursor != null) {
			try {
				cursor.close();
			} catch (Exception ignore) { 
			}
		}
		
		// With no matches, only a toast is shown and nothing is deleted.
		if(count <1) {
			Toast toast = Toast.makeText(context, "No Bills to delete", Toast.LENGTH_LONG);
			toast.show();
		}else{
	
			
			final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);
			final Resources res = context.getResources();
			
			TextView text_title = (TextView) dialog.findViewById(R.id.title);
			TextView text= (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
			Button  ok = (Button)dialog.findViewById(R.id.bmessageDialogYes);
			Button  cancel = (Button)dialog.findViewById(R.id.bmessageDialogNo);
			text_title.setText(R.string.bulk_delete_title);
			
			// The message uses the singular for exactly one bill and the plural for any other
			// count.
			if (count == 1)
				text.setText(""+count+" bill will be deleted. Do you want to delete?");
			else
				text.setText(""+count+" bills will be deleted. Do you want to delete?");			   
			 
			ok.setText(res.getString(R.string.yes));
			cancel.setText(res.getString(R.string.no));
			
			// Closes the confirm dialog first, then starts the deletion with the ids collected
			// above.
			ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					bulkDelete(id);
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
	}

	/**
	 * Deletes each id in its own call on the content URI with the id appended, then reports the
	 * array's length as the number deleted, whatever each call returned.
	 */
	void bulkDelete(final long[] idArray) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View mView = inflater.inflate(R.layout.progress_dialog_layout, null);
		final TextView  mStatus = (TextView)mView.findViewById(R.id.textView9);
		final ProgressBar  progressBar  = (ProgressBar)mView.findViewById(R.id.progressBar);
		
		builder.setView(mView);
		
		// Because the dialog cannot be cancelled, the user cannot dismiss it with back; only the
		// final UI runnable closes it.
		builder.setCancelable(false);
		final AlertDialog mAplertDialog  = builder.create();
		mAplertDialog.show();
		
		// delete bulk item, on a worker thread so that the dialog keeps repainting; its views are
		// updated back on the UI thread.
		final ContentResolver resolver = getContentResolver();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i =0; i<idArray.length; i++) {
					resolver.delete(ContentUris.withAppendedId(Event.CONTENT_URI, idArray[i]), null, null);

					// Copies the loop counter into a final local, since the inner Runnable can
					// capture only final or effectively final values and i keeps changing.
					final int index = i;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mStatus.setText("Deleting : " +  index + "/" + idArray.length);
							// Progress uses the index before the row is counted, with integer division. With 4 rows it
							// shows 0/4 at 0%, then 1/4 at 25%, up to 3/4 at 75%, and never 100%.
							progressBar.setProgress(index * 100 / idArray.length);
						}
					});
				}

				// Posted after every progress update from the loop, so the UI thread runs it last:
				// it closes the dialog and then shows the toast with the count.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAplertDialog.dismiss();
						if(idArray.length == 1) {
							Toast toast = Toast.makeText(context, "Deleted 1 bill", Toast.LENGTH_LONG);
							toast.show();
						}else {
							Toast toast = Toast.makeText(context, "Deleted " + idArray.length +" bills", Toast.LENGTH_LONG);
							toast.show();
						}
					}
				});
			}
		}).start();
	}
}
