/*
 * Lets the user pick a date range and a statistics type, adds up bill amounts from the database,
 * and opens a chart screen with the results. onCreate wires the views and sets the default range
 * (start on the first of the current month, end today). Tapping a date row opens a
 * DatePickerDialog whose listener stores the picked date in the start or end fields and refreshes
 * the text box. The Go button calls showGraphs, which reads the checked radio button and builds a
 * list of "label\nvalue" strings. That list goes to ShowChart or MonthlyIncomeExpenseActivity as
 * intent extras; the monthly types ignore the chosen range and cover January through the current
 * month.
 */
package com.quavivia.android.bills.trail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.DBProvider;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.stats.MonthlyIncomeExpenseActivity;
import com.quavivia.android.bills.trail.stats.ShowChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Statistics extends Activity {

	Context context;
	RelativeLayout startDateRow;
	RelativeLayout endDateRow;
	EditText startDate;
	EditText endDate;
	Button go;
	TextView startDateTitle;
	TextView endDateTitle;

	RadioGroup radioGroup;

	/**
	 * Zero means no start date has been picked; showStartDate then opens its picker on the end
	 * date instead. Months here use the zero-based Calendar numbering, so January is 0.
	 */
	int startYear = 0;
	int startMonth = 0;
	int startDay = 0;

	/**
	 * Set to today in onCreate and overwritten by endDateSetListener; part of the chosen range
	 * that showGraphs reads.
	 */
	int endYear;
	int endMonth;
	int endDay;

	AdView mAdView;
	
	boolean isCustom = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
		
		// The completion callback is empty; the ad request below is sent without waiting for it.
		MobileAds.initialize(this.getBaseContext(), new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		
		// Any exception while setting up the ad is printed and swallowed, so the statistics screen
		// still opens when the ad view or ad library fails.
		try{
			mAdView = (AdView) findViewById(R.id.adView);
			// The banner stays hidden until onAdLoaded makes it visible, so a failed load leaves
			// no empty space.
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}
				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e){
			e.printStackTrace();
		}
		
		context = this;
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.statistics);

		// The shared title bar has filter and add buttons that this screen does not use, so both
		// are hidden.
		Button filter = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		filter.setVisibility(View.GONE);

		Button style = (Button) findViewById(R.id.style);
		// The style button is reused as a back button that closes this screen, but only when the
		// preference asks for one.
		if (Preferences.getIsShownBackButton(context)) {
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			style.setVisibility(View.GONE);
		}

		startDateRow = (RelativeLayout) findViewById(R.id.start_date_row);
		endDateRow = (RelativeLayout) findViewById(R.id.end_date_row);
		go = (Button) findViewById(R.id.go);
		startDateTitle = (TextView) findViewById(R.id.start_date_textview);
		endDateTitle = (TextView) findViewById(R.id.end_date_textview);
		startDate = (EditText) findViewById(R.id.start_date);
		endDate = (EditText) findViewById(R.id.end_date);

		startDateRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showStartDate();				
			}
		});

		endDateRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showEndDate();				
			}
		});

		// Taps on the text box or its title are forwarded to the row with performClick, so all
		// three open the same picker.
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

		// Default range: end is today and start is day 1 of the same month. For example, on March
		// 15 the end is (year, 2, 15) and the start is (year, 2, 1).
		Calendar c = Calendar.getInstance();
		endYear = c.get(Calendar.YEAR);
		endMonth = c.get(Calendar.MONTH);
		endDay = c.get(Calendar.DAY_OF_MONTH);
		
		startYear = c.get(Calendar.YEAR);
		startMonth = c.get(Calendar.MONTH);
		startDay = 1;
		
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGraphs();				
			}
		});

		updateStartDate();
		updateEndDate();
	}

	/**
	 * Opens the start picker on the stored start date, or on the end date while startYear is still
	 * 0.
	 */
	private void showStartDate(){
		DatePickerDialog dpd;
		if (startYear == 0) {
			dpd = new DatePickerDialog(context, startDateSetListener,
					endYear, endMonth, endDay);
			dpd.setTitle(R.string.start_date);
			dpd.show();
		} else{
			dpd = new DatePickerDialog(context, startDateSetListener,
					startYear, startMonth, startDay);
			dpd.setTitle(R.string.start_date);
			dpd.show();
		}
	}
	/**
	 * Always opens on the stored end date, which starts as today.
	 */
	private void showEndDate(){
		DatePickerDialog dpd = new DatePickerDialog(context, endDateSetListener,
				endYear, endMonth, endDay);
		dpd.setTitle(R.string.end_date);
		dpd.show();
	}

	/**
	 * Stores the picked start date, whose month is zero-based, and redraws the text box;
	 * showGraphs reads these fields later.
	 */
	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			updateStartDate();
		}
	};


	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			updateEndDate();
		}
	};

	
	/**
	 * Adds 1 to the month because the stored value is zero-based while the formatter takes a
	 * calendar month; March is stored as 2 and shown as 3.
	 */
	private void updateStartDate() {
		String date = Preferences.getFormattedDate(context, startYear,
				(startMonth+1), startDay);
		startDate.setText(date);
	}
	private void updateEndDate() {
		String date = Preferences.getFormattedDate(context, endYear,
				(endMonth+1), endDay);
		endDate.setText(date);
	}

	/**
	 * Builds the chart data for the checked statistics type, then starts the chart activity. When
	 * nothing is checked or no data is found, it shows a toast and starts nothing.
	 */
	void showGraphs(){
		String graphTitle="";
		String barTitle = "";
		String lineTitle = "";
		ArrayList<String> values = new ArrayList<>();
		ArrayList<String> barValues = new ArrayList<>();
		int i;
		int id = radioGroup.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when no button is checked.
		if (id == -1) {
			Toast.makeText(context, R.string.no_stats_type, Toast.LENGTH_SHORT)
			.show();
			return;
		}else if (id == R.id.payable_radio){
			// The start is set to 0:00 and the end to 23:59, so bills dated on the last day are
			// still counted.
			DateSerializer startDateSerial = new DateSerializer(startYear, startMonth, startDay, 0, 0);
			DateSerializer endDateSerial = new DateSerializer(endYear, endMonth, endDay, 23, 59);
			// 1 = payable bills
			HashMap<Long, Double> bills = DBProvider.getTotalPaymentOfAllCategories(getBaseContext(), startDateSerial.getSerializedDate(), endDateSerial.getSerializedDate(), Utils.TYPE_PAYABLE);
			// Maps category ids to names so each total from the bills map can be labelled.
			HashMap<Long, String> categoryNames = new HashMap<>();
			Cursor cursor = context.getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
			// The cursor is moved to the first row and stepped once per row, getCount times, so
			// every category row is read.
			cursor.moveToFirst();
			for(i=0; i<cursor.getCount(); i++){
				long id_cat = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
				String name = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME));
				categoryNames.put(id_cat, name);
				cursor.moveToNext();
			}
			if(cursor != null)
				cursor.close();
			Set<Map.Entry<Long, Double>> billsSet = bills.entrySet();
			for(Map.Entry<Long, Double> entry : billsSet){
				long categoryID = entry.getKey();
				double value = entry.getValue();
				String categoryName = categoryNames.get(categoryID);
				// A total whose category id has no row in the category table gets the "no
				// category" label instead of null.
				if(categoryName == null){
					categoryName = context.getResources().getString(R.string.no_category);
				}
				// Each entry becomes "name\nvalue". The order follows the HashMap's iteration, not
				// the category sort order.
				values.add(categoryName + "\n" + value);
			}
			graphTitle = getResources().getString(R.string.payable);
		}else if (id == R.id.receivable_radio){
			// Same steps as the payable branch, but the totals are asked for with TYPE_RECEIVABLE.
			DateSerializer startDateSerial = new DateSerializer(startYear, startMonth, startDay, 0, 0);
			DateSerializer endDateSerial = new DateSerializer(endYear, endMonth, endDay, 23, 59);
			// 2 = receivable bills
			HashMap<Long, Double> bills = DBProvider.getTotalPaymentOfAllCategories(getBaseContext(), startDateSerial.getSerializedDate(), endDateSerial.getSerializedDate(), Utils.TYPE_RECEIVABLE);
			HashMap<Long, String> categoryNames = new HashMap<>();
			Cursor cursor = context.getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
			cursor.moveToFirst();
			for(i=0; i<cursor.getCount(); i++){
				long id_cat = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
				String name = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME));
				categoryNames.put(id_cat, name);
				cursor.moveToNext();
			}
			if(cursor != null)
				cursor.close();
			Set<Map.Entry<Long, Double>> billsSet = bills.entrySet();
			for(Map.Entry<Long, Double> entry : billsSet){
				long categoryID = entry.getKey();
				double value = entry.getValue();
				String categoryName = categoryNames.get(categoryID);
				if(categoryName == null){
					categoryName = context.getResources().getString(R.string.no_category);
				}
				values.add(categoryName + "\n" + value);
			}
			graphTitle = getResources().getString(R.string.receivable);
		}else if (id == R.id.payable_receivable_radio){
			DateSerializer startDateSerial = new DateSerializer(startYear, startMonth, startDay, 0, 0);
			DateSerializer endDateSerial = new DateSerializer(endYear, endMonth, endDay, 23, 59);
			double totalReceivable = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), startDateSerial.getSerializedDate(), endDateSerial.getSerializedDate());
			double totalPayable = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), startDateSerial.getSerializedDate(), endDateSerial.getSerializedDate());
			// Entries are added only when at least one total is non-zero. When both are 0 the list
			// stays empty and the no-data toast below is shown.
			if(totalReceivable!=0 || totalPayable != 0){
				Resources res = getResources();
				values.add(res.getString(R.string.receivable)+" \n"+totalReceivable);
				values.add(res.getString(R.string.payable)+" \n"+totalPayable);
			}
			graphTitle = getResources().getString(R.string.payable_receivable);
		}else if(id == R.id.monthly_expense){
			// The monthly types ignore the picked dates and walk months 0 through the current
			// month of the current year.
			DateSerializer todayDate = new DateSerializer();
			int currentYear = todayDate.getYear();
			int currentMonth = todayDate.getMonth();
			for(i=0; i<= currentMonth; i++){
				Calendar cal = Calendar.getInstance();
				// The day is set to 1 so that no month rolls over. With today's day kept, day 31
				// in February would move into March.
				cal.set(currentYear, i, 1);
				// getActualMaximum gives the number of days in month i, for example 29 for
				// February in a leap year. That number is used as the end day.
				int endingDate = cal.getActualMaximum(Calendar.DATE);
				DateSerializer startDateSerial = new DateSerializer(currentYear, i, 1, 0, 0);
				DateSerializer endDateSerial = new DateSerializer(currentYear, i, endingDate, 23, 59);
				double totalExpense = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), startDateSerial.getSerializedDate(), endDateSerial.getSerializedDate());
				// A value is added for every month, zeros included, so this list always has at
				// least one entry.
				values.add(Utils.getMonthShortName(i, context)+"\n"+totalExpense);
			}
			graphTitle = getResources().getString(R.string.monthly_expenditure);
		}else if(id == R.id.monthly_revenue_vs_expense){
			DateSerializer todayDate = new DateSerializer();
			int currentYear = todayDate.getYear();
			int currentMonth = todayDate.getMonth();
			for(i=0; i<= currentMonth; i++){
				Calendar cal = Calendar.getInstance();
				cal.set(currentYear, i, 1);
				int endingDate = cal.getActualMaximum(Calendar.DATE);
				DateSerializer startDateSerial = new DateSerializer(currentYear, i, 1, 0, 0);
				DateSerializer endDateSerial = new DateSerializer(currentYear, i, endingDate, 23, 59);
				// Expense goes into values and revenue into barValues, one of each per month, so
				// the two lists stay aligned index by index.
				double totalExpense = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), startDateSerial.getSerializedDate(), endDateSerial.getSerializedDate());
				values.add(Utils.getMonthShortName(i, context)+"\n"+totalExpense);
				double totalRevenue = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), startDateSerial.getSerializedDate(), endDateSerial.getSerializedDate());
				barValues.add(Utils.getMonthShortName(i, context)+"\n"+totalRevenue);
				
			}
			// Expense is drawn as the line series and revenue as the bar series; the titles follow
			// that pairing.
			lineTitle = getResources().getString(R.string.payable);
			barTitle = getResources().getString(R.string.receivable);
			graphTitle = getResources().getString(R.string.monthly_revenue_vs_expense);
		}else if(id == R.id.monthly_revenue){
			// Same month walk as the monthly expense branch, but each month's total is revenue.
			DateSerializer todayDate = new DateSerializer();
			int currentYear = todayDate.getYear();
			int currentMonth = todayDate.getMonth();
			HashMap<Long, Double> bills = new HashMap<>();
			for(i=0; i<= currentMonth; i++){
				Calendar cal = Calendar.getInstance();
				cal.set(currentYear, i, 1);
				int endingDate = cal.getActualMaximum(Calendar.DATE);
				DateSerializer startDateSerial = new DateSerializer(currentYear, i, 1, 0, 0);
				DateSerializer endDateSerial = new DateSerializer(currentYear, i, endingDate, 23, 59);
				double totalRevenue = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), startDateSerial.getSerializedDate(), endDateSerial.getSerializedDate());
				values.add(Utils.getMonthShortName(i, context)+"\n"+totalRevenue);
			}
			graphTitle = getResources().getString(R.string.monthly_revenue);
		}
		
		// Only the category and totals types can reach this with an empty list: no bills in the
		// range, or both totals 0.
		if(values.size()==0){
			Toast.makeText(getBaseContext(), R.string.stats_no_data, Toast.LENGTH_LONG).show();
			return;
		}
		// Revenue against expense needs two series, so it goes to a separate activity that takes
		// both lists and their titles.
		if (id == R.id.monthly_revenue_vs_expense){
			Intent intent = new Intent(getBaseContext(), MonthlyIncomeExpenseActivity.class);
			intent.putStringArrayListExtra("bar_data", barValues);
			intent.putStringArrayListExtra("line_data", values);
			intent.putExtra("bar_title", barTitle);
			intent.putExtra("line_title", lineTitle);
			intent.putExtra("title", graphTitle);
			startActivity(intent);
		}
		else{
			// The other types pass their single list as chart_data, with the graph title.
			Intent intent = new Intent(getBaseContext(), ShowChart.class);
			intent.putStringArrayListExtra("chart_data", values);
			intent.putExtra("title", graphTitle);
			startActivity(intent);
		}
	}
}
