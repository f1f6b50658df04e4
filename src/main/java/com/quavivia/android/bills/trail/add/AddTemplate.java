/*
 * Android screen for creating, editing or deleting a bill template: a reusable entry with a title,
 * amount, date, category, paid status, payable/receivable type, reminder lead time and auto-pay
 * flag. onCreate builds the form and fills the spinners. When the launching intent carries an
 * "_id" extra matching a row, it loads that row and switches to update mode, which shows an
 * overflow menu whose single entry deletes the row. The category dialog, the calculator activity
 * and the date picker write into shared fields (categoryId, the amount text, year/month/day).
 * saveTemplate reads those fields into ContentValues and inserts or updates through the content
 * resolver. Amounts are shown with the locale's decimal separator and stored with a dot.
 */
package com.quavivia.android.bills.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.trail.CategoryList;
import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.SimpleCursorAdapterCategoryList;
import com.quavivia.android.bills.trail.Templates;
import com.quavivia.android.bills.trail.Utils;
import com.quavivia.android.bills.trail.calc.Calculator;
import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.db.Template;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnItemClickListener only for the overflow popup list built in popupWindowMenu; the
 * category dialog uses its own anonymous listener.
 */
public class AddTemplate  extends Activity implements AdapterView.OnItemClickListener {
	EditText eventTitle, description, categoryName ;
	ImageView categoryIcon, amountIcon;
	EditText amount;
	EditText date;
	CheckBox autoPayCheckBox;
	Spinner remindBefore, status, type;
	Button save,cancel,template;
	Context context;
	Cursor allCategoriesCursor;
	/**
	 * categoryId stays 0 when no category is picked and is stored as 0; eventId is only meaningful
	 * once is_update is true.
	 */
	long categoryId=0, eventId;
	/**
	 * month is zero-based, as Calendar.MONTH and DatePickerDialog use it; updateDate, the date
	 * dialog and saveTemplate all read these three fields.
	 */
	int  year, month, day;
	/**
	 * Set only when the "_id" extra matches an existing row; it switches the save button text, the
	 * CREATED_DATE handling and update-versus-insert, and enables the overflow delete menu.
	 */
	boolean is_update;
	String[] popUpContents;
	 PopupWindow popupWindowMenu;
	private	Resources resources;
	/**
	 * One character from the default locale's symbols, kept as a String so replace() can swap it
	 * with "." when moving amounts between the field and storage or the calculator.
	 */
	String decimalSeparator = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event);
		Intent intent = getIntent();
		// Gives later queries, the update URI and the delete URI a base; a caller that passes its
		// own data URI changes all three.
		if (intent.getData() == null) {
			intent.setData(Template.CONTENT_URI);
		}

		context = this;
		resources = getResources();
		// For example, this is "," in locales that write 12,5, so the field shows 12,5 while 12.5
		// is stored.
		decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator()+"";
		TextView title  = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);		
		title.setText(R.string.templates);		
		final Button recursive_icon = (Button) findViewById(R.id.recursive_icon);
		Button addButton = (Button) findViewById(R.id.add);
		// The same view id is looked up again near the end of onCreate and reused as the overflow
		// menu button in update mode.
		addButton.setVisibility(View.GONE);
		recursive_icon.setVisibility(View.GONE);
		Button styleButton = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {			
			styleButton.setBackgroundResource(R.drawable.back);
			styleButton.setVisibility(View.VISIBLE);
			styleButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else styleButton.setVisibility(View.GONE);
		
		
		final TableRow due_row = (TableRow) findViewById(R.id.due_row);
 		due_row.setVisibility(View.GONE);		
		
		eventTitle = (EditText)findViewById(R.id.event_title);
		date		= (EditText) findViewById(R.id.event_date);
		categoryName		= (EditText)findViewById(R.id.category_name);
		categoryIcon		= (ImageView)findViewById(R.id.category_icon);
		categoryName.setText(R.string.no_category);
		categoryName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCategoriesList();				
			}
		});
		
		categoryIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCategoriesList();				
			}
		});
		
		amount			= (EditText)findViewById(R.id.amount);
		amountIcon		= (ImageView)findViewById(R.id.amount_icon);
		amountIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCalculator();				
			}
		});
		description		= (EditText)findViewById(R.id.description);
		
		remindBefore	= (Spinner)findViewById(R.id.remind);
		// Positions here are relied on twice: the load code maps stored reminder values to indexes
		// 0 to 7 in this order, and saveTemplate maps back by comparing the selected label text,
		// so order and labels must stay in step.
		List<String> remindBefFormat = new ArrayList<String>();
		remindBefFormat.add(resources.getString(R.string.remind_before_no_reminder));
		remindBefFormat.add(resources.getString(R.string.remind_before_same_day));
		remindBefFormat.add(resources.getString(R.string.remind_before_one_day));
		remindBefFormat.add(resources.getString(R.string.remind_before_two_days));
		remindBefFormat.add(resources.getString((R.string.remind_before_three_days)));
		remindBefFormat.add(resources.getString((R.string.remind_before_four_days)));
		remindBefFormat.add(resources.getString((R.string.remind_before_five_days)));
		remindBefFormat.add(resources.getString(R.string.remind_before_week));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item,remindBefFormat );
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindBefore.setAdapter(dataAdapter);
		// Index 1 is the same-day reminder, the default for a new template.
		remindBefore.setSelection(1);	
		
		final TableRow event_done_row = (TableRow) findViewById(R.id.event_done_row);
		event_done_row.setVisibility(View.GONE);
		save 			= (Button)findViewById(R.id.save);
		cancel			= (Button)findViewById(R.id.cancel);		
		
		// Today is the default date; a loaded template or a "date" extra overwrites it below.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);	
		
		status		= (Spinner)findViewById(R.id.task_status);
		List<String> statusFormat = new ArrayList<String>();
		statusFormat.add(resources.getString(R.string.status_unpaid));
		statusFormat.add(resources.getString(R.string.status_paid));
		ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item,statusFormat );
		sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status.setAdapter(sAdapter);
		status.setSelection(0);		
		
		type		= (Spinner)findViewById(R.id.type);
		List<String> typeFormat = new ArrayList<String>();
		typeFormat.add(resources.getString(R.string.payable));
		typeFormat.add(resources.getString(R.string.receivable));
		// Overrides the dropdown rows only, colouring position 0 with the payable colour and
		// position 1 with the receivable colour; the closed spinner view keeps the plain layout.
		ArrayAdapter<String> tAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item,typeFormat ){
			 @Override
			 public View getDropDownView(int position, View convertView, ViewGroup parent) {
			        View mView = super.getDropDownView(position, convertView, parent);
			        // The cast relies on the dropdown layout's root being a CheckedTextView, which
			        // android.R.layout.simple_spinner_dropdown_item is.
			        CheckedTextView mTextView = (CheckedTextView) mView;
			        if (mTextView != null) {
			            if (position == 0) mTextView.setTextColor(resources.getColor(R.color.payable));
			            else if (position == 1) mTextView.setTextColor(resources.getColor(R.color.receivable));			            			            
			            return mTextView;
			        } else return mView;
			    }
			 
		};
		tAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(tAdapter);
		type.setSelection(0);
		
		autoPayCheckBox = (CheckBox) findViewById(R.id.auto_pay);
		
		// Update mode: the id extra is read as a String and concatenated into the selection, and
		// the row is fetched from the intent's data URI.
		if( intent.hasExtra("_id") ){
			String  where = "_id = "+getIntent().getStringExtra("_id");
			Cursor cursor = managedQuery(getIntent().getData(), Templates.PROJECTION, where, null,Template.DEFAULT_SORT_ORDER);
			// With no matching row the screen quietly stays in insert mode with default values.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				is_update = true;
				eventId = cursor.getLong(cursor.getColumnIndex("_id"));
				eventTitle.setText(cursor.getString(cursor.getColumnIndex(Template.TITLE)));
				DateSerializer dateSerializer = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Template.EVENT_DATE)));
				year = dateSerializer.getYear();
				month = dateSerializer.getMonth();
				day = dateSerializer.getDay();
				int statusValue = cursor.getInt(cursor.getColumnIndex(Template.STATUS)); // 1 = done, 2 = not done
				int eventType = cursor.getInt(cursor.getColumnIndex(Event.TYPE)); // 1 = payable, 2 = receivable
				// Any status other than the two known values falls back to index 0 (unpaid), and
				// an unknown type falls back to payable.
				if (statusValue==Utils.TASK_STATE_UNPAID) status.setSelection(0);
				else if (statusValue==Utils.TASK_STATE_PAID) status.setSelection(1);
				else status.setSelection(0);
				
				if (eventType==Utils.TYPE_PAYABLE) type.setSelection(0);
				else if (eventType==Utils.TYPE_RECEIVABLE) type.setSelection(1);
				else type.setSelection(0);
				
				// If no category row has this id, the name keeps its "no category" text but
				// categoryId still holds the loaded value and is saved back unchanged.
				categoryId = cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID));
				where = "_id="+categoryId;
				Cursor categoryCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, where , null, Category.DEFAULT_SORT_ORDER);
				if (categoryCursor.getCount() > 0) {
					categoryCursor.moveToFirst();
					categoryName.setText(categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
				}
				
				double amountDouble =  cursor.getDouble(cursor.getColumnIndex(Template.AMOUNT));				
				// The pattern drops trailing zeros and keeps at most three fraction digits, so 3.0
				// shows as "3" and 12.5 as "12.5" before the separator swap.
				String formattedAmount = "" + new DecimalFormat ("###.###").format(amountDouble);
				formattedAmount = formattedAmount.replace(".", decimalSeparator);
				amount.setText(formattedAmount);	
				description.setText(cursor.getString(cursor.getColumnIndex(Template.DESCRIPTION)));
				int remindBeforeValue = cursor.getInt(cursor.getColumnIndex(Template.REMIND_BEFORE)); // 1=No remind, 2=Same day, 3=1 day before, 4= 2 days before, 5=1week before, 6=3 days before, 7=4 days before, 8=5 days before
				// A stored value that matches none of these branches leaves the spinner at its
				// default index 1.
				if (remindBeforeValue==Utils.REMINDER_BEFORE_NO_REMINDER) remindBefore.setSelection(0);
				else if (remindBeforeValue==Utils.REMINDER_BEFORE_SAME_DAY) remindBefore.setSelection(1);
				else if (remindBeforeValue==Utils.REMINDER_BEFORE_ONE_DAY) remindBefore.setSelection(2);
				else if (remindBeforeValue==Utils.REMINDER_BEFORE_TWO_DAYS) remindBefore.setSelection(3);
				else if (remindBeforeValue==Utils.REMINDER_BEFORE_THREE_DAYS) remindBefore.setSelection(4);
				else if (remindBeforeValue==Utils.REMINDER_BEFORE_FOUR_DAYS) remindBefore.setSelection(5);
				else if (remindBeforeValue==Utils.REMINDER_BEFORE_FIVE_DAYS) remindBefore.setSelection(6);
				else if (remindBeforeValue==Utils.REMINDER_BEFORE_WEEK) remindBefore.setSelection(7);
				int isAutoPay = cursor.getInt(cursor.getColumnIndex(Template.IS_AUTO_PAY));
				// Only AUTO_PAY_YES checks the box; any other stored value leaves it unchecked.
				if (isAutoPay == Utils.AUTO_PAY_YES) autoPayCheckBox.setChecked(true);
				save.setText(resources.getString(R.string.update));				
			}
		}
		
		// Runs after the template load, so a category passed by the caller overrides the loaded
		// one; the same applies to the "date" extra below.
		if( intent.hasExtra(Event.CATERGORY_ID) ){
			String  where = "_id="+getIntent().getStringExtra(Event.CATERGORY_ID);
			Cursor cursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, where , null, Category.DEFAULT_SORT_ORDER);
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();		
				categoryName.setText(cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME)));
				categoryId = cursor.getLong(cursor.getColumnIndex("_id"));
			}			
		}
		
		if( intent.hasExtra("date") ){
			// The extra must be a numeric String holding the serialized date; a non-numeric value
			// makes parseLong throw NumberFormatException.
			long timeStampDate = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer serializer = new DateSerializer(timeStampDate);
			year = serializer.getYear();
			month = serializer.getMonth();
			day = serializer.getDay();
		}			
		
		date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog opens on the current year/month/day, and dateSetListener writes the
				// choice back.
				new DatePickerDialog(context, dateSetListener, year, month, day).show();
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both branches end in saveTemplate; finish() runs only when it returns true, so a
				// missing title or bad amount leaves the form open after its toast.
				if (is_update) {									
					if(updateTemplate()) finish();					
				}else {
					if(saveTemplate()) finish();
				}
				
			}
		});	
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		template = (Button) findViewById(R.id.template);
		template.setVisibility(View.GONE);		
		// Called after the template load and the "date" extra, so the field shows whichever date
		// was applied last.
		updateDate();
		if(is_update){			
			List<String> array=new ArrayList<String>();
			// Each entry is "label::resource id". getView splits it and keeps the id as the tag
			// that onItemClick compares. An entry without "::" makes textAndTag[1] throw.
			array.add(getString(R.string.menu_delete)+"::"+R.string.menu_delete);
			popUpContents = new String[array.size()];
			array.toArray(popUpContents);
			// Must come after popUpContents is filled, because popupWindowMenu passes that array
			// to menuAdapter when it builds the list.
			popupWindowMenu = popupWindowMenu();
			// The hidden "add" button from the start of onCreate is reused here as the overflow
			// trigger, so it appears only when editing.
			final TextView overflow = (TextView) findViewById(R.id.add);
			overflow.setBackgroundResource(R.drawable.ic_action_overflow);
			overflow.setVisibility(View.VISIBLE);
			overflow.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					popupWindowMenu.showAsDropDown(v, -1, 0);						
				}
			});			
		}		
	}
	
	private void showCalculator(){		
		Intent objIntent = new Intent(context, Calculator.class);
		objIntent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		// The calculator receives the amount in dot form, e.g. "12,5" is sent as "12.5"; an empty
		// field sends no amount extra.
		if(amount.getText().toString().length()>0) objIntent.putExtra(Event.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
		startActivityForResult(objIntent, Utils.CALC_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode , int resultCode, Intent data){
		// Only a CALC_RESPONSE to CALC_REQUEST is used; the "value" extra arrives in dot form and
		// is converted back to the locale separator for display.
		if (requestCode == Utils.CALC_REQUEST){
			if(resultCode==Utils.CALC_RESPONSE){
				String value=(String) data.getExtras().get("value");
				amount.setText(value.replace(".", decimalSeparator));
			}
		}
		}
	
	private void updateDate(){
		String monthLabel = Utils.getMonthShortName(month, context);
		// Builds the day, the short month name (looked up from the zero-based month) and the year,
		// separated by two spaces.
		String dateDetail = day + "  " + monthLabel + "  " + year;
		date.setText(dateDetail);		
	}	
	
	/**
	 * Stores the picked date in the shared fields and refreshes the text; saveTemplate reads the
	 * fields, not this text.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
	    @Override
	    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
	        year = selectedYear;
	        month = selectedMonth;
	        day = selectedDay;
	        updateDate();
	    }
	};
	
	/**
	 * Shows every category in a dialog; a tap copies that row's name and id into categoryName and
	 * categoryId and closes the dialog.
	 */
	protected void showCategoriesList() {
		Context mContext = AddTemplate.this.context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_layout,  (ViewGroup) findViewById(R.id.list_layout));
		
		Button addButton = (Button) layout.findViewById(R.id.add);
		final Button recursive_icon = (Button) layout.findViewById(R.id.recursive_icon);
		
		addButton.setVisibility(View.GONE);
		recursive_icon.setVisibility(View.GONE);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);		
		alertDialogBuilder.setView(layout);
		final AlertDialog mAlertDialog = alertDialogBuilder.create();
		
		Button style = (Button) layout.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(AddTemplate.this.context)) {		
			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAlertDialog.cancel();
				}
			});
		}else style.setVisibility(View.GONE);
		
		ListView lv = (ListView) layout.findViewById(R.id.list);		
		String[] columns = new String[] {Category.CATERGORY_NAME};
		// The categories are queried each time the dialog opens, so categories added since the
		// last opening appear.
		allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, null, null,	Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();
		SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item, allCategoriesCursor, columns, new int[] {android.R.id.text1, android.R.id.text2});
		lv.setAdapter(adapter);		
		lv.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		lv.setDividerHeight(Utils.getDipsFromPixel(8, AddTemplate.this.context));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Cursor-backed lists pass the row's _id as id, so this scan finds the tapped
                // category by id; if none matches, nothing changes but the dialog still closes.
                allCategoriesCursor.moveToFirst();
                for(int i=0; i<allCategoriesCursor.getCount(); i++) {
                    long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
                    if (id == catId) {      	                		
                		categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
                		categoryId = catId;
                		break;
                	}
                	allCategoriesCursor.moveToNext();
                }
                mAlertDialog.dismiss();
                return;
           }
         });
		
		TextView title  = (TextView) layout.findViewById(R.id.title);
		Utils.setTitleFont(title, AddTemplate.this.context);		
		title.setText(R.string.category);		
		
		Button add_to_list = (Button) layout.findViewById(R.id.add_to_list);
		add_to_list.setText(R.string.add_category);
		add_to_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts AddCategory without waiting for a result, and the dialog stays open
				// behind it.
				Intent myIntent = new Intent( AddTemplate.this.context, AddCategory.class );
				startActivity(myIntent);
			}
		});
		
		adapter.notifyDataSetChanged();
		mAlertDialog.show();			
	}
	
	/**
	 * Validates the title, then the amount, then builds every column and writes once; on either
	 * validation failure it shows a toast and returns false before anything is written.
	 */
	private boolean saveTemplate(){
		String temp = eventTitle.getText().toString().trim();

		if (temp.length() == 0) {
			Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT).show();
			return false;
		}		
		
		DateSerializer serializer = new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Template.TITLE, temp);
		
		temp = amount.getText().toString().trim();
		// An empty amount is stored as "0" instead of being rejected.
		if (temp.trim().equals("")) temp = "0";
		temp = temp.replace(decimalSeparator, ".");
		
		try{
			// The parse only validates; the dot-form string itself is stored. With a ","
			// separator, "12,5" becomes "12.5" and passes, while "1.234,5" becomes "1.234.5" and
			// is rejected.
			Double.parseDouble(temp);
			values.put(Event.AMOUNT, temp);
		}catch(Exception e){
			Toast.makeText(AddTemplate.this.context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
			return false;
		}
		// Hour and minute are fixed at 0, so only the calendar day of the template is kept.
		DateSerializer eventDateSerializer = new DateSerializer(year, month, day, 0, 0);
		values.put(Template.EVENT_DATE, eventDateSerializer.getSerializedDate());
		values.put(Event.CATERGORY_ID, categoryId);
		
		
		// Maps by comparing the selected label with the resource strings, so the status and type
		// labels must stay distinct; an unmatched label falls back to unpaid or payable.
		temp = status.getSelectedItem().toString();
		if (temp.equals(resources.getString(R.string.status_unpaid))) values.put(Event.STATUS, Utils.TASK_STATE_UNPAID);
		else if (temp.equals(resources.getString(R.string.status_paid))) values.put(Event.STATUS, Utils.TASK_STATE_PAID);
		else values.put(Event.STATUS, Utils.TASK_STATE_UNPAID);		
		
		temp = type.getSelectedItem().toString();
		if (temp.equals(resources.getString(R.string.payable))) values.put(Event.TYPE, Utils.TYPE_PAYABLE);
		else if (temp.equals(resources.getString(R.string.receivable))) values.put(Event.TYPE, Utils.TYPE_RECEIVABLE);
		else values.put(Event.TYPE, Utils.TYPE_PAYABLE);		
		
		temp = remindBefore.getSelectedItem().toString();
		if (temp.equals(resources.getString(R.string.remind_before_no_reminder))) values.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		else if (temp.equals(resources.getString(R.string.remind_before_same_day))) values.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
		else if (temp.equals(resources.getString(R.string.remind_before_one_day))) values.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_ONE_DAY);
		else if (temp.equals(resources.getString(R.string.remind_before_two_days))) values.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_TWO_DAYS);
		else if (temp.equals(resources.getString(R.string.remind_before_three_days))) values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_THREE_DAYS);
		else if (temp.equals(resources.getString(R.string.remind_before_four_days))) values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_FOUR_DAYS);		
		else if (temp.equals(resources.getString(R.string.remind_before_five_days))) values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_FIVE_DAYS);
		else if (temp.equals(resources.getString(R.string.remind_before_week))) values.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_WEEK);
		else values.put(Template.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		
		values.put(Template.DESCRIPTION, description.getText().toString().trim());
		// serializer was built with no arguments; its value is written when the template is
		// created, and an update keeps the original creation date.
		if (!is_update)
			values.put(Template.CREATED_DATE, serializer.getSerializedDate());
		
		if (autoPayCheckBox.isChecked()) values.put(Template.IS_AUTO_PAY, Utils.AUTO_PAY_YES);
		else values.put(Template.IS_AUTO_PAY, Utils.AUTO_PAY_NO);
		
		if(is_update){
			// Updates address the row by appending eventId to the intent's data URI, while inserts
			// always go to Template.CONTENT_URI.
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);       	  
       	  getContentResolver().update(uri, values, null, null);
		}else{
			getContentResolver().insert(Template.CONTENT_URI, values);
		}
		
		return true;
		
	}
	
	/**
	 * Kept separate for the save button, but the update-versus-insert choice is made inside
	 * saveTemplate from is_update.
	 */
	private boolean updateTemplate() {
		return saveTemplate();
	}
	
	/**
	 * Builds the overflow popup from popUpContents with this activity as the click handler;
	 * setFocusable(true) lets the popup take focus while it is shown.
	 */
	public PopupWindow popupWindowMenu() {
        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);
        // the drop down list is a list view
        ListView listViewMenu = new ListView(this);
        listViewMenu.setAdapter(menuAdapter(popUpContents));
        listViewMenu.setScrollingCacheEnabled(false);
        
        listViewMenu.setOnItemClickListener(this);
        popupWindow.setFocusable(true);
        // The 160 passed through Utils.getDipsFromPixel sets the popup width, and the height wraps
        // the list.
        popupWindow.setWidth( Utils.getDipsFromPixel(160, getBaseContext()) );        
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listViewMenu);
        return popupWindow;
    }
	
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray) {
        	
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        		
        		// The text half is shown and the id half becomes the view's tag, which onItemClick
        		// reads back.
        		String textAndTag[]=getItem(position).split("::");
        		String text=textAndTag[0];
        		String tag=textAndTag[1];
                // A fresh TextView is built on every call and convertView is ignored, so rows are
                // never recycled.
                TextView listItem = new TextView(AddTemplate.this);
                listItem.setText(text);
                listItem.setTag(tag);
                listItem.setTextSize(20);                
                listItem.setPadding(10, 10, 10, 10);
                listItem.setTextColor(Color.WHITE);
                return listItem;
            }
        };
    }
	
	@Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // handles the choice made in the overflow pop up menu
        final AddTemplate parentActivity=(AddTemplate)v.getContext();
        
        Animation anim = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
        anim.setDuration(10);
        v.startAnimation(anim);
        parentActivity.popupWindowMenu.dismiss();
        // Turns the "::" tag back into the string resource id so it can be compared with
        // R.string.menu_delete.
        int selectedId=Integer.parseInt(((TextView)v).getTag().toString());
        
        // Deletes the loaded row straight away, with no confirmation, and closes the screen.
        if(selectedId==R.string.menu_delete){
        	Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);        	  
       	  getContentResolver().delete(uri, null, null);       	 
        	finish();
        	}
       
    }

}
