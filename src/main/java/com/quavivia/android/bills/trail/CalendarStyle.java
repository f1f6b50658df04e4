package com.quavivia.android.bills.trail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.trail.add.AddEvent;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.popup.ActionItem;
import com.quavivia.android.bills.trail.popup.QuickAction;
import com.quavivia.android.bills.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * This activity represents the view that renders the calendar view.The calendar
 * displays days of month. The date passed in the intent will be considered
 * as the current month.
 * 
 */
public class CalendarStyle extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * CursorAdapter-based lists need the "_id" column in the projection, so it stays first; the
	 * other columns feed the totals loop and the list rows.
	 */
	public static final String[] PROJECTION = new String[] { "_id", Event.TITLE, Event.EVENT_DATE, Event.CATERGORY_ID, Event.RECURSIVE_ID, Event.AMOUNT, Event.STATUS, Event.TYPE,
		Event.REMIND_BEFORE, Event.REMINDER_DATE, Event.PAID_DATE, Event.IS_REMIND, Event.DESCRIPTION, Event.INVOICE_DUE, Event.IS_AUTO_PAY, Event.REFERENCE_NUMBER, Event.HAS_PARTIAL_PAYMENT,
		Event.PAID_AMOUNT, Event.PH_NUMBER };

	Context context;
	private TextView monthName; //This is label in the top that says name of the month. 
	private Button prevMonth, nextMonth; //The two buttons to navigate months
	private GridView calendarView;//The calendar view
	
	private static final String tag = "MainActivity";
	Resources resources;
	ListView listView;
	Button listFilter;
	private Calendar calendar;
	private TextView paidAmount;
	private TextView unpaidAmount;

	/**
	 * Contains day names (SUN, MON, TUE....)
	 */
	private GridView weekDaysView;
	private CalendarDateAdapter adapter;

	/**
	 * Initialize current date attributes with -1 by default. Set these values
	 * in onCreate(Bundle) method
	 */
	private int month = -1, year = -1, date = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);

		final Intent intent = getIntent();
		/* URI value is null, then set to events content URI */
		if (intent.getData() == null)
		{
			// The options and context menus build their URIs from getIntent().getData(), so a
			// default data URI must be set before they run.
			intent.setData(Event.CONTENT_URI);
		}
		resources = getResources();
		context = this;
		
		//Set the header text to Custom Font
		TextView title = (TextView)findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		
		//Get the last filter set in the list (could be payable  or receivable)
		filterValue = Preferences.getListTypeVisible(context);
		
		calendar = Calendar.getInstance(Locale.getDefault());

		/* Current Month */
		if(month==-1)
		{
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DAY_OF_MONTH);
		}
		

		/* Find ID's */
		prevMonth = (Button) findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
		monthName = (TextView) findViewById(R.id.currentMonth);
		nextMonth = (Button) findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		calendarView = (GridView) findViewById(R.id.calendar);

		/*
		 * These are the column headers which will contain the 7 days of the
		 * week
		 */
		weekDaysView = (GridView) findViewById(R.id.calendar_day_names);
		weekDaysView.setAdapter(new CalendarDaysAdapter(context, R.id.day));
		//Add (+) button
		addButton = (Button)findViewById(R.id.add);
		//Recursive
		recursiveButton = (Button)findViewById(R.id.recursive_icon);
		//Filter for quick list of the selected day
		listFilter = (Button)findViewById(R.id.style);
		//List view for quick list of the selected day
		 listView = (ListView) findViewById(R.id.event_list);
		 
		 paidAmount = (TextView)findViewById(R.id.paid);
		 unpaidAmount = (TextView)findViewById(R.id.unpaid);
		
		// The extra is the decimal string of a serialized long, in the same "" +
		// getSerializedDate() form used when launching AddEvent. Any other text makes parseLong
		// throw. It is applied once, so the rebuild on resume keeps the user's month and day.
		if (intent.hasExtra("date"))
		{
			long serialisedDate = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer dateSerializer = new DateSerializer(serialisedDate);
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
			date = dateSerializer.getDay();
			intent.removeExtra("date");
		}
		
		setGridCellAdapterToDate();

		calendarView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> view, View cell, int position, long id)
			{
				if (cell.getTag() == null)
				{
					return true;
				}
				String values[];
				String serialisedvalues;
				serialisedvalues = cell.getTag().toString();
				if (serialisedvalues != "")
				{
					// Split it:
					values = serialisedvalues.split("-");
					// The cell tag is "day-month-year". The month part goes straight into the same
					// field as Calendar.MONTH, so it is in the 0 to 11 range.
					date = Integer.parseInt(values[0]);
					month = Integer.parseInt(values[1]);
					year = Integer.parseInt(values[2]);
					DateSerializer dateSerializer = new DateSerializer(year, month, date, 0, 0);
					//add (+) button
					Intent i = new Intent(CalendarStyle.this.context, AddEvent.class);
					i.putExtra("date", "" + dateSerializer.getSerializedDate());
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					CalendarStyle.this.context.startActivity(i);
					setGridCellAdapterToDate();
				}

				// Returning false leaves the long click unconsumed. Empty cells with no tag return
				// true and do nothing.
				return false;
			}

		});
		//short click
		calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> list, View cell, int position, long id)
			{
				if (cell.getTag() == null)
				{
					return;
				}
				String values[];
				String serialisedvalues;
				serialisedvalues = cell.getTag().toString();
				if (serialisedvalues != "")
				{
					// Split it:
					values = serialisedvalues.split("-");
					date = Integer.parseInt(values[0]);
					month = Integer.parseInt(values[1]);
					year = Integer.parseInt(values[2]);
					setGridCellAdapterToDate();//this sets the list for that day
				}
			}
		});

		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//add (+) button
				DateSerializer dateSerializer = new DateSerializer(year, month, date, 0, 0);
				Intent i = new Intent(getBaseContext(), AddEvent.class);
				i.putExtra("date", "" + dateSerializer.getSerializedDate());
				startActivity(i);
			}
		});
		
		
		recursiveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Toast.makeText(CalendarStyle.this.getBaseContext(), R.string.recursive_message, Toast.LENGTH_SHORT).show();
			}
		});


		ActionItem allItem     = new ActionItem(ID_ALL, resources.getString(R.string.all));

		ActionItem payable    = new ActionItem(ID_PAYABLE, resources.getString(R.string.payable));
		payable.setTextColor(Color.RED);

		ActionItem receivable     = new ActionItem(ID_RECEIVABLE, resources.getString(R.string.receivable));

		receivable.setTextColor(Color.GREEN);


		
		final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);
		quickAction.addActionItem(allItem);

		quickAction.addActionItem(payable);
		quickAction.addActionItem(receivable);

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
		 @Override
	     public void onItemClick(QuickAction source, int pos, int actionId) {           
	               
			 	quickAction.getActionItem(pos);
	            
	            if (actionId == ID_ALL) {

	                // Preferences are written and the list reloaded only when the chosen filter
	                // differs from the current one.
	                if(filterValue != actionId)
	            	{
	                	filterValue = ID_ALL;
	                	// The stored value is read back in onCreate, so the filter survives
	                	// restarts and the onResume rebuild.
	                	Preferences.setListTypeVisible(context, actionId);//save last value
	                	updateList();
	            	}

	            } else if (actionId == ID_PAYABLE) {

	                if(filterValue != actionId)
	            	{
	                	filterValue = ID_PAYABLE;
	                	Preferences.setListTypeVisible(context, actionId);//save last value
	                	updateList();
	            	}

	            } else if (actionId == ID_RECEIVABLE) {

	                if(filterValue != actionId)
	            	{
	                	filterValue = ID_RECEIVABLE;
	                	Preferences.setListTypeVisible(context, actionId);//save last value
	                	updateList();
	            	}

	            } 

			 
	         	}
			});


		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() {
			}
		});



		listFilter.setBackgroundResource(R.drawable.filter);
		listFilter.setVisibility(View.GONE);
		listFilter.setOnClickListener(new View.OnClickListener(){
						
			@Override
			public void onClick(View v)
			{
				quickAction.show(v);	
			}
		});


		// Apply themes
		Theme theme = Preferences.getCalendarTheme(context);
		RelativeLayout hook = (RelativeLayout) findViewById(R.id.calendar_hook);
		FrameLayout header = (FrameLayout) findViewById(R.id.calendar_header);
		GridView dayNames = (GridView) findViewById(R.id.calendar_day_names);
		GridView dateGrid = (GridView) findViewById(R.id.calendar);
		RelativeLayout summary = (RelativeLayout) findViewById(R.id.summary);
		// Hooks
		if(!theme.hasHook()){
			hook.setVisibility(View.INVISIBLE);
			// The hidden hook still reserves 13 dip of height, converted to pixels for this
			// display. At density 2.0 that is 26 px.
			hook.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,13, context.getResources().getDisplayMetrics());
		}
		else{
			hook.setVisibility(View.VISIBLE);
			hook.bringToFront();
		}
		//Header
		dayNames.setBackgroundResource(theme.getDayHeader());
		header.setBackgroundResource(theme.getHeaderBackground());
		//Date grid
		if(theme.hasDateGridBackground())
			dateGrid.setBackgroundResource(theme.getDateGridBackground());
		
		if(theme.hasDateGridBackgroundColor())
			dateGrid.setBackgroundColor(theme.getDateGridBackgroundColor());		
		
		prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
		nextMonth.setBackgroundResource(theme.getNextMonthIcon());
		monthName.setTextColor(theme.getHeaderColor());
		if(theme.getMonthNameFontStyle(context)!=null)
			monthName.setTypeface(theme.getMonthNameFontStyle(context));
		// Set column width
		int nColumnWidth = getWindowManager().getDefaultDisplay().getWidth()/7;
		dayNames.setColumnWidth(nColumnWidth);
		dateGrid.setColumnWidth(nColumnWidth);
		// Summary Info
		summary.setBackgroundResource(theme.getSummaryBackground());
		paidAmount.setTextColor(theme.getSummaryTextColor());
		unpaidAmount.setTextColor(theme.getSummaryTextColor());
		
		//Pop up menu including more
		List<String> items = new ArrayList<String>();

		items.add(getString(R.string.today) + "::" + R.string.today);
		items.add(getString(R.string.go_to) + "::" + R.string.go_to);

		popUpContents = new String[items.size()];
		items.toArray(popUpContents);

		
		popupWindowMenu = popupWindowMenu();

		
		
		final TextView btnShowPopup = (TextView)findViewById(R.id.more);
		btnShowPopup.setVisibility(View.VISIBLE);
		btnShowPopup.setOnClickListener(new View.OnClickListener() {
									
			
			@Override
			public void onClick(View v) {

				// show the list view as dropdown
				popupWindowMenu.showAsDropDown(v, -1, 0);	
				
			}
		});

		
	}






	private static final int ID_ADD    = 1;
	private static final int ID_ACCEPT = 2;
	private static final int ID_UPLOAD = 3;












	PopupWindow popupWindowMenu;
	String [] popUpContents;
	/**
	 * Sets a CalendarDateAdapter for the gridview to represent a month of days
	 */
	void setGridCellAdapterToDate()
	{
		/* A day past the end of a shorter month becomes its last day */
		calendar.set(year, month, 1);
		date = Math.min(date, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		/* Get date adapter */
		adapter = new CalendarDateAdapter(getApplicationContext(), R.id.day, month, year, date);
		calendar.set(year, month, date);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
		monthName.setText(Utils.getMonthAsString(month) + " " + year);
		updateList();



	}


	
	
	/**
	 * Navigate to previous or next month
	 */
	@Override
	public void onClick(View v)
	{
		if (v == prevMonth)
		{
			/* If current month is January */
			if (month <= 0)
			{
				/* Reset month and decrement year */
				month = 11;
				year--;
			}
			else
			{
				/* Go to previous month */
				month--;
			}
			setGridCellAdapterToDate();
		}

		if (v == nextMonth)
		{
			/* If current month is December */
			if (month >= 11)
			{
				/* Reset month and increment year */
				month = 0;
				year++;
			}
			else
			{
				/* Go to next month */
				month++;
			}

			setGridCellAdapterToDate();

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is inflated again on every prepare. Clearing it first keeps items from piling
		// up.
		menu.clear();
		getMenuInflater().inflate(R.menu.main_options_menu, menu);
		// Generate any additional actions that can be performed on the overall
		// list. 
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Add the generated options to the options menu.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, CalendarStyle.class), null, intent, 0, null);
		
		// The lock item is shown only when a password is stored.
		if(Preferences.getPassword(getBaseContext())==null)
		{
			MenuItem lock = menu.findItem(R.id.menu_lock);
			lock.setEnabled(false);
			lock.setVisible(false);
		}
		else
		{
			MenuItem lock = menu.findItem(R.id.menu_lock);
			lock.setEnabled(true);
			lock.setVisible(true);	
		}


		return super.onPrepareOptionsMenu(menu);

	}


	/**
	 * Option Menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_add_event : 
			{
				// New events from the options menu default to day 1 of the displayed month, not
				// the selected day.
				DateSerializer dateSerializer = new DateSerializer(year, month, 1, 0, 0);
				Intent i = new Intent(getBaseContext(), AddEvent.class);
				i.putExtra("date", "" + dateSerializer.getSerializedDate());
				startActivity(i);
				return true;
			}

		

			case R.id.menu_goto :
			{
				new DatePickerDialog(context,
						dateSetListener,
						year, month,date).show(); 
				return true;
			}
			case R.id.menu_today :
			{
				
				DateSerializer dateSerializer = new DateSerializer();
				// DateSerializer with no arguments supplies today's year, month and day, which
				// replace the current selection.
				year = dateSerializer.getYear();
				month = dateSerializer.getMonth();
				date = dateSerializer.getDay();
				setGridCellAdapterToDate();
				return true;
			}

			case R.id.menu_preferences :
			{
				startActivity(new Intent(this, Preferences.class));
				return true;
			}
			case R.id.menu_categories:
			{
				startActivity(new Intent(this, CategoryList.class));
				return true;
			}
			case R.id.menu_templates:
			{
				startActivity(new Intent(this, Templates.class));
				return true;
			}
			
			case R.id.menu_search :
			{
				startActivity(new Intent(this, Search.class));
				return true;
			}
			case R.id.menu_statistics :
			{
				startActivity(new Intent(this, Statistics.class));
				return true;
			}
			
			case R.id.menu_export :
			{
				startActivity(new Intent(this, Export.class));
				return true;
			}
			
			case R.id.menu_lock :
			{
				finish(); //close this view and go back to main
				return true;
			}

			


		}
		return super.onOptionsItemSelected(item);
	}



	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{

		@Override
		public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay)
		{
			year = selectedYear;
			// DatePicker months are zero-based, matching the month field.
			month = selectedMonth;
			date = selectedDay;
			CalendarStyle.this.setGridCellAdapterToDate();
			
		}
	};


	
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try 
		{
			// Context menus from views other than an AdapterView carry no adapter info, so no menu
			// is built for them.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} 
		catch (ClassCastException e) 
		{
			return;
		}
		
		// Inflate the context menu for the event
		
		getMenuInflater().inflate(R.menu.list_context_menu, menu);
		
		// info.id is the row's _id, appended to the events URI.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent()
				.getData(), Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, CalendarStyle.class), null, intent, 0, null);

	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info;
		try
		{
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		}
		catch (ClassCastException e)
		{
			return false;
		}

		Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId())
		{
			case R.id.context_delete :
			{
				// Delete the event that the context menu is for
				getContentResolver().delete(noteUri, null, null);
				// The widget is refreshed before the grid and list so all reflect the deletion.
				updateWidget();
				setGridCellAdapterToDate();
				return true;
			}



			case R.id.context_edit :
			{
		            Intent i = new Intent(getBaseContext(), AddEvent.class);
		   	        i.putExtra("_id", ""+info.id);
		   	        startActivity(i);
		   	        return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		//dates/month may have changed. Also themes.
		
		super.onResume();
		 // onCreate reruns findViewById, the listeners, the theme and the popup each time, so
		 // every view setup step must be safe to repeat.
		 onCreate(null); //recreate entire view so we can better apply themes.

		
		// This runs after onCreate so the filter icon reflects the filterValue just reloaded from
		// preferences.
		updateFilterIcon();

	}
	public static int ID_ALL = 1;
	public static int ID_PAYABLE = 2;
	public static int ID_RECEIVABLE = 3;
	int filterValue;
	Button addButton;
	Button recursiveButton;


	void updateList()
	{
		
	
		updateFilterIcon();
		
		
		String[] fromColumns =
		{
			Event.TITLE
		};
		int[] toViews =
		{
			android.R.id.text1, android.R.id.text2
		};

		
		DateSerializer dateSerializerStart = new DateSerializer(year, month, date, 0, 0);
		DateSerializer dateSerializerFinish = new DateSerializer(year, month, date, 23, 59);
		// Both bounds are inclusive and cover the selected day from 00:00 to 23:59 as
		// DateSerializer encodes them.
		String where = Event.EVENT_DATE + " >= " + dateSerializerStart.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= " + dateSerializerFinish.getSerializedDate();
		

		// ID_ALL adds no TYPE condition. Payable maps to TYPE 1 and receivable to TYPE 2.
		if(filterValue==ID_ALL)
		{
		
		}
		else if (filterValue == ID_PAYABLE)
		{
			where += " AND " + Event.TYPE + " = 1";
		}
		else if (filterValue == ID_RECEIVABLE)
		{
			where += " AND " + Event.TYPE + " = 2";
		}

		String sortOrder = Event.DEFAULT_SORT_ORDER;
		// Sort order from preferences
		int sortByPreference = Preferences.getSortBy(this.context);
		// Only the values 1 to 3 are recognised. Any other value keeps DEFAULT_SORT_ORDER.
		if (sortByPreference == 1)
		{
			sortOrder = Event.DEFAULT_SORT_ORDER;
		}
		else if (sortByPreference == 2)
		{
			sortOrder = Event.TYPE + " ASC ";
		}
		else if (sortByPreference == 3)
		{
			sortOrder = Event.STATUS + " DESC ";
		}
		
		
		// STATUS 1 means paid, the same value the totals loop below counts as paid.
		if(Preferences.getIsHideCompleted(context))
		{
			where = where  + " AND " + Event.STATUS + " != 1"; //1 is paid event
		}

		Cursor eventsCursor = managedQuery(Event.CONTENT_URI, // Use the default content URI for the provider.
				PROJECTION, // Return all event columns.
				where, // Events of the selected day.
				null, // No where column values.
				sortOrder// Sort order from preferences.
				);


		TextView lblNoEvents = (TextView)findViewById(R.id.no_event);
		if(eventsCursor.getCount() == 0)
		{
			lblNoEvents.setVisibility(View.VISIBLE);
		}
		else
		{
			lblNoEvents.setVisibility(View.GONE);
		}
		
		
		SimpleCursorAdapterEventList myAdapter = new SimpleCursorAdapterEventList(
				this, R.layout.list_item, eventsCursor, false, true, fromColumns, toViews);





		listView.setAdapter(myAdapter);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));

		ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(sage);
		listView.setDividerHeight(1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
		        Intent i = new Intent(getBaseContext(), AddEvent.class);
   	        i.putExtra("_id", ""+id);
   	        startActivity(i);
			}
		});

		listView.setOnCreateContextMenuListener(this);
		
		// The totals only count rows already limited by the day, type and hide-completed
		// conditions. With no rows, both labels are blanked instead of showing zero.
		if (eventsCursor.getCount() > 0)
		{
			double totalPaid = 0;
			double totalUnpaid = 0;

			// Out of touch mode setting the adapter selects the first row, which moves the cursor onto it.
			eventsCursor.moveToPosition(-1);
			while (eventsCursor.moveToNext())
			{
				double amount= eventsCursor.getDouble(eventsCursor.getColumnIndex(Event.AMOUNT));
				int status= eventsCursor.getInt(eventsCursor.getColumnIndex(Event.STATUS));
				// Any status other than 1 is added to the unpaid total.
				if(status == Utils.TASK_STATE_PAID)//1 is Paid
				{
					totalPaid += amount;
				}
				else
				{
					totalUnpaid += amount;
				}

			}
			paidAmount.setText(resources.getString(R.string.paid)+": "+ Preferences.getFormattedCurrency(context,totalPaid+""));
			unpaidAmount.setText(resources.getString(R.string.unpaid)+": "+Preferences.getFormattedCurrency(context, totalUnpaid+""));
		}
		else
		{
			paidAmount.setText("");
			unpaidAmount.setText("");
		}
		
	}

	private void updateFilterIcon()
	{
		if(filterValue==ID_ALL)
		{
			listFilter.setBackgroundResource(R.drawable.filter);		
		}
		else if (filterValue == ID_PAYABLE)
		{
			listFilter.setBackgroundResource(R.drawable.filter_payable);		
		}
		else if (filterValue == ID_RECEIVABLE)
		{
			listFilter.setBackgroundResource(R.drawable.filter_receivable);		

		}
		else
		{
			listFilter.setBackgroundResource(R.drawable.filter);		
		}
	}


	void updateWidget()
	{
		// Bring up the WidgetProvider and ask it to update all app widgets  
		Intent intent = new Intent(this, WidgetProvider.class);  
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);  
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication()); 
		ComponentName cn = new ComponentName(getApplication(), WidgetProvider.class);  

		// All widget ids of this provider are sent. With no widgets placed, the array is empty.
		int ids[] = widgetManager.getAppWidgetIds(cn);  
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);  
		sendBroadcast(intent);  
	}

	  
	public PopupWindow popupWindowMenu()
	{

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewMenu = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewMenu.setAdapter(menuAdapter(popUpContents));

		// set the item click listener
		listViewMenu.setScrollingCacheEnabled(false);
		listViewMenu.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.getDipsFromPixel(160,this.getBaseContext()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewMenu);

		return popupWindow;
	}

	/*
	 * adapter where the list values will be set
	 */
	private ArrayAdapter<String> menuAdapter(String menuArray[])
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,menuArray) 
		{
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {

				//setting the ID and text for every items in the list
				String item = getItem(position);
				// Each popup entry is encoded as "label::string resource id", as built in
				// onCreate. A label that itself contains "::" would shift the id out of index 1.
				String[] itemArr = item.split("::");
				String text = itemArr[0];
				String id = itemArr[1];


				// visual settings for the list item
				TextView listItem = new TextView(CalendarStyle.this);

				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
	            listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};

		return adapter;
	}

	


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {	

		// make sure we dismiss the popup window when the item is clicked
		CalendarStyle owner = (CalendarStyle)view.getContext();

		Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		// The 10 ms fade gives brief visual feedback before the popup is dismissed.
		anim.setDuration(10);

		view.startAnimation(anim);
		

		owner.popupWindowMenu.dismiss();
		TextView text = (TextView)view;

		String tag = text.getTag().toString();
		// The tag holds the resource id written after "::" in onCreate, so it parses as an int and
		// is compared with R.string.today and R.string.go_to.
		int tagVal = Integer.parseInt(tag);
		
		
		if(tagVal == R.string.today)
		{
			DateSerializer dateSerializer = new DateSerializer();
			year = dateSerializer.getYear();
			month = dateSerializer.getMonth();
			date = dateSerializer.getDay();

			setGridCellAdapterToDate();
		}
		else if(tagVal == R.string.go_to)
		{
			new DatePickerDialog(context,
					dateSetListener,
					year, month,date).show(); 

		}

	}

	

}
