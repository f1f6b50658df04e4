/*
 * Edits a repeating bill and expands it into individual bill rows through the content resolver.
 * onCreate builds the form, fills it from a stored recurring record when an "_id" extra is
 * present, and then applies any "date" or category extras on top. The date pickers, the category
 * and template dialogs and the calculator all write into shared fields (the start and end date
 * parts, categoryId and the text views), which saveEvent reads later. saveEvent checks the input,
 * stores one recurring record when a repeat is chosen, inserts one bill per generated date and
 * then broadcasts a widget refresh. The overflow popup and the options menu use eventId to delete
 * the record or list its bills.
 */
package com.quavivia.android.bills.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.quavivia.android.bills.trail.RecursiveList;
import com.quavivia.android.bills.trail.SimpleCursorAdapterCategoryList;
import com.quavivia.android.bills.trail.SimpleCursorAdapterEventList;
import com.quavivia.android.bills.trail.Templates;
import com.quavivia.android.bills.trail.Utils;
import com.quavivia.android.bills.trail.ViewBills;
import com.quavivia.android.bills.trail.WidgetProvider;
import com.quavivia.android.bills.trail.calc.Calculator;
import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.db.RecursiveEvent;
import com.quavivia.android.bills.trail.db.Template;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Activity that is also the click listener for its own overflow popup list, so onItemClick below
 * handles only popup choices.
 */
public class AddRecursiveEvent extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Cached Resources, used both to build the spinner labels and to map a selected label back to
	 * a stored code in saveEvent.
	 */
	private Resources resources;
	/**
	 * Form fields; date and endDate are only display text, while the real values live in the date
	 * part fields.
	 */
	EditText eventTitle, date, amount, description, categoryName, endDate;
	ImageView categoryIcon, amountIcon;
	Spinner type, status, repeat, remindBefore;
	Button save, saveAndNew, cancel, template;
	/**
	 * Managed cursors kept as fields so the dialog click listeners can scan them after the dialogs
	 * are built.
	 */
	Cursor allCategoriesCursor, templateCursor;
	/**
	 * Start date parts; the month is zero-based, as it comes from Calendar.MONTH and DatePicker,
	 * and updateDate and saveEvent both read these.
	 */
	int pYear, pMonth, pDay;
	/**
	 * End date parts with the same zero-based month; they start equal to the start date and matter
	 * only when a repeat is chosen.
	 */
	int endYear, endMonth, endDay;
	/**
	 * Locale decimal separator as a one-character string, used to convert between the shown amount
	 * and the "."-based text that is parsed and stored.
	 */
	String decimalSeparator = "";
	Context context;
	CheckBox autoPayCheckBox;
	/**
	 * Rows toggled per screen: the repeat and end date rows are shown here, and the due, done and
	 * status rows are hidden.
	 */
	TableRow repeatRow, endDateRow, dueRow, emittedRow, doneDateRow;

	/**
	 * Row id of the recurring record being edited; it is set only when a stored record is loaded
	 * and is used for the delete and view-bills URIs.
	 */
	long eventId;
	/**
	 * Category id written with every bill; it stays 0 while the label shows no category.
	 */
	long categoryId = 0;
	/**
	 * True while a stored record is being edited; it picks the save path, the overflow popup and
	 * the visible menu items, and the duplicate button clears it.
	 */
	boolean is_update;
	/**
	 * Overflow popup, built in onCreate only when editing, so it stays null for new records.
	 */
	PopupWindow popupWindowMenu;
	/**
	 * Popup entries in "label::string resource id" form, split by menuAdapter and matched again in
	 * onItemClick.
	 */
	String[] popUpContents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event);

		final Intent intent = getIntent();
		// Without data the intent falls back to the recurring content URI, which the record query,
		// deletes, menu intents and popup actions all build on.
		if (intent.getData() == null) {

			intent.setData(RecursiveEvent.CONTENT_URI);
		}

		context = this;
		resources = getResources();

		// DecimalFormatSymbols() uses the default locale, so on a locale with a comma separator
		// this yields "," and amounts are shown with commas.
		DecimalFormatSymbols separatorSymbols = new DecimalFormatSymbols();
		decimalSeparator = separatorSymbols.getDecimalSeparator() + "";

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		title.setText(R.string.recursive_event);

		Button header_calendar = (Button) findViewById(R.id.recursive_icon);

		// The header add and recursive buttons are hidden; the add view is shown again further
		// down as the overflow button when editing.
		Button addButton = (Button) findViewById(R.id.add);
		addButton.setVisibility(View.GONE);
		header_calendar.setVisibility(View.GONE);

		Button backButton = (Button) findViewById(R.id.style);
		// The back button exists only when the preference enables it; otherwise the cancel button
		// or the system back key closes the screen.
		if (Preferences.getIsShownBackButton(context)) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					AddRecursiveEvent.this.finish();
				}

			});
		} else
			backButton.setVisibility(View.GONE);

		// The status row is hidden because saveEvent stores every new bill as unpaid whatever the
		// spinner shows.
		TableRow statusRow = (TableRow) findViewById(R.id.status_row);
		statusRow.setVisibility(View.GONE);

		TextView dateTextView = (TextView) findViewById(R.id.event_date_textview);
		dateTextView.setText(R.string.bill_date);

		eventTitle = (EditText) findViewById(R.id.event_title);

		date = (EditText) findViewById(R.id.event_date);

		doneDateRow = (TableRow) findViewById(R.id.event_done_row);
		doneDateRow.setVisibility(View.GONE);

		categoryName = (EditText) findViewById(R.id.category_name);
		categoryIcon = (ImageView) findViewById(R.id.category_icon);

		categoryName.setText(R.string.no_category);

		// Tapping either the category name or its icon opens the same picker dialog.
		categoryName.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				showCategoriesList();
			}

		});

		categoryIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				showCategoriesList();
			}

		});

		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView) findViewById(R.id.amount_icon);

		// The amount icon opens the calculator, and the result returns through onActivityResult.
		amountIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				showCalculator();
			}

		});

		description = (EditText) findViewById(R.id.description);

		remindBefore = (Spinner) findViewById(R.id.remind);
		// The order of entries 0 to 7 must match the index mapping used when loading a record or
		// template; saveEvent instead matches by label text.
		List<String> list = new ArrayList<String>();
		list.add(resources.getString(R.string.remind_before_no_reminder));
		list.add(resources.getString(R.string.remind_before_same_day));
		list.add(resources.getString(R.string.remind_before_one_day));
		list.add(resources.getString(R.string.remind_before_two_days));
		list.add(resources.getString(R.string.remind_before_three_days));
		list.add(resources.getString(R.string.remind_before_four_days));
		list.add(resources.getString(R.string.remind_before_five_days));
		list.add(resources.getString(R.string.remind_before_week));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindBefore.setAdapter(dataAdapter);
		// The default reminder is the same-day entry at index 1.
		remindBefore.setSelection(1);

		endDate = (EditText) findViewById(R.id.end_date);

		endDateRow = (TableRow) findViewById(R.id.end_date_row);
		repeatRow = (TableRow) findViewById(R.id.repeat_row);

		endDateRow.setVisibility(View.VISIBLE);
		repeatRow.setVisibility(View.VISIBLE);

		dueRow = (TableRow) findViewById(R.id.due_row);
		dueRow.setVisibility(View.GONE);

		repeat = (Spinner) findViewById(R.id.repeat);
		// Positions 0 to 13 are the indices set when loading a record; position 0, no repeat,
		// hides the end date row.
		List<String> lableList = new ArrayList<String>();
		lableList.add(resources.getString(R.string.repeat_no));
		lableList.add(resources.getString(R.string.repeat_weekly));
		lableList.add(resources.getString(R.string.repeat_two_weeks));
		lableList.add(resources.getString(R.string.repeat_three_weeks));
		lableList.add(resources.getString(R.string.repeat_four_weeks));
		lableList.add(resources.getString(R.string.repeat_five_weeks));
		lableList.add(resources.getString(R.string.repeat_six_weeks));
		lableList.add(resources.getString(R.string.repeat_seven_weeks));
		lableList.add(resources.getString(R.string.repeat_eight_weeks));
		lableList.add(resources.getString(R.string.repeat_monthly));
		lableList.add(resources.getString(R.string.repeat_two_months));
		lableList.add(resources.getString(R.string.repeat_three_months));
		lableList.add(resources.getString(R.string.repeat_six_months));
		lableList.add(resources.getString(R.string.repeat_yearly));

		ArrayAdapter<String> dataAdapterLable = new ArrayAdapter<String>(this,
				R.layout.spinner_item, lableList);
		dataAdapterLable.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeat.setAdapter(dataAdapterLable);
		repeat.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener only toggles the end date row: index 0 hides it and any other index
				// shows it.
				if (position == 0)
					endDateRow.setVisibility(View.GONE);
				else
					endDateRow.setVisibility(View.VISIBLE);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The default repeat is index 9, the monthly entry, so a new bill starts as monthly with
		// the end date row visible.
		repeat.setSelection(9);

		save = (Button) findViewById(R.id.save);
		saveAndNew = (Button) findViewById(R.id.saveandnew);
		saveAndNew.setVisibility(View.VISIBLE);
		cancel = (Button) findViewById(R.id.cancel);
		template = (Button) findViewById(R.id.template);

		// New records start with today for both start and end; a loaded record or a "date" extra
		// overwrites these below.
		Calendar c = Calendar.getInstance();
		pYear = c.get(Calendar.YEAR);
		pMonth = c.get(Calendar.MONTH);
		pDay = c.get(Calendar.DAY_OF_MONTH);
		endYear = pYear;
		endMonth = pMonth;
		endDay = pDay;

		status = (Spinner) findViewById(R.id.task_status);
		List<String> statusList = new ArrayList<String>();
		statusList.add(resources.getString(R.string.status_unpaid));
		statusList.add(resources.getString(R.string.status_paid));
		ArrayAdapter<String> dataAdapterStatus = new ArrayAdapter<String>(this,
				R.layout.spinner_item, statusList);
		dataAdapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status.setAdapter(dataAdapterStatus);
		status.setSelection(0);

		type = (Spinner) findViewById(R.id.type);
		List<String> typeList = new ArrayList<String>();
		typeList.add(resources.getString(R.string.payable));
		typeList.add(resources.getString(R.string.receivable));
		// Anonymous adapter that colours the drop-down entries by position so the two types are
		// told apart.
		ArrayAdapter<String> dataAdapterType = new ArrayAdapter<String>(this,
				R.layout.spinner_item, typeList) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				// The cast assumes the drop-down root is a CheckedTextView, as
				// android.R.layout.simple_spinner_dropdown_item provides.
				CheckedTextView tv = (CheckedTextView) view;
				if (tv != null) {
					// Positions 0 and 1 follow the payable and receivable order in typeList.
					if (position == 0) {
						// Set the item text color
						tv.setTextColor(resources.getColor(R.color.payable));
					} else if (position == 1) {
						// Set the item text color
						tv.setTextColor(resources.getColor(R.color.receivable));
					}
					return tv;
				} else
					return view;
			}

		};
		dataAdapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(dataAdapterType);
		type.setSelection(0);

		autoPayCheckBox = (CheckBox) findViewById(R.id.auto_pay);

		// The "_id" extra arrives as a string and is bound as a query argument rather than joined
		// into the where clause.
		if (intent.hasExtra("_id")) {

			String whereString = "_id = ?";
			String[] whereArgs = new String[] { String.valueOf(getIntent()
					.getStringExtra("_id")) };

			// managedQuery ties the cursor's lifecycle to this activity, so it is not closed here.
			Cursor c1 = managedQuery(getIntent().getData(),
					RecursiveList.PROJECTION, whereString, whereArgs,
					Event.DEFAULT_SORT_ORDER);

			// If no row matches, is_update stays false and the screen behaves as a new-record form
			// with its defaults.
			if (c1.getCount() > 0) {
				c1.moveToFirst();
				is_update = true;
				eventId = c1.getLong(c1.getColumnIndex("_id"));
				eventTitle.setText(c1.getString(c1
						.getColumnIndex(RecursiveEvent.TITLE)));

				// DateSerializer splits the stored long into year, month and day; the end parts
				// are loaded here and shown by updateEndDate at the end of onCreate.
				DateSerializer endSerializer = new DateSerializer(
						c1.getLong(c1
								.getColumnIndex(RecursiveEvent.RECURSIVE_END_DATE)));
				endYear = endSerializer.getYear();
				endMonth = endSerializer.getMonth();
				endDay = endSerializer.getDay();

				int recursiveType = c1.getInt(c1
						.getColumnIndex(RecursiveEvent.RECURSIVE_TYPE));
				// Maps the stored repeat code back to a spinner position; an unknown code keeps
				// the default monthly selection.
				if (recursiveType == Utils.REPEAT_NO) {
					repeat.setSelection(0);
				} else if (recursiveType == Utils.REPEAT_WEEKLY) {
					repeat.setSelection(1);
				} else if (recursiveType == Utils.REPEAT_TWO_WEEKS) {
					repeat.setSelection(2);
				} else if (recursiveType == Utils.REPEAT_THREE_WEEKS) {
					repeat.setSelection(3);
				} else if (recursiveType == Utils.REPEAT_FOUR_WEEKS) {
					repeat.setSelection(4);
				} else if (recursiveType == Utils.REPEAT_FIVE_WEEKS) {
					repeat.setSelection(5);
				} else if (recursiveType == Utils.REPEAT_SIX_WEEKS) {
					repeat.setSelection(6);
				} else if (recursiveType == Utils.REPEAT_SEVEN_WEEKS) {
					repeat.setSelection(7);
				} else if (recursiveType == Utils.REPEAT_EIGHT_WEEKS) {
					repeat.setSelection(8);
				} else if (recursiveType == Utils.REPEAT_MONTHLY) {
					repeat.setSelection(9);
				} else if (recursiveType == Utils.REPEAT_TWO_MONTHS) {
					repeat.setSelection(10);
				} else if (recursiveType == Utils.REPEAT_THREE_MONTHS) {
					repeat.setSelection(11);
				} else if (recursiveType == Utils.REPEAT_SIX_MONTHS) {
					repeat.setSelection(12);
				} else if (recursiveType == Utils.REPEAT_YEARLY) {
					repeat.setSelection(13);
				}
				DateSerializer dateSerializer = new DateSerializer(
						c1.getLong(c1
								.getColumnIndex(RecursiveEvent.EVENT_DATE)));
				pYear = dateSerializer.getYear();
				pMonth = dateSerializer.getMonth();
				pDay = dateSerializer.getDay();

				// Unknown type codes fall back to payable at index 0.
				int typeInt = c1
						.getInt(c1.getColumnIndex(RecursiveEvent.TYPE));

				if (typeInt == Utils.TYPE_PAYABLE) {
					type.setSelection(0);
				} else if (typeInt == Utils.TYPE_RECEIVABLE) {
					type.setSelection(1);
				} else {
					type.setSelection(0);
				}

				categoryId = c1.getLong(c1
						.getColumnIndex(RecursiveEvent.CATERGORY_ID));
				// The category id is a long read from the database, so it is joined into the where
				// clause directly.
				String catWhere = "_id=" + categoryId;

				Cursor cCategory = managedQuery(Category.CONTENT_URI,
						CategoryList.PROJECTION, catWhere, null,
						Category.DEFAULT_SORT_ORDER);
				// If the category row no longer exists, the label keeps its no-category text while
				// categoryId still holds the stored id.
				if (cCategory.getCount() > 0) {
					cCategory.moveToFirst();
					categoryName.setText(cCategory.getString(cCategory
							.getColumnIndex(Category.CATERGORY_NAME)));
				}
				Double amountD = c1.getDouble(c1
						.getColumnIndex(RecursiveEvent.AMOUNT));
				// The pattern ###.### drops grouping and keeps at most three decimals, so 12.3456
				// shows as 12.346 and 20.0 as 20.
				DecimalFormat m_format = new DecimalFormat("###.###");
				String amountStr = m_format.format(amountD) + "";
				// Any "." is replaced with the locale separator, so 12.5 shows as 12,5 where the
				// separator is a comma.
				if (!decimalSeparator.equals(".")) {
					amountStr = amountStr.replace(".", decimalSeparator);
				}
				amount.setText(amountStr);
				description
						.setText(c1.getString(c1
								.getColumnIndex(RecursiveEvent.DESCRIPTION)));

				// Maps the stored reminder code to spinner positions 0 to 7; an unknown code keeps
				// the same-day default.
				int remindBeforeNo = c1.getInt(c1
						.getColumnIndex(RecursiveEvent.REMIND_BEFORE));
				if (remindBeforeNo == Utils.REMINDER_BEFORE_NO_REMINDER) {
					remindBefore.setSelection(0);
				} else if (remindBeforeNo == Utils.REMINDER_BEFORE_SAME_DAY) {
					remindBefore.setSelection(1);
				} else if (remindBeforeNo == Utils.REMINDER_BEFORE_ONE_DAY) {
					remindBefore.setSelection(2);
				} else if (remindBeforeNo == Utils.REMINDER_BEFORE_TWO_DAYS) {
					remindBefore.setSelection(3);
				} else if (remindBeforeNo == Utils.REMINDER_BEFORE_THREE_DAYS) {
					remindBefore.setSelection(4);
				} else if (remindBeforeNo == Utils.REMINDER_BEFORE_FOUR_DAYS) {
					remindBefore.setSelection(5);
				} else if (remindBeforeNo == Utils.REMINDER_BEFORE_FIVE_DAYS) {
					remindBefore.setSelection(6);
				} else if (remindBeforeNo == Utils.REMINDER_BEFORE_WEEK) {
					remindBefore.setSelection(7);
				}

				int isAutoPay = c1.getInt(c1
						.getColumnIndex(RecursiveEvent.IS_AUTO_PAY));

				// This only checks the box; a fresh form starts unchecked, so no reset is needed.
				if (isAutoPay == Utils.AUTO_PAY_YES)
					autoPayCheckBox.setChecked(true);

				// In edit mode Save reads Update and save-and-new reads Duplicate, and the
				// saveAndNew listener acts on that mode.
				save.setText(resources.getString(R.string.update));
				saveAndNew.setText(resources.getString(R.string.duplicate));

			}
		}

		// The "date" extra is a serialized long held as a string; it is applied after any loaded
		// record and so replaces that record's start date. A non-numeric value makes
		// Long.parseLong throw NumberFormatException.
		if (intent.hasExtra("date")) {

			String selectedDateStr = getIntent().getStringExtra("date");
			long selectedDate = Long.parseLong(selectedDateStr);
			DateSerializer serializedDate = new DateSerializer(selectedDate);
			pYear = serializedDate.getYear();
			pMonth = serializedDate.getMonth();
			pDay = serializedDate.getDay();

		}

		// A category id extra likewise overrides a loaded record's category, and categoryId is
		// taken from the matching row.
		if (intent.hasExtra(RecursiveEvent.CATERGORY_ID)) {

			String whereString = "_id=?";
			String[] whereArgs = new String[] { String.valueOf(getIntent()
					.getStringExtra(RecursiveEvent.CATERGORY_ID)) };

			Cursor c2 = managedQuery(Category.CONTENT_URI,
					CategoryList.PROJECTION, whereString, whereArgs,
					Category.DEFAULT_SORT_ORDER);
			if (c2.getCount() > 0) {
				c2.moveToFirst();
				categoryName.setText(c2.getString(c2
						.getColumnIndex(Category.CATERGORY_NAME)));
				categoryId = c2.getLong(c2.getColumnIndex("_id"));
			}
		}

		// Each picker opens on the current shared date parts, so reopening shows the last choice.
		date.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				DatePickerDialog dp = new DatePickerDialog(context,
						dateSetListener, pYear, pMonth, pDay);
				dp.setTitle(R.string.event_date);
				dp.show();

			}
		});

		// The end date picker writes only the end parts through endDateSetListener.
		endDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				DatePickerDialog dp = new DatePickerDialog(context,
						endDateSetListener, endYear, endMonth, endDay);
				dp.setTitle(R.string.end_date);
				dp.show();

			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// updateEvent delegates to saveEvent, so both paths validate the same way and
				// close the screen only on success.
				if (is_update) {
					if (updateEvent())
						finish();
				} else {
					if (saveEvent())
						finish();
				}
			}
		});

		saveAndNew.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// In edit mode this button duplicates: it only leaves edit mode and relabels the
				// buttons, so the next Save inserts a new recurring record and leaves the loaded
				// one in place.
				if (is_update) {
					is_update = false;
					save.setText(R.string.save);
					saveAndNew.setText(R.string.saveandnew);
				} else {
					// After a successful insert the activity closes and reopens itself with a
					// plain intent, which gives an empty form.
					if (saveEvent()) {
						finish();
						Intent intent = new Intent(getBaseContext(),
								AddRecursiveEvent.class);
						startActivity(intent);
					}
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				finish();
			}
		});

		// Templates fill the form in place; nothing is saved until Save is pressed.
		template.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				showTemplatesList();

			}
		});

		// Writes both date fields from their final values, after loading and all extras above.
		updateDate();
		updateEndDate();

		// The overflow popup, with delete and view bills, is only built for an existing record.
		// popUpContents must be filled before popupWindowMenu() reads it.
		if (is_update) {

			// each entry is "label::string resource id"
			List<String> shareLables = new ArrayList<String>();
			shareLables.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);
			shareLables.add(getString(R.string.menu_bills) + "::"
					+ R.string.menu_bills);

			// toArray into a presized array fills popUpContents in list order: delete first, then
			// bills.
			popUpContents = new String[shareLables.size()];
			shareLables.toArray(popUpContents);

			// The popup has to be built after popUpContents is set, because menuAdapter reads it.
			popupWindowMenu = popupWindowMenu();

			TextView add = (TextView) findViewById(R.id.add);

			add.setBackgroundResource(R.drawable.ic_action_overflow);
			add.setVisibility(View.VISIBLE);

			add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Shows the popup just below the overflow view, shifted one pixel to the left.
					popupWindowMenu.showAsDropDown(view, -1, 0);
				}
			});
		}
	}

	/**
	 * Sends the current amount to Calculator with "." as the separator; an empty field sends no
	 * amount extra.
	 */
	private void showCalculator() {
		Intent intent = new Intent(context, Calculator.class);
		intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		if (amount.getText().toString().length() > 0) {
			intent.putExtra(Event.AMOUNT, amount.getText().toString()
					.replace(decimalSeparator, "."));
		}
		startActivityForResult(intent, Utils.CALC_REQUEST);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Only a result with the calculator request and response codes is taken; its "value"
		// string uses "." and is converted back to the locale separator.
		if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
			Bundle extras = data.getExtras();
			String rtnValue = (String) extras.get("value");
			amount.setText(rtnValue.replace(".", decimalSeparator));
		}
	}

	/**
	 * Stores the chosen start parts and refreshes the text; saveEvent reads the parts later.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			pYear = year;
			pMonth = month;
			pDay = day;
			updateDate();
		}
	};

	/**
	 * Stores the chosen end parts and refreshes the end text; only repeating saves use them.
	 */
	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			endYear = year;
			endMonth = month;
			endDay = day;
			updateEndDate();
		}
	};

	/**
	 * The text is the day, the short month name and the year, separated by two spaces; the
	 * zero-based month index goes to Utils.getMonthShortName.
	 */
	private void updateDate() {
		String monthName = Utils.getMonthShortName(pMonth, context);

		String dateStr = pDay + "  " + monthName + "  " + pYear;
		date.setText(dateStr);
	}

	/**
	 * Same format as updateDate, built from the end date parts.
	 */
	private void updateEndDate() {
		String monthName = Utils.getMonthShortName(endMonth, context);

		String dateStr = endDay + "  " + monthName + "  " + endYear;
		endDate.setText(dateStr);
	}

	/**
	 * Builds a dialog listing every category from a managed cursor; choosing one sets categoryName
	 * and categoryId.
	 */
	protected void showCategoriesList() {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(R.layout.list_layout,
				(ViewGroup) findViewById(R.id.list_layout));

		Button addButton = (Button) dialogView.findViewById(R.id.add);
		Button header_calendar = (Button) dialogView
				.findViewById(R.id.recursive_icon);

		addButton.setVisibility(View.GONE);
		header_calendar.setVisibility(View.GONE);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(dialogView);

		final Dialog dialog = builder.create();

		Button backButton = (Button) dialogView.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					dialog.cancel();
				}

			});
		} else
			backButton.setVisibility(View.GONE);

		// The layout's add_to_list button is relabelled below to open AddCategory.
		ListView listView = (ListView) dialogView.findViewById(R.id.list);

		String[] from1 = new String[] { Category.CATERGORY_NAME };

		allCategoriesCursor = managedQuery(Category.CONTENT_URI,
				CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);

		// Puts the cursor on its first row before the adapter reads it.
		allCategoriesCursor.moveToFirst();

		int to1[] = { android.R.id.text1, android.R.id.text2 };

		final SimpleCursorAdapter listViewAdapter = new SimpleCursorAdapterCategoryList(
				this, R.layout.list_item, allCategoriesCursor, from1, to1);
		listView.setAdapter(listViewAdapter);

		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.list_divider)));
		listView.setDividerHeight(Utils.getDipsFromPixel(8, context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// clickedId is the adapter row id; the listener walks the cursor from the first row
			// until an _id equals it. If none matches, the category stays as it was and the dialog
			// still closes.
			public void onItemClick(AdapterView parent, View view, int position,
					long clickedId) {

				allCategoriesCursor.moveToFirst();
				for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
					long id = allCategoriesCursor.getLong(allCategoriesCursor
							.getColumnIndex("_id"));
					if (clickedId == id) {
						categoryName.setText(allCategoriesCursor
								.getString(allCategoriesCursor
										.getColumnIndex(Category.CATERGORY_NAME)));
						categoryId = id;
						break;
					}
					allCategoriesCursor.moveToNext();
				}
				dialog.dismiss();
			}
		});

		TextView titleTextView = (TextView) dialogView.findViewById(R.id.title);
		Utils.setTitleFont(titleTextView, context);
		titleTextView.setText(R.string.category);

		Button addCategoryButton = (Button) dialogView
				.findViewById(R.id.add_to_list);
		addCategoryButton.setText(R.string.add_category);

		addCategoryButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// AddCategory starts while this dialog stays open.
				Intent intent = new Intent(context, AddCategory.class);
				startActivity(intent);
			}
		});
		listViewAdapter.notifyDataSetChanged();
		dialog.show();
	}

	/**
	 * Builds a dialog listing templates; picking one copies its fields into the form.
	 */
	private void showTemplatesList() {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(R.layout.list_layout,
				(ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(dialogView);

		final Dialog dialog = builder.create();

		Button addButton = (Button) dialogView.findViewById(R.id.add);
		Button header_calendar = (Button) dialogView
				.findViewById(R.id.recursive_icon);

		addButton.setVisibility(View.GONE);
		header_calendar.setVisibility(View.GONE);

		Button backButton = (Button) dialogView.findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					dialog.cancel();
				}

			});
		} else
			backButton.setVisibility(View.GONE);

		ListView listView = (ListView) dialogView.findViewById(R.id.list);

		String[] from1 = new String[] { Template.TITLE };

		// templateCursor is kept as a field so the click listener can rescan it.
		templateCursor = managedQuery(Template.CONTENT_URI, Templates.PROJECTION,
				null, null, Template.DEFAULT_SORT_ORDER);

		templateCursor.moveToFirst();

		int to1[] = { android.R.id.text1, android.R.id.text2 };

		final SimpleCursorAdapter listViewAdapter = new SimpleCursorAdapterEventList(
				this, R.layout.list_item, templateCursor, true, false, from1, to1);
		listView.setAdapter(listViewAdapter);

		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.list_divider)));
		listView.setDividerHeight(Utils.getDipsFromPixel(8, context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position,
					long clickedId) {

				// Same linear search as the category list, matching the clicked row id against
				// each row's _id.
				templateCursor.moveToFirst();
				for (int i = 0; i < templateCursor.getCount(); i++) {
					long id = templateCursor.getLong(templateCursor
							.getColumnIndex("_id"));
					if (clickedId == id) {
						eventTitle.setText(templateCursor
								.getString(templateCursor
										.getColumnIndex(Event.TITLE)));

						DateSerializer dateSerializer = new DateSerializer(
								templateCursor.getLong(templateCursor
										.getColumnIndex(Event.EVENT_DATE)));
						pYear = dateSerializer.getYear();
						pMonth = dateSerializer.getMonth();
						pDay = dateSerializer.getDay();

						// The end date is reset to the template's start, so unless the end is
						// moved, a repeating save yields only the first bill.
						endYear = pYear;
						endMonth = pMonth;
						endDay = pDay;

						int statusInt = templateCursor
								.getInt(templateCursor
										.getColumnIndex(Event.STATUS));

						int typeInt = templateCursor.getInt(templateCursor
								.getColumnIndex(Event.TYPE));

						// The status spinner is set from the template, but saveEvent does not read
						// it.
						if (statusInt == Utils.TASK_STATE_UNPAID) {
							status.setSelection(0);
						} else if (statusInt == Utils.TASK_STATE_PAID) {
							status.setSelection(1);
						} else {
							status.setSelection(0);
						}

						if (typeInt == Utils.TYPE_PAYABLE) {
							type.setSelection(0);
						} else if (typeInt == Utils.TYPE_RECEIVABLE) {
							type.setSelection(1);
						} else {
							type.setSelection(0);
						}

						// The template's category id is kept even if no category row matches; when
						// one does, the id is read again from that row.
						categoryId = templateCursor
								.getLong(templateCursor
										.getColumnIndex(Template.CATERGORY_ID));
						String catWhere = "_id=" + categoryId;

						Cursor cCategory = managedQuery(Category.CONTENT_URI,
								CategoryList.PROJECTION, catWhere, null,
								Category.DEFAULT_SORT_ORDER);
						if (cCategory.getCount() > 0) {
							cCategory.moveToFirst();
							categoryName.setText(cCategory
									.getString(cCategory
											.getColumnIndex(Category.CATERGORY_NAME)));
							categoryId = cCategory.getLong(cCategory
									.getColumnIndex("_id"));
						}
						// Description and amount are copied with the same amount formatting used
						// when loading a record.
						description.setText(templateCursor
								.getString(templateCursor
										.getColumnIndex(Event.DESCRIPTION)));

						Double amountD = templateCursor
								.getDouble(templateCursor
										.getColumnIndex(Template.AMOUNT));
						DecimalFormat m_format = new DecimalFormat("###.###");
						String amountStr = m_format.format(amountD) + "";
						if (!decimalSeparator.equals(".")) {
							amountStr = amountStr.replace(".", decimalSeparator);
						}
						amount.setText(amountStr);

						int remindBeforeNo = templateCursor
								.getInt(templateCursor
										.getColumnIndex(Event.REMIND_BEFORE));
						if (remindBeforeNo == Utils.REMINDER_BEFORE_NO_REMINDER) {
							remindBefore.setSelection(0);
						} else if (remindBeforeNo == Utils.REMINDER_BEFORE_SAME_DAY) {
							remindBefore.setSelection(1);
						} else if (remindBeforeNo == Utils.REMINDER_BEFORE_ONE_DAY) {
							remindBefore.setSelection(2);
						} else if (remindBeforeNo == Utils.REMINDER_BEFORE_TWO_DAYS) {
							remindBefore.setSelection(3);
						} else if (remindBeforeNo == Utils.REMINDER_BEFORE_THREE_DAYS) {
							remindBefore.setSelection(4);
						} else if (remindBeforeNo == Utils.REMINDER_BEFORE_FOUR_DAYS) {
							remindBefore.setSelection(5);
						} else if (remindBeforeNo == Utils.REMINDER_BEFORE_FIVE_DAYS) {
							remindBefore.setSelection(6);
						} else if (remindBeforeNo == Utils.REMINDER_BEFORE_WEEK) {
							remindBefore.setSelection(7);
						}
						// As on load, autopay is only ever switched on here, so a box the user
						// already checked stays checked.
						if (templateCursor.getInt(templateCursor.getColumnIndex(Template.IS_AUTO_PAY)) == Utils.AUTO_PAY_YES)
							autoPayCheckBox.setChecked(true);

						// Refreshes both date fields because the shared date parts changed.
						updateDate();
						updateEndDate();

						break;
					}
					templateCursor.moveToNext();
				}
				dialog.dismiss();
			}
		});

		TextView titleTextView = (TextView) dialogView.findViewById(R.id.title);
		Utils.setTitleFont(titleTextView, context);
		titleTextView.setText(R.string.templates);

		Button addIconButton = (Button) dialogView
				.findViewById(R.id.add_to_list);
		addIconButton.setText(R.string.add_template);

		addIconButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent intent = new Intent(context, AddTemplate.class);
				startActivity(intent);
			}
		});

		listViewAdapter.notifyDataSetChanged();
		dialog.show();
	}

	/**
	 * Validates the form, then stores the series and its bills. It returns false with a toast on
	 * an empty title, a bad amount or, for repeats, an end before the start, and nothing is
	 * written in those cases.
	 */
	private boolean saveEvent() {
		String titleStr = eventTitle.getText().toString().trim();
		if (titleStr.length() == 0) {
			Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		DateSerializer dateSerializer = new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Event.TITLE, titleStr);

		// An empty amount becomes "0"; otherwise the locale separator becomes "." so "12,5" turns
		// into "12.5" before parsing.
		String amountStr = amount.getText().toString().trim();
		if (amountStr.trim().equals("")) {
			amountStr = "0";
		}
		amountStr = amountStr.replace(decimalSeparator, ".");
		// parseDouble only validates; the text itself is stored, so "12.50" is saved as that
		// string.
		try {
			Double.parseDouble(amountStr);
			values.put(Event.AMOUNT, amountStr);
		} catch (Exception e) {
			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		// Start at hour 0 and minute 0 of the chosen day; it is the first bill date and the base
		// for the ones after it.
		DateSerializer dateSerializer1 = new DateSerializer(pYear, pMonth,
				pDay, 0, 0);
		values.put(Event.EVENT_DATE, dateSerializer1.getSerializedDate());

		values.put(Event.CATERGORY_ID, categoryId);

		// Every bill starts unpaid.
		values.put(Event.STATUS, Utils.TASK_STATE_UNPAID);

		// Type is chosen by comparing the selected label with the resource strings, so the spinner
		// entries and these checks must use the same strings.
		String typeStr = type.getSelectedItem().toString();
		if (typeStr.equals(resources.getString(R.string.payable))) {
			values.put(Event.TYPE, Utils.TYPE_PAYABLE);
		} else if (typeStr.equals(resources.getString(R.string.receivable))) {
			values.put(Event.TYPE, Utils.TYPE_RECEIVABLE);
		} else {
			values.put(Event.TYPE, Utils.TYPE_PAYABLE);
		}

		values.put(Event.DESCRIPTION, description.getText().toString().trim());
		values.put(Event.CREATED_DATE, dateSerializer.getSerializedDate());

		// The end bound is midnight of the end day, so a generated date that falls on the end day
		// still passes the <= checks.
		DateSerializer endDdateSerializer = new DateSerializer(endYear,
				endMonth, endDay, 0, 0);

		int recursiveType = Utils.REPEAT_NO;

		// Label-to-code matching; if nothing matches, the code stays REPEAT_NO and only one bill
		// is made.
		String recuTypeStr = repeat.getSelectedItem().toString();
		Log.i("TT", "recur type " + recuTypeStr);

		if (recuTypeStr.equals(resources.getString(R.string.repeat_no))) {
			recursiveType = Utils.REPEAT_NO;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_weekly))) {
			recursiveType = Utils.REPEAT_WEEKLY;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_two_weeks))) {
			recursiveType = Utils.REPEAT_TWO_WEEKS;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_three_weeks))) {
			recursiveType = Utils.REPEAT_THREE_WEEKS;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_four_weeks))) {
			recursiveType = Utils.REPEAT_FOUR_WEEKS;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_five_weeks))) {
			recursiveType = Utils.REPEAT_FIVE_WEEKS;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_six_weeks))) {
			recursiveType = Utils.REPEAT_SIX_WEEKS;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_seven_weeks))) {
			recursiveType = Utils.REPEAT_SEVEN_WEEKS;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_eight_weeks))) {
			recursiveType = Utils.REPEAT_EIGHT_WEEKS;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_monthly))) {
			recursiveType = Utils.REPEAT_MONTHLY;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_two_months))) {
			recursiveType = Utils.REPEAT_TWO_MONTHS;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_three_months))) {
			recursiveType = Utils.REPEAT_THREE_MONTHS;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_six_months))) {
			recursiveType = Utils.REPEAT_SIX_MONTHS;
		} else if (recuTypeStr.equals(resources
				.getString(R.string.repeat_yearly))) {
			recursiveType = Utils.REPEAT_YEARLY;
		}

		// The end date is checked only for repeating bills; a start on the 10th with an end on the
		// 5th of the same month fails here.
		if (recursiveType != Utils.REPEAT_NO) {
			long startMillis = dateSerializer1.getSerializedDate();
			long endMillis = endDdateSerializer.getSerializedDate();
			if (startMillis > endMillis) {
				Toast.makeText(context, R.string.invalid_end_date,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		// The reminder code defaults to same day, but every branch overwrites it and an unmatched
		// label gives no reminder. The REMIND_BEFORE value put here is replaced for each bill in
		// the insert loop.
		int remindBeforeNo = Utils.REMINDER_BEFORE_SAME_DAY;
		String remindBeforeStr = remindBefore.getSelectedItem().toString();
		if (remindBeforeStr.equals(resources
				.getString(R.string.remind_before_no_reminder))) {
			remindBeforeNo = Utils.REMINDER_BEFORE_NO_REMINDER;
			values.put(RecursiveEvent.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		} else if (remindBeforeStr.equals(resources
				.getString(R.string.remind_before_same_day))) {
			remindBeforeNo = Utils.REMINDER_BEFORE_SAME_DAY;
			values.put(RecursiveEvent.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
		} else if (remindBeforeStr.equals(resources
				.getString(R.string.remind_before_one_day))) {
			remindBeforeNo = Utils.REMINDER_BEFORE_ONE_DAY;
			values.put(RecursiveEvent.REMIND_BEFORE, Utils.REMINDER_BEFORE_ONE_DAY);
		} else if (remindBeforeStr.equals(resources
				.getString(R.string.remind_before_two_days))) {
			remindBeforeNo = Utils.REMINDER_BEFORE_TWO_DAYS;
			values.put(RecursiveEvent.REMIND_BEFORE, Utils.REMINDER_BEFORE_TWO_DAYS);
		} else if (remindBeforeStr.equals(resources
				.getString(R.string.remind_before_three_days))) {
			remindBeforeNo = Utils.REMINDER_BEFORE_THREE_DAYS;
			values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_THREE_DAYS);
		} else if (remindBeforeStr.equals(resources
				.getString(R.string.remind_before_four_days))) {
			remindBeforeNo = Utils.REMINDER_BEFORE_FOUR_DAYS;
			values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_FOUR_DAYS);
		} else if (remindBeforeStr.equals(resources
				.getString(R.string.remind_before_five_days))) {
			remindBeforeNo = Utils.REMINDER_BEFORE_FIVE_DAYS;
			values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_FIVE_DAYS);
		} else if (remindBeforeStr.equals(resources
				.getString(R.string.remind_before_week))) {
			remindBeforeNo = Utils.REMINDER_BEFORE_WEEK;
			values.put(RecursiveEvent.REMIND_BEFORE, Utils.REMINDER_BEFORE_WEEK);
		} else {
			remindBeforeNo = Utils.REMINDER_BEFORE_NO_REMINDER;
			values.put(RecursiveEvent.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		}

		if (autoPayCheckBox.isChecked())
			values.put(Event.IS_AUTO_PAY, Utils.AUTO_PAY_YES);
		else
			values.put(Event.IS_AUTO_PAY, Utils.AUTO_PAY_NO);

		// Editing deletes the stored recurring record at eventId before the code below inserts a
		// fresh one, which gets a new id.
		if (is_update) {
			Uri updateRecuringEventUri = ContentUris.withAppendedId(getIntent()
					.getData(), eventId);
			getContentResolver().delete(updateRecuringEventUri, null, null);

		}

		// dayN keeps the chosen start day and is passed unchanged at every step of the loop.
		int dayN = pDay;
		long eventDate = 0;
		long startMillis = dateSerializer1.getSerializedDate();
		eventDate = startMillis;
		// The list starts with the start date, so a single bill is inserted through the same loop
		// as a series.
		ArrayList<Long> allRecEventDates = new ArrayList<Long>();
		allRecEventDates.clear();
		allRecEventDates.add(eventDate);

		// The loop runs only for repeats whose start is not after the end, which the earlier check
		// already guaranteed.
		if (startMillis <= endDdateSerializer.getSerializedDate()
				&& recursiveType != Utils.REPEAT_NO) {
			boolean notEnd = true;
			// Each step advances from the previous date and stops at the first result that is past
			// the end or not positive. For a monthly bill on the 10th with an end on the 15th two
			// months later, if the helper yields the 10th of each following month, three dates are
			// collected.
			while (notEnd) {
				eventDate = Utils.calculateNextPaymentDate(recursiveType,
						eventDate, dayN);

				if (eventDate <= endDdateSerializer.getSerializedDate()
						&& eventDate > 0)
					allRecEventDates.add(eventDate);
				else
					notEnd = false;

			}
		}

		Log.i("DD", allRecEventDates.size() + " Size");

		// single bills keep recursive id "0"
		String recurseId = "0";
		// Only repeating bills get a recurring record; it copies the shared values and adds the
		// repeat code, end date, reminder and autopay.
		if (recursiveType != Utils.REPEAT_NO) {

			ContentValues recurseValues = new ContentValues();
			recurseValues.put(RecursiveEvent.TITLE,
					values.get(Event.TITLE).toString());
			recurseValues.put(RecursiveEvent.AMOUNT,
					values.get(Event.AMOUNT).toString());
			recurseValues.put(RecursiveEvent.EVENT_DATE,
					values.get(Event.EVENT_DATE).toString());
			recurseValues.put(RecursiveEvent.CATERGORY_ID,
					values.get(Event.CATERGORY_ID).toString());
			recurseValues.put(RecursiveEvent.TYPE, values.get(Event.TYPE)
					.toString());
			recurseValues.put(RecursiveEvent.DESCRIPTION,
					values.get(Event.DESCRIPTION).toString());
			recurseValues.put(RecursiveEvent.RECURSIVE_TYPE, recursiveType);
			recurseValues.put(RecursiveEvent.RECURSIVE_END_DATE,
					endDdateSerializer.getSerializedDate());
			recurseValues.put(RecursiveEvent.REMIND_BEFORE, remindBeforeNo);

			if (autoPayCheckBox.isChecked())
				recurseValues.put(RecursiveEvent.IS_AUTO_PAY, Utils.AUTO_PAY_YES);
			else
				recurseValues.put(RecursiveEvent.IS_AUTO_PAY, Utils.AUTO_PAY_NO);

			Uri recurseUri = getContentResolver().insert(
					RecursiveEvent.CONTENT_URI, recurseValues);

			// The new record's id is the second segment of the returned URI's path, and it is
			// stored in each bill's recursive id column.
			recurseId = recurseUri.getPathSegments().get(1);
		}

		if (recurseId != "") {
			values.put(Event.RECURSIVE_ID, recurseId);
		}

		// One bill per date: the date, reminder date and reminder code are replaced on the shared
		// ContentValues before each insert, and the other columns repeat unchanged.
		for (Iterator<Long> iterator = allRecEventDates.iterator(); iterator
				.hasNext();) {
			Long d = iterator.next();
			values.remove(Event.EVENT_DATE);
			values.remove(Event.REMINDER_DATE);
			values.remove(Event.REMIND_BEFORE);
			values.put(Event.REMIND_BEFORE, remindBeforeNo + "");
			// Each bill's reminder date is derived from its own date and the reminder code.
			values.put(Event.REMINDER_DATE,
					Utils.calculateReminderDate(remindBeforeNo, d));
			values.put(Event.EVENT_DATE, d + "");
			getContentResolver().insert(Event.CONTENT_URI, values);
		}

		// Widgets are refreshed once, after all the inserts.
		updateWidget();

		return true;
	}

	/**
	 * Editing reuses saveEvent, whose is_update branch removes the old recurring record before
	 * writing.
	 */
	private boolean updateEvent() {

		return saveEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt from event_option_menu, plus alternative actions from activities
		// that accept this data URI.
		menu.clear();
		getMenuInflater().inflate(R.menu.event_option_menu, menu);
		Intent intent = new Intent(null, getIntent().getData());

		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, AddRecursiveEvent.class), null, intent,
				0, null);

		// Delete is hidden for new records and view bills is shown for edits; share is hidden in
		// both cases.
		if (!is_update) {
			MenuItem deletMenuItem = menu.findItem(R.id.menu_delete);
			deletMenuItem.setEnabled(false);
			deletMenuItem.setVisible(false);
		} else {
			MenuItem viewBillsMenuItem = menu.findItem(R.id.menu_bills);
			viewBillsMenuItem.setVisible(true);
		}

		MenuItem shareMenuItem = menu.findItem(R.id.menu_share);
		shareMenuItem.setEnabled(false);
		shareMenuItem.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The URI is built from the intent data and eventId before the switch, and the delete case
		// uses it.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
		switch (item.getItemId()) {

		// Deletes the recurring record, refreshes widgets and closes the screen.
		case R.id.menu_delete:

			getContentResolver().delete(uri, null, null);
			updateWidget();
			finish();
			return true;
		case R.id.menu_save:
			// Runs the save button's listener, so validation and the update-or-insert choice are
			// the same as tapping Save.
			save.performClick();
			return true;
		case R.id.menu_share:
			// Builds a plain text summary from the current form and offers it through a chooser.
			String message = "Name : " + eventTitle.getText().toString()
					+ "\nDate : " + pDay + "-" + pMonth + "-" + pYear
					+ "\nAmount : " + amount.getText().toString()
					+ "\nCategory : " + categoryName.getText().toString()
					+ "\nStatus : " + status.getSelectedItem().toString()
					+ "\nType : " + type.getSelectedItem().toString() + "\n\n"
					+ description.getText().toString();
			String subject = eventTitle.getText().toString();

			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

			startActivity(Intent.createChooser(sendIntent, getResources()
					.getString(R.string.share_via)));
			return true;

		case R.id.menu_cancel:
			finish();
			return true;

		case R.id.menu_bills:

			// ViewBills receives the recurring id as a string extra.
			Intent intent = new Intent(getBaseContext(), ViewBills.class);
			intent.putExtra(Event.RECURSIVE_ID, eventId + "");
			startActivity(intent);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE with every widget id of WidgetProvider, so all placed widgets
	 * redraw.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);

		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(
						new ComponentName(getApplication(),
								WidgetProvider.class));

		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

		sendBroadcast(intent);
	}

	/**
	 * Builds the overflow popup: a ListView over popUpContents with this activity as the click
	 * listener, focusable, with its width from Utils.getDipsFromPixel(160) and a wrap-content
	 * height.
	 */
	public PopupWindow popupWindowMenu() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewMenu = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewMenu.setAdapter(menuAdapter(popUpContents));

		listViewMenu.setScrollingCacheEnabled(false);

		// set the item click listener
		listViewMenu.setOnItemClickListener(this);

		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.getDipsFromPixel(160, getBaseContext()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the listView as popup content
		popupWindow.setContentView(listViewMenu);

		return popupWindow;
	}

	/**
	 * Wraps the "label::id" strings; getView makes a new white text view on every call, shows the
	 * label and stores the id string as its tag.
	 */
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,

		android.R.layout.simple_list_item_1, menuArray) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// setting the ID and text for every items in the list
				String[] item = getItem(position).split("::");
				String text = item[0];
				String id = item[1];

				// visual settings for the list item
				TextView listItem = new TextView(AddRecursiveEvent.this);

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

	/**
	 * Handles popup choices: it fades the tapped item, dismisses the popup, then reads the tag
	 * back as the string resource id to choose delete or view bills.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// context of the activity
		AddRecursiveEvent owner = (AddRecursiveEvent) view.getContext();

		// short fade animation on the clicked item
		Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(),
				android.R.anim.fade_in);

		// A 10 ms fade, short enough that the popup closes almost at once.
		fadeIn.setDuration(10);

		view.startAnimation(fadeIn);

		owner.popupWindowMenu.dismiss();

		// parseInt turns the tag text back into the R.string id that menuAdapter stored.
		int actionId = Integer.parseInt(((TextView) view).getTag().toString());

		// These branches repeat the delete and view-bills cases of the options menu.
		if (actionId == R.string.menu_delete) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			getContentResolver().delete(uri, null, null);
			updateWidget();
			finish();
		} else if (actionId == R.string.menu_bills) {
			Intent intent = new Intent(getBaseContext(), ViewBills.class);
			intent.putExtra(Event.RECURSIVE_ID, eventId + "");
			startActivity(intent);
		}
	}
}
