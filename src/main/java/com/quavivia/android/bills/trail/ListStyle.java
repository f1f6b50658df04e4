/*
 * Shows one month of bill events as a list, with a paid and unpaid summary, a payable or
 * receivable filter and month navigation. onCreate picks the month (today, or a "date" extra),
 * wires the buttons, applies the theme and builds the "more" popup. updateList then queries the
 * content provider for that month and fills the list and the totals. The year and month fields are
 * shared state: the arrow buttons, the options menu, the popup and the date picker each change
 * them and then call updateList. The filter choice and the sort and hide-completed settings come
 * from Preferences, so each rebuild reflects the current settings.
 */
package com.quavivia.android.bills.trail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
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
 * Acts as the click listener for the two month arrows (onClick) and for rows of the "more" popup
 * (onItemClick); the event list rows use their own anonymous listener.
 */
public class ListStyle extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	ListView listView;

	private Button prevMonth;
	private TextView monthName;
	private Button nextMonth;
	Button addButton;
    Button recursiveButton;

	Button listFilter;

	private static final String tag = "ListActivity";
	private CalendarDateAdapter adapter;
  Context context;

	/**
	 * month is zero-based like Calendar.MONTH, so 0 is January and 11 is December; -1 marks the
	 * fields as not yet set.
	 */
	private int month = -1;
    private int year = -1;
    /**
     * Only onCreate writes the day field; month navigation, the date picker and "today" change
     * just year and month.
     */
    private int date = -1;

    private Calendar calendar;

    private TextView paidAmount;
    private TextView unpaidAmount;

	/**
	 * Holds CalendarStyle.ID_ALL, ID_PAYABLE or ID_RECEIVABLE; it is stored in Preferences so it
	 * survives restarts.
	 */
	int filterValue;

    Resources resources;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_view);

        Intent intent = getIntent();
      // A launch without data falls back to Event.CONTENT_URI; getIntent().getData() later serves
      // as the base URI for the options and context menu intents.
      if (intent.getData() == null) {
      intent.setData(Event.CONTENT_URI);
      }
    
    resources = getResources();
    
    context = this;

		TextView title = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(title, this.context);

	    // Read again on every run of onCreate, including the reruns from onResume, so a filter
	    // saved elsewhere is picked up.
	    filterValue = Preferences.getListTypeVisible(context);

        calendar = Calendar.getInstance(Locale.getDefault());

        if (month == -1) {
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            date = calendar.get(Calendar.DATE);
        }

        prevMonth = (Button)findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);

        monthName = (TextView)findViewById(R.id.currentMonth);
        nextMonth = (Button)findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);

        addButton = (Button) findViewById(R.id.add);
        recursiveButton = (Button) findViewById(R.id.recursive_icon);


        listFilter = (Button) findViewById(R.id.style);



        listView = (ListView) findViewById(R.id.event_list);

        paidAmount = (TextView) findViewById(R.id.paid);
        unpaidAmount = (TextView) findViewById(R.id.unpaid);

        // The extra is a serialized date held as text. A non-numeric value makes parseLong throw.
        // It is applied once, so the rerun from onResume keeps the navigated month.
        if (intent.hasExtra("date")) {
          DateSerializer date = new DateSerializer(Long.parseLong(intent.getStringExtra("date")));
          this.year = date.getYear();
          this.month = date.getMonth();
          this.date = date.getDay();
          intent.removeExtra("date");
        }

        // Runs only after listFilter, monthName, listView and the summary views are found, because
        // updateList and updateFilterIcon write to all of them.
        this.updateList();


        addButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Starts AddEvent with no extras, unlike the options-menu add, which passes the first
            // day of the shown month.
            Intent intent = new Intent(getBaseContext(),
                    AddEvent.class);

            startActivity(intent);
          }
        });
        
        recursiveButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Toast.makeText(getBaseContext(),
                           R.string.recursive_message,
                           Toast.LENGTH_SHORT).show();
          }
        });



		// Each action id is also the value stored as the filter, so the click handler can save
		// actionId directly.
		ActionItem allAction = new ActionItem(CalendarStyle.ID_ALL, resources.getString(R.string.all));
        ActionItem payableAction = new ActionItem(CalendarStyle.ID_PAYABLE, resources.getString(R.string.payable));
        ActionItem receivableAction = new ActionItem(CalendarStyle.ID_RECEIVABLE, resources.getString(R.string.receivable));

	    final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);

	    quickAction.addActionItem(allAction);
	    quickAction.addActionItem(payableAction);
	    quickAction.addActionItem(receivableAction);

	    //setup the action item click listener
	    quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickAction.getActionItem(pos);

				// Each branch saves and rebuilds only when the chosen filter differs from the
				// current one, so picking the active filter does nothing; an unknown id is
				// ignored.
				if (actionId == CalendarStyle.ID_ALL) {
					if (filterValue != actionId) {
						filterValue = CalendarStyle.ID_ALL;
						Preferences.setListTypeVisible(context, actionId);
						updateList();
					}
				} else if (actionId == CalendarStyle.ID_PAYABLE) {
					if (filterValue != actionId) {
						filterValue = CalendarStyle.ID_PAYABLE;
						Preferences.setListTypeVisible(context, actionId);
						updateList();
					}
				} else if (actionId == CalendarStyle.ID_RECEIVABLE) {
					if (filterValue != actionId) {
						filterValue = CalendarStyle.ID_RECEIVABLE;
						Preferences.setListTypeVisible(context, actionId);
						updateList();
					}
				}
			}
		});

	    //setup on dismiss listener
	    quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// This resets the icon to the plain filter even when a filter is active, which is why
		// onResume calls updateFilterIcon after rerunning onCreate.
		listFilter.setBackgroundResource(R.drawable.filter);

	    listFilter.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    quickAction.show(v);
		    }
		});


		Theme theme = Preferences.getCalendarTheme(context);

		RelativeLayout calendarHook = (RelativeLayout) findViewById(R.id.calendar_hook);
		FrameLayout calendarHeader = (FrameLayout) findViewById(R.id.calendar_header);
		RelativeLayout summaryLayout = (RelativeLayout)findViewById(R.id.summary);;

		// A theme without a hook keeps the view in the layout as INVISIBLE and shrinks it to a 13
		// dp strip; on a screen with density 2.0 that is 26 pixels, and the cast drops any
		// fraction.
		if (!theme.hasHook()) {
			calendarHook.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams lp = calendarHook.getLayoutParams();

			//convert dpi to pxls
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
			lp.height = pixels;
		} else {
			calendarHook.setVisibility(View.VISIBLE);
			calendarHook.bringToFront();
		}
		calendarHeader.setBackgroundResource(theme.getHeaderBackground());

		//apply theme for the prev, next month buttons
		//and month name label
		prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
		nextMonth.setBackgroundResource(theme.getNextMonthIcon());
		monthName.setTextColor(theme.getHeaderColor());
		if (theme.getMonthNameFontStyle(context) != null) {
			monthName.setTypeface(theme.getMonthNameFontStyle(context));
		}

		summaryLayout.setBackgroundResource(theme.getSummaryBackground());
		paidAmount.setTextColor(theme.getSummaryTextColor());
		unpaidAmount.setTextColor(theme.getSummaryTextColor());

	    //more options with drop down
	    List<String> popUpContentList = new ArrayList<String>();
	    // Each entry is "label::resourceId"; menuAdapter splits on "::" to show the label and keep
	    // the id as the view tag, which onItemClick parses back to an int, so a label must not
	    // itself contain "::".
	    popUpContentList.add(getString(R.string.current_month) + "::"+ R.string.current_month);
	    popUpContentList.add(getString(R.string.go_to) + "::"+ R.string.go_to);

	    this.popUpContents = new String[popUpContentList.size()];
	    popUpContentList.toArray(popUpContents);
	    // Built only after popUpContents is filled, because menuAdapter reads that array when the
	    // popup is created.
	    popupWindowMenu = popupWindowMenu();

	    TextView moreOption = (TextView) this.findViewById(R.id.more);
	    moreOption.setVisibility(View.VISIBLE);
	    moreOption.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    popupWindowMenu.showAsDropDown(v, -1 ,0);
		    }
	    });

    }
    
    /**
     * Rebuilds the whole list on every call: a new query, a new adapter and newly summed totals,
     * all taken from the current year, month, filterValue and preferences.
     */
    void updateList() {
	    updateFilterIcon();
        this.monthName.setText(Utils.getMonthAsString(this.month) + " "
                + this.year);
        
        String[] columns = {Event.TITLE};
 
        int[] views = {android.R.id.text1, android.R.id.text2};
        String selection = null;
        Calendar date = Calendar.getInstance();
        // Day 1 is set so that getActualMaximum gives the length of the shown month; for month 1
        // of 2024 (February) it gives 29.
        date.set(year, month, 1);
        int day = date.getActualMaximum(Calendar.DATE);
        
        DateSerializer startDate = new DateSerializer(year, month, 1, 0, 0);
        DateSerializer endDate = new DateSerializer(year, month, day, 23, 59);
        
        // Both bounds are inclusive and go into the SQL as bare numbers, from day 1 at 00:00 to
        // the last day at 23:59.
        selection = Event.EVENT_DATE + " >= " + startDate.getSerializedDate() +
        	    " AND " + Event.EVENT_DATE + " <= " + endDate.getSerializedDate();

	    // In this query type 1 is payable and type 2 is receivable; a filter value other than the
	    // three ids adds no type clause and so acts like ID_ALL.
	    if (filterValue != CalendarStyle.ID_ALL) {
		    if (filterValue == CalendarStyle.ID_PAYABLE) {
			    selection += " AND " + Event.TYPE + " = 1";
		    } else if (filterValue == CalendarStyle.ID_RECEIVABLE) {
			    selection += " AND " + Event.TYPE + " = 2";
		    }
	    }
        
       String sortType = Event.DEFAULT_SORT_ORDER;
        
       //apply sort order to query
       int sortId = Preferences.getSortBy(context);
       // A stored sort id of 1, or any id outside 1 to 4, keeps Event.DEFAULT_SORT_ORDER.
       if (sortId == 1) {
       	sortType = Event.DEFAULT_SORT_ORDER;
       } else if (sortId == 2) {
    	   sortType = Event.TYPE + " ASC ";
       } else if (sortId == 3) {
    	   sortType = Event.STATUS + " DESC ";
       } else if (sortId == 4) {
    	   sortType = Event.EVENT_DATE + " ASC ";
       }

	   boolean isHideCompleted = Preferences.getIsHideCompleted(context);
	   if (isHideCompleted) {
		   // When hiding completed events, rows with status 1 are left out, so they also drop out
		   // of the totals below.
		   selection += " AND " + Event.STATUS + " != 1";
	   }
        
        // managedQuery hands the cursor to the activity, which manages it across the activity
        // lifecycle, so the code here never closes it.
        Cursor cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, selection, null, sortType);

      TextView textView = (TextView) findViewById(R.id.no_event);
      if (cursor.getCount() == 0) {
        textView.setVisibility(View.VISIBLE);
      } else {
        textView.setVisibility(View.GONE);
      }
        
        
        
        SimpleCursorAdapterEventList eventList = 
            new SimpleCursorAdapterEventList(this, R.layout.list_item, cursor, true, true, columns, views);
        
        listView.setAdapter(eventList); 
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(color);
        listView.setDividerHeight(1);
        // The row id goes to AddEvent as a string extra "_id", the same form used by the context
        // menu's edit action.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, final View view, int position, long id) {

             	Intent intent = new Intent(getBaseContext(), AddEvent.class);
             	intent.putExtra("_id", "" + id);
             	startActivity(intent);
            } 
          });

        // Registering the activity means a long press on a row calls onCreateContextMenu with an
        // AdapterContextMenuInfo for that row.
        listView.setOnCreateContextMenuListener(this); 
        if(cursor.getCount() > 0){

        double amount = 0.0;
        double paidAmount = 0.0;
        double unpaidAmount = 0.0;
        // Out of touch mode setting the adapter moves the cursor onto the first row, so it goes back and
        // moveToNext visits each row once. Type 2 adds to the receivable total. Type 1 and any
        // other type add to the payable total.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
        	amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
        	int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
        	if (type == Utils.TYPE_PAYABLE) {
        		unpaidAmount += amount;
        	} else if (type == Utils.TYPE_RECEIVABLE) {
        		paidAmount += amount;
        	} else {
        		unpaidAmount += amount;
        	}
        }

        // The sums are turned into text with Double's own formatting before Preferences formats
        // them as currency, so 12.5 is passed as "12.5"; the receivable total goes into the paid
        // view and the payable total into the unpaid view.
        this.paidAmount.setText(resources.getString(R.string.receivable) + ": " + Preferences.getFormattedCurrency(context, ""+paidAmount));
        this.unpaidAmount.setText(resources.getString(R.string.payable) + ": " + Preferences.getFormattedCurrency(context, ""+unpaidAmount));
        }
        else {
          // An empty month clears both summary lines rather than showing zero totals.
          this.paidAmount.setText("");
          this.unpaidAmount.setText("");
        }
	}

	private void updateFilterIcon() {
		//apply icons 
		if (filterValue == CalendarStyle.ID_ALL) {
			listFilter.setBackgroundResource(R.drawable.filter);
	    } else if (filterValue == CalendarStyle.ID_PAYABLE) {
	    	listFilter.setBackgroundResource(R.drawable.filter_payable);
	    } else if (filterValue == CalendarStyle.ID_RECEIVABLE) {
	    	listFilter.setBackgroundResource(R.drawable.filter_receivable);
	    } else {
	    	listFilter.setBackgroundResource(R.drawable.filter);
	    }
	}

	public void onClick(View view) {    	
        if (view == this.prevMonth) {
            // The month wraps across year ends: from January (0) of 2024 the previous button gives
            // December (11) of 2023, and from December the next button gives January of the
            // following year.
            if (this.month <= 0) {
                this.month = 11;
                this.year--;
            }
            else {
            	this.month--;
            }

            updateList();
        }

        if (view == this.nextMonth) {
            if (this.month >= 11) {
                this.month = 0;
                this.year++;
            }
            else { 
            	this.month++;
            }

            updateList();
        }
	}


	@SuppressWarnings("deprecation")
	public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again each time it is prepared, so the lock item always
        // reflects whether a password is currently stored.
        menu.clear();
	       
	    getMenuInflater().inflate(R.menu.main_options_menu, menu);
	 
	    
	    // Adds any alternative actions that other activities offer for the list's data URI.
	    Intent intent = new Intent(null, getIntent().getData());
	    intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	    
	    MenuItem[] menuItems = null;
	    
	    menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0,
	                          0, new ComponentName(this, CalendarStyle.class), null,
	                          intent, 0, null);

	    
	    String data = Preferences.getPassword(this.getBaseContext());
	    
	    // The lock item appears only when a password is stored; choosing it just finishes this
	    // activity.
	    if (data == null) {
	    	MenuItem item = menu.findItem(R.id.menu_lock);
		  	item.setEnabled(false);
		  	item.setVisible(false);
	    } else {
	    	MenuItem item = menu.findItem(R.id.menu_lock);
			item.setEnabled(true);
			item.setVisible(true);
	    }

	    MenuItem presentMonth = menu.findItem(R.id.menu_today);
	    // Replaces the title from the menu resource with fixed English text.
	    presentMonth.setTitle("Present Month");
	    return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent;
	    DateSerializer startDate;
	    
	    switch (item.getItemId()) {
	    case R.id.menu_add_event:
	    	// The new event is prefilled with 00:00 on the first day of the shown month, sent as a
	    	// string extra "date".
	    	startDate = new DateSerializer(year, month, 1, 0, 0);
	        intent = new Intent(this.getBaseContext(),
	                 AddEvent.class);
	     	intent.putExtra("date", "" + startDate.getSerializedDate());
	        startActivity(intent);
	        return true;
	    case R.id.menu_today: {
	    	// A no-argument DateSerializer supplies the current year and month here; the day field
	    	// is left unchanged.
	    	DateSerializer	date = new DateSerializer();
	    	this.year = date.getYear();
	    	this.month = date.getMonth();
	    	this.updateList();
	    	return true;
	    }
	    case R.id.menu_lock:
	    	finish();
	    	return true;
	    case R.id.menu_preferences:
	        startActivity(new Intent(this, Preferences.class));
	        return true;
	    case R.id.menu_goto:
		    // The picker opens on the shown month, with the day taken from the date field.
		    // Navigating months never updates that field, so the day is held to the shown month's
		    // length: the 31st becomes the 29th in February 2024.
		    Calendar shown = Calendar.getInstance();
		    shown.set(year, month, 1);
		    new DatePickerDialog(context, dateSetListener, year, month,
		    		Math.min(date, shown.getActualMaximum(Calendar.DATE))).show();
		    return true;
		case R.id.menu_statistics:
	        startActivity(new Intent(this, Statistics.class));
	        return true;
	    case R.id.menu_categories:
	        startActivity(new Intent(this, CategoryList.class));
	        return true;
	    case R.id.menu_templates:
	        startActivity(new Intent(this, Templates.class));
	        return true;
		case R.id.menu_export:
        	startActivity(new Intent(this, Export.class));
        	return true;
	    case R.id.menu_search:
	        startActivity(new Intent(this, Search.class));
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) 
	{
		// Menus raised by a view that is not an adapter item bring no AdapterContextMenuInfo, so
		// the cast fails and no menu is built.
		AdapterView.AdapterContextMenuInfo info;
		try 
		{
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		}
		catch (ClassCastException e) 
		{
			return;
		}
			
		getMenuInflater().inflate(R.menu.list_context_menu, menu);
			
		// The row id is cast to int before it is appended as a path segment, so only ids within
		// int range keep their value.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
		                            Integer.toString((int) info.id) ) );
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		MenuItem[] menuItems = null;
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
		                	  new ComponentName(this, ListStyle.class), null, intent, 0, null);        	
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		ContentResolver cr;

		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} 
		catch (ClassCastException e) {
			return false;
		}
		 
		// Here the id is appended as a long through ContentUris, giving the item URI used by the
		// delete.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), 
		                                              info.id);
	    Intent intent;
	    
		switch (item.getItemId()) {
		case R.id.context_edit:
			intent = new Intent(this.getBaseContext(), AddEvent.class);
			intent.putExtra("_id", "" + info.id);
			startActivity(intent);
			return true;
		case R.id.context_delete:
			cr = getContentResolver();
			cr.delete(uri, null, null);
			
			// After a delete the home-screen widgets are told to refresh and the list is rebuilt,
			// so the totals no longer count the removed event.
			updateWidget();
			updateList();

			return true;
		default:
			return super.onContextItemSelected(item);
		}		
	}

	@Override
	protected void onResume() {
	     super.onResume();
	     // Every resume reruns the whole setup, so edits made in other screens show up in the
	     // list. The shown month survives because it is no longer -1, and a "date" extra on the
	     // launching intent was removed once applied.
	     onCreate(null);
		 // onCreate ends by setting the plain filter icon, so this call puts back the icon that
		 // matches filterValue.
		 updateFilterIcon();
	};
	
	/**
	 * Sends ACTION_APPWIDGET_UPDATE to WidgetProvider with the ids of all its placed widgets; when
	 * none are placed the array is empty.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Get all ids
        int[] ids = AppWidgetManager.getInstance(
                getApplication())
                .getAppWidgetIds(new ComponentName(
                        getApplication(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
        this.sendBroadcast(intent);
	}
  
  /**
   * more option
   */
  
    //more option
    PopupWindow popupWindowMenu;
    String[] popUpContents;

    /**
     * Builds the drop-down shown by the "more" label; its rows report clicks to this activity's
     * onItemClick, and the popup is focusable, so it takes input while open.
     */
    public PopupWindow popupWindowMenu() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewMenu = new ListView(this);

        // set our adapter and pass our pop up window contents
        listViewMenu.setAdapter(menuAdapter(popUpContents));

        // disable the scrolling cache
        listViewMenu.setScrollingCacheEnabled(false);

        // initialize the list view, set on item click listener
        listViewMenu.setOnItemClickListener(this);

        // make pop up focusable
        popupWindow.setFocusable(true);

        //set as a value in dips
        popupWindow.setWidth(Utils.getDipsFromPixel(160, getBaseContext()));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // set the list view as pop up window content
        popupWindow.setContentView(listViewMenu);

        return popupWindow;
    }

    private ArrayAdapter<String> menuAdapter(String popUpContentsArray[]) {

        // Each row gets a new TextView whose text is the part before "::" and whose tag is the
        // resource-id text after it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, popUpContentsArray) {
			@Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get current popupMenu item
                String[] temp = getItem(position).split("::");
                String labelText = temp[0];
                String labelTag = temp[1];

                TextView view = new TextView(ListStyle.this);

                // set the current popupMenu item label text
                view.setText(labelText);
                view.setTag(labelTag);

                view.setTextSize(20);
                view.setPadding(10, 10, 10, 10);
                view.setTextColor(Color.WHITE);

                // return the view
                return view;
            }
        };
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

        // The row views are created with this activity as their context, so the cast gives this
        // same instance.
        ListStyle activity = (ListStyle) view.getContext();

        Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        // Set the duration to 10 milliseconds (10/1000 second)
        fadeInAnimation.setDuration(10);

        //start the anim
        view.startAnimation(fadeInAnimation);
        // The popup is closed before the chosen action runs.
        activity.popupWindowMenu.dismiss();

        TextView tv = (TextView) view;
        String tag = tv.getTag().toString();
        // The tag holds the decimal text of an R.string id, so parsing it back lets the rows be
        // matched against R.string.current_month and R.string.go_to.
        int currentClicked = Integer.parseInt(tag);

        if (currentClicked == R.string.current_month) {
            DateSerializer	date = new DateSerializer();
            this.year = date.getYear();
            this.month = date.getMonth();
            this.updateList();
        } else if (currentClicked == R.string.go_to) {
            new DatePickerDialog(this.context, dateSetListener, year, month, date).show();
        }
    }

	//date picker dialog
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			updateList();
		}
	};
}
